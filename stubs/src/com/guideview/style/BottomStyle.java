// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app names this class only by its obfuscated name.
package com.guideview.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.guideview.d;

/**
 * A decoration shown below its highlight, offset pixels lower.
 */
public class a_2 extends com.guideview.b_2 {

	protected View decoView;
	protected int layoutRes;
	protected int offset;

	public a_2(View decoView) {
		this(decoView, 0);
	}

	public a_2(View decoView, int offset) {
		this.decoView = decoView;
		this.offset = offset;
	}

	@Override
	public void showDecorationOnScreen(d viewInfo, ViewGroup parent) {
		if (decoView == null) {
			decoView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		}
		placeBelow(decoView, viewInfo, parent, offset);
	}
}
