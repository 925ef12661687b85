/*
 * Runnable that pairs one device through BluetoothUtils.pair. The PIN code comes from the owner's
 * pairTarget when the task runs, not when it is built.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.syrovia.bt.BluetoothUtils;

final class BondDeviceTask implements Runnable {
    private final BluetoothDevice device;

    private BluetoothPrinter owner;

    BondDeviceTask(BluetoothPrinter owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void run() {
        BluetoothUtils.pair(this.device, this.owner.pairTarget.pinCode);
    }
}
