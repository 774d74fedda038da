package com.rendarel.stepsmagic_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

/** The app's timers read System.nanoTime, which Robolectric's clock drives once the app is instrumented. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rendarel.stepsmagic_free")
public class StepCountingTest {

    private final Random noise = new Random(7);
    private SensorManager sensors;
    private Sensor accelerometer;
    private long timestamp = 1_000_000_000L;

    private ActivityController<MainActivity> start() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** 50 samples a second for the given seconds: gravity on z, a swing of the given size at 1.8 Hz. */
    private void feed(double seconds, double swing) {
        for (int i = 0; i < seconds * 50; i++) {
            double z = 9.81 + swing * Math.sin(2 * Math.PI * 1.8 * i / 50.0) + noise.nextGaussian() * 0.05;
            float[] values = {(float) (noise.nextGaussian() * 0.05), (float) (noise.nextGaussian() * 0.05), (float) z};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(values).setTimestamp(timestamp).build());
            timestamp += 20_000_000L;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void walkingIsCountedAndTheHourReachesTheMonthFile() throws Exception {
        ActivityController<MainActivity> controller = start();
        mBView.mBThread thread = mBView.getThread();
        feed(5, 0);
        feed(60, 3);
        int steps = (int) Math.round(thread.stepCount * 2);
        assertTrue("counted " + steps, Math.abs(steps - 108) <= 108 * 0.2);

        controller.pause();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                thread.year2 + "/" + thread.month2 + "/s_" + thread.month2 + "_" + thread.year2 + ".txt");
        String last = Files.readAllLines(log.toPath()).get(0);
        assertTrue(last, last.startsWith(thread.day2 + "_" + thread.hour + "_" + steps + "_"));
    }

    @Test
    public void stillnessCountsNothing() {
        start();
        feed(65, 0);
        assertEquals(0.0, mBView.getThread().stepCount, 0.0);
    }

    @Test
    public void aPureToneGivesItsFrequency() {
        double[][] window = new double[5][8];
        for (int w = 0; w < 40; w++) {
            for (int i = 1; i <= 7; i++) {
                double t = (w * 7 + i) * 0.033;
                window[4][i] = 9.81 + 2 * Math.sin(2 * Math.PI * 2.2 * t);
            }
            mMFile.analyzeWindow(window, 0);
        }
        double[] result = mMFile.analyzeWindow(window, 0);
        assertEquals(2.2, result[0], 0.05);
        assertEquals(0.0, result[2], 0.0);
    }

    @Test
    public void thePhaseErrorWrapsAroundTheCycle() {
        assertEquals(2, mMFile.lookupRatio(25, 1));
        assertEquals(13, mMFile.lookupRatio(0, 13));
        assertEquals(6, mMFile.lookupRatio(3, 23));
    }
}
