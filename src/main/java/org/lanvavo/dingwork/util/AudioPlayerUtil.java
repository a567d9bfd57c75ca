/*
 * Plays a recorded audio file through AudioService and shows its progress in an
 * AudioPlayPopupWindow. The constructor binds the service, and startAudioPlayer does nothing until
 * onServiceConnected has stored the binder. The service reports play time and completion through
 * the callback installed at connection, and dismissing the popup stops playback. destroyService
 * unbinds the service.
 */
package org.lanvavo.dingwork.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import org.lanvavo.dingwork.service.AudioService;
import org.lanvavo.dingwork.view.AudioPlayPopupWindow;

public class AudioPlayerUtil {
	private Context mContext;
	private AudioService.MyBinder mRecordAudioBinder;
	private AudioPlayPopupWindow mPlayWindow;
	private MediaPlayer mPlayer;
	private AudioService.AudioRecordCallback mCallback;

	/**
	 * Binding is asynchronous, so right after construction both the binder and the player are
	 * still null.
	 */
	public AudioPlayerUtil(Context context) {
		context.bindService(new Intent(context, AudioService.class), conn, Context.BIND_AUTO_CREATE);
		mContext = context;
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mRecordAudioBinder = (AudioService.MyBinder) service;

			// A callback from setAudioRecordCallback is used only if it was set before the
			// connection arrives; one set later is never passed to the service.
			mRecordAudioBinder.getService().setAudioRecordCallBack(mCallback == null ? new progressCallback() : mCallback);
			mPlayer = mRecordAudioBinder.getMediaPlayer();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * Default callback: it moves the popup seekbar with each reported play time and closes the
	 * popup when playback completes.
	 */
	private class progressCallback implements AudioService.AudioRecordCallback {

		@Override
		public void recordProgress(Message msg, String file) {

		}

		@Override
		public void updateMediaPlayTime(int time) {
			if (mPlayWindow != null) {
				mPlayWindow.updateSeekbar(time);
			}

		}

		@Override
		public void onMediaPlayComplete() {
			if (null != mPlayWindow) {
				mPlayWindow.dimiss();
				// Clearing the reference makes later time updates a no-op.
				mPlayWindow = null;
			}
		}

	}

	public void setAudioRecordCallback(AudioService.AudioRecordCallback callback) {
		mCallback = callback;
	}

	/**
	 * 显示播放窗口并从头开始播放
	 */
	public void startAudioPlayer(View view, final String audiopath, final int maxtime) {

		// Without a connected binder, the call is silently ignored.
		if (mRecordAudioBinder != null) {
			mPlayWindow = new AudioPlayPopupWindow(mContext, view);
			mPlayWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					stop_audio_player();
				}
			});
			mPlayWindow.setSeekBarChangedCallback(new SeekbarDragCallback());
			mPlayWindow.setMaxTime(maxtime);
			mPlayWindow.settooglelisner(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the toggle restarts the file and seeks to the seekbar's current
					// position; unchecking it stops playback.
					if (isChecked) {
						start_audio_player(mPlayWindow.getSeekProgress(), audiopath);
					} else {

						stop_audio_player();
					}
				}
			});
			mPlayWindow.show();
			start_audio_player(0, audiopath);

		}
	}

	private class SeekbarDragCallback implements AudioPlayPopupWindow.SeekBarChangedCallback {

		@Override
		public void onPlayerTimeSeek(int progress) {
			if (mRecordAudioBinder != null) {
				mRecordAudioBinder.seekMediaPlayer(progress);
			}
		}

	}

	/**
	 * Starts the file from the beginning and then seeks to progress in milliseconds; the binder
	 * must already be non-null.
	 */
	private void start_audio_player(int progress, String audioPath) {
		mRecordAudioBinder.startPlayMedia(audioPath);
		mRecordAudioBinder.seekMediaPlayer(progress);
	}

	private void stop_audio_player() {
		if (mRecordAudioBinder != null) {
			mRecordAudioBinder.stopPlayMedia();
		}
	}
	
	public void UpdateProgress(int position){
		if(mPlayWindow != null){
			mPlayWindow.updateSeekbar(position);
		}
	}

	// 暂停播放录音
	public boolean stopall() {
		// Returns true only when a visible popup was closed, which also ends playback through its
		// dismiss listener.
		if (mPlayWindow != null && mPlayWindow.isShowing()) {
			mPlayWindow.dimiss();
			return true;
		} else {
			return false;
		}

	}

	public MediaPlayer getmPlayer() {
		return mPlayer;
	}

	// 在不使用时解绑服务
	public void destroyService() {
		// Unbinds the connection made in the constructor; mContext is the same context that bound
		// it.
		if (conn != null) {
			mContext.unbindService(conn);
		}
	}
}
