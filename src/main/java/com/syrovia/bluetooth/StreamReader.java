/*
 * Connects the base packet reader to the owning printer. Close events, parsed packets and text
 * lines are each forwarded with this reader as the first argument, so the owner can tell which
 * reader is reporting.
 */
package com.syrovia.bluetooth;

import com.syrovia.bt.PacketReader;
import com.syrovia.packet.DataPacket;

import java.io.InputStream;

final class StreamReader extends PacketReader {
    private BluetoothPrinter owner;

    StreamReader(BluetoothPrinter owner, InputStream inputStream) {
        super(inputStream);
        this.owner = owner;
    }

    @Override
    protected final void onClosed() {
        owner.onSocketClosed(this);
    }

    @Override
    protected final void onPacketReceived(DataPacket packet) {
        owner.onPacketReceived(this, packet);
    }

    @Override
    protected final void onLineReceived(String line) {
        owner.onReadMessage(this, line);
    }
}
