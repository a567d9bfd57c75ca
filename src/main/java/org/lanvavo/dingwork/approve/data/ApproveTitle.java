/*
 * Parcelable pair of an id and a title.
 */
package org.lanvavo.dingwork.approve.data;

import android.os.Parcelable;
import android.os.Parcel;

public class ApproveTitle implements Parcelable {
	private String id;
	private String title;

	public ApproveTitle(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Reads id and then title, matching writeToParcel. Swapping either side would exchange the two
	 * values.
	 */
	protected ApproveTitle(Parcel in) {
		id = in.readString();
		title = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
	}

	public static final Creator<ApproveTitle> CREATOR = new Creator<ApproveTitle>() {
		@Override
		public ApproveTitle createFromParcel(Parcel in) {
			return new ApproveTitle(in);
		}

		@Override
		public ApproveTitle[] newArray(int size) {
			return new ApproveTitle[size];
		}
	};
}
