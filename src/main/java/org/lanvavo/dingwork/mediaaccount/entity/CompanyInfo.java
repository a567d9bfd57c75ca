/*
 * Read-only company id and name plus an int open value, left at null and 0 unless filled from
 * outside.
 */
package org.lanvavo.dingwork.mediaaccount.entity;


public class CompanyInfo {
	private String id;
	private String name;
	private int open;

	public CompanyInfo() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOpen() {
		return open;
	}

}
