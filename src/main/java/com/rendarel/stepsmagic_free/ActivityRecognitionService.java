/*
 * Receives activity-recognition results in IntentService's background worker, picks the detected
 * activity with the highest confidence, and sends its type and confidence as an in-app local
 * broadcast. Nothing is sent when the result lists no probable activities.
 */
package com.rendarel.stepsmagic_free;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityRecognitionService extends IntentService {

    private static final String TAG = ActivityRecognitionService.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityRecognitionResult activityRecognitionResult = ActivityRecognitionResult.extractResult(intent);

        List<DetectedActivity> detectedActivities = activityRecognitionResult.getProbableActivities();
        // Returning here means get(0) below never runs on an empty list.
        if (detectedActivities.isEmpty()) {
            return;
        }

        // Highest confidence first
        Collections.sort(detectedActivities, new Comparator<DetectedActivity>() {
            @Override
            public int compare(DetectedActivity o1, DetectedActivity o2) {
                // Descending order: confidences 30 and 70 give 70 - 30 = 40 > 0, so the 70 entry
                // sorts ahead.
                return o2.getConfidence() - o1.getConfidence();
            }
        });

        DetectedActivity detectedActivity = detectedActivities.get(0);
        broadcastActivity(detectedActivity);
    }

    public void broadcastActivity(DetectedActivity activity) {
        Intent intent = new Intent("com.rendarel.mb02");
        intent.putExtra("t", activity.getType());
        intent.putExtra("c", activity.getConfidence());
        // Only receivers registered with LocalBroadcastManager in this process for this action
        // string receive it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public ActivityRecognitionService() {
        // IntentService needs a name for its worker thread, so the class's simple name is passed.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
