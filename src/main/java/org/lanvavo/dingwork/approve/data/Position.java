/*
 * Parcelable job position: member ids, title, id, member count, selected count, all-selected flag
 * and pinyin. Unlike Department, its members are plain Integer ids, and they do go through the
 * parcel by way of writeList and readArrayList.
 */
package org.lanvavo.dingwork.approve.data;

import java.util.ArrayList;
import android.os.Parcel;
import android.os.Parcelable;

public class Position implements Parcelable {
	private ArrayList<Integer> members;
	private boolean allseled;
	private String title;
	private int id;
	private int member_count;
	private String pinyin;
	private int seled_count;

	public Position() {
	}

	public ArrayList<Integer> getMembers() {
		return members;
	}

	public boolean isAllseled() {
		return allseled;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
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

	@SuppressWarnings("unchecked")
	protected Position(Parcel in) {
		// readArrayList returns a raw ArrayList, hence the unchecked suppression. The Integer
		// class loader is the one passed for reading the list items.
		members = in.readArrayList(Integer.class.getClassLoader());
		allseled = in.readByte() != 0;
		title = in.readString();
		id = in.readInt();
		member_count = in.readInt();
		pinyin = in.readString();
		seled_count = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order: members, allseled as a byte, title, id, member_count, pinyin, seled_count.
		// The Parcel constructor must keep the same order.
		dest.writeList(members);
		dest.writeByte(allseled ? (byte) 1 : (byte) 0);
		dest.writeString(title);
		dest.writeInt(id);
		dest.writeInt(member_count);
		dest.writeString(pinyin);
		dest.writeInt(seled_count);
	}

	public static final Creator<Position> CREATOR = new Creator<Position>() {
		@Override
		public Position createFromParcel(Parcel in) {
			return new Position(in);
		}

		@Override
		public Position[] newArray(int size) {
			return new Position[size];
		}
	};

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
