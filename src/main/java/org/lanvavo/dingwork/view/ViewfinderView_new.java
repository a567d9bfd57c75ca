package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame drawn over the camera picture of the card scanner: corner marks around the whole view,
 * inside which the card is to be held.
 */
public class ViewfinderView_new extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView_new(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#49C3C8"));
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float len = 20 * density;
		float th = 3 * density;
		float w = getWidth();
		float h = getHeight();
		// top left, top right, bottom left, bottom right
		canvas.drawRect(0, 0, len, th, paint);
		canvas.drawRect(0, 0, th, len, paint);
		canvas.drawRect(w - len, 0, w, th, paint);
		canvas.drawRect(w - th, 0, w, len, paint);
		canvas.drawRect(0, h - th, len, h, paint);
		canvas.drawRect(0, h - len, th, h, paint);
		canvas.drawRect(w - len, h - th, w, h, paint);
		canvas.drawRect(w - th, h - len, w, h, paint);
	}
}
