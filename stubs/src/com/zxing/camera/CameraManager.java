// Stand-in for the app's copy of the ZXing capture code (com.zxing, not served here): only the members this
// app calls. There is no camera here: the "driver" shows no picture; a code reaches the scan screen only when
// given to its CaptureActivityHandler (see there).
package com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scan screen's camera: opened on a preview surface, previewing or not, and the square on screen
 * inside which codes are read.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private SurfaceHolder surface;
	private boolean previewing;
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
