/*
 * Parses a login reply into a user id and a token, read in that order, then writes a log line with
 * the uid. A null object leaves both fields null, and JSON errors become DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class Token extends BaseRequest {

	private String token;
	private String uid;

	public Token(JSONObject o) throws DataParseException {
		if (o != null) {
			try {
				uid = get(o, "uid");
				token = get(o, "token");
				// 不在日志中输出口令
				log_i("Token [uid=" + uid + "]");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Token [token=" + token + "]";
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

}
