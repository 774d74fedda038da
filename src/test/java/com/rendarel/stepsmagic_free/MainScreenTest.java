/*
 * Drives the main screen of a started MainActivity with simulated accelerometer readings and taps,
 * then checks the thread's fields, the texts it draws and the files it writes. Each test gets a
 * fresh activity, view and thread from the field initializers. tap sends a down and an up at one
 * point, and drawnTexts runs one doDraw into an offscreen bitmap and returns every string drawn,
 * in draw order. Tap positions come from the thread's own layout fields, not fixed pixels. Several
 * tests first write hour, month or recording files into year/month folders under the app's files
 * directory.
 */
package com.rendarel.stepsmagic_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's timers read System.nanoTime, which Robolectric's clock drives once the app is instrumented. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rendarel.stepsmagic_free")
public class MainScreenTest {

    private final SensorFeed accelerometer = new SensorFeed(Sensor.TYPE_ACCELEROMETER);
    /**
     * Built in a field initializer, so each test, run on a new instance, gets its own activity
     * already through onResume; the view is the single child of the content frame.
     */
    private final mBView view = (mBView) ((ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get()
            .findViewById(android.R.id.content)).getChildAt(0);
    /**
     * The thread of the view just built, the same one MainActivity.showView takes after
     * setContentView.
     */
    private final mBView.mBThread thread = mBView.getThread();

    private List<String> drawnTexts() {
        // The bitmap only gives the canvas somewhere to draw; what matters is the shadow's record
        // of texts.
        Canvas canvas = new Canvas(Bitmap.createBitmap(StepsApp.displayWidthPx, StepsApp.displayHeightPx, Bitmap.Config.ARGB_8888));
        thread.doDraw(canvas);
        // Robolectric's legacy canvas shadow records each text drawn, so the index checks below
        // depend on draw order.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time; the up follows 50 ms later, with no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theScreenShowsTheCountsAndTheFigureWalks() {
        accelerometer.walk(5, 0, 50);
        accelerometer.walk(20, 3, 50);
        // The figure's frame position before more walking; the test expects it to have moved after
        // the next walk.
        int frame = thread.bounds.left;
        List<String> texts = drawnTexts();
        assertTrue(thread.stepCount > 10);
        // The first text is twice stepCount and the second adds distanceTotal, the same sum
        // MainActivity.onPause hands the service.
        assertEquals(thread.stepCountFormat.format(thread.stepCount * 2), texts.get(0));
        assertEquals(thread.stepCountFormat.format(thread.stepCount * 2 + thread.distanceTotal), texts.get(1));
        accelerometer.walk(0.2, 3, 50);
        drawnTexts();
        assertNotEquals(frame, thread.bounds.left);
    }

    @Test
    public void playPauseStopsAndRestartsCounting() {
        accelerometer.walk(5, 0, 50);
        accelerometer.walk(5, 3, 50);
        // One play button both stops and restarts; while stopped stepCount must not change at all,
        // and after the restart it must grow by more than 5.
        tap(thread.playButtonX, thread.playButtonY);
        double stopped = thread.stepCount;
        accelerometer.walk(10, 3, 50);
        assertEquals(stopped, thread.stepCount, 0.0);
        tap(thread.playButtonX, thread.playButtonY);
        accelerometer.walk(10, 3, 50);
        assertTrue(thread.stepCount > stopped + 5);
    }

    private void tapMenuRow(int row) {
        // Opens the menu, then taps the middle of a row; rows are menuRowHeight tall from the top,
        // so row r is at (r + 0.5) × menuRowHeight.
        tap(thread.menuButtonCenterX, thread.menuButtonCenterY);
        tap(thread.menuTextX, row * thread.menuRowHeight + thread.menuRowHeight / 2f);
    }

    @Test
    public void aMenuRowChoosesWhatTheTopChartShows() {
        tapMenuRow(0);
        assertTrue(thread.showFrequency);
        assertEquals("Hz", thread.metricUnitLabel);
        accelerometer.walk(5, 0, 50);
        accelerometer.walk(5, 3, 50);
        // The newest live chart point is the current step rate in Hz.
        assertEquals(thread.stepsPerSecond, thread.metricChartValues[thread.livePointCount - 1], 1e-9);
    }

    @Test
    public void theChosenSensitivityIsSavedAndUsed() throws Exception {
        // Row 5 opens the sensitivity chooser with its walking texts drawn.
        tapMenuRow(5);
        assertTrue(thread.zoomPending);
        assertTrue(drawnTexts().contains(RuntimeEnvironment.getApplication().getString(R.string.Walking4)));
        int rowMid = (int) Math.round((thread.height + thread.dividerY1) / 2.0);
        // A tap six bar heights above the lower area's middle picks a level that the test expects
        // to give threshold 1.5.
        tap(thread.textSize, (float) (rowMid - 6 * thread.barHeight));
        // The left end of the header bar, the same tap as back(), closes the chooser and saves.
        tap(thread.backZoneWidth / 2f, thread.headerBarHeight / 2f);
        assertFalse(thread.zoomPending);
        assertEquals(1.5, thread.threshold, 0.0);
        String profile = new String(Files.readAllBytes(new File(
                RuntimeEnvironment.getApplication().getFilesDir(), "profile.txt").toPath()));
        // Field 5 of profile.txt is the sensitivity level in StepsApp's order.
        assertEquals("3", profile.split(",")[5]);
    }

    private String profile() throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "profile.txt").toPath()));
    }

    private void back() {
        tap(thread.backZoneWidth / 2f, thread.headerBarHeight / 2f);
    }

    @Test
    public void measurementsAreChangedInTheirBoxesAndSaved() throws Exception {
        // A tap on the counter label opens the profile page.
        tap(thread.newStepsColumnX, thread.counterLabelY);
        assertTrue(thread.profilePending);
        drawnTexts();
        double height = thread.heightCm;
        tap(thread.measureLabelX, (thread.heightBoxY + thread.stepsRowMidTop) / 2f);
        drawnTexts();
        // Two taps on the height box's right side; the test expects the height to end 2 cm higher.
        tap(thread.calColumnRight, thread.heightBoxTop + 1);
        tap(thread.calColumnRight, thread.heightBoxTop + 1);
        tap(thread.measureLabelX, thread.height - 1f);
        tap(thread.measureLabelX, (thread.calRowTop + thread.calRowMidTop) / 2f);
        drawnTexts();
        tap(thread.measureLabelX, thread.calBoxTop + 1);
        back();
        assertFalse(thread.profilePending);
        String[] fields = profile().split(",");
        // Field 0 is the unit system; with 1 saved, the mi label is drawn next.
        assertEquals("1", fields[0]);
        assertEquals(height + 2, Double.parseDouble(fields[2]), 1e-9);
        assertTrue(drawnTexts().contains(thread.miUnitLabel));
    }

    @Test
    public void theGoalIsChosenSavedAndHandedOn() throws Exception {
        // Row 7 opens settings, whose row between titleLineY and gridY7 opens the goal page.
        tapMenuRow(7);
        assertTrue(thread.settingsOpen);
        tap(thread.textSize, (thread.titleLineY + thread.gridY7) / 2f);
        assertTrue(thread.goalOpen);
        int goal = thread.goalSteps;
        // One tap above gridY7 is expected to raise the goal by 500, which must reach profile
        // field 8 and the goal fields of MainActivity and StepCounterService.
        tap(thread.contentWidth / 2f, thread.gridY7 - thread.textSize * 2);
        back();
        assertFalse(thread.goalOpen);
        assertEquals(goal + 500, Integer.parseInt(profile().split(",")[8].trim()));
        assertEquals(goal + 500, MainActivity.stepGoal);
        assertEquals(goal + 500, StepCounterService.stepGoal);
    }

    @Test
    public void theChosenAvatarIsSaved() throws Exception {
        tapMenuRow(6);
        drawnTexts();
        // The middle of the choose box opens the avatar chooser, whose squares come from
        // avatarSquare.
        tap((thread.chooseBoxLeft + thread.chooseBoxRight) / 2f, (thread.chooseBoxTop + thread.chooseBoxBottom) / 2f);
        assertTrue(thread.drawPending);
        // The chooser is drawn, not the More page: its title is its only text.
        assertEquals(java.util.Collections.singletonList(RuntimeEnvironment.getApplication().getString(R.string.choose)), drawnTexts());
        android.graphics.RectF second = thread.avatarSquare(2);
        tap(second.centerX(), second.centerY());
        assertFalse(thread.drawPending);
        assertEquals(2, thread.avatar_num);
        assertEquals("2", profile().split(",")[7]);
    }

    @Test
    public void theMorePageBadgeOpensTheStoreListing() {
        tapMenuRow(6);
        assertTrue(thread.moreOpen);
        drawnTexts();
        tap(thread.buttonX + 1, thread.buttonY + 1);
        android.content.Intent store = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.rendarel.stepsmagic_free", store.getDataString());
    }

    @Test
    public void theHelpRowOpensTheHelpWhileAPermissionIsMissing() {
        assertTrue(thread.needsActivityPermission);
        tapMenuRow(7);
        tap(thread.textSize, (thread.gridY7 + thread.gridY5) / 2f);
        assertTrue(thread.helpOpen);
        drawnTexts();
        back();
        assertFalse(thread.helpOpen);
    }

    /**
     * Appends one hour line "dd_10_steps_1.8" to s_MM_YYYY.txt in YYYY/MM, the format HourLogTest
     * reads back, so two days can share one month file.
     */
    private void logSteps(java.util.Calendar day, int steps) throws Exception {
        String y = String.format(java.util.Locale.US, "%04d", day.get(java.util.Calendar.YEAR));
        String m = String.format(java.util.Locale.US, "%02d", day.get(java.util.Calendar.MONTH) + 1);
        String d = String.format(java.util.Locale.US, "%02d", day.get(java.util.Calendar.DATE));
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), y + "/" + m);
        dir.mkdirs();
        Files.write(new File(dir, "s_" + m + "_" + y + ".txt").toPath(), (d + "_10_" + steps + "_1.8\n").getBytes(),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    @Test
    public void theWeekChartShowsEachDaysStepsAndMovesByWeeks() throws Exception {
        java.util.Calendar day = new java.util.GregorianCalendar();
        // Today 1200, yesterday 3400, and seven days before yesterday 560, which falls in the
        // previous week.
        logSteps(day, 1200);
        day.add(java.util.Calendar.DATE, -1);
        logSteps(day, 3400);
        day.add(java.util.Calendar.DATE, -6);
        logSteps(day, 560);
        tapMenuRow(4);
        assertTrue(thread.chartsOpen);
        // A tap in the second row switches the chart to weeks (periodMode 1); rangeValues then
        // hold days from today backwards.
        tap(thread.viewWidth / 2f, thread.rowHeight * 1.5f);
        assertEquals(1, thread.periodMode);
        assertEquals(1200, thread.rangeValues[0], 0.0);
        assertEquals(3400, thread.rangeValues[1], 0.0);
        // The current week has no later week to move to.
        assertFalse(thread.hasNextPeriod);
        drawnTexts();
        float arrowY = thread.arrowTipY + thread.rowHeight * 3 + Math.round(thread.textSize / 2d);
        // The back arrow moves one week earlier, where the 560-step day becomes the first value
        // and a later week exists.
        tap(thread.arrowTipX, arrowY);
        assertTrue(thread.hasNextPeriod);
        assertEquals(560, thread.rangeValues[0], 0.0);
        back();
        assertFalse(thread.chartsOpen);
    }

    /** Walks, then saves the running session from the list's first row, its chart's "+" and the dialog's OK. */
    private File saveWalk() {
        accelerometer.walk(5, 0, 50);
        accelerometer.walk(30, 3, 50);
        // A tap low on the screen opens the list, whose first row is the running session
        // (displayMode 0).
        tap(thread.viewWidth / 2f, thread.height * 0.7f);
        tap(thread.titleX, (float) (thread.listTop + thread.gridRowHeight / 2));
        assertEquals(0, thread.displayMode);
        tap(thread.plusBoxRect.centerX(), thread.plusBoxRect.centerY());
        tap(thread.viewWidth / 4f, (thread.gridY4 + thread.gridY3) / 2f);
        // The recording lands as cachedFileName in the cachedFolder/cachedSubfolder folders under
        // the files directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                thread.cachedFolder + "/" + thread.cachedSubfolder + "/" + thread.cachedFileName);
    }

    @Test
    public void aSavedSessionIsListedAndATapLoadsItsChart() {
        accelerometer.walk(1, 0, 50);
        File zip = saveWalk();
        assertTrue(zip.exists());
        double steps = thread.summarySecondStat;
        assertTrue(steps > 20);
        // Saving ends the session, so stepCount starts again from 0.
        assertEquals(0, thread.stepCount, 0.0);
        back();
        assertEquals(zip.getName(), thread.entries.get(1));
        // The third drawn text is a duration ending in " Minutes".
        assertTrue(drawnTexts().get(2).endsWith(" Minutes"));
        tap(thread.titleX, (float) (thread.listTop + thread.gridRowHeight / 2));
        assertEquals(0, thread.displayMode);
        back();
        // The second row (1.5 row heights down) opens the saved recording, which must show the
        // step count it was saved with.
        tap(thread.titleX, (float) (thread.listTop + thread.gridRowHeight * 1.5));
        assertTrue(thread.recordingOpen);
        assertEquals(1, thread.displayMode);
        assertEquals(steps, thread.summarySecondStat, 0.0);
        // A tap between the grid's top line and gridLineY8 opens the captions; a tap near the
        // bottom closes them.
        tap(thread.viewWidth / 2f, (thread.gridTopLineY + thread.gridLineY8) / 2f);
        assertTrue(thread.captionsOpen);
        tap(thread.viewWidth / 2f, (float) (thread.height - thread.barHeight * 6.5));
        assertFalse(thread.captionsOpen);
        assertEquals(1.8, thread.axisMax, 0.1);
    }

    @Test
    public void aSummaryRowShowsThePeriodsTotals() throws Exception {
        java.util.Calendar today = new java.util.GregorianCalendar();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), String.format(java.util.Locale.US, "%1$tY/%1$tm", today));
        dir.mkdirs();
        Files.write(new File(dir, String.format(java.util.Locale.US, "m_%1$tm_%1$tY.txt", today)).toPath(),
                String.format(java.util.Locale.US, "%1$td_600_10.5_1234_0.9_200.0_250.0_1.8_0.7%n", today).getBytes());
        tap(thread.viewWidth / 2f, thread.height * 0.7f);
        // The third row (2.5 row heights down) opens a period summary, displayMode 3.
        tap(thread.titleX, (float) (thread.listTop + thread.gridRowHeight * 2.5));
        assertEquals(3, thread.displayMode);
        List<String> texts = drawnTexts();
        assertTrue(texts.contains("1,234"));
        assertTrue(texts.contains("10"));
        assertTrue(texts.contains("0.9"));
    }

    private String monthLine(File zip) throws Exception {
        File month = new File(zip.getParentFile(), "m_" + thread.cachedSubfolder + "_" + thread.cachedFolder + ".txt");
        // The month line whose day prefix matches the first two characters of the recording's
        // name.
        for (String line : Files.readAllLines(month.toPath())) if (line.startsWith(zip.getName().substring(0, 2))) return line;
        return null;
    }

    @Test
    public void confirmingDeleteRemovesTheRecordingAndItsShareOfTheDay() throws Exception {
        File zip = saveWalk();
        // The fourth underscore field of the day's month line holds the steps, expected to be the
        // rounded step figure of the saved session.
        String steps = monthLine(zip).split("_")[3];
        assertEquals(Math.round(thread.summarySecondStat), Long.parseLong(steps));
        tap(thread.trackRect.centerX(), thread.trackRect.centerY());
        assertTrue(drawnTexts().contains("Delete this recording?"));
        // The right half of the dialog row cancels; the file must remain.
        tap(thread.viewWidth * 0.75f, (thread.gridY4 + thread.gridY3) / 2f);
        assertFalse(thread.confirmVisible);
        assertTrue(zip.exists());
        tap(thread.trackRect.centerX(), thread.trackRect.centerY());
        // The left half confirms; the file goes, the day's steps drop to "0" and the list returns
        // to displayMode 0.
        tap(thread.viewWidth / 4f, (thread.gridY4 + thread.gridY3) / 2f);
        assertFalse(zip.exists());
        assertEquals("0", monthLine(zip).split("_")[3]);
        assertFalse(thread.entries.contains(zip.getName()));
        assertEquals(0, thread.displayMode);
    }

    @Test
    public void aDayRowThatCannotBeReadLeavesTheMonthFileWhole() throws Exception {
        File zip = saveWalk();
        File month = new File(zip.getParentFile(), "m_" + thread.cachedSubfolder + "_" + thread.cachedFolder + ".txt");
        String other = (zip.getName().startsWith("01") ? "02" : "01") + "_600_10.5_1234_0.9_200.0_250.0_1.8_0.7\n";
        // The recording's day row has only one field after the day, so it cannot be read; the
        // other day's row is complete.
        String rows = zip.getName().substring(0, 2) + "_600\n" + other;
        Files.write(month.toPath(), rows.getBytes());
        tap(thread.trackRect.centerX(), thread.trackRect.centerY());
        tap(thread.viewWidth / 4f, (thread.gridY4 + thread.gridY3) / 2f);
        assertFalse(zip.exists());
        // The zip is deleted, but the month file must be left byte for byte as written.
        assertEquals(rows, new String(Files.readAllBytes(month.toPath())));
    }

    @Test
    public void aListOfANewMonthWithNoFolderYetHasTheTimeAndThePeriods() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), String.format(java.util.Locale.US, "%1$tY/%1$tm", new java.util.GregorianCalendar()));
        // delete succeeds only on an empty folder, so the test stops if this month already has
        // files.
        assertTrue(!dir.exists() || dir.delete());
        thread.entries = null;
        thread.loadEntries();
        // With no folder the list still has seven entries, Today second.
        assertEquals(7, thread.entries.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Today), thread.entries.get(1));
    }

    @Test
    public void aPeriodEndingInAMonthWithNoFileStillCountsTheMonthBefore() throws Exception {
        java.util.Calendar end = new java.util.GregorianCalendar();
        // end is the first day of last month, which has no file; before is the day before it, in
        // the month before that.
        end.set(java.util.Calendar.DATE, 1);
        end.add(java.util.Calendar.MONTH, -1);
        java.util.Calendar before = (java.util.Calendar) end.clone();
        before.add(java.util.Calendar.DATE, -1);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), String.format(java.util.Locale.US, "%1$tY/%1$tm", before));
        dir.mkdirs();
        Files.write(new File(dir, String.format(java.util.Locale.US, "m_%1$tm_%1$tY.txt", before)).toPath(),
                String.format(java.util.Locale.US, "%1$td_600_10.5_1234_0.9_200.0_250.0_1.8_0.7%n", before).getBytes());
        String[] date = String.format(java.util.Locale.US, "%1$tY_%1$tm_%1$td", end).split("_");
        // A 7-day period ending on end reaches back into before's month, so its 600 and 1234 must
        // still be counted.
        double[] week = thread.loadStatistics(date, 7, 3);
        assertEquals(600, week[0], 0.0);
        assertEquals(1234, week[2], 0.0);
    }

    @Test
    public void aDayChosenInThePickerBecomesTheListsDate() throws Exception {
        java.util.Calendar today = new java.util.GregorianCalendar();
        // Any day of this month other than today: 2 when today is the 1st, otherwise 1.
        int day = today.get(java.util.Calendar.DATE) == 1 ? 2 : 1;
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), String.format(java.util.Locale.US, "%1$tY/%1$tm", today));
        dir.mkdirs();
        String recording = String.format(java.util.Locale.US, "%02d_10_00_00_005.zip", day);
        assertTrue(new File(dir, recording).createNewFile());
        tap(thread.viewWidth / 2f, thread.height * 0.7f);
        tap(thread.titleX, thread.headerBarHeight / 2f);
        assertTrue(thread.pickerOpen);
        // The button three text sizes from the right goes back one month, wrapping December to
        // January by (month + 11) % 12; the one at the right edge goes forward again.
        tap(thread.viewWidth - thread.textSize * 3, thread.headerBarHeight / 2f);
        assertEquals((today.get(java.util.Calendar.MONTH) + 11) % 12, thread.calendar.get(java.util.Calendar.MONTH));
        tap(thread.viewWidth - thread.textSize, thread.headerBarHeight / 2f);
        // The recording made the chosen day marked in the picker.
        assertTrue(thread.daysMarked[day - 1]);
        android.graphics.RectF cell = thread.cellRect(thread.pickerCell(day));
        // Picking the day closes the picker and makes it the list's date, with the recording first
        // and "Day" second.
        tap(cell.centerX(), cell.centerY());
        assertFalse(thread.pickerOpen);
        assertEquals(String.format(java.util.Locale.US, "%02d", day), thread.getDayMonthYear()[2]);
        assertEquals(recording, thread.entries.get(0));
        assertEquals("Day", thread.entries.get(1));
        assertEquals(thread.formatDateDaysAgo(0), drawnTexts().get(0));
    }

    @Test
    public void aFullSessionBufferKeepsEverySecondSampleAndRecordsAtHalfTheRate() {
        accelerometer.walk(5, 0, 10);
        accelerometer.walk(580, 3, 10);
        // After a long walk the thread keeps every second sample and the sample count stays
        // between 1250 and 1280.
        assertEquals(2, thread.decimateFactor);
        assertTrue(thread.sessionSampleCount > 1250 && thread.sessionSampleCount < 1280);
    }

    @Test
    public void closingTheAppKeepsALongSessionAsARecording() {
        org.robolectric.android.controller.ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        accelerometer.walk(5, 0, 50);
        accelerometer.walk(125, 3, 50);
        // destroy runs MainActivity.onDestroy, which calls checkAutoStop; after a long enough walk
        // a .zip must appear in this month's folder.
        app.pause().stop().destroy();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), String.format(java.util.Locale.US, "%1$tY/%1$tm", new java.util.GregorianCalendar()));
        assertTrue(java.util.Arrays.stream(dir.list()).anyMatch(name -> name.endsWith(".zip")));
    }
}
