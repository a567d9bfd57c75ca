/*
 * Holds a location-sharing status as is_exit, status and uid text fields, readable only through
 * getters.
 */
package org.lanvavo.dingwork.stuffLocation.entity;


public class Locationstatus {
	private String is_exit;
	private String status;
	private String uid;

	public Locationstatus() {
	}

	public String getIs_exit() {
		return is_exit;
	}

	public String getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

}
