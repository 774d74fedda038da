package com.rendarel.stepsmagic_free;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.ContextCompat;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {

        int displayMode;
        Calendar calendar2;
        Calendar calendar3;
        boolean hasCustomDate;
        boolean dateLocked;
        int month;
        int day;
        int year;
        long elapsedSeconds;
        // Tracking
        double stepCount;
        double distanceTotal;
        String cachedFileName;
        double baseTime;
        Date baseDate;
        // Profile
        int unitSystem, gender, age, distanceBarIndex, hourCount, avatarIndex, goalSteps;
        double heightCm, weightKg;
        private Context mContext;
        // Setup
        public SurfaceHolder holder;
        int graphLeft, graphRight;
        boolean useDayMonthYear;
        boolean useYearMonthDay;
        boolean useMonthDayYear;
        boolean use24HourFormat;
        boolean needsActivityPermission;
        boolean batteryOptimized;
        boolean hasStoragePermission;
        boolean calcComplete;
        boolean calibrated2;
        double baseline2;

        float touchX;
        float angleDeg;
        double dailyAverage;
        double binWidth ;
        public Date parseTimeStamp() {
            // Characters 3 to 10 of cachedFileName must be HH_mm_ss. A name shorter than 11
            // characters throws here, outside the try, and a parse failure returns null.
            String timeString = cachedFileName.substring(3, 11);
            Date time2102 = null;
            // The fixed en-US locale makes the parse independent of the device locale.
            SimpleDateFormat timeFormat2112=new SimpleDateFormat("HH_mm_ss",new Locale("en","US"));
            try {
                time2102 = timeFormat2112.parse(timeString);
            } catch (Exception e) {}
            return time2102;
        }

        public double averageNonBaseline(double[] values) {
            double sum2132 = 0.0;
            int count = 0;


            for (double val : values) {
                // Entries equal to baseline2 are skipped. An empty array, or one where every entry
                // is skipped, returns baseline2.
                if (val != baseline2) {
                    sum2132 += val;
                    count++;
               }



            }
            if (count != 0)
                return sum2132 / count;

            return baseline2;
        }
        public int indexForPosition(int length, float binWidth) {
            float leftEdge = graphLeft - binWidth / 4.0f;
            float rightEdge = graphRight + binWidth / 4.0f;
            // The touch span is widened by a quarter bin on each side, mapped linearly, then
            // clamped to 0..length-1. For example, graphLeft 100, graphRight 500 and binWidth 40
            // give edges 90 and 510. With length 24, a touch at 300 gives 210*24/420 = 12.
            int i = (int) ((touchX - leftEdge) * length / (rightEdge - leftEdge));

            if (i > length - 1)
                i = length - 1;
            if (i < 0)
                i = 0;
            return i;
        }

        public String formatTimeLabel(int horLine) {
            if (displayMode == 0) {
                // calendar3 is shared and reset from baseDate on each call, so both must be set
                // first.
                calendar3.setTime(baseDate);
            // horLine runs on a 0..9999 scale: 9999 labels baseDate itself, and 0 labels baseDate
            // minus baseTime seconds. For example, baseTime 3600 and horLine 4999 give
            // 5000*3600/9999 ≈ 1800.18, so the label is 1800 seconds back.
            double baseTime2 = 9999 - horLine;
            double decimalTime2 = baseTime * baseTime2 / 9999.0;
            int roundedTime = (int)Math.round(decimalTime2);
            calendar3.add(Calendar.SECOND, -roundedTime);

            Date labelTime=calendar3.getTime();
            // 24-hour labels use a fixed en-US pattern; otherwise the device's medium time format
            // is used.
            if (use24HourFormat == true ){
                    SimpleDateFormat timeFormat2285=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                 return timeFormat2285.format(labelTime);
            }
            return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(labelTime);
            }
            else if (displayMode == 1) {
                calendar3.setTime(baseDate);
                // Same scaling as mode 0.
                double minutes = 9999 - horLine;
                double baseTime2 = baseTime * minutes / 9999.0;
                int decimalTime = (int)Math.round(baseTime2);
                calendar3.add(Calendar.SECOND, -decimalTime);
                Date labelTime=calendar3.getTime();
                if (use24HourFormat == true ){
                    SimpleDateFormat timeFormat2310=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                    return timeFormat2310.format(labelTime);
                }
                return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(labelTime);
            }
            else if (displayMode == 2) {
                // Counts back from the last second of today by the scaled bin width
                Calendar labelTime2=new GregorianCalendar();
                labelTime2.set(Calendar.HOUR_OF_DAY,23);
                labelTime2.set(Calendar.MINUTE,59);
                labelTime2.set(Calendar.SECOND,59);
                // The full span is 2500*binWidth seconds, rounded before the horLine scaling. For
                // example, binWidth 1.0 and horLine 0 step back 2500 seconds, to 23:18:19.
                double binsSec = 2500.0*binWidth;
                int binsInt = (int)Math.round(binsSec);
                double backDecimal = (9999 - horLine) * binsInt;
                double backDecimal3 = backDecimal/9999.0;
                int backInt2 = (int)Math.round(backDecimal3);
                labelTime2.add(Calendar.SECOND, -backInt2);
                Date labelTime=labelTime2.getTime();
                if (use24HourFormat == true ){
                    SimpleDateFormat timeFormat2336=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                    return timeFormat2336.format(labelTime);
                }
                return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(labelTime);
            }

            // Modes other than 0, 1 and 2 get an empty label.
            return "";
        }



        public String formatMinutes() {
            double minutes = elapsedSeconds;
            minutes /= 60.0;
            // Rounds to the nearest minute and pads to three digits, so 89 seconds give 1.48 and
            // then "001". 1000 or more minutes after rounding show as "999".
            int roundedMinutes = (int)Math.round(minutes);
            if (roundedMinutes < 10)
                return "00" + roundedMinutes;
            if (roundedMinutes < 100)
                return "0" + roundedMinutes;
            if (roundedMinutes < 1000)
                return "" + roundedMinutes;
            return "999";
        }

        public boolean isBatteryOptimized(Context context) {
            // Battery optimization does not exist before API 23, so it is reported as off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return false;
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            boolean ignoreBatteryOptimizations = false;
            try {
                ignoreBatteryOptimizations = pm.isIgnoringBatteryOptimizations(context.getPackageName());
            } catch (Exception e) {}
            // If the query throws, the app is treated as optimized.
            return !ignoreBatteryOptimizations;
        }

        public void checkPermissions() {
            // Before Android 10, activity recognition is not a runtime permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                needsActivityPermission = false;
            else
                needsActivityPermission = (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED);

            batteryOptimized = isBatteryOptimized(mContext);
            hasStoragePermission = MainActivity.hasStoragePermission(getContext());
        }

        public double averageNonZero(double[] values) {
            double sum2164 = 0.0;
            int count = 0;
            for (double val : values) {
                if (val != 0) {
                    sum2164 += val;
                    count++;
                }
            }
            // Zeros are skipped, and an empty or all-zero array gives 0.0.
            return count != 0 ? (sum2164 / count) : 0.0;
        }

        // Active part of the elapsed time at the scaled rate, the rest at the resting rate
        public double computeCalories(int stepsInterval, double stride, int currentHour, int currentMinute) {

            // A zero stride would divide by zero below, so 1.80 is used instead. Strides above
            // 2.495 count as running.
            if (stride == 0) stride = 1.80;
            boolean isRunning= (stride > 2.495);
            double speedrate = scaledRate(stride, isRunning ? 1 : 0);
            // The factor 2.236936292 converts metres per second to miles per hour. The multiplier
            // is linear in speed, with separate lines for running, walking under 3.5 mph and
            // faster walking; a 3.0 mph walk gives 1 + 0.7663*3.0 ≈ 3.30.
            double speedmPh = speedrate * stride * 2.236936292; // mPh
            double scalor2;
            if (isRunning) {
                scalor2 = 1.53;
                scalor2 *= speedmPh;
                scalor2 += 1.0;
            }  else {
                if (speedmPh < 3.5) {
                    scalor2 = 0.7663;
                    scalor2 *= speedmPh;
                    scalor2 += 1.0;
                } else {
                    scalor2 = 2.642;
                    scalor2 *= speedmPh;
                    scalor2 -= 5.69;
                }
            }
            // dailyAverage/24 is the hourly rate scaled by the activity multiplier; dividing by
            // 3600 below makes it per second.
            double totalJoulesNormal = (dailyAverage/24.0) * scalor2;
            // Steps divided by stride, used below as active seconds.
            double caloriesSpent = (double)stepsInterval / (double) stride;
            double joulesSpent = totalJoulesNormal * caloriesSpent / 3600.0;
            // With the values the caller passes (minute and second), this is seconds into the
            // current hour minus active seconds, floored at zero. For example, 1800 steps at
            // stride 1.8 give 1000 active seconds. At 30:00 into the hour, the other 800 seconds
            // count at baseline2/3600 per second.
            double caloriesSpentWalking = Math.max(0.0, (double)currentHour * 60.0 + (double)currentMinute - caloriesSpent);
            joulesSpent += baseline2 * caloriesSpentWalking / 3600.0;
        return joulesSpent;
    }
        public double computeHourValue(int steps, double userStride, int mode) {
            // Mode 1 gives active seconds, mode 2 gives scaledRate*steps/1000 and mode 3 gives the
            // hour's total; any other mode gives 0.0. A zero stride becomes 1.8.
            if (mode == 1) {
                userStride = (userStride == 0.0) ? 1.8 : userStride;
                double outputValue = steps / userStride;
                return outputValue;
            }

            if (mode == 2) {
                userStride = (userStride == 0.0) ? 1.8 : userStride;
                boolean isRunning=(userStride > 2.495);
                double speedrate = scaledRate(userStride, isRunning ? 1 : 0);
                double outputValue = speedrate * (double) steps / 1000.0;
                return outputValue;
            }

            if (mode == 3) {
                userStride = (userStride == 0.0) ? 1.8 : userStride;
                double scalor2 = 1.0;
                boolean isRunning=(userStride > 2.495);
                double speedrate = scaledRate(userStride, isRunning ? 1 : 0);
                double speedmPh = speedrate * userStride * 2.236936292; // mPh
                double totalJoulesNormal = 0.0;
                double totalJoulesWalking = 0.0;

                if (isRunning) {
                    scalor2 = 1.53;
                    scalor2 *= speedmPh;
                    scalor2 += 1.0;
                }  else {
                    if (speedmPh < 3.5) {
                        scalor2 = 0.7663;
                        scalor2 *= speedmPh;
                        scalor2 += 1.0;
                    } else {
                        scalor2 = 2.642;
                        scalor2 *= speedmPh;
                        scalor2 -= 5.69;
                    }
                }

                totalJoulesNormal = (dailyAverage/24.0) * scalor2;
                totalJoulesWalking = (double)steps / (double) userStride;
                totalJoulesWalking *= totalJoulesNormal;
                totalJoulesWalking /= 3600.0;

                // The hour is taken as 3600 seconds: active seconds at the activity rate, the rest
                // at baseline2 per hour. With no steps the result is exactly baseline2, the value
                // loadHourlyData uses for empty hours.
                double totalJoulesResting = baseline2 * Math.max(0.0, 3600.0 - (double)steps / (double) userStride);
                totalJoulesResting /= 3600.0;
                double totalJoules = totalJoulesWalking + totalJoulesResting;
                return totalJoules;
            }
            return 0.0;

        }
        public String formatDateLabel(int horLine) {
            Calendar labelTime2=new GregorianCalendar();
            // A custom date replaces today unless dateLocked is set. month is zero-based as
            // Calendar expects, and the time of day stays the current one.
            if (hasCustomDate && ! dateLocked)
                labelTime2.set(year, month,day);
            Locale locale444b=new Locale("en","US");
            // The explicit-format flags from detectLocaleFormat win, checked day-month-year first;
            // otherwise the device's medium date format is used.
            if (useDayMonthYear || useYearMonthDay || useMonthDayYear) {

                DateFormat labelTime2370;
                if (useDayMonthYear)
                    labelTime2370=new SimpleDateFormat("dd/MM/yyyy",locale444b);
                else if (useYearMonthDay)
                    labelTime2370=new SimpleDateFormat("yyyy/MM/dd",locale444b);
                else // MonthDayYear
                    labelTime2370=new SimpleDateFormat("MM/dd/yyyy",locale444b);

                // Mode 3 has seven labels, with horLine 6 being today. Mode 4 has thirty, with
                // horLine 29 being today.
                if (displayMode==3) {
                    labelTime2.add(Calendar.DATE, -(6-horLine));
                    Date forthisday=labelTime2.getTime();
                return labelTime2370.format(forthisday);
                }
                else if (displayMode==4) {
                    labelTime2.add(Calendar.DATE, -(29-horLine));
                    Date monthday=labelTime2.getTime();
                    return labelTime2370.format(monthday);
                }
                else if (displayMode==5) {
                    // Mode 5 labels seven-day ranges that end 7*(11-horLine) days back, so horLine
                    // 11 covers six days ago through today.
                    labelTime2.add(Calendar.DATE, -7*(11-horLine));
                    Date weekday=labelTime2.getTime();
                    String datger=labelTime2370.format(weekday);
                    labelTime2.add(Calendar.DATE,-6);
                    Date weekday2=labelTime2.getTime();
                    return labelTime2370.format(weekday2)+" - "+datger;
                }
                else if (displayMode==6) {
                    // Modes 6 and 7 label 30-day ranges, stepping back 30 days per line; mode 6
                    // has 12 lines and mode 7 has thirty.
                    labelTime2.add(Calendar.DATE, -30*(11-horLine));
                    Date weekday=labelTime2.getTime();
                    String datger=labelTime2370.format(weekday);
                    labelTime2.add(Calendar.DATE, -29);
                    Date weekday2=labelTime2.getTime();
                    return labelTime2370.format(weekday2)+" - "+datger;
                }
                else if (displayMode==7) {
                    labelTime2.add(Calendar.DATE,-30*(29-horLine));
                    Date weekday=labelTime2.getTime();
                    String datger=labelTime2370.format(weekday);
                    labelTime2.add(Calendar.DATE, -29);
                    Date weekday2=labelTime2.getTime();
                    return labelTime2370.format(weekday2)+" - "+datger;
                }
            }

            if (displayMode==3) {
                labelTime2.add(Calendar.DATE, -(6-horLine));
                Date forthisday=labelTime2.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(forthisday);
            }
            else if (displayMode==4) {
                labelTime2.add(Calendar.DATE, -(29-horLine));
                Date monthday=labelTime2.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(monthday);
            }
            else if (displayMode==5) {
                labelTime2.add(Calendar.DATE, -7*(11-horLine));
                Date weekday=labelTime2.getTime();
                String datger=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelTime2.add(Calendar.DATE,-6);
                Date weekday2=labelTime2.getTime();

                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday2)+" - "+datger;
            }
            else if (displayMode==6) {
                labelTime2.add(Calendar.DATE, -30*(11-horLine));
                Date weekday=labelTime2.getTime();
                String datger=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelTime2.add(Calendar.DATE, -29);
                Date weekday2=labelTime2.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday2)+" - "+datger;
            }
            else if (displayMode==7) {
                labelTime2.add(Calendar.DATE,-30*(29-horLine));
                Date weekday=labelTime2.getTime();
                String datger=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelTime2.add(Calendar.DATE, -29);
                Date weekday2=labelTime2.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday2)+" - "+datger;
            }

            // Other modes get an empty label.
            return "";
        }

        public void detectLocaleFormat() {
            // Each list is matched by prefix against the full locale string, and the first
            // matching list decides. This method only sets flags to true, so it never undoes an
            // earlier match.
            String locale78xf = Locale.getDefault().toString();
            // Locales using dd/mm/yyyy date format
            String[] aa=new String[20];
            aa[0]="az";
            aa[1]="bn";
            aa[2]="bs";
            aa[3]="gl";
            aa[4]="gu";
            aa[5]="hy";
            aa[6]="is";
            aa[7]="ka";
            aa[8]="kk";
            aa[9]="km";
            aa[10]="kn";
            aa[11]="lo";
            aa[12]="mk";
            aa[13]="mr";
            aa[14]="my";
            aa[15]="no";
            aa[16]="pa";
            aa[17]="sq";
            aa[18]="te";
            aa[19]="uz";
            for (String asd: aa)
                if (locale78xf.startsWith(asd)) {
                    useDayMonthYear=true;
                    use24HourFormat=true;
                    return;
                }
            // Locales using yyyy/mm/dd date format
            String[] bb=new String[4];
            bb[0]="eu";
            bb[1]="mn";
            bb[2]="si";
            bb[3]="ta";
            for (String bas: bb)
                if (locale78xf.startsWith(bas)) {
                    useYearMonthDay=true;
                    use24HourFormat=true;
                    return;
                }
            // Locales using mm/dd/yyyy date format
            String[] dd=new String[5];
            dd[0]="ky";
            dd[1]="ml";
            dd[2]="ne";
            dd[3]="tl";
            dd[4]="ur";
            for (String dad: dd) {
                if (locale78xf.startsWith(dad)) {
                    useMonthDayYear = true;
                    use24HourFormat = true;
                }
            }
        }

        public double[] loadHourlyData(int metric) {
            // There are thirty slots, but only indices 0 to 23 are ever written; the rest stay 0.
            double[] values2345 = new double[30];
            Locale locale2349 = new Locale("en","US");
            // The fixed en-US dd/MM/yyyy pattern puts the day at 0-2, the month at 3-5 and the
            // year from 6 on, which the substrings rely on. The file read is
            // filesDir/year/month/s_month_year.txt.
            String date2350 = new SimpleDateFormat("dd/MM/yyyy", locale2349).format(calendar2.getTime());
            String mon2350 = date2350.substring(3,5);
            String ye2350 = date2350.substring(6);
            String da2351 = date2350.substring(0,2);
            File monthFolder2352;
            BufferedReader sensorReader = null;
            monthFolder2352 = new File(mContext.getFilesDir() + File.separator + ye2350 + File.separator + mon2350);
            try {
                if (monthFolder2352.exists()) {
                    String fileName2355 = "s_" + mon2350 + "_" + ye2350 + ".txt";
                    File file2356 = new File(monthFolder2352, fileName2355);
                    if (file2356.exists()) {
                        sensorReader = new BufferedReader(new FileReader(file2356));
                        String line2359;
                        while ((line2359 = sensorReader.readLine()) != null) {
                            // Each line is day_hour_steps_stride, and the stride is parsed only
                            // when metric is not 0. A later line for the same day and hour
                            // overwrites an earlier one. A malformed line ends the read but keeps
                            // the hours already filled.
                            String[] parts2361 = line2359.split("_");
                            boolean ac2361 = da2351.equals(parts2361[0]);
                            if (ac2361) {
                                int hourOfDay2362 = Integer.parseInt(parts2361[1]);
                                int hind = 23 - hourOfDay2362;
                                // Clamping keeps an out-of-range hour in the file inside indices
                                // 0..23.
                                hind = Math.max(0, hind);
                                hind = Math.min(23, hind);
                                int steps = Integer.parseInt(parts2361[2]);
                                if (metric == 0)
                                    values2345[hind] = steps;  // steps
                                else {
                                    double stride = Double.parseDouble(parts2361[3]);
                                    double computationValue = computeHourValue(steps, stride, metric);
                                    values2345[hind] = computationValue;
                                }
                            }
                        }
                    }
                }
            } catch (Exception exception2347) {
                exception2347.printStackTrace();
            } finally {
                try {
                    if (sensorReader != null)
                        sensorReader.close();
                } catch (Exception exception2347) {
                    exception2347.printStackTrace();
                }
            }
            if (metric == 3) { // empty hours are filled with the resting value
                Calendar dayCalendar2443 = new GregorianCalendar();
                if (dayCalendar2443.get(Calendar.DATE) == calendar2.get(Calendar.DATE) &&
                        dayCalendar2443.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                        dayCalendar2443.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
                        // determine current hour and minute
                    int hour2446 = dayCalendar2443.get(Calendar.HOUR_OF_DAY);
                    int minute2447 = dayCalendar2443.get(Calendar.MINUTE);
                    int second2447 = dayCalendar2443.get(Calendar.SECOND);

                        // Only today's past hours are filled with the resting value. A zero there
                        // means no line was found for that hour.
                        for (int hour2451 = 0; hour2451 < hour2446; hour2451++) {
                            int i = 23 - hour2451;
                            if (values2345[i] == 0)
                                values2345[i] = baseline2;
                        }
                    // Hours are stored newest first at index 23 - hour, so 14:xx lands in index 9.
                    // Hours after the current one stay 0.
                    int h = 23 - hour2446;
                    // An hour holding exactly baseline2 counts as having no steps, the same as 0.
                    if (values2345[h] != 0 && values2345[h] != baseline2) { // current hour
                        int steps = 0;
                        double stride = 1.8;
                        try {
                            if (monthFolder2352.exists()) {
                                String fileName2355 = "s_" + mon2350 + "_" + ye2350 + ".txt";
                                File file2356 = new File(monthFolder2352, fileName2355);
                                if (file2356.exists()) {
                                    sensorReader = new BufferedReader(new FileReader(file2356));
                                    String line2359;
                                    while ((line2359 = sensorReader.readLine()) != null) {
                                        String[] parts2361 = line2359.split("_");
                                        boolean ac2361 = da2351.equals(parts2361[0]);
                                        if (ac2361 && hour2446 == Integer.parseInt(parts2361[1])) {
                                            steps = Integer.parseInt(parts2361[2]);
                                            stride = Double.parseDouble(parts2361[3]);
                                        }
                                    }
                                }
                            }
                        } catch (Exception exception2347) {
                            exception2347.printStackTrace();
                        } finally {
                            try {
                                if (sensorReader != null)
                                    sensorReader.close();
                            } catch (Exception exception2347) {
                                exception2347.printStackTrace();
                            }
                        }
                        // The first pass stored a full-hour value for this hour. The file is read
                        // again for this hour's raw steps and stride, so the hour is recomputed
                        // only up to now. Minute and second are passed in the hour and minute
                        // slots, so computeCalories works with the seconds elapsed in the current
                        // hour.
                        values2345[h] = computeCalories(steps, stride, minute2447, second2447);
                    } else {
                        // Seconds elapsed in the current hour. At 14:30:00 this is 1800, which
                        // gives half of baseline2.
                        double caloriesSpentWalking = (double)minute2447 * 60.0 + (double)second2447; // total time
                        values2345[h] = baseline2 * caloriesSpentWalking / 3600.0; // calories spent just resting
                    }
                } else {
                    // On days other than today, every hour without data gets the resting value.
                    for (int hour2446 = 0; hour2446 < 24; hour2446++) {
                        int i = 23 - hour2446;
                        if (values2345[i] == 0)
                            values2345[i] = baseline2;
                    }
                }
            }

            return values2345;
        }

        public void saveProfile2() {
            try {
                File homef456 = mContext.getFilesDir();
                if (! homef456.exists())
                    homef456.mkdirs();
                File profileFile458 = new File(homef456,"profile.txt");
                // Deleting first makes the append-mode writer start from an empty file, so the
                // profile holds one line of nine comma-separated fields.
                if (profileFile458.exists()) 
                    profileFile458.delete();
                FileWriter profileWriter460 = new FileWriter(profileFile458,true);

                NumberFormat nf460 = NumberFormat.getNumberInstance(new Locale("en","US"));
                nf460.setGroupingUsed(true);
                nf460.setRoundingMode(RoundingMode.HALF_UP);
                nf460.setMaximumFractionDigits(1);
                // With at most three integer digits, grouping never shows, so no comma lands
                // inside a field. A value of 1234.56 is written as "234.6". The fraction rounds
                // half up to one digit, so 172.25 gives "172.3".
                nf460.setMaximumIntegerDigits(3);
                profileWriter460.write(unitSystem + "," + gender + "," + nf460.format(heightCm) + "," + nf460.format(weightKg) + "," + age + "," + distanceBarIndex + "," + hourCount + "," + avatarIndex + "," + goalSteps);
                profileWriter460.close();
            } catch (Exception e463) {e463.printStackTrace();}

            // Immediately reflect new goal in user display
            synchronized (holder) {
            calibrated2 = false;
            calcComplete = true;
            // For example, stepCount 2000 and distanceTotal 1000 give 5000, and with goalSteps
            // 10000 the angle is 180 degrees. Angles under 15 are raised to 15.
            double steptot=stepCount*2.0+distanceTotal;
            angleDeg=(float)(steptot*360.0)/goalSteps;
            angleDeg=Math.max(15.0f,angleDeg);
            // The goal also goes to whichever step service MainActivity.useStepCounterService2
            // selects.
            MainActivity.stepGoal = goalSteps;
            if (MainActivity.useStepCounterService2)
                StepCounterService2.stepGoal = goalSteps;
            else
                StepCounterService.stepGoal = goalSteps;
        }
        }

    }
}
