/*
 * Parses a team's id, name and avatar from a JSON object through BaseRequest's get helper and
 * exposes them read-only. A null object yields an instance with all three fields null, and a
 * JSONException becomes DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class SimpleTeamInfo extends BaseRequest {
	private String id;
	private String team_name;
	private String avatar;

	public SimpleTeamInfo(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				id = get(obj, "id");
				team_name = get(obj, "team_name");
				avatar = get(obj, "avatar");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public String getAvatar() {
		return avatar;
	}

}
