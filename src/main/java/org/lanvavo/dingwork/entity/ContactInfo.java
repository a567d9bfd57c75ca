/*
 * Holds a contact's name, phone, pinyin key, selection flag and uid as public fields. getCharindex
 * exposes the pinyin key.
 */
package org.lanvavo.dingwork.entity;

public class ContactInfo {

	public String name;
	public String phone;
	public boolean sel;
	public String py;
	public String uid;

	public ContactInfo(String name, String phone,String py,boolean sel) {
		this.name = name;
		this.phone = phone;
		this.py = py;
		this.sel = sel;
	}

	/**
	 * Returns py unchanged, so the index is the whole pinyin string and not just its first letter.
	 */
	public String getCharindex() {
		return py;
	}
}
