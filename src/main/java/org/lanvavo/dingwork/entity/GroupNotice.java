/*
 * Parses one group notice from a server JSON object into strings and ints and exposes them through
 * getters. is_read and status have setters, so callers can change those two on the parsed object;
 * the rest stay as parsed. A null object yields a notice with null strings and zero ints.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class GroupNotice extends BaseRequest {
	private String is_read;
	private int type;
	private String from_nodeid;
	private String attachment;
	private String status;
	private String id;
	private int addchild;
	private int origin;
	private String from_uid;
	private String create_time;
	private String nickname;
	private String content;
	private String avatar;
	private String usercode;

	/**
	 * The first JSONException from a helper read aborts the whole parse as a DataParseException.
	 * type, addchild and origin go through getInt and hold ints, while is_read and status are kept
	 * as strings.
	 */
	public GroupNotice(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				is_read = get(obj, "is_read");
				type = getInt(obj, "type");
				from_nodeid = get(obj, "from_nodeid");
				attachment = get(obj, "attachment");
				status = get(obj, "status");
				id = get(obj, "id");
				addchild = getInt(obj, "addchild");
				origin = getInt(obj, "origin");
				from_uid = get(obj, "from_uid");
				create_time = get(obj, "create_time");
				nickname = get(obj, "nickname");
				content = get(obj, "content");
				avatar = get(obj, "avatar");
				usercode = get(obj, "usercode");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public int getType() {
		return type;
	}

	public String getFrom_nodeid() {
		return from_nodeid;
	}

	public String getattachment() {
		return attachment;
	}

	public String getStatus() {
		return status;
	}

	public String getId() {
		return id;
	}

	public int getAddchild() {
		return addchild;
	}

	public int getOrigin() {
		return origin;
	}

	public String getfrom_uid() {
		return from_uid;
	}

	public String getis_read() {
		return is_read;
	}

	public String getcreate_time() {
		return create_time;
	}

	public String getnickname() {
		return nickname;
	}

	public String getcontent() {
		return content;
	}

	public String getavatar() {
		return avatar;
	}

	public String getusercode() {
		return usercode;
	}

	/**
	 * Changes only this object's copy of the flag.
	 */
	public void setis_read(String is_read) {
		this.is_read = is_read;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
