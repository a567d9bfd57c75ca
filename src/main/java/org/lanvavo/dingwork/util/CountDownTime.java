/*
 * Runs a 60-second countdown for a resend-verification-code control. It shows the seconds left and
 * makes the again view unclickable until time runs out, then hides the counter and shows the
 * send-again label. Each startTime call creates and starts its own timer, which is not kept
 * anywhere.
 */
package org.lanvavo.dingwork.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

/**
 * 获取验证码按钮倒计时
 * @ClassName: CountDownTime
 */
public class CountDownTime extends BaseRequest{

	private static final int size = 60;
	private Context mContext;
	private TextView second;
	private TextView send;
	private TextView timeunit;
	private View again;
	
	public CountDownTime(Context ctx, TextView second, TextView send,TextView timeunit, View again) {
		super();
		this.again=again;
		this.second=second;
		this.send=send;
		this.timeunit=timeunit;
		this.again=again;
		this.mContext = ctx;
	}

	public void startTime(){
		// The total is 60,000 ms, with a tick every 1,000 ms.
		CountDownTimer countDownTimer = new CountDownTimer(1000 * size, 1000) {
			
			@Override
			public void onFinish() {
				second.setVisibility(View.GONE);
				timeunit.setVisibility(View.GONE);
				send.setVisibility(View.VISIBLE);
				send.setText(R.string.send_again);
				again.setClickable(true);
			}
			
			@Override
			public void onTick(long millisUntilFinished) {
				second.setVisibility(View.VISIBLE);
				timeunit.setVisibility(View.VISIBLE);
				// Remaining milliseconds are cut to whole seconds, so 59,400 ms shows 59.
				second.setText(String.valueOf(millisUntilFinished/1000));
				send.setVisibility(View.GONE);
				again.setClickable(false);
			}
		};
		
		countDownTimer.start();
	}

}
