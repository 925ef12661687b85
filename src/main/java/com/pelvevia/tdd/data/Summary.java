/*
 * Groups three parts of a home summary: the current message, the promotion totals and a tip. Each
 * part is null until its setter is called.
 */
package com.pelvevia.tdd.data;

public class Summary {
    private SummaryMessageData message;// object  当前消息
    private SummaryData summary;// object  今日推广汇总
    private TipsData tips;// object  今日小贴士

    public SummaryMessageData getMessage() {
        return message;
    }

    public SummaryData getSummary() {
        return summary;
    }

    public TipsData getTips() {
        return tips;
    }

    public void setMessage(SummaryMessageData message) {
        this.message = message;
    }

    public void setSummary(SummaryData summary) {
        this.summary = summary;
    }

    public void setTips(TipsData tips) {
        this.tips = tips;
    }
}
