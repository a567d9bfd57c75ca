/*
 * Runs a 60-second resend countdown: run loops on a worker thread, sleeping one second per step,
 * and posts each remaining count to a Handler that shows it in second and makes again unclickable.
 * When the count reaches zero, or setNoRunable sets it to zero, a final message hides the count,
 * shows the send-again text and makes again clickable.
 */
package org.lanvavo.dingwork.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class Time extends BaseRequest implements Runnable {
	private volatile int set;
	private TextView second;
	private View again;
	private TextView send;
	private TextView timeunit;
	private Handler mHandler;
	private Context mContext;
	private static final int size = 60;

	public Time(Context context, final TextView second, final TextView send,
			final TextView timeunit, View again) {
		this.again = again;
		this.second = second;
		this.send = send;
		this.timeunit = timeunit;
		this.again = again;
		mContext = context;
		set = size;
		// Built with no Looper argument, so it binds to the Looper of the thread running the
		// constructor; view updates therefore need construction on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					second.setVisibility(View.VISIBLE);
					timeunit.setVisibility(View.VISIBLE);
					second.setText(String.valueOf(msg.arg1));
					send.setVisibility(View.GONE);
					Time.this.again.setClickable(false);
					break;
				case 1:
					second.setVisibility(View.GONE);
					timeunit.setVisibility(View.GONE);
					send.setVisibility(View.VISIBLE);
					send.setText(R.string.send_again);
					Time.this.again.setClickable(true);
					break;
				}
				super.handleMessage(msg);
			}

		};

	}

	private boolean isRun() {
		return (set <= size && set >= 1);
	}

	public void setNoRunable() {
		set = 0;
	}

	@Override
	public void run() {
		// Posts 60, 59, and so on down to 1, each after a one-second sleep; after the 60th post
		// set is 0 and the loop ends.
		while (isRun()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.arg1 = set;
			mHandler.sendMessage(msg);
			set--;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = set;
		mHandler.sendMessage(msg);
	}

}
