/*
 * Starts a step-counting service when any broadcast arrives, with the same service choice as
 * StepServiceReceiver. It uses StepCounterService2 when a step-counter sensor is listed, and
 * StepCounterService otherwise. Android O and later use startForegroundService, and older versions
 * use startService. No exception is caught here, so a failure in these calls propagates out of
 * onReceive.
 */
package com.rendarel.stepsmagic_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class StepServiceStarter extends BroadcastReceiver {

    SensorManager mSensorManager;
    boolean stepCounterPresent = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER).size()>0){
            stepCounterPresent = true;
        }
        // From O onward, the foreground start obliges the chosen service to call startForeground
        // promptly.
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
    }

}
