package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Sign extends BaseRequest {
	private String sign_id;
	private boolean same;

	public Sign(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				sign_id = get(obj, "sign_id");
				same = obj.optBoolean("same");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getSign_id() {
		return sign_id;
	}

	public boolean issame() {
		return same;
	}

}
