/*
 * Forwards Bluetooth discovery broadcasts to a BluetoothPrinter. Each found device that
 * DeviceFilter accepts is looked up through findPrinter and reported to onDeviceDiscovery as an
 * Info event. The end of discovery posts message 16777216 with a Success event to the printer's
 * bondFsm.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrovia.device.DeviceFilter;

/**
 * 广播处理器
 */
final class DiscoveryReceiver extends BroadcastReceiver {

    DiscoveryReceiver(BluetoothPrinter printer) {
        super();
        this.printer = printer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // When discovery finds a device
        if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Devices missing from the extra or rejected by the filter are dropped silently.
            if (device != null && DeviceFilter.isSupported(device)) {
                printer.onDeviceDiscovery(PrinterManager.PrintEventType.Info, printer.findPrinter(device.getName(), device.getAddress()));
            }
        } else if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            printer.bondFsm.postMessage(16777216, 0, PrinterManager.PrintEventType.Success);
        }
    }

    private BluetoothPrinter printer;
}
