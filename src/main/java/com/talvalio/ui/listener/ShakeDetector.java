/*
 * Reports device shakes from accelerometer readings to a listener, passing it a context that is
 * held only weakly. start registers for sensor events at game rate, or calls onShake with false at
 * once when no sensor service or accelerometer exists. Each accepted reading, at least 70 ms after
 * the previous one, becomes a speed: the change in the three axes divided by the elapsed
 * milliseconds, times 10000. A speed of 3000 or more calls onShake with true. stop unregisters
 * this detector and relies on the sensor manager obtained by start.
 */
package com.talvalio.ui.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talvalio.MainApplication;

import java.lang.ref.WeakReference;

/**
 * Detector Shake
 */
public class ShakeDetector<T> implements SensorEventListener {

    public interface OnShakeListener<T> {
        void onShake(T mContext, boolean show);
    }

    private SensorManager sensorManager;

    private Sensor sensor;

    /**
     * Starts at zero, as do the last axis values, so the first reading is measured against zero.
     */
    private long lastTime;

    private float lastX;

    private float lastY;

    private float lastZ;

    private OnShakeListener<T> listener;
    private WeakReference<T> contextRef = null;                   // weak to avoid memory leaks

    private static final int THRESHOLD = 3000;

    /**
     * Readings less than this many ms after the last accepted one are dropped without moving the
     * baselines.
     */
    private static final int MIN_INTERVAL_MS = 70;

    public ShakeDetector(T context, OnShakeListener<T> listener) {
        contextRef = new WeakReference<T>(context);
        this.listener = listener;
    }

    /**
     * Does nothing when the weakly held context has already been cleared.
     */
    public void start() {
        if (contextRef.get() != null) {
            sensorManager = (SensorManager) MainApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (sensorManager == null || sensor == null) {
                listener.onShake(contextRef.get(), false);
                return;
            }
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long diffTime = (currentTime - lastTime);
        if (diffTime < MIN_INTERVAL_MS) {
            return;
        }
        lastTime = currentTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // For example deltas (3, 4, 0) over 100 ms give 5 / 100 * 10000 = 500, below the
        // threshold; at the minimum 70 ms gap the change must reach 21.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
                + deltaZ * deltaZ)
                / diffTime * 10000;
        if (speed >= THRESHOLD) {
            if (contextRef.get() != null) {
                // Each qualifying reading calls the listener, so one shake can report several
                // times, at most once per 70 ms.
                listener.onShake(contextRef.get(), true);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
