/*
 * LitePal record that pairs a search tag string with a user id, so each saved row ties one tag to
 * one user.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class InfoSearchTag extends LitePalSupport {
	private String tagString;
	private String userId;

	public InfoSearchTag() {
	}

	public void setTagString(String tagString) {
		this.tagString = tagString;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
