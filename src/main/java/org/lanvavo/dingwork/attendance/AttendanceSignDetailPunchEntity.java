/*
 * Holds one punch's time, device id, latitude, longitude, ssid and caption, all as strings. There
 * are getters only, and ssid has none.
 */
package org.lanvavo.dingwork.attendance;

public class AttendanceSignDetailPunchEntity {

	private String punch_time;
	private String device_id;
	private String latitude;
	private String longitude;
	private String ssid;
	private String caption;

	public String getPunch_time() {
		return punch_time;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getCaption() {
		return caption;
	}
}
