/*
 * Parses the is_open push setting from a server JSON reply, kept as a string; a null object leaves
 * it null, and JSON errors become DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class PushFlag extends BaseRequest {
	private String is_open;

	public PushFlag(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				is_open = get(obj, "is_open");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getIs_open() {
		return is_open;
	}

}
