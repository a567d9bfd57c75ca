// Stand-in for the app's copy of the ZXing QR encoding code (com.zxing.encoding, not served here): only the
// members this app calls. The served zxing core does the encoding.
package com.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a black-on-white QR code: a square bitmap size pixels wide with a white margin of margin
 * pixels on each side (text encoded as UTF-8).
 */
public final class EncodingHandler {

	private EncodingHandler() {
	}

	public static Bitmap createQRCode(String text, int size, int margin) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 0);
		int inner = Math.max(1, size - 2 * margin);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, inner, inner, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int mx = x - margin;
				int my = y - margin;
				boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
				pixels[y * size + x] = dark ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		return bitmap;
	}

	/** Same as createQRCode. */
	public static Bitmap encodeToBitmap(String text, int size, int margin) throws WriterException {
		return createQRCode(text, size, margin);
	}
}
