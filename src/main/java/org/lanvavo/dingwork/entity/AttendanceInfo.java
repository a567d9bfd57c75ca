/*
 * Holds one attendance schedule entry, filled either from a JSON object through the inherited
 * get/getBoolean helpers or from plain strings in the two field-by-field constructors.
 * turnToIndexWorklist then copies part of it into a WorkList item so it can be shown alongside
 * other work entries. The numeric views getId_n and isEnabled_n give int forms of the string id
 * and the boolean flag.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class AttendanceInfo extends BaseRequest{
	private String id;
	private String date;
	private String schedule;
	private String txt1;
	private String txt2;
	private boolean enabled;
	private String team_id;
	private String schedule_id;
	private String sort_time;
	/**
	 * Parses the string id on each call, so it throws NumberFormatException when id is null or not
	 * a decimal integer, for example "12a".
	 */
	public int getId_n() {
		return Integer.parseInt(id);
	}
	/**
	 * A null object leaves every field at its default (enabled false). Any JSONException from the
	 * helpers is rethrown wrapped in DataParseException. sort_time is never read here and stays
	 * null until setSort_time is called.
	 */
	public AttendanceInfo(JSONObject jo) throws DataParseException {
	    if(jo!=null){
	    	try {
				setId(get(jo,"id"));
				setDate(get(jo, "date"));
				setSchedule(get(jo, "schedule"));
				setTxt1(get(jo, "txt1"));
				setTxt2(get(jo, "txt2"));
				setEnabled(getBoolean(jo, "enabled"));
				setTeam_id(get(jo, "team_id"));
				setSchedule_id(get(jo, "schedule_id"));
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
	    }
	}
	
	/**
	 * enabled must not be null, or equals throws. Only the exact string "1" gives true, so "true",
	 * "01" or " 1" all give false. txt1 and txt2 stay null in this form.
	 */
	public AttendanceInfo(String id, String date, String schedule,
			String enabled, String team_id, String schedule_id) {
		this.id = id;
		this.date = date;
		this.schedule = schedule;
		this.enabled = enabled.equals("1");
		this.team_id = team_id;
		this.schedule_id = schedule_id;
	}
	public AttendanceInfo(String id, String date, String schedule,
			String txt1,String txt2,String enabled, String team_id, String schedule_id) {
		this.id = id;
		this.date = date;
		this.schedule = schedule;
		this.txt1= txt1;
		this.txt2 = txt2;
		this.enabled = enabled.equals("1");
		this.team_id = team_id;
		this.schedule_id = schedule_id;
	}
	/**
	 * The category is always the fixed string "17". The team id goes into do_uid and txt1 becomes
	 * the content. Like getId_n, this throws NumberFormatException if id is not numeric.
	 */
	public WorkList turnToIndexWorklist() {
		WorkList item = new WorkList();
		item.id = Integer.parseInt(getId());
		item.create_time = getDate();
		item.content =getTxt1();
		item.category = "17";
		item.period_schedule_val = getSchedule();
		item.do_uid = getTeam_id();
		return item;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getSchedule() {
		return schedule;
	}
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
	public String getTxt1() {
		return txt1;
	}
	public void setTxt1(String txt1) {
		this.txt1 = txt1;
	}
	public String getTxt2() {
		return txt2;
	}
	public void setTxt2(String txt2) {
		this.txt2 = txt2;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Returns 1 for enabled and 0 otherwise, the reverse of the "1" test in the string
	 * constructors.
	 */
	public int isEnabled_n() {
		return enabled?1:0;
	}
	public String getTeam_id() {
		return team_id;
	}
	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}
	public String getSchedule_id() {
		return schedule_id;
	}
	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}
	public String getSort_time() {
		return sort_time;
	}
	public void setSort_time(String sort_time) {
		this.sort_time = sort_time;
	}
	
	
}
