/*
 * LitePal record of a note name together with two ids, myid and note_id. Setters fill all three
 * fields, but only notekname has a getter.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class NoteNameInfo extends LitePalSupport {
	private String notekname;
	private String myid;
	private String note_id;

	public NoteNameInfo() {
	}

	public String getNotekname() {
		return notekname;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}

	public void setNotekname(String notekname) {
		this.notekname = notekname;
	}

}
