// Stand-in for the app's copy of the ZXing capture code (com.zxing, not served here): only the members this
// app calls. There is no camera here: the "driver" previews what it is shown (show), one picture a frame,
// which the scan screen's decode thread reads (see CaptureActivityHandler).
package com.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The scan screen's camera: opened on a preview surface, previewing or not, and the square on screen
 * inside which codes are read.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private SurfaceHolder surface;
	private volatile boolean previewing;
	private final BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
	private Rect framingRect;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public static void release() {
		if (cameraManager != null) {
			cameraManager.closeDriver();
		}
		cameraManager = null;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (holder == null) {
			throw new IOException("no preview surface");
		}
		surface = holder;
	}

	public void closeDriver() {
		previewing = false;
		surface = null;
	}

	public void startPreview() {
		if (surface != null) {
			previewing = true;
		}
	}

	public void stopPreview() {
		previewing = false;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	/** The device: the camera sees the picture (one preview frame). */
	public void show(Bitmap picture) {
		frames.add(picture);
	}

	/** The next preview frame, waited for while previewing; null once the preview stops. */
	public Bitmap nextFrame() throws InterruptedException {
		while (previewing) {
			Bitmap frame = frames.poll(50, TimeUnit.MILLISECONDS);
			if (frame != null) return frame;
		}
		return null;
	}

	/** The scanning square: 5/8 of the screen's shorter side, centred, a little above the middle. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			Point screen = new Point(metrics.widthPixels, metrics.heightPixels);
			int size = Math.min(screen.x, screen.y) * 5 / 8;
			int left = (screen.x - size) / 2;
			int top = (screen.y - size) / 3;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}
}
