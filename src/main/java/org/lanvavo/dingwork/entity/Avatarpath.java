/*
 * Reads avatar image paths from a JSON object, taking the first of three possible keys that yields
 * a value for the small avatar and a separate key for the large one.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class Avatarpath extends BaseRequest{
	private String avatar;
	private String avatar_large;
    public Avatarpath(JSONObject jo) throws DataParseException{
    	if(jo!=null){
    		try {
    			avatar = get(jo, "avatar");
    			// Each fallback runs only when the previous lookup gave null, so the order is
    			// avatar, then group_avatar, then avatar_thumb.
    			if(avatar == null) {
    				avatar = get(jo, "group_avatar");
    			}
    			if(avatar == null) {
    				avatar = get(jo, "avatar_thumb");
    			}
    			avatar_large = get(jo, "group_avatar_large");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
    	}
    }
	public String getAvatar() {
		return avatar;
	}
	public String getAvatar_large() {
		return avatar_large;
	}
	
}
