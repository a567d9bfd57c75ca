/*
 * Holds one group notice built from server JSON, from a notice made on this device, from a
 * database row or from a chat message, and carries it between components as a Parcelable. The row
 * and chat constructors both delegate to the ten-argument local constructor, which sets the core
 * fields. Several fields have two getters that return the same value, such as getcreate_time and
 * getCreateTime. The Parcel constructor and writeToParcel must keep a single field order, with
 * images_list written and read last.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcelable;
import android.os.Parcel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * A notice (公告) of a work group, as the server sends it and as GongGaoDBClient stores it.
 */
public class GongGao extends BaseRequest implements Parcelable {
	/**
	 * id, deal_time, is_filed, local_create_time and sort_time are public, so callers can change
	 * them directly without a setter.
	 */
	public int id;
	private String workgroup_id;
	private String create_uid;
	private String title;
	private String content;
	private String create_nickname;
	private String create_time;
	private String is_read;
	private String read_num;
	public String deal_time;
	public int is_filed;
	private String filed_time;
	private String is_image;
	private String sendstatus;
	public long local_create_time;
	private String ma_id;
	private String read_flag;
	public String sort_time;
	/**
	 * Only the JSON and Parcel constructors create this list; the other constructors leave it
	 * null, so getimages_list can return null.
	 */
	private ArrayList<UpImages> images_list;

	public GongGao(JSONObject obj) throws DataParseException {
		// A null object leaves every field at its default, images_list included, which then stays
		// null.
		if (obj != null) {
			try {
				id = getInt(obj, "id");
				workgroup_id = get(obj, "workgroup_id");
				create_uid = get(obj, "create_uid");
				title = get(obj, "title");
				content = get(obj, "content");
				create_nickname = get(obj, "create_nickname");
				create_time = get(obj, "create_time");
				is_read = get(obj, "is_read");
				read_num = get(obj, "read_num");
				deal_time = get(obj, "deal_time");
				is_filed = getInt(obj, "is_filed");
				filed_time = get(obj, "filed_time");
				is_image = get(obj, "is_image");
				ma_id = get(obj, "ma_id");
				read_flag = get(obj, "read_flag");
				sort_time = get(obj, "sort_time");
				images_list = new ArrayList<UpImages>();
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// one leaves an empty list; a value that is not an array makes getJSONArray throw,
				// and that becomes DataParseException.
				if (!obj.isNull("images_list")) {
					JSONArray arr = obj.getJSONArray("images_list");
					for (int i = 0; i < arr.length(); i++) {
						images_list.add(new UpImages(arr.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * A notice made on this device, before or while it is sent.
	 */
	public GongGao(int id, String workgroup_id, String create_uid, String title, String content,
			String create_nickname, String create_time, String is_read, String sendstatus,
			long local_create_time) {
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.create_uid = create_uid;
		this.title = title;
		this.content = content;
		this.create_nickname = create_nickname;
		this.create_time = create_time;
		this.is_read = is_read;
		// sendstatus is set only by this constructor and setSendstatus; the JSON constructor
		// leaves it null.
		this.sendstatus = sendstatus;
		this.local_create_time = local_create_time;
	}

	/**
	 * A row of GongGaoDBClient's table, in column order.
	 */
	public GongGao(int id, String workgroup_id, String create_uid, String title, String content,
			String create_nickname, String create_time, String is_read, String read_num,
			String deal_time, int is_filed, String filed_time, String is_image, String sendstatus,
			long local_create_time, String ma_id) {
		// Columns past the shared ones are filled after the chained call; read_flag, sort_time and
		// images_list get no column and stay null.
		this(id, workgroup_id, create_uid, title, content, create_nickname, create_time, is_read,
				sendstatus, local_create_time);
		this.read_num = read_num;
		this.deal_time = deal_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.is_image = is_image;
		this.ma_id = ma_id;
	}

	/**
	 * A notice that arrived in a chat message; its id comes as text.
	 */
	public GongGao(String id, String workgroup_id, String create_uid, String title, String content,
			String create_nickname, String create_time, String is_read) {
		// parseInt needs numeric text: "12" gives id 12, while null or "" throws
		// NumberFormatException. The notice gets a null sendstatus and a local_create_time of 0.
		this(Integer.parseInt(id), workgroup_id, create_uid, title, content, create_nickname,
				create_time, is_read, null, 0L);
	}

	public int getid() {
		return id;
	}

	/**
	 * Returns the int id as text, for example 12 gives "12"; getid returns the int itself.
	 */
	public String getId() {
		return String.valueOf(id);
	}

	public String getworkgroup_id() {
		return workgroup_id;
	}

	public String getGroupId() {
		return workgroup_id;
	}

	public String getcreate_uid() {
		return create_uid;
	}

	public String getCreateUid() {
		return create_uid;
	}

	public String getcreate_nickname() {
		return create_nickname;
	}

	public String getCreateNickname() {
		return create_nickname;
	}

	public String gettitle() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public String getcontent() {
		return content;
	}

	public String getContent() {
		return content;
	}

	public String getcreate_time() {
		return create_time;
	}

	public String getCreateTime() {
		return create_time;
	}

	public String getis_read() {
		return is_read;
	}

	public String getIsRead() {
		return is_read;
	}

	public String getread_num() {
		return read_num;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public String getFiled_time() {
		return filed_time;
	}

	public String getis_image() {
		return is_image;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public long getLocal_create_time() {
		return local_create_time;
	}

	public String getMa_id() {
		return ma_id;
	}

	public ArrayList<UpImages> getimages_list() {
		return images_list;
	}

	public void setread_num(String read_num) {
		this.read_num = read_num;
	}

	public void setis_read(String is_read) {
		this.is_read = is_read;
	}

	public void setread_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public void setLocal_create_time(long local_create_time) {
		this.local_create_time = local_create_time;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public String getread_flag() {
		return read_flag;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
	 * value into the wrong field.
	 */
	protected GongGao(Parcel in) {
		id = in.readInt();
		workgroup_id = in.readString();
		create_uid = in.readString();
		title = in.readString();
		content = in.readString();
		create_nickname = in.readString();
		create_time = in.readString();
		is_read = in.readString();
		read_num = in.readString();
		deal_time = in.readString();
		is_filed = in.readInt();
		filed_time = in.readString();
		is_image = in.readString();
		sendstatus = in.readString();
		local_create_time = in.readLong();
		ma_id = in.readString();
		read_flag = in.readString();
		sort_time = in.readString();
		// A fresh list is made first because readList adds into an existing list rather than
		// returning a new one.
		images_list = new ArrayList<UpImages>();
		in.readList(images_list, UpImages.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(workgroup_id);
		dest.writeString(create_uid);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(create_nickname);
		dest.writeString(create_time);
		dest.writeString(is_read);
		dest.writeString(read_num);
		dest.writeString(deal_time);
		dest.writeInt(is_filed);
		dest.writeString(filed_time);
		dest.writeString(is_image);
		dest.writeString(sendstatus);
		dest.writeLong(local_create_time);
		dest.writeString(ma_id);
		dest.writeString(read_flag);
		dest.writeString(sort_time);
		// Written last, matching the readList call that ends the Parcel constructor.
		dest.writeList(images_list);
	}

	/**
	 * Parcelable needs this static CREATOR field to rebuild GongGao objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<GongGao> CREATOR = new Creator<GongGao>() {
		@Override
		public GongGao createFromParcel(Parcel in) {
			return new GongGao(in);
		}

		@Override
		public GongGao[] newArray(int size) {
			return new GongGao[size];
		}
	};
}
