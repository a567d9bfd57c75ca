package org.lanvavo.dingwork.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.io.IOException;

/**
 * A voice reply: shows its length and plays the recording at the path it is given. States: WAIT
 * (nothing playing yet, e.g. while the file downloads), PLAY, and PLAY_STOP (paused, resumable).
 */
public class RecodePlayView2 extends AppCompatTextView {
	public static final int STATE_WAIT = 0;
	public static final int STATE_PLAY = 1;
	public static final int STATE_PLAY_STOP = 2;

	private int state = STATE_WAIT;
	private String path;
	private MediaPlayer player;
	private OnCompletePlayListener compltelisener;

	public RecodePlayView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the recording's length, e.g. "12''". */
	public void initview(String durationText) {
		setText(durationText);
	}

	public int getstate() {
		return state;
	}

	public void setstate(int state) {
		this.state = state;
	}

	public void setpath(String path) {
		this.path = path;
	}

	public void setcompltelisener(OnCompletePlayListener listener) {
		compltelisener = listener;
	}

	/** Plays from the start, or resumes when paused. */
	public void startplay() {
		if (state == STATE_PLAY_STOP && player != null) {
			player.start();
			state = STATE_PLAY;
			return;
		}
		release();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					release();
					state = STATE_WAIT;
					if (compltelisener != null) {
						compltelisener.onComplete();
					}
				}
			});
			player.prepare();
			player.start();
			state = STATE_PLAY;
		} catch (IOException e) {
			e.printStackTrace();
			release();
			state = STATE_WAIT;
		}
	}

	/** Stops and lets the recording go. */
	public void stopplay() {
		release();
		state = STATE_WAIT;
	}

	/** Pauses (when the screen goes to the background); startplay resumes. */
	public void onpause_stop() {
		if (player != null && state == STATE_PLAY) {
			player.pause();
			state = STATE_PLAY_STOP;
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public interface OnCompletePlayListener {
		void onComplete();
	}
}
