/*
 * Parses a tab-bar setting reply, keeping only its academy_cid value, which a setter can later
 * replace.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class TabBarSetting extends BaseRequest{
public TabBarSetting(JSONObject o) throws DataParseException {
	// A null object leaves academy_cid null; a JSONException is rethrown as DataParseException.
	if(o != null){
	try {
		this.academy_cid = get(o, "academy_cid");
		
	} catch (JSONException e) {
		throw new DataParseException(e);
	}
	}
}
	String academy_cid;

	public String getAcademy_cid() {
		return academy_cid;
	}

	public void setAcademy_cid(String academy_cid) {
		this.academy_cid = academy_cid;
	}
	
	
	
}
