// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview;

import android.app.Activity;
import android.view.View;

/**
 * Builds a GuideView over an activity from target views and their hint components.
 */
public class GuideViewBuilder {

	private final GuideView guideView;

	public GuideViewBuilder(Activity activity) {
		guideView = new GuideView(activity);
		guideView.setActivity(activity);
	}

	public GuideViewBuilder addTarget(View view, BasePronoum component) {
		guideView.addTarget(GuideView.infoOf(view), component);
		return this;
	}

	public GuideViewBuilder setShape(GuideShape shape) {
		guideView.setLightType(LightType.Rectangle);
		return this;
	}

	/** The default overlay look. */
	public GuideViewBuilder withDefaultStyle() {
		return this;
	}

	public GuideView create() {
		return guideView;
	}
}
