/*
 * Checks that ActivityRecognitionService, given a Play services activity result, sends one local
 * broadcast on "com.rendarel.mb02" that names the most confident activity and its confidence. The
 * receiver registered before each test collects every broadcast on that action. handle builds the
 * result intent and runs the service on it, then drains the main looper so the queued broadcast
 * reaches the receiver before the assertions read the list.
 */
package com.rendarel.stepsmagic_free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionServiceTest {

    /**
     * Filled by the receiver on the main looper, so it is read only after handle has idled that
     * looper.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void listen() {
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.rendarel.mb02"));
    }

    /**
     * Activities go into the result in the order given, so the winner need not come first.
     */
    private void handle(DetectedActivity... activities) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRecognitionService.class);
        // Where Play services puts the result for extractResult to read.
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                new ArrayList<>(Arrays.asList(activities)), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // Creates the service and hands it the intent on the test thread, so its work is done when
        // this returns.
        Robolectric.buildIntentService(ActivityRecognitionService.class, intent).create().handleIntent();
        // LocalBroadcastManager delivers sendBroadcast through a main-thread handler, so without
        // idling the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastsTheMostConfidentActivity() {
        handle(new DetectedActivity(DetectedActivity.STILL, 20),
                new DetectedActivity(DetectedActivity.ON_FOOT, 70),
                new DetectedActivity(DetectedActivity.ON_BICYCLE, 10));
        // Of confidences 20, 70 and 10, ON_FOOT at 70 wins; the -1 defaults make a missing "t" or
        // "c" extra fail.
        assertEquals(1, received.size());
        assertEquals(DetectedActivity.ON_FOOT, received.get(0).getIntExtra("t", -1));
        assertEquals(70, received.get(0).getIntExtra("c", -1));
    }
}
