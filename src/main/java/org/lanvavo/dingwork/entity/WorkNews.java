/*
 * Parses a single id string from a JSON object; null input or the empty constructor leaves it
 * null, and a JSONException surfaces as DataParseException.
 */
package org.lanvavo.dingwork.entity;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;
import org.json.JSONObject;
import org.json.JSONException;


public class WorkNews extends BaseRequest {
	private String id;

	public WorkNews(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				id = get(obj, "id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public WorkNews() {
	}

	public String getId() {
		return id;
	}

}
