/*
 * Shows the same work-item alarm layout over the lock screen, but starts the sound in onStart
 * rather than onCreate, so the ringtone or vibration begins again each time the screen becomes
 * visible and the 30-second silencing timer is reposted with it. onStop and both buttons call
 * stopall, which stops sound and vibration and releases the static wake lock. The go button also
 * disables the keyguard through a KeyguardLock before opening the home page or task detail, and
 * onDestroy re-enables it. The handler created in onCreate is shared by onStart, onStop and the
 * button listeners.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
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

public class ExeTxAlarmLockActivity extends Activity {
	private MediaPlayer mMediaPlayer;
	/**
	 * Static and separate from the other alarm activity's lock; a new instance of this class
	 * releases a lock still held by a previous one.
	 */
	static PowerManager.WakeLock sCpuWakeLock;
	private Vibrator mVibrator;
	private String workinfo_id, workinfo_content, fromninkname, msgstr;
	private TextView sendername, content, msg, btn_cancel, btn_go;
	private RelativeLayout rootlay;
	private Handler handler;
	/**
	 * Wait 500 ms, vibrate 500 ms, repeated from index 0 until cancel is called.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };
	private KeyguardManager km;
	private KeyguardLock kl;
	private boolean inkeyguard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// "keyguard" is the value of Context.KEYGUARD_SERVICE.
		km = (KeyguardManager) getSystemService("keyguard");
		// Set to true and never changed in this class, so gotoworkdetail always disables the
		// keyguard.
		inkeyguard = true;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		// Show over the lock screen, turn the screen on and keep it on
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP lights the screen as soon as the lock is
		// taken. The lock is released in stopall, or by the next alarm before it takes its own.
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld())
			sCpuWakeLock.release();
		sCpuWakeLock = pm.newWakeLock(flags, "myalarm");
		sCpuWakeLock.acquire();
		getExras();
		setContentView(R.layout.activity_exetx_alarm);
		findView();
		setListener();
		// Created here because onStart, which runs after onCreate, uses the handler at once.
		handler = new Handler();
		handler.postDelayed(runnable, 30000);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Removing first leaves only one pending timer, so the 30 seconds restart from each
		// onStart.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 30000);
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		try {
			AudioManager mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
			int current = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			// Zero alarm volume selects vibration instead of the looping ringtone.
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
			// Errors while setting up the player are logged and onStart carries on.
			Log.w("myalarm", "Exception  e=" + e);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		stopall();
		handler.removeCallbacks(runnable);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// kl is only set in gotoworkdetail, so the keyguard is re-enabled only when this screen
		// disabled it.
		if (kl != null)
			kl.reenableKeyguard();
		super.onDestroy();
	}
	/**
	 * Fields are set to null after release, so repeated calls from the timer, the buttons and
	 * onStop do nothing after the first.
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
				// Stopping here silences the alarm at the tap instead of waiting for onStop after
				// finish.
				stopall();
				handler.removeCallbacks(runnable);
				finish();
			}
		});
		btn_go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopall();
				handler.removeCallbacks(runnable);
				gotoworkdetail();
			}
		});
		sendername.setText(fromninkname);
		msg.setText(msgstr);
	}

	private void gotoworkdetail() {
		// Disabling the keyguard lets the task or home screen open without unlocking first;
		// onDestroy enables it again.
		if (inkeyguard) {
			kl = km.newKeyguardLock("");
			kl.disableKeyguard();
		}
		// Only the exact string "0" opens FirstPageActivity; any other id, including null, goes to
		// the task detail screen.
		if ("0".equals(workinfo_id)) {
			Intent intent = new Intent(this, FirstPageActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		} else {
			TaskInfoNewActivity.startAction(this, workinfo_id);
			finish();
		}
		Log.w("ExeTxAlarmLockActivity", "gotoworkdetail");
	}

}
