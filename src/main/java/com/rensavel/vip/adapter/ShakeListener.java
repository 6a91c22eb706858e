/*
 * Reports a shake to the registered OnShakeListener when the accelerometer reading changes fast
 * enough between two samples. start registers with the sensor service and stop unregisters. The
 * last sample and its time are state shared between callbacks. start resets the time, so the next
 * sample after it becomes only the baseline.
 */
package com.rensavel.vip.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake when the acceleration changes fast enough.
 */
public class ShakeListener implements SensorEventListener {

	/** change of acceleration (m/s²) per ms, times 10000, that counts as a shake */
	private static final int SPEED_SHRESHOLD = 3000;
	/** samples closer together than this (ms) are skipped */
	private static final int UPTATE_INTERVAL_TIME = 70;

	private Context mContext;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * Set from the result of registerListener, so a failed registration leaves it false and start
	 * can be called again.
	 */
	private boolean started = false;

	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context c) {
		mContext = c;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		if (started) {
			return;
		}
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			lastUpdateTime = 0;
		}
	}

	public void stop() {
		if (started && sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		started = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Event timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds.
		long now = event.timestamp / 1000000;
		long timeInterval = now - lastUpdateTime;
		// A sample less than 70 ms after the last accepted one is dropped without moving the
		// baseline.
		if (lastUpdateTime != 0 && timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		boolean first = lastUpdateTime == 0;
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}
		// Example: a change of (12, 16, 0) has length 20, and over 70 ms gives 20 / 70 * 10000 ≈
		// 2857, below 3000; a change of (18, 24, 0) has length 30, and over 80 ms gives 3750,
		// which counts as a shake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
