/*
 * Carries a workgroup id plus three strings of member uids, workmate uids and phone usernames,
 * read from a JSON object into public fields that stay null when the object is null.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class AddMember extends BaseRequest {

	public String workgroup_id;
	public String add_member_uids;
	public String add_workmate_uids;
	public String phone_usernames;

	public AddMember(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				workgroup_id = get(json, "workgroup_id");
				add_member_uids = get(json, "add_member_uids");
				add_workmate_uids = get(json, "add_workmate_uids");
				phone_usernames = get(json, "phone_usernames");
			} catch (JSONException e) {
				// An error on any key aborts the whole parse.
				throw new DataParseException(e);
			}
		}
	}
}
