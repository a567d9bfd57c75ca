/*
 * Previews a picked video before it is returned to the caller. It reads the item and an optional
 * size limit from the intent and shows a thumbnail loaded from the video file. Send returns the
 * item with RESULT_OK. A positive limit that is exceeded disables send and shows the limit, and
 * the play button appears only after the thumbnail loads and opens the player with the video path.
 */
package com.brirobex.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;

import java.io.File;

import org.lanvavo.dingwork.BaseFloatActivity;
import org.lanvavo.dingwork.activity.VideoPlayerActivity;

/**
 * 类Description:视频发送预览
 */
public class VideoPreViewActivity extends BaseFloatActivity {
	private VideoSelActivity.VideoItem videoItem;
	private ImageView thumbnailView;
	private ImageView backButton;
	private Button sendButton;
	private ImageView playButton;
	private TextView maxHintText;
	private long maxSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(org.lanvavo.dingwork.R.layout.activity_videopreview);
		if (Build.VERSION.SDK_INT >= 18) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		videoItem = (VideoSelActivity.VideoItem) getIntent().getParcelableExtra("item");
		// A missing "maxsize" gives 0, which turns the size check off.
		maxSize = getIntent().getLongExtra("maxsize", 0);
		thumbnailView = (ImageView) findViewById(org.lanvavo.dingwork.R.id.videopre);
		playButton = (ImageView) findViewById(org.lanvavo.dingwork.R.id.video_play);
		sendButton = (Button) findViewById(io.rong.sight.R.id.send);
		maxHintText = (TextView) findViewById(org.lanvavo.dingwork.R.id.maxhint);
		backButton = (ImageView) findViewById(io.rong.sight.R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both callbacks return false so Glide still handles the image itself; play becomes
		// visible only on success, so a failed thumbnail leaves the play button hidden.
		Glide.with(this).load(Uri.fromFile(new File(videoItem.path)))
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource,
											   Object model,
											   Target<Drawable> target,
											   DataSource dataSource,
											   boolean isFirstResource) {
						playButton.setVisibility(View.VISIBLE);
						return false;
					}
					@Override
					public boolean onLoadFailed(GlideException e, Object model,
										Target<Drawable> target,
										boolean isFirstResource) {
						return false;
					}
				}).into(thumbnailView);
		if (maxSize > 0) {
			if (videoItem.getSize() > maxSize) {
				// The shift by 20 divides by 1048576, treating maxSize as bytes and dropping any
				// fraction, e.g. 15728640 gives "15M".
				maxHintText.setText("上传视频大小不能超过" + (maxSize >> 20) + "M");
				maxHintText.setVisibility(View.VISIBLE);
				// Disabling send is the only thing that stops an oversized video from being
				// returned.
				sendButton.setEnabled(false);
			} else {
				maxHintText.setVisibility(View.INVISIBLE);
			}
		} else {
			maxHintText.setVisibility(View.INVISIBLE);
		}
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The same item goes back under "item", for the caller to read after RESULT_OK.
				intent.putExtra("item", videoItem);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
	}

	private void playVideo() {
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		// The player receives the local file path under the "url" key.
		intent.putExtra("url", videoItem.getPath());
		startActivity(intent);
	}
}
