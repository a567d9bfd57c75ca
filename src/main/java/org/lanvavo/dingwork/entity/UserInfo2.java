/*
 * Read-only holder of a user's ids (userId, id, code), names (nickname, name), avatar URLs,
 * colorKey and mobile. The constructor assigns nothing and there are no setters, so a fresh
 * instance returns null from every getter.
 */
package org.lanvavo.dingwork.entity;


public class UserInfo2 {
	private String userId;
	private String nickname;
	private String avatar;
	private String colorKey;
	private String mobile;
	private String avatarLarge;
	private String name;
	private String id;
	private String code;

	public UserInfo2() {
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getColorKey() {
		return colorKey;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

}
