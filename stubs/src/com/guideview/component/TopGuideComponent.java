// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview.component;

import android.view.View;
import android.view.ViewGroup;

import com.guideview.BasePronoum;
import com.guideview.ViewInfo;

/**
 * A hint view shown right above its highlight.
 */
public class TopGuideComponent extends BasePronoum {

	private final View view;

	public TopGuideComponent(View view) {
		this.view = view;
	}

	@Override
	public void showDecorationOnScreen(ViewInfo viewInfo, ViewGroup parent) {
		placeAbove(view, viewInfo, parent, 0);
	}
}
