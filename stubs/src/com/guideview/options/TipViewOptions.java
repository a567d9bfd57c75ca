// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview.options;

import android.view.View;
import android.view.ViewGroup;

import com.guideview.LayoutStyle;
import com.guideview.ViewInfo;

/**
 * A hint view shown offset pixels below its highlight.
 */
public class TipViewOptions extends LayoutStyle {

	private final View view;
	private final int offset;

	public TipViewOptions(View view, int offset) {
		this.view = view;
		this.offset = offset;
	}

	@Override
	public void showDecorationOnScreen(ViewInfo viewInfo, ViewGroup parent) {
		placeBelow(view, viewInfo, parent, offset);
	}
}
