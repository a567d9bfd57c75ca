/*
 * An attached file: URL, name, type and size, all strings with getters and setters.
 */
package org.lanvavo.dingwork.approve.data;


public class FileAttach {
	private String file_url;
	private String file_name;
	private String file_type;
	/**
	 * The size is text, not a number, so it must be parsed before any arithmetic.
	 */
	private String file_size;

	public FileAttach() {
	}

	public String getFile_url() {
		return file_url;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getFile_type() {
		return file_type;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

}
