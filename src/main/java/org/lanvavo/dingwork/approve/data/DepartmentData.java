/*
 * A department entry whose id, fullname and type are all strings, read only.
 */
package org.lanvavo.dingwork.approve.data;


public class DepartmentData {
	private String id;
	private String fullname;
	private String type;

	public DepartmentData() {
	}

	public String getId() {
		return id;
	}

	public String getFullname() {
		return fullname;
	}

	public String getType() {
		return type;
	}

}
