/*
 * Checks MainActivity's start-up choice and its pause hand-off under Robolectric. One test starts
 * the activity twice, first with no step counter sensor and then after adding one, and reads which
 * service each start asked for. The other writes a profile, checks that the thread built on start
 * carries its values, and catches the local broadcast onPause sends to the service.
 */
package com.rendarel.stepsmagic_free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the oldest started service not yet read, so each call matches one activity start, in
     * order.
     */
    private String startedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void startsTheServiceThatFitsTheDevice() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(StepCounterService.class.getName(), startedService());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor list now has a TYPE_STEP_COUNTER, so the next onCreate sets
        // useStepCounterService2 and starts StepCounterService2.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(StepCounterService2.class.getName(), startedService());
    }

    @Test
    public void profileReachesTheThreadAndPauseHandsStepsToTheService() throws Exception {
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "profile.txt"))) {
            // One line, nine fields in StepsApp.readProfile order: units 1, gender 1, height 180.5
            // cm, weight 80.2 kg, age 40, sensitivity 5, sync 0, avatar 0, goal 8000.
            w.write("1,1,180.5,80.2,40,5,0,0,8000");
        }
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.rendarel.mb00"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mBView.mBThread thread = mBView.getThread();
        // showView reads profile.txt before building the view, so the goal, units and height reach
        // the new thread.
        assertEquals(8000, thread.goalSteps);
        assertEquals(1, thread.unitSystem);
        assertEquals(180.5, thread.heightCm, 1e-9);

        // onPause sends s = round(stepCount × 2 + distanceTotal); with 21 steps that is 42 plus
        // today's total.
        thread.stepCount = 21;
        controller.pause();
        // Local broadcasts are delivered on the main looper, so it is drained before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = sent.get(sent.size() - 1);
        // t = 1 is the pause message; onResume sends t = 0 on the same action.
        assertEquals(1, last.getIntExtra("t", -1));
        assertEquals((int) Math.round(42 + thread.distanceTotal), last.getIntExtra("s", -1));
    }
}
