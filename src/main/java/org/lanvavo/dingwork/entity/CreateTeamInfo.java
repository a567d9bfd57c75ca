/*
 * An int res with a title and content string, set once in the constructor and only read
 * afterwards; nothing here changes them.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

public class CreateTeamInfo {
	private int res;
	private String title;
	private String content;

	public CreateTeamInfo(int res, String title, String content) {
		this.res = res;
		this.title = title;
		this.content = content;
	}

	public int getRes() {
		return res;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
