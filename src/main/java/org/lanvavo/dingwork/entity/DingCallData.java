/*
 * Holds one ding call record, which can be built from explicit values, from a call the user just
 * sent plus its sender, or from a server JSON object. In all three constructors start_time is set
 * from create_time. The class is Parcelable, so a record can be handed between Android components.
 * writeToParcel and the private Parcel constructor have to stay in step field by field, and this
 * includes id and sort_time, which the class inherits from Work_Common.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public class DingCallData extends Work_Common implements Parcelable
{
	public String fromavatar;
	public String fromninkname;
	public String fromid;
	
	public String content;
	public String audiopath;
	public String audiolenth;
	
	public long starttimetamp;
	public long stoptimetamp;
	public String create_time;
	public String deal_time;
	
	public String start_time;
	public int is_delete;
	public int alarmnum;
	public int call_user_num; 
	public int missed_user_num;
	
	public int back1;
	public String back2;
	
	/**
	 * Explicit-values constructor. call_user_num, back1 and back2 keep their defaults of 0, 0 and
	 * null.
	 */
	public DingCallData(int id,String fromninkname,String fromavatar,String fromid,String content,String audiopath,String audiolenth,long starttimetamp,long stoptimetamp,
			String create_time,String deal_time,int missed_user_num,int alarmnum,int is_delete)
	{
		this.id =id;
		this.fromninkname = fromninkname;
		this.fromavatar = fromavatar;
		this.fromid = fromid;
		this.content = content;
		this.audiopath = audiopath;
		this.audiolenth = audiolenth;
		this.starttimetamp = starttimetamp;
		this.stoptimetamp = stoptimetamp;
		this.create_time = create_time;
		this.deal_time = deal_time;
		this.missed_user_num = missed_user_num;
		this.alarmnum = alarmnum;
		this.start_time = create_time;
		this.is_delete = is_delete;
	}
	
	/**
	 * Builds the record for a call that was just sent. The id comes from parsing light_call_id, so
	 * a value that is not numeric, such as "12a", makes Integer.parseInt throw
	 * NumberFormatException. Both timestamps are 0, deal_time is empty, and the missed and alarm
	 * counts both start at 1.
	 */
	public DingCallData(SendDingCall dingcall,User from_user,String create_time)
	{
		this.id = Integer.parseInt(dingcall.light_call_id);
		this.fromninkname = from_user.getNickname();
		this.fromavatar = from_user.getAvatar();
		this.fromid = from_user.getId();
		this.content = dingcall.content;
		this.audiopath = dingcall.audio;
		this.audiolenth = dingcall.duration;
		this.starttimetamp = 0;
		this.stoptimetamp = 0;
		this.create_time = create_time;
		this.deal_time = "";
		this.missed_user_num = 1;
		this.alarmnum = 1;
		this.start_time = this.create_time;
		this.is_delete = 0;
	}

	/**
	 * A null src returns at once and leaves every field at its default. Any JSONException from the
	 * helpers is wrapped in DataParseException.
	 */
	public DingCallData(JSONObject src) throws DataParseException
	{
		if (src == null)
			return;
		try {
			id = getInt(src,"id");
			
			fromninkname = get(src,"post_nickname");
			// The payload carries no avatar, so the avatar is left blank rather than null.
			fromavatar = "";
			
			fromid = get(src,"post_uid");
			content = get(src,"content");
			
			audiopath = get(src,"audio");
			audiolenth = get(src,"duration");
			
			// The payload also has no start, stop or alarm data, so these three fields are zeroed.
			starttimetamp = 0;
			stoptimetamp = 0;
			alarmnum = 0;
			
			call_user_num = getInt(src,"call_user_num");
			create_time = get(src, "create_time");
			deal_time = get(src,"deal_time");
			
			missed_user_num = getInt(src,"missed_user_num");
			is_delete = getInt(src, "is_delete");
			
			start_time = create_time;
			
			// Logs only the id, because that is all toString prints.
			log_i(toString());
			
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}
	
	@Override
	public String toString() {
		return "DingCallData [id=" + id +  "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is the contract. Moving, adding or removing a field here without making the same
	 * change in the private Parcel constructor would misread every later field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(fromninkname);
		out.writeString(fromavatar);
		out.writeString(fromid);
		
		out.writeString(content);
		out.writeString(audiopath);
		out.writeString(audiolenth);
		
		out.writeLong(starttimetamp);
		out.writeLong(stoptimetamp);
		
		out.writeString(create_time);
		out.writeString(deal_time);
		
		out.writeInt(missed_user_num);
		out.writeInt(alarmnum);
		out.writeInt(call_user_num);
		
		out.writeString(start_time);
		out.writeInt(is_delete);
		out.writeInt(back1);
		out.writeString(back2);
		// sort_time is inherited and written last, so the reading side must also read it last.
		out.writeString(sort_time);
	}

	/**
	 * Parcelable needs this static CREATOR, and it rebuilds records through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<DingCallData> CREATOR = new Parcelable.Creator<DingCallData>() {
		public DingCallData createFromParcel(Parcel in) {
			return new DingCallData(in);
		}

		public DingCallData[] newArray(int size) {
			return new DingCallData[size];
		}
	};

	// Reads fields in the same order as writeToParcel writes them
	private DingCallData(Parcel in) {
		super();

		id = in.readInt();
		fromninkname = in.readString();
		fromavatar = in.readString();
		fromid = in.readString();
		content = in.readString();
		audiopath = in.readString();
		audiolenth = in.readString();
		starttimetamp = in.readLong();
		stoptimetamp = in.readLong();
		
		create_time = in.readString();
		deal_time = in.readString();
		
		missed_user_num = in.readInt();
		alarmnum = in.readInt();
		call_user_num = in.readInt();
		
		start_time = in.readString();
		is_delete = in.readInt();
		
		back1 = in.readInt();
		back2 = in.readString();
		sort_time = in.readString();
	}
}
