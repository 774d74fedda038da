/*
 * Checks the monthly hour log written by the view thread, using a thread built without an
 * activity. Lines for the same day and hour are merged, others are appended, and readDaySteps sums
 * one day's lines.
 */
package com.rendarel.stepsmagic_free;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HourLogTest {

    @Test
    public void hoursAreAppendedMergedAndSummedPerDay() throws Exception {
        // Built the way StepCounterService builds it when the app is not running.
        new mBView(RuntimeEnvironment.getApplication());
        mBView.mBThread t = mBView.getThread();
        // A day other than today, so its 40 steps must stay out of today's total.
        String other = t.todayDayText.equals("01") ? "02" : "01";

        t.saveHourSteps(other, "09", 40, 1.0);
        t.saveHourSteps(t.todayDayText, "10", 100, 2.0);
        t.saveHourSteps(t.todayDayText, "10", 50, 1.4);
        t.saveHourSteps(t.todayDayText, "11", 30, 9.0);

        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                t.todayYearText + "/" + t.todayMonthText + "/s_" + t.todayMonthText + "_" + t.todayYearText + ".txt");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(3, lines.size());
        // 150 is 100 + 50, and 1.8 is the step-weighted mean (100 × 2.0 + 50 × 1.4) / 150 = 270 /
        // 150.
        assertEquals(t.todayDayText + "_10_150_1.8", lines.get(1));
        assertEquals(t.todayDayText + "_11_30_4.5", lines.get(2));
        // 150 + 30 = 180; the other day's line, 40, is left out.
        assertEquals(180, t.readDaySteps(t.todayYearText, t.todayMonthText, t.todayDayText));
        assertEquals(40, t.readDaySteps(t.todayYearText, t.todayMonthText, other));
    }
}
