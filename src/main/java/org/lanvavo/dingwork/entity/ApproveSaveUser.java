/*
 * Five strings for a remembered approver, a uid and name with a group id and name and an approval
 * type, all set once by the constructor. There are no setters, so a different choice needs a new
 * object.
 */
package org.lanvavo.dingwork.entity;

/**
 * An approver remembered for one group and kind of approval (ApproveUserDBClient).
 */
public class ApproveSaveUser {
	private String uid;
	private String uname;
	private String groupid;
	private String groupname;
	private String approvetype;

	public ApproveSaveUser(String uid, String uname, String groupid, String groupname, String approvetype) {
		this.uid = uid;
		this.uname = uname;
		this.groupid = groupid;
		this.groupname = groupname;
		this.approvetype = approvetype;
	}

	public String getUname() {
		return uname;
	}

	public String getUid() {
		return uid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getGroupid() {
		return groupid;
	}
}
