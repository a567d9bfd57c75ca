/*
 * Parses the reply id returned after a reply is posted and logs it through log_i as soon as it is
 * read. getId exposes the raw value, which is null if no object was given.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/** 
 * 回应返回的id
 */
public class ReplyId extends BaseRequest {

	private String reply_id;			//回应ID

	public ReplyId(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				reply_id = get(obj, "reply_id");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "reply [reply_id=" + reply_id + "]";
	}

	public String getId() {
		return reply_id;
	}
}
