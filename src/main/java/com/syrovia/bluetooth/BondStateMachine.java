/*
 * State machine that hands every received message to the owning printer's onBondFsmCommand. Each
 * onSendMessage call first runs BluetoothPrinter.defaultFlags() and only then lets the base class
 * send the message.
 */
package com.syrovia.bluetooth;

import com.syrovia.common.StateMachine;

final class BondStateMachine extends StateMachine {
    private BluetoothPrinter owner;

    BondStateMachine(BluetoothPrinter owner, String logTag) {
        super(logTag);
        this.owner = owner;
    }

    @Override
    public final int onMessage(int what, int arg1, int arg2, Object obj) {
        return owner.onBondFsmCommand(what, arg1, arg2, obj);
    }

    @Override
    public final int onSendMessage(int what, int arg, Object obj) {
        BluetoothPrinter.defaultFlags();
        return super.onSendMessage(what, arg, obj);
    }
}
