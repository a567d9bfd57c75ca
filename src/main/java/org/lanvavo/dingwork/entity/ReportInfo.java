/*
 * Holds a report's detail view: scalar fields, the list of readers, replies and attached images.
 * It is parsed from one JSON object, or built in reduced form from a WorkList task and a User.
 * Nested arrays are parsed by handing each element to UidInfo, ReplyInfo or UpImages. Any
 * DataParseException from those constructors propagates out of this one. The three lists start as
 * empty ArrayLists, so after either constructor callers can iterate them without null checks.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/** 
 * 报告实体
 */
public class ReportInfo extends BaseRequest {

	private String id ;				        //报告id
	private String post_uid;				//发布报告用户id
	private String is_image;
	private int week	;
	private String content;					//报告内容
	private String post_nickname;			//发布人姓名
	private String create_time;				//发布时间
	private String is_read;					//是否已读
	private String post_usercode;			//发布人userid
	private String post_avatar;				//发布人头像
	private String post_corporation;		//发布人所在公司
	private String post_job;				//发布人职位
	private String reply_num;				//回应数量
	private String current_time;			//当前时间
	
	private ArrayList<ReplyInfo>  reply_list = new ArrayList<ReplyInfo>();//回应列表
	
	private ArrayList<UidInfo> workreport_user_list = new ArrayList<UidInfo>();//阅人列表
	
	//图片列表
	private ArrayList<UpImages> images_list = new ArrayList<UpImages>();

	/**
	 * A null obj leaves all scalar fields null, week at 0 and the lists empty. A JSONException
	 * anywhere stops parsing and becomes a DataParseException.
	 */
	public ReportInfo(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				id = get(obj, "id");
				post_uid = get(obj, "post_uid");
				is_image = get(obj, "is_image");
				week = getInt(obj, "week");
				content = get(obj, "content");
				post_nickname = get(obj, "post_nickname");
				create_time = get(obj, "create_time");
				is_read = get(obj, "is_read");
				post_usercode = get(obj, "post_usercode");
				post_avatar = get(obj, "post_avatar");
				post_corporation = get(obj, "post_corporation");
				post_job = get(obj, "post_job");
				reply_num = get(obj, "reply_num");
				current_time = get(obj, "current_time");
				// A list key is parsed only when it is not JSON null and get returns a non-empty
				// string for it; otherwise the list stays empty.
				if (!obj.isNull("workreport_user_list")&&get(obj, "workreport_user_list").length() > 0) {
					JSONArray  user_list = obj.getJSONArray("workreport_user_list");
					if(user_list!=null)
						for(int i = 0; i < user_list.length();i++){
							// Each element is cast to JSONObject, parsed by UidInfo and appended,
							// so the list keeps the array's order.
							JSONObject json = (JSONObject) user_list.get(i);
							UidInfo uid = new UidInfo(json);
							workreport_user_list.add(uid);
						}
				}
				// Same pattern as the reader list: each reply_list element becomes a ReplyInfo, in
				// array order.
				if (!obj.isNull("reply_list")&&get(obj, "reply_list").length() > 0) {
					JSONArray  replylist = obj.getJSONArray("reply_list");
					if(replylist!=null)
						for(int i = 0; i < replylist.length();i++){
							JSONObject json = (JSONObject) replylist.get(i);
							ReplyInfo reply = new ReplyInfo(json);
							reply_list.add(reply);
						}
				}
				// Same pattern again for images_list, each element becoming an UpImages.
				if (!obj.isNull("images_list")&&get(obj, "images_list").length() > 0) {
					JSONArray  imlist = obj.getJSONArray("images_list");
					if(imlist!=null)
						for(int i = 0; i < imlist.length();i++){
							JSONObject json = (JSONObject) imlist.get(i);
							UpImages im = new UpImages(json);
							images_list.add(im);
						}
				}
				// Logs only the id, through toString, once all three lists are filled.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	/**
	 * Builds a detail view for a task. id is the task id as a string, is_image holds
	 * period_summary_val, post_usercode repeats post_uid, and only the avatar comes from user.
	 * reply_num is "0" and week stays 0. The lists remain empty, and current_time,
	 * post_corporation and post_job stay null.
	 */
	public ReportInfo(WorkList work, User user) {
	    id = String.valueOf(work.id);
		post_uid = work.post_uid;
		is_image = work.period_summary_val;
		content = work.content;
		post_nickname = work.post_nickname;
		create_time = work.create_time;
		// task_status "1" becomes is_read "1"; anything else, null included, becomes "0".
		if("1".equals(work.task_status)){
            is_read = "1";
        }else{
            is_read = "0";
        }
		post_usercode = work.post_uid;
		post_avatar = user.getAvatar();
		reply_num = "0";
	}
	@Override
	public String toString() {
		return "ReportInfo [id=" + id + "]";
	}
	public String getid() {
		return id;
	}
	public String getpost_uid() {
		return post_uid;
	}
	public String getis_image() {
		return is_image;
	}
	public int getweek() {
		return week;
	}
	public String getcontent() {
		return content;
	}
	public String getpost_nickname() {
		return post_nickname;
	}
	public String getcreate_time() {
		return create_time;
	}
	public String getis_read() {
		return is_read;
	}
	public String getpost_usercode() {
		return post_usercode;
	}
	public String getpost_avatar() {
		return post_avatar;
	}
	public String getpost_corporation() {
		return post_corporation;
	}
	public String getpost_job() {
		return post_job;
	}
	public String getreply_num() {
		return reply_num;
	}
	public String getcurrent_time() {
		return current_time;
	}
	public ArrayList<UidInfo> getworkreport_user_list() {
		return workreport_user_list;
	}
	/**
	 * Stores the passed list reference itself, so later changes to that list show through
	 * getworkreport_user_list.
	 */
	public void setworkreport_user_list(ArrayList<UidInfo> workreport_user_list) {
		this.workreport_user_list = workreport_user_list;
	}
	public ArrayList<ReplyInfo> getreply_list() {
		return reply_list;
	}
	
	/**
	 * Appends at the end of reply_list, creating the list first if it is null.
	 */
	public void add_reply(ReplyInfo replyInfo){
		if(reply_list == null)
			reply_list = new ArrayList<ReplyInfo>();
		reply_list.add(replyInfo);
	}
	
	/**
	 * Inserts at index 0 so the new reply comes before all existing ones. For example, with
	 * replies [a, b], adding c gives [c, a, b].
	 */
	public void add_reply_first(ReplyInfo replyInfo){
		if(reply_list == null)
			reply_list = new ArrayList<ReplyInfo>();
		reply_list.add(0,replyInfo);
	}

	public ArrayList<UpImages> getimages_list() {
		return images_list;
	}

	public void setimages_list(ArrayList<UpImages> images_list) {
		this.images_list = images_list;
	}





}
