// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app names this class only by its obfuscated name.
package com.guideview.a;

import android.view.View;
import android.view.ViewGroup;

import com.guideview.d;

/**
 * A decoration shown above its highlight, its bottom offset pixels higher than the highlight's top.
 */
public class b_2 extends com.guideview.b_2 {

	private final View decoView;
	private final int offset;

	public b_2(View decoView, int offset) {
		this.decoView = decoView;
		this.offset = offset;
	}

	@Override
	public void showDecorationOnScreen(d viewInfo, ViewGroup parent) {
		placeAbove(decoView, viewInfo, parent, offset);
	}
}
