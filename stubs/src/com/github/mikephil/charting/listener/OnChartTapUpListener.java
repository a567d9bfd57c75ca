// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when the chart is tapped: on a slice (its highlight) or in the centre hole.
 */
public interface OnChartTapUpListener {

	void onChartTapUp(Highlight highlight);

	void onChartCenterTapUp();
}
