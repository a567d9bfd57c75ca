// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls. The app names this class only by its obfuscated name.
package com.github.mikephil.charting.a;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie: their values, colours (used in turn), the gap between slices and how far a
 * selected slice moves out (pixels).
 */
public class q {

	private final List<l> yVals;
	private final String label;
	private List<Integer> colors = new ArrayList<>();
	private float sliceSpace;
	private float selectionShift;

	public q(List<l> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	/** Gap between slices, in degrees. */
	public void a(float degrees) {
		sliceSpace = degrees;
	}

	public void a(List<Integer> colors) {
		this.colors = colors;
	}

	/** How far a selected slice moves out, in pixels. */
	public void b(float shift) {
		selectionShift = shift;
	}

	public List<l> getYVals() {
		return yVals;
	}

	public List<Integer> getColors() {
		return colors;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public float getSelectionShift() {
		return selectionShift;
	}
}
