/*
 * A Glide BitmapTransformation that centre-crops to the requested size and then rounds the
 * corners. The constructor converts the radius from dp to pixels once. equals, hashCode and
 * updateDiskCacheKey depend only on that pixel radius. Glide therefore treats two instances with
 * the same radius as the same transformation in its memory and disk caches.
 */
package org.lanvavo.dingwork.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: centre-crops the picture to the target and rounds its corners by a radius
 * given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
	private static final String ID = "org.lanvavo.dingwork.util.GlideRoundTransform";
	private final int radius;

	public GlideRoundTransform(Context context, int dp) {
		radius = BaseUtil.dip2px(context, dp);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// Cropping first puts the rounded corners on the visible edges of the target rather than
		// on the picture's own edges.
		Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		return TransformationUtils.roundedCorners(pool, cropped, radius);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
	}

	@Override
	public int hashCode() {
		return ID.hashCode() * 31 + radius;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// For example, radius 10 writes the UTF-8 bytes of ID followed by "10". If the output of
		// transform changes, ID must change too, or older cached results are reused.
		messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
	}
}
