// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.guideview;

/**
 * Shape of the highlight cut out of the guide's dim overlay.
 */
public enum LightType {
	Rectangle,
	RoundRect,
	Circle,
	Oval
}
