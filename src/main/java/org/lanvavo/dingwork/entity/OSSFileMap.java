/*
 * Maps a local file to its uploaded storage path, with its hash, type, sender, upload time, size
 * and name, as a row saved by LitePal. Fields are filled through setters and read back through
 * getters; file_md5 can be set but has no getter here.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.DataSupport;

public class OSSFileMap extends DataSupport {
	/**
	 * Because the class extends LitePal's DataSupport, each private field is stored as a column of
	 * its table.
	 */
	private String local_path;
	private String file_md5;
	private String oss_path;
	private int type;
	private String sender_name;
	private long upload_time;
	private long file_size;
	private String file_name;

	/**
	 * LitePal builds objects for rows read from the database through this no-argument constructor.
	 */
	public OSSFileMap() {
	}

	public long getFile_size() {
		return file_size;
	}

	public String getSender_name() {
		return sender_name;
	}

	public String getLocal_path() {
		return local_path;
	}

	public String getOss_path() {
		return oss_path;
	}

	public int getType() {
		return type;
	}

	public long getUpload_time() {
		return upload_time;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}

	public void setFile_md5(String file_md5) {
		this.file_md5 = file_md5;
	}

	public void setOss_path(String oss_path) {
		this.oss_path = oss_path;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public void setUpload_time(long upload_time) {
		this.upload_time = upload_time;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
}
