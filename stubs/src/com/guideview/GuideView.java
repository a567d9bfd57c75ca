// Stand-in for a guide-overlay library (com.guideview, not served here): only the members this app calls.
package com.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A dim overlay with highlights cut out of it (one per view info) and decorations (hint views) laid on
 * it. A tap anywhere closes it: the listener hears dismiss(), then areaClick(true when the tap was inside
 * a highlight).
 */
public class GuideView extends FrameLayout implements View.OnClickListener {

	/** Told when the guide closes and where it was tapped. */
	public interface OnDismissListener {
		void dismiss();

		void areaClick(boolean inside);
	}

	/** The listener of GuideBuilder guides. */
	public interface GuideListener extends OnDismissListener {
	}

	/** The listener of GuideBuilder guides set up with options. */
	public interface OnGuideListener extends OnDismissListener {
	}

	/** The listener of GuideViewBuilder guides. */
	public interface OnAreaClickListener extends OnDismissListener {
	}

	private final List<ViewInfo> viewInfos = new ArrayList<>();
	private final List<LayoutStyle> layoutStyles = new ArrayList<>();
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LightType shape = LightType.Rectangle;
	private int overlayAlpha = 0xB0;
	private int padding;
	private int[] pointCorrect = new int[2];
	private OnDismissListener listener;
	private float touchX;
	private float touchY;
	private Activity activity;

	public GuideView(Context context) {
		super(context);
		setWillNotDraw(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setViewInfos(List<ViewInfo> infos) {
		viewInfos.clear();
		viewInfos.addAll(infos);
		invalidate();
	}

	public void setLayoutStyles(List<LayoutStyle> styles) {
		layoutStyles.clear();
		layoutStyles.addAll(styles);
	}

	/** Shape of the highlights. */
	public void setLightType(LightType shape) {
		this.shape = shape;
		invalidate();
	}

	/** Darkness of the overlay, 0 (clear) to 255. */
	public void setAlpha(int alpha) {
		overlayAlpha = alpha;
		invalidate();
	}

	/** The screen position of this view's parent, by which raw touch points are corrected. */
	public void setPointCorrect(int[] point) {
		pointCorrect = point;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}

	public GuideView setOnAreaClickListener(OnDismissListener listener) {
		this.listener = listener;
		return this;
	}

	void setPadding(int padding) {
		this.padding = padding;
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	void addTarget(ViewInfo info, LayoutStyle style) {
		viewInfos.add(info);
		if (style != null) {
			layoutStyles.add(style);
		}
	}

	/** The view's place in the activity's window. */
	static ViewInfo infoOf(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		ViewInfo info = new ViewInfo();
		info.width = view.getWidth();
		info.height = view.getHeight();
		info.offsetX = location[0];
		info.offsetY = location[1];
		return info;
	}

	/** Puts the guide over the whole window of the activity it was built for, with its decorations. */
	public void show() {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		if (getParent() == null) {
			decor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		setOnClickListener(this);
		for (int i = 0; i < layoutStyles.size() && i < viewInfos.size(); i++) {
			layoutStyles.get(i).showDecorationOnScreen(viewInfos.get(i), this);
		}
	}

	/** Closes the guide. */
	public void dismiss() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (listener != null) {
			listener.dismiss();
		}
	}

	private RectF rectOf(ViewInfo info) {
		return new RectF(info.offsetX - info.paddingX - padding, info.offsetY - info.paddingY - padding,
				info.offsetX + info.width + info.paddingX + padding, info.offsetY + info.height + info.paddingY + padding);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchX = event.getRawX() - pointCorrect[0];
			touchY = event.getRawY() - pointCorrect[1];
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		boolean inside = false;
		for (ViewInfo info : viewInfos) {
			if (rectOf(info).contains(touchX, touchY)) {
				inside = true;
				break;
			}
		}
		dismiss();
		if (listener != null) {
			listener.areaClick(inside);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawARGB(overlayAlpha, 0, 0, 0);
		for (ViewInfo info : viewInfos) {
			RectF rect = rectOf(info);
			switch (shape) {
				case Circle:
					canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, clearPaint);
					break;
				case Oval:
					canvas.drawOval(rect, clearPaint);
					break;
				case RoundRect:
					canvas.drawRoundRect(rect, 12, 12, clearPaint);
					break;
				default:
					canvas.drawRect(rect, clearPaint);
					break;
			}
		}
	}
}
