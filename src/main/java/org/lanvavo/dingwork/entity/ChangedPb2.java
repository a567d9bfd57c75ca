/*
 * Keeps one contactInfo string as its own LitePal row type, with the same shape as ChangedPb but
 * stored separately.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class ChangedPb2 extends LitePalSupport {
    private String contactInfo;

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getContactInfo() {
        return contactInfo;
    }
}
