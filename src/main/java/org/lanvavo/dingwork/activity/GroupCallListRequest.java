/*
 * Request for a workgroup's call list whose parse step wraps the server JSON in a
 * GroupCallListResult, while the id, endpoint, params and refresh or loadmore tag go unchanged to
 * HttpRequest.
 */
package org.lanvavo.dingwork.activity;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

class GroupCallListRequest extends HttpRequest {
	private final HomeDingCallActivity activity;


	GroupCallListRequest(HomeDingCallActivity activity, int id, String func, HashMap params, String backup) {
		super(id, func, params, backup);
		this.activity = activity;
	}

	@Override
	public Object parse(JSONObject json) throws DataParseException {
		return new GroupCallListResult(this, json);
	}
}
