/*
 * Plain carrier of an id, an int time and a status string, all public and set once by the
 * constructor.
 */
package org.lanvavo.dingwork.entity;


public class RadioEventBean {
	public String id;
	public int time;
	public String status;

	public RadioEventBean(String id, int time, String status) {
		this.id = id;
		this.time = time;
		this.status = status;
	}
}
