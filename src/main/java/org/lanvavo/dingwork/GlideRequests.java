package org.lanvavo.dingwork;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The request manager handed out by GlideApp.with: loads go to Glide's RequestManager for the
 * same context, activity, fragment or view, and so do clears of a view's pending load.
 */
public class GlideRequests {
	private final RequestManager requestManager;

	public GlideRequests(RequestManager requestManager) {
		this.requestManager = requestManager;
	}

	public RequestBuilder<Drawable> load(Object model) {
		return requestManager.load(model);
	}

	public void clear(View view) {
		requestManager.clear(view);
	}
}
