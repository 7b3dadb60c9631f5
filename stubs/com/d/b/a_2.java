package com.d.b;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayDeque;

/*
 * Stand-in for an outside shake-detection library under an obfuscated name (com.d.b, not served):
 * called members only, written from the reader's draw element. It listens to the accelerometer
 * and tells its listener (h()) when the device is shaken: in the last half second at least four
 * samples, three quarters of them accelerating beyond 13 m/s².
 */
public class a_2 implements SensorEventListener {

    /** Told when the device is shaken. */
    public interface a_3 {
        void h();
    }

    private static final float THRESHOLD = 13f;
    private static final long WINDOW_NS = 500000000L;

    private final a_3 listener;
    private final ArrayDeque<long[]> samples = new ArrayDeque<long[]>();
    private SensorManager sensorManager;
    private Sensor accelerometer;

    public a_2(a_3 listener) {
        this.listener = listener;
    }

    /**
     * Starts listening; false when the device has no accelerometer.
     */
    public boolean a(SensorManager sensorManager) {
        if (accelerometer != null) {
            return true;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return accelerometer != null;
    }

    /** Stops listening. */
    public void a() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
            accelerometer = null;
            samples.clear();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        boolean accelerating = x * x + y * y + z * z > THRESHOLD * THRESHOLD;
        long now = event.timestamp;
        samples.addLast(new long[] {now, accelerating ? 1 : 0});
        while (!samples.isEmpty() && samples.peekFirst()[0] < now - WINDOW_NS) {
            samples.removeFirst();
        }
        int count = samples.size();
        int acceleratingCount = 0;
        for (long[] sample : samples) {
            acceleratingCount += sample[1];
        }
        if (count >= 4 && acceleratingCount >= count - (count >> 2)) {
            samples.clear();
            listener.h();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
