/*
 * Read-only article title and content, both null unless filled from outside.
 */
package org.lanvavo.dingwork.mediaaccount.entity;


public class ArtcleDetail {
	private String title;
	private String content;

	public ArtcleDetail() {
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
