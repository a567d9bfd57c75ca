// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.guideview;

import android.app.Activity;
import android.view.View;

/**
 * Builds and shows a GuideView over an activity: targets (views or positions) each with a decoration,
 * the highlight shape and padding, and the listener.
 */
public class GuideViewHelper {

	private final GuideView guideView;

	public GuideViewHelper(Activity activity) {
		guideView = new GuideView(activity);
		guideView.setActivity(activity);
	}

	/** Highlights a view (where it is when shown), with a decoration. */
	public GuideViewHelper addView(View view, LayoutStyle style) {
		guideView.addTarget(GuideView.infoOf(view), style);
		return this;
	}

	/** Highlights a position, with a decoration. */
	public GuideViewHelper addView(ViewInfo info, LayoutStyle style) {
		guideView.addTarget(info, style);
		return this;
	}

	public GuideViewHelper type(LightType shape) {
		guideView.setLightType(shape);
		return this;
	}

	/** Room in pixels around each highlight. */
	public GuideViewHelper padding(int padding) {
		guideView.setPadding(padding);
		return this;
	}

	/** All targets are shown at once. */
	public GuideViewHelper showAll() {
		return this;
	}

	public GuideViewHelper onDismiss(GuideView.OnDismissListener listener) {
		guideView.setOnDismissListener(listener);
		return this;
	}

	public void show() {
		guideView.show();
	}

	/** Whether the guide is on screen. */
	public boolean isShowing() {
		return guideView.getParent() != null;
	}

	public void dismiss() {
		guideView.dismiss();
	}
}
