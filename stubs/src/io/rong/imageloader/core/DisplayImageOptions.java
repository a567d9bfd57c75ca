// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

/** Display options, handed on to Universal Image Loader's. */
public class DisplayImageOptions {
	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder resetViewBeforeLoading(boolean reset) { builder.resetViewBeforeLoading(reset); return this; }
		public Builder cacheInMemory(boolean cache) { builder.cacheInMemory(cache); return this; }
		public Builder cacheOnDisk(boolean cache) { builder.cacheOnDisk(cache); return this; }
		public Builder bitmapConfig(Bitmap.Config config) { builder.bitmapConfig(config); return this; }
		public Builder showImageForEmptyUri(Drawable drawable) { builder.showImageForEmptyUri(drawable); return this; }
		public Builder showImageOnFail(Drawable drawable) { builder.showImageOnFail(drawable); return this; }
		public Builder showImageOnLoading(Drawable drawable) { builder.showImageOnLoading(drawable); return this; }
		public Builder handler(Handler handler) { builder.handler(handler); return this; }

		public DisplayImageOptions build() { return new DisplayImageOptions(builder.build()); }
	}
}
