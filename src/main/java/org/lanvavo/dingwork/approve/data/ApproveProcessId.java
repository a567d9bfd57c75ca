/*
 * Holds one id string, exposed only through getId.
 */
package org.lanvavo.dingwork.approve.data;

public class ApproveProcessId {
    private String id;

    public String getId() {
        return id;
    }
}
