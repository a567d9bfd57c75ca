/*
 * Plain public holder of a month, its work strings and one day.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

public class WorkCalInfo {
	public String month;
	public ArrayList<String> calendar_works;
	public String oneday;

	public WorkCalInfo() {
	}

}
