/*
 * Read-only pair of lists, departments and members. Each DepartmentBean holds a full name, id and
 * avatar thumbnail. Nothing here creates the lists, so they are null rather than empty unless
 * filled from outside.
 */
package org.lanvavo.dingwork.parent_son_company.entity;

import java.util.ArrayList;

public class CompanyDepartment {
	private ArrayList<DepartmentBean> department;
	private ArrayList<MembersBean> members;

	public CompanyDepartment() {
	}

	public ArrayList<DepartmentBean> getDepartment() {
		return department;
	}

	public ArrayList<MembersBean> getMembers() {
		return members;
	}

	public static class DepartmentBean {
		private String fullname;
		private String id;
		private String avatarThumb;

		public DepartmentBean() {
		}

		public String getFullname() {
			return fullname;
		}

		public String getId() {
			return id;
		}

		public String getAvatarThumb() {
			return avatarThumb;
		}
	}
}
