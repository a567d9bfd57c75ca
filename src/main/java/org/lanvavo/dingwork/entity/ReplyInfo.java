/*
 * Carries one reply's author, avatar, text and time in public fields. It is built either from a
 * JSON object, as ReportInfo does for each reply_list element, or directly from five values with
 * no parsing.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/** 
 * 回应实体
 */
public class ReplyInfo extends BaseRequest {

	public String uid;
	public String nickname;
	public String avatar;
	public String content_reply;
	public String create_time;
	
	/**
	 * A null object leaves all fields null. A JSONException is wrapped in DataParseException,
	 * which ReportInfo's constructor lets propagate.
	 */
	public ReplyInfo(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				uid = get(obj, "uid");
				nickname = get(obj, "nickname");
				avatar = get(obj, "avatar");
				content_reply = get(obj, "content_reply");
				create_time = get(obj, "create_time");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	
	public ReplyInfo(String uid , String nickname, String avatar, String content_reply, String create_time) {
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
		this.content_reply = content_reply;
		this.create_time = create_time;
	}


}
