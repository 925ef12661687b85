/*
 * Maps the status, message-type and action keys used by the app to Chinese display labels. The
 * labels live in a shared static map that is built the first time any label is requested.
 */
package com.pelvevia.tdd.util;

import java.util.HashMap;
import java.util.Map;

public class StatusLabels {
    /**
     * Null until initLabels runs; getLabel fills it first.
     */
    public static Map<String, String> labels;

    /**
     * Returns null for a key with no entry, such as an unknown status string.
     */
    public static String getLabel(String key) {
        initLabels();
        return labels.get(key);
    }

    public static void initLabels() {
        // The map is filled only once, and later calls keep the existing one. The repeated
        // "verifying" entry puts the same value again, so it changes nothing.
        if (labels == null) {
            labels = new HashMap<>();
            labels.put("waitForPay", "待付款");
            labels.put("waitForSend", "待发货");
            labels.put("waitForRecv", "待收货");
            labels.put("waitForComment", "待评价");
            labels.put("evaluated", "已评价");
            labels.put("refund", "退货");
            labels.put("repay", "退款");
            labels.put("change", "换货");
            labels.put("cancel", "已取消");
            labels.put("expired", "已失效");
            labels.put("agree", "已同意");
            labels.put("verifying", "审核中");
            labels.put("done", "已换货");
            labels.put("reject", "已拒绝");
            labels.put("pickingUp", "上门取件中");
            labels.put("delivery", "已取件");
            labels.put("beginnerCourse", "新手教程");
            labels.put("verifying", "审核中");
            labels.put("toDeveloping", "去开发");
            labels.put("toMaintian", "去维护");
            labels.put("refundChange", "退换货消息");
            labels.put("promotion", "促销消息");
            labels.put("onRoad", "在途消息");
            labels.put("receive", "收货消息");
            labels.put("urge", "催单消息");
            labels.put("stock", "库存消息");
            labels.put("am", "站内消息");
        }
    }
}
