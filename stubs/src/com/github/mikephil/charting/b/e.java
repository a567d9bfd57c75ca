// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls. The app names this class only by its obfuscated name.
package com.github.mikephil.charting.b;

/**
 * Told when the chart is tapped: on a slice (its highlight) or in the centre hole.
 */
public interface e {

	void onChartTapUp(com.github.mikephil.charting.e.b_2 highlight);

	void onChartCenterTapUp();
}
