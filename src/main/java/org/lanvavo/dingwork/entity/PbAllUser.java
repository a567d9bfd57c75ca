/*
 * Wraps a list of DevicePb entries; nothing in this class assigns it, so it starts null.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

public class PbAllUser {
	private ArrayList<DevicePb> devicepb_list;

	public PbAllUser() {
	}

	public ArrayList<DevicePb> getDevicepb_list() {
		return devicepb_list;
	}

}
