/*
 * Serializable field of an approval template: a title and an int isneed.
 */
package org.lanvavo.dingwork.approve.data;

import java.io.Serializable;

public class ApproveModelContentBean implements Serializable {
	private String title;
	private int isneed;

	public ApproveModelContentBean() {
	}

	public String getTitle() {
		return title;
	}

	public int getIsneed() {
		return isneed;
	}

}
