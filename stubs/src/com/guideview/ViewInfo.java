// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app names this class only by its obfuscated name.
package com.guideview;

/**
 * Where a highlight goes, in the guide view's coordinates: a width, b height, c left, d top; e and f widen
 * the highlight by that much on each side, horizontally and vertically.
 */
public class d {

	public int a;
	public int b;
	public int c;
	public int d;
	public int e;
	public int f;
}
