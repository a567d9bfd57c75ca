/*
 * Carries location-sharing data in two roles. As a server answer it holds online and offline lists
 * of member beans. As a list row it holds one member's fields plus the itemType the adapter
 * switches on. OnlineBean and OfflineBean have identical fields, and the ten-argument constructor
 * takes one member's values as separate strings. Apart from itemType and the online flag, no field
 * has a setter, so a row's values are fixed by that constructor.
 */
package org.lanvavo.dingwork.stuffLocation.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;


public class PersonLocationInfo implements MultiItemEntity {
	private String uid;
	private String id;
	/**
	 * The adapter reads this value: "0" shows as waiting for consent and "2" as refused. Any other
	 * value shows distance and address.
	 */
	private String status;
	private String is_location;
	private String user_name;
	private ArrayList<OnlineBean> online;
	private boolean isOnline;
	private ArrayList<OfflineBean> offline;
	/**
	 * Must be 1 (offline divider) or 2 (member) to match the layouts LocationMemberListAdapter
	 * registers. It stays 0 until setItemType is called.
	 */
	private int itemType;
	private String group_id;
	private String createtime;
	private String avatar;
	/**
	 * Shown before the address when it is not empty, with two spaces between them.
	 */
	private String distance;
	private String address;

	public PersonLocationInfo() {
	}

	/**
	 * One member row of the list, copied from an online or offline entry of the answer.
	 */
	public PersonLocationInfo(String id, String uid, String group_id, String status,
			String createtime, String user_name, String avatar, String distance, String address,
			String is_location) {
		// The parameter order is id, uid, group_id, status, createtime, user_name, avatar,
		// distance, address, is_location. This differs from the beans' field order, and every
		// parameter is a String, so swapped arguments still compile. Check each call against this
		// order.
		this.id = id;
		this.uid = uid;
		this.group_id = group_id;
		this.status = status;
		this.createtime = createtime;
		this.user_name = user_name;
		this.avatar = avatar;
		this.distance = distance;
		this.address = address;
		this.is_location = is_location;
	}

	public String getUid() {
		return uid;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getIs_location() {
		return is_location;
	}

	public String getUser_name() {
		return user_name;
	}

	public ArrayList<OnlineBean> getOnline() {
		return online;
	}

	public ArrayList<OfflineBean> getOffline() {
		return offline;
	}

	/** Marks a list row built from this answer as a member who is online. */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getItemType() {
		return itemType;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}
	/**
	 * Has the same fields and getters as OnlineBean, but is a separate type for the offline list.
	 */
	public static class OfflineBean {
		private String is_location;
		private String address;
		private String distance;
		private String avatar;
		private String user_name;
		private String createtime;
		private String status;
		private String group_id;
		private String uid;
		private String id;

		public OfflineBean() {
		}

		public String getIs_location() {
			return is_location;
		}

		public String getAddress() {
			return address;
		}

		public String getDistance() {
			return distance;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getStatus() {
			return status;
		}

		public String getGroup_id() {
			return group_id;
		}

		public String getUid() {
			return uid;
		}

		public String getId() {
			return id;
		}
	}

	public static class OnlineBean {
		private String is_location;
		private String address;
		private String distance;
		private String avatar;
		private String user_name;
		private String createtime;
		private String status;
		private String group_id;
		private String uid;
		private String id;

		public OnlineBean() {
		}

		public String getIs_location() {
			return is_location;
		}

		public String getAddress() {
			return address;
		}

		public String getDistance() {
			return distance;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getStatus() {
			return status;
		}

		public String getGroup_id() {
			return group_id;
		}

		public String getUid() {
			return uid;
		}

		public String getId() {
			return id;
		}
	}
}
