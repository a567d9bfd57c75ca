/*
 * A company member: uid, nickname, avatar, pinyin, role and dep_role. Only pinyin and dep_role
 * have setters, so they are the only fields that can change after the object is made.
 */
package org.lanvavo.dingwork.approve.data;


public class CUser {
	private int uid;
	private String nickname;
	private String avatar;
	private String pinyin;
	private String role;
	private String dep_role;

	public CUser() {
	}

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getRole() {
		return role;
	}

	public String getDep_role() {
		return dep_role;
	}

	public void setDep_role(String dep_role) {
		this.dep_role = dep_role;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
