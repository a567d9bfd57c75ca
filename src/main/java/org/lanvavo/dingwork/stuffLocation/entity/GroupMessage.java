package org.lanvavo.dingwork.stuffLocation.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra of a location-sharing message: which location group it asks about, the group's
 * name, and whether it is the answer ("Y") or the request still waiting for one ("N").
 */
public class GroupMessage {
	private String locationid;
	private String name;
	private String isReceipt;

	public GroupMessage() {
	}

	/** The extra of a request. */
	public static String toJson(String locationid, String name) {
		return toJson(locationid, name, "N");
	}

	public static String toJson(String locationid, String name, String isReceipt) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("locationid", locationid);
			obj.put("name", name);
			obj.put("isReceipt", isReceipt);
		} catch (JSONException e) {
		}
		return obj.toString();
	}

	/** Reads an extra; a missing or unreadable one gives an empty message. */
	public static GroupMessage groupMessage(String extra) {
		GroupMessage message = new GroupMessage();
		if (extra == null) {
			return message;
		}
		try {
			JSONObject obj = new JSONObject(extra);
			message.locationid = obj.optString("locationid", null);
			message.name = obj.optString("name", null);
			message.isReceipt = obj.optString("isReceipt", null);
		} catch (JSONException e) {
		}
		return message;
	}

	public String getLocationid() {
		return locationid;
	}

	public String getName() {
		return name;
	}

	public String getIsReceipt() {
		return isReceipt;
	}
}
