package com.pelvevia.tdd.data;

/**
 * Body of a push notification.
 */
public class NotifyBody {
    private String activityId;

    public String getActivityId() {
        return activityId;
    }
}
