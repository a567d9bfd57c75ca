/*
 * A person attached to an approval process, with id, avatar, nickname and content, whose JSON keys
 * are fixed by @SerializedName. The constructor sets all four fields; after that only content can
 * change, through setContent.
 */
package org.lanvavo.dingwork.approve.data;

import com.google.gson.annotations.SerializedName;

public class ApproveProcessUser {
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "avatar")
    private String avatar;
    @SerializedName(value = "nickname")
    private String nickname;

    @SerializedName(value = "content")
    private String content;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public ApproveProcessUser(String id, String avatar, String nickname, String content) {
        this.id = id;
        this.avatar = avatar;
        this.nickname = nickname;
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
