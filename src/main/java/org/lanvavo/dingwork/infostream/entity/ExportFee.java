/*
 * Holds a single int fee, which this class never assigns.
 */
package org.lanvavo.dingwork.infostream.entity;


public class ExportFee {
	private int fee;

	public ExportFee() {
	}

	public int getFee() {
		return fee;
	}

}
