/*
 * Holds one expire_time string; the no-argument constructor leaves it null.
 */
package org.lanvavo.dingwork.entity;


public class CompanyDueTime {
	private String expire_time;

	public CompanyDueTime() {
	}

	public String getExpire_time() {
		return expire_time;
	}

}
