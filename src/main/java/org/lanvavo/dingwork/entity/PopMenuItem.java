/*
 * One entry of a pop-up menu: its label text and its color, both fixed at construction.
 */
package org.lanvavo.dingwork.entity;


public class PopMenuItem {
	private String text;
	private String color;

	public PopMenuItem(String text, String color) {
		this.text = text;
		this.color = color;
	}

	public String getText() {
		return text;
	}

	public String getColor() {
		return color;
	}

}
