// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls. The app names this class only by its obfuscated name.
package com.github.mikephil.charting.e;

/**
 * A highlighted value: its x index and its data set.
 */
public class b_2 {

	private final int xIndex;
	private final int dataSetIndex;

	public b_2(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	/** The x index. */
	public int b() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}
}
