/*
 * Robolectric tests that run MainActivity on a simulated accelerometer and check the drawing
 * thread's step count, the hourly line it writes to the month file, and how counts and distance
 * hold up over pause, resume and surface loss. Two further tests call mMFile's signal helpers
 * directly on synthetic windows and frame numbers.
 */
package com.rendarel.stepsmagic_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The app's timers read System.nanoTime, which Robolectric's clock drives once the app is instrumented. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rendarel.stepsmagic_free")
public class StepCountingTest {

    private SensorFeed accelerometer;

    /**
     * The sensor is added before setup so the activity finds it when it is created and resumed.
     */
    private ActivityController<MainActivity> start() {
        accelerometer = new SensorFeed(Sensor.TYPE_ACCELEROMETER);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void walkingIsCountedAndTheHourReachesTheMonthFile() throws Exception {
        ActivityController<MainActivity> controller = start();
        mBView.mBThread thread = mBView.getThread();
        accelerometer.walk(5, 0, 50);
        accelerometer.walk(60, 3, 50);
        // Twice stepCount is taken as the step count; 108 is 60 s of swing at 1.8 Hz.
        int steps = (int) Math.round(thread.stepCount * 2);
        assertTrue("counted " + steps, Math.abs(steps - 108) <= 108 * 0.2);

        controller.pause();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                thread.todayYearText + "/" + thread.todayMonthText + "/s_" + thread.todayMonthText + "_" + thread.todayYearText + ".txt");
        // The first line must be the current hour's entry, day_hour_steps_ followed by more
        // fields.
        String last = Files.readAllLines(log.toPath()).get(0);
        assertTrue(last, last.startsWith(thread.todayDayText + "_" + thread.hour + "_" + steps + "_"));
    }

    /** Home and back, as Android does it: the surface goes with the window and comes back after onResume. */
    @Test
    public void comingBackDrawsAndCountsAgainAndTheHourLogHoldsEachStepOnce() throws Exception {
        ActivityController<MainActivity> controller = start();
        long walked = 0;
        for (int round = 0; round < 3; round++) {
            mBView.mBThread thread = mBView.getThread();
            // A bitmap-backed holder the size of the display stands in for the window's surface
            // and is handed to the view's callbacks by hand.
            AppStart.BitmapHolder surface = new AppStart.BitmapHolder(
                    Bitmap.createBitmap(StepsApp.displayWidthPx, StepsApp.displayHeightPx, Bitmap.Config.ARGB_8888));
            thread.holder = thread.surfaceHolder = surface;
            mBView view = (mBView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
            view.surfaceCreated(surface);
            view.surfaceChanged(surface, PixelFormat.RGBA_8888, StepsApp.displayWidthPx, StepsApp.displayHeightPx);
            // At the start of each round the distance total must equal the steps walked so far,
            // one unit per step.
            assertEquals(walked, Math.round(thread.distanceTotal));
            accelerometer.walk(5, 0, 50);
            accelerometer.walk(20, 3, 50);
            // A dialog in front pauses the app but keeps the surface.
            controller.pause().resume();
            accelerometer.walk(10, 3, 50);
            controller.pause().stop();
            view.surfaceDestroyed(surface);
            // Adds this round's count, read after the surface is gone.
            walked += Math.round(thread.stepCount * 2);
            controller.restart().resume();
        }
        mBView.mBThread thread = mBView.getThread();
        assertTrue(walked > 60);
        // The day's logged total must equal the sum of all three rounds, so no round is written
        // twice.
        assertEquals(walked, thread.readDaySteps(thread.todayYearText, thread.todayMonthText, thread.todayDayText));
        assertEquals(walked, Math.round(thread.distanceTotal));
    }

    @Test
    public void stillnessCountsNothing() {
        start();
        accelerometer.walk(65, 0, 50);
        assertEquals(0.0, mBView.getThread().stepCount, 0.0);
    }

    @Test
    public void aNoisySwingGivesItsFrequencyNotAMultipleOfItsPeriod() {
        Random noise = new Random(3);
        // Only row 4, columns 1 to 7, is filled; every other cell stays zero.
        double[][] window = new double[5][8];
        for (double hz : new double[]{1.0, 1.4, 1.8, 2.2, 2.4, 2.8, 3.3}) {
            double[] result = null;
            for (int w = 0; w < 60; w++) {
                for (int i = 1; i <= 7; i++) {
                    // Time keeps running from window to window, 0.033 s a sample, so the 60
                    // windows form one continuous signal and only the last result is checked.
                    double t = (w * 7 + i) * 0.033;
                    window[4][i] = 9.81 + 3 * Math.sin(2 * Math.PI * hz * t) + noise.nextGaussian() * 0.05;
                }
                result = mMFile.analyzeWindow(window, 0);
            }
            assertEquals(hz, result[0], hz * 0.03);
            // result[2] must be 1.0 only for the 2.8 Hz and 3.3 Hz swings.
            assertEquals(hz > 2.5 ? 1.0 : 0.0, result[2], 0.0);
        }
    }

    @Test
    public void thePhaseErrorWrapsAroundTheCycle() {
        // The three cases fit a cycle of 26 frames: 25 to 1 wraps past the end in 2, 3 and 23 are
        // 6 apart going the short way, and 0 and 13 lie half a cycle apart.
        assertEquals(2, mMFile.frameDistance(25, 1));
        assertEquals(13, mMFile.frameDistance(0, 13));
        assertEquals(6, mMFile.frameDistance(3, 23));
    }
}
