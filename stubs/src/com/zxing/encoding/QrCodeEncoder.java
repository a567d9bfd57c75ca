// Stand-in for the app's copy of the ZXing QR encoding code (com.zxing.encoding, not served here): only the
// members this app calls. The served zxing core does the encoding.
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

/**
 * QR code bitmaps, as EncodingHandler.createQRCode makes them.
 */
public final class QrCodeEncoder {

	private QrCodeEncoder() {
	}

	public static Bitmap createQrCode(String text, int size, int margin) throws WriterException {
		return EncodingHandler.createQRCode(text, size, margin);
	}
}
