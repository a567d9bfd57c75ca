/*
 * Holds a system notice's creation time, large image, title and content. With no setters and an
 * empty constructor, a fresh instance holds nulls.
 */
package org.lanvavo.dingwork.entity;


public class SysNotice {
	private String create_time;
	private String image_large;
	private String title;
	private String content;

	public SysNotice() {
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getImage_large() {
		return image_large;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
