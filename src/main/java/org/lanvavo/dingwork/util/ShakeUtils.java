/*
 * Listens to the default accelerometer from onResume until onPause and calls the OnShakeListener
 * when the reading on any one axis passes SHAKE_THRESHOLD. The owner ties these two calls to its
 * own lifecycle so the listener is unregistered while paused. With no sensor service or no
 * accelerometer nothing is registered, and no shake is reported.
 */
package org.lanvavo.dingwork.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the phone (a strong jolt on any axis) to its listener while resumed.
 */
public class ShakeUtils implements SensorEventListener {
	/** Acceleration (m/s²) on an axis that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 19f;

	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;

	public ShakeUtils(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener onShakeListener) {
		mOnShakeListener = onShakeListener;
	}

	public void onResume() {
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public void onPause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// Raw readings include gravity, about 9.8 on the axis pointing down at rest, so passing 19
		// needs a real jolt; each event over the mark calls onShake again.
		if (Math.abs(values[0]) > SHAKE_THRESHOLD || Math.abs(values[1]) > SHAKE_THRESHOLD
				|| Math.abs(values[2]) > SHAKE_THRESHOLD) {
			if (mOnShakeListener != null) {
				mOnShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
