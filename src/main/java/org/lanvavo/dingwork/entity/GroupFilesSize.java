/*
 * Reads the size of a group's files from a server JSON object and keeps it as a string. A null
 * object leaves size null, and a JSON error becomes a DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class GroupFilesSize extends BaseRequest {
	private String size;

	public GroupFilesSize(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				size = get(obj, "size");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getSize() {
		return size;
	}

}
