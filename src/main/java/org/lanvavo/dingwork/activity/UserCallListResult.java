package org.lanvavo.dingwork.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.entity.DingCallDetail;

import xtom.frame.a.a_2;

/**
 * Turns each element of a user call list response into a DingCallDetail.
 */
class UserCallListResult extends MResult<DingCallDetail> {
	private final UserCallListRequest self;


	UserCallListResult(UserCallListRequest self, JSONObject json) throws a_2 {
		super(json);
		this.self = self;
	}

	@Override
	public DingCallDetail parse(JSONObject json) throws a_2 {
		return new DingCallDetail(json);
	}

}
