/*
 * Result of the workgroup call-list request: the MResult constructor receives the response JSON,
 * and parse turns each item JSON it is given into one DingCallDetail.
 */
package org.lanvavo.dingwork.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.entity.DingCallDetail;

import xtom.frame.exception.DataParseException;

class GroupCallListResult extends MResult<DingCallDetail> {
	private final GroupCallListRequest self;


	GroupCallListResult(GroupCallListRequest self, JSONObject json) throws DataParseException {
		super(json);
		this.self = self;
	}

	@Override
	public DingCallDetail parse(JSONObject json) throws DataParseException {
		return new DingCallDetail(json);
	}

}
