// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview.options;

import android.view.View;
import android.view.ViewGroup;

import com.guideview.b_2;
import com.guideview.d;

/**
 * A hint view shown offset pixels below its highlight.
 */
public class TargetViewOptions extends b_2 {

	private final View view;
	private final int offset;

	public TargetViewOptions(View view, int offset) {
		this.view = view;
		this.offset = offset;
	}

	@Override
	public void showDecorationOnScreen(d viewInfo, ViewGroup parent) {
		placeBelow(view, viewInfo, parent, offset);
	}
}
