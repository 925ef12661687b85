/*
 * Has no fields, so subscribers react to the event type alone.
 */
package com.pelvevia.tdd.eventBus;

/**
 * 用户状态更改事件
 *
 */
public class UpdateUserStatusEvent {

    public UpdateUserStatusEvent() {
    }

}
