package org.lanvavo.dingwork.entity;

/**
 * One choice of a single-item picker: a numeric value and the text shown for it.
 */
public class ListCategory {
	private int id;
	private String name;

	public ListCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
