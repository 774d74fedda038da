/*
 * Stand-in for Google Play services activity recognition (a service not rebuilt here): requests
 * complete at once; no results arrive unless something sends ActivityRecognitionService an intent
 * that carries one.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class ActivityRecognitionClient {

    public ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        return new Task<Void>(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        return new Task<Void>(null);
    }
}
