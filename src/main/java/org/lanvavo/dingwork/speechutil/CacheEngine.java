/*
 * Turns local images into PNG thumbnails whose longer side is at most 400 px. Each one is checked
 * in DiskCache first and stored there after it is made. getLocalImgsMany2 emits one byte array per
 * path, in the list's order. Each thumbnail is built on the IO scheduler, and concatMap starts the
 * next path only after the current one finishes, so images are processed one at a time. Caching
 * works only after DiskCache.open has been called. Until then, every thumbnail is rebuilt from the
 * file.
 */
package org.lanvavo.dingwork.speechutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 把本地图片做成缩略图（长边不超过 400 像素的 PNG 字节）交给网页；做过的从 DiskCache 取
 */
public class CacheEngine {
    private static final int MAX_SIDE = 400;
    private static CacheEngine instance;

    public static synchronized CacheEngine getInstance() {
        if (instance == null) {
            instance = new CacheEngine();
        }
        return instance;
    }

    /** 按 paths 的顺序逐张发出缩略图字节（在 IO 线程上生成） */
    public Observable<byte[]> getLocalImgsMany2(List<String> paths) {
        return Observable.from(paths).concatMap(new Func1<String, Observable<byte[]>>() {
            @Override
            public Observable<byte[]> call(final String path) {
                return Observable.fromCallable(new Callable<byte[]>() {
                    @Override
                    public byte[] call() {
                        return thumbnail(path);
                    }
                }).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * First reads only the bounds to choose a power-of-two sample size. It then decodes the
     * reduced bitmap and scales it exactly.
     */
    private byte[] thumbnail(String path) {
        byte[] cached = DiskCache.getInstance().get(path);
        if (cached != null) {
            return cached;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // The sample doubles only while the halved result stays at least 400 px, so the later
        // scaling only ever shrinks. For a 3000 px side: 1500 gives sample 2, 750 gives sample 4,
        // and 375 stops the loop, leaving a decode of about 750 px. If the bounds could not be
        // read, outWidth is -1 and the sample stays 1.
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // An unreadable image yields an empty array instead of an error. The empty array is
            // not cached, so the file is tried again next time.
            return new byte[0];
        }
        // The scale is capped at 1, so small images are kept at their size. A 750x500 decode gets
        // 400/750, about 0.533, and becomes 400x267.
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        byte[] data = out.toByteArray();
        DiskCache.getInstance().put(path, data);
        return data;
    }
}
