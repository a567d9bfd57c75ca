/*
 * Reads the rc_token string from a login response JSON object. It stays null when no object is
 * given, and a JSONException becomes a DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/** 
 * 登录融云返回的token
 */
public class RongToken extends BaseRequest {

	private String rc_token;
	
	public RongToken(JSONObject obj) throws DataParseException {
		if(obj != null){
			try {
				rc_token = get(obj, "rc_token");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}	
	}

	public String getrc_token() {
		return rc_token;
	}
	
}
