/*
 * A sign-in location: latitude, longitude and scope as strings, plus a list of Wifi entries.
 * Nothing here checks the format of the coordinates, so callers must parse them before use.
 */
package org.lanvavo.dingwork.attendance;

import java.util.ArrayList;

public class AttendanceSignDetailLocationEntity {
	private String latitude;
	private String longitude;
	private String scope;
	private ArrayList<Wifi> wifi;

	public AttendanceSignDetailLocationEntity() {
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getScope() {
		return scope;
	}

	public ArrayList<Wifi> getWifi() {
		return wifi;
	}

}
