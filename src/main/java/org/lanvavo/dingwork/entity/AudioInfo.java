package org.lanvavo.dingwork.entity;

/**
 * One voice recording inside a note: the &lt;audio src=...&gt;&lt;/audio&gt; tag it stands in
 * the note text, its place there, the local file and its duration.
 */
public class AudioInfo {
	private String fullPath;
	private String webPath;
	private String path;
	private String duration;
	private int startPosition;
	private int endPosition;

	/**
	 * From the audio tag found in the note text; the web path is the tag's src.
	 */
	public AudioInfo(String fullPath) {
		this.fullPath = fullPath;
		String src = fullPath.replace("<audio src='", "").replace("'></audio>", "");
		this.webPath = src.replace("<audio src=\"", "").replace("\"></audio>", "");
	}

	/**
	 * A recording just made on this device.
	 */
	public AudioInfo(String duration, String path) {
		this.duration = duration;
		this.path = path;
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getWebPath() {
		return webPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}
}
