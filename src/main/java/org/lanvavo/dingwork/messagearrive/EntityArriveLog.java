/*
 * Read-only log entry of ma_id, uid, times and regdate, all strings that stay null unless filled
 * from outside.
 */
package org.lanvavo.dingwork.messagearrive;


public class EntityArriveLog {
	private String ma_id;
	private String uid;
	private String times;
	private String regdate;

	public EntityArriveLog() {
	}

	public String getMa_id() {
		return ma_id;
	}

	public String getUid() {
		return uid;
	}

	public String getTimes() {
		return times;
	}

	public String getRegdate() {
		return regdate;
	}

}
