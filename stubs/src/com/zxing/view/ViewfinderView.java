// Stand-in for the app's copy of the ZXing capture code (com.zxing, not served here): only the members this
// app calls.
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

/**
 * Dims the screen outside the camera's scanning square and marks the square's corners.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the dimmed surround and the four corner marks are drawn, once per invalidate;
		// ZXing's capture viewfinder also draws a scanning laser line and possible result points
		// and keeps scheduling its own redraws.
		CameraManager manager = CameraManager.get();
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		float density = getResources().getDisplayMetrics().density;
		float len = 20 * density;
		float th = 3 * density;
		paint.setColor(Color.parseColor("#49C3C8"));
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + th, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + th, frame.top + len, paint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + th, paint);
		canvas.drawRect(frame.right - th, frame.top, frame.right, frame.top + len, paint);
		canvas.drawRect(frame.left, frame.bottom - th, frame.left + len, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + th, frame.bottom, paint);
		canvas.drawRect(frame.right - len, frame.bottom - th, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - th, frame.bottom - len, frame.right, frame.bottom, paint);
	}
}
