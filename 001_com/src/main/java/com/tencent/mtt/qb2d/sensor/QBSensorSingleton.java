package com.tencent.mtt.qb2d.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Surface;

import com.tencent.mtt.ContextHolder;

import java.util.HashSet;

/**
 * The device's head pose from the rotation-vector sensor, shared by every view tracking it: the
 * sensor runs while at least one view tracks. Without the sensor the pose stays identity.
 */
public class QBSensorSingleton implements SensorEventListener {
    private static QBSensorSingleton instance;

    private final HashSet<Object> trackers = new HashSet<Object>();
    private final float[] headView = new float[16];
    private int displayRotation = Surface.ROTATION_0;

    private QBSensorSingleton() {
        Matrix.setIdentityM(headView, 0);
    }

    public static synchronized QBSensorSingleton getInstance() {
        if (instance == null) {
            instance = new QBSensorSingleton();
        }
        return instance;
    }

    private SensorManager sensorManager() {
        Context context = ContextHolder.getAppContext();
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public synchronized void startTracking(Object tracker) {
        if (trackers.add(tracker) && trackers.size() == 1) {
            SensorManager manager = sensorManager();
            Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public synchronized void stopTracking(Object tracker) {
        if (trackers.remove(tracker) && trackers.isEmpty()) {
            SensorManager manager = sensorManager();
            if (manager != null) {
                manager.unregisterListener(this);
            }
        }
    }

    /** Takes the screen rotation of the activity the views are in. */
    public synchronized void refereshOrientation(Activity activity) {
        if (activity != null && activity.getWindowManager() != null) {
            displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }
    }

    /** Copies the latest head pose (a 4x4 matrix) into out at offset. */
    public synchronized void getLastHeadView(float[] out, int offset) {
        System.arraycopy(headView, 0, out, offset, 16);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[16];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        float[] remapped = new float[16];
        int axisX = SensorManager.AXIS_X;
        int axisY = SensorManager.AXIS_Y;
        if (displayRotation == Surface.ROTATION_90) {
            axisX = SensorManager.AXIS_Y;
            axisY = SensorManager.AXIS_MINUS_X;
        } else if (displayRotation == Surface.ROTATION_270) {
            axisX = SensorManager.AXIS_MINUS_Y;
            axisY = SensorManager.AXIS_X;
        }
        SensorManager.remapCoordinateSystem(rotation, axisX, axisY, remapped);
        synchronized (this) {
            System.arraycopy(remapped, 0, headView, 0, 16);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
