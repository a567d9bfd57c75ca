// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.guideview;

/**
 * Where a highlight goes, in the guide view's coordinates: width, height, offsetX (left), offsetY (top);
 * paddingX and paddingY widen the highlight by that much on each side, horizontally and vertically.
 */
public class ViewInfo {

	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int paddingX;
	public int paddingY;
}
