package com.brirobex.photo.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The entity class represents the photos classified by album.
 * 
 */
public class AlbumPhoto implements Serializable {
    /**
     * Keeps the passed list itself rather than a copy, so later changes to that list show through
     * this object.
     */
    public AlbumPhoto(String name, boolean selector, LinkedList<PicItem> photos) {
        this.name = name;
        this.selector = selector;
        this.photos = photos;
    }

	/**
	 * The name of the selected album.
	 */
	public String name;

	/**
	 * Whether is the selected album or not.
	 */
	public boolean selector;

	/**
	 * A list of photos under the selected album.
	 */
	public LinkedList<PicItem> photos;

	/**
	 * Prints each photo through its own toString.
	 */
	@Override
	public String toString() {
		return "AlbumPhoto{" + "name='" + name + '\'' + ", isSelector="
				+ selector + ", photos=" + photos + '}';
	}
}
