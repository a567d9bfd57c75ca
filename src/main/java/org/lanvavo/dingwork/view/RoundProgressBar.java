/*
 * setProgress clamps the value to 0 to 100 and posts a redraw, so it can be called off the UI
 * thread. onDraw paints a grey full ring, then a coloured arc over it whose sweep follows the
 * stored progress.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100).
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = paint.getStrokeWidth();
		// The radius is pulled in by half the stroke so that the stroke stays inside the view; for
		// example, 100 px wide with an 8 px stroke gives radius 46.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.parseColor("#49C3C8"));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at -90 degrees, the top, and its sweep is progress/100 of a full turn;
		// for example, 25 gives 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
