/*
 * Looks up Bluetooth devices by MAC address through the default adapter and turns a missing
 * adapter or a rejected address into null. It also wraps the platform calls for bonding, PIN
 * entry, ending discovery and closing a socket. toPrinterAddress builds the SPP address that the
 * printer library connects to.
 */
package com.syrovia.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.syrovia.bluetooth.PrinterManager;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth helpers for the printer link, a classic serial-port (SPP) connection.
 */
public final class BluetoothUtils {
    /**
     * This is the standard Serial Port Profile service UUID, used to open an RFCOMM socket to a
     * classic serial device.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static PrinterManager.PrinterAddress toPrinterAddress(String mac) {
        return new PrinterManager.PrinterAddress(mac, PrinterManager.ConnectType.SPP);
    }

    /** Null for an address the adapter does not accept. */
    public static BluetoothDevice getRemoteDevice(BluetoothAdapter adapter, String mac) {
        try {
            // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
            // upper-case, colon-separated MAC address.
            return adapter.getRemoteDevice(mac);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static BluetoothDevice getDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : getRemoteDevice(adapter, mac);
    }

    public static String getDeviceName(String mac) {
        BluetoothDevice device = getDevice(mac);
        // This gives null when there is no adapter, the address is rejected, or the platform has
        // no name for the device.
        return device == null ? null : device.getName();
    }

    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }

    /** Answers a pairing request with the PIN. */
    public static void pair(BluetoothDevice device, String pin) {
        // The PIN's bytes come from the platform default charset.
        device.setPin(pin.getBytes());
    }

    public static void cancelDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    public static void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
