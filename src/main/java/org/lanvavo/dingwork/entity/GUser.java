/*
 * Holds one user's profile as public fields. The fields are filled either by parsing a JSON object
 * or by copying from a SimpleUser, so both sources give the same set of fields.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class GUser extends BaseRequest {

	public int is_activated;
	public int node_id;
	public int uid;
	public int server_flag;
	public String nickname,avatar,avatar_thumb,mobile,notename;
	public String role;
	public int auth_status;
	
	public GUser(){
		
	}
	/**
	 * A null json leaves every field at its default (null or 0). A JSONException from any lookup
	 * is rethrown as a DataParseException.
	 */
	public GUser(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				nickname = get(json, "nickname");
				avatar = get(json, "avatar");
				avatar_thumb = get(json, "avatar_thumb");
				role = get(json, "role");
				node_id = getInt(json, "node_id");
				uid = getInt(json, "uid");
				// No JSON key is read for notename, so it is set to an empty string instead of
				// being left null.
				notename ="";
				// The flag comes from the key "activated", not "is_activated".
				is_activated = getInt(json, "activated");
				server_flag =getInt(json, "server_flag");
				auth_status =getInt(json, "auth_status");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	/**
	 * server_flag is not copied in this constructor and stays 0. uid is converted from the client
	 * id through Integer.valueOf.
	 */
	public GUser(SimpleUser user){
		nickname = user.getNickname();
		avatar = user.getAvatar_large();
		avatar_thumb = user.getAvatar();
		role = user.getRole();
		node_id = user.getworkgroup_id();
		uid = Integer.valueOf(user.getClient_id());
		notename = user.getnote_nickname();
		is_activated = user.getis_activated();
		auth_status = user.getAuth_flag();
	}
}
