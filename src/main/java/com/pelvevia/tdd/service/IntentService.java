/*
 * Receives push-channel callbacks and turns each payload message into an in-app event and, for
 * known actions, a system notification. A payload is parsed as JSON into NotifyData. Its action
 * string picks a short action name, which is written back into the object before it is posted on
 * the default EventBus. The action also picks a notification id and the screen the notification
 * opens, and showNotification builds one channel and notification per id. When the push client id
 * arrives, uploadClientId sends it to the server, but only while a login token is stored; the
 * remaining callbacks do nothing.
 */
package com.pelvevia.tdd.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.NotifyData;
import com.pelvevia.tdd.ui.LoginActivity;
import com.pelvevia.tdd.ui.MainActivity;
import com.pelvevia.tdd.ui.MyIncomeActivity;
import com.pelvevia.tdd.ui.MyMessageActivity;
import com.pelvevia.tdd.ui.PromotionsMsgActivity;
import com.pelvevia.tdd.ui.SplashActivity;
import com.pelvevia.tdd.ui.StockNewsActivity;
import com.pelvevia.tdd.ui.SystemNewsActivity;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class IntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // The client id is not kept here, so if no token exists yet this call sends nothing.
        uploadClientId(context, clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        String messageId = msg.getMessageId();
        String taskId = msg.getTaskId();
        // A null payload, or one that parses to null, ends handling with no event and no
        // notification.
        if (payload != null) {
            String data = new String(payload);
            JsonParser<NotifyData> parser = new JsonParser<>(NotifyData.class);
            NotifyData msgData = parser.parse(data);
            if (msgData != null) {
                String dataAction = msgData.getAction();
                EventBus eventBus = EventBus.getDefault();
                Intent intent = null;
                // The value -1 means no notification. Each known action sets a fixed id from 0 to
                // 11, which is also the channel id and the PendingIntent request code. So a second
                // "user.urge" message (id 2) replaces the first one's notification rather than
                // adding another.
                int id = -1;
                if (TextUtils.equals(dataAction, "user.onRoad")) {
                    // Subscribers see the rewritten short action, not the "user." form; the same
                    // name later becomes the channel name and the Splash extra.
                    msgData.setAction("onRoad");
                    eventBus.post(msgData);
                    id = 0;
                    intent = new Intent(context, MyMessageActivity.class);
                    // For the five MyMessageActivity actions the "position" extra equals the id, 0
                    // to 4, so the same number serves both roles.
                    intent.putExtra("position", id);
                } else if (TextUtils.equals(dataAction, "user.logistics")) {
                    msgData.setAction("receive");
                    eventBus.post(msgData);
                    id = 1;
                    intent = new Intent(context, MyMessageActivity.class);
                    intent.putExtra("position", id);
                } else if (TextUtils.equals(dataAction, "user.urge")) {
                    msgData.setAction("urge");
                    eventBus.post(msgData);
                    id = 2;
                    intent = new Intent(context, MyMessageActivity.class);
                    intent.putExtra("position", id);
                } else if (TextUtils.equals(dataAction, "user.stock")) {
                    msgData.setAction("stock");
                    eventBus.post(msgData);
                    id = 3;
                    intent = new Intent(context, MyMessageActivity.class);
                    intent.putExtra("position", id);
                } else if (TextUtils.equals(dataAction, "user.refundChange")) {
                    msgData.setAction("refundChange");
                    eventBus.post(msgData);
                    id = 4;
                    intent = new Intent(context, MyMessageActivity.class);
                    intent.putExtra("position", id);
                } else if (TextUtils.equals(dataAction, "user.promotion")) {
                    msgData.setAction("promotion");
                    eventBus.post(msgData);
                    id = 5;
                    intent = new Intent(context, PromotionsMsgActivity.class);
                } else if (TextUtils.equals(dataAction, "user.system")) {
                    msgData.setAction("am");
                    eventBus.post(msgData);
                    id = 6;
                    intent = new Intent(context, SystemNewsActivity.class);
                } else if (TextUtils.equals(dataAction, "home.income")) {
                    // The income message keeps its original action string when posted.
                    id = 7;
                    intent = new Intent(context, MyIncomeActivity.class);
                    eventBus.post(msgData);
                } else if (TextUtils.equals(dataAction, "maintenance.addShop")) {
                    eventBus.post(msgData);
                    id = 8;
                    intent = new Intent(context, MainActivity.class);
                    // Here "position" carries a tab view resource id, not a small index as in the
                    // message branches.
                    intent.putExtra("position", R.id.main_tab_2);
                } else if (TextUtils.equals(dataAction, "group.addSecondary")) {
                    eventBus.post(msgData);
                    id = 9;
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("position", R.id.main_tab_4);
                } else if (TextUtils.equals(dataAction, "user.kickOffTheLine")) {
                    // A forced logout posts no event. The push service is stopped only while a
                    // token is stored, and the notification gets a null intent, so it opens
                    // LoginActivity unless the Splash override applies.
                    String token = (String) Prefs.getUserValue("token", "");
                    if (!TextUtils.isEmpty(token)) {
                        PushManager.getInstance().stopService(context);
                    }
                    id = 10;
                } else if (TextUtils.equals(dataAction, "user.stockOnRoad")) {
                    msgData.setAction("stockOnRoad");
                    eventBus.post(msgData);
                    id = 11;
                    intent = new Intent(context, StockNewsActivity.class);
                } else {
                    // Unrecognised actions are still posted unchanged but leave id at -1, so no
                    // notification is shown.
                    eventBus.post(msgData);
                }
                if (id >= 0) {
                    showNotification(context, id, intent, msgData);
                }
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }

    /**
     * Builds and posts a notification under the given id, with title and text from the message;
     * the tap target depends on whether MainActivity is visible.
     */
    private void showNotification(Context context, int id, Intent outIntent, NotifyData msgData) {
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a channel is required. It is created with the id as its channel id and
        // the action as name and description, so "user.urge" gives channel "2" named "urge".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id + "", msgData.getAction(), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(msgData.getAction());
            channel.enableLights(true);
            manager.createNotificationChannel(channel);
            builder.setChannelId(id + "");
        }
        builder.setContentTitle(msgData.getTitle())
                .setContentText(msgData.getContent())
                .setTicker(msgData.getContent())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.small_icon);
        // When MainActivity is not visible, the per-action intent is dropped and SplashActivity
        // opens instead, carrying the action string, e.g. "stockOnRoad".
        if (!MainActivity.isVisible) {
            outIntent = new Intent(context, SplashActivity.class);
            outIntent.putExtra("action", msgData.getAction());
        }
        // A null intent, reached only by the forced-logout branch while MainActivity is visible,
        // falls back to LoginActivity; using the id as request code keeps each action's
        // PendingIntent separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, outIntent != null ? outIntent : new Intent(context, LoginActivity.class), 0);
        builder.setContentIntent(pendingIntent);
        notification = builder.build();
        // Vibrates with no initial delay: 300 ms on, 300 off, 300 on.
        notification.vibrate = new long[]{0, 300, 300, 300};
        // Assignment replaces the flag set the builder produced, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(id, notification);
    }

    private void uploadClientId(Context context, String clientId) {
        String token = (String) Prefs.getUserValue("token", "");
        if (!TextUtils.isEmpty(token)) {
            // The id is sent as the "pushDevice" parameter, with "bindClientId" as the tag passed
            // to GetRequest.
            Map<String, Object> params = new HashMap<>();
            params.put("pushDevice", clientId);
            String json = ApiRequest.buildParams(params, this);
            ApiCallback<String> callback = new ApiCallback<String>(this) {
                @Override
                protected void onSuccess(String url, String result) {

                }

                @Override
                protected void onError(String message, String code) {
                    super.onError(message, code);
                }
            };
            String url = "https://api.service.example/api/v1/promoter/updateInfo";
            ApiRequest request = new ApiRequest(url, json, callback);
            GetRequest.send(context, request, "bindClientId");
        }
    }
}
