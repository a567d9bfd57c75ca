/*
 * Holds an upload's image, file URL, width and height. Width and height are strings, so numeric
 * use needs parsing.
 */
package org.lanvavo.dingwork.entity;


public class UploadResult {
	private String image;
	private String fileUrl;
	private String width;
	private String height;

	public UploadResult() {
	}

	public String getImage() {
		return image;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

}
