package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Sign extends BaseRequest {
	private String sign_id;
	private String issame;

	public Sign(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				sign_id = get(obj, "sign_id");
				issame = get(obj, "issame");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getSign_id() {
		return sign_id;
	}

	/** "0" when the sign-in came from another device than the earlier ones of the day. */
	public String issame() {
		return issame;
	}

}
