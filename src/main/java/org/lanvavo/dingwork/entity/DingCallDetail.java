/*
 * Parses a call detail JSON into public fields, plus an optional list of CallUser entries taken
 * from light_call_user_list. The counts are kept here as strings, while DingCallData keeps them as
 * ints. user_list stays null when the list is absent, so callers of getcallusers must handle null.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class DingCallDetail extends BaseRequest
{
	public int id;
	public String post_uid;// 发布人id
	public String relation_type; // 为了区分这个灯是什么类型，
	public String relation_id; // 通过这个灯是哪里点的为了区分
	public String post_nickname; // 发布人名称
	public String content; // 内容
	public String audio; // 语音地址
	public String duration; // 语音长度
	public String call_user_num; // 喊话人数
	public String missed_user_num; // 未顶人数
	public String create_time; // 呼叫时间
	public String title; // 标题
	private ArrayList<CallUser> user_list=null; // 喊话人数组返回对象

	/**
	 * Explicit constructor. relation_type, relation_id, call_user_num, title and user_list are
	 * left null.
	 */
	public DingCallDetail(int id,String post_uid,String post_nickname,String content,String audio,String duration,String missed_user_num,String create_time)
	{
		this.id = id;
		this.post_uid = post_uid;
		this.post_nickname = post_nickname;
		this.content = content;
		this.audio = audio;
		this.duration = duration;
		this.missed_user_num = missed_user_num;
		this.create_time = create_time;
	}
	
	public DingCallDetail(JSONObject src) throws DataParseException
	{
		if (src == null)
			return;
		try {
			id  =getInt(src,"id");
			post_uid = get(src, "post_uid");
			relation_type = get(src, "relation_type");
			relation_id = get(src, "relation_id");
			post_nickname = get(src, "post_nickname");
			content = get(src, "content");
			audio = get(src, "audio");
			duration = get(src, "duration");
			call_user_num = get(src, "call_user_num");
			missed_user_num = get(src, "missed_user_num");
			create_time = get(src, "create_time");
			title = get(src, "title");
			
			// isNull is true both for a missing key and for JSON null, so either case skips the
			// list and user_list stays null.
			if(!src.isNull("light_call_user_list"))
			{
				// The list is read as an array only when the inherited get helper returns
				// non-empty text for the key. Empty text also leaves user_list null.
				if(get(src,"light_call_user_list").length()>0)
				{
					JSONArray array = src.getJSONArray("light_call_user_list");
					if (array != null) {
						user_list = new ArrayList<CallUser>();
						for (int i = 0; i < array.length(); i++) {
							// Each element is cast to JSONObject and parsed by CallUser. A
							// JSONException from any one element aborts the whole parse as
							// DataParseException.
							JSONObject one = (JSONObject) array.get(i);
							user_list.add(new CallUser(one));
						}
					}
				}
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}
	
	/**
	 * Returns the internal list itself, not a copy, or null when no users were parsed.
	 */
	public ArrayList<CallUser>getcallusers()
	{
		return user_list;
	}
}
