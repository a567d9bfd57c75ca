// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
// The app names this class only by its obfuscated name.
package com.guideview;

import android.app.Activity;
import android.view.View;

/**
 * Builds and shows a GuideView over an activity: targets (views or positions) each with a decoration,
 * the highlight shape and padding, and the listener.
 */
public class a_2 {

	private final GuideView guideView;

	public a_2(Activity activity) {
		guideView = new GuideView(activity);
		guideView.setActivity(activity);
	}

	/** Highlights a view (where it is when shown), with a decoration. */
	public a_2 a(View view, b_2 style) {
		guideView.addTarget(GuideView.infoOf(view), style);
		return this;
	}

	/** Highlights a position, with a decoration. */
	public a_2 a(d info, b_2 style) {
		guideView.addTarget(info, style);
		return this;
	}

	public a_2 a(c shape) {
		guideView.a(shape);
		return this;
	}

	/** Room in pixels around each highlight. */
	public a_2 a(int padding) {
		guideView.setPadding(padding);
		return this;
	}

	/** All targets are shown at once. */
	public a_2 c() {
		return this;
	}

	public a_2 a(GuideView.a_2 listener) {
		guideView.setOnDismissListener(listener);
		return this;
	}

	public void b() {
		guideView.show();
	}

	/** Whether the guide is on screen. */
	public boolean e() {
		return guideView.getParent() != null;
	}

	public void d() {
		guideView.b();
	}
}
