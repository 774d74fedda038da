/*
 * Runs as a foreground Android service that reads the hardware step counter and turns each reading
 * into a step delta and a pace in steps per second. Each delta is added to a per-month text file,
 * one line per day and hour, and to a running daily total that an ongoing notification shows.
 * onSensorChanged refreshes the shared static date fields once per hour, rebases the counter after
 * a restart, an activity change or a control broadcast, and reloads the day's total at midnight. A
 * daily exact alarm resets the total and schedules itself again. Activity recognition and control
 * broadcasts switch the sensor listener off and on, and static members reach the running service
 * through getInstance.
 */
package com.rendarel.stepsmagic_free;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

//Foreground Service
public class StepCounterService2 extends Service implements SensorEventListener {

    //Notification parameters
    public static final String NOTIFICATION_CHANNEL_ID = "Notification";
    /**
     * The same ID is used by startForeground and notify, so each update replaces the single
     * ongoing notification.
     */
    public static final int NOTIFICATION_ID = 1;

    //Parameters for storing steps
    static DateFormat s_df;
    /**
     * The timestamp has fixed-width fields, so year, month, day and hour are cut at fixed offsets
     * 0-4, 5-7, 8-10 and 11-13. These statics are shared with readDailySteps and the alarm
     * receiver.
     */
    static String timestamp;
    static String year;
    static String month;
    static String day;
    static String hour;

    /**
     * The running total for the current day, shown in the notification and reset by the daily
     * alarm receiver.
     */
    static int stepsToday = 0;
    /**
     * The delta from the latest reading; it is static so the alarm receiver can tell whether
     * stepsToday holds only that one reading.
     */
    static int stepsDelta = 0;
    static NumberFormat numberFormat;
    /**
     * Ends every record; the backward scan in appendStepRecord finds line starts by looking for
     * '\n'.
     */
    String lineSeparator = System.getProperty("line.separator");

    long now;
    /**
     * Set to the last millisecond of the current hour, so the first reading after that runs the
     * date refresh and resync block in onSensorChanged.
     */
    long nextCheckTime;
    long nextMidnight;
    int rawSteps;
    /**
     * The counter value of the previous reading; the step delta is the current counter value minus
     * this baseline.
     */
    int lastRawSteps;
    long lastSensorTime;
    /**
     * Sensor event timestamps are in nanoseconds; they are turned into milliseconds for the pace.
     */
    long sensorTime;
    long timeDelta;
    double pace;

    /**
     * Set when the listener is registered again after an activity change, so the next reading
     * becomes the new baseline and steps counted while unregistered are dropped.
     */
    boolean resetPending;

    private static StepCounterService2 instance;
    public ScreenStateReceiver screenReceiver;
    public BroadcastReceiver activityReceiver;
    public boolean sensorRegistered;
    boolean activityRecognitionFailed;
    public ActivityRecognitionClient activityRecognitionClient;
    public PendingIntent activityPendingIntent;
    public Intent activityIntent;
    boolean screenOn;
    boolean forceUpdate;
    /**
     * Step total passed in by a control broadcast; when it is positive, the resync uses it in
     * place of the total read from the file.
     */
    int pendingSteps;

    /**
     * Built from the static month and year, which the static block sets before any instance
     * exists; onSensorChanged rebuilds it each hour.
     */
    String fileName = "s_" + month + "_" + year + ".txt";

    /**
     * Setting nextCheckTime and nextMidnight to the construction time makes the first reading
     * refresh the date fields, take the counter as baseline and load today's total from the file.
     */
    public StepCounterService2() {
        long current = System.currentTimeMillis();
        now = current;
        nextCheckTime = current;
        nextMidnight = current;
        rawSteps = 0;
        lastRawSteps = 0;
        lastSensorTime = 0;
        sensorTime = 0;
        timeDelta = 1;
        pace = 1.0;
        resetPending = false;
        sensorRegistered = false;
        activityRecognitionFailed = false;
        screenOn = true;
        forceUpdate = false;
        pendingSteps = 0;
        // Static methods and the alarm receiver reach the service through this reference, so it is
        // null until a service has been constructed.
        instance = this;
    }


    static {
        s_df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
        timestamp = s_df.format(new GregorianCalendar().getTime());
        year = timestamp.substring(0, 4);
        month = timestamp.substring(5, 7);
        day = timestamp.substring(8, 10);
        hour = timestamp.substring(11, 13);
        numberFormat = NumberFormat.getNumberInstance();
    }

    /**
     * Each record line reads day_hour_steps_pace. If the last line already has the same day and
     * hour, its steps are added together and its pace is merged; otherwise a new line is appended.
     */
    public void appendStepRecord(String day, String hour, int value, double pace) {

        File dir = new File(this.getFilesDir() + File.separator + year + File.separator + month);
        if (!dir.exists()) dir.mkdirs();

        File file = new File(dir, fileName);

        int outputSteps = value;
        // Negative steps or pace are written as zero, and pace is capped at 4.5 steps per second.
        if (value < 0) outputSteps = 0;

        double outputPace = pace;
        if (pace < 0) outputPace = 0.0;

        if (outputPace > 4.5) outputPace = 4.5; //restrict pace at high speeds


        if (!file.exists()) {
            // create with first record
            try {
                FileWriter fw = new FileWriter(file, true);
                fw.write(day + "_" + hour + "_" + outputSteps + "_"
                        + Math.round(1000.0 * outputPace) / 1000.0
                        + lineSeparator);
                fw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //append data
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "rw");
                // For an empty file this is -1, so the loop below does not run, the last line is
                // empty and a new line is appended.
                long lastPosition = raf.length() - 1;

                // read backwards to find line beginning
                StringBuilder sb = new StringBuilder();
                long pointer = lastPosition;

                // Reads the file one byte at a time from the end. Bytes are collected in reverse
                // until the '\n' that ends the previous line, and the trailing newline of the last
                // line is skipped.
                while (pointer != -1) {
                    raf.seek(pointer);
                    char c = (char) raf.readByte();

                    if (c != '\n') {
                        sb.append(c);
                        pointer--;
                    } else {
                        if (pointer == lastPosition) // skip first line break
                        {
                            pointer--;
                        } else break;

                    }
                }
                // When the loop stops, pointer sits on the newline before the last line, or at -1
                // if the file has one line, so pointer + 1 is where that line starts.
                String lastline = sb.reverse().toString();

                if (lastline.startsWith(day + "_" + hour)) { //add steps and pace to hour

                    String[] buffer = lastline.split("_");

                    int oldSteps = Integer.parseInt(buffer[2]);
                    int stepsHour = oldSteps + outputSteps;

                    // Step-weighted average of the two paces. For example, 100 old steps at 2.0
                    // and 20 new steps at 1.5 give 230 / 120 = 1.91666, which rounds to 1.917;
                    // Math.max keeps the divisor at 1 or more when both counts are zero.
                    double stepsOldPace = Double.parseDouble(buffer[3]);

                    //Weighted average
                    double finalPace = (stepsOldPace * oldSteps + outputPace * outputSteps) /
                            Math.max(1, stepsHour);
                    //Round to 3 digits
                    finalPace *= 1000.0;
                    finalPace = Math.round(finalPace);
                    finalPace /= 1000.0;

                    //Write modified line
                    String line = day + "_" + hour + "_" + stepsHour + "_" + finalPace + lineSeparator;
                    // Overwrites the last line in place, then truncates the file right after the
                    // new text, because the new line can be shorter than the old one.
                    raf.seek(pointer + 1);
                    raf.writeBytes(line);
                    raf.setLength(pointer + 1 + line.length());

                } else { //new line
                    raf.seek(raf.length());

                    raf.writeBytes(day + "_" + hour + "_" + outputSteps + "_"
                            + Math.round(1000.0 * outputPace) / 1000.0
                            + lineSeparator);
                }
                raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns the last millisecond of the hour holding now; a time of 14:23:10 gives 14:59:59.999
     * on the same day.
     */
    public long endOfHour(long now) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(now);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /**
     * Returns local midnight at the start of the day after now, using the default time zone. Any
     * time on one day gives 00:00:00.000 of the next day.
     */
    public long startOfNextDay(long now) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * Adds up the steps field of every line in that month's file that starts with the given day. A
     * missing folder or file gives 0, and a line that fails to parse ends the sum with the value
     * reached so far.
     */
    public static int readDailySteps(String year, String month, String day) {
        int value = 0;
        // Needs a running service instance for its files folder.
        File dir = new File(getInstance().getFilesDir() + File.separator + year + File.separator + month);
        if (!dir.exists()) return value;

        File file = new File(dir, "s_" + month + "_" + year + ".txt");

        if (!file.exists()) return value;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String cl = null;
            while ((cl = reader.readLine()) != null) {
                if (cl.startsWith(day))
                    value += Integer.parseInt(cl.split("_")[2]);
            }

        } catch (Exception ex1) {
            ex1.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        now = System.currentTimeMillis();

        // This block runs at most once per hour, plus whenever nextCheckTime has been pushed into
        // the past to force it.
        if (now >= nextCheckTime) {
            timestamp = s_df.format(new GregorianCalendar().getTime());
            year = timestamp.substring(0, 4);
            month = timestamp.substring(5, 7);
            day = timestamp.substring(8, 10);
            hour = timestamp.substring(11, 13);

            fileName = "s_" + month + "_" + year + ".txt";


            //First call to sensor?
            if (lastRawSteps == 0 && rawSteps == 0 && event.values[0] != 0) {
                lastRawSteps = (int) event.values[0];
            }

            //registerSensor() was called after an activity change?
            if (resetPending) {
                lastRawSteps = (int) event.values[0];
                resetPending = false;
            }

            //Resync requested by control broadcast
            if (forceUpdate) {
                lastRawSteps = (int) event.values[0];
                forceUpdate = false;
                // A positive pendingSteps from the control broadcast becomes the day's total;
                // otherwise the total is read back from the file.
                if (pendingSteps > 0)
                    stepsToday = pendingSteps;
                else
                    stepsToday = readDailySteps(year, month, day);
            }

            nextCheckTime = endOfHour(now);

            // This check runs after the resync, so on a day change the total read from the file
            // replaces any value set just above.
            if (now >= nextMidnight) {
                nextMidnight = startOfNextDay(now);
                stepsToday = readDailySteps(year, month, day);
            }
        }

        rawSteps = (int) event.values[0];
        stepsDelta = rawSteps - lastRawSteps;

        if (stepsDelta < 0) {
            // A counter lower than the baseline, as after the counter restarts, is counted as a
            // single step.
            stepsDelta = 1; //counter went backwards
        }

        sensorTime = event.timestamp;
        timeDelta = (sensorTime - lastSensorTime) / 1000000L; //ms
        // Steps per second. For example, 10 steps over 5000 ms gives 2.0; Math.max keeps the
        // divisor at 1 or more when two events share a timestamp.
        pace = stepsDelta * 1000.0 / Math.max(1, timeDelta); //steps per second

        //Limit strides to compensate for fake steps
        if (stepsDelta > 50 && pace > 4.5) {
            stepsDelta = 1;
            pace = 1.8;
        }
        // A slow pace is set to 1.8. A delta of 1800 steps or more at that slow pace counts as one
        // step; smaller deltas are kept. After construction lastSensorTime is 0, so the first
        // reading usually lands here.
        if (pace < 0.5) {
            if (stepsDelta < 1800) pace = 1.8;
            else {
                pace = 1.8;
                stepsDelta = 1;
            }
        }

        stepsToday += stepsDelta;

        // The delta is written to the file before the baseline moves, so a failed write loses that
        // delta from the file but not from stepsToday.
        appendStepRecord(day, hour, stepsDelta, pace);

        // save specific variables
        lastRawSteps = rawSteps;
        lastSensorTime = sensorTime;

        // Notification updates are skipped while the screen is off; ScreenStateReceiver refreshes
        // the notification when the screen turns on.
        if (screenOn) updateNotification();
    }

    /**
     * Sets the alarm for the next local midnight. The fixed request code with FLAG_UPDATE_CURRENT
     * gives the same PendingIntent each time, so scheduling again replaces the pending alarm
     * instead of adding one.
     */
    public void scheduleAlarm() {
        Context context = getApplicationContext();

        long nextDay = startOfNextDay(System.currentTimeMillis());

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, myTReceiver2.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 1, intent, flags);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextDay, alarmIntent);
        else alarmMgr.set(AlarmManager.RTC_WAKEUP, nextDay, alarmIntent);
    }

    /**
     * Runs at the daily alarm, schedules the next alarm first, then resets the day's total.
     */
    public static class myTReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                getInstance().scheduleAlarm();

                // The total is kept only if it consists solely of the latest delta, the stored
                // hour is 00 and the file for the stored day sums to that delta. In that case a
                // reading after midnight has already started the new day; for example, 12 steps at
                // 00:00:01 give a total of 12 and a file line for hour 00 with 12. In any other
                // case the total is set to zero.
                if (stepsToday == stepsDelta && stepsDelta > 0) {
                    if (hour.equals("00") && readDailySteps(year, month, day) == stepsDelta) {
                        //already included
                    } else stepsToday = 0;
                } else stepsToday = 0;

                getInstance().updateNotification();
                // The local broadcast tells the visible app to refresh; nothing is sent while the
                // app is hidden.
                if (MainActivity.isAppVisible) sendUpdateBroadcast();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendUpdateBroadcast() {
        Intent intent = new Intent("com.rendarel.mb01");
        LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Running service instance
    public static StepCounterService2 getInstance() {
        return instance;
    }


    /**
     * On API 26 and up, calling startForeground again both keeps the service in the foreground and
     * replaces the notification. From API 16 up to 25 the notification is posted through
     * NotificationManager, and below that nothing is shown.
     */
    public void updateNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, buildNotification(this));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, buildNotification(this));
        }
    }


    @RequiresApi(Build.VERSION_CODES.O)
    public static Notification.Builder createChannelBuilder(@NonNull Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_LOW;

        // The channel is created with low importance, then lowered to minimum before it is
        // registered, so it is registered at minimum importance.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
        channel.setImportance(NotificationManager.IMPORTANCE_MIN);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setBypassDnd(false);
        channel.setSound(null, null);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        manager.createNotificationChannel(channel);
        return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
    }


    /**
     * The notification progress bar maximum; onCreate replaces it with the fixed goal or the goal
     * read from the profile.
     */
    static int maxProgress = 5000;

    // Build foreground service notification object
    public static Notification buildNotification(@NonNull Context context) {

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = createChannelBuilder(context);
        } else builder = new Notification.Builder(context);

        builder.setProgress(maxProgress, stepsToday, false)
                .setContentTitle(numberFormat.format(stepsToday) + " " + context.getString(R.string.Steps));
        builder.setPriority(Notification.PRIORITY_LOW) //required for api < 26
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true);
        // Tapping the notification opens MainActivity only when the app was hidden at build time.
        if (MainActivity.isAppVisible == false) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,
                    MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //Retry activity recognition if it failed before
        if (activityRecognitionFailed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            initActivityRecognition();
            registerActivityReceiver();

            activityRecognitionFailed = false;
        }

        registerSensor();
        updateNotification();

        // The service goes into the foreground and the alarm is set even while the app is visible,
        // but the step listener is switched off during that time.
        if (MainActivity.isAppVisible) unregisterSensor();

        scheduleAlarm();

        return START_STICKY; //recreate service if killed
    }


    /**
     * Removes any earlier listener first, so repeated calls do not register this service twice.
     */
    private void registerSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        try {
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST);
        sensorRegistered = true;
    }

    protected void registerActivityReceiver() {
        // A start that retries activity recognition registers again: the receiver it replaces goes first.
        if (activityReceiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(activityReceiver);
        activityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The extras carry the activity type in "t" and the confidence in "c". A missing
                // type becomes -1, which matches neither branch of handleActivityUpdate.
                if (intent.getAction().equals("com.rendarel.mb02")) {
                    int type = intent.getIntExtra("t", -1);
                    int confidence = intent.getIntExtra("c", 0);

                    handleActivityUpdate(type, confidence);
                }
            }
        };

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver,
                new IntentFilter("com.rendarel.mb02"));
    }

    /**
     * Acts only while the app is hidden. With DetectedActivity values, a type below ON_FOOT (in
     * vehicle or on bicycle) with confidence above 75 stops counting. A type above ON_BICYCLE,
     * such as on foot, still or unknown, starts counting again.
     */
    public void handleActivityUpdate(int activityType, int activityConfidence) {

        if (!MainActivity.isAppVisible) {
            final int vehicleConfidenceLimit = 75;

            if (activityType < DetectedActivity.ON_FOOT && activityConfidence > vehicleConfidenceLimit) {
                if (sensorRegistered) unregisterSensor();
            } else if (activityType > DetectedActivity.ON_BICYCLE) {
                if (!sensorRegistered) {
                    resetPending = true;
                    // Moving nextCheckTime into the past makes the next reading run the hourly
                    // block, where resetPending rebases the counter.
                    nextCheckTime = System.currentTimeMillis() - 10000;
                    registerSensor();
                }
            }
        }
    }

    public void initActivityRecognition() {
        activityRecognitionClient = new ActivityRecognitionClient(this);
        // The PendingIntent targets the activity service; the same object is later passed to
        // removeActivityUpdates to cancel these updates.
        activityIntent = new Intent(this, ActivityRecognitionService.class);
        activityPendingIntent = PendingIntent.getService(this, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        requestActivityUpdates();
    }

    public void requestActivityUpdates() {
        if (activityRecognitionClient != null) {

            // Requests an update about every 9000 ms. A failure sets activityRecognitionFailed so
            // that onStartCommand tries again.
            Task<Void> task = activityRecognitionClient.requestActivityUpdates(9000, activityPendingIntent);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    activityRecognitionFailed = true;
                    e.printStackTrace();
                }
            });
        }
    }

    public void removeActivityUpdates() {
        if (activityRecognitionClient != null) {
            Task<Void> task = activityRecognitionClient.removeActivityUpdates(activityPendingIntent);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }
    }

    public void unregisterSensor() {
        try {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the screen is off, onSensorChanged skips notification updates; turning the screen on
     * refreshes the notification with the current total.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
                updateNotification();
            }
        }
    }

    public void registerScreenReceiver() {

        screenReceiver = new StepCounterService2.ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // Registered at runtime with the service context, which is how screen on and off
        // broadcasts reach a receiver.
        registerReceiver(screenReceiver, filter);
    }

    public void unregisterScreenReceiver() {
        try {
            if (screenReceiver != null) this.unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) { // Receiver not found
        }
    }

    /**
     * Type 0 stops counting. Type 1 sets a resync with the given total and moves nextCheckTime
     * into the past, so the next reading rebases the counter and sets the total.
     */
    public BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.rendarel.mb00")) {
                int type = -1;
                type = intent.getIntExtra("t", -1);
                int extraValue = intent.getIntExtra("s", 0);
                // 0: stop counting
                // 1: restart counting with given steps
                if (type == 0) {
                    unregisterSensor();
                } else if (type == 1) {
                    forceUpdate = true;
                    pendingSteps = extraValue;

                    nextCheckTime = System.currentTimeMillis() - 10000;
                    registerSensor();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        initActivityRecognition();
        registerActivityReceiver();
        registerScreenReceiver();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(controlReceiver,
                new IntentFilter("com.rendarel.mb00"));

        // The progress maximum is fixed when the service is created; a goal changed later is not
        // picked up until the service is created again.
        if (MainActivity.useFixedGoal) maxProgress = MainActivity.fixedGoal;
        else maxProgress = readGoal();

        // The notification title shows whole numbers with grouping separators.
        numberFormat.setGroupingUsed(true);
        numberFormat.setMaximumFractionDigits(0);
    }

    /**
     * Reads the ninth comma-separated field of the last line in profile.txt as the goal. A missing
     * file, an empty file (the array stays all null) or a bad number falls back to 5000.
     */
    public int readGoal() {
        int goal = 5000;
        try {
            File dir = getFilesDir();
            if (!dir.exists()) return goal;

            File file = new File(dir, "profile.txt");
            if (!file.exists()) return goal;

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String cl;

            String[] buffer = new String[9];

            while ((cl = reader.readLine()) != null) {
                buffer = cl.split(",");
            }
            reader.close();
            goal = Integer.parseInt(buffer[8]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goal;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        AlarmManager a = (AlarmManager) getSystemService(ALARM_SERVICE);
        final int delay = 500; //500ms
        final int ALARM_TYPE = AlarmManager.RTC; //alarm does not wake the phone!
        long currentTime = System.currentTimeMillis();
        // Starts this service again half a second after its task is removed from recents.
        a.set(ALARM_TYPE, currentTime + delay, PendingIntent.getService(this, 3, new Intent(this, StepCounterService2.class), 0));
    }


    @Override
    public void onDestroy() {
        // Releases the sensor listener, the activity receiver and updates, the screen receiver and
        // the control receiver.
        super.onDestroy();

        try {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unregister activity recognition broadcast
        if (activityReceiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(activityReceiver);

        removeActivityUpdates();
        unregisterScreenReceiver();

        if (controlReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(controlReceiver);
        }
    }

}
