/*
 * Parses a single sign string from a JSON object. A null object leaves it null, and JSON errors
 * are rethrown as DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class SignL extends BaseRequest {
	private String sign;

	public SignL(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				sign = get(obj, "sign");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getSign() {
		return sign;
	}

}
