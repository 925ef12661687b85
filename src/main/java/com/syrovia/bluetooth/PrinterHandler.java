/*
 * Handles only message code 2, which it answers by sending message 805306368 to the printer; other
 * codes are ignored.
 */
package com.syrovia.bluetooth;

import android.os.Handler;
import android.os.Message;

/**
 * 消息处理器
 */
final class PrinterHandler extends Handler {

    PrinterHandler(BluetoothPrinter printer) {
        super();
        this.printer = printer;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                printer.sendEmptyMessage(805306368);
                break;
            default:
                break;
        }
    }

    private BluetoothPrinter printer;
}
