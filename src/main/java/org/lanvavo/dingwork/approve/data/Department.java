/*
 * Parcelable department: id, parent id, name, member count, selected count, all-selected flag and
 * pinyin. members is not written to the parcel, so a department rebuilt from a Parcel has null
 * members.
 */
package org.lanvavo.dingwork.approve.data;

import java.util.ArrayList;
import android.os.Parcel;
import android.os.Parcelable;

public class Department implements Parcelable {
	private int id;
	private String fullname;
	/**
	 * Left out of writeToParcel, so it is null after a Parcel round trip even if it was filled
	 * before.
	 */
	private ArrayList<DepUser> members;
	private boolean allseled;
	private int member_count;
	private String pinyin;
	private int seled_count;
	private int parent_id;

	public Department() {
	}

	/**
	 * An entry made on the device rather than sent by the server, such as the "superior leader"
	 * row put at the top of the list.
	 */
	public Department(int id, int parent_id, String fullname, int member_count, int seled_count,
			boolean allseled) {
		this.id = id;
		this.parent_id = parent_id;
		this.fullname = fullname;
		this.member_count = member_count;
		this.seled_count = seled_count;
		this.allseled = allseled;
	}

	public int getId() {
		return id;
	}

	public String getFullname() {
		return fullname;
	}

	public ArrayList<DepUser> getMembers() {
		return members;
	}

	public boolean isAllseled() {
		return allseled;
	}

	public int getMember_count() {
		return member_count;
	}

	public String getPinyin() {
		return pinyin;
	}

	public int getSeled_count() {
		return seled_count;
	}

	public void setAllseled(boolean allseled) {
		this.allseled = allseled;
	}

	public void setSeled_count(int seled_count) {
		this.seled_count = seled_count;
	}

	/**
	 * Order must match writeToParcel: id, fullname, allseled, member_count, pinyin, seled_count,
	 * parent_id. A change on one side only shifts every later value.
	 */
	protected Department(Parcel in) {
		id = in.readInt();
		fullname = in.readString();
		// The boolean travels as one byte: written as 1 or 0, and read back as true for any
		// non-zero byte.
		allseled = in.readByte() != 0;
		member_count = in.readInt();
		pinyin = in.readString();
		seled_count = in.readInt();
		parent_id = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(fullname);
		dest.writeByte(allseled ? (byte) 1 : (byte) 0);
		dest.writeInt(member_count);
		dest.writeString(pinyin);
		dest.writeInt(seled_count);
		dest.writeInt(parent_id);
	}

	public static final Creator<Department> CREATOR = new Creator<Department>() {
		@Override
		public Department createFromParcel(Parcel in) {
			return new Department(in);
		}

		@Override
		public Department[] newArray(int size) {
			return new Department[size];
		}
	};

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
