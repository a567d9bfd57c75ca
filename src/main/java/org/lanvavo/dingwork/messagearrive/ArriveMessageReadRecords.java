package org.lanvavo.dingwork.messagearrive;

import org.litepal.crud.LitePalSupport;

/**
 * 到达消息阅读记录
 */

public class ArriveMessageReadRecords extends LitePalSupport {
    /**
     * There is one row per arrive id whose detail was already requested.
     */
    private String arriveid;

    public String getArriveid() {
        return arriveid;
    }

    public void setArriveid(String arriveid) {
        this.arriveid = arriveid;
    }
}
