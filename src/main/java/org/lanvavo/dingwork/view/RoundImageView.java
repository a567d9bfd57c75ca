/*
 * Clips the canvas before the ImageView draws. onDraw builds either a circle or a
 * rounded-rectangle path according to type, clips to it, and then lets the superclass draw the
 * image. The setters store the shape or radius and request a redraw only when the value actually
 * changes.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import org.lanvavo.dingwork.util.BaseUtil;

/**
 * An image clipped to a circle (type 0, the default, for avatars) or to a rounded rectangle
 * (type 1) whose corner radius is set in dp.
 */
public class RoundImageView extends AppCompatImageView {
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private int type = TYPE_CIRCLE;
	private float borderRadius;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default radius is 10 dp; only the rounded type uses it.
		borderRadius = BaseUtil.dip2px(context, 10);
	}

	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			invalidate();
		}
	}

	/** The corner radius of type 1, in dp. */
	public void setBorderRadius(int borderRadius) {
		// The comparison is made after converting to pixels, so setting the same dp value again
		// causes no redraw.
		float px = BaseUtil.dip2px(getContext(), borderRadius);
		if (this.borderRadius != px) {
			this.borderRadius = px;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		int width = getWidth();
		int height = getHeight();
		Path path = new Path();
		if (type == TYPE_CIRCLE) {
			// The circle uses the shorter side; for example, a 100 x 80 view gets radius 40
			// centred at (50, 40), and the wider sides are cut off.
			path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		} else {
			path.addRoundRect(new RectF(0, 0, width, height), borderRadius, borderRadius, Path.Direction.CW);
		}
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
