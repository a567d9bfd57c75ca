package org.lanvavo.dingwork.entity;

/**
 * EventBus新用户事件
 */

public class EventBusNewUser {


    /**
     * No fields; subscribers react to the event type alone.
     */
    public EventBusNewUser() {
    }
}
