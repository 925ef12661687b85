package com.syrovia.common;

/**
 * A monitor to wait on until another thread calls notifyWaiters().
 */
public final class SyncObject {

    public synchronized void waitFor(long millis) {
        try {
            // Also returns on timeout or a spurious wakeup, so the caller checks its own condition
            // again. wait(0) waits without a limit.
            wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void notifyWaiters() {
        notifyAll();
    }
}
