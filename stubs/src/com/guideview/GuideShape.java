// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview;

/**
 * Shape of the highlight, for GuideViewBuilder.
 */
public enum GuideShape {
	Rectangle
}
