package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {

        double dailyAverage;
        boolean running;
        boolean idleFlag;
        double hourlyBaseline;
        boolean touchDown;
        boolean touchDown2;
        boolean judgeTouch;
        Calendar selectedDate;
        public SurfaceHolder holder;
        private Context mContext;

        /*
         * Reads the stored per-day records for the "days" days ending at selectedDate
         * (possibly spanning up to three months) and returns one value per day.
         * mode 0 sums the steps, mode 3 computes a balance against the hourly baseline,
         * other modes sum computeHourValue().
         */
        public double[] loadDailyValues(int mode, int days) {
            // Only 30 slots exist, so days must be at most 30. Slot 0 is the selected date and
            // higher slots go back in time, to days - 1 for the oldest day.
            double[] values = new double[30];
            Locale locale = new Locale("en", "US");
            // A fixed US locale keeps ASCII digits in "dd/MM/yyyy", so the substring positions
            // below always hold: day at 0-2, month at 3-5, year from 6.
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", locale);
            String endDate = format.format(selectedDate.getTime());
            String endMonth = endDate.substring(3, 5);
            String endYear = endDate.substring(6);
            String endDay = endDate.substring(0, 2);
            Calendar calendar = new GregorianCalendar();
            calendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE));
            int lastIndex = days - 1;
            // This moves calendar to the oldest day of the range. Part 1 later reads that month's
            // length from this calendar.
            calendar.add(Calendar.DATE, -lastIndex);
            String startDate = format.format(calendar.getTime());
            String startMonth = startDate.substring(3, 5);
            String startYear = startDate.substring(6);
            String startDay = startDate.substring(0, 2);

            // Number of monthly files the range touches
            int monthCount;
            if (startMonth.equals(endMonth)) {
                monthCount = 1;
            } else if (endMonth.equals("03") && endDay.equals("01") && startMonth.equals("01")
                    && startDay.equals("31")) {
                monthCount = 3;
            } else {
                monthCount = 2;
            }

            String month = "";
            String year = "";
            int offset = 0;
            int firstDay = 1;
            int lastDay = 1;
            for (int part = 0; part < monthCount; part++) {
                // Part 0 is always the selected date's month. Its last day maps to slot 0.
                if (part == 0) {
                    if (monthCount > 1) {
                        firstDay = 1;
                    } else {
                        firstDay = Integer.parseInt(startDay);
                    }
                    lastDay = Integer.parseInt(endDay);
                    // For example, a range from 01 to 05 in one month gives offset 4: day 5 goes
                    // to slot 0 and day 1 to slot 4.
                    offset = lastDay - firstDay;
                    month = endMonth;
                    year = endYear;
                } else if (part == 1) {
                    if (monthCount == 2) {
                        firstDay = monthCount > 2 ? 1 : Integer.parseInt(startDay);
                        // This is the length of the start month. With days 7 ending 03/04, March
                        // days 28 to 31 map to slots 6 to 3.
                        lastDay = calendar.getActualMaximum(Calendar.DATE);
                        year = startYear;
                        offset = lastIndex;
                        month = startMonth;
                    } else {
                        // February in the three-month case: day 1 maps to slot days - 2 and day 28
                        // to slot 1.
                        offset = days - 2;
                        month = "02";
                        firstDay = 1;
                        lastDay = 28;
                        year = endYear;
                    }
                } else if (part == 2) {
                    year = endYear;
                    // 31 January is the oldest day of the three-month case, so it maps to the last
                    // slot.
                    offset = lastIndex;
                    month = "01";
                    firstDay = 31;
                    lastDay = 31;
                }

                // Data lives at filesDir/yyyy/MM/s_MM_yyyy.txt. A month whose folder or file is
                // missing adds nothing.
                File folder = new File(mContext.getFilesDir() + File.separator + year + File.separator + month);
                BufferedReader reader = null;
                try {
                    if (folder.exists()) {
                        File dataFile = new File(folder, "s_" + month + "_" + year + ".txt");
                        if (dataFile.exists()) {
                            reader = new BufferedReader(new FileReader(dataFile));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Record format: day_?_steps_speed
                                String[] fields = line.split("_");
                                // A malformed line throws into the catch below. That ends the
                                // reading of this month only; values already added stay.
                                int day = Integer.parseInt(fields[0]);
                                if (day < firstDay || day > lastDay) {
                                    continue;
                                }
                                // The clamp keeps days outside the window inside the array.
                                int index = Math.max(0, Math.min(lastIndex, offset - (day - firstDay)));
                                int steps = Integer.parseInt(fields[2]);
                                if (mode == 0) {
                                    values[index] += steps;
                                    continue;
                                }
                                double speed = Double.parseDouble(fields[3]);
                                if (mode != 3) {
                                    values[index] += computeHourValue(steps, speed, mode);
                                    continue;
                                }
                                // The first record of a day in mode 3 seeds the slot with that
                                // day's expected baseline. Activity then adds its gain and removes
                                // the baseline it replaces.
                                if (values[index] == 0.0) {
                                    values[index] = expectedDayValue(index);
                                }
                                if (speed == 0.0) {
                                    // A zero speed would make the duration below divide by zero,
                                    // so 1.8 is used in its place.
                                    speed = 1.8;
                                }
                                int gait;
                                if (speed > 2.495) {
                                    gait = 1;
                                } else {
                                    gait = 0;
                                }
                                // m/s to mph
                                double mph = getSpeedFactor(speed, gait) * speed * 2.236936292;
                                double coefficient = 1.0;
                                if (gait == 0) {
                                    if (mph < 3.5) {
                                        coefficient = mph * 0.7663 + coefficient;
                                    } else {
                                        // At exactly 3.5 mph this branch gives 3.557, while the
                                        // branch above gives 3.682 just below it.
                                        coefficient = mph * 2.642 + -5.69;
                                    }
                                } else if (gait == 1) {
                                    coefficient = mph * 1.53 + coefficient;
                                }
                                double duration = (double) steps / speed;
                                // The duration is treated as seconds, so /3600 gives hours. For
                                // example, dailyAverage 2400, coefficient 2 and 1800 s give 100 *
                                // 2 * 0.5 = 100.
                                double gained = dailyAverage / 24.0 * coefficient * duration / 3600.0;
                                double baseline = hourlyBaseline * duration / 3600.0;
                                values[index] += gained;
                                values[index] -= baseline;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (mode == 3) {
                // In mode 3, days with no records count as a full resting day.
                for (int i = 0; i < days; i++) {
                    if (values[i] == 0.0) {
                        values[i] = hourlyBaseline * 24.0;
                    }
                }
            }
            return values;
        }

        // For today only the part of the day elapsed so far counts, otherwise the full day
        public double expectedDayValue(int dayOffset) {
            Calendar calendar = new GregorianCalendar();
            double result;
            // Only slot 0 can be today, because slots count back from the selected date.
            if (dayOffset == 0 && calendar.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)
                    && calendar.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
                    && calendar.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                double sum = 0.0;
                for (int h = 0; h < hour; h++) {
                    sum += this.hourlyBaseline;
                }
                double seconds = second + minute * 60;
                result = sum + this.hourlyBaseline * seconds / 3600.0;
            } else {
                result = this.hourlyBaseline * 24.0;
            }
            return result;
        }

        /**
         * This is true when the selected date is before today. Both sides are built at midnight,
         * so the time of day has no effect.
         */
        public boolean isNextDayReached(int i) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE));
            calendar.add(Calendar.DATE, 1);
            Calendar nextDay = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));
            Calendar now = new GregorianCalendar();
            Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DATE));
            return nextDay.getTimeInMillis() <= today.getTimeInMillis();
        }

        /**
         * This is true when the selected date moved by days falls after today. Both are compared
         * at midnight.
         */
        public boolean isAfterToday(int days) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE));
            calendar.add(Calendar.DATE, days);
            Calendar shifted = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));
            Calendar now = new GregorianCalendar();
            Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DATE));
            return shifted.getTimeInMillis() > today.getTimeInMillis();
        }

        public int daysSinceSelected() {
            Calendar now = new GregorianCalendar();
            Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DATE));
            Calendar day = new GregorianCalendar(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE));
            int count = 0;
            // Stepping one day at a time keeps days of unusual length from skewing the count. It
            // returns 0 when the selected date is today or later.
            while (day.getTimeInMillis() < today.getTimeInMillis()) {
                day.add(Calendar.DATE, 1);
                count++;
            }
            return count;
        }

        public void resetState() {
            // The flags change together while holding holder's monitor.
            synchronized (holder) {
                running = false;
                resetGraph();
                idleFlag = true;
                touchDown = false;
                touchDown2 = false;
                judgeTouch = false;
                return;
            }
        }

        public double getScaleFactor(int myModeRef) {
            if (myModeRef == 0) {
                return 1.04;
            }
            return 1.0;
        }

        public double clampSpeed(double speed, int mode) {
            // Only mode 0 clamps, to the range 1.05 to 2.1. Other modes pass speed through.
            if (mode == 0) {
                if (speed > 2.1) {
                    return 2.1;
                }
                if (speed < 1.05) {
                    return 1.05;
                }
            }
            return speed;
        }

        public double computeCoefficient(double mph, double mode) {
            double coefficient = 1.0;
            double factor;
            // Mode is compared exactly. Values other than 0.0 and 1.0 yield 1.0.
            if (mode == 0.0) {
                if (!(mph < 3.5)) {
                    return mph * 2.642 + -5.69;
                }
                factor = 0.7663;
            } else {
                if (mode != 1.0) {
                    return coefficient;
                }
                factor = 1.53;
            }
            coefficient = 1.0 + mph * factor;
            return coefficient;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {}

        public void setSurfaceSize(int width, int height) {}
    }
}
