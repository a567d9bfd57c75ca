package org.lanvavo.dingwork.mediaaccount.entity;

/**
 * A member of a company's media account as the server lists it, or a row of the author list:
 * type "3" is a member who is not an author, "4" and "5" are the two section headers.
 */
public class BusinessMediaAuthor {
	private String id;
	private String userId;
	private String businessId;
	private String type;
	private String articleNum;
	private String createTime;
	private String updateTime;
	private String avatar;
	private String userName;

	public BusinessMediaAuthor(String id, String userId, String businessId, String type,
			String articleNum, String createTime, String updateTime, String avatar, String userName) {
		this.id = id;
		this.userId = userId;
		this.businessId = businessId;
		this.type = type;
		this.articleNum = articleNum;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.avatar = avatar;
		this.userName = userName;
	}

	/** A section header row of the given type. */
	public BusinessMediaAuthor(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUserName() {
		return userName;
	}

	public String getType() {
		return type;
	}

	public String getArticleNum() {
		return articleNum;
	}
}
