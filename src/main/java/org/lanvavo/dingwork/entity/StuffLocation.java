/*
 * Mutable public-field record of a member's location: ids, longitude and latitude as doubles,
 * address, avatar, name and an int online flag.
 */
package org.lanvavo.dingwork.entity;


public class StuffLocation {
	public String id;
	public String uid;
	public double lng_d;
	public double lat_d;
	public String address;
	public String avatar;
	public String user_name;
	public int isonline;

	public StuffLocation() {
	}

	/**
	 * A copy of another member's location.
	 */
	public StuffLocation(StuffLocation other) {
		// other must be non-null. Copying field by field shares only immutable Strings and
		// primitives, so later edits to either object leave the other unchanged.
		this.id = other.id;
		this.uid = other.uid;
		this.lng_d = other.lng_d;
		this.lat_d = other.lat_d;
		this.address = other.address;
		this.avatar = other.avatar;
		this.user_name = other.user_name;
		this.isonline = other.isonline;
	}
}
