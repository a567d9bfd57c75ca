/*
 * Holds one id string, which this class itself never assigns.
 */
package org.lanvavo.dingwork.entity;


public class WorkItem {
	private String id;

	public WorkItem() {
	}

	public String getId() {
		return id;
	}

}
