/*
 * Holds one notification: action, title, content, a NotifyBody, and two int values, pop and
 * isShow.
 */
package com.pelvevia.tdd.data;

public class NotifyData {
    private String action;
    private String content;
    private String title;
    private int pop;
    private NotifyBody body;
    private int isShow;


    /**
     * The only constructor requires action and pop, so there is no no-argument constructor. title,
     * content and body start null and isShow starts at 0 until they are set.
     */
    public NotifyData(String action,int pop){
        this.action = action;
        this.pop = pop;
    }

    public String getAction() {
        return action;
    }

    public NotifyBody getBody() {
        return body;
    }

    public String getContent() {
        return content;
    }

    public int getIsShow() {
        return isShow;
    }

    public int getPop() {
        return pop;
    }

    public String getTitle() {
        return title;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBody(NotifyBody body) {
        this.body = body;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setPop(int pop) {
        this.pop = pop;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
