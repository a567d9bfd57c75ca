/*
 * Parsed reply to the workgroup call-list request: the MResult constructor receives the JSON, and
 * parse converts each item JSON it is given into a DingCallDetail for the activity to display.
 */
package org.lanvavo.dingwork.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.entity.DingCallDetail;

import xtom.frame.exception.DataParseException;

class WorkgroupCallListResult extends MResult<DingCallDetail> {
	private final WorkgroupCallListRequest self;


	WorkgroupCallListResult(WorkgroupCallListRequest self, JSONObject jsonobject) throws DataParseException {
		super(jsonobject);
		this.self = self;
	}

	@Override
	public DingCallDetail parse(JSONObject json) throws DataParseException {
		return new DingCallDetail(json);
	}

}
