package org.lanvavo.dingwork.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before they are uploaded.
 */
public class ImageUtils {
	/** Files up to this size are sent as they are. */
	private static final long MAX_SIZE = 100 * 1024;
	private static final int MAX_WIDTH = 640;
	private static final int MAX_HEIGHT = 960;

	/**
	 * The path of a smaller JPEG copy of the picture in the cache folder, or the original path when
	 * the file is small already, missing, or cannot be decoded.
	 */
	public static String getScaledImage(Context context, String imagePath) {
		File imageFile = new File(imagePath);
		if (!imageFile.exists() || imageFile.length() <= MAX_SIZE) {
			return imagePath;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return imagePath;
		}
		File scaled = new File(context.getCacheDir(), "scaled_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(scaled);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			return scaled.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return imagePath;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
