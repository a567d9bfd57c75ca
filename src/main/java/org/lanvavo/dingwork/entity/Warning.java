/*
 * Carries one content string read from JSON through the base class's get; a null object leaves it
 * null, and a JSONException becomes a DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Warning extends BaseRequest {
	private String content;

	public Warning(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				content = get(obj, "content");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getcontent() {
		return content;
	}

}
