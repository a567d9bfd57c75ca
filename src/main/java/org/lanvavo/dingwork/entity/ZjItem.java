/*
 * Holds a user id and a name; this class never assigns either.
 */
package org.lanvavo.dingwork.entity;


public class ZjItem {
	private String userId;
	private String name;

	public ZjItem() {
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

}
