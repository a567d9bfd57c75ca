// Stand-in for the app's copy of the ZXing capture code (com.zxing, not served here): only the members this
// app calls. There is no camera here: a code reaches the scan screen only when given to this handler.
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;

import java.util.Vector;

import org.lanvavo.dingwork.activity.CaptureActivity;

/**
 * Runs the scan screen while it scans: starts the camera preview and draws the viewfinder, and hands each
 * code the camera reads to the screen. A code is given as a DECODE_SUCCEEDED message whose obj is the
 * code's text (or a zxing Result).
 */
public final class CaptureActivityHandler extends Handler {

	public static final int DECODE_SUCCEEDED = 1;

	private final CaptureActivity activity;
	private boolean running;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		running = true;
		CameraManager.get().startPreview();
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what != DECODE_SUCCEEDED || !running) {
			return;
		}
		Result result = message.obj instanceof Result ? (Result) message.obj
				: new Result(String.valueOf(message.obj), null, null, BarcodeFormat.QR_CODE);
		activity.handleDecode(result, (Bitmap) null);
	}

	/** Stops scanning. */
	public void quit() {
		running = false;
		CameraManager.get().stopPreview();
		removeMessages(DECODE_SUCCEEDED);
	}
}
