/*
 * Runs on the owner's worker thread and opens an RFCOMM socket with the SPP UUID to the connected
 * printer's address, making at most 10 attempts. Before each attempt it checks under owner.lock
 * that it is still the owner's workerThread, and stops if it is not. At the end the socket, which
 * may be null, is sent as message 8388608 only if this thread is still the worker. Otherwise any
 * opened socket is closed so it does not leak.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.syrovia.bt.BluetoothUtils;

import java.io.IOException;

final class SocketConnectTask implements Runnable {
    private BluetoothPrinter owner;

    SocketConnectTask(BluetoothPrinter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BluetoothSocket socket = null;
        String targetAddress = null;
        // Only the address is copied under the lock; the slow connect calls run outside it.
        synchronized (owner.lock) {
            if (owner.connectedPrinter != null) {
                targetAddress = owner.connectedPrinter.macAddress;
            }
        }
        BluetoothDevice device = targetAddress != null ? BluetoothUtils.getDevice(targetAddress) : null;
        if (device != null) {
            int retryCount = 0;
            while (retryCount < 10) {
                try {
                    // The first attempt waits 10 ms and each retry waits 200 ms. An interrupt only
                    // shortens the wait.
                    Thread.sleep(retryCount == 0 ? 10 : 200);
                } catch (InterruptedException e) {
                }
                synchronized (owner.lock) {
                    // Stops early once the owner has cleared or replaced its worker thread, so a
                    // cancelled connect makes no further attempts.
                    if (owner.workerThread != Thread.currentThread()) {
                        break;
                    }
                }
                try {
                    socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.SPP_UUID);
                    socket.connect();
                    break;
                } catch (IOException e) {
                    // Closes the failed socket so that every attempt starts with a fresh one.
                    if (socket != null) {
                        BluetoothUtils.closeSocket(socket);
                        socket = null;
                    }
                    retryCount++;
                }
            }
        }
        synchronized (owner.lock) {
            if (owner.workerThread == Thread.currentThread()) {
                owner.sendObjectMessage(8388608, socket);
            } else if (socket != null) {
                BluetoothUtils.closeSocket(socket);
            }
        }
    }
}
