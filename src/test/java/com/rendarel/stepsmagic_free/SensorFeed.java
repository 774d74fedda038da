package com.rendarel.stepsmagic_free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Random;

/** A device's sensor as tests drive it: samples go to the registered listeners while the clock moves on. */
class SensorFeed {

    final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    final Sensor sensor;
    private final Random noise = new Random(7);
    private long timestamp = 2_000_000_000L;

    SensorFeed(int type) {
        sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
    }

    void send(long stepMs, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(timestamp).build());
        timestamp += stepMs * 1_000_000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
    }

    /** Gravity on z with a little noise and a swing of the given size at 1.8 Hz, perSecond samples a second. */
    void walk(double seconds, double swing, int perSecond) {
        for (int i = 0; i < seconds * perSecond; i++) {
            double z = 9.81 + swing * Math.sin(2 * Math.PI * 1.8 * i / perSecond) + noise.nextGaussian() * 0.05;
            send(1000 / perSecond, (float) (noise.nextGaussian() * 0.05), (float) (noise.nextGaussian() * 0.05), (float) z);
        }
    }
}
