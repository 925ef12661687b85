package com.pelvevia.tdd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the app gives PushManager.initialize: the Getui push SDK keeps its connection in the
 * app's process inside it. The push events themselves go to IntentService.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
