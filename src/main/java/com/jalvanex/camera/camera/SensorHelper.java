/*
 * Lets callers attach and detach listeners on the device's default accelerometer and gyroscope,
 * delivered at SENSOR_DELAY_UI rate. Each public method resolves the default sensor of its type
 * afresh and hands off to a shared register or unregister step. Unregistering detaches only the
 * given listener from that one sensor, so callers must pass the same listener object they
 * registered.
 */
package com.jalvanex.camera.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers listeners on the accelerometer and the gyroscope, where the device has them.
 */
public class SensorHelper {
    private final SensorManager sensorManager;

    public SensorHelper(Activity activity) {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerAccelListener(SensorEventListener listener) {
        register(Sensor.TYPE_ACCELEROMETER, listener);
    }

    public void unregisterAccelListener(SensorEventListener listener) {
        unregister(Sensor.TYPE_ACCELEROMETER, listener);
    }

    public void registerGyroListener(SensorEventListener listener) {
        register(Sensor.TYPE_GYROSCOPE, listener);
    }

    public void unregisterGyroListener(SensorEventListener listener) {
        unregister(Sensor.TYPE_GYROSCOPE, listener);
    }

    private void register(int type, SensorEventListener listener) {
        // A missing sensor service or a device without this sensor type leaves sensor null, and
        // the call does nothing rather than failing.
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(type) : null;
        if (sensor != null) {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregister(int type, SensorEventListener listener) {
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(type) : null;
        if (sensor != null) {
            sensorManager.unregisterListener(listener, sensor);
        }
    }
}
