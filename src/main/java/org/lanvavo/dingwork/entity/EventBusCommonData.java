/*
 * Wraps one name string fixed at construction and read back through getName.
 */
package org.lanvavo.dingwork.entity;


public class EventBusCommonData {
	private String name;

	public EventBusCommonData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
