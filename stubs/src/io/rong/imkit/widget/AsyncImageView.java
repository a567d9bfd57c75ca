// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** An ImageView that loads a picture from a url (through Glide). */
public class AsyncImageView extends ImageView {
	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows defaultRes until (or unless) the picture at url loads. */
	public void setAvatar(String url, int defaultRes) {
		setImageResource(defaultRes);
		if (url != null && url.length() > 0) {
			Glide.with(getContext()).load(Uri.parse(url)).into(this);
		}
	}
}
