/*
 * Carries one boolean, show, which starts false and can only be written through setShow.
 */
package org.lanvavo.dingwork.entity;


public class Event24HourRegUser {
	private boolean show;

	public Event24HourRegUser() {
	}

	public void setShow(boolean show) {
		this.show = show;
	}

}
