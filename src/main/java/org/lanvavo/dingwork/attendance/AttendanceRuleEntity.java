package org.lanvavo.dingwork.attendance;

/**
 * One kind of attendance rule offered when a rule is chosen: its title, description and type
 * code, whether it shows the unread dot, and whether it may be deleted. actionType tells the
 * receiver of the EventBus post what was done with it ("click" or "delete").
 */
public class AttendanceRuleEntity {
	private int id;
	private String title;
	private String content;
	private String type;
	private int isUnread;
	private int canBeDel;
	private String actionType;

	public AttendanceRuleEntity(int id, String title, String content, String type, int isUnread) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.type = type;
		this.isUnread = isUnread;
	}

	/**
	 * A rule the company already set up, as the server lists it: id, type, place, unread dot and
	 * whether it may be deleted.
	 */
	public AttendanceRuleEntity(int id, String type, String address, String content, int canBeDel, int isUnread) {
		this.id = id;
		this.type = type;
		this.title = address;
		this.content = content;
		this.canBeDel = canBeDel;
		this.isUnread = isUnread;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public int getIsUnread() {
		return isUnread;
	}

	/** 1 when the rule may be deleted; the built-in kinds may not. */
	public int canBeDel() {
		return canBeDel;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
}
