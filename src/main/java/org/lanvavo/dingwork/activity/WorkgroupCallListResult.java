package org.lanvavo.dingwork.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.entity.DingCallDetail;

import xtom.frame.a.a_2;

/**
 * Turns each element of a workgroup call list response into a DingCallDetail.
 */
class WorkgroupCallListResult extends MResult<DingCallDetail> {
	private final WorkgroupCallListRequest self;


	WorkgroupCallListResult(WorkgroupCallListRequest self, JSONObject jsonobject) throws a_2 {
		super(jsonobject);
		this.self = self;
	}

	@Override
	public DingCallDetail parse(JSONObject json) throws a_2 {
		return new DingCallDetail(json);
	}

}
