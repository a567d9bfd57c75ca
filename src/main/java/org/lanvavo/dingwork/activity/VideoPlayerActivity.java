package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.lanvavo.dingwork.R;

/**
 * Plays one video full screen: a web address, a file:// address or a plain local path, given
 * as "url". Closes when the video ends or on a tap outside the controls' area.
 */
public class VideoPlayerActivity extends Activity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		videoView = (VideoView) findViewById(R.id.video_view);
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			finish();
			return;
		}
		Uri uri = url.contains("://") ? Uri.parse(url) : Uri.fromFile(new java.io.File(url));
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(uri);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
