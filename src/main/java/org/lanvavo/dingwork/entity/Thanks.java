/*
 * Reads the nickname from a thanks reply. A null object leaves it null, and a JSONException is
 * rethrown as DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class Thanks extends BaseRequest{
public Thanks(JSONObject o) throws DataParseException {
	if(o!= null){
	try {
		this.nickname = get(o, "nickname");
	} catch (JSONException e) {
		throw new DataParseException(e);
	}
	}
}
	private String nickname;

	public String getnickname() {
		return nickname;
	}
	
}
