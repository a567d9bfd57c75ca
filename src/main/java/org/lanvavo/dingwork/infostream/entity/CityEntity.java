/*
 * One row of the city list. Its item type picks the row kind that CityAdapter binds: type 1 shows
 * the initial, and other types show the name.
 */
package org.lanvavo.dingwork.infostream.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;


public class CityEntity implements MultiItemEntity {
	private String initial;
	/**
	 * Stays 0 unless set, and CityAdapter registers layouts only for 1 and 2.
	 */
	private int itemType;
	private String name;

	public CityEntity() {
	}

	public String getName() {
		return name;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemType() {
		return itemType;
	}

	public String getInitial() {
		return initial;
	}
}
