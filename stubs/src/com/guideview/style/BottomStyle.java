// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.guideview.style;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.guideview.LayoutStyle;
import com.guideview.ViewInfo;

/**
 * A decoration shown below its highlight, offset pixels lower.
 */
public class BottomStyle extends LayoutStyle {

	protected View decoView;
	protected int layoutRes;
	protected int offset;

	public BottomStyle(View decoView) {
		this(decoView, 0);
	}

	public BottomStyle(View decoView, int offset) {
		this.decoView = decoView;
		this.offset = offset;
	}

	@Override
	public void showDecorationOnScreen(ViewInfo viewInfo, ViewGroup parent) {
		if (decoView == null) {
			decoView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		}
		placeBelow(decoView, viewInfo, parent, offset);
	}
}
