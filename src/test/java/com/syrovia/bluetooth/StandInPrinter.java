package com.syrovia.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for a Bluetooth label printer (a device, so a plain stand-in, not part of the product).
 * It is a bonded device on Robolectric's Bluetooth shadows and answers the printer protocol on the
 * shared RFCOMM socket: the first query batch gets its dpi, width and name, every buffer query
 * (119) gets credit, every status query (112) the next status of {@link #statuses} (0, ready, when
 * none is left). It keeps the rows of each job, feeds as blank rows, so a test sees the printed
 * black dots. One thread of its own reads the commands and writes the replies, and stays alive
 * for the whole test, as Java's pipes require.
 */
public final class StandInPrinter {
    public static final String ADDRESS = "DC:0D:30:12:34:56";
    public static final String NAME = "DP30S-123456";

    /**
     * One list of rows per job, added when the end command arrives.
     */
    public final List<List<byte[]>> jobs = new CopyOnWriteArrayList<>();
    /**
     * Polled once for each status query; when it is empty the reply is 0.
     */
    public final Queue<Integer> statuses = new ConcurrentLinkedQueue<>();
    public volatile int dpi = 203;
    public volatile int width = 384;
    /** When false the second query batch gets no answer at all. */
    public volatile boolean answersExtendedQueries = true;

    private final InputStream commands;
    private final OutputStream replies;
    private final Thread thread;
    /**
     * These are the rows of the current job; each start command makes a new list, so earlier jobs
     * stay as they were.
     */
    private List<byte[]> rows = new ArrayList<>();
    /**
     * Bytes per row, taken from the last row-size command; feeds add zero rows of this length.
     */
    private int lineBytes;
    /**
     * Set by command 0x80 and cleared by the next buffer query.
     */
    private boolean extendedBatch;

    public StandInPrinter() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be on and the device bonded for it to show up as the paired printer.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Sets the device that the socket reports.
        ReflectionHelpers.setField(socket, "mDevice", device);
        // Whatever the product writes to the socket arrives in commands, and whatever is written
        // to replies is what the product reads.
        commands = shadowOf(socket).getOutputStreamSink();
        replies = shadowOf(socket).getInputStreamFeeder();
        thread = new Thread(this::serve, "StandInPrinter");
        // A daemon thread, so a thread blocked in read cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        // The interrupt ends the blocked pipe read with an IOException, and that ends serve.
        thread.interrupt();
    }

    /**
     * Moves Robolectric's clock on in 10 ms steps, giving the printer's threads real time too, for
     * at most a minute of that clock.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int step = 0; !done.getAsBoolean(); step++) {
            // 6000 steps of 10 ms make one minute of Robolectric time.
            if (step == 6000) {
                throw new AssertionError("the printer did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // A real sleep lets the printer's background threads run between clock steps.
            Thread.sleep(3);
        }
    }

    private void serve() {
        try {
            while (true) {
                take(read());
            }
        } catch (IOException stopped) {
            // interrupted at the end of the test
        }
    }

    private int read() throws IOException {
        int b = commands.read();
        // End of stream leaves serve through the same IOException path.
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private void take(int first) throws IOException {
        // A 0x1B command is three bytes, 0x1B, 'J' and the row count, with no length and no
        // checksum.
        if (first == 0x1B) {
            read(); // 'J': feed n rows
            feed(read());
            return;
        }
        int type = read();
        int sum = type;
        int length = read();
        sum += length;
        // Lengths from 0xC0 up take a second byte, so 0xC1 0x2C is 300, up to 0x3FFF at most.
        if (length >= 0xC0) {
            int low = read();
            sum += low;
            length = ((length & 0x3F) << 8) | low;
        }
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) read();
            sum += data[i] & 0xFF;
        }
        int checksum = read();
        // A frame with another first byte or a wrong checksum is still read to its end, so the
        // next frame starts in the right place, but it gets no answer; 0x88 is accepted as the
        // checksum of any frame.
        if (first == 0x1F && (checksum == 0x88 || checksum == (~sum & 0xFF))) {
            answer(type, data);
        }
    }

    private void answer(int type, byte[] data) throws IOException {
        switch (type) {
            case 0x71:
                // The reply is two bytes, high byte first, and reply keeps only the low byte of
                // each, so 300 dpi goes out as 0x01 0x2C.
                reply(0x71, dpi >> 8, dpi);
                break;
            case 0x72:
                reply(0x72, width >> 8, width);
                break;
            case 0x79:
                // Only a name query without data gets the name.
                if (data.length == 0) {
                    byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
                    int[] bytes = new int[name.length];
                    for (int i = 0; i < name.length; i++) {
                        bytes[i] = name[i];
                    }
                    reply(0x79, bytes);
                }
                break;
            case 0x80:
                extendedBatch = true;
                break;
            case 0x70:
                Integer status = statuses.poll();
                reply(0x70, status == null ? 0 : status);
                break;
            case 0x77:
                // With extended queries off, the buffer query in the batch opened by 0x80 gets no
                // reply; later buffer queries are answered again.
                if (answersExtendedQueries || !extendedBatch) {
                    reply(0x77, 100);
                }
                extendedBatch = false;
                break;
            case 0x20:
                rows = new ArrayList<>();
                break;
            case 0x27:
                lineBytes = compact(data, 0);
                break;
            case 0x21: {
                // The repeat count is sent as one less than the number of rows.
                int repeat = compact(data, 0) + 1;
                int at = size(data, 0);
                // The left offset is in bytes and the row data follows it; bytes after the data
                // stay 0, and the data must fit in lineBytes minus left.
                int left = compact(data, at);
                at += size(data, at);
                for (int i = 0; i < repeat; i++) {
                    byte[] row = new byte[lineBytes];
                    System.arraycopy(data, at, row, left, data.length - at);
                    rows.add(row);
                }
                break;
            }
            case 0x22:
                // This feed is sent as one less than the row count, while 0x1B 'J' sends the count
                // itself.
                feed(compact(data, 0) + 1);
                break;
            case 0x28:
                // The list itself is stored; the next start command replaces rows rather than
                // clearing it.
                jobs.add(rows);
                break;
            default:
                break;
        }
    }

    private void feed(int count) {
        for (int i = 0; i < count; i++) {
            rows.add(new byte[lineBytes]);
        }
    }

    private static int compact(byte[] data, int at) {
        int first = data[at] & 0xFF;
        // Values below 0xC0 take one byte; otherwise the low six bits of the first byte are the
        // high part of a 14-bit value.
        return first >= 0xC0 ? ((first & 0x3F) << 8) | (data[at + 1] & 0xFF) : first;
    }

    private static int size(byte[] data, int at) {
        return (data[at] & 0xFF) >= 0xC0 ? 2 : 1;
    }

    private void reply(int type, int... payload) throws IOException {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 0x1F;
        frame[1] = (byte) type;
        // The length is a single byte, so replies only use the short form.
        frame[2] = (byte) payload.length;
        int sum = type + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        // The checksum is the inverted low byte of type + length + payload: a status of 0 gives
        // ~0x71 = 0x8E.
        frame[frame.length - 1] = (byte) ~sum;
        replies.write(frame);
        replies.flush();
    }
}
