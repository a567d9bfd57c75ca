/*
 * Carries a group's id, name, avatars, type, company and list state between screens as a
 * Parcelable. It can be built from strings, from a Group, or from a Parcel. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package org.lanvavo.dingwork.approve.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.lanvavo.dingwork.entity.Group;

public class ApproveGroup implements Parcelable {
	private int id;
	private String fullname;
	private long time;
	private int new_tag;
	private String type;
	private int child;
	private String avatar_thumb;
	private int group_type;
	private String company_id;
	private String avatar;

	public ApproveGroup() {
	}

	public ApproveGroup(String id, String fullname, int group_type, String avatar, String avatar_thumb) {
		// parseInt throws NumberFormatException on a null or non-numeric id, such as "12a".
		this.id = Integer.parseInt(id);
		this.fullname = fullname;
		this.group_type = group_type;
		this.avatar = avatar;
		this.avatar_thumb = avatar_thumb;
	}

	/**
	 * The group an approval is sent in, taken from a stored group: id, name, avatar and type.
	 */
	public ApproveGroup(Group group) {
		// The same parse rule applies here. Only avatar_thumb is filled from the group avatar;
		// avatar stays null, and time, new_tag, type and child keep their defaults.
		this.id = Integer.parseInt(group.getGroup_id());
		this.fullname = group.getNickname();
		this.avatar_thumb = group.getgroup_avatar();
		this.group_type = group.getGroup_type();
		this.company_id = group.getCompany_id();
	}

	public int getGroup_type() {
		return group_type;
	}

	public String getCompany_id() {
		return company_id;
	}

	public int getId() {
		return id;
	}

	public String getFullname() {
		return fullname;
	}

	public long getTime() {
		return time;
	}

	public int getChild() {
		return child;
	}

	public String getType() {
		return type;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public int getNew_tag() {
		return new_tag;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setNew_tag(int new_tag) {
		this.new_tag = new_tag;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setChild(int child) {
		this.child = child;
	}

	/**
	 * Must read in writeToParcel's order. A field added to one of the two methods has to go into
	 * the other at the same place, or every later value is read into the wrong field.
	 */
	protected ApproveGroup(Parcel in) {
		id = in.readInt();
		fullname = in.readString();
		time = in.readLong();
		new_tag = in.readInt();
		type = in.readString();
		child = in.readInt();
		avatar_thumb = in.readString();
		group_type = in.readInt();
		company_id = in.readString();
		avatar = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order: id, fullname, time, new_tag, type, child, avatar_thumb, group_type,
		// company_id, avatar.
		dest.writeInt(id);
		dest.writeString(fullname);
		dest.writeLong(time);
		dest.writeInt(new_tag);
		dest.writeString(type);
		dest.writeInt(child);
		dest.writeString(avatar_thumb);
		dest.writeInt(group_type);
		dest.writeString(company_id);
		dest.writeString(avatar);
	}

	/**
	 * The framework uses this to rebuild instances from a Parcel and to make typed arrays.
	 */
	public static final Creator<ApproveGroup> CREATOR = new Creator<ApproveGroup>() {
		@Override
		public ApproveGroup createFromParcel(Parcel in) {
			return new ApproveGroup(in);
		}

		@Override
		public ApproveGroup[] newArray(int size) {
			return new ApproveGroup[size];
		}
	};

	public void setId(int id) {
		this.id = id;
	}
}
