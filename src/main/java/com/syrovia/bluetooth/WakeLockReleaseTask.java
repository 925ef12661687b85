/*
 * A Runnable that calls releaseWakeLock(true) on the printer it was built with when it runs.
 */
package com.syrovia.bluetooth;

/**
 * 释放唤醒锁任务
 */
final class WakeLockReleaseTask implements Runnable {
    WakeLockReleaseTask(BluetoothPrinter printer) {
        this.printer = printer;
    }

    @Override
    public final void run() {
        // 释放唤醒锁
        printer.releaseWakeLock(true);
    }

    private BluetoothPrinter printer;
}
