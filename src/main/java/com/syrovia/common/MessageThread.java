package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

/**
 * A worker thread with a looper of its own. onInitialize runs on it before the first message and
 * onDestroy after quit() has ended its loop; every message goes to onHandleMessage.
 */
public abstract class MessageThread {
    public final Object lock = new Object();
    public volatile Handler threadHandler;

    /** Starts the thread and returns once it takes messages; false when its setup failed. */
    protected boolean startThread(int priority) {
        // The handler is made on the new thread and handed back through this array. The latch's
        // countDown before await makes the write visible to the caller.
        final Handler[] started = new Handler[1];
        final CountDownLatch ready = new CountDownLatch(1);
        Thread thread = new Thread(() -> {
            Looper.prepare();
            try {
                onInitialize();
                started[0] = new Handler(Looper.myLooper(), this::onHandleMessage);
            } finally {
                // Counting down in finally frees the caller even when onInitialize throws.
                // started[0] then stays null, the loop never runs, and startThread returns false.
                ready.countDown();
            }
            Looper.loop();
            onDestroy();
        }, getClass().getSimpleName());
        thread.setPriority(priority);
        thread.start();
        try {
            // The looper prepared above lives only on the new thread, so messages may be sent only
            // after this wait ends.
            ready.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early. The handler may then still be null, so false can
            // come back even though the thread goes on starting.
            Thread.currentThread().interrupt();
        }
        threadHandler = started[0];
        return threadHandler != null;
    }

    /** Stops taking messages; the loop ends after the ones already due. */
    public void quit() {
        Handler handler;
        // Clearing under the lock means only one caller quits the looper. Later sends read null
        // and return false.
        synchronized (lock) {
            handler = threadHandler;
            threadHandler = null;
        }
        if (handler != null) {
            // quitSafely lets messages already due run first and drops the delayed ones; onDestroy
            // follows once the loop returns.
            handler.getLooper().quitSafely();
        }
    }

    protected void onInitialize() {
    }

    protected void onDestroy() {
    }

    protected abstract boolean onHandleMessage(Message message);

    public boolean isRunning() {
        return threadHandler != null;
    }

    public void removeAllMessages() {
        Handler handler = threadHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean sendEmptyMessage(int what) {
        return sendFullMessage(what, 0, null);
    }

    public boolean sendArgMessage(int what, int arg) {
        return sendFullMessage(what, arg, null);
    }

    public boolean sendObjectMessage(int what, Object obj) {
        return sendFullMessage(what, 0, obj);
    }

    public boolean sendFullMessage(int what, int arg, Object obj) {
        Handler handler = threadHandler;
        return handler != null && handler.sendMessage(handler.obtainMessage(what, arg, 0, obj));
    }

    /**
     * Puts a message that was held back at the front of the queue. Held-back messages are sent
     * again newest first, so they run in the order they first came, ahead of newer ones.
     */
    public boolean sendMessage(Message message) {
        Handler handler = threadHandler;
        return handler != null && handler.sendMessageAtFrontOfQueue(message);
    }

    public boolean postDelayed(Runnable task, long delayMillis) {
        Handler handler = threadHandler;
        return handler != null && handler.postDelayed(task, delayMillis);
    }

    public void removeRunnable(Runnable task) {
        Handler handler = threadHandler;
        if (handler != null) {
            handler.removeCallbacks(task);
        }
    }
}
