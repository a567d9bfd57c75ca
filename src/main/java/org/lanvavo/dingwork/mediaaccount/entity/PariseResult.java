/*
 * Holds one int status, which stays 0 unless filled from outside, since nothing here sets it.
 */
package org.lanvavo.dingwork.mediaaccount.entity;


public class PariseResult {
	private int status;

	public PariseResult() {
	}

	public int getStatus() {
		return status;
	}

}
