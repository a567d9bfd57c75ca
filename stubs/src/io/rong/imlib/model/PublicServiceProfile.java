// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

import android.net.Uri;

public class PublicServiceProfile {
	private String targetId;
	private String name;
	private Uri portraitUri;

	public PublicServiceProfile(String targetId, String name, Uri portraitUri) {
		this.targetId = targetId;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getTargetId() { return targetId; }
	public String getName() { return name; }
	public Uri getPortraitUri() { return portraitUri; }
}
