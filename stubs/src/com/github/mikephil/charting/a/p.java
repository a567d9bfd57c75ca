// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls. The app names this class only by its obfuscated name.
package com.github.mikephil.charting.a;

import java.util.List;

/**
 * What a pie chart shows: the x labels and the slices.
 */
public class p {

	private final List<String> xVals;
	private final q dataSet;

	public p(List<String> xVals, q dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public q getDataSet() {
		return dataSet;
	}
}
