// Stand-in for the app's copy of the ZXing capture code (com.zxing, not served here): only the members this
// app calls. There is no camera here: the decode thread reads the pictures the camera stand-in is shown.
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.Vector;

import org.lanvavo.dingwork.activity.CaptureActivity;

/**
 * Runs the scan screen while it scans: starts the camera preview and draws the viewfinder; its decode
 * thread reads the preview's frames with zxing and hands the first code found to the screen (a
 * DECODE_SUCCEEDED message whose obj is the zxing Result).
 */
public final class CaptureActivityHandler extends Handler {

	public static final int DECODE_SUCCEEDED = 1;

	private final CaptureActivity activity;
	private boolean running;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		running = true;
		CameraManager camera = CameraManager.get();
		camera.startPreview();
		activity.drawViewfinder();
		new Thread(() -> decode(camera), "decode").start();
	}

	/** The decode thread: reads each preview frame until one holds a code, or the preview stops. */
	private void decode(CameraManager camera) {
		try {
			for (Bitmap frame; (frame = camera.nextFrame()) != null; ) {
				int[] pixels = new int[frame.getWidth() * frame.getHeight()];
				frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
				try {
					Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
					obtainMessage(DECODE_SUCCEEDED, new Object[] { result, frame }).sendToTarget();
					return;
				} catch (NotFoundException e) {
					// no code in this frame
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what != DECODE_SUCCEEDED || !running) {
			return;
		}
		Object[] read = (Object[]) message.obj;
		activity.handleDecode((Result) read[0], (Bitmap) read[1]);
	}

	/** Stops scanning. */
	public void quit() {
		running = false;
		CameraManager.get().stopPreview();
		removeMessages(DECODE_SUCCEEDED);
	}
}
