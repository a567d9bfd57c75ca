/*
 * Holds one schedule item for the attendance home page, filled either from a JSON object or field
 * by field. The JSON constructor reads every key through get and getBoolean, which turn missing or
 * JSON-null keys into null or false. turnToIndexWorklist then maps the item onto a WorkList for
 * display.
 */
package org.lanvavo.dingwork.attendance;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.entity.WorkList;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * 考勤首页获取待办事项
 */
public class AttendanceSignIndexScheduleEntity extends BaseRequest {

	private String id;
	private String team_id;
	private String date;
	private String push_time;
	private String schedule;
	private String schedule_id;
	private String punch_txt;
	private String punch_txt_final;
	private boolean enabled;
	private String number;
	private String photo;
	private String type;
	/**
	 * Not parsed from JSON and not set by either constructor, so it stays 0 until setLastPunchTime
	 * is called.
	 */
	private long lastPunchTime;//上次打卡时间
	
	public AttendanceSignIndexScheduleEntity() {
	}

	@Override
	protected String get(JSONObject json, String name) throws JSONException {
		// isNull is true for both an absent key and a JSON null, so both give null here. A value
		// that is not a string, such as 5, is returned as "5".
		if (!json.isNull(name)) {
			return json.getString(name);
		}
		return null;
	}

	@Override
	protected boolean getBoolean(JSONObject json, String name) throws JSONException {
		// A missing or null key gives false. A value that is not a boolean makes getBoolean throw,
		// and the constructor turns that into DataParseException.
		if (!json.isNull(name)) {
			return json.getBoolean(name);
		}
		return false;
	}

	public AttendanceSignIndexScheduleEntity(JSONObject data) throws DataParseException {
		// A null object builds an item whose strings are all null and whose enabled flag is false.
		if (data != null) {
			try {
				this.setId(get(data, "id"));
				this.setTeam_id(get(data, "team_id"));
				this.date = get(data, "date");
				this.push_time = get(data, "push_time");
				this.schedule = get(data, "schedule");
				this.schedule_id = get(data, "schedule_id");
				this.punch_txt = get(data, "punch_txt");
				this.punch_txt_final = get(data, "punch_txt_final");
				this.enabled = getBoolean(data, "enabled");
				this.number = get(data, "number");
				this.photo = get(data, "photo");
				this.type = get(data, "type");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Sets every field except lastPunchTime.
	 */
	public AttendanceSignIndexScheduleEntity(String id, String team_id, String date, String push_time, String schedule, String schedule_id, String punch_txt, String punch_txt_final, boolean enabled, String number, String photo, String type) {
		super();
		this.id = id;
		this.team_id = team_id;
		this.date = date;
		this.push_time = push_time;
		this.schedule = schedule;
		this.schedule_id = schedule_id;
		this.punch_txt = punch_txt;
		this.punch_txt_final = punch_txt_final;
		this.enabled = enabled;
		this.number = number;
		this.photo = photo;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTeam_id() {
		return team_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPush_time() {
		return push_time;
	}

	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public String getPunch_txt() {
		return punch_txt;
	}

	public void setPunch_txt(String punch_txt) {
		this.punch_txt = punch_txt;
	}

	public String getPunch_txt_final() {
		return punch_txt_final;
	}

	public void setPunch_txt_final(String punch_txt_final) {
		this.punch_txt_final = punch_txt_final;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getLastPunchTime() {
		return lastPunchTime;
	}

	public void setLastPunchTime(long lastPunchTime) {
		this.lastPunchTime = lastPunchTime;
	}

	//转化为首页展示对象
	public WorkList turnToIndexWorklist(){
		WorkList workListbean=new WorkList();
		// parseInt throws NumberFormatException if id is null or not a whole number. An id of "42"
		// becomes 42.
		workListbean.id=Integer.parseInt(this.getId());
		workListbean.create_time=this.getPush_time();
		workListbean.content=this.getPunch_txt();
		// Every item built here gets category "17".
		workListbean.category= "17";
		workListbean.period_schedule_val=this.getSchedule();
		// WorkList fields take other meanings here. do_uid gets the team id and workgroup_id gets
		// the schedule id.
		workListbean.do_uid=this.getTeam_id();//团队id
		workListbean.workgroup_id=this.getSchedule_id();

		return workListbean;
	}
}
