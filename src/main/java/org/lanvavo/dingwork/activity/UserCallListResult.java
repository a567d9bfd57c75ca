/*
 * Result of the user call-list request: the MResult constructor receives the JSON, and parse maps
 * each item JSON it is given to one DingCallDetail.
 */
package org.lanvavo.dingwork.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.entity.DingCallDetail;

import xtom.frame.exception.DataParseException;

class UserCallListResult extends MResult<DingCallDetail> {
	private final UserCallListRequest self;


	UserCallListResult(UserCallListRequest self, JSONObject json) throws DataParseException {
		super(json);
		this.self = self;
	}

	@Override
	public DingCallDetail parse(JSONObject json) throws DataParseException {
		return new DingCallDetail(json);
	}

}
