/*
 * Builds the command list for a print job. Optional density, speed, gap type, gap length and motor
 * mode entries are read from a Bundle, and the document's own commands are appended after them. A
 * key that is missing reads as -1 and is skipped, as is a value outside its range.
 */
package com.syrovia.bluetooth;

import android.os.Bundle;

import com.syrovia.packet.ByteBuffer;

/**
 * 打印设置封装类.
 */
public final class PrintSettings {

    /**
     * 用来保存所有打印设置数据.
     */
    private ByteBuffer.PacketList settings = new ByteBuffer.PacketList();

    /**
     * With a null Bundle only the document's commands are added. The document itself must not be
     * null, because getCommands is always called on it.
     */
    public PrintSettings(CommandSource document, Bundle settings) {
        if (settings != null) {
            // 打印浓度设置
            int printDensity = settings.getInt("PRINT_DENSITY", -1);
            // Only 0..255 fits the one-byte payload, so larger values are dropped rather than
            // truncated.
            if (printDensity >= 0 && printDensity <= 0xFF) {
                this.settings.addBytePair((byte) 67, (byte)printDensity);
            }

            // 打印速度设置
            int printSpeed = settings.getInt("PRINT_SPEED", -1);
            if (printSpeed >= 0 && printSpeed <= 0xFF) {
                this.settings.addBytePair((byte) 68, (byte)printSpeed);
            }

            // 间隙类型设置
            int gapType = settings.getInt("GAP_TYPE", -1);
            if (gapType >= 0 && gapType <= 0xFF) {
                this.settings.addBytePair((byte) 66, (byte)gapType);
            }

            // 间隙长度设置（0.1mm）
            int gapLength = settings.getInt("GAP_LENGTH_01MM", -1);
            if (gapLength >= 0) {
                // Values up to 16383 (0x3FFF) use a two-byte field. Larger ones are clamped to
                // 4194303 (0x3FFFFF) and sent as three bytes; for example, 20000 (0x4E20) becomes
                // 0xC0, 0x4E, 0x20.
                if (gapLength > 16383) {
                    // 超过两字节范围时用三字节表示，高位加0xC0标志
                    gapLength = Math.min(gapLength, 4194303);
                    this.settings.addData((byte) 69, new byte[] {
                            (byte)((gapLength >>> 16) | 0xc0),
                            (byte)(gapLength >>> 8),
                            (byte)gapLength
                    });
                } else {
                    this.settings.addShort((byte) 69, (short)gapLength, true);
                }
            }

            // 电机动作模式设置
            int motorMode = settings.getInt("MOTOR_MODE", -1);
            if (motorMode >= 0 && motorMode <= 0xFF) {
                this.settings.addBytePair((byte) 71, (byte)motorMode);
            }
        }

        // 最后把Document里面的指令加入
        this.settings.addAll(document.getCommands());
    }

    /**
     * 获取包含所有打印设置信息的指令数据.
     * @return 返回所有打印设置信息的指令数据
     */
    public final ByteBuffer.PacketList getCommands() {
        // Returns null instead of an empty list when no setting was added and the document
        // contributed nothing.
        return settings.isEmpty() ? null : settings;
    }
}
