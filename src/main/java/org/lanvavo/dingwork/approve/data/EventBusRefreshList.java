/*
 * Message object carrying one id string in a public field, set by its only constructor.
 */
package org.lanvavo.dingwork.approve.data;


public class EventBusRefreshList {
	public String id;

	public EventBusRefreshList(String id) {
		this.id = id;
	}
}
