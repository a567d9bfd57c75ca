// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview;

/**
 * A highlight given by size and its distance from the window's left and top edges, in pixels.
 */
public class HighlightOptions {

	public int width;
	public int height;
	public int marginLeft;
	public int marginTop;
}
