package org.lanvavo.dingwork.entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * A point on the map and the address found for it.
 */
public class AddressLoc {
	private LatLonPoint latLng;
	private String address;

	public AddressLoc(LatLonPoint latLng, String address) {
		this.latLng = latLng;
		this.address = address;
	}

	public LatLonPoint getLatLng() {
		return latLng;
	}

	public String getAddress() {
		return address;
	}

	public void setLatLng(LatLonPoint latLng) {
		this.latLng = latLng;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
