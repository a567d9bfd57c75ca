/*
 * Read-only trademark record with picture, name, application date, registration number, class and
 * status. Each is a string that stays null unless filled from outside.
 */
package org.lanvavo.dingwork.infostream_business.entity;


public class BusinessShangbiaoInfo {
	private String tmPic;
	private String tmName;
	private String appDate;
	private String regNo;
	private String tmClass;
	private String status;

	public BusinessShangbiaoInfo() {
	}

	public String getTmPic() {
		return tmPic;
	}

	public String getTmName() {
		return tmName;
	}

	public String getAppDate() {
		return appDate;
	}

	public String getRegNo() {
		return regNo;
	}

	public String getTmClass() {
		return tmClass;
	}

	public String getStatus() {
		return status;
	}

}
