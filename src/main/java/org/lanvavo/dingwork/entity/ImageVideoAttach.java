/*
 * Holds a video URL, an image URL and a thumbnail URL, each read-only through a getter.
 */
package org.lanvavo.dingwork.entity;


public class ImageVideoAttach {
	private String videoUrl;
	private String url;
	private String url_thumb;

	public ImageVideoAttach() {
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getUrl_thumb() {
		return url_thumb;
	}

}
