package com.syrovia.bluetooth;

/**
 * Runs a connect on a worker, turning the stored info into a printer address first.
 */
final class DeviceConnectTask implements Runnable {
    private final Printer.PrinterNfcInfo task;
    private BluetoothPrinter owner;

    DeviceConnectTask(BluetoothPrinter owner, Printer.PrinterNfcInfo task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        owner.connect(BluetoothPrinter.connectAddress2(this.task.toPrinterAddress()), this.task);
    }
}
