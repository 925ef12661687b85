/*
 * Checks the DataPacket frame format: 0x1F, the type, a one- or two-byte length, the payload, and
 * the inverted byte sum as checksum. It also covers parsing that reports an incomplete frame as
 * null and a damaged one as an exception, reading compact and four-byte values, and the equality
 * of the bytes built by PacketList and ByteBuffer.
 */
package com.syrovia.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.InvalidObjectException;
import java.util.Arrays;

public class DataPacketTest {

    @Test
    public void framesRoundTripWithOneAndTwoByteLengthsAndTheChecksumGuardsThem() throws Exception {
        // Type 119 is 0x77 with no payload, so the sum is 0x77 and ~0x77 & 0xFF = 0x88. For 112
        // with one zero byte, 0x70 + 1 = 0x71 gives 0x8E.
        assertArrayEquals(new byte[]{0x1F, 0x77, 0x00, (byte) 0x88}, new DataPacket((byte) 119).encode());
        assertArrayEquals(new byte[]{0x1F, 0x70, 0x01, 0x00, (byte) 0x8E}, new DataPacket((byte) 112, (byte) 0).encode());

        byte[] payload = new byte[300];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 7);
        }
        byte[] frame = new DataPacket((byte) 33, payload).encode();
        // 300 is 0x12C, too long for one byte, so the length is written as 0xC0 | 0x01 = 0xC1 and
        // then the low byte 0x2C.
        assertEquals(0xC1, frame[2] & 0xFF);
        assertEquals(0x2C, frame[3] & 0xFF);
        DataPacket parsed = DataPacket.parse(frame, 0, frame.length);
        assertEquals(33, parsed.type);
        assertArrayEquals(payload, parsed.data);

        // One byte short of the checksum: not complete yet.
        assertNull(DataPacket.parse(frame, 0, frame.length - 1));

        // The header takes 4 bytes, so this flips payload byte 6 and leaves the sum off by one.
        frame[10] ^= 1;
        try {
            DataPacket.parse(frame, 0, frame.length);
            fail("a damaged frame must not parse");
        } catch (InvalidObjectException expected) {
        }
    }

    @Test
    public void compactShortsAndIntsReadWhatTheEncoderWrote() {
        // A buffer reply of 100 free units followed by two error bytes reads 100, not 9216.
        assertEquals(100, new DataPacket((byte) 119, new byte[]{100, 0, 0}).getCompactShort());
        byte[] compact = new DataPacket((byte) 69, (short) 300, true).data;
        // Trimmed or zero-padded to three bytes, the compact value still reads 300, so the reader
        // stops at its own length.
        assertEquals(300, new DataPacket((byte) 69, Arrays.copyOf(compact, 3)).getCompactShort());

        DataPacket flags = new DataPacket((byte) -124, new byte[]{0, 0, 0, 0x10, 0, 0, 0, 0x51});
        // getInt reads the first four bytes big-endian: 0, 0, 0, 0x10.
        assertEquals(0x10, flags.getInt());
        assertEquals(0x51, flags.readInt(-1, 4));
        // Only two bytes remain from offset 6, so the first argument, -1, comes back instead.
        assertEquals(-1, flags.readInt(-1, 6));
    }

    /** Buffers encode the type and form asked for, and a frame parses where it starts. */
    @Test
    public void buffersKeepTheCallersTypeAndFormAndFramesParseAtTheirStart() throws Exception {
        ByteBuffer.PacketList list = new ByteBuffer.PacketList();
        list.addData((byte) 70, new byte[]{1});
        // false gives the plain two-byte form {0, 5}, so this frame is 6 bytes and the first is 5,
        // ending at 11.
        list.addShort((byte) 72, (short) 5, false);
        byte[] bytes = list.getHead().buffer;
        assertEquals(70, DataPacket.parse(bytes, 0, 5).type);
        DataPacket second = DataPacket.parse(bytes, 5, 11);
        assertEquals(72, second.type);
        assertArrayEquals(new byte[]{0, 5}, second.data);

        ByteBuffer buffer = new ByteBuffer();
        buffer.putData((byte) 70, new byte[]{1});
        buffer.putShort((byte) 72, (short) 5, false);
        // ByteBuffer writes the same 11 bytes as the PacketList head.
        assertArrayEquals(Arrays.copyOf(bytes, 11), Arrays.copyOf(buffer.buffer, buffer.getLength()));
        assertEquals(11, new ByteBuffer.ChainedBuffer(bytes, 11).getLength());
    }
}
