// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.guideview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A decoration (hint view) shown with a highlight: showDecorationOnScreen puts it into the guide view.
 */
public abstract class LayoutStyle {

	public abstract void showDecorationOnScreen(ViewInfo viewInfo, ViewGroup parent);

	/** Adds the view to the guide, offset pixels below the highlight. */
	protected static void placeBelow(View view, ViewInfo viewInfo, ViewGroup parent, int offset) {
		detach(view);
		FrameLayout.LayoutParams lp = params(view);
		lp.topMargin = viewInfo.offsetY + viewInfo.height + offset;
		parent.addView(view, lp);
	}

	/** Adds the view to the guide, its bottom offset pixels above the highlight. */
	protected static void placeAbove(View view, ViewInfo viewInfo, ViewGroup parent, int offset) {
		detach(view);
		FrameLayout.LayoutParams lp = params(view);
		view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		lp.topMargin = Math.max(0, viewInfo.offsetY - offset - view.getMeasuredHeight());
		parent.addView(view, lp);
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	private static FrameLayout.LayoutParams params(View view) {
		ViewGroup.LayoutParams given = view.getLayoutParams();
		if (given instanceof FrameLayout.LayoutParams) {
			return (FrameLayout.LayoutParams) given;
		}
		if (given != null) {
			return new FrameLayout.LayoutParams(given.width, given.height);
		}
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
