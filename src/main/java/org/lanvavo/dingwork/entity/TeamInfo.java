/*
 * Parses a team record: id, founder, name, small and large avatar, admin flag and the list of
 * managers. The constructor reads the scalar keys, then turns each admin_list entry into a
 * Manager. Finally it logs the id, name and avatar through toString. JSON errors, including a
 * missing admin_list, become DataParseException.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class TeamInfo extends BaseRequest {
	private ArrayList<Manager> manager_list=new ArrayList<Manager>();
	private String id;
	private String founder_uid;    //创建人uid
	private String team_name;      //团队名称
	private String avatar;         //团队头像
	private String avatar_big;   //团队大头像
	private String admin_flag;     // 是否是管理员
	private JSONArray manager_arr;

	public TeamInfo(JSONObject o) throws DataParseException {
		if (o != null) {
			try {

				id = get(o, "id");
				founder_uid = get(o, "founder_uid");
				team_name = get(o, "team_name");
				// The two avatar fields come from the image and image_large keys.
				avatar = get(o, "image");
				avatar_big = get(o, "image_large");
				admin_flag = get(o, "admin_flag");
				// getJSONArray throws when admin_list is absent or is not an array, which makes
				// the key required. Each element is cast to JSONObject, so every entry must be an
				// object.
				manager_arr=o.getJSONArray("admin_list");
				for(int i=0;i<manager_arr.length();i++){
					JSONObject manager_object=(JSONObject)manager_arr.get(i);
					manager_list.add(new Manager(manager_object));
				}
				log_i(this.toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Despite its name, it returns the parsed Manager list, the same instance this object holds.
	 */
	public ArrayList<Manager> getManager_arr() {
		return manager_list;
	}

	@Override
	public String toString() {
		return "TeamInfo [id=" + id + ", team_name="
				+ team_name + ", avatar=" + avatar + "]";
	}


	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public String getAvatar() {
		return avatar;
	}
	public String getAvatarBig() {
		return avatar_big;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFounder_uid() {
		return founder_uid;
	}

	public String getAdmin_flag() {
		return admin_flag;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}



}
