/*
 * Shows a full-screen incoming-call screen that wakes and unlocks the display, shows who is
 * calling, and rings or vibrates until the call is dismissed. onCreate reads the caller's data,
 * starts the ringtone or vibration, and schedules an automatic finish. A local "stopdingcall"
 * broadcast can shorten or extend that finish to match the sender's ring time. Tapping the
 * knowcall view stops the alert and opens DingCallInfoActivity. onDestroy reverses what onCreate
 * set up: it cancels the animation, unregisters the receiver, clears the incoming flag and stops
 * the sound.
 */
package org.lanvavo.dingwork.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingCallManager;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.DingCallData;
import org.lanvavo.dingwork.entity.NoteName;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class IncomingCallActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Caller data, read from the "incall" parcelable extra in getExras; it stays null if the extra
	 * is absent.
	 */
	private DingCallData incall;

	private ImageView senderavatar;

	private View color_avatar;

	private ImageView color_img;

	private TextView avatar_name;

	/**
	 * Set only when the user taps knowcall; onDestroy calls loadandsetCallAlarm only while this is
	 * still false.
	 */
	private boolean knowed = false;

	private TextView sendername;

	private ImageView knowcall;

	private View sendinfolay;

	private Vibrator mVibrator;
	MediaPlayer mMediaPlayer;

	private Animation shakeAnim;

	private KeyguardManager km;

	/**
	 * Set in onCreate if the keyguard was showing at that point, and never reset.
	 */
	private boolean inkeyguard;

	private DingCallManager dingcallManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView comes before super.onCreate, and showinfo below uses incall and the
		// views, which are assigned only in getExras and findView.
		setContentView(R.layout.activity_incomingcall);
		super.onCreate(savedInstanceState);

		dingcallManager = DingCallManager.get(mappContext);
		// Cleared again in onDestroy, so the flag is set only while this screen exists.
		dingcallManager.setcall_incoming(true);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		showinfo();

		knowcall.setOnClickListener(this);

		Uri mNotificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		AudioManager audioManage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// This is the current ring-stream volume, not the maximum; when it is 0 the phone vibrates
		// instead of playing the ringtone.
		int maxVolume = audioManage
				.getStreamVolume(AudioManager.STREAM_RING);

		if (maxVolume != 0) {
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(IncomingCallActivity.this,
						mNotificationSound);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			// Loops the default ringtone until stopall stops and releases it.
			mMediaPlayer.setLooping(true);
			try {
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// Releasing and nulling the player here makes stopall skip it later.
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (IOException e) {
				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} else {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Repeat index 0 loops the whole pattern: 500 ms off, then 500 ms on, until stopall
			// cancels it.
			long[] pattern = { 500, 500 };
			mVibrator.vibrate(pattern, 0);
		}

		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		mFilter = new IntentFilter();
		mFilter.addAction("org.lanvavo.dingwork.stopdingcall");
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager.registerReceiver(mReceiver, mFilter);

		// Recorded so handleEvent can measure how long this screen has already rung.
		start_ring_time = System.currentTimeMillis();
		// An incall with alarmnum 100 closes itself after 8 seconds; any other call rings for up
		// to 60 seconds.
		if (incall.alarmnum == 100) {
			mHandler.postDelayed(runnable, 1000 * 8);
		} else {
			mHandler.postDelayed(runnable, 1000 * 60);
		}

		startSendingAnimation();

		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()) {
			inkeyguard = true;
		}
	}

	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private Handler mHandler = new Handler();
	private long start_ring_time;
	/**
	 * The timeout task; handleEvent may cancel and reschedule it with a new delay.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			finish();
		}
	};

	final void handleEvent(Intent intent) {
		final String action = intent.getAction();
		if ("org.lanvavo.dingwork.stopdingcall".equals(action)) {
			int killcallid = intent.getIntExtra("callid", 0);

			long killcalltime = intent.getLongExtra("stoptime", 0);

			// Events for other call ids are ignored.
			if (incall != null && incall.id == killcallid) {

				long curruntime = System.currentTimeMillis();
				long term_ring_time = killcalltime - incall.starttimetamp;

				long alarmrealylong = 0;
				// A sender ring span under 8 s or over 100 s is treated as 8 s. For example,
				// starttimetamp 10000 and stoptime 30000 give 20000 ms, which is kept.
				if (term_ring_time < 8000l || term_ring_time > 1000 * 100) {
					alarmrealylong = 8000l;
				} else {
					alarmrealylong = term_ring_time;
				}

				long ring_long = curruntime - start_ring_time;
				// The one-second margin finishes the screen when it is already close to the
				// target. Continuing the example: if it has rung for 5000 ms, 6000 < 20000, so
				// finish is rescheduled 15000 ms later.
				if (ring_long + 1000l >= alarmrealylong) {
					finish();
				} else {
					mHandler.removeCallbacks(runnable);
					mHandler.postDelayed(runnable, alarmrealylong - ring_long);
				}
			}
		}
	}

	private void showinfo() {
		if (incall != null) {
			setuseravatar();

			String nick_name = incall.fromninkname;

			ArrayList<NoteName> allnames = getApplicationContext()
					.getnote_names();
			if (allnames != null && allnames.size() > 0) {

				// The first note name whose uid matches the caller's id replaces the caller's
				// nickname.
				for (NoteName name : allnames) {
					if (name.getuid().equals(incall.fromid)) {
						nick_name = name.getnote_name();
						break;
					}
				}
			}

			sendername.setText(nick_name);

		}
	}

	private void setuseravatar() {
		String avatarurl = incall.fromavatar;
		if (!isNull(avatarurl)) {
			senderavatar.setVisibility(View.VISIBLE);
			color_avatar.setVisibility(View.GONE);
			loadImageOval_all(avatarurl, R.drawable.avator_up_img, senderavatar);
		} else {
			senderavatar.setVisibility(View.GONE);
			color_avatar.setVisibility(View.VISIBLE);
			String id = incall.fromid;
			// Without an avatar URL, the last character of fromid picks one of ten oval
			// backgrounds. For example, "1234" gives 4, which is bg_oval_4.
			String idlast = id.substring(id.length() - 1);
			int lastindex = Integer.parseInt(idlast);
			switch (lastindex) {
			case 0:
				color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			}

			String nick_name = incall.fromninkname;
			int nick_name_len = nick_name.length();

			// Only the last two characters of the nickname are shown in the coloured avatar, so
			// "Alexander" shows "er".
			if (nick_name.length() > 2) {
				nick_name = nick_name.substring(nick_name_len - 2);
			}

			avatar_name.setText(nick_name);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopSendingAnimation();

		// Reached when the screen closes without the user tapping knowcall, for example by
		// timeout, back key or broadcast.
		if (!knowed) {
			if (dingcallManager != null) {
				dingcallManager.loadandsetCallAlarm();
			}
		}

		if (mReceiver != null && broadcastManager != null)
			broadcastManager.unregisterReceiver(mReceiver);

		if (dingcallManager != null) {
			dingcallManager.setcall_incoming(false);
		}

		// Stops the sound and vibration; it does nothing if onClick already called it.
		stopall();

		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		// Back always closes the screen and reports the key as handled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	private void startSendingAnimation() {
		shakeAnim = AnimationUtils.loadAnimation(mappContext, R.anim.shake_y);
		sendinfolay.startAnimation(shakeAnim);
	}

	private void stopSendingAnimation() {
		// shakeAnim is null if onCreate never reached startSendingAnimation.
		if (shakeAnim != null)
			shakeAnim.cancel();
	}

	@Override
	protected void findView() {
		sendername = (TextView) findViewById(R.id.sendername);
		senderavatar = (ImageView) findViewById(R.id.senderavatar);
		knowcall = (ImageView) findViewById(R.id.knowcall);
		sendinfolay = findViewById(R.id.sendinfolay);
		color_avatar = findViewById(R.id.color_avatar);
		color_img = (ImageView) findViewById(R.id.color_img);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
	}

	@Override
	protected void getExras() {
		incall = mIntent.getParcelableExtra("incall");
	}

	@Override
	protected void setListener() {
		knowcall.setOnClickListener(this);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest dataBack) {
		switch (dataBack.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest dataBack) {
		switch (dataBack.getId()) {

		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest dataBack,
			BaseResult mBaseResult) {
		switch (dataBack.getId()) {

		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest dataBack,
			BaseResult mBaseResult) {
		switch (dataBack.getId()) {

		// Only request id 199 produces user feedback: a toast with the server's message.
		case 199:
			ToastUtil.showToast(mappContext, mBaseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.knowcall:
			stopall();

			// Set before finish so that onDestroy does not call loadandsetCallAlarm.
			knowed = true;

			// Dismisses the lock screen only if it was showing when the call arrived, so
			// DingCallInfoActivity can be seen.
			if (inkeyguard)
				km.newKeyguardLock("").disableKeyguard();

			Intent knowcall = new Intent(IncomingCallActivity.this,
					DingCallInfoActivity.class);

			knowcall.putExtra("id", incall.id);
			// Passes the call id and caller id and marks the call as needing an acknowledgement.
			knowcall.putExtra("mustsendknowed", true);
			knowcall.putExtra("fromid", incall.fromid);
			startActivity(knowcall);

			finish();

			break;

		default:
			break;
		}
	}

	/**
	 * Each field is nulled after it is stopped, so a second call from onDestroy after onClick does
	 * nothing.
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
	}

}
