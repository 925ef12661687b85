package com.syrovia.bt;

import com.syrovia.packet.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a printer's input stream on a thread of its own, started by the constructor. The stream is
 * split into framed packets (DataPacket), and bytes outside a frame into text lines. The end of the
 * stream or a read error ends the thread with onClosed().
 */
public abstract class PacketReader {
    private final InputStream input;

    protected PacketReader(InputStream input) {
        this.input = input;
        // The thread starts before a subclass constructor finishes, so the first callback can run
        // before the subclass's own fields are set.
        Thread thread = new Thread(this::read, "PacketReader");
        // Daemon, so a blocked read does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    protected abstract void onClosed();

    protected abstract void onPacketReceived(DataPacket packet);

    protected abstract void onLineReceived(String line);

    private void read() {
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            while (true) {
                // The buffer doubles when full (1024, 2048, ...) so that a frame longer than it
                // can still complete. It never shrinks.
                if (length == buffer.length) {
                    buffer = Arrays.copyOf(buffer, length * 2);
                }
                int count = input.read(buffer, length, buffer.length - length);
                if (count < 0) {
                    break;
                }
                length += count;
                int used;
                // Whole frames and lines are taken from the head while any are complete; the rest
                // moves to the front to wait for more bytes.
                while (length > 0 && (used = take(buffer, length)) > 0) {
                    length -= used;
                    System.arraycopy(buffer, used, buffer, 0, length);
                }
            }
        } catch (IOException e) {
            // the link is gone
        }
        // Runs on this thread, both at the end of the stream and after a read error.
        onClosed();
    }

    /** Hands on the frame or line at the head of the bytes; returns how many it used, 0 to wait for more. */
    private int take(byte[] bytes, int length) {
        if (bytes[0] == DataPacket.startByte) {
            try {
                DataPacket packet = DataPacket.parse(bytes, 0, length);
                // null means the frame is not complete yet.
                if (packet == null) {
                    return 0;
                }
                onPacketReceived(packet);
                // Header plus payload: 4 header bytes, or 5 when the third byte is 192 or more.
                // For example, 0xC0 there with a 10-byte payload uses 15.
                return ((bytes[2] & 0xFF) >= 192 ? 5 : 4) + packet.size();
            } catch (InvalidObjectException e) {
                return 1; // a damaged frame: drop its start byte and look again
            }
        }
        // A line ends with '\n' or where the next frame starts.
        for (int i = 1; i <= length; i++) {
            // The i < length check keeps the look-ahead inside the valid bytes. Text with neither
            // '\n' nor a following frame waits for more data.
            if (bytes[i - 1] == '\n' || (i < length && bytes[i] == DataPacket.startByte)) {
                // trim drops "\r\n". A blank line is not passed on, but its bytes are still used
                // up.
                String line = new String(bytes, 0, i, StandardCharsets.UTF_8).trim();
                if (!line.isEmpty()) {
                    onLineReceived(line);
                }
                return i;
            }
        }
        return 0;
    }
}
