// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls. The app names this class only by its obfuscated name.
package com.github.mikephil.charting.b;

/**
 * Told when the chart's opening animation and its spins end.
 */
public interface d {

	void onAnimationEnd();

	void onSpinAnimationEnd();
}
