/*
 * Wraps one product id as a message object; id is public and not final.
 */
package org.lanvavo.dingwork.infostream_business.entity;


public class EventBusProductOpe {
	public String id;

	public EventBusProductOpe(String id) {
		this.id = id;
	}
}
