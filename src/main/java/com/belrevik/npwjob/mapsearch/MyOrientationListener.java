/*
 * Listens to the device orientation sensor between onStart and stop and reports the first value,
 * values[DATA_X], to an optional callback. It only reports when that value moves more than 1.0
 * from the previous reading. If the device has no such sensor, nothing is registered and the
 * callback is never called.
 */
package com.belrevik.npwjob.mapsearch;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器，提供"我的位置"箭头的方向
 */
public class MyOrientationListener implements SensorEventListener {

	private final Context context;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float lastX;
	private OnOrientationListener mOnOrientationListener;

	public MyOrientationListener(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void onStart() {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		// mSensor stays null when the sensor manager or the sensor is missing, so registration is
		// skipped.
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		// stop before onStart does nothing, because mSensorManager is still null.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float x = event.values[SensorManager.DATA_X];
			// With lastX 10.0, a reading of 10.8 gives no callback while 11.5 does. lastX is
			// updated on every event, so a steady drift of under 1.0 per event is never reported.
			if (Math.abs(x - lastX) > 1.0) {
				if (mOnOrientationListener != null) {
					mOnOrientationListener.onOrientationChanged(x);
				}
			}
			lastX = x;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(
			OnOrientationListener onOrientationListener) {
		mOnOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
