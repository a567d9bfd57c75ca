// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

/** A message with a file: the local copy (localPath) and, once sent, where it is served from (mediaUrl). */
public abstract class MediaMessageContent extends MessageContent {
	private Uri localPath;
	private Uri mediaUrl;

	protected MediaMessageContent() {
	}

	public Uri getLocalPath() { return localPath; }
	public void setLocalPath(Uri localPath) { this.localPath = localPath; }
	public Uri getMediaUrl() { return mediaUrl; }
	public void setMediaUrl(Uri mediaUrl) { this.mediaUrl = mediaUrl; }

	protected void putMedia(JSONObject json) throws JSONException {
		if (localPath != null) json.put("localPath", localPath.toString());
		if (mediaUrl != null) json.put("mediaUrl", mediaUrl.toString());
	}

	protected void readMedia(JSONObject json) {
		if (json.has("localPath")) localPath = Uri.parse(json.optString("localPath"));
		if (json.has("mediaUrl")) mediaUrl = Uri.parse(json.optString("mediaUrl"));
	}
}
