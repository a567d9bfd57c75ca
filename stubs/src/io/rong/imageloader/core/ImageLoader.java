// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.imageaware.ImageAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.RongContext;

/** The kit's picture loader, handed on to Universal Image Loader (set up with defaults on first use). */
public class ImageLoader {
	private static ImageLoader sInstance;

	public static synchronized ImageLoader getInstance() {
		if (sInstance == null) sInstance = new ImageLoader();
		return sInstance;
	}

	private com.nostra13.universalimageloader.core.ImageLoader uil() {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// When the loader has never been initialised, it is set up here with the default
		// configuration on first use; Universal Image Loader's own calls fail when it is used
		// before init.
		if (!loader.isInited()) {
			Context context = RongContext.getInstance();
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		return loader;
	}

	public DiskCache getDiskCache() {
		return uil().getDiskCache();
	}

	public Bitmap loadImageSync(String uri) {
		return uil().loadImageSync(uri);
	}

	public void cancelDisplayTask(ImageAware imageAware) {
		uil().cancelDisplayTask(imageAware);
	}

	public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
		uil().displayImage(uri, imageAware, options == null ? null : options.options,
				listener == null ? null : new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					public void onLoadingStarted(String s, View view) { listener.onLoadingStarted(s, view); }

					public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
						listener.onLoadingFailed(s, view, new FailReason(reason));
					}

					public void onLoadingComplete(String s, View view, Bitmap bitmap) { listener.onLoadingComplete(s, view, bitmap); }

					public void onLoadingCancelled(String s, View view) { listener.onLoadingCancelled(s, view); }
				},
				progressListener == null ? null : new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
					public void onProgressUpdate(String s, View view, int current, int total) { progressListener.onProgressUpdate(s, view, current, total); }
				});
	}
}
