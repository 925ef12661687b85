package com.syrovia.bluetooth;

import com.syrovia.common.MessageThread;

/**
 * 异步回调转发器
 */
final class ForwardingCallback extends MessageThread {
    ForwardingCallback(BluetoothPrinter printer, String ss) {
        super(ss);
        this.printer = printer;
    }

    @Override
    public final int onMessage(int flag, int type, int x, Object result) {
        return printer.dispatchState(flag, type, x, result);
    }

    @Override
    public final int onSendMessage(int flag, int type, Object result) {
        int ret = printer.dispatchSendState(flag, type, result);
        // A nonzero result from the printer takes over; otherwise the base MessageThread handling
        // runs.
        return ret != 0 ? ret : super.onSendMessage(flag, type, result);
    }

    private BluetoothPrinter printer;
}
