/*
 * Reads a single integer id from a server JSON object. A null object leaves the id at 0, and a
 * JSON error becomes a DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class NoticeId extends BaseRequest {
	private int id;

	public NoticeId(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				id = getInt(obj, "id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public int getId() {
		return id;
	}

}
