/*
 * Holds one name string; the no-argument constructor leaves it null.
 */
package org.lanvavo.dingwork.entity;


public class Accessory {
	private String name;

	public Accessory() {
	}

	public String getName() {
		return name;
	}

}
