package com.rendarel.stepsmagic_free;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The one screen: shows mBView full screen, starts the step service that fits the device, and
 * hands step counting to the view thread while it is in front and back to the service after.
 */
public class MainActivity extends Activity {

    /** Screen width in px, vertical and horizontal dpi. */
    static int displayWidthPx;
    static double dpiY, dpiX;

    /** The activity is in front (read by StepCounterService and StepCounterService2). */
    static boolean appInForeground, isAppVisible;

    /** The daily goal, as each service and the goal screen name it. */
    static boolean hasProfileGoal, useFixedGoal;
    static int profileGoal, fixedGoal, stepGoal;

    /** A hardware step counter exists, so StepCounterService2 counts in the background. */
    static boolean useStepCounterService2;

    private SensorManager sensorManager;
    private mBView.mBThread thread;

    private final BroadcastReceiver midnightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            thread.distanceTotal = thread.loadTodaySteps();
        }
    };

    static boolean hasStoragePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StepsApp.readDisplay(getResources().getDisplayMetrics());
        displayWidthPx = StepsApp.displayWidthPx;
        dpiY = StepsApp.dpiY;
        dpiX = StepsApp.dpiX;

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        useStepCounterService2 = StepsApp.stepCounterInUse =
                !sensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER).isEmpty();

        showView();

        Intent service = new Intent(this, useStepCounterService2 ? StepCounterService2.class : StepCounterService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(midnightReceiver, new IntentFilter("com.rendarel.mb01"));
    }

    /** Builds the view, and with it a new thread, from the profile as last saved. */
    private void showView() {
        StepsApp.readProfile(new File(getFilesDir(), "profile.txt"));
        profileGoal = fixedGoal = stepGoal = StepsApp.profileStepGoal;
        hasProfileGoal = useFixedGoal = true;
        setContentView(R.layout.main);
        thread = mBView.getThread();
        thread.setApp((StepsApp) getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A thread can be started only once: the surface destroyed took it, so the surface to come
        // needs a new view with a new thread, which takes today's steps from the hour log.
        if (thread.getState() == Thread.State.TERMINATED) showView();
        appInForeground = isAppVisible = StepsApp.viewActive = true;
        Intent stop = new Intent("com.rendarel.mb00");
        stop.putExtra("t", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(stop);
        sensorManager.registerListener(thread, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
        thread.checkPermissions();
        thread.doStart();
    }

    @Override
    protected void onPause() {
        appInForeground = isAppVisible = StepsApp.viewActive = false;
        thread.doPause();
        sensorManager.unregisterListener(thread);
        Intent restart = new Intent("com.rendarel.mb00");
        restart.putExtra("t", 1);
        restart.putExtra("s", (int) Math.round(thread.stepCount * 2.0 + thread.distanceTotal));
        LocalBroadcastManager.getInstance(this).sendBroadcast(restart);
        super.onPause();
    }

    /** Closing the app keeps a long enough session as a recording. */
    @Override
    protected void onDestroy() {
        thread.checkAutoStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(midnightReceiver);
        super.onDestroy();
    }
}
