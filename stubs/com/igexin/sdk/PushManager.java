/*
 * Stand-in for com.igexin.sdk.PushManager, the Getui push SDK's entry point. A plain stand-in of a
 * push service: no server, no connection.
 *
 * initialize starts the app's push Service and gives this device a client id (a random string, the
 * same for the whole process). registerPushIntentService remembers the app's GTIntentService class.
 * As soon as both are known, the intent service is told the client id (onReceiveClientId), as
 * after a real registration. transmit(Context, byte[]) is the stand-in's own entry point for what
 * the push server would do: it hands a transmitted message to the intent service
 * (onReceiveMessageData). stopService stops both services and the delivery until the next
 * initialize.
 *
 * Delivery: the stand-in calls Context.startService with an Intent for the registered
 * GTIntentService class whose extras carry the event; GTIntentService.onStartCommand reads them and
 * calls the callback. This is how a push SDK reaches the app on a device, and onStartCommand runs
 * on the main thread there. Robolectric records a started service instead of running it; a test
 * takes the Intent with shadowOf(application).getNextStartedService() and runs it with
 * Robolectric.buildService(thatClass, intent).create().startCommand(0, 1). The services must be
 * declared in the manifest for a device.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    /** Intent extras read by GTIntentService.onStartCommand. */
    static final String EXTRA_EVENT = "com.igexin.sdk.standin.EVENT";
    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.standin.CLIENT_ID";
    static final String EXTRA_PAYLOAD = "com.igexin.sdk.standin.PAYLOAD";
    static final String EXTRA_MESSAGE_ID = "com.igexin.sdk.standin.MESSAGE_ID";
    static final String EXTRA_TASK_ID = "com.igexin.sdk.standin.TASK_ID";
    static final String EVENT_CLIENT_ID = "clientId";
    static final String EVENT_TRANSMIT = "transmit";

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;
    private String clientId;
    private boolean running;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service and turns push on; gives the device its client id. */
    public synchronized void initialize(Context context, Class<?> pushService) {
        pushServiceClass = pushService;
        context.startService(new Intent(context, pushService));
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        running = true;
        sendClientId(context);
    }

    /** Remembers the app's GTIntentService subclass, which receives the push events. */
    public synchronized void registerPushIntentService(Context context, Class<?> intentService) {
        intentServiceClass = intentService;
        sendClientId(context);
    }

    /** This device's client id, or null before initialize. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Stops the push and intent services; messages are dropped until initialize is called again. */
    public synchronized void stopService(Context context) {
        running = false;
        if (pushServiceClass != null) {
            context.stopService(new Intent(context, pushServiceClass));
        }
        if (intentServiceClass != null) {
            context.stopService(new Intent(context, intentServiceClass));
        }
    }

    /**
     * Stand-in only: delivers a transmitted message with this payload (and a fresh message id and task
     * id) to the registered intent service, as the push server would. Returns false, delivering
     * nothing, when push is not running or no intent service is registered.
     */
    public synchronized boolean transmit(Context context, byte[] payload) {
        if (!running || intentServiceClass == null) {
            return false;
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(EXTRA_EVENT, EVENT_TRANSMIT);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        intent.putExtra(EXTRA_MESSAGE_ID, UUID.randomUUID().toString());
        intent.putExtra(EXTRA_TASK_ID, UUID.randomUUID().toString());
        context.startService(intent);
        return true;
    }

    private void sendClientId(Context context) {
        if (running && intentServiceClass != null) {
            Intent intent = new Intent(context, intentServiceClass);
            intent.putExtra(EXTRA_EVENT, EVENT_CLIENT_ID);
            intent.putExtra(EXTRA_CLIENT_ID, clientId);
            context.startService(intent);
        }
    }
}
