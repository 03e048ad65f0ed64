/*
 * Wraps the system orientation sensor. registerSensorListener and unRegisterSensorListener attach
 * and detach this listener, setCurrentMarker picks the marker, and onSensorChanged turns it. The
 * last applied angle and its time persist between events, so both filters measure from the last
 * turn actually made, not from the last reading.
 */
package com.renladex.bike.amap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.renladex.bike.map.LLYMarker;

/**
 * Turns the current marker (the user's location) to the compass heading from the orientation
 * sensor, allowing for the screen's rotation. Updates come at most every 100 ms and only for turns
 * of 3 degrees or more.
 */
public class AMapSensorEventHelper implements SensorEventListener {

    private static final long MIN_INTERVAL_MILLIS = 100;
    private static final float MIN_ANGLE_CHANGE = 3;

    private final Context mContext;
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private LLYMarker mMarker;
    private long lastTime;
    private float mAngle;

    public AMapSensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when there is no sensor service or no orientation sensor; registering and
        // unregistering then do nothing and no events arrive.
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        if (mSensor != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    public void setCurrentMarker(LLYMarker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // lastTime is set only after an accepted turn, so the 100 ms count from the last applied
        // turn and readings in between are dropped.
        if (System.currentTimeMillis() - lastTime < MIN_INTERVAL_MILLIS) {
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
            return;
        }
        // values[0] is the azimuth in degrees; adding the screen rotation and wrapping gives, for
        // azimuth 300 on a display turned 90, (300 + 90) % 360 = 30.
        float angle = (event.values[0] + getScreenRotationOnPhone()) % 360;
        // Compared with the last applied angle (0 before the first), so a slow drift still turns
        // the marker once it adds up to 3 degrees.
        if (Math.abs(mAngle - angle) < MIN_ANGLE_CHANGE) {
            return;
        }
        mAngle = angle;
        // With no marker the angle is still recorded, so a marker set later turns only on the next
        // change of 3 degrees.
        if (mMarker != null) {
            mMarker.setRotateAngle(mAngle);
        }
        lastTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Degrees the screen content is turned from the device's natural orientation.
     */
    private int getScreenRotationOnPhone() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
