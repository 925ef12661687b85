package com.syrovia.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Bonded-device helpers for the printer lists.
 */
public final class BluetoothUtils {

    /** Null on a device without Bluetooth. */
    public static Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBondedDevices();
    }

    /** The model part of a printer name, before the '-' of its serial: "DP30S" for "DP30S-1234". */
    public static String getShortName(String name) {
        // null and names without '-' come back unchanged. The first '-' splits, so "A-B-C" gives
        // "A".
        if (name == null || name.indexOf('-') < 0) {
            return name;
        }
        return name.substring(0, name.indexOf('-'));
    }
}
