/*
 * Plain data holder for one listed file. It keeps name and path strings, the time and size both
 * raw and preformatted, a directory flag, and a type code that is derived from the name rather
 * than set directly.
 */
package com.brirobex.filemanager;

public class FileInfo2 {
	private String endpoint;
	private String name;
	private String timeStr;
	private long time;
	private String fileSizeStr;
	private long fileSize;
	private int type;
	private boolean directory;

	public String getFileSizeStr() {
		return fileSizeStr;
	}

	public void setFileSizeStr(String fileSizeStr) {
		this.fileSizeStr = fileSizeStr;
	}

	public String getName() {
		return endpoint;
	}

	/**
	 * Setting the name also recomputes type through FileTypeHelper, so the type always follows the
	 * last name set; getName returns the value stored here.
	 */
	public void setName(String name) {
		endpoint = name;
		this.type = FileTypeHelper.getFileType(name);
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public int getType() {
		return type;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPath() {
		return name;
	}

	/**
	 * getPath and setPath use a separate field from the name, so the two are set independently.
	 */
	public void setPath(String path) {
		this.name = path;
	}

	@Override
	public String toString() {
		return "FileInfo{" + "name='" + endpoint + '\'' + ", path='" + name + '\'' + ", timestr='" + timeStr + '\'' + ", time=" + time
				+ ", filesizestr='" + fileSizeStr + '\'' + ", filesize=" + fileSize + ", type=" + type + ", directory=" + directory + '}';
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

}
