// Stand-in for the AndroidVideoCache library (com.danikula.videocache, not served here): only the members this app calls.
package com.danikula.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps media URLs in a disk cache (the app's cache folder, "video-cache"). getProxyUrl gives the cached
 * file once a URL is fully cached; before that it gives the URL itself, to play from the network, and
 * fetches it into the cache in the background, telling the URL's listeners the percentage cached.
 */
public class HttpProxyCacheServer {

	private final File cacheRoot;
	private final Map<String, List<CacheListener>> listeners = new HashMap<>();
	private final Set<String> fetching = new HashSet<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpProxyCacheServer(Context context) {
		cacheRoot = new File(context.getCacheDir(), "video-cache");
	}

	public String getProxyUrl(String url) {
		File file = cacheFile(url);
		if (file.exists()) {
			notifyListeners(file, url, 100);
			return file.getAbsolutePath();
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			fetch(url);
		}
		return url;
	}

	public boolean isCached(String url) {
		return cacheFile(url).exists();
	}

	public synchronized void registerCacheListener(CacheListener cacheListener, String url) {
		List<CacheListener> list = listeners.get(url);
		if (list == null) {
			list = new ArrayList<>();
			listeners.put(url, list);
		}
		list.add(cacheListener);
	}

	public synchronized void unregisterCacheListener(CacheListener cacheListener) {
		for (List<CacheListener> list : listeners.values()) {
			list.remove(cacheListener);
		}
	}

	private File cacheFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			String name = String.format("%032x", new BigInteger(1, digest));
			int dot = url.lastIndexOf('.');
			int slash = url.lastIndexOf('/');
			String extension = dot > slash && url.length() - dot <= 5 ? url.substring(dot) : "";
			return new File(cacheRoot, name + extension);
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void notifyListeners(final File file, final String url, final int percents) {
		final List<CacheListener> list;
		synchronized (this) {
			List<CacheListener> registered = listeners.get(url);
			list = registered == null ? new ArrayList<CacheListener>() : new ArrayList<>(registered);
		}
		if (list.isEmpty()) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (CacheListener listener : list) {
					listener.onCacheAvailable(file, url, percents);
				}
			}
		});
	}

	/**
	 * The whole URL is downloaded at once on its own thread and the cache has no size limit here,
	 * whereas the library starts caching only when the player requests its proxy URL and by
	 * default trims the cache to a total size.
	 */
	private void fetch(final String url) {
		synchronized (this) {
			if (!fetching.add(url)) {
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File target = cacheFile(url);
				File partial = new File(target.getPath() + ".download");
				try {
					cacheRoot.mkdirs();
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					long total = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(partial);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int lastPercent = -1;
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
							done += n;
							int percent = total > 0 ? (int) (done * 100 / total) : 0;
							if (percent != lastPercent && percent < 100) {
								lastPercent = percent;
								notifyListeners(partial, url, percent);
							}
						}
					} finally {
						out.close();
						in.close();
						connection.disconnect();
					}
					if (partial.renameTo(target)) {
						notifyListeners(target, url, 100);
					}
				} catch (IOException e) {
					partial.delete();
				} finally {
					synchronized (HttpProxyCacheServer.this) {
						fetching.remove(url);
					}
				}
			}
		}).start();
	}
}
