// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth, not served here): only the members
// this app calls. One-tap login is not available here: every token request fails.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token request's outcome: a result code, a message and (on success) the token.
 */
public class TokenRet {

	private String code;
	private String msg;
	private String token;

	public static TokenRet fromJson(String json) {
		TokenRet ret = new TokenRet();
		try {
			JSONObject object = new JSONObject(json);
			ret.code = object.optString("code", null);
			ret.msg = object.optString("msg", null);
			ret.token = object.optString("token", null);
		} catch (JSONException e) {
			return null;
		}
		return ret;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getToken() {
		return token;
	}
}
