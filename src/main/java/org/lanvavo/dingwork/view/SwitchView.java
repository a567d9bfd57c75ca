/*
 * A single opened flag drives both the drawing and the callbacks. onDraw paints the track in the
 * on or off colour and puts the knob at the matching end. A click flips the flag, redraws, and
 * then reports the new state. setOpened and its two aliases change the flag and redraw, with no
 * callback.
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
 * An on/off switch drawn as a rounded track with a round knob. A tap flips it and then tells the
 * listener; setOpened / setSwitch / toggleSwitch set the state from code without telling it.
 */
public class SwitchView extends View {
	private static final int COLOR_ON = Color.parseColor("#4CD864");
	private static final int COLOR_OFF = Color.parseColor("#E3E3E3");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean opened;
	private OnStateChangedListener listener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag flips before the listener runs, so isOpened inside the callback already
				// reports the new state.
				opened = !opened;
				invalidate();
				if (listener != null) {
					if (opened) {
						listener.toggleToOn(SwitchView.this);
					} else {
						listener.toggleToOff(SwitchView.this);
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 51 by 31 dp, which resolveSize keeps unless the parent's spec fixes
		// or caps it; for example, density 2.0 asks for 102 by 62 px.
		setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
				resolveSize((int) (31 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A corner radius of half the height gives the track fully round ends.
		float r = h / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(opened ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob is smaller than the half-height by 6 percent of the height, which leaves a rim;
		// for example, h = 62 gives r = 31 and a knob radius of about 27.3.
		float knob = r - h * 0.06f;
		// The knob centre sits one radius in from either end, so it touches the right end when on
		// and the left end when off.
		canvas.drawCircle(opened ? w - r : r, r, knob, paint);
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
		invalidate();
	}

	public void setSwitch(boolean opened) {
		setOpened(opened);
	}

	public void toggleSwitch(boolean opened) {
		setOpened(opened);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}
}
