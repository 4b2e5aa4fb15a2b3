/*
 * Keeps the latest accelerometer and magnetometer readings from sensor callbacks and turns them
 * into a heading on request. start registers this object for both sensors and stop unregisters it.
 * In between, onSensorChanged overwrites the reading arrays, and getDegree combines the current
 * pair into a rotation matrix and returns its azimuth. The arrays start at zero, so a value read
 * before any events, or on a device without one of the sensors, is computed from zeros.
 */
package com.example.androidhelper;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Objects;

public class CompassHelper implements SensorEventListener {

    private final Activity activity;
    private SensorManager sensorManager;
    private float compassDegree;

    /**
     * Overwritten in place by onSensorChanged; only the first three event values are copied.
     */
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];

    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];

    public CompassHelper(Activity activity) {
        this.activity = activity;
        compassDegree = 0.0f;
        sensorManager = (SensorManager) Objects.requireNonNull(activity).getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        // A missing sensor is skipped and its reading stays at zero.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    /**
     * Returns the azimuth in radians, from -π to π, with 0 when the device's top points to
     * magnetic north.
     */
    public float getDegree() {
        SensorManager.getRotationMatrix(
                rotationMatrix,
                null,
                accelerometerReading,
                magnetometerReading);

        float[] values = new float[3];
        SensorManager.getOrientation(rotationMatrix, values);
        return values[0];

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events are routed by sensor type into the matching array.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(sensorEvent.values, 0, accelerometerReading,
                    0, accelerometerReading.length);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(sensorEvent.values, 0, magnetometerReading,
                    0, magnetometerReading.length);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


}
