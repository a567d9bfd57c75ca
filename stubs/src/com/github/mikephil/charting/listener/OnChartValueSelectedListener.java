// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;

/**
 * Told when a value is highlighted, or the highlight is cleared.
 */
public interface OnChartValueSelectedListener {

	void onValueSelected(Entry entry, int dataSetIndex);

	void onNothingSelected();
}
