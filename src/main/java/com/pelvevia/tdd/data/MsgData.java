/*
 * Holds one message: a MsgBody, a type, a message id, a cursor and a creation time. Each is read
 * or replaced through its own accessor.
 */
package com.pelvevia.tdd.data;

public class MsgData {

    /**
     * Null until setBody is called. The setter stores the given MsgBody reference without copying
     * it.
     */
    private MsgBody body;
    private String type;
    private String messageId;
    private String cursor;
    private String createTime; //发送时间

    public MsgBody getBody() {
        return body;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCursor() {
        return cursor;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getType() {
        return type;
    }

    public void setBody(MsgBody body) {
        this.body = body;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setType(String type) {
        this.type = type;
    }


}
