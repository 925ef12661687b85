/*
 * Models one protocol frame as a type byte plus a payload and converts between that model and the
 * wire form. The wire form is a start marker, the type, a one- or two-byte length, the payload and
 * a checksum. Type 0 marks raw bytes that encode to the payload unchanged, with no framing. The
 * marker bytes are static and mutable, so resetMarkers and useAltMarkers switch the framing for
 * every encode and parse in the process. The getters read the payload back as a compact short, a
 * big-endian short or int, unsigned values or a string.
 */
package com.syrovia.packet;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.IntHolder;
import com.syrovia.common.StringUtils;

import java.io.InvalidObjectException;
import java.util.Arrays;

public final class DataPacket {

    public final byte type;

    public final byte[] data;

    private static byte[] emptyData = new byte[0];

    /**
     * encode writes headerByte while parse checks startByte; both start at 0x1f.
     */
    public static byte headerByte = (byte) 0x1f;

    public static byte startByte = (byte) 0x1f;


    public DataPacket(byte type) {
        this.type = type;
        this.data = emptyData;
    }

    public DataPacket(byte type, byte data) {
        this.type = type;
        this.data = new byte[1];
        this.data[0] = data;
    }

    /**
     * The non-compact form always writes two big-endian bytes. The compact form writes one byte
     * below 192 and otherwise sets the top two bits of the high byte. For example, 100 gives 64,
     * while 300 (0x012C) gives C1 2C.
     */
    public DataPacket(byte type, short data, boolean compact) {
        this.type = type;
        if (!compact) {
            this.data = new byte[2];
            this.data[0] = (byte) (data >>> 8);
            this.data[1] = (byte) data;
        } else if (data >= 192) {
            this.data = new byte[2];
            this.data[0] = (byte) ((data >>> 8) | 0xc0);
            this.data[1] = (byte) data;
        } else {
            this.data = new byte[1];
            this.data[0] = (byte) data;
        }
    }


    public DataPacket(byte type, byte[] data) {
        this.type = type;
        this.data = data == null ? emptyData : data;
    }

    /**
     * Type is always 33 here, and the payload holds the first cmdEnd command bytes followed by the
     * data bytes.
     */
    public DataPacket(byte pkgHeader, byte[] command, int cmdStart, int cmdEnd, byte[] data, int dataStart, int dataEnd) {
        type = 33;

        this.data = new byte[dataEnd - dataStart + cmdEnd];
        ArrayUtil.copy(this.data, 0, command, 0, cmdEnd);
        ArrayUtil.copy(this.data, cmdEnd, data, dataStart, dataEnd);
    }


    public static void resetMarkers() {
        headerByte = (byte) 0x1f;
        startByte = (byte) 0x1f;
    }


    public static void useAltMarkers() {
        headerByte = (byte) 0xaa;
        startByte = (byte) 0xbb;
    }


    /**
     * Only headerByte is checked.
     */
    public static boolean hasDefaultMarkers() {
        return headerByte == (byte) 0x1f;
    }

    /**
     * Reads four bytes big-endian from position, or from 0 when position is null, and advances
     * position past them. With fewer than four bytes left it returns defaultValue and leaves
     * position unchanged. For example, 00 00 01 02 reads as 258.
     */
    private int readIntFrom(IntHolder position, int defaultValue) {
        int p = position == null ? 0 : position.value;

        int n = p + 4;
        if (n <= data.length) {
            defaultValue = ((data[p] & 0xff) << 24) | ((data[p + 1] & 0xff) << 16)
                    | ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);

            if (position != null) {
                position.value = n;
            }
        }

        return defaultValue;
    }

    // Values of 192 and more take two bytes, the first one flagged with 0xc0
    public static int writeShortAt(byte[] buffer, int startIndex, short value) {
        if (value >= 192) {
            buffer[startIndex++] = (byte) ((value >>> 8) | 0xc0);
            buffer[startIndex++] = (byte) value;
        } else {
            buffer[startIndex++] = (byte) value;
        }
        return startIndex;
    }

    public static int writeLengthAt(byte[] buffer, int startIndex, int length) {
        return writeShortAt(buffer, startIndex, (short) length);
    }

    public static DataPacket wrap(byte... buffer) {
        return new DataPacket((byte) 0, buffer);
    }

    /**
     * When length equals the array length, the caller's array is wrapped directly, so later
     * changes to that array show in the packet. Otherwise the first length bytes are copied.
     */
    public static DataPacket wrapCopy(byte[] buffer, int length) {
        if (length == buffer.length) {
            return wrap(buffer);
        }

        byte[] data = new byte[length];
        ArrayUtil.copy(data, 0, buffer, 0, length);
        return wrap(data);
    }

    // Frame: start byte, type, length (1 or 2 bytes), payload, checksum (0x88 skips the check)
    public static DataPacket parse(byte[] data, int start, int end) throws InvalidObjectException {
        // Returns null, not an exception, when fewer bytes are present than the frame needs. It
        // throws only for a wrong start byte or a checksum mismatch.
        DataPacket packet = null;
        int i = start;
        if (data[i++] != startByte) {
            throw new InvalidObjectException("Package should start with 0x" + IntHolder.toHexString(startByte, false));
        } else if (end - i >= 3) {
            i += 1;
            if ((data[i] & 0xff) >= 192) {
                if (end - i >= 3) {
                    i += 2;
                    // A two-byte length drops the 0xc0 flag from its first byte, so C1 2C gives a
                    // payload length of 300. imax ends up as the index of the checksum byte.
                    int imax = i + (((data[i - 2] & 0xff) & ~0xc0) << 8) + (data[i - 1] & 0xff);
                    if (end >= imax + 1) {
                        // Summing from the type through the checksum byte inclusive gives a low
                        // byte of 0xFF for a valid frame, so the inverted sum is 0. For example,
                        // type 10, length 01 and payload 05 sum to 16, the check byte is E9, and
                        // 16 + E9 = FF.
                        if (data[imax] == (byte) 0x88 || checksum(data, start + 1, imax + 1) == 0) {
                            if (imax - i <= 0) {
                                packet = new DataPacket(data[start + 1]);
                            } else {
                                packet = new DataPacket(data[start + 1], Arrays.copyOfRange(data, i, imax));
                            }
                        } else {
                            throw new InvalidObjectException("Package CRC error!");
                        }
                    }
                }
            } else {
                i += 1;
                int imax = i + (data[i - 1] & 0xff);
                if (end >= imax + 1) {
                    if (data[imax] == (byte) 0x88 || checksum(data, start + 1, imax + 1) == 0) {
                        if (imax - i <= 0) {
                            packet = new DataPacket(data[start + 1]);
                        } else {
                            packet = new DataPacket(data[start + 1], Arrays.copyOfRange(data, i, imax));
                        }
                    } else {
                        throw new InvalidObjectException("Package CRC error!");
                    }
                }
            }
        }
        return packet;
    }

    /**
     * A framed payload gains a header, a type, a checksum and one or two length bytes. So 10
     * payload bytes encode to 14, and 200 encode to 205.
     */
    public final int getEncodedSize() {
        int n = data.length;
        if (type != 0) {
            n += n >= 192 ? 5 : 4;
        }
        return n;
    }

    /**
     * Type 0 returns the payload array itself rather than a copy.
     */
    public final byte[] encode() {
        if (type == 0) {
            return data;
        }

        byte[] buffer = new byte[getEncodedSize()];
        int i = 0;
        buffer[i++] = headerByte;
        buffer[i++] = type;
        int len = data.length;
        int j = 0;
        if (len >= 192) {
            buffer[i++] = (byte) ((len >>> 8) | 0xc0);
            buffer[i++] = (byte) len;
        } else {
            buffer[i++] = (byte) len;
        }
        ArrayUtil.copy(buffer, i, data, j, len);
        i += len;
        // The checksum covers the type, length and payload but not the header byte, matching the
        // range that parse verifies from start + 1.
        buffer[i++] = checksum(buffer, 1, i);

        return buffer;
    }

    // Inverted sum of the bytes in [start, end)
    private static byte checksum(byte[] buffer, int start, int end) {
        int sum = 0;
        for (int i = start; i < end; ++i) {
            sum += (buffer[i] & 0xff);
        }
        return (byte) (~sum);
    }

    @Override
    public final String toString() {
        byte[] b = encode();
        return ArrayUtil.toHexString(b, ArrayUtil.HexStyle.WithOx);
    }

    public final int size() {
        return data.length;
    }

    /**
     * Reverses the compact encoding: C1 2C reads as 300 and 64 reads as 100.
     */
    public final short getCompactShort() {
        short result = 0;
        if (data.length > 0) {
            result = (short) (data[0] & 0xff);

            // Both top bits (a first byte of 192 or more) mark the two-byte form, as the encoder
            // writes it; with only one byte the raw value is returned.
            if ((result & 0xc0) == 0xc0) {
                if (2 <= data.length) {
                    result = (short) ((result & 0x3f) << 8 | (data[1] & 0xff));
                }
            }
        }
        return result;
    }

    /**
     * An empty payload gives 0 and a one-byte payload gives its unsigned value. FF 00 wraps to
     * -256 in the short.
     */
    public final short getShort() {
        short result = 0;
        if (2 <= data.length) {
            result = (short) ((data[0] & 0xff) << 8 | (data[1] & 0xff));
        } else if (data.length > 0) {
            result = (short) (data[0] & 0xff);
        }
        return result;
    }

    public final int getInt() {
        return readIntFrom(null, 0);
    }

    public final byte getFirstByte() {
        return data.length > 0 ? data[0] : 0;
    }

    /**
     * An empty payload gives null rather than an empty array, and getString does the same.
     */
    public final int[] getUnsignedBytes() {
        int length = data.length;
        if (length <= 0) {
            return null;
        }

        int[] uints = new int[length];
        for (int i = 0; i < length; ++i) {
            uints[i] = data[i] & 0xff;
        }
        return uints;
    }

    public final String getString() {
        if (data.length <= 0) return null;
        return StringUtils.fromBytes(data, 0, data.length);
    }

    public final int readInt(int defaultValue, int offset) {
        return readIntFrom(new IntHolder(offset), defaultValue);
    }

}
