/*
 * Parses one ranking row from a JSON object into public fields that callers read directly, with no
 * getters. A null object leaves every field null, and a JSONException is rethrown as
 * DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class RankList extends BaseRequest {
	
	public String uid;
	public String usercode;
	public String nickname;
	public String avatar; 
	public String avatar_large;
	public String executive_power;  // 排名指数
	
	public RankList(JSONObject obj) throws DataParseException{
		if(obj != null){
			try {
				uid = get(obj, "uid");
				usercode = get(obj, "usercode");
				nickname = get(obj, "nickname");
				avatar = get(obj, "avatar");
				avatar_large = get(obj, "avatar_large");
				executive_power = get(obj, "executive_power");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
			
		}
	}
	

}
