/*
 * Holds three strings, a group id, a user nickname and a uid, set together by the constructor and
 * changed one at a time by setters; it has no JSON constructor and does no parsing of its own.
 */
package org.lanvavo.dingwork.entity;

import xtom.frame.BaseRequest;

public class LastSign extends BaseRequest {
    private String groupid;

    /**
     * Every field comes only from these arguments, so any null passed in stays null.
     */
    public LastSign(String groupid, String usernickname, String uid) {
        this.groupid = groupid;
        this.usernickname = usernickname;
        this.uid = uid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private String usernickname;
    private String uid;
}
