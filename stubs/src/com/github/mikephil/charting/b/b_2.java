// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls. The app names this class only by its obfuscated name.
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.a.l;

/**
 * Told when a value is highlighted, or the highlight is cleared.
 */
public interface b_2 {

	void onValueSelected(l entry, int dataSetIndex);

	void onNothingSelected();
}
