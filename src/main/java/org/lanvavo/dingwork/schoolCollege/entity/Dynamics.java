/*
 * An item with an image URL, a nickname and a title. objectFromData builds it from JSON through
 * Gson, matching each key to the field of the same name.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import com.google.gson.Gson;

public class Dynamics {
	private String image_url;
	private String nickname;
	private String itemtitle;

	public Dynamics() {
	}

	public String getImage_url() {
		return image_url;
	}

	public String getNickname() {
		return nickname;
	}

	public String getItemtitle() {
		return itemtitle;
	}

	/**
	 * The keys must be image_url, nickname and itemtitle exactly. A key that is absent leaves its
	 * field null.
	 */
	public static Dynamics objectFromData(String str) {
		return new Gson().fromJson(str, Dynamics.class);
	}
}
