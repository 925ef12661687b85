/*
 * Wraps a single SummaryBean holding repeat-order percent, total amount, order count, juniors and
 * earning, all as strings. The outer class only stores and returns that bean.
 */
package com.pelvevia.tdd.data;

public class ManageSummaryData {

    /**
     * Null until setSummary runs, so getSummary().getEarning() throws NullPointerException on an
     * object whose summary was never set.
     */
    private SummaryBean summary;

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    /**
     * Static, so a SummaryBean can be built on its own, without an outer instance.
     */
    public static class SummaryBean {

        /**
         * Kept as text in whatever form it was set. Any percent sign or decimal places must be
         * handled by the code that reads it.
         */
        private String repeatOrderPercent;
        private String totalAmount;
        private String orderNums;
        private String juniors;
        private String earning;

        public String getRepeatOrderPercent() {
            return repeatOrderPercent;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getOrderNums() {
            return orderNums;
        }

        public String getJuniors() {
            return juniors;
        }

        public String getEarning() {
            return earning;
        }

        public void setRepeatOrderPercent(String repeatOrderPercent) {
            this.repeatOrderPercent = repeatOrderPercent;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setOrderNums(String orderNums) {
            this.orderNums = orderNums;
        }

        public void setJuniors(String juniors) {
            this.juniors = juniors;
        }

        public void setEarning(String earning) {
            this.earning = earning;
        }
    }
}
