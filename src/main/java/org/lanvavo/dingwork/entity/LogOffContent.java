package org.lanvavo.dingwork.entity;

import java.util.ArrayList;
/**
 * One paragraph of the account log-off notice: its text, top margin in pixels, text size in sp,
 * ARGB colour and bold flag.
 */
public class LogOffContent {
	private String content;
	private int marginTop;
	private int textSize;
	private int textColor;
	private boolean bold;

	public LogOffContent(String content, int marginTop, int textSize, int textColor, boolean bold) {
		this.content = content;
		this.marginTop = marginTop;
		this.textSize = textSize;
		this.textColor = textColor;
		this.bold = bold;
	}

	public String getContent() {
		return content;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public boolean isBold() {
		return bold;
	}
}
