/*
 * Holds video thumbnails in one process-wide LruCache that every caller shares. cache(path) queues
 * the thumbnail work on AsyncTask's thread pool and puts the result in the cache, while get(path)
 * reads it and returns null until that work has finished. The instance is made lazily by init or
 * getInstance, whichever is called first.
 */
package com.brirobex.photopicker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;

/**
 * Keeps video thumbnails in memory (an eighth of the app's memory at most): cache(path) makes
 * the thumbnail of a video in the background, get(path) returns it once made, clear() frees all.
 */
public class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, Bitmap> memory;

    private ImageCache() {
        // The cache capacity is in kilobytes: with a 256 MB heap limit, 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memory = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are counted in kilobytes to match the capacity's unit, and the least
                // recently used thumbnails are dropped once the total passes it.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap get(String path) {
        return memory.get(path);
    }

    public void cache(final String path) {
        if (path == null || memory.get(path) != null) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread. A file that yields no thumbnail is not stored, so
                // a later call tries again.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumb != null) {
                    memory.put(path, thumb);
                }
            }
        });
    }

    public void clear() {
        memory.evictAll();
    }
}
