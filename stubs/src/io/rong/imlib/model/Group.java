// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Group implements Parcelable {
	private String id;
	private String name;
	private Uri portraitUri;

	public Group(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Uri getPortraitUri() { return portraitUri; }
	public void setPortraitUri(Uri portraitUri) { this.portraitUri = portraitUri; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(portraitUri == null ? null : portraitUri.toString());
	}

	public static final Creator<Group> CREATOR = new Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel in) {
			String id = in.readString();
			String name = in.readString();
			String uri = in.readString();
			return new Group(id, name, uri == null ? null : Uri.parse(uri));
		}

		@Override
		public Group[] newArray(int size) { return new Group[size]; }
	};
}
