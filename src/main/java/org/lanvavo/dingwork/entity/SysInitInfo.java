/*
 * Holds the start-up configuration sent by the server: service addresses, page size, update
 * details, contact and avatar defaults, share text, a period list and feature switches. The JSON
 * constructor fills each field from its key inside one try block. Any JSONException, including a
 * missing sys_period_list object, surfaces as DataParseException, and no object is produced. A
 * second constructor builds an instance from sixteen given values. Afterwards callers read values
 * through getters; four setters can replace the update version, the update URL and the two
 * year-report fields.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class SysInitInfo extends BaseRequest{
	private String sys_must_update;
	private String sys_web_root;
	private String sys_web_service;
	/**
	 * Stays 0 when the JSON has no sys_pagesize or holds null there, because the constructor skips
	 * the read in that case.
	 */
	private int sys_pagesize;
	private String android_version;
	private String android_update_url;
	private String sys_service_phone;
	private String sys_default_avatar;
	private String sys_default_avatarbig;
	private String update_log;
	private String msg_invite;
	private String sys_website_url;
	private String sys_pause_service;
	private String sys_bbs_url;
	private String sys_service_rongId;               //融云客服ID
	/**
	 * Built from the nested sys_period_list object; the JSON constructor cannot finish without it.
	 */
	private PeriodInfo sys_period_list;
	private String back1;
	private String back2;
	private String back3;
	private String activity_url;
	private String  attendance_card_activity;
	private String info_hide;
	private String  dd_yearreport_show;
	private String  dd_yearreport_url;
	/**
	 * With a null object every field keeps its default (null, or 0 for the page size) and no
	 * exception is raised. Keys are read in order, so a failure stops all the reads that follow
	 * it.
	 */
	public SysInitInfo(JSONObject o) throws DataParseException {
		if(o != null){
		try {
			this.sys_must_update = get(o, "sys_must_update");
			this.sys_web_root = get(o, "sys_web_root");
			this.sys_web_service = get(o, "sys_web_service");
			// isNull is true both for an absent key and for an explicit JSON null. getInt then
			// needs a value readable as an int; otherwise its JSONException becomes
			// DataParseException.
			if(!o.isNull("sys_pagesize")){
				this.sys_pagesize =o.getInt("sys_pagesize");
			}
			this.android_version = get(o, "android_version");
			this.android_update_url = get(o, "android_update_url");
			this.sys_service_phone = get(o, "sys_service_phone");
			this.sys_default_avatar = get(o, "sys_default_avatar");
			this.sys_default_avatarbig = get(o, "sys_default_avatarbig");
			this.update_log = get(o, "update_log");
			this.msg_invite = get(o, "msg_invite");
			this.sys_website_url = get(o, "sys_website_url");
			this.sys_pause_service = get(o, "sys_pause_service");
			this.sys_bbs_url = get(o, "sys_bbs_url");
			// The three generic slots take the share text, the service user id and the package
			// file size. Their getters are named after these JSON keys, not after the fields.
			this.back1 = get(o, "sys_share_content");
			this.back2 = get(o, "sys_service_uid");
			this.back3 = get(o, "package_filesize");
			this.activity_url = get(o, "activity_url");
			attendance_card_activity = get(o,"attendance_card_activity");
			this.sys_service_rongId = get(o, "rc_customer_service_id");
			this.info_hide = get(o,"info_hide");
			// getJSONObject throws when the key is missing or is not an object. That makes
			// sys_period_list required and leaves the year-report fields below unread on failure.
			JSONObject sys_period_list = o.getJSONObject("sys_period_list");
			this.sys_period_list = new PeriodInfo(sys_period_list);

			setDd_yearreport_show(get(o,"dd_yearreport_show"));
			setDd_yearreport_url(get(o,"dd_yearreport_url"));
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
		}
	}
	
	/**
	 * Sets only the sixteen values given. The pause-service flag, customer-service id, period
	 * list, activity URL, attendance, info_hide and year-report fields stay null. Mind the
	 * parameter order: the update URL comes before the page size, and the invite message before
	 * the update log.
	 */
	public SysInitInfo(String sys_must_update, String sys_web_root,
			String sys_web_service, String android_version, String android_update_url, 
			int sys_pagesize, String sys_service_phone, String sys_default_avatar, String sys_default_avatarbig, String msg_invite,
			String update_log, String sys_website_url,
			String sys_bbs_url, String back1, String back2, String back3) {
		this.sys_must_update = sys_must_update;
		this.sys_web_root = sys_web_root;
		this.sys_web_service = sys_web_service;
		this.sys_pagesize =sys_pagesize;
		this.android_version = android_version;
		this.sys_service_phone =sys_service_phone;
		this.sys_default_avatar = sys_default_avatar;
		this.sys_default_avatarbig = sys_default_avatarbig;
		this.update_log = update_log;
		this.sys_website_url=sys_website_url;
		this.msg_invite = msg_invite;
		this.android_update_url = android_update_url;
		this.sys_bbs_url = sys_bbs_url;
		this.back1 = back1;
		this.back2 = back2;
		this.back3 = back3;
	}

	public String getSys_must_update() {
		return sys_must_update;
	}


	public String getSys_web_root() {
		return sys_web_root;
	}
	public String getSys_web_service() {
		return sys_web_service;
	}
	public int getSys_pagesize() {
		return sys_pagesize;
	}	
	/**
	 * Returns the value read from the android_version key; setAndroid_version changes what this
	 * getter reports.
	 */
	public String getSys_last_version() {
		return android_version;
	}
	
	public String getSys_service_phone() {
		return sys_service_phone;
	}

	public String getSys_default_avatar(){
		return sys_default_avatar;
	}
	public String getSys_default_avatarbig(){
		return sys_default_avatarbig;
	}
	public String getandroid_update_url(){
		return android_update_url;
	}
	public String getupdate_log(){
		return update_log;
	}
	public String getSys_msg_invite() {
		return msg_invite;
	}
	
	public String getsys_website_url() {
		return sys_website_url;
	}
	
	public String getsys_pause_service(){
		return sys_pause_service;
	}
	
	public String getsys_bbs_url() {
		return sys_bbs_url;
	}

	public PeriodInfo getsys_period_list() {
		return sys_period_list;
	}
	
	public String getsys_share_content() {
		return back1;
	}
	
	public String getsys_service_uid(){
		return back2;
	}
	
	public String getpackage_filesize(){
		return back3;
	}
	
	public String getsys_service_rongId(){
		return sys_service_rongId;
	}
	
	public String getActivity_url(){
		return activity_url;
	}

	public String getAttendance_card_activity() {
		return attendance_card_activity;
	}

	public String getDd_yearreport_show() {
		return dd_yearreport_show;
	}

	public void setDd_yearreport_show(String dd_yearreport_show) {
		this.dd_yearreport_show = dd_yearreport_show;
	}

	public String getDd_yearreport_url() {
		return dd_yearreport_url;
	}

	public void setDd_yearreport_url(String dd_yearreport_url) {
		this.dd_yearreport_url = dd_yearreport_url;
	}

	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}

	public void setAndroid_update_url(String android_update_url) {
		this.android_update_url = android_update_url;
	}

	public String getInfo_hide() {
		return info_hide;
	}

}
