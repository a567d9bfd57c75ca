/*
 * Holds a user's session and profile data parsed from one JSON object: tokens and secrets,
 * identity, contact fields, team and company, string-valued flags and dates. Every field except
 * newUser goes through BaseRequest's get helper, and newUser uses optBoolean. Setters exist for
 * token, nickname, avatar, avatarbig, teamname, teamid, wechat, qq, is_manager, userjob, company,
 * is_set_password, email and mobile. All other fields are read-only after parsing.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class User extends BaseRequest {
	private String token;
	private String id;
	private String avatar;
	private String usercode;
	private String nickname;
	private String username;
	private String mobile;
	private String avatarbig;
	private String userjob;
	private String teamid;
	private String rand_password;
	private String device_sn;
	private String user_secret;
	private boolean newUser;
	private String teamname;
	private String company;
	private String wechat;
	private String qq;
	private String is_manager;
	private String is_set_password;
	private String workmate_time;
	private String rc_token;
	private String email;
	private String is_novice;
	private String regdate;
	private String loginTime;

	/**
	 * A null obj yields a User whose strings are null and whose newUser is false. A JSONException
	 * from any get call aborts the constructor and surfaces as DataParseException, so no partly
	 * parsed User reaches the caller.
	 */
	public User(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				token = get(obj, "token");
				id = get(obj, "id");
				avatar = get(obj, "avatar");
				usercode = get(obj, "usercode");
				nickname = get(obj, "nickname");
				username = get(obj, "username");
				mobile = get(obj, "mobile");
				avatarbig = get(obj, "avatarbig");
				userjob = get(obj, "userjob");
				teamid = get(obj, "teamid");
				rand_password = get(obj, "rand_password");
				device_sn = get(obj, "device_sn");
				user_secret = get(obj, "user_secret");
				// optBoolean returns false when the key is missing or not convertible, so
				// isNewUser reports false in both cases.
				newUser = obj.optBoolean("newUser");
				teamname = get(obj, "teamname");
				company = get(obj, "company");
				wechat = get(obj, "wechat");
				qq = get(obj, "qq");
				is_manager = get(obj, "is_manager");
				is_set_password = get(obj, "is_set_password");
				workmate_time = get(obj, "workmate_time");
				rc_token = get(obj, "rc_token");
				email = get(obj, "email");
				is_novice = get(obj, "is_novice");
				regdate = get(obj, "regdate");
				loginTime = get(obj, "loginTime");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getToken() {
		return token;
	}

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * The lower-case spellings getusercode, getcompany, setcompany and getworkmate_time are the
	 * actual public method names. Renaming them changes the class's API.
	 */
	public String getusercode() {
		return usercode;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	public String getUserjob() {
		return userjob;
	}

	public String getTeamid() {
		return teamid;
	}

	public String getRand_password() {
		return rand_password;
	}

	public String getDevice_sn() {
		return device_sn;
	}

	public String getUser_secret() {
		return user_secret;
	}

	public boolean isNewUser() {
		return newUser;
	}

	public String getTeamname() {
		return teamname;
	}

	public String getcompany() {
		return company;
	}

	public String getworkmate_time() {
		return workmate_time;
	}

	public String getRc_token() {
		return rc_token;
	}

	/**
	 * Only replaces the value held in this object; nothing here stores it elsewhere.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatarbig(String avatarbig) {
		this.avatarbig = avatarbig;
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setIs_manager(String is_manager) {
		this.is_manager = is_manager;
	}

	public void setUserjob(String userjob) {
		this.userjob = userjob;
	}

	public void setcompany(String company) {
		this.company = company;
	}

	public void setIs_set_password(String is_set_password) {
		this.is_set_password = is_set_password;
	}

	public String getIs_novice() {
		return is_novice;
	}

	public String getWechat() {
		return wechat;
	}

	public String getQq() {
		return qq;
	}

	public String getIs_set_password() {
		return is_set_password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** The older name of getAvatar. */
	public String getAvatarUrl() {
		return avatar;
	}

	/** The older name of getNickname. */
	public String getName() {
		return nickname;
	}

	/**
	 * regdate and loginTime are returned as the raw strings read from JSON; no date parsing
	 * happens in this class.
	 */
	public String getRegdate() {
		return regdate;
	}

	public String getLoginTime() {
		return loginTime;
	}
}
