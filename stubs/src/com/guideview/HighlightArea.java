// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview;

/**
 * A highlight given by position and size, in window pixels.
 */
public class HighlightArea {

	public int left;
	public int top;
	public int width;
	public int height;
}
