/*
 * Groups a list of MembersBean, one NodesBean and two strings (companyCount, department), all
 * exposed only through getters. No field is assigned in this class, so each getter returns null
 * until something outside fills the fields. The nested NodesBean follows the same pattern for its
 * four strings.
 */
package org.lanvavo.dingwork.parent_son_company.entity;

import java.util.ArrayList;

public class ParentSonCompanyDetails {
	private ArrayList<MembersBean> members;
	private NodesBean nodes;
	private String companyCount;
	private String department;

	public ParentSonCompanyDetails() {
	}

	public ArrayList<MembersBean> getMembers() {
		return members;
	}

	public NodesBean getNodes() {
		return nodes;
	}

	public String getCompanyCount() {
		return companyCount;
	}

	public String getDepartment() {
		return department;
	}

	public static class NodesBean {
		private String avatarThumb;
		private String fullname;
		private String code;
		private String location;

		public NodesBean() {
		}

		public String getAvatarThumb() {
			return avatarThumb;
		}

		public String getFullname() {
			return fullname;
		}

		public String getCode() {
			return code;
		}

		public String getLocation() {
			return location;
		}
	}
}
