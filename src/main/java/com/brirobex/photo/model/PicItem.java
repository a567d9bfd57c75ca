package com.brirobex.photo.model;

import java.io.Serializable;

/**
 * The entity class represents photos
 * 
 */
public class PicItem implements Serializable {

	/**
	 * The uri of photos.
	 */
	public String uri;

	/**
	 * The photo name, such as: PicItem.jpg.
	 */
	public String name;

	/**
	 * The photo path.
	 */
	public String path;

	/**
	 * The media type.
	 */
	public String type;

	/**
	 * The width of the image.
	 */
	public int width;

	/**
	 * The height of the image.
	 */
	public int height;

	/**
	 * The size of the image.
	 */
	public long size;

	/**
	 * The time value of the image.
	 */
	public long time;

	/**
	 * this video duration
	 */
	public int duration;

	/**
	 * Prints every field in declaration order. A duration never set prints as 0, which is what
	 * non-video items normally show.
	 */
	@Override
	public String toString() {
		return "PicItem{" + "uri='" + uri + '\'' + ", name='" + name + '\''
				+ ", path='" + path + '\'' + ", type='" + type + '\''
				+ ", width=" + width + ", height=" + height + ", size=" + size
				+ ", time=" + time+ ", duration=" + duration + '}';
	}
}
