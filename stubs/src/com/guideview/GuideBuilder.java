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
		ViewInfo info = new ViewInfo();
		info.width = area.width;
		info.height = area.height;
		info.offsetX = area.left;
		info.offsetY = area.top;
		guideView.addTarget(info, overlay);
		return this;
	}

	public GuideBuilder setHighlight(HighlightOptions options, TipViewOptions tip) {
		ViewInfo info = new ViewInfo();
		info.width = options.width;
		info.height = options.height;
		info.offsetX = options.marginLeft;
		info.offsetY = options.marginTop;
		guideView.addTarget(info, tip);
		return this;
	}

	public GuideBuilder setTarget(View view, TargetViewOptions options) {
		guideView.addTarget(GuideView.infoOf(view), options);
		return this;
	}

	public GuideBuilder setShape(HighlightShape shape) {
		guideView.setLightType(LightType.Rectangle);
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

	public GuideBuilder setOnGuideListener(GuideView.OnDismissListener listener) {
		guideView.setOnDismissListener(listener);
		return this;
	}

	public void show() {
		guideView.show();
	}
}
