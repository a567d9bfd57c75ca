/*
 * Shows the wall-clock time in a text view through a runnable that reposts itself while the view
 * is attached. Attaching sets ticking and runs the tick once; detaching clears the flag and
 * removes the pending post, so no tick outlives the view.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A text view showing the current time (HH:mm:ss), refreshed every second while it is attached
 * to a window.
 */
public class MyDigitalClock extends TextView {
	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private final Handler handler = new Handler();
	private boolean ticking;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (!ticking) {
				return;
			}
			setText(format.format(new Date()));
			long now = SystemClock.uptimeMillis();
			// Aims the next tick at the next whole second of uptime. For example, now = 12345 ms
			// posts at 12345 + 655 = 13000.
			handler.postAtTime(this, now + (1000 - now % 1000));
		}
	};

	public MyDigitalClock(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ticking = true;
		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ticking = false;
		handler.removeCallbacks(ticker);
	}
}
