// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.guideview.style;

import android.view.View;
import android.view.ViewGroup;

import com.guideview.LayoutStyle;
import com.guideview.ViewInfo;

/**
 * A decoration shown above its highlight, its bottom offset pixels higher than the highlight's top.
 */
public class TopStyle extends LayoutStyle {

	private final View decoView;
	private final int offset;

	public TopStyle(View decoView, int offset) {
		this.decoView = decoView;
		this.offset = offset;
	}

	@Override
	public void showDecorationOnScreen(ViewInfo viewInfo, ViewGroup parent) {
		placeAbove(decoView, viewInfo, parent, offset);
	}
}
