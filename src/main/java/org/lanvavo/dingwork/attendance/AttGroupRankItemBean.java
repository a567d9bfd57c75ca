/*
 * One entry of an attendance group ranking: user id, rank, an int time, nickname and avatar, read
 * only.
 */
package org.lanvavo.dingwork.attendance;


public class AttGroupRankItemBean {
	private String userId;
	private int rank;
	private int time;
	private String nickname;
	private String avatar;

	public AttGroupRankItemBean() {
	}

	public String getUserId() {
		return userId;
	}

	public int getRank() {
		return rank;
	}

	public int getTime() {
		return time;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

}
