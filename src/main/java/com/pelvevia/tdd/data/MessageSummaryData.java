/*
 * Pairs a type string with an unread flag. The flag defaults to false until setHasUnread is
 * called.
 */
package com.pelvevia.tdd.data;

public class MessageSummaryData {

    private String type;
    private boolean hasUnread;

    public boolean getHasUnread() {
        return hasUnread;
    }

    public String getType() {
        return type;
    }

    public void setHasUnread(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }

    public void setType(String type) {
        this.type = type;
    }
}
