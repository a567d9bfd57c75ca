/*
 * Holds one int status, which defaults to 0.
 */
package org.lanvavo.dingwork.approve.data;


public class ApproveStatus {
	private int status;

	public ApproveStatus() {
	}

	public int getStatus() {
		return status;
	}

}
