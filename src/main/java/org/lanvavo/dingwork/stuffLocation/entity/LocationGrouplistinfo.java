/*
 * Holds a location group's id and name, exposed only through getters with no setters.
 */
package org.lanvavo.dingwork.stuffLocation.entity;


public class LocationGrouplistinfo {
	private String id;
	private String name;

	public LocationGrouplistinfo() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
