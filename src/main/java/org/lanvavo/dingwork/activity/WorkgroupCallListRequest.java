/*
 * Request for a workgroup's call list, sent with id 214 from getlistdata; parse hands the returned
 * JSON to WorkgroupCallListResult, and the remaining arguments go unchanged to HttpRequest.
 */
package org.lanvavo.dingwork.activity;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

class WorkgroupCallListRequest extends HttpRequest {
	private final HomeDingCallActivity activity;


	WorkgroupCallListRequest(HomeDingCallActivity activity, int id, String func, HashMap params, String backup) {
		super(id, func, params, backup);
		this.activity = activity;
	}

	@Override
	public Object parse(JSONObject json) throws DataParseException {
		return new WorkgroupCallListResult(this, json);
	}
}
