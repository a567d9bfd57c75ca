package org.lanvavo.dingwork.entity;

import org.lanvavo.dingwork.util.NoteAttachmentUtils;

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
	 * From the audio tag found in the note text, &lt;audio src='...' duration='...'&gt;&lt;/audio&gt;
	 * as NoteAttachmentUtils builds it: the web path is the tag's src, the duration its duration
	 * (none in a tag without one), and a src that is a file on this device (a recording the note was
	 * saved with here) is also its local file.
	 */
	public AudioInfo(String fullPath) {
		this.fullPath = fullPath;
		String src = NoteAttachmentUtils.getAudioFilePath(fullPath);
		this.webPath = src.replace("<audio src=\"", "").replace("\"></audio>", "");
		if (fullPath.contains(" duration='")) {
			this.duration = NoteAttachmentUtils.getAudioFileDuraion(fullPath);
		}
		if (webPath.startsWith("/")) {
			this.path = webPath;
		}
	}

	/**
	 * A recording just made on this device: its tag's src is the local file, until the note's upload
	 * puts the uploaded address in its place; the tag keeps its duration.
	 */
	public AudioInfo(String duration, String path) {
		this(NoteAttachmentUtils.setAudioFileFullPath(path, duration));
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
