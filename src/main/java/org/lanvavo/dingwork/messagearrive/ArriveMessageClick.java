package org.lanvavo.dingwork.messagearrive;

import org.litepal.crud.LitePalSupport;

/**
 * 到达消息 点击过
 */

public class ArriveMessageClick extends LitePalSupport {
    private String arriveid;
    private String myuid;
    private String messageUid;

    /**
     * The arguments are, in order, the arrive message id, the own user id and the message uid.
     */
    public ArriveMessageClick(String arrivemsgId, String uid, String messageUid) {
        this.arriveid = arrivemsgId;
        this.myuid = uid;
        this.messageUid = messageUid;
    }

    public String getArriveid() {
        return arriveid;
    }

    public void setArriveid(String arriveid) {
        this.arriveid = arriveid;
    }

    /**
     * This returns "" instead of null, as getMessageUid does; getArriveid can still return null.
     */
    public String getMyuid() {
        return myuid == null ? "" : myuid;
    }

    public void setMyuid(String uid) {
        this.myuid = uid;
    }

    public String getMessageUid() {
        return messageUid == null ? "" : messageUid;
    }

    public void setMessageUid(String messageUid) {
        this.messageUid = messageUid;
    }
}
