/*
 * Runnable that posts message 16777216 to the owner's bond state machine, with arg 1 and the
 * Success event.
 */
package com.syrovia.bluetooth;

final class ConnectSuccessNotifier implements Runnable {
    private BluetoothPrinter owner;

    ConnectSuccessNotifier(BluetoothPrinter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.bondFsm.postMessage(16777216, 1, PrinterManager.PrintEventType.Success);
    }
}
