/*
 * Carries two permission ids for a group, one for removing members and one for setting admins.
 * Values arrive only through the setters. The class is Parcelable, so it can be passed between
 * Android components, with the two strings kept in one order by the Parcel constructor and
 * writeToParcel.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcelable;
import android.os.Parcel;

public class GroupAuth implements Parcelable {
	private String remove_member_auth_id;
	private String set_admin_auth_id;

	public GroupAuth() {
	}

	public void setRemove_member_auth_id(String remove_member_auth_id) {
		this.remove_member_auth_id = remove_member_auth_id;
	}

	public void setSet_admin_auth_id(String set_admin_auth_id) {
		this.set_admin_auth_id = set_admin_auth_id;
	}

	/**
	 * Reads remove_member_auth_id first and set_admin_auth_id second, matching the order
	 * writeToParcel writes them.
	 */
	protected GroupAuth(Parcel in) {
		remove_member_auth_id = in.readString();
		set_admin_auth_id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remove_member_auth_id);
		dest.writeString(set_admin_auth_id);
	}

	/**
	 * Android finds this field by name when it rebuilds a GroupAuth from a parcel.
	 */
	public static final Creator<GroupAuth> CREATOR = new Creator<GroupAuth>() {
		@Override
		public GroupAuth createFromParcel(Parcel in) {
			return new GroupAuth(in);
		}

		@Override
		public GroupAuth[] newArray(int size) {
			return new GroupAuth[size];
		}
	};
}
