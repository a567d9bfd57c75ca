package org.lanvavo.dingwork.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the playback speed ("1.0X"); each tap moves to the next speed of 0.75, 1.0, 1.25, 1.5
 * and 2.0 (then back to the first) and reports it.
 */
public class PlayerSpeedSelTextView extends AppCompatTextView {
	private static final float[] SPEEDS = {0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
	private int index = 1;
	private OnSpeedChangeListener speedChangeListener;

	public PlayerSpeedSelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showSpeed();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				index = (index + 1) % SPEEDS.length;
				showSpeed();
				if (speedChangeListener != null) {
					speedChangeListener.getSpeed(SPEEDS[index]);
				}
			}
		});
	}

	/** Shows the given speed (the nearest of the offered ones). */
	public void setSelSpeed(float speed) {
		int nearest = 0;
		for (int i = 1; i < SPEEDS.length; i++) {
			if (Math.abs(SPEEDS[i] - speed) < Math.abs(SPEEDS[nearest] - speed)) {
				nearest = i;
			}
		}
		index = nearest;
		showSpeed();
	}

	public void setSpeedChangeListener(OnSpeedChangeListener listener) {
		speedChangeListener = listener;
	}

	private void showSpeed() {
		setText(SPEEDS[index] + "X");
	}

	public interface OnSpeedChangeListener {
		void getSpeed(float speed);
	}
}
