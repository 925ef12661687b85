package com.syrovia.bluetooth;

import com.syrovia.common.MessageLoop;

/**
 * Message loop whose handling is forwarded to the owning printer's bond-state dispatcher; each
 * send first calls the printer's defaultFlags.
 */
final class ForwardingCallback2 extends MessageLoop {
    private BluetoothPrinter owner;

    ForwardingCallback2(BluetoothPrinter owner, String logTag) {
        super(logTag);
        this.owner = owner;
    }

    @Override
    public final int handleMessage(int what, int arg1, int arg2, Object obj) {
        return owner.dispatchBondState(what, arg1, arg2, obj);
    }

    @Override
    public final int sendMessage(int what, int arg, Object obj) {
        BluetoothPrinter.defaultFlags();
        return super.sendMessage(what, arg, obj);
    }
}
