/*
 * Request for one user's call list, sent with id 212 from getlistdata; its parse wraps the
 * returned JSON in a UserCallListResult, which builds the DingCallDetail items.
 */
package org.lanvavo.dingwork.activity;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

class UserCallListRequest extends HttpRequest {
	private final HomeDingCallActivity activity;


	UserCallListRequest(HomeDingCallActivity activity, int id, String func, HashMap params, String backup) {
		super(id, func, params, backup);
		this.activity = activity;
	}

	@Override
	public Object parse(JSONObject jsonobject) throws DataParseException {
		return new UserCallListResult(this, jsonobject);
	}
}
