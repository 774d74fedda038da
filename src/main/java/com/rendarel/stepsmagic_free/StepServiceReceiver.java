/*
 * Starts a step-counting service when any broadcast arrives. It picks StepCounterService2 if the
 * device lists a step-counter sensor, and StepCounterService otherwise. On Android O and later it
 * uses startForegroundService, which requires the started service to call startForeground soon
 * after. Older versions use plain startService. Any exception is caught and its stack trace
 * printed, so a failure does not leave onReceive.
 */
package com.rendarel.stepsmagic_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class StepServiceReceiver extends BroadcastReceiver {

    SensorManager mSensorManager;
    boolean stepCounterPresent = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // An empty sensor list leaves the flag at its false default, which selects the
            // fallback service.
            if (mSensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER).size()>0){
                stepCounterPresent = true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (stepCounterPresent) {
                    context.startForegroundService(new Intent(context, StepCounterService2.class));
                } else {
                    context.startForegroundService(new Intent(context, StepCounterService.class));
                }

            } else {
                if (stepCounterPresent) {
                    context.startService(new Intent(context, StepCounterService2.class));
                } else {
                    context.startService(new Intent(context, StepCounterService.class));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
