/*
 * Holds one attendance-correction task, filled either from JSON through its setters or from eight
 * strings given in a fixed order. turntoWorkList converts it into a WorkList, copying the status
 * fields, times, user id and name into WorkList fields and tagging the result with category "16".
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class AttendanceCorrect extends BaseRequest {
	/**
	 * task_detail_id:任务明细id original_status:原始状态 status：处理结果 create_time:创建时间
	 * original_status_text:原始状态值 user_id:用户id punch_time：任务要处理的时间
	 * username:用户姓名
	 */
	private String task_detail_id;
	private String original_status;
	private String status;
	private String create_time;
	private String original_status_text;
	private String user_id;
	private String punch_time;
	private String username;

	/**
	 * A null obj leaves every field null. A JSONException raised while reading is rethrown as
	 * DataParseException.
	 */
	public AttendanceCorrect(JSONObject obj) throws DataParseException {
		if(obj!=null){
			try {
				this.setCreate_time(get(obj, "create_time"));
				this.setOriginal_status(get(obj, "original_status"));
				this.setOriginal_status_text(get(obj, "original_status_text"));
				this.setPunch_time(get(obj, "punch_time"));
				this.setStatus(get(obj, "status"));
				this.setTask_detail_id(get(obj, "task_detail_id"));
				this.setUser_id(get(obj, "user_id"));
				this.setUsername(get(obj, "username"));
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}

	}

	/**
	 * Builds a fresh WorkList on each call. original_status goes to period_schedule_val,
	 * original_status_text to period_summary_val, and punch_time to deal_time. Integer.parseInt
	 * throws NumberFormatException when task_detail_id is null or not a whole number, for example
	 * "12a", and that exception is not caught here.
	 */
	public WorkList turntoWorkList() {
		WorkList workList = new WorkList();
		workList.task_status = this.getStatus();
		workList.category = "16";
		workList.create_time = this.getCreate_time();
		workList.deal_time = this.getPunch_time();
		workList.period_schedule_val = this.getOriginal_status();
		workList.period_summary_val = this.getOriginal_status_text();
		workList.id = Integer.parseInt(this.getTask_detail_id());
		workList.post_nickname = this.getUsername();
		workList.do_uid = this.getUser_id();
		return workList;
	}

	/**
	 * All eight parameters are strings, so the compiler cannot catch arguments passed in the wrong
	 * order. Each one is stored exactly as given.
	 */
	public AttendanceCorrect(String task_detail_id, String original_status, String status, String create_time, String original_status_text, String user_id, String punch_time, String username) {
		super();
		this.task_detail_id = task_detail_id;
		this.original_status = original_status;
		this.status = status;
		this.create_time = create_time;
		this.original_status_text = original_status_text;
		this.user_id = user_id;
		this.punch_time = punch_time;
		this.username = username;
	}

	public String getTask_detail_id() {
		return task_detail_id;
	}

	public void setTask_detail_id(String task_detail_id) {
		this.task_detail_id = task_detail_id;
	}

	public String getOriginal_status() {
		return original_status;
	}

	public void setOriginal_status(String original_status) {
		this.original_status = original_status;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getOriginal_status_text() {
		return original_status_text;
	}

	public void setOriginal_status_text(String original_status_text) {
		this.original_status_text = original_status_text;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPunch_time() {
		return punch_time;
	}

	public void setPunch_time(String punch_time) {
		this.punch_time = punch_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	
	
}
