/*
 * Accumulates encoded DataPacket frames and raw bytes into fixed-size byte arrays. A ByteBuffer
 * appends at its position and refuses any write that would pass the end, returning false instead
 * of growing. ChainedBuffer adds a link to a following buffer. PacketList strings these buffers
 * into a head-to-tail list and starts a new buffer whenever the tail lacks room, so one appended
 * chunk is never split across buffers.
 */
package com.syrovia.packet;

import com.syrovia.common.ArrayUtil;

public class ByteBuffer {

    public final byte[] buffer;

    /**
     * Serves as both the next write index and the count of valid bytes, which is why getPosition
     * and getLength return the same value; bytes past it are not part of the content.
     */
    protected int position = 0;

    private ByteBuffer(int capacity) {
        this.buffer = new byte[capacity];
    }

    public ByteBuffer() {
        this(1000);
    }

    /**
     * Capacity is the larger of length and 1000, and at most buffer.length bytes are copied. For
     * example, length 1500 with a 1200-byte array gives capacity 1500 and position 1200. A null
     * array or a non-positive length leaves an empty buffer.
     */
    public ByteBuffer(byte[] buffer, int length) {
        this(Math.max(length, 1000));
        if (buffer != null && length > 0) {
            if (length > buffer.length) {
                length = buffer.length;
            }

            ArrayUtil.copy(this.buffer, 0, buffer, 0, length);
            position = length;
        }
    }

    @Override
    public String toString() {
        return ArrayUtil.toHexString(buffer, 0, position, ArrayUtil.HexStyle.WithOx);
    }

    /**
     * Compares the encoded size with the room left before encoding, so a packet that does not fit
     * writes nothing and the position stays where it was.
     */
    private boolean appendPacket(DataPacket packet) {
        if (packet == null)
            return false;

        final int length = packet.getEncodedSize();
        if (position + length > buffer.length)
            return false;

        ArrayUtil.copy(buffer, position, packet.encode());
        position += length;

        return true;
    }

    public final int getPosition() {
        return position;
    }

    public final int getRemaining() {
        return buffer.length - position;
    }

    public final int getLength() {
        return position;
    }

    public final boolean putByte(byte data) {
        return appendPacket(new DataPacket(data));
    }

    public final boolean putBytePair(byte type, byte data) {
        return appendPacket(new DataPacket(type, data));
    }

    public final boolean putShort(byte type, short data, boolean compact) {
        return appendPacket(new DataPacket(type, data, compact));
    }

    public final boolean putData(byte type, byte[] data) {
        return appendPacket(new DataPacket(type, data));
    }

    /**
     * Copies the smaller of data.length and length, and a negative length counts as zero. A
     * 10-byte array with length 4 appends 4 bytes, while a length of -1 appends nothing and still
     * returns true.
     */
    public final boolean putBytes(byte[] data, int length) {
        if (data == null)
            return false;

        int len = Math.min(data.length, length);

        if (len < 0) len = 0;

        if (position + len > buffer.length)
            return false;

        ArrayUtil.copy(buffer, position, data, 0, len);

        position += len;
        return true;
    }

    public static final class ChainedBuffer extends ByteBuffer {
        protected ChainedBuffer next = null;

        public ChainedBuffer(byte[] buffer, int length) {
            this(buffer, length, null);
        }

        /**
         * Relies on the no-argument ByteBuffer constructor, so the buffer starts empty with 1000
         * bytes of capacity.
         */
        public ChainedBuffer() {
        }

        private ChainedBuffer(byte[] buffer, int length, ChainedBuffer nextBuffer) {
            super(buffer, length);
            next = null;
        }

        public final ChainedBuffer getNext() {
            return next;
        }
    }

    public static final class PacketList {

        private ChainedBuffer head;

        private ChainedBuffer tail;

        // Appends to the last buffer, chaining a new one when it has no room left
        private boolean appendBytes(byte[] bytes, int length) {
            if (bytes == null || bytes.length <= 0)
                return false;
            if (length > bytes.length)
                length = bytes.length;

            // A new buffer gets capacity max(length, 1000), so a chunk larger than 1000 bytes gets
            // a buffer sized to fit it exactly. For example, a tail with 200 bytes left and a
            // 300-byte packet starts a 1000-byte buffer, and the 200 bytes stay unused.
            if (tail == null || length > tail.getRemaining()) {
                ChainedBuffer buffer = new ChainedBuffer(null, length);
                if (tail == null) {
                    tail = buffer;
                    head = tail;
                } else {
                    tail.next = buffer;
                    tail = buffer;
                }
            }

            return tail.putBytes(bytes, length);
        }

        public final boolean addBytePair(byte type, byte data) {
            return addPacket(new DataPacket(type, data));
        }

        public final boolean addShort(byte type, short data, boolean compact) {
            return addPacket(new DataPacket(type, data, compact));
        }

        public final boolean addData(byte type, byte[] data) {
            return addPacket(new DataPacket(type, data));
        }

        public final boolean addPacket(DataPacket packet) {
            if (packet == null)
                return false;

            byte[] bytes = packet.encode();
            return appendBytes(bytes, bytes.length);
        }

        /**
         * Copies only the used bytes of each source buffer, and these may merge into this list's
         * tail, so source buffer boundaries are not kept. The copy stops at the first failure,
         * with earlier buffers already appended.
         */
        public final boolean addAll(PacketList packetList) {
            if (packetList == null)
                return false;

            for (ChainedBuffer bf = packetList.head; bf != null; bf = bf.getNext()) {
                if (bf == null || !appendBytes(bf.buffer, bf.getPosition()))
                    return false;
            }

            return true;
        }

        /**
         * Counts chained buffers, and each buffer can hold several packets.
         */
        public final int countPackets() {
            int count = 0;
            for (ChainedBuffer bf = head; bf != null; bf = bf.getNext()) {
                ++count;
            }
            return count;
        }

        public final int countBytes() {
            int count = 0;
            for (ChainedBuffer bf = head; bf != null; bf = bf.getNext()) {
                count += bf.getLength();
            }
            return count;
        }

        /**
         * Looks only at the head buffer's position.
         */
        public final boolean isEmpty() {
            return head == null || head.position <= 0;
        }

        public final ChainedBuffer getHead() {
            return head;
        }
    }
}
