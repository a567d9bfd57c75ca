/*
 * Holds one approval item built either from a database row or from a server JSON object, and
 * carries it between components as a Parcelable. The row and JSON constructors both set category
 * to "6" and fill the fields inherited from Work_Common (id, category, is_filed, sort_time,
 * local_create_time) alongside the class's own. The Parcel constructor and writeToParcel must list
 * the fields in the same order and with the same types, because a Parcel is read back strictly in
 * sequence.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcelable;
import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.exception.DataParseException;

public class Approve extends Work_Common implements Parcelable {
	private String post_uid;
	private String post_nickname;
	private String approve_status;
	private String title;
	private int status;
	private String content;
	private String create_time;
	private String deal_time;
	private int is_delete;
	private String do_uid;
	private String do_nickname;
	private int do_user_num;
	private String copy_nickname;
	private String approve_number;
	private String copy_from_uid;
	private int back_to_sender;
	private int to_sender;
	private String s_title;
	private String workgroup_name;
	private String is_image;
	private String filed_time;
	private String ma_id;
	private String add_workmate_uids;
	private String approve_phone_usernames;
	private String copy_phone_usernames;
	/**
	 * The only public field of this class, so callers can change it directly; the row constructor
	 * leaves it 0.
	 */
	public int is_read;
	/**
	 * Kept as text; the row constructor also parses it into back_to_sender.
	 */
	private String back3;

	/**
	 * A row of ApproveDBClient's table, in column order. back3 holds back_to_sender and to_sender
	 * its flag, both stored as text; empty text counts as 0.
	 */
	public Approve(int id, String post_uid, String approve_status, String title, String post_nickname,
			String create_time, String deal_time, int is_delete, int status, String do_uid, String do_nickname,
			int do_user_num, String content, int is_filed, String filed_time, String copy_from_uid,
			String copy_nickname, String ma_id, String approve_number, String back3, String to_sender,
			String s_title) {
		// Category "6" is fixed here and in the JSON constructor; the Parcel constructor instead
		// takes whatever category was written.
		this.category = "6";
		this.id = id;
		this.post_uid = post_uid;
		this.approve_status = approve_status;
		this.title = title;
		this.post_nickname = post_nickname;
		this.create_time = create_time;
		this.deal_time = deal_time;
		this.is_delete = is_delete;
		this.status = status;
		this.do_uid = do_uid;
		this.do_nickname = do_nickname;
		this.do_user_num = do_user_num;
		this.content = content;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.copy_from_uid = copy_from_uid;
		this.copy_nickname = copy_nickname;
		this.ma_id = ma_id;
		this.approve_number = approve_number;
		this.back3 = back3;
		// back3 keeps its text and also becomes the int back_to_sender: "1" gives 1, null or ""
		// gives 0, and text that is not a number, such as "x", makes parseInt throw
		// NumberFormatException.
		this.back_to_sender = TextUtils.isEmpty(back3) ? 0 : Integer.parseInt(back3);
		// The String parameter to_sender shadows the int field, so the right side is the
		// parameter's text and the left side the field, with the same empty-gives-0 rule.
		this.to_sender = TextUtils.isEmpty(to_sender) ? 0 : Integer.parseInt(to_sender);
		// Own fields that have no parameter here, workgroup_name, is_image, add_workmate_uids,
		// approve_phone_usernames, copy_phone_usernames and is_read, keep their default null or 0.
		this.s_title = s_title;
	}

	public Approve(JSONObject obj) throws DataParseException {
		// A null object skips everything, category included, so such an Approve does not carry
		// "6".
		if (obj != null) {
			category = "6";
			try {
				post_uid = get(obj, "post_uid");
				post_nickname = get(obj, "post_nickname");
				approve_status = get(obj, "approve_status");
				title = get(obj, "title");
				status = getInt(obj, "status");
				content = get(obj, "content");
				create_time = get(obj, "create_time");
				deal_time = get(obj, "deal_time");
				is_delete = getInt(obj, "is_delete");
				do_uid = get(obj, "do_uid");
				do_nickname = get(obj, "do_nickname");
				do_user_num = getInt(obj, "do_user_num");
				copy_nickname = get(obj, "copy_nickname");
				approve_number = get(obj, "approve_number");
				copy_from_uid = get(obj, "copy_from_uid");
				// From JSON, back_to_sender comes as its own int value and back3 is read
				// separately below, so the two are not tied together the way the row constructor
				// ties them.
				back_to_sender = getInt(obj, "back_to_sender");
				to_sender = getInt(obj, "to_sender");
				s_title = get(obj, "s_title");
				id = getInt(obj, "id");
				workgroup_name = get(obj, "workgroup_name");
				is_image = get(obj, "is_image");
				is_filed = getInt(obj, "is_filed");
				filed_time = get(obj, "filed_time");
				ma_id = get(obj, "ma_id");
				add_workmate_uids = get(obj, "add_workmate_uids");
				approve_phone_usernames = get(obj, "approve_phone_usernames");
				copy_phone_usernames = get(obj, "copy_phone_usernames");
				sort_time = get(obj, "sort_time");
				// optLong gives 0 instead of throwing when the key is absent or not a number.
				local_create_time = obj.optLong("local_create_time");
				is_read = getInt(obj, "is_read");
				back3 = get(obj, "back3");
			} catch (JSONException e) {
				// Any JSONException from the reads above stops parsing and is rethrown wrapped, so
				// the object is never returned half-built.
				throw new DataParseException(e);
			}
		}
	}

	public String getpost_uid() {
		return post_uid;
	}

	public String getpost_nickname() {
		return post_nickname;
	}

	public String getapprove_status() {
		return approve_status;
	}

	public String gettitle() {
		return title;
	}

	public int getstatus() {
		return status;
	}

	public String getcontent() {
		return content;
	}

	public String getcreate_time() {
		return create_time;
	}

	public String getdeal_time() {
		return deal_time;
	}

	public int getis_delete() {
		return is_delete;
	}

	public String getdo_uid() {
		return do_uid;
	}

	public String getdo_nickname() {
		return do_nickname;
	}

	public int getdo_user_num() {
		return do_user_num;
	}

	public String getCopy_nickname() {
		return copy_nickname;
	}

	public String getApprove_number() {
		return approve_number;
	}

	public String getCopy_from_uid() {
		return copy_from_uid;
	}

	public int getBack_to_sender() {
		return back_to_sender;
	}

	public int getTo_sender() {
		return to_sender;
	}

	public String getS_title() {
		return s_title;
	}

	public int getId() {
		return id;
	}

	public String getWorkgroup_name() {
		return workgroup_name;
	}

	public String getis_image() {
		return is_image;
	}

	public int getis_filed() {
		return is_filed;
	}

	public String getfiled_time() {
		return filed_time;
	}

	public String getMa_id() {
		return ma_id;
	}

	public String getAdd_workmate_uids() {
		return add_workmate_uids;
	}

	public String getApprove_phone_usernames() {
		return approve_phone_usernames;
	}

	public String getCopy_phone_usernames() {
		return copy_phone_usernames;
	}

	/**
	 * Apart from the public is_read, approve_status and content are the only fields that can
	 * change after construction.
	 */
	public void setapprove_status(String approve_status) {
		this.approve_status = approve_status;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, inherited fields first; a
	 * mismatch shifts every later value into the wrong field.
	 */
	protected Approve(Parcel in) {
		id = in.readInt();
		category = in.readString();
		sort_time = in.readString();
		is_filed = in.readInt();
		local_create_time = in.readLong();
		post_uid = in.readString();
		post_nickname = in.readString();
		approve_status = in.readString();
		title = in.readString();
		status = in.readInt();
		content = in.readString();
		create_time = in.readString();
		deal_time = in.readString();
		is_delete = in.readInt();
		do_uid = in.readString();
		do_nickname = in.readString();
		do_user_num = in.readInt();
		copy_nickname = in.readString();
		approve_number = in.readString();
		copy_from_uid = in.readString();
		back_to_sender = in.readInt();
		to_sender = in.readInt();
		s_title = in.readString();
		workgroup_name = in.readString();
		is_image = in.readString();
		filed_time = in.readString();
		ma_id = in.readString();
		add_workmate_uids = in.readString();
		approve_phone_usernames = in.readString();
		copy_phone_usernames = in.readString();
		is_read = in.readInt();
		back3 = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be written here and read at the same position in Approve(Parcel), with
		// matching readInt, readLong or readString.
		dest.writeInt(id);
		dest.writeString(category);
		dest.writeString(sort_time);
		dest.writeInt(is_filed);
		dest.writeLong(local_create_time);
		dest.writeString(post_uid);
		dest.writeString(post_nickname);
		dest.writeString(approve_status);
		dest.writeString(title);
		dest.writeInt(status);
		dest.writeString(content);
		dest.writeString(create_time);
		dest.writeString(deal_time);
		dest.writeInt(is_delete);
		dest.writeString(do_uid);
		dest.writeString(do_nickname);
		dest.writeInt(do_user_num);
		dest.writeString(copy_nickname);
		dest.writeString(approve_number);
		dest.writeString(copy_from_uid);
		dest.writeInt(back_to_sender);
		dest.writeInt(to_sender);
		dest.writeString(s_title);
		dest.writeString(workgroup_name);
		dest.writeString(is_image);
		dest.writeString(filed_time);
		dest.writeString(ma_id);
		dest.writeString(add_workmate_uids);
		dest.writeString(approve_phone_usernames);
		dest.writeString(copy_phone_usernames);
		dest.writeInt(is_read);
		dest.writeString(back3);
	}

	/**
	 * Parcelable needs this static CREATOR field to rebuild Approve objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<Approve> CREATOR = new Creator<Approve>() {
		@Override
		public Approve createFromParcel(Parcel in) {
			return new Approve(in);
		}

		@Override
		public Approve[] newArray(int size) {
			return new Approve[size];
		}
	};
}
