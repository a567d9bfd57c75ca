package org.lanvavo.dingwork.entity;

import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * The sys_period_list part of the start-up settings. Nothing in the app reads its content, so
 * none of it is taken over.
 */
public class PeriodInfo extends BaseRequest {

	public PeriodInfo(JSONObject obj) throws DataParseException {
	}
}
