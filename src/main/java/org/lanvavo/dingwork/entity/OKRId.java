/*
 * Reads the single okr_id value out of a server JSON reply; a null object leaves it null, and JSON
 * errors become DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class OKRId extends BaseRequest {
	public String okr_id;

	public OKRId(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				okr_id = get(obj, "okr_id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
}
