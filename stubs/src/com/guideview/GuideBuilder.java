// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.guideview.options.TargetViewOptions;
import com.guideview.options.TipViewOptions;
import com.guideview.overlay.ViewOverlay;

/**
 * Builds and shows a GuideView over an activity from highlights (a view, an area or an options box)
 * with their hint views.
 */
public class GuideBuilder {

	private final GuideView guideView;

	public GuideBuilder(Context context) {
		guideView = new GuideView(context);
		guideView.setActivity((Activity) context);
	}

	public GuideBuilder setTargetView(View view, ViewOverlay overlay) {
		guideView.addTarget(GuideView.infoOf(view), overlay);
		return this;
	}

	public GuideBuilder setTargetArea(HighlightArea area, ViewOverlay overlay) {
		d info = new d();
		info.a = area.width;
		info.b = area.height;
		info.c = area.left;
		info.d = area.top;
		guideView.addTarget(info, overlay);
		return this;
	}

	public GuideBuilder setHighlight(HighlightOptions options, TipViewOptions tip) {
		d info = new d();
		info.a = options.width;
		info.b = options.height;
		info.c = options.marginLeft;
		info.d = options.marginTop;
		guideView.addTarget(info, tip);
		return this;
	}

	public GuideBuilder setTarget(View view, TargetViewOptions options) {
		guideView.addTarget(GuideView.infoOf(view), options);
		return this;
	}

	public GuideBuilder setShape(HighlightShape shape) {
		guideView.a(c.Rectangle);
		return this;
	}

	/** A tap anywhere closes the guide. */
	public GuideBuilder setCancelable() {
		return this;
	}

	/** The default overlay look. */
	public GuideBuilder enableDefaults() {
		return this;
	}

	public GuideBuilder setOnGuideListener(GuideView.a_2 listener) {
		guideView.setOnDismissListener(listener);
		return this;
	}

	public void show() {
		guideView.show();
	}
}
