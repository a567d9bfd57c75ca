/*
 * Holds an industry's name and id, read-only through getters.
 */
package org.lanvavo.dingwork.entity;


public class Industry {
	private String name;
	private String id;

	public Industry() {
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

}
