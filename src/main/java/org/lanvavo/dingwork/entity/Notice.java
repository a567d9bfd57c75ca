/*
 * Parses one notice from a server JSON object and exposes its fields through getters. origin is
 * the only int; every other field, including is_read and status, is kept as a string. is_read,
 * phone_nickname and status have setters, so those three can change after parsing. A null object
 * yields a Notice with null strings and an origin of 0.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Notice extends BaseRequest {
	private String is_read;
	private String notice_type;
	private int origin;
	private String avatar;
	private String nickname;
	private String phone_nickname;
	private String from_uid;
	private String phone_mobile;
	private String usercode;
	private String avatar_large;
	private String content;
	private String status;
	private String id;
	private String create_time;
	private String attachment;

	/**
	 * Keys are read one by one, and the first JSONException from a helper stops the parse and is
	 * rethrown as DataParseException. No half-filled Notice reaches the caller.
	 */
	public Notice(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				is_read = get(obj, "is_read");
				notice_type = get(obj, "notice_type");
				origin = getInt(obj, "origin");
				avatar = get(obj, "avatar");
				nickname = get(obj, "nickname");
				phone_nickname = get(obj, "phone_nickname");
				from_uid = get(obj, "from_uid");
				phone_mobile = get(obj, "phone_mobile");
				usercode = get(obj, "usercode");
				avatar_large = get(obj, "avatar_large");
				content = get(obj, "content");
				status = get(obj, "status");
				id = get(obj, "id");
				create_time = get(obj, "create_time");
				attachment = get(obj, "attachment");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getnotice_type() {
		return notice_type;
	}

	public int getorigin() {
		return origin;
	}

	public String getavatar() {
		return avatar;
	}

	public String getnickname() {
		return nickname;
	}

	public String getPhone_nickname() {
		return phone_nickname;
	}

	public String getfrom_uid() {
		return from_uid;
	}

	public String getPhone_mobile() {
		return phone_mobile;
	}

	public String getusercode() {
		return usercode;
	}

	public String getavatar_large() {
		return avatar_large;
	}

	public String getis_read() {
		return is_read;
	}

	public String getcontent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getcreate_time() {
		return create_time;
	}

	public String getstatus() {
		return status;
	}

	public String getattachment() {
		return attachment;
	}

	public void setis_read(String is_read) {
		this.is_read = is_read;
	}

	/**
	 * Alongside is_read and status, phone_nickname is the only field that can be replaced after
	 * parsing.
	 */
	public void setPhone_nickname(String phone_nickname) {
		this.phone_nickname = phone_nickname;
	}

	public void setstatus(String status) {
		this.status = status;
	}

}
