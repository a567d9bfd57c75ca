/*
 * Describes a user's work group by id, full name and an integer expiry time. It is parsed from
 * JSON or created from an id alone. The string getters give empty strings for unset values.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class UserWorkGroup extends BaseRequest {

	String id;
	String fullname;
	int expire_time;

	public UserWorkGroup(JSONObject o) throws DataParseException {
		if (o != null) {
			try {
				this.id = get(o, "id");
				this.fullname = get(o, "fullname");
				this.expire_time = getInt(o, "expire_time");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Leaves the name null, which its getter reports as an empty string, and leaves the expiry
	 * time at 0.
	 */
	public UserWorkGroup(String id) {
		this.id = id;
	}

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullname() {
		return fullname == null ? "" : fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public int getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(int expire_time) {
		this.expire_time = expire_time;
	}

}
