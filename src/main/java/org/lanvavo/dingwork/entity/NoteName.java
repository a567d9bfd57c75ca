package org.lanvavo.dingwork.entity;

/**
 * A note name (remark) the signed-in user gave a contact.
 */
public class NoteName {
	private String uid;
	private String nickname;
	private String note_name;

	public NoteName(String uid, String nickname, String note_name) {
		this.uid = uid;
		this.nickname = nickname;
		this.note_name = note_name;
	}

	public String getuid() {
		return uid;
	}

	public String getnickname() {
		return nickname;
	}

	public String getnote_name() {
		return note_name;
	}
}
