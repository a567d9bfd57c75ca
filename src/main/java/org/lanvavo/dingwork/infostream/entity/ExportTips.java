/*
 * Holds an end string and an int fee, both read-only here.
 */
package org.lanvavo.dingwork.infostream.entity;


public class ExportTips {
	private String end;
	private int fee;

	public ExportTips() {
	}

	public String getEnd() {
		return end;
	}

	public int getFee() {
		return fee;
	}

}
