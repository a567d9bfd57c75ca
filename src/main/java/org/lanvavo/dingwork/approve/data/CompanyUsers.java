/*
 * Holds departments, positions and members for a company, plus a select-all flag. clear resets all
 * four without replacing the lists.
 */
package org.lanvavo.dingwork.approve.data;

import java.util.List;

public class CompanyUsers {
	private List<Department> departments;
	private List<Position> positions;
	private List<CUser> members;
	/**
	 * Defaults to false; clear also sets it back to false.
	 */
	private boolean selall;

	public CompanyUsers() {
	}

	public List<Department> getDepartments() {
		return departments;
	}

	public List<Position> getPositions() {
		return positions;
	}

	public List<CUser> getMembers() {
		return members;
	}

	public boolean isSelall() {
		return selall;
	}

	public void setDepartments(List<Department> departments) {
		this.departments = departments;
	}

	public void setPositions(List<Position> positions) {
		this.positions = positions;
	}

	public void setMembers(List<CUser> members) {
		this.members = members;
	}

	public void setSelall(boolean selall) {
		this.selall = selall;
	}

	/** Empties the three lists and drops the select-all mark. */
	public void clear() {
		// The lists are emptied in place, so any other holder of the same list objects sees them
		// empty too. A null list is skipped, not created.
		if (departments != null) {
			departments.clear();
		}
		if (positions != null) {
			positions.clear();
		}
		if (members != null) {
			members.clear();
		}
		selall = false;
	}
}
