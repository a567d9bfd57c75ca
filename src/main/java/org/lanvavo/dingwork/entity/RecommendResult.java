/*
 * Reads the single is_recommend value from a JSON object. It stays null when the object is null,
 * and a JSONException becomes a DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class RecommendResult extends BaseRequest {

	protected String is_recommend;

	public RecommendResult(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				is_recommend = get(obj, "is_recommend");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

}
