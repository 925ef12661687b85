/*
 * Stand-in for com.igexin.sdk.message.GTTransmitMessage: a pass-through message from the push
 * server, with its payload and ids.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;
    private final String messageId;
    private final String taskId;

    public GTTransmitMessage(byte[] payload, String messageId, String taskId) {
        this.payload = payload;
        this.messageId = messageId;
        this.taskId = taskId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTaskId() {
        return taskId;
    }
}
