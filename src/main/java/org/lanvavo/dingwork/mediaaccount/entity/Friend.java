/*
 * Read-only nickname, avatar and uid of one friend, each null unless filled from outside.
 */
package org.lanvavo.dingwork.mediaaccount.entity;


public class Friend {
	private String nickname;
	private String avatar;
	private String uid;

	public Friend() {
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUid() {
		return uid;
	}

}
