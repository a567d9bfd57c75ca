/*
 * Parcelable approval kind: two ids, a name, a title, a status, an icon and a URL, all strings.
 * Only status and img can change after construction.
 */
package org.lanvavo.dingwork.approve.data;

import android.os.Parcelable;
import android.os.Parcel;

public class ApproveType implements Parcelable {
	private String a_id;
	private String name;
	private String url;
	private String id;
	private String title;
	private String status;
	private String img;

	/**
	 * An approval kind picked from the app list: its ids, name, title, status, icon and the page
	 * that fills it in.
	 */
	public ApproveType(String id, String a_id, String name, String title, String status, String img, String url) {
		// The constructor order (id, a_id, name, title, status, img, url) differs from the field
		// order. Every argument is a String, so passing them in the wrong order still compiles.
		this.id = id;
		this.a_id = a_id;
		this.name = name;
		this.title = title;
		this.status = status;
		this.img = img;
		this.url = url;
	}

	public String getA_id() {
		return a_id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getImg() {
		return img;
	}

	/**
	 * Because status and img can be changed, a later writeToParcel carries their newest values.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Reads a_id, name, url, id, title, status, img: the order writeToParcel uses, not the
	 * constructor's order.
	 */
	protected ApproveType(Parcel in) {
		a_id = in.readString();
		name = in.readString();
		url = in.readString();
		id = in.readString();
		title = in.readString();
		status = in.readString();
		img = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(a_id);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(status);
		dest.writeString(img);
	}

	public static final Creator<ApproveType> CREATOR = new Creator<ApproveType>() {
		@Override
		public ApproveType createFromParcel(Parcel in) {
			return new ApproveType(in);
		}

		@Override
		public ApproveType[] newArray(int size) {
			return new ApproveType[size];
		}
	};
}
