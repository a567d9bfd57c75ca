/*
 * Holds a user id in a public field. The id is either parsed from a JSON reply, where errors
 * become DataParseException, or given directly.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class Uid extends BaseRequest{
	public String uid;

	public Uid(JSONObject o) throws DataParseException {
		if(o != null){
		try {
			this.uid = get(o, "uid");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
		}
	}
	
	public Uid(String uid){
		this.uid = uid;
	}
}
