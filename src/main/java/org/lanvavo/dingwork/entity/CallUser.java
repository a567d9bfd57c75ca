/*
 * Holds the user id, nickname, avatar and receipt flag of one person taken from JSON, with
 * read-only getters. All fields stay null when the object is null.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class CallUser extends BaseRequest{
	private String uid;
	private String nickname;
	private String avatar;
	private String is_receipt;
	
	/**
	 * is_receipt is kept as the raw string from JSON and is not turned into a boolean.
	 */
	public CallUser(JSONObject jo) throws DataParseException {
	    if(jo!=null){
	    	try {
				uid = get(jo, "uid");
				nickname = get(jo, "nickname");
				avatar = get(jo, "avatar");
				is_receipt = get(jo, "is_receipt");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
	    }
	}

	public String getuid() {
		return uid;
	}

	public String getnickname() {
		return nickname;
	}

	public String getavatar() {
		return avatar;
	}

	public String getis_receipt() {
		return is_receipt;
	}
	
}
