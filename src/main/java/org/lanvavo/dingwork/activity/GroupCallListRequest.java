package org.lanvavo.dingwork.activity;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.a.a_2;
import xtom.frame.c.b;

/**
 * Uses the same id 214 and the same action as WorkgroupCallListRequest, so its responses follow
 * the workgroup callback path.
 */
class GroupCallListRequest extends b {
	private final HomeDingCallActivity activity;


	GroupCallListRequest(HomeDingCallActivity activity, int id, String func, HashMap params, String backup) {
		super(id, func, params, backup);
		this.activity = activity;
	}

	@Override
	public Object parse(JSONObject json) throws a_2 {
		return new GroupCallListResult(this, json);
	}
}
