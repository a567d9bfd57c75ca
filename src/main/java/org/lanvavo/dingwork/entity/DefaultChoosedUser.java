package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A person picked by default for a report or approval, stored through LitePal per signed-in user
 * (currentUesrId), kind of work (bigType) and sub-kind (smallType).
 */
public class DefaultChoosedUser extends LitePalSupport {
	private String userId;
	private String userName;
	private String groupId;
	private String groupName;
	private String bigType;
	private String smallType;
	private String currentUesrId;

	public DefaultChoosedUser(String userId, String userName, String groupId, String groupName,
			String bigType, String smallType, String currentUesrId) {
		this.userId = userId;
		this.userName = userName;
		this.groupId = groupId;
		this.groupName = groupName;
		this.bigType = bigType;
		this.smallType = smallType;
		this.currentUesrId = currentUesrId;
	}

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getUserName() {
		return userName;
	}

	public String getGroupName() {
		return groupName;
	}
}
