/*
 * Describes one record of the list that FangkeData1 wraps, read by Gson with each field name used
 * directly as its JSON key. Every String getter substitutes "" for null, so a missing key never
 * reaches callers as null. The two int fields fall back to 0 when absent.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

public class FangkeData {
    private String id;
    private String company_id;
    private String client_id;
    private String type;
    private String createtime;
    private String nickname;
    private String avatar;
    private String is_open;
    private String item_title;
    /**
     * Held as an int rather than a String like is_open, so a missing value reads as 0 instead of
     * "".
     */
    private int is_workmate;
    private int client_status;

    /**
     * This null-to-empty substitution applies to all nine String getters in the class, so display
     * and comparison code can use the results directly.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany_id() {
        return company_id == null ? "" : company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getClient_id() {
        return client_id == null ? "" : client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatetime() {
        return createtime == null ? "" : createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIs_open() {
        return is_open == null ? "" : is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getItem_title() {
        return item_title == null ? "" : item_title;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    public int getIs_workmate() {
        return is_workmate;
    }

    public void setIs_workmate(int is_workmate) {
        this.is_workmate = is_workmate;
    }

    public int getClient_status() {
        return client_status;
    }

    public void setClient_status(int client_status) {
        this.client_status = client_status;
    }
}
