/*
 * Turns rotation vector sensor readings into a compass heading. onResume registers with the period
 * given to setCompassListener. Each reading becomes a rotation matrix and then orientation angles,
 * and the azimuth goes to the listener until onPause unregisters. setCompassListener must come
 * before onResume, because the period is only read at registration.
 */
package com.prisaza.dm.android.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the device's heading from its rotation vector sensor while resumed and hands it to the
 * listener in degrees clockwise from north.
 */
public class CompassManager implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * Scratch buffers reused on every reading: a 3×3 rotation matrix, and azimuth, pitch and roll.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private CompassListener listener;
    private int periodMs;

    public CompassManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** periodMs: the wanted time between two readings. */
    public void setCompassListener(CompassListener listener, int periodMs) {
        this.listener = listener;
        this.periodMs = periodMs;
    }

    public void onResume() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            // The sensor API takes the sampling period in microseconds, so 20 ms becomes 20000.
            sensorManager.registerListener(this, sensor, periodMs * 1000);
        }
    }

    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        if (listener != null) {
            // getOrientation gives the azimuth in radians from -π to π. Adding 360 and taking the
            // remainder maps -90° to 270° and leaves 45° at 45°.
            listener.onAzimuthChanged((float) ((Math.toDegrees(orientation[0]) + 360) % 360));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface CompassListener {
        void onAzimuthChanged(float degrees);
    }
}
