/*
 * Plain holder for one row of a message list: sender name, display content, time, unread count,
 * target id, type and a batmessage flag. show_content is a CharSequence, so styled text can be
 * stored through the setter, though the four-argument constructor accepts only a String. That
 * constructor leaves unread_num and type at 0 and targetId null.
 */
package org.lanvavo.dingwork.entity;

public class MessageShow {
    private String sender_name;
    private CharSequence show_content;
    private long time;
    private int unread_num;
    private String targetId;
    private int type;
    /**
     * Package-private, so classes in this package can read it directly as well as through
     * isBatmessage.
     */
    boolean batmessage;

    /**
     * Leaves every field at its default, null, 0 or false, for filling through setters.
     */
    public MessageShow() {

    }

    public MessageShow(String sender_name, String show_content, long time, boolean batmessage) {
        this.sender_name = sender_name;
        this.show_content = show_content;
        this.time = time;
        this.batmessage = batmessage;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public CharSequence getShow_content() {
        return show_content;
    }

    public void setShow_content(CharSequence show_content) {
        this.show_content = show_content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isBatmessage() {
        return batmessage;
    }

    public void setBatmessage(boolean batmessage) {
        this.batmessage = batmessage;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
