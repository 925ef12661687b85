/*
 * Stand-in for com.igexin.sdk.GTIntentService, the Service the Getui push SDK hands its events to.
 * The app subclasses it and overrides the callbacks it wants. The stand-in PushManager starts it
 * with an Intent whose extras name the event; onStartCommand (main thread) reads them and calls the
 * callback, with this service as the Context. See PushManager for how tests drive it.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String event = intent == null ? null : intent.getStringExtra(PushManager.EXTRA_EVENT);
        if (PushManager.EVENT_CLIENT_ID.equals(event)) {
            onReceiveClientId(this, intent.getStringExtra(PushManager.EXTRA_CLIENT_ID));
        } else if (PushManager.EVENT_TRANSMIT.equals(event)) {
            onReceiveMessageData(this, new GTTransmitMessage(
                    intent.getByteArrayExtra(PushManager.EXTRA_PAYLOAD),
                    intent.getStringExtra(PushManager.EXTRA_MESSAGE_ID),
                    intent.getStringExtra(PushManager.EXTRA_TASK_ID)));
        }
        return START_NOT_STICKY;
    }

    /** The push process id; the stand-in never calls it. */
    public void onReceiveServicePid(Context context, int pid) {
    }

    /** This device's client id, after PushManager.initialize. */
    public void onReceiveClientId(Context context, String clientId) {
    }

    /** A message the server transmitted (PushManager.transmit in the stand-in). */
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    /** The stand-in never calls it. */
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    /** The stand-in never calls it. */
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    /** The stand-in never calls it. */
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    /** The stand-in never calls it. */
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
