/*
 * Wraps a single tid string that is set by the constructor and read as a public field.
 */
package org.lanvavo.dingwork.rongIM.model;

public class EventBusGetApprove {

    public String tid;

    public EventBusGetApprove(String tid) {

        this.tid = tid;

    }

}
