/*
 * Read-only record of descendantId, fullname and avatar strings and an int child. Nothing here
 * assigns them, so they default to null or 0.
 */
package org.lanvavo.dingwork.parent_son_company.entity;


public class SonListBean {
	private String descendantId;
	private String fullname;
	private int child;
	private String avatar;

	public SonListBean() {
	}

	public String getDescendantId() {
		return descendantId;
	}

	public String getFullname() {
		return fullname;
	}

	public int getChild() {
		return child;
	}

	public String getAvatar() {
		return avatar;
	}

}
