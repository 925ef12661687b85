package com.syrovia.bluetooth;

import com.syrovia.packet.ByteBuffer;

/**
 * 定义打印指令接口.
 */
public interface CommandSource {
    /**
     * 翻译打印指令.
     *
     * @return 成功后，返回给定打印指令列表
     */
    ByteBuffer.PacketList getCommands();
}
