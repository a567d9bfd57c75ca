/*
 * Immutable triple of a user id, a sign name and a group number, all set once by the constructor
 * and only read afterwards.
 */
package org.lanvavo.dingwork.entity;


public class SignGroup {
	private String user_id;
	private String signname;
	private int groupnum;

	public SignGroup(String user_id, String signname, int groupnum) {
		this.user_id = user_id;
		this.signname = signname;
		this.groupnum = groupnum;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getSignname() {
		return signname;
	}

	public int getGroupnum() {
		return groupnum;
	}

}
