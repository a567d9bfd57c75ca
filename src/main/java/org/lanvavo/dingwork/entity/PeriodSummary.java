/*
 * A name and value pair read through getters; nothing here assigns either.
 */
package org.lanvavo.dingwork.entity;


public class PeriodSummary {
	private String name;
	private String value;

	public PeriodSummary() {
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
