/*
 * Reads a change record from JSON: who made it (nickname, uid, usercode, avatar), when it was
 * made, and its content, all as strings. A null object leaves every field null. A JSONException
 * partway through is rethrown as DataParseException, so the constructor throws and no partly
 * filled object reaches the caller.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class WorkChange extends BaseRequest {
	private String nickname;
	private String uid;
	private String create_time;
	private String avatar;
	private String usercode;
	private String content;

	public WorkChange(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				nickname = get(obj, "nickname");
				uid = get(obj, "uid");
				create_time = get(obj, "create_time");
				avatar = get(obj, "avatar");
				usercode = get(obj, "usercode");
				content = get(obj, "content");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getnickname() {
		return nickname;
	}

	public String getuid() {
		return uid;
	}

	public String getcreate_time() {
		return create_time;
	}

	public String getavatar() {
		return avatar;
	}

	public String getusercode() {
		return usercode;
	}

	public String getcontent() {
		return content;
	}

}
