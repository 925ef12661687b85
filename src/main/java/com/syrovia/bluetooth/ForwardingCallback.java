package com.syrovia.bluetooth;

import com.syrovia.common.StateMachine;

/**
 * 异步回调转发器
 */
final class ForwardingCallback extends StateMachine {
    ForwardingCallback(BluetoothPrinter printer, String ss) {
        super(ss);
        this.printer = printer;
    }

    @Override
    public final int onMessage(int flag, int type, int x, Object result) {
        return printer.onConnectionCommand(flag, type, x, result);
    }

    @Override
    public final int onSendMessage(int flag, int type, Object result) {
        int ret = printer.onBondMessage(flag, type, result);
        // A nonzero result from the printer takes over; otherwise the base StateMachine handling
        // runs.
        return ret != 0 ? ret : super.onSendMessage(flag, type, result);
    }

    private BluetoothPrinter printer;
}
