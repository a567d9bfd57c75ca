/*
 * Keeps one contactInfo string as a row that LitePal can store through the inherited
 * LitePalSupport save and query methods.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class ChangedPb extends LitePalSupport {
    private String contactInfo;

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getContactInfo() {
        return contactInfo;
    }
}
