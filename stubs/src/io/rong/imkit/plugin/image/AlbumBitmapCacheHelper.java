// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.plugin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decodes album pictures off the main thread and keeps those on show in memory. */
public class AlbumBitmapCacheHelper {
	private static AlbumBitmapCacheHelper sInstance;

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final List<String> showList = new ArrayList<String>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler main = new Handler(Looper.getMainLooper());

	public interface ILoadImageCallback {
		void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects);
	}

	public static synchronized void init(Context context) {
		if (sInstance == null) sInstance = new AlbumBitmapCacheHelper();
	}

	public static AlbumBitmapCacheHelper getInstance() {
		return sInstance;
	}

	public void uninit() {
		synchronized (AlbumBitmapCacheHelper.class) {
			cache.clear();
			showList.clear();
			sInstance = null;
		}
	}

	public void addPathToShowlist(String path) {
		synchronized (cache) {
			if (!showList.contains(path)) showList.add(path);
		}
	}

	/** The cached bitmap, or null while it is decoded; the callback then gets it on the main thread. */
	public Bitmap getBitmap(final String path, final int width, final int height, final ILoadImageCallback callback, final Object... objects) {
		synchronized (cache) {
			Bitmap b = cache.get(path);
			if (b != null) return b;
		}
		executor.execute(new Runnable() {
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (width > 0 && height > 0) {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					int sample = 1;
					while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2;
					options = new BitmapFactory.Options();
					options.inSampleSize = sample;
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				synchronized (cache) {
					if (bitmap != null && showList.contains(path)) cache.put(path, bitmap);
				}
				main.post(new Runnable() {
					public void run() {
						if (callback != null) callback.onLoadImageCallBack(bitmap, path, objects);
					}
				});
			}
		});
		return null;
	}
}
