/*
 * Builds, in a PacketList, the command sequence that prints one Android bitmap as rows of one-bit
 * dots. printBitmap resets the per-job state and queues the setup commands, including a
 * placeholder packet for dot statistics. renderBitmap then rotates the image, thresholds it row by
 * row and drives a small state machine: runs of blank rows are merged and emitted by skipLines,
 * and runs of identical non-blank rows are held in printLine and emitted by flushRun. With RLE in
 * use, flushRun sends whichever is shortest: the raw row, a 5-bit run-length code of the row, or a
 * run-length code of its difference from the previous printed row, with the codes built by
 * encodeRun. Both emitters feed updateHistogram, and its peak values overwrite the placeholder
 * once the image ends. All of this lives in instance fields, so calls on one instance must not
 * overlap.
 */
package com.syrovia.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.syrovia.barcode.BarcodeWriterBase;
import com.syrovia.common.BitUtils;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.Direction;
import com.syrovia.common.IntHolder;
import com.syrovia.common.Logger;
import com.syrovia.packet.DataPacket;
import com.syrovia.packet.ByteBuffer.PacketList;

/**
 * 图片打印命令包
 */
public final class BitmapPackage {
    /**
     * None makes renderBitmap ignore every row; Line means a run of blank rows is being counted in
     * lineRepeat; Print means printLine holds a non-blank row that has been seen lineRepeat times
     * in a row.
     */
    public enum PrintMode {
        None, Line, Print,
    }

    /**
     * 构造函数
     *
     * @param param 打印机参数
     */
    public BitmapPackage(PrinterExt.PrinterParam param) {
        // Bit 0x10 of hardwareFlags says whether the hardware accepts run-length data. The
        // software flags become options, and its bits 0x10 and 0x40 later enable the row encoding
        // and the difference encoding.
        this(param.dpi, param.width, (param.hardwareFlags & 0x10) != 0, param.softwareFlags);
    }

    /**
     * 构造函数
     *
     * @param dpi            打印机DPI
     * @param widthDots      打印机宽度（Print Width，pt）
     * @param rleHardware    硬件是否支持Run-Length数据打印
     * @param softwareOption 软件命令包选项
     */
    private BitmapPackage(int dpi, int widthDots, boolean rleHardware, int softwareOption) {
        this.options = softwareOption;
        this.dpi = dpi;
        this.widthDots = widthDots;
        // Rounds dots up to whole bytes, e.g., 384 dots give 48 bytes and 385 give 49.
        // renderBitmap recomputes this value for each image.
        this.lineBytes = (this.widthDots + 7) / 8;
        // This can only turn RLE off; when the hardware allows RLE, useRle keeps the value from
        // its field initializer.
        if (!rleHardware) {
            // 硬件不支持Run-Length数据
            this.useRle = false;
        }
        this.mode = PrintMode.None;
    }

    // 临时参数

    private int options;
    private PrintMode mode;              // 打印模式：
    private int printLength;             // 打印数据大小（Print）
    private byte[] printLine;            // 打印数据缓冲（Line/Print）
    /**
     * lastLine and lastLength hold the last row emitted by flushRun and are the reference for
     * difference encoding. skipLines clears them, so a row printed after a blank gap is compared
     * with an empty row.
     */
    private int lastLength;              // 上一数据大小
    private byte[] lastLine;             // 上一数据缓冲
    private int lineRepeat;              // 重复行数（Line/Print）

    // 打印机参数

    private int dpi;                     // 打印机DPI（Dot Per Inch）
    private int widthDots;               // 打印机宽度（pt）
    private int lineBytes;               // 打印机数据大小（列数/点数），常（widthDpi + 7）/ 8
    private Direction direction = Direction.Normal;  // 图片打印方向
    private int threshold = 192;         // 图片灰度化阈值，默认192
    private boolean rleSupported = DataPacket.hasDefaultMarkers();  // 是否支持RLE编码数据打印
    /**
     * Field initializers run before the constructor body, so this combines the static rleAllowed
     * with rleSupported, and the constructor can only clear the result.
     */
    private boolean useRle = rleAllowed && rleSupported;         // 是否使用RLE数据打印
    private int rightMargin;             // 右边空白

    /**
     * These statistics are reset in printBitmap and filled by updateHistogram. Only maxSfDots and
     * maxLeDots are sent to the printer; the others are only logged.
     */
    private int maxSfDots;               // 单线点数（SFDots）峰值
    private int maxLeDots;               // 压力平均点数（LEDots），即3毫米内单线点数（SFDots）的平均值峰值
    private int minSfDots;               // 单线点数（SFDots）的最小非零值
    private int totalDots;               // 总点数
    private int unusedCount;
    private int sumLines;                // 空白行统计值
    private int sumPrints;               // 数据行统计值
    private int sumRepeats;              // 重复数据统计值
    private int sumRleD;                 // 上一数据重复统计值
    private int sumRleX;                 // 相邻数据重复统计值
    /**
     * Bytes saved compared with the raw row command, summed each time an RLE form is chosen; these
     * are only logged.
     */
    private int rleDSaved;
    private int rleXSaved;

    private int topMargin;               // 上边空白
    private int bottomMargin;            // 下边空白

    // 命令缓冲

    private int bufferOffset;            // 缓冲包偏移
    private PacketList buffer;           // 打印命令包
    /**
     * Holds one SFDots value per dot row over about 3 mm of paper. windowSum always equals the sum
     * of its entries, and windowIndex points at the oldest entry, which is overwritten next.
     */
    private int[] dotHistory;            // 点数历史（一个循环队列）
    private int windowSum;               // 窗口累计数
    private int windowIndex;             // 窗口索引

    /**
     * 发送命令到打印机
     *
     * @param cmd 命令
     */
    private void sendCommand(byte cmd) {
        sendPacket(new DataPacket(cmd));
    }

    /**
     * 发送一字节参数命令到打印机
     *
     * @param cmd   命令
     * @param param 参数
     */
    private void sendCommandWithParam(byte cmd, byte param) {
        sendPacket(new DataPacket(cmd, param));
    }

    /**
     * 发送一字节无符号短整数参数命令到打印机
     *
     * @param cmd          命令
     * @param param        无符号短整数参数
     * @param allowZeroLen 未使用
     */
    private void sendShortCommand(byte cmd, short param, boolean allowZeroLen) {
        // Every short-parameter command passes true as the third DataPacket argument, whatever
        // allowZeroLen is.
        sendPacket(new DataPacket(cmd, param, true));
    }

    // Helper for RLE Data command
    private void sendData(byte subCmd, byte[] rleData, int bitLength) {
        // bitLength counts 5-bit codes, not bits. Nothing is sent when there are zero codes.
        if (bitLength > 0) {
            // Rounds codes*5 bits up to whole bytes, e.g., 9 codes are 45 bits, which need 6
            // bytes.
            int byteLength = (bitLength * 5 + 8 - 1) / 8;

            // The data plus 8 spare bytes for the header byte, the sub-command and the length
            // field.
            byte[] bytes = new byte[byteLength + 4 + 4];

            int index = 0;
            bytes[index++] = DataPacket.headerByte;
            bytes[index++] = subCmd;
            index = DataPacket.writeLengthAt(bytes, index, bitLength);
            ArrayUtil.copy(bytes, index, rleData, 0, byteLength);
            index += byteLength;

            // Only the first index bytes are wrapped, so unused spare bytes are never sent.
            sendPacket(DataPacket.wrapCopy(bytes, index));
        }
    }

    /**
     * 纸进纸
     *
     * @param count 点行数
     */
    private void skipLines(int count) {
        // A zero or negative count sends nothing and keeps the difference reference.
        if (count > 0) {
            // Blank rows are recorded as zero dots, which pulls the 3 mm window average down.
            updateHistogram(0, count);
            sumLines += count;
            // 大于16K的分成多个命令发送
            while (count > 16383) {
                sendShortCommand((byte) 34, (short) 0x3FFF, true);
                count -= 16384;
            }

            if (count > 0) {
                // When rleSupported is set, gaps of up to 255 rows use a three-byte packet with
                // the raw count. Otherwise command 34 is used again with count-1.
                if (rleSupported && count <= 255) {
                    sendPacket(DataPacket.wrap(new byte[]{0x1B, 74, (byte) count}));
                } else {
                    sendShortCommand((byte) 34, (short) (count - 1), true);
                }
            }

            // A gap breaks the row-to-row reference, so the next difference encoding compares
            // against blank.
            lastLine = null;
            lastLength = 0;
        }
    }

    /**
     * Records count consecutive rows of sfDots dots each into the peak, the minimum, the total and
     * the sliding-window average.
     */
    private void updateHistogram(int sfDots, int count) {
        // 获取峰值SFDots和最小SFDots
        if (maxSfDots < sfDots) {
            maxSfDots = sfDots;
        } else if (sfDots > 0 && (minSfDots == 0 || minSfDots > sfDots)) {
            minSfDots = sfDots;
        }
        // totalDots counts every dot of every row, e.g., 3 rows of 40 dots add 120.
        totalDots += sfDots * count;

        if (count >= dotHistory.length) {
            // 重复行长度≥窗口长度，最大点数等于当前行点数
            for (int i = 0; i < dotHistory.length; i++) {
                dotHistory[i] = sfDots;
            }
            // The whole window now holds this value, so the average equals sfDots exactly and
            // windowIndex can stay where it is.
            windowSum = dotHistory.length * sfDots;
            if (maxLeDots < sfDots) {
                maxLeDots = sfDots;
            }
        } else {
            // Adds the new values first; the loop then subtracts each oldest entry it overwrites,
            // which keeps windowSum equal to the sum of dotHistory.
            windowSum += count * sfDots;
            for (int i = 0; i < count; i++) {
                windowSum -= dotHistory[windowIndex];
                dotHistory[windowIndex++] = sfDots;
                if (windowIndex >= dotHistory.length) {
                    windowIndex = 0;
                }
            }

            // Integer average over the full window, e.g., 24 entries summing to 1000 give 41.
            // Until the window fills, the reset zeros count toward the average.
            int avg = windowSum / dotHistory.length;
            if (maxLeDots < avg) {
                maxLeDots = avg;
            }
        }
    }

    /**
     * 添加到命令缓冲
     *
     * @param packet 要添加的打印数据包
     */
    private void sendPacket(DataPacket packet) {
        // buffer is created in printBitmap, so every send helper depends on that call having run
        // first.
        buffer.addPacket(packet);
    }

    /**
     * 打印图片
     *
     * @param bitmap 图片（若图片配置不是ARGB_8888，则转换格式）
     * @return 成功返回true，失败返回false
     */
    private boolean renderBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return false;

        // 旋转图片并转换为ARGB_8888格式
        Bitmap rotated = BarcodeWriterBase.rotate(bitmap, direction);
        // The rest of the method reads pixels only from this ARGB_8888 copy; a null result fails
        // the print.
        Bitmap converted = BarcodeWriterBase.copyWithConfig(rotated, Bitmap.Config.ARGB_8888);
        // Frees the rotated intermediate only when it is neither the caller's bitmap nor the
        // converted copy, so no bitmap still in use is recycled.
        if (rotated != null && rotated != bitmap && rotated != converted) {
            rotated.recycle();
        }
        if (converted == null)
            return false;

        // 计算真正的打印行字节数（BLE是byte面向的传输）
        int byteLength = (converted.getWidth() + rightMargin + 7) / 8;
        // The line width sent to the printer adds rightMargin dots to the image width and is
        // capped at the printer width. E.g., 300 px plus a 20-dot margin give 40 bytes; on a
        // 384-dot printer the cap is 48 bytes.
        if (byteLength > (widthDots + 7) / 8) {
            byteLength = (widthDots + 7) / 8;
        }

        int nImageWidth = (converted.getWidth() + 7) / 8;
        int nImageHeight = converted.getHeight();
        int nImagePositionX = 0;
        // Images wider than the printer are cut to lineBytes*8 pixels. Otherwise lineBytes shrinks
        // to the image width for this image.
        lineBytes = (widthDots + 7) / 8;
        if (nImageWidth > lineBytes) {
            // E.g., with 48 line bytes, a 500 px image is read for only its first 384 columns,
            // while a 100 px image is read in full with lineBytes 13.
            nImagePositionX = lineBytes << 3;
        } else {
            lineBytes = nImageWidth;
            nImagePositionX = converted.getWidth();
        }

        // 设置打印行大小（发送命令）
        sendShortCommand((byte) 39, (short) byteLength, true);
        // 设置打印页大小（发送命令）
        sendShortCommand((byte) 38, (short) (topMargin + nImageHeight + bottomMargin), true);

        // Pixels are fetched with a stride of nImagePositionX, so row y starts at
        // y*nImagePositionX and pixelPos simply walks through the array.
        int[] pixels = new int[nImagePositionX * nImageHeight];
        converted.getPixels(pixels, 0, nImagePositionX, 0, 0, nImagePositionX, nImageHeight);

        // The converted copy is freed once its pixels are extracted; the caller's bitmap is never
        // recycled here.
        if (converted != bitmap) {
            converted.recycle();
        }

        // 逐行打印图片
        int pixelPos = 0;
        for (int y = 0; y < nImageHeight; y++) {
            // A new zeroed array is needed for every row, because rows are kept by reference in
            // printLine and lastLine after the loop moves on.
            byte[] lineData = new byte[lineBytes];

            for (int x = 0; x < nImagePositionX; x++) {
                int pixel = pixels[pixelPos++];
                int alpha = Color.alpha(pixel);
                // Fully transparent pixels count as white. The weights sum to 65536, so the shift
                // by 16 yields a 0..255 weighted luminance.
                int gray = alpha == 0 ? 0xFF : ((Color.red(pixel) * 19661 + Color.green(pixel) * 38666 + Color.blue(pixel) * 7209) >> 16) & 0xFF;
                // Pixels at or below the threshold are printed. The default of 192 prints every
                // pixel darker than light gray.
                if (gray <= threshold) {
                    // Bits are packed most significant first, e.g., x = 10 sets mask 0x20 in byte
                    // 1.
                    lineData[x / 8] |= ((128 >>> (x % 8)) & 0xFF);
                }
            }
            // With mode None no row is kept or emitted; printBitmap sets Line before rendering.
            if (mode != PrintMode.None) {
                {
                    // 确定实际有效长度
                    int pos = Math.min(lineData.length, lineBytes) - 1;
                    // Trims trailing zero bytes. After the pos++ below, pos is the trimmed length,
                    // e.g., the bytes {0x80, 0, 0} give 1.
                    while (pos >= 0 && lineData[pos] == 0) {
                        pos--;
                    }
                    // No byte is non-zero, so the whole row is blank.
                    if (pos < 0) {
                        // 本行是空白行
                        switch (mode) {
                            case Line:
                                lineRepeat += 1;
                                break;
                            case Print:
                                // 结束上一个打印Run
                                flushRun();
                                // flushRun has already moved this row into lastLine, so the held
                                // row can be dropped.
                                printLine = null;
                                printLength = 0;
                                // The current blank row starts the new blank run with a count of
                                // 1.
                                lineRepeat = 1;
                                mode = PrintMode.Line;
                                break;
                        }
                        // Blank rows never reach the Print handling below.
                        continue;
                    }

                    pos++;

                    switch (mode) {
                        // A non-blank row ends the blank run, which is emitted before the new
                        // print run starts. skipLines ignores a count of zero, as happens when
                        // there is no top margin.
                        case Line:
                            // 结束上一个空白Run
                            skipLines(lineRepeat);
                            break;
                        case Print:
                            // Only rows with the same trimmed length can repeat; the bytes are
                            // then compared up to that length.
                            if (printLength == pos) {
                                // 检查是否重复行
                                boolean equal = true;
                                if (pos <= 0) {
                                    equal = false;
                                } else if (pos <= printLine.length && pos <= lineData.length) {
                                    for (int i = 0; i < pos; i++) {
                                        if (printLine[i] != lineData[i]) {
                                            equal = false;
                                            break;
                                        }
                                    }
                                } else {
                                    equal = false;
                                }

                                if (equal) {
                                    lineRepeat += 1;
                                    // An identical row only raises the repeat count, so the run is
                                    // later sent once with a repeat.
                                    continue;
                                }
                            }

                            // A different row first emits the run being held.
                            flushRun();
                            break;
                        default:
                            continue;
                    }
                    // The row array is kept by reference, which is why a new one is allocated for
                    // each row.
                    printLine = lineData;
                    printLength = pos;
                    lineRepeat = 1;
                    mode = PrintMode.Print;
                }
            }
        }

        return true;
    }

    /**
     * 编码RLE数据
     *
     * @param bytes     要保存数据的缓冲
     * @param offset    已保存的编码个数（输入/输出），每个编码占5位
     * @param flagged   游程状态，true时编码带0x10标志
     * @param runLength 游程长度
     * @return 成功返回true，失败（缓冲不足）返回false
     */
    private boolean encodeRun(byte[] bytes, IntHolder offset, boolean flagged, int runLength) {
        // Greedily splits runLength into entries of runLengthTable, largest first. Each chosen
        // table index n (0..15) is written as a 5-bit code, with 0x10 set for runs of printed or
        // differing dots. For example, 130 becomes 120 + 10, which gives codes 15 and 9.
        if (runLength > 0) {
            // index is the byte that holds the next code's first bit, e.g., after 3 codes (15
            // bits) it is byte 1.
            int index = (offset.value * 5) / 8;
            // Starts at the largest entry and only moves down. The smallest entry is 1, so the
            // loop always ends.
            int n = runLengthTable.length - 1;
            while (runLength > 0) {
                if (runLength >= runLengthTable[n]) {
                    runLength -= runLengthTable[n];
                    int v = n | (flagged ? 0x10 : 0x00);
                    // The count is raised before writing, so the switch keys on the new count. The
                    // first code fills bits 7..3 of byte 0; the second puts its top 3 bits into
                    // bits 2..0 of byte 0 and its low 2 bits into bits 7..6 of byte 1.
                    offset.value += 1;

                    // 总位数，避免超过缓冲大小
                    if (offset.value * 5 > lineBytes << 3) {
                        // Fails once the codes would need more bits than the row has, lineBytes*8,
                        // e.g., 77 codes (385 bits) for 48 bytes. offset is already raised and
                        // earlier codes stay in bytes, so callers discard the whole encoding.
                        return false;
                    }

                    // 一个使用5bits存储RLE字节，在写入时需要拆分（多数情况下3bits落在同一个byte，2bits落到下一个byte）
                    switch (offset.value % 8) {
                        case 0:
                            bytes[index++] |= (byte) (v & 0xFF);
                            break;
                        case 1:
                            bytes[index] |= ((v << 3) & 0xFF);
                            break;
                        case 2:
                            bytes[index++] |= ((v >>> 2) & 0xFF);
                            bytes[index] |= ((v << 6) & 0xFF);
                            break;
                        case 3:
                            bytes[index] |= ((v << 1) & 0xFF);
                            break;
                        case 4:
                            bytes[index++] |= ((v >>> 4) & 0xFF);
                            bytes[index] |= ((v << 4) & 0xFF);
                            break;
                        case 5:
                            bytes[index++] |= ((v >>> 1) & 0xFF);
                            bytes[index] |= ((v << 7) & 0xFF);
                            break;
                        case 6:
                            bytes[index] |= ((v << 2) & 0xFF);
                            break;
                        case 7:
                            bytes[index++] |= ((v >>> 3) & 0xFF);
                            bytes[index] |= ((v << 5) & 0xFF);
                            break;
                    }
                    // Retries the same entry, so a run of 250 takes 120 twice before moving on to
                    // 10.
                    continue;
                }

                n -= 1;
            }
        }

        // A zero-length run writes nothing and succeeds, which lets a row that starts with a
        // printed dot begin directly with a flagged code.
        return true;
    }

    /**
     * 执行批量打印
     */
    private void flushRun() {
        // A run with no rows emits nothing and leaves the difference reference unchanged.
        if (lineRepeat > 0) {
            byte[] line = printLine;
            int count = lineRepeat;

            // Left
            int nLeft = 0;
            // Counts the leading zero bytes, e.g., the row {0, 0, 0x0F, 0xF0} of length 4 gives
            // nLeft 2, length 2 and 8 dots.
            for (; nLeft < printLength && line[nLeft] == 0; nLeft++) {
            }
            int length = printLength - nLeft;

            int dots = 0;
            for (int i = nLeft; i < printLength; i++) {
                dots += BitUtils.countBits(line[i]);
            }
            updateHistogram(dots, count);

            // Raw rows are used when RLE is off, and also while sumPrints is still 0. So with RLE
            // on, the first print run of a job always goes out raw.
            if (!useRle || sumPrints <= 0) {
                sumPrints += count;
                byte[] tempBuffer = new byte[4];
                int tempLength = DataPacket.writeShortAt(tempBuffer, 0, (short) 16383);
                tempLength = DataPacket.writeShortAt(tempBuffer, tempLength, (short) nLeft);
                while (count > 16383) {
                    // Each packet carries the repeat-minus-one short and the nLeft short, followed
                    // by the row bytes from nLeft up to printLength.
                    DataPacket packet = new DataPacket((byte) 33, tempBuffer, 0, tempLength, line, nLeft, printLength);
                    sendPacket(packet);
                    count -= 16384;
                }
                if (count > 0) {
                    tempLength = DataPacket.writeShortAt(tempBuffer, 0, (short) (count - 1));
                    tempLength = DataPacket.writeShortAt(tempBuffer, tempLength, (short) nLeft);
                    DataPacket packet = new DataPacket((byte) 33, tempBuffer, 0, tempLength, line, nLeft, printLength);
                    sendPacket(packet);
                }

            } else {
                // lineBytes plus 4 leaves room for the second byte that the last allowed code can
                // touch.
                byte[] tempXData = new byte[lineBytes + 4];
                byte[] tempDData = new byte[lineBytes + 4];

                int lenX = 0, lenD = 0;

                // Bits are walked most significant first, alternating unflagged runs of blank dots
                // and flagged runs of printed dots. E.g., the single byte 0x38 gives a blank run
                // of 2 (code 1) and then a printed run of 3 (code 0x12). Trailing blank dots are
                // never encoded, so lenX is 2.
                if ((options & 0x10) != 0 && printLength > 0) {
                    IntHolder offset = new IntHolder();
                    int lastX = 0;
                    boolean statusD = false;
                    int idx = 0;

                    for (int cmpBits = 0x80; ; ) {
                        if ((line[idx] & cmpBits) != 0) {
                            // 当前点1，即打印状态
                            if (!statusD) {
                                // 上一个点状态为0，结束无打印状态
                                if (!encodeRun(tempXData, offset, false, lastX)) {
                                    // 缓冲不足，放弃编码
                                    lenX = 0;
                                    break;
                                }
                                statusD = true;
                                lastX = 1;
                            } else {
                                // 当前Run状态为1，累加重复数
                                lastX += 1;
                            }
                        } else {
                            // 当前点0，即无打印状态
                            if (statusD) {
                                // 上一个点状态为1，结束打印状态
                                if (!encodeRun(tempXData, offset, true, lastX)) {
                                    // 缓冲不足，放弃编码
                                    lenX = 0;
                                    break;
                                }
                                statusD = false;
                                lastX = 1;
                            } else {
                                // 当前Run状态为0，累加重复数
                                lastX += 1;
                            }
                        }

                        if (cmpBits == 1) {
                            // 该字节已经结束
                            if (++idx < printLength) {
                                // 下一字节
                                cmpBits = 0x80;
                            } else if (statusD) {
                                // 最后状态为1，结束打印状态
                                if (encodeRun(tempXData, offset, true, lastX)) {
                                    lenX = offset.value;
                                } else {
                                    // 缓冲不足，放弃编码
                                    lenX = 0;
                                }
                                break;
                            } else {
                                // 最后状态为0，编码已结束
                                lenX = offset.value;
                                break;
                            }
                        } else {
                            cmpBits >>>= 1;
                        }
                    }
                }

                // Same scheme, but runs where the bit matches lastLine are unflagged and runs that
                // differ are flagged. lastLine is null only when lastLength is 0; mix is then 0
                // and the shared comparison is skipped.
                if ((options & 0x40) != 0) {
                    byte[] lastLine = this.lastLine;
                    int lastLength = this.lastLength;

                    IntHolder offset = new IntHolder();
                    int lastX = 0;
                    boolean statusD = false;
                    int idx = 0;
                    int mix = Math.min(lastLength, printLength);

                    encodeD:
                    {
                        if (mix > 0) {
                            for (int cmp = 0x80; ; ) {
                                boolean t = (line[idx] & cmp) != 0;

                                // 与上一行比较
                                if (t != ((lastLine[idx] & cmp) != 0)) {
                                    // 与上一行不同
                                    if (!statusD) {
                                        // 上一个点状态为0，结束相同状态
                                        if (!encodeRun(tempDData, offset, false, lastX)) {
                                            // 缓冲不足，放弃编码
                                            lenD = 0;
                                            break encodeD;
                                        }
                                        statusD = true;
                                        lastX = 1;
                                    } else {
                                        // 当前Run状态为1，累加重复数
                                        lastX += 1;
                                    }
                                } else {
                                    // 与上一行相同
                                    if (statusD) {
                                        // 上一个点状态为1，结束不相同状态
                                        if (!encodeRun(tempDData, offset, true, lastX)) {
                                            // 缓冲不足，放弃编码
                                            lenD = 0;
                                            break encodeD;
                                        }
                                        statusD = false;
                                        lastX = 1;
                                    } else {
                                        // 当前Run状态为0，累加重复数
                                        lastX += 1;
                                    }
                                }

                                if (cmp == 1) {
                                    // 该字节已经结束
                                    if (++idx < mix) {
                                        // 下一字节
                                        cmp = 0x80;
                                    } else {
                                        break;
                                    }
                                } else {
                                    cmp >>>= 1;
                                }
                            }
                        }

                        // Past the shorter row, the longer row's bits are compared with blank. idx
                        // continues from where the shared part stopped, which is mix, or 0 if that
                        // part was skipped.
                        if (lastLength != printLength) {
                            // 超出较短一行的部分，与空白比较
                            int max = Math.max(lastLength, printLength);

                            byte[] b = lastLength < printLength ? line : lastLine;

                            for (int cmp = 0x80; ; ) {
                                if ((b[idx] & cmp) != 0) {
                                    // 当前点1，即打印状态
                                    if (!statusD) {
                                        // 上一个点状态为0，结束无打印状态
                                        if (!encodeRun(tempDData, offset, false, lastX)) {
                                            // 缓冲不足，放弃编码
                                            lenD = 0;
                                            break encodeD;
                                        }
                                        statusD = true;
                                        lastX = 1;
                                    } else {
                                        // 当前Run状态为1，累加重复数
                                        lastX += 1;
                                    }
                                } else {
                                    // 当前点0，即无打印状态
                                    if (statusD) {
                                        // 上一个点状态为1，结束打印状态
                                        if (!encodeRun(tempDData, offset, true, lastX)) {
                                            // 缓冲不足，放弃编码
                                            lenD = 0;
                                            break encodeD;
                                        }
                                        statusD = false;
                                        lastX = 1;
                                    } else {
                                        // 当前Run状态为0，累加重复数
                                        lastX += 1;
                                    }
                                }

                                if (cmp == 1) {
                                    // 该字节已经结束
                                    if (++idx < max) {
                                        // 下一字节
                                        cmp = 0x80;
                                    } else {
                                        break;
                                    }
                                } else {
                                    cmp >>>= 1;
                                }
                            }
                        }

                        // Unlike the row encoding, a closing run of differing dots is always
                        // written so the full difference is encoded.
                        if (statusD) {
                            // 最后状态为1，结束打印状态
                            if (encodeRun(tempDData, offset, true, lastX)) {
                                lenD = offset.value;
                            } else {
                                // 缓冲不足，放弃编码
                                lenD = 0;
                            }
                        } else {
                            // 最后状态为0，编码已结束
                            lenD = offset.value;
                        }
                    }
                }

                // 自动选择最优发送命令：绝对打印行，X轴RLE打印行，差分RLE打印行
                int cmd = 0;
                // count is reused for the repeat chunks below, so the full run size is kept in
                // times.
                int times = count;

                // 打印数据使用的字节数
                int lengthPrint = (length >= 192 ? 2 : 1) + (nLeft >= 192 ? 4 : 3) + length;
                // X轴Run数据实际使用的字节数（存在不经济的可能）
                int lengthRleX = lenX > 0 ? (lenX * 5 + 8 - 1) / 8 : lineBytes;
                // 加上头命令开销（3、4 Bytes）
                lengthRleX += lenX > 0 ? (lenX >= 192 ? 4 : 3) : 100;
                // 差分Run数据实际使用的字节数（存在不经济的可能）
                int lengthRleD = lenD > 0 ? (lenD * 5 + 8 - 1) / 8 : lineBytes;
                // 加上头命令开销（3、4 Bytes）
                lengthRleD += lenD > 0 ? (lenD >= 192 ? 4 : 3) : 100;

                // Ties between the two encodings go to the row encoding. A failed encoding costs
                // lineBytes+100, more than any raw row, so it is never chosen. E.g., length 20 and
                // nLeft 5 cost 24 bytes raw, while 10 row codes cost 7+3 = 10 bytes and win unless
                // the difference form is smaller.
                if (lengthRleX < lengthPrint && lengthRleX <= lengthRleD) {
                    cmd = 1;
                } else if (lengthRleD < lengthPrint) {
                    cmd = 2;
                }

                switch (cmd) {
                    case 0:
                        sumPrints += count;

                        // length bytes plus 6 spare bytes for the header byte, the sub-command and
                        // two length fields.
                        byte[] bytes = new byte[length + 6];

                        int index = 0;
                        bytes[index++] = DataPacket.headerByte;
                        bytes[index++] = (byte) 43;
                        // 左侧空白字节数和数据长度
                        index = DataPacket.writeLengthAt(bytes, index, nLeft);
                        index = DataPacket.writeLengthAt(bytes, index, length);
                        // Copies line[nLeft, printLength), which is exactly length bytes.
                        ArrayUtil.copy(bytes, index, line, nLeft, printLength);
                        index += length;

                        sendPacket(DataPacket.wrapCopy(bytes, index));
                        break;
                    case 1:
                        sumRleX += count;
                        // Saving against the raw size; it is positive because this branch is only
                        // taken when lengthRleX is below lengthPrint.
                        rleXSaved += lengthPrint - lengthRleX;
                        sendData((byte) 44, tempXData, lenX);
                        break;
                    case 2:
                        sumRleD += count;
                        rleDSaved += lengthPrint - lengthRleD;
                        sendData((byte) 45, tempDData, lenD);
                        break;
                    default:
                        break;
                }

                // The chosen command sends the row once; the other rows of the run follow as
                // command 46 repeats with count-1 chunks. E.g., a run of 5 sends the row once and
                // then a repeat carrying 3.
                count = times - 1;
                if (count > 0) {
                    sumRepeats += count;

                    byte[] bytes = new byte[4];
                    int index = 0;
                    bytes[index++] = DataPacket.headerByte;
                    bytes[index++] = (byte) 46;
                    while (count > 16383) {
                        DataPacket.writeShortAt(bytes, index, (short) 16383);
                        // Full chunks reuse the same 4-byte array, whose repeat field is always
                        // 16383.
                        sendPacket(DataPacket.wrap(bytes));
                        count -= 16384;
                    }
                    if (count > 0) {
                        short v = (short) (count - 1);
                        sendPacket(DataPacket.wrapCopy(bytes, DataPacket.writeShortAt(bytes, index, v)));
                    }
                }
            }

            // The row just emitted becomes the reference for the next difference encoding, on both
            // the raw and the RLE path.
            lastLine = printLine;
            lastLength = printLength;
        }
    }

    /**
     * 获取命令缓冲区
     *
     * @return 命令缓冲，为空时返回null
     */
    public final PacketList getBuffer() {
        // Callers get null rather than an empty list, e.g., before the first printBitmap call.
        return buffer == null || buffer.isEmpty() ? null : buffer;
    }

    /**
     * 打印图片
     *
     * @param bitmap 图片（若图片配置不是ARGB_8888，则转换格式）
     * @param extra  打印参数
     * @return 成功返回true，失败返回false
     */
    public final boolean printBitmap(Bitmap bitmap, Bundle extra) {
        if (extra == null) {
            extra = new Bundle();
        }
        log.info("Start BitmapPackage");
        if (log.isDebug()) {
            log.debug(extra.toString());
            log.debug("PrinterDPI   : " + dpi);
            log.debug("PrinterWidth : " + widthDots);
        }

        // 创建缓冲
        buffer = new PacketList();

        // 读取软件参数
        int tempMargin;
        tempMargin = extra.getInt("RIGHT_MARGIN_01MM", -1);
        // Values in 0.01 mm take priority over pixel values; negative results become 0. E.g., 500
        // (5 mm) at 203 dpi is 5 × 7.99 ≈ 40 dots.
        tempMargin = Math.max(0, tempMargin < 0 ? extra.getInt("RIGHT_MARGIN_PX", -1) : Math.round((tempMargin / 100.0f) * (dpi / 25.4f)));
        rightMargin = tempMargin;

        tempMargin = extra.getInt("TOP_MARGIN_01MM", -1);
        tempMargin = Math.max(0, tempMargin < 0 ? extra.getInt("TOP_MARGIN_PX", -1) : Math.round((tempMargin / 100.0f) * (dpi / 25.4f)));
        topMargin = tempMargin;

        tempMargin = extra.getInt("BOTTOM_MARGIN_01MM", -1);
        tempMargin = Math.max(0, tempMargin < 0 ? extra.getInt("BOTTOM_MARGIN_PX", -1) : Math.round((tempMargin / 100.0f) * (dpi / 25.4f)));
        bottomMargin = tempMargin;

        // 设置参数
        mode = PrintMode.Line;
        // Starting in Line mode with the top margin as the blank count merges the margin with any
        // leading blank image rows into one skip.
        lineRepeat = 0 + topMargin;
        lastLine = null;
        printLine = null;
        lastLength = 0;
        printLength = 0;

        // 点数统计
        dotHistory = new int[(int) (dpi * 3 / 25.4 + 0.5)];
        windowSum = 0;
        windowIndex = 0;
        maxSfDots = 0;
        maxLeDots = 0;
        minSfDots = 0;
        totalDots = 0;

        sumLines = 0;
        sumPrints = 0;
        sumRleX = 0;
        sumRleD = 0;
        sumRepeats = 0;
        rleXSaved = 0;
        rleDSaved = 0;

        // 发送开始命令
        sendCommand((byte) 32);

        // 记录下一命令在缓冲中的偏移，打印结束后修改该命令
        bufferOffset = buffer.getHead().getLength();

        // A placeholder with both values set to 16384. After rendering it is overwritten with
        // 16384 plus the measured peaks.
        byte[] bytes = new byte[4];
        DataPacket.writeShortAt(bytes, 0, (short) 16384);
        DataPacket.writeShortAt(bytes, 2, (short) 16384);
        sendPacket(new DataPacket((byte) 37, bytes));

        int intensity = extra.getInt("PRINT_DENSITY", -1);
        // Each one-byte option is sent only for values 0..254; a missing key gives -1, and no
        // command is sent.
        if (intensity >= 0 && intensity < 255) {
            sendCommandWithParam((byte) 67, (byte) intensity);
        }

        intensity = extra.getInt("PRINT_SPEED", -1);
        if (intensity >= 0 && intensity < 255) {
            sendCommandWithParam((byte) 68, (byte) intensity);
        }

        intensity = extra.getInt("GAP_TYPE", -1);
        if (intensity >= 0 && intensity < 255) {
            sendCommandWithParam((byte) 66, (byte) intensity);
        }

        intensity = extra.getInt("GAP_LENGTH_01MM", -1);
        if (intensity < 0) {
            intensity = extra.getInt("GAP_LENGTH_PX", -1);
            if (intensity >= 0) {
                // Pixels are converted to 0.01 mm, e.g., 24 px at 203 dpi gives 300, which is 3
                // mm.
                intensity = intensity * 2540 / dpi;
            }
        }

        if (intensity >= 0) {
            // Lengths above 16383 are clamped to 22 bits (4194303) and sent as three bytes, with
            // 0xC0 ORed into the high byte.
            if (intensity > 16383) {
                intensity = Math.min(intensity, 4194303);
                bytes = new byte[3];
                bytes[0] = (byte) ((intensity >>> 16) | 0xC0);
                bytes[1] = (byte) (intensity >>> 8);
                bytes[2] = (byte) (intensity);
                sendPacket(new DataPacket((byte) 69, bytes));
            } else {
                sendShortCommand((byte) 69, (short) intensity, true);
            }
        }

        intensity = extra.getInt("MOTOR_MODE", -1);
        if (intensity >= 0 && intensity < 255) {
            sendCommandWithParam((byte) 71, (byte) intensity);
        }

        intensity = extra.getInt("PRINT_DIRECTION", -1);
        if (intensity >= 0) {
            direction = Direction.fromValue(intensity);
        } else {
            direction = Direction.Normal;
        }
        log.debug("Direction    : " + direction.toString());

        intensity = extra.getInt("IMAGE_THRESHOLD", -1);
        // Only 1..254 is accepted; anything else, including a missing key, falls back to 192
        // (0xC0).
        if (intensity > 0 && intensity < 255) {
            threshold = intensity;
        } else {
            threshold = 0xC0;
        }
        log.debug("Threshold    : " + threshold);

        // 转换图片
        if (!renderBitmap(bitmap)) {
            // The setup commands stay queued in buffer, and getBuffer still returns them.
            return false;
        }

        // 结束打印
        switch (mode) {
            // Trailing blank image rows and the bottom margin are merged into one skip.
            case Line:
                // 结束上一个空白Run
                skipLines(lineRepeat + bottomMargin);
                break;
            case Print:
                // 结束上一个打印Run
                flushRun();
                skipLines(bottomMargin);
                break;
            default:
                return false;
        }

        // Rows that arrive after this are ignored until the next printBitmap call.
        mode = PrintMode.None;

        bytes = new byte[4];
        // The peaks are now final, so the placeholder values can be replaced.
        DataPacket.writeShortAt(bytes, 0, (short) (maxSfDots + 16384));
        DataPacket.writeShortAt(bytes, 2, (short) (maxLeDots + 16384));

        bytes = new DataPacket((byte) 37, bytes).encode();
        // Copies the re-encoded packet over the bytes at bufferOffset in the head packet's buffer,
        // replacing the placeholder in place.
        ArrayUtil.copy(buffer.getHead().buffer, bufferOffset, bytes);

        // Command 40 closes the sequence and is always the last packet.
        sendCommand((byte) 40);

        // sumRepeats is left out of the total; only its log line shows it.
        int nTotalLines = sumLines + sumPrints + sumRleX + sumRleD;
        if (log.isDebug()) {
            log.debug("Line  Bytes  : " + lineBytes);
            log.debug("Image Lines  : " + nTotalLines);
            log.debug("Buffer Count : " + buffer.countPackets());

            log.debug(" MaxSfDots   : " + maxSfDots);
            log.debug(" MaxLEDots   : " + maxLeDots);
            log.debug(" MinSfDots   : " + minSfDots);
            log.debug(" TotalDots   : " + totalDots);

            log.debug(" =============");

            log.debug(" SumLines    : " + sumLines);
            log.debug(" SumPrints   : " + sumPrints);
            if (rleSupported) {
                log.debug(" SumRLEXs    : " + sumRleX);
                log.debug(" SumRLEDs    : " + sumRleD);
                log.debug(" SumRepeats  : " + sumRepeats);

                log.debug(" =============");

                log.debug(" RLEXSaved   : " + rleXSaved);
                log.debug(" RLEDSaved   : " + rleDSaved);
            }
        }
        log.info(" Total Bytes : " + buffer.countBytes());
        log.info(" Image Bytes : " + nTotalLines * lineBytes);
        // The size of the command stream as a percentage of sending every row raw at lineBytes
        // each.
        log.info(String.format("    Percent  : %.2f%%", buffer.countBytes() * 100.0d / (nTotalLines * lineBytes)));
        log.info("End   BitmapPackage");

        return true;
    }

    @Override
    public final String toString() {
        // Matches getBuffer: a missing or empty buffer counts as empty.
        if (buffer == null || buffer.isEmpty()) return "Empty Bitmap Package";
        return "Bitmap Buffer Count : " + buffer.countPackets() + ", Total Bytes : " + buffer.countBytes();
    }

    private static Logger log = Logger.getLogger("Bluetooth.BitmapPackage");

    /**
     * Read once when the class loads; false disables RLE for every instance.
     */
    private static boolean rleAllowed = BarcodeWriterBase.getBoolean(ResourceIds.iconPairing, true);
    /**
     * Sixteen entries, so each index fits the low 4 bits of a code and leaves 0x10 free as the
     * flag. Starting at 1 lets any run length be split exactly.
     */
    private static byte[] runLengthTable = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 24, 36, 48, 120};
}
