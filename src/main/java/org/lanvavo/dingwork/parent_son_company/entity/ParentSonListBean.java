/*
 * Plain record of an int status and five strings (ancestorId, descendantId, fullname, avatar,
 * child), readable only through getters. The class never assigns them, so unset fields stay 0 or
 * null.
 */
package org.lanvavo.dingwork.parent_son_company.entity;


public class ParentSonListBean {
	private int status;
	private String ancestorId;
	private String descendantId;
	private String fullname;
	private String avatar;
	private String child;

	public ParentSonListBean() {
	}

	public int getStatus() {
		return status;
	}

	public String getAncestorId() {
		return ancestorId;
	}

	public String getDescendantId() {
		return descendantId;
	}

	public String getFullname() {
		return fullname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getChild() {
		return child;
	}

}
