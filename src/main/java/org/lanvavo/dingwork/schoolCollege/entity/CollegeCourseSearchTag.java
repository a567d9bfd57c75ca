/*
 * A response code plus a list of tag strings. The private fields have no setters, so only
 * reflection, such as a JSON mapper, fills them.
 */
package org.lanvavo.dingwork.schoolCollege.entity;
import java.util.ArrayList;


public class CollegeCourseSearchTag {
	private int code;
	private ArrayList<String> data;

	public CollegeCourseSearchTag() {
	}

	public int getCode() {
		return code;
	}

	public ArrayList<String> getData() {
		return data;
	}

}
