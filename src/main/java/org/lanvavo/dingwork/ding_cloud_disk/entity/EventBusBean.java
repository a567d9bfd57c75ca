/*
 * Carries an id and an optional activity name between components; activity stays "" unless the
 * two-argument constructor sets it.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

public class EventBusBean {
    public String id;
    public String activity = "";

    public EventBusBean() {
    }

    public EventBusBean(String id) {
        this.id = id;
    }

    public EventBusBean(String id, String activity) {
        this.id = id;
        this.activity = activity;
    }
}
