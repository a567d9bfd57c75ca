/*
 * Carries one contact, built from a web-page pick, from an AllUserDBClient row or from a
 * PersionDBClient row, and passed between Android components as a Parcel. Each constructor fills a
 * different subset of fields and leaves the rest null or 0: the picker sets only id, account, name
 * and avatar; the AllUserDBClient path has no pinyin, job, company or auth_flag; the
 * PersionDBClient path has no workgroup_id. Readers must therefore expect null for fields their
 * source did not supply. All values are kept as strings except the two int flags.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcelable;
import android.os.Parcel;
/**
 * One contact as read from the local contact tables (AllUserDBClient, PersionDBClient).
 */
public class OneUser implements Parcelable {
	private String uid;
	private String usercode;
	private String nickname;
	private String mobile;
	private String avatar;
	private String avatar_large;
	private String is_activated;
	private String workgroup_id;
	private String role;
	private String note_nickname;
	private String pinyin;
	private String job;
	private String company;
	/**
	 * server_flag and auth_flag are the only int fields; auth_flag is set only by the
	 * PersionDBClient constructor and the Parcel path.
	 */
	private int server_flag;
	private int auth_flag;

	/**
	 * A person picked on a web page: id, account, name and portrait.
	 */
	public OneUser(String uid, String usercode, String nickname, String avatar) {
		this.uid = uid;
		this.usercode = usercode;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	/**
	 * A row of AllUserDBClient's table, in column order.
	 */
	public OneUser(int uid, String usercode, String nickname, String mobile, String avatar,
			String avatar_large, int is_activated, int workgroup_id, String role, String note_nickname,
			int server_flag) {
		// The table gives uid, is_activated and workgroup_id as ints; they are turned to text
		// because the fields are strings, e.g. uid 1024 becomes "1024".
		this.uid = String.valueOf(uid);
		this.usercode = usercode;
		this.nickname = nickname;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = String.valueOf(is_activated);
		this.workgroup_id = String.valueOf(workgroup_id);
		this.role = role;
		this.note_nickname = note_nickname;
		this.server_flag = server_flag;
	}

	/**
	 * A row of PersionDBClient's table.
	 */
	public OneUser(String uid, String usercode, String nickname, String pinyin, String mobile,
			String avatar, String avatar_large, String is_activated, String role, String note_nickname,
			String job, String company, int server_flag, int auth_flag) {
		this.uid = uid;
		this.usercode = usercode;
		this.nickname = nickname;
		this.pinyin = pinyin;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.role = role;
		this.note_nickname = note_nickname;
		this.job = job;
		this.company = company;
		this.server_flag = server_flag;
		this.auth_flag = auth_flag;
	}

	public String getUid() {
		return uid;
	}

	public String getusercode() {
		return usercode;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public String getis_activated() {
		return is_activated;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getmobile() {
		return mobile;
	}

	public String getnote_nickname() {
		return note_nickname;
	}

	public String getworkgroup_id() {
		return workgroup_id;
	}

	public String getjob() {
		return job;
	}

	public String getcompany() {
		return company;
	}

	/**
	 * Reads fields in the order writeToParcel writes them, thirteen strings then server_flag and
	 * auth_flag; both sides must change together.
	 */
	protected OneUser(Parcel in) {
		uid = in.readString();
		usercode = in.readString();
		nickname = in.readString();
		mobile = in.readString();
		avatar = in.readString();
		avatar_large = in.readString();
		is_activated = in.readString();
		workgroup_id = in.readString();
		role = in.readString();
		note_nickname = in.readString();
		pinyin = in.readString();
		job = in.readString();
		company = in.readString();
		server_flag = in.readInt();
		auth_flag = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields are written as null strings, so a partly filled contact from the picker
		// constructor survives the round trip.
		dest.writeString(uid);
		dest.writeString(usercode);
		dest.writeString(nickname);
		dest.writeString(mobile);
		dest.writeString(avatar);
		dest.writeString(avatar_large);
		dest.writeString(is_activated);
		dest.writeString(workgroup_id);
		dest.writeString(role);
		dest.writeString(note_nickname);
		dest.writeString(pinyin);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeInt(server_flag);
		dest.writeInt(auth_flag);
	}

	/**
	 * Android uses this to rebuild OneUser objects and arrays from a Parcel.
	 */
	public static final Creator<OneUser> CREATOR = new Creator<OneUser>() {
		@Override
		public OneUser createFromParcel(Parcel in) {
			return new OneUser(in);
		}

		@Override
		public OneUser[] newArray(int size) {
			return new OneUser[size];
		}
	};
}
