package org.lanvavo.dingwork.attendance;


public class AttendanceSignLogEntity {
	private int category;
	private int type;
	private String title;
	private int status;

	/**
	 * One line of the punch log: its time text, whether it is the required time (0) or an actual
	 * punch (1), the punch status, and the schedule type.
	 */
	public AttendanceSignLogEntity(String title, int category, int status, int type) {
		this.title = title;
		this.category = category;
		this.status = status;
		this.type = type;
	}

	public int getcategory() {
		return category;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getStatus() {
		return status;
	}

}
