/*
 * Listens for adapter state, bond state and pairing-request broadcasts, logs each one and forwards
 * it to the owning BluetoothPrinter. Adapter changes go to onAdapterStateChanged with the state
 * read from EXTRA_STATE, except STATE_OFF, which is only logged. Unknown states and the -1 default
 * for a missing extra are dropped. Bond changes go to onBondStateChanged with the device and the
 * matching BOND_* constant. A pairing request goes to the same method with the fixed code 10000 in
 * place of a bond state.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothStateReceiver extends BroadcastReceiver {
    private BluetoothPrinter owner;

    BluetoothStateReceiver(BluetoothPrinter owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Actions are compared ignoring case. Only the three actions tested here have any effect;
        // every other action falls through and does nothing.
        if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    BluetoothPrinter.logger.debug("BluetoothAdapter.STATE_OFF");
                    return;
                case BluetoothAdapter.STATE_TURNING_ON:
                    BluetoothPrinter.logger.debug("BluetoothAdapter.STATE_TURNING_ON");
                    owner.onAdapterStateChanged(state);
                    return;
                case BluetoothAdapter.STATE_ON:
                    BluetoothPrinter.logger.debug("BluetoothAdapter.STATE_ON");
                    owner.onAdapterStateChanged(state);
                    return;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    BluetoothPrinter.logger.debug("BluetoothAdapter.STATE_TURNING_OFF");
                    owner.onAdapterStateChanged(state);
                    return;
                default:
                    return;
            }
        } else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                case BluetoothDevice.BOND_NONE:
                    BluetoothPrinter.logger.debug("BluetoothDevice.BOND_NONE " + bd.toString());
                    owner.onBondStateChanged(bd, BluetoothDevice.BOND_NONE);
                    return;
                case BluetoothDevice.BOND_BONDING:
                    BluetoothPrinter.logger.debug("BluetoothDevice.BOND_BONDING " + bd.toString());
                    owner.onBondStateChanged(bd, BluetoothDevice.BOND_BONDING);
                    return;
                case BluetoothDevice.BOND_BONDED:
                    BluetoothPrinter.logger.debug("BluetoothDevice.BOND_BONDED " + bd.toString());
                    owner.onBondStateChanged(bd, BluetoothDevice.BOND_BONDED);
                    return;
                default:
                    return;
            }
        } else if (intent.getAction().equalsIgnoreCase("android.bluetooth.device.action.PAIRING_REQUEST")) {
            BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothPrinter.logger.debug("BluetoothDevice.ACTION_PAIRING_REQUEST " + bd.toString());
            // Unlike the bond branch, no state is read from the intent here; the owner tells the
            // two apart only by the 10000 code.
            owner.onBondStateChanged(bd, 10000);
        }
    }
}
