/*
 * Parses one log entry from a JSON object into nickname, content and create_time strings, read
 * back through getters. A null object leaves every field null, and a JSONException from the
 * inherited get is rethrown as DataParseException.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class DiskLog extends BaseRequest {
	private String nickname;
	private String content;
	private String create_time;


	public DiskLog(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				nickname = get(obj, "nickname");
				content = get(obj, "content");
				create_time = get(obj, "create_time");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}
}
