// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app names this class only by its obfuscated name.
package com.guideview;

/**
 * Shape of the highlight cut out of the guide's dim overlay.
 */
public enum c {
	Rectangle,
	RoundRect,
	Circle,
	Oval
}
