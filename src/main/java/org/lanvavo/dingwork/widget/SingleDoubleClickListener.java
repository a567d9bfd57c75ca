/*
 * Touch listener that counts presses and, 400 ms after the first press, calls oneClick for one
 * press and doubleClick for two. It then clears pending checks and resets the count. Three or more
 * presses within that window call neither.
 */
package org.lanvavo.dingwork.widget;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 单击，双击点击事件处理
 */
public class SingleDoubleClickListener implements View.OnTouchListener {
	private Handler handler;
	private ClickCallBack clickCallBack;
	/**
	 * Delay in milliseconds for postDelayed. The field is static, so every instance shares it.
	 */
	private static int timeout = 400;
	private int clickCount = 0;

	/**
	 * 点击事件回调接口
	 */
	public interface ClickCallBack {
		void oneClick();
		void doubleClick();
	}

	public SingleDoubleClickListener(ClickCallBack clickCallBack) {
		this.clickCallBack = clickCallBack;
		handler = new Handler();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			clickCount++;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (clickCount == 1) {
						clickCallBack.oneClick();
					} else if (clickCount == 2) {
						clickCallBack.doubleClick();
					}
					// Removes the runnables posted by later presses, so each burst of presses is
					// reported only once.
					handler.removeCallbacksAndMessages(null);
					clickCount = 0;
				}
			}, timeout);
		}
		// Returning true consumes every touch event, so the view's own click handling never runs.
		return true;
	}
}
