/*
 * Holds one OKR entry, built one of four ways: from a draft composed on the device, from a row of
 * the local table, from a server JSON object, or from a Parcel when passed between Android
 * components. The draft path starts with sendstatus "sending", and the status setters let that
 * state be changed later in place. Fields are private with getters, except id, sort_time and
 * local_create_time, which are public. The Parcel constructor and writeToParcel must keep the same
 * field order, or values land in the wrong fields.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcelable;
import android.os.Parcel;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class OKRInfo extends BaseRequest implements Parcelable {
	private String workgroup_id;
	private String post_uid;
	/**
	 * The draft constructor leaves this at 0; setOkr_status is its only setter.
	 */
	private int okr_status;
	private String objective;
	private String start_date;
	private String end_date;
	private String post_nickname;
	private String create_time;
	private int is_filed;
	private String filed_time;
	private String sendstatus;
	public int id;
	public String sort_time;
	private String key_result;
	private String sender_avatar;
	/**
	 * A numeric timestamp kept beside the text times; the JSON path reads it with optLong, so a
	 * missing or non-numeric key gives 0.
	 */
	public long local_create_time;
	private String finish_time;

	/**
	 * An OKR written on this device: title and content of the draft become objective and key
	 * result, the sender is the signed-in user, and it stays "sending" until the server has it.
	 */
	public OKRInfo(NewWorkParam newWork, User my_user, String create_time, long creattime) {
		this.workgroup_id = newWork.getWorkgroup_id();
		this.objective = newWork.getTitle();
		this.key_result = newWork.getContent();
		this.start_date = newWork.getStart_time();
		this.end_date = newWork.getEnd_time();
		this.post_uid = my_user.getId();
		this.post_nickname = my_user.getNickname();
		this.sender_avatar = my_user.getAvatar();
		this.create_time = create_time;
		// A new draft sorts by the same time text it was created with.
		this.sort_time = create_time;
		// creattime is the numeric form stored as local_create_time; okr_status, is_filed and id
		// are not set here and stay 0.
		this.local_create_time = creattime;
		this.sendstatus = "sending";
	}

	/**
	 * A row of OKRDBClient's table, in column order.
	 */
	public OKRInfo(int id, String workgroup_id, String post_uid, int okr_status, String objective,
			String start_date, String end_date, String post_nickname, String create_time, int is_filed,
			String filed_time, String sort_time, long local_create_time, String sendstatus,
			String key_result, String finish_time) {
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.post_uid = post_uid;
		this.okr_status = okr_status;
		this.objective = objective;
		this.start_date = start_date;
		this.end_date = end_date;
		this.post_nickname = post_nickname;
		this.create_time = create_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.sort_time = sort_time;
		this.local_create_time = local_create_time;
		this.sendstatus = sendstatus;
		this.key_result = key_result;
		this.finish_time = finish_time;
	}

	/**
	 * A null obj leaves every field at its default (null or 0); any JSONException from the field
	 * reads is rethrown as DataParseException, so one bad field fails the whole object.
	 */
	public OKRInfo(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				workgroup_id = get(obj, "workgroup_id");
				post_uid = get(obj, "post_uid");
				okr_status = getInt(obj, "okr_status");
				objective = get(obj, "objective");
				start_date = get(obj, "start_date");
				end_date = get(obj, "end_date");
				post_nickname = get(obj, "post_nickname");
				create_time = get(obj, "create_time");
				is_filed = getInt(obj, "is_filed");
				filed_time = get(obj, "filed_time");
				sendstatus = get(obj, "sendstatus");
				id = getInt(obj, "id");
				sort_time = get(obj, "sort_time");
				key_result = get(obj, "key_result");
				sender_avatar = get(obj, "sender_avatar");
				// Read with optLong rather than through the BaseRequest helpers, so it cannot
				// throw: absent or unparsable gives 0.
				local_create_time = obj.optLong("local_create_time");
				finish_time = get(obj, "finish_time");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getWorkgroup_id() {
		return workgroup_id;
	}

	public String getPost_uid() {
		return post_uid;
	}

	public int getOkr_status() {
		return okr_status;
	}

	public String getObjective() {
		return objective;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getPost_nickname() {
		return post_nickname;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getIs_filed() {
		return is_filed;
	}

	public String getFiled_time() {
		return filed_time;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public int getId() {
		return id;
	}

	public String getSort_time() {
		return sort_time;
	}

	public String getKey_result() {
		return key_result;
	}

	public String getSender_avatar() {
		return sender_avatar;
	}

	public void setOkr_status(int okr_status) {
		this.okr_status = okr_status;
	}

	public void setLocal_create_time(long local_create_time) {
		this.local_create_time = local_create_time;
	}

	/**
	 * Lets the sending state of a draft be changed in place after it was created as "sending".
	 */
	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public void setSender_avatar(String sender_avatar) {
		this.sender_avatar = sender_avatar;
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them, with the long just
	 * before finish_time; changing one side without the other shifts every later value.
	 */
	protected OKRInfo(Parcel in) {
		workgroup_id = in.readString();
		post_uid = in.readString();
		okr_status = in.readInt();
		objective = in.readString();
		start_date = in.readString();
		end_date = in.readString();
		post_nickname = in.readString();
		create_time = in.readString();
		is_filed = in.readInt();
		filed_time = in.readString();
		sendstatus = in.readString();
		id = in.readInt();
		sort_time = in.readString();
		key_result = in.readString();
		sender_avatar = in.readString();
		local_create_time = in.readLong();
		finish_time = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(workgroup_id);
		dest.writeString(post_uid);
		dest.writeInt(okr_status);
		dest.writeString(objective);
		dest.writeString(start_date);
		dest.writeString(end_date);
		dest.writeString(post_nickname);
		dest.writeString(create_time);
		dest.writeInt(is_filed);
		dest.writeString(filed_time);
		dest.writeString(sendstatus);
		dest.writeInt(id);
		dest.writeString(sort_time);
		dest.writeString(key_result);
		dest.writeString(sender_avatar);
		dest.writeLong(local_create_time);
		dest.writeString(finish_time);
	}

	/**
	 * Used by Android to rebuild OKRInfo objects and arrays from a Parcel.
	 */
	public static final Creator<OKRInfo> CREATOR = new Creator<OKRInfo>() {
		@Override
		public OKRInfo createFromParcel(Parcel in) {
			return new OKRInfo(in);
		}

		@Override
		public OKRInfo[] newArray(int size) {
			return new OKRInfo[size];
		}
	};
}
