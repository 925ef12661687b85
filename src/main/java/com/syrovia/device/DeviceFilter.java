package com.syrovia.device;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/**
 * Tells which discovered devices may be printers.
 */
public final class DeviceFilter {

    /** Printers belong to the imaging major class of Bluetooth devices. */
    public static boolean isSupported(BluetoothDevice device) {
        // A device may report no class at all, and it is then not taken for a printer.
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING;
    }
}
