package org.lanvavo.dingwork.activity;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.a.a_2;
import xtom.frame.c.b;

/**
 * Request for one page of a user's calls (id 212). Its result is cast to MResult in the success
 * callback.
 */
class UserCallListRequest extends b {
	private final HomeDingCallActivity activity;


	UserCallListRequest(HomeDingCallActivity activity, int id, String func, HashMap params, String backup) {
		super(id, func, params, backup);
		this.activity = activity;
	}

	@Override
	public Object parse(JSONObject jsonobject) throws a_2 {
		return new UserCallListResult(this, jsonobject);
	}
}
