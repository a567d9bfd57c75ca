/*
 * Stores one user's media account entry through LitePal: an int type, groupId and group_name,
 * role, uid, avatar, user name, counts of articles, attention and fans, and a create time. Every
 * field has a setter, so an entry can be built up field by field. The three counts are kept as
 * strings, so a caller has to parse them before comparing or adding. createtime can be set but has
 * no getter in this class.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import org.litepal.crud.LitePalSupport;

public class MediaItemInfo extends LitePalSupport {
	/**
	 * type is the only non-string field, and it stays 0 until setType is called.
	 */
	private int type;
	private String groupId;
	private String role;
	private String uid;
	private String avatar;
	private String userName;
	private String articleNum;
	private String attentionNum;
	private String fansNum;
	private String createtime;
	private String group_name;

	public MediaItemInfo() {
	}

	public int getType() {
		return type;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getRole() {
		return role;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUserName() {
		return userName;
	}

	public String getArticleNum() {
		return articleNum;
	}

	public String getFansNum() {
		return fansNum;
	}

	public String getAttentionNum() {
		return attentionNum;
	}

	public String getUid() {
		return uid;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setArticleNum(String articleNum) {
		this.articleNum = articleNum;
	}

	public void setAttentionNum(String attentionNum) {
		this.attentionNum = attentionNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

}
