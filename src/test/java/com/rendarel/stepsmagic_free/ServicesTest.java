/*
 * Robolectric tests that start the two background step services, feed them accelerometer or
 * step-counter samples and local activity broadcasts, and check the static step counts, the
 * foreground notification title and the month log file. Each test that uses a sensor creates its
 * SensorFeed before building the service, so the shadow sensor manager already holds that sensor
 * when the service is created. The helpers read the notification and log, send activity reports
 * and ask whether the service is still a sensor listener.
 */
package com.rendarel.stepsmagic_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The services' timers read System.nanoTime, which Robolectric's clock drives once the app is instrumented. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rendarel.stepsmagic_free")
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resets the static flags and counts that the services and the view read, so each test starts
     * with the app in the background, no drawing thread and zero steps.
     */
    @Before
    public void appNotInFront() {
        MainActivity.appInForeground = MainActivity.isAppVisible = false;
        mBView.thread = null;
        StepCounterService.todaySteps = 0;
        StepCounterService2.stepsToday = 0;
        // LocalBroadcastManager is one per process: drop the receivers of the services earlier tests left running.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Reads the title of the last notification the service put in the foreground, which the
     * services use to show the day's count as "N Steps".
     */
    private String title(Service service) {
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * The month log lives at filesDir/Y/M/s_M_Y.txt; List.toString joins all its lines as "[a, b,
     * …]", so a contains check looks across every line at once.
     */
    private String monthLog(String year, String month) throws Exception {
        return Files.readAllLines(new File(app.getFilesDir(), year + "/" + month + "/s_" + month + "_" + year + ".txt").toPath()).toString();
    }

    @Test
    public void accelerometerWalkingIsLoggedInTheBackground() throws Exception {
        SensorFeed accelerometer = new SensorFeed(Sensor.TYPE_ACCELEROMETER);
        StepCounterService service = Robolectric.buildService(StepCounterService.class).create().startCommand(0, 1).get();
        // The service takes samples more than 20 ms apart: 40 a second.
        accelerometer.walk(5, 0, 40);
        // At 1.8 Hz, 60 seconds of swing make 108 cycles, each counted as one step.
        accelerometer.walk(60, 3, 40);
        int steps = StepCounterService.todaySteps;
        // A 20% margin lets any count from 86.4 to 129.6 pass.
        assertTrue("counted " + steps, Math.abs(steps - 108) <= 108 * 0.2);
        assertEquals(steps + " Steps", title(service));
        // The log text is the failure message, so a miss prints the whole file; the count must
        // appear between underscores.
        assertTrue(monthLog(StepCounterService.year, StepCounterService.month),
                monthLog(StepCounterService.year, StepCounterService.month).contains("_" + steps + "_"));
    }

    @Test
    public void stepCounterValuesAreLoggedInTheBackground() throws Exception {
        SensorFeed counter = new SensorFeed(Sensor.TYPE_STEP_COUNTER);
        StepCounterService2 service = Robolectric.buildService(StepCounterService2.class).create().startCommand(0, 1).get();
        // Eleven samples 5 s apart raise the counter from 5000 to 5090 by 9 each, so 90 steps over
        // 50 s.
        for (int i = 0; i <= 10; i++) counter.send(5000, 5000 + 9 * i);
        assertEquals(90, StepCounterService2.stepsToday);
        assertEquals("90 Steps", title(service));
        // The 1.8 after the count matches 90 steps over the 50 s the samples span.
        assertTrue(monthLog(service.year, service.month).contains("_90_1.8"));
    }

    @Test
    public void activityRecognitionPausesAndResumesSensing() {
        new SensorFeed(Sensor.TYPE_ACCELEROMETER);
        ServiceController<StepCounterService> controller = Robolectric.buildService(StepCounterService.class).create();
        // Play services is not on the host, so the update request fails: the start retries it and registers again.
        controller.get().activityUpdateFailed = true;
        StepCounterService service = controller.startCommand(0, 1).get();
        // Type 0 at 80 must stop listening, type 2 at 90 restore it, and only the third type-3
        // report at 96 in a row stop it again.
        activity(0, 80);
        assertFalse(accelerometerListens(service));
        activity(2, 90);
        assertTrue(accelerometerListens(service));
        activity(3, 96);
        activity(3, 96);
        assertTrue(accelerometerListens(service));
        activity(3, 96);
        assertFalse(accelerometerListens(service));
    }

    @Test
    public void aRetriedStartLeavesNoActivityReceiverBehindOnDestroy() {
        SensorFeed counter = new SensorFeed(Sensor.TYPE_STEP_COUNTER);
        ServiceController<StepCounterService2> controller = Robolectric.buildService(StepCounterService2.class).create();
        controller.get().activityRecognitionFailed = true;
        // Destroyed at once after the failing start, so any receiver the retry registered must be
        // gone by now.
        StepCounterService2 service = controller.startCommand(0, 1).destroy().get();
        // A type-2 report restarts sensing in the test above; here it must not register the
        // service again.
        activity(2, 90);
        assertFalse(shadowOf(counter.sensors).hasListener(service));
    }

    private boolean accelerometerListens(StepCounterService service) {
        // Asks the shadow sensor manager whether the service is still registered as a listener.
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(service);
    }

    private void activity(int type, int confidence) {
        // The action the services listen on, with the activity type under "t" and its confidence
        // under "c".
        Intent intent = new Intent("com.rendarel.mb02");
        intent.putExtra("t", type);
        intent.putExtra("c", confidence);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receivers
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void midnightStartsTheDayAtZero() {
        new SensorFeed(Sensor.TYPE_ACCELEROMETER);
        StepCounterService service = Robolectric.buildService(StepCounterService.class).create().startCommand(0, 1).get();
        StepCounterService.todaySteps = 4321;
        // Drives the day-change receiver directly with an empty intent.
        new StepCounterService.myTReceiver().onReceive(app, new Intent());
        assertEquals(0, StepCounterService.todaySteps);
        assertEquals("0 Steps", title(service));
    }

    @Test
    public void startReceiversStartTheServiceThatFitsTheDevice() {
        // Without a step-counter sensor, both start receivers must start the accelerometer
        // service.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{new StepServiceReceiver(), new StepServiceStarter()}) {
            receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            // getNextStartedService takes each start off the queue, so each pass checks only its
            // own receiver's start.
            assertEquals(StepCounterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        new SensorFeed(Sensor.TYPE_STEP_COUNTER);
        // Once a step-counter sensor exists, both must start StepCounterService2 instead.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{new StepServiceReceiver(), new StepServiceStarter()}) {
            receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals(StepCounterService2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }
}
