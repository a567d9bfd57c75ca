/*
 * Represents one approver's state, filled either from a JSON object or from a Ccpersion copy
 * recipient. In the second case the caller supplies the status and handling time, and remark is
 * set to "". A null JSON object leaves every field null.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class ApproveUser extends BaseRequest {
	
	public String uid;
	public String nickname;
	public String avatar;
	public String approve_status;
	public String remark;
	public String deal_time;
	
	public ApproveUser(JSONObject obj) throws DataParseException {
		if(obj!=null){
			try{
				this.uid = get(obj, "uid");
				this.nickname = get(obj, "nickname");
				this.avatar = get(obj, "avatar");
				this.approve_status = get(obj, "approve_status");
				this.remark = get(obj, "remark");
				this.deal_time = get(obj, "deal_time");
			} catch(JSONException e){
				throw new DataParseException(e);
			}
		}
	}
	
	/**
	 * Reads id, nickname and avatar from cc_user, so cc_user must not be null.
	 */
	public ApproveUser(Ccpersion cc_user, String state,String deal_time){
		this.uid=cc_user.getId();
		this.nickname=cc_user.getNickname();
		this.avatar=cc_user.getAvatar();
		this.approve_status=state;
		this.remark="";
		this.deal_time=deal_time;
	}
	
}
