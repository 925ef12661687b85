/*
 * Groups an icon, a name and a code with a list of ExpressMessage entries. The class is
 * Serializable, so it can be passed between components as one object.
 */
package com.pelvevia.tdd.data;

import java.io.Serializable;
import java.util.List;

public class ExpressQueryData implements Serializable{

    private String icon;
    private String name;
    private String code;
    /**
     * Serializing this object also writes this list, so each ExpressMessage element must be
     * Serializable as well.
     */
    private List<ExpressMessage> messages;

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public List<ExpressMessage> getMessages() {
        return messages;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMessages(List<ExpressMessage> messages) {
        this.messages = messages;
    }

    public void setName(String name) {
        this.name = name;
    }

}
