/*
 * Holds an image, an upload flag, content and a username. Only img and isUpload have setters, so
 * content and username are read-only here.
 */
package org.lanvavo.dingwork.entity;


public class RadioStationWord {
	private String img;
	private int isUpload;
	private String content;
	private String username;

	public RadioStationWord() {
	}

	public int getIsUpload() {
		return isUpload;
	}

	public String getContent() {
		return content;
	}

	public String getUsername() {
		return username;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

}
