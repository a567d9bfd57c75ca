package org.lanvavo.dingwork.entity;

/**
 * No fields; subscribers react to the event type alone.
 */
public class EventBusShareLinkSuccess {

    public EventBusShareLinkSuccess() {
    }
}
