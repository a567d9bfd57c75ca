/*
 * Keeps one chat message as a LitePal-persisted row: its content and extra strings, a numeric chat
 * type, the target id and the push content and data. Rows are written and read through the
 * inherited LitePalSupport methods, and this class adds only plain accessors.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class ChatMsgInfo extends LitePalSupport {
    private String contentstr;
    private String extra;
    /**
     * An int defaulting to 0, with no range check in any setter.
     */
    private int chat_type;
    private String chat_targetId;
    private String pushcontent;
    private String pushdata;

    public String getContentstr() {
        return contentstr;
    }

    public void setContentstr(String contentstr) {
        this.contentstr = contentstr;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public String getChat_targetId() {
        return chat_targetId;
    }

    public void setChat_targetId(String chat_targetId) {
        this.chat_targetId = chat_targetId;
    }

    public String getPushcontent() {
        return pushcontent;
    }

    public void setPushcontent(String pushcontent) {
        this.pushcontent = pushcontent;
    }

    public String getPushdata() {
        return pushdata;
    }

    public void setPushdata(String pushdata) {
        this.pushdata = pushdata;
    }
}
