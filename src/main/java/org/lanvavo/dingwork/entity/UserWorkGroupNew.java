/*
 * Parses a work-group list response: an int is_new flag, an int expire_time and a data array
 * turned into UserWorkGroup objects in array order.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class UserWorkGroupNew extends BaseRequest {
	private int is_new;
	private int expire_time;
	private ArrayList<UserWorkGroup> data;

	public UserWorkGroupNew(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				is_new = getInt(obj, "is_new");
				expire_time = getInt(obj, "expire_time");
				// The list is created before the key check, so a missing or JSON-null data key
				// gives an empty list, while a null obj leaves it null. A non-object element makes
				// getJSONObject throw, which becomes DataParseException.
				data = new ArrayList<UserWorkGroup>();
				if (!obj.isNull("data")) {
					JSONArray arr = obj.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						data.add(new UserWorkGroup(arr.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public int getIs_new() {
		return is_new;
	}

	public int getExpire_time() {
		return expire_time;
	}

	public ArrayList<UserWorkGroup> getData() {
		return data;
	}

}
