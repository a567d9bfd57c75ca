/*
 * Presents a full-screen alarm for a work item described by intent extras. It wakes and lights the
 * screen with a wake lock, then plays the default alarm ringtone in a loop on the alarm stream, or
 * vibrates when that stream's volume is zero or player setup throws. A Handler callback after 30
 * seconds and onStop both call stopall, which silences the alarm and releases the wake lock while
 * the screen stays up. The cancel button only finishes; the go button opens the home page or a
 * task detail screen chosen by workinfo_id.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;

public class ExeTxAlarmActivity extends Activity {
	private MediaPlayer mMediaPlayer;
	/**
	 * Static so that a later alarm of this class can find and release a lock still held by an
	 * earlier one; stopall sets it back to null.
	 */
	static PowerManager.WakeLock sCpuWakeLock;
	private Vibrator mVibrator;
	private String workinfo_id, workinfo_content, fromninkname, msgstr;
	private TextView sendername, content, msg, btn_cancel, btn_go;
	private RelativeLayout rootlay;
	private Handler handler;

	/**
	 * Passed to vibrate with repeat index 0: wait 500 ms, vibrate 500 ms, then loop back to the
	 * start until cancel is called.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		// Show over the lock screen, turn the screen on and keep it on
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is taken. ON_AFTER_RELEASE
		// keeps it lit briefly after release. The lock is released in stopall, or by the next
		// alarm before it takes its own.
		int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
		// Without this release, the assignment below would drop the only reference to a lock that
		// is still held, and stopall could no longer free it.
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld())
			sCpuWakeLock.release();
		sCpuWakeLock = pm.newWakeLock(flags, "myalarm");
		sCpuWakeLock.acquire();
		// getExras must come before setListener, which reads the extras, and findView must follow
		// setContentView so findViewById can locate the views that setListener fills in.
		getExras();
		setContentView(R.layout.activity_exetx_alarm);
		findView();
		setListener();
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		try {
			AudioManager mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
			int current = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			// A muted alarm stream switches the alarm from sound to vibration.
			if (current != 0) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, alert);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else {
				mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				mVibrator.vibrate(sVibratePattern, 0);
			}
		} catch (Exception e) {
			Log.w("myalarm", "Exception  e=" + e);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (mVibrator == null) {
				mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				mVibrator.vibrate(sVibratePattern, 0);
			}
		}
		handler = new Handler();
		// Silences the alarm after 30000 ms, that is 30 seconds, without closing the screen.
		handler.postDelayed(runnable, 30000);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		// Leaving the screen stops the alarm; removing the pending callback keeps the timer from
		// firing after the activity has stopped.
		stopall();
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	/**
	 * Each resource is set to null after it is released, so a second call, for example the timer
	 * followed by onStop, finds nothing left and does nothing.
	 */
	private void stopall() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			stopall();
		}
	};

	protected void findView() {
		sendername = (TextView) findViewById(R.id.sendername);
		content = (TextView) findViewById(R.id.workcontent);
		msg = (TextView) findViewById(R.id.huibaotxt);
		btn_cancel = (TextView) findViewById(R.id.cancel);
		btn_go = (TextView) findViewById(R.id.ok);
		rootlay = (RelativeLayout) findViewById(R.id.rootlay);
	}

	protected void getExras() {
		workinfo_id = getIntent().getStringExtra("workinfo_id");
		workinfo_content = getIntent().getStringExtra("workinfo_content");
		fromninkname = getIntent().getStringExtra("fromninkname");
		msgstr = getIntent().getStringExtra("msg");
	}

	protected void setListener() {
		if (workinfo_content != null)
			content.setText(workinfo_content);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoworkdetail();
			}
		});
		sendername.setText(fromninkname);
		msg.setText(msgstr);

	}

	private void gotoworkdetail() {
		// Comparing from the literal side keeps a missing workinfo_id from throwing and sends it
		// to the else branch; only the exact string "0" opens FirstPageActivity with the given
		// transition.
		if ("0".equals(workinfo_id)) {
			Intent intent = new Intent(this, FirstPageActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		} else {
			TaskInfoNewActivity.startAction(this, workinfo_id);
			finish();
		}
		Log.w("ExeTxAlarmActivity", "gotoworkdetail");
	}

}
