/*
 * Holds device_sn and device_name strings; with no constructor declared, both start null.
 */
package org.lanvavo.dingwork.entity;

public class DeviceMy {
	private String device_sn;
	private String device_name;

	public String getDevice_sn() {
		return device_sn;
	}

	public String getDevice_name() {
		return device_name;
	}
}
