/*
 * Reads only an id string from JSON; a null object or the no-argument constructor leaves it null,
 * and a JSONException is rethrown as DataParseException.
 */
package org.lanvavo.dingwork.entity;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;
import org.json.JSONObject;
import org.json.JSONException;


public class WorkDo extends BaseRequest {
	private String id;

	public WorkDo(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				id = get(obj, "id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public WorkDo() {
	}

	public String getId() {
		return id;
	}

}
