/*
 * Detects a shake from accelerometer readings. The constructor registers the listener on the
 * default accelerometer at game rate. Samples closer than 70 ms to the last accepted one are
 * dropped. For each accepted sample the size of the change since the last one is divided by the
 * elapsed milliseconds and scaled by 10000, and onShake fires when the result reaches 3000.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇监听：根据加速度的变化速度判断是否摇动了手机
 */
public class ShakeListener implements SensorEventListener {

    // 速度阈值，摇动速度达到该值后产生作用
    private static final int SPEED_THRESHOLD = 3000;
    // 两次检测的时间间隔(毫秒)
    private static final int UPDATE_INTERVAL_TIME = 70;

    /**
     * Without a listener set, shakes are measured but nothing is notified.
     */
    private OnShakeListener onShakeListener;

    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    /**
     * False until the first accepted sample, which only sets the baseline and can never count as a
     * shake.
     */
    private boolean hasLast;

    public ShakeListener(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or an accelerometer nothing is registered, so onShake never
        // fires.
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = SystemClock.uptimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // The first sample always passes this check. After that, timeInterval is at least 70, so
        // the division below never divides by zero.
        if (hasLast && timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (hasLast) {
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            // Example: a change of 21 m/s² over 70 ms gives 21 / 70 * 10000 = 3000, exactly the
            // threshold. The same change over 140 ms gives 1500 and does not count.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                    / timeInterval * 10000;
            // Each accepted sample over the threshold fires again, so a long shake can call
            // onShake about once per 70 ms.
            if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        // Only accepted samples move the baseline and clock, so dropped samples do not shorten the
        // next interval.
        lastUpdateTime = currentUpdateTime;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
