// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.github.mikephil.charting.listener;

/**
 * Told when the chart's opening animation and its spins end.
 */
public interface OnAnimationListener {

	void onAnimationEnd();

	void onSpinAnimationEnd();
}
