// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls.
package com.github.mikephil.charting.listener;

/**
 * Told when the chart's opening animation and its spins end.
 */
public interface OnAnimationListener {

	void onAnimationEnd();

	void onSpinAnimationEnd();
}
