/*
 * Holds one des string; the no-argument constructor leaves it null.
 */
package org.lanvavo.dingwork.entity;


public class CompanyFailInfo {
	private String des;

	public CompanyFailInfo() {
	}

	public String getDes() {
		return des;
	}

}
