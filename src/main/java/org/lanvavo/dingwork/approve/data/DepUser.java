/*
 * A department member reference holding only a uid and a role.
 */
package org.lanvavo.dingwork.approve.data;


public class DepUser {
	private int uid;
	private String role;

	public DepUser() {
	}

	public int getUid() {
		return uid;
	}

	public String getRole() {
		return role;
	}

}
