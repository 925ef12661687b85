/*
 * Runnable that passes the stored NFC info's printer address through
 * BluetoothPrinter.resolvePrinterName and hands the result to owner.connect with a null second
 * argument.
 */
package com.syrovia.bluetooth;

final class DeviceConnectTask implements Runnable {
    private final PrinterManager.PrinterNfcInfo task;
    private BluetoothPrinter owner;

    DeviceConnectTask(BluetoothPrinter owner, PrinterManager.PrinterNfcInfo task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        owner.connect(BluetoothPrinter.resolvePrinterName(this.task.toPrinterAddress()), null);
    }
}
