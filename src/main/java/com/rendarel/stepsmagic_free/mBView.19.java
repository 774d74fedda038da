package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {

        long startMs;
        long lastMs;
        double axisMax;
        boolean calPerHourChart;
        boolean frequencyChart;
        boolean showCalories;
        int graphWidth;
        int sampleCount;
        double ratio;
        double lastMaxStat;
        double sessionTotal;
        double accelX;
        double stepCount;
        long lastStep;
        long lastFrame;
        double accumulated;
        double angleB;
        String day2;
        String hour;
        double distanceTotal;
        public long tick;
        double[] chartSeries;
        double[] historyStats;
        double chartMaxValue;
        double activeDuration;
        long startNanos;
        long stopNanos;
        long elapsedSeconds;
        double[] caloriesHistory;
        double[] frequencyHistory;
        double[] spareHistory;
        double[] calPerHourHistory;
        double[] defaultHistory;
        int historyIndex;
        int decimateFactor;
        long frameTick;
        long prevFrameTick;
        boolean doubleTapArmed;
        boolean activeFlag;
        boolean latchFlag;
        boolean latchLocked;
        boolean holdFlag;
        String cachedFolder;
        String cachedSubfolder;
        String cachedFileName;
        int displayMode;
        int chartMode;
        String[] dateLabels;
        String unitLabel;
        double savedElapsed;
        double savedSpeed;
        double savedSteps;
        double savedDistance;
        double baseTime;
        double baseValueA;
        double baseCountB;
        double baseValueC;
        boolean confirmVisible;
        boolean confirmCancelled;
        NumberFormat numberFormat;
        boolean hasCustomDate;
        boolean dateLocked;
        List<String> entries;
        int dateKeyIndex;

        /** Handle to the application context, used to e.g. fetch Drawables. */
        private Context mContext;

        public void resetSession(boolean save) {
            stopNanos = System.nanoTime();
            // Integer division truncates to whole seconds, e.g. 2.9e9 ns gives 2. It is taken
            // before saveSession so that call sees the ending session's length.
            elapsedSeconds = (stopNanos - startNanos) / 1000000000L;

            // Runs before the fields below are zeroed, so the save sees the finished session's
            // counters.
            saveSession(save);

            startNanos = System.nanoTime();
            activeDuration = 0.0d;
            accelX = 0.0d;
            stepCount = 0.0d;
            sessionTotal = 0.0d;
            long nowMs = System.nanoTime() / 1000000L;
            startMs = nowMs;

            lastMs = nowMs;

            saveReferenceSamples();
            lastStep = nowMs;
            lastFrame = nowMs;
            // New zero-filled 2500-slot histories replace the old ones; historyIndex 0 and
            // decimateFactor 1 restart the chart at its first slot.
            caloriesHistory = new double[2500];
            frequencyHistory = new double[2500];
            spareHistory = new double[2500];
            calPerHourHistory = new double[2500];
            defaultHistory = new double[2500];
            historyIndex = 0;
            decimateFactor = 1;
        }

        public void processState() {
            boolean saveAndReset = displayMode == 0;
            boolean showDetail = displayMode == 1;

            if (saveAndReset) {
                // Stores twice the steps since accumulated, rounded, e.g. stepCount 120.4 and
                // accumulated 20.0 give 200.8, stored as 201. This must run before resetSession,
                // which zeroes stepCount.
                appendRecord(day2, hour, (int) Math.round((stepCount - accumulated) * 2.0d), angleB);
                // Adds twice the whole stepCount, not the part since accumulated.
                distanceTotal += (int) Math.round((stepCount * 2.0d));
                resetSession(true);
                resetDistance();
                loadEntries();
                dateKeyIndex = 1;
            } else if (showDetail) {
                File fileToDelete = new File(mContext.getFilesDir() + File.separator + cachedFolder
                        + File.separator + cachedSubfolder + File.separator + cachedFileName);
                if (fileToDelete.exists()) {
                    fileToDelete.delete();

                    // Same name pattern as the file ensureMonthFile creates, m_MM_yyyy.txt inside
                    // yyyy/MM, when cachedFolder is the year and cachedSubfolder the month.
                    String tempFileName = "m_"+cachedSubfolder+"_"+cachedFolder+".txt";
                    File tempFile = new File(mContext.getFilesDir() + File.separator + cachedFolder
                            + File.separator + cachedSubfolder + File.separator + tempFileName);

                    // The first two characters of the deleted file's name select its day's rows.
                    // This needs cachedFileName to have at least two characters, and it runs
                    // outside any try.
                    String dateFilterStr = cachedFileName.substring(0,2);
                    String lineSep = System.getProperty("line.separator");
                    if (tempFile.exists()) {
                        StringBuilder buffer = new StringBuilder();
                        BufferedReader br = null;
                        try {
                            br = new BufferedReader(new FileReader(tempFile));
                            String strLine;
                            String IOtemp;
                            String[] split;
                            int readDate;
                            while( (strLine=br.readLine() ) != null) {
                                if(strLine.startsWith(dateFilterStr)) {
                                    // Subtract the deleted record from the day's totals and averages
                                    split = strLine.split("_");
                                    readDate = Integer.parseInt(split[1]);
                                    // Rebuilds the row with the deleted record taken out. Fields 1
                                    // to 4 are reduced and clamped at zero. Fields 5 to 8 are
                                    // weighted averages, with the record's share removed as
                                    // (avg*readDate - saved*baseTime)/(readDate - baseTime). For
                                    // example, avg 10.0 over 300 and saved 4.0 over 100 give
                                    // (3000-400)/200 = 13.0. When readDate is not above baseTime
                                    // these averages become 0.
                                    IOtemp = dateFilterStr+"_"+(int)Math.max(0.0d, readDate-baseTime)+"_"
                                                    +(double)Math.round(Math.max(0.0d,
                                            Double.parseDouble(split[2])-baseValueA)*100.0)/100.0+"_"
                                                    +Math.max(0, Integer.parseInt(split[3])-(int)baseCountB)+"_"
                                                    +(double)Math.round(Math.max(0.0d,
                                            Double.parseDouble(split[4])-baseValueC)*10000.0)/10000.0+"_"
                                                    +((readDate>baseTime)?(double)Math.round(Math.max(0.0d,
                                                    (Double.parseDouble(split[5])*readDate-savedElapsed*baseTime)/(readDate-baseTime))*100.0)/100.0:0.0d)+"_"
                                                    +((readDate>baseTime)?(double)Math.round(Math.max(0.0d,
                                                    (Double.parseDouble(split[6])*readDate-savedSpeed*baseTime)/(readDate-baseTime))*100.0)/100.0:0.0d)+"_"
                                                    +((readDate>baseTime)?(double)Math.round(Math.max(0.0d,
                                                    (Double.parseDouble(split[7])*readDate-savedSteps*baseTime)/(readDate-baseTime))*1000.0)/1000.0:0.0d)+"_"
                                                    +((readDate>baseTime)?(double)Math.round(Math.max(0.0d,
                                                    (Double.parseDouble(split[8])*readDate-savedDistance*baseTime)/(readDate-baseTime))*10000.0)/10000.0:0.0d);
                                    buffer.append(IOtemp).append(lineSep);
                                } else {
                                    // Rows for other days are copied unchanged.
                                    buffer.append(strLine).append(lineSep);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (br != null) {
                                try {
                                    br.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        try {

                            // FileWriter without append truncates, so the file becomes exactly the
                            // rebuilt buffer.
                            BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));
                            out.write(buffer.toString());
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
                // The entry leaves the list even when its file was already gone.
                entries.remove(cachedFileName);
                dateKeyIndex = 0;
                if ( hasCustomDate && !dateLocked ) {
                    // When the first remaining entry is a real recording, it becomes the shown
                    // file. When it is the Day label, the date is locked and the list is reloaded
                    // instead.
                    if ( entries.size() > 0 && hasCustomDate && !entries.get(0).equals(mBView.this.getContext().getString(R.string.Day)) ) {
                        cachedFileName = entries.get(0);
                        loadRecording("cal", cachedFolder, cachedSubfolder, cachedFileName);
                        dateLabels = getDateTimeLabels();
                        unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
                        chartMode = 0;
                        // Whole numbers once the axis reaches 1000, otherwise one decimal.
                        numberFormat.setMaximumFractionDigits((axisMax >= 1000.0) ? 0 : 1);
                    } else if (entries.size() > 0 && hasCustomDate &&
                                    (entries.get(0).equals(mBView.this.getContext().getString(R.string.Day))) ) {
                        dateLocked = true;
                        loadEntries();

                        saveRecording("cal");
                        dateLabels = getDateTimeLabels();
                        unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
                        chartMode = 0;
                        numberFormat.setMaximumFractionDigits((axisMax >= 1000.0) ? 0 : 1);
                    }
                } else {
                    saveRecording("cal");
                    dateLabels = getDateTimeLabels();
                    unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
                    chartMode = 0;
                    numberFormat.setMaximumFractionDigits((axisMax >= 1000.0) ? 0 : 1);
                }
            } else {
                // Any displayMode other than 0 or 1 only closes the confirmation as cancelled.
                confirmVisible = false;
                confirmCancelled = true;
            }
        }


        public void ensureMonthFile() {
            Date d = new GregorianCalendar().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", new Locale("en", "US"));
            String currentYear = sdf.format(d);
            d = new GregorianCalendar().getTime();
            sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
            String currentMonth = sdf.format(d);
            // Characters 5 and 6 of "yyyy_MM_dd_HH_mm_ss" are the month. The US English locale
            // keeps the digits ASCII for the file names.
            currentMonth = currentMonth.substring(5, 7);
            String fileName = currentMonth;
            String monthFolder = mContext.getFilesDir() + File.separator + currentYear + 
                                                   File.separator + currentMonth;
            File folder = new File(monthFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            final String lineSep = System.getProperty("line.separator");
            final String finalFileName = "m_"+fileName+"_"+currentYear+".txt";
            File calFile = new File(folder, finalFileName);

            // Created only once per month. It is seeded with a zero row for today in the
            // nine-field DD_... layout that processState splits.
            if (!calFile.exists()) {
                try {

                    FileWriter fileWriter2 = new FileWriter(calFile, true);
                    sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
                    d = new GregorianCalendar().getTime();
                    String currentDay = sdf.format(d);
                    // Characters 8 and 9 are the day of the month.
                    currentDay = currentDay.substring(8, 10);

                    String IOtemp = currentDay+"_0_0_0_0_0_0_0_0";
                    fileWriter2.write(IOtemp + lineSep);
                    fileWriter2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void updateFlags() {
            holdFlag = false;
            prevFrameTick = frameTick;
            // While active, latchLocked stops latchFlag from being set again. Going inactive
            // clears both, so the next activation can latch once more.
            if (activeFlag) {
                doubleTapArmed = true;
                if (!latchLocked) {
                    latchFlag = true;
                }
            } else {
                latchFlag = false;
                latchLocked = false;
            }

        }

        public void updateRatio() {
            historyStats = computeMinMax(chartSeries);
            lastMaxStat = historyStats[1];
            int widthPx = graphWidth;
            double maxValue = Math.max(chartMaxValue, lastMaxStat);
            // Pixels per unit, e.g. width 500 and maximum 250 give 2.0. A zero maximum gives
            // Infinity, since double division does not throw.
            ratio = (double) widthPx / maxValue;
        }


        /**
         * Source priority is frequency, then cal per hour, then calories, then default. Copying
         * first keeps later writes to the history from changing the result.
         */
        public double[] scaleDetailBuffer() {
            double[] buffer5 = new double[sampleCount];
            double[] tempBuffer3 = new double[2500];
            if ( frequencyChart ) {
                System.arraycopy(frequencyHistory, 0, tempBuffer3, 0, 2500);
            } else if ( calPerHourChart ) {
                System.arraycopy(calPerHourHistory, 0, tempBuffer3, 0, 2500);
            } else
            if ( showCalories ) {
                System.arraycopy(caloriesHistory, 0, tempBuffer3, 0, 2500);
            } else {
                System.arraycopy(defaultHistory, 0, tempBuffer3, 0, 2500);
            }
            // Before the history fills, the latest samples are right-aligned and the left is
            // zero-padded. For example, sampleCount 400 and tick 150 copy slots 0..149 into
            // 250..399, while tick 600 copies slots 200..599.
            if (tick <= 2500L) {
                // Buffer not yet full: right-align the samples recorded so far
                int count = Math.max(0, (int) Math.min(sampleCount, tick));
                System.arraycopy(tempBuffer3, (int) Math.max(0L, tick - sampleCount), buffer5, sampleCount - count, count);
            } else {
                // Only for factors 2..31 with historyIndex between 1250 and 2500.
                if (decimateFactor < 32 && decimateFactor > 1 && historyIndex > 1249
                        && historyIndex < 2501) {
                    // Stretch the latest samples so that each fills decimateFactor slots
                    int step = sampleCount / decimateFactor;
                    int first = historyIndex - step;
                    for(int i = 0; i < step; i++) {
                        buffer5[i * decimateFactor] = tempBuffer3[first + i];
                        for (int j = 1; j < decimateFactor; j++) {
                            buffer5[(i * decimateFactor) + j] = tempBuffer3[first + i];
                        }
                    }
                    return buffer5;
                }
                // Otherwise every slot shows the most recent sample, with the index clamped to
                // 0..2499.
                double last = tempBuffer3[Math.min(2500 - 1, Math.max(0, historyIndex - 1))];
                for (int i = 0; i < sampleCount; ++i) {
                    buffer5[i] = last;
                }
            }
            return buffer5;
        }


        public void writeZipEntry(String zipFilePath, byte[] data) throws Exception {
            // Replaces any existing file with a single entry named t.txt.
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFilePath));
            String entryName = "t.txt";
            zipOutputStream.putNextEntry(new ZipEntry(entryName));
            zipOutputStream.write(data, 0, data.length);
            zipOutputStream.closeEntry();
            zipOutputStream.close();
        }

        /**
         * Returns null when the file cannot be opened or holds no entries. Errors are printed, not
         * thrown.
         */
        public double[] readZipEntry(String zipFilePath) {
            double[] ret = null;
            try {
              ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
              try {
                // Each entry overwrites ret, so the last readable entry wins.
                while (zipInputStream.getNextEntry() != null) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int len; (len = zipInputStream.read(buffer)) != -1; ) {
                            baos.write(buffer, 0, len);
                        }
                        byte[] data = baos.toByteArray();
                        ret = bytesToDoubles(data);
                        zipInputStream.closeEntry();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
              } catch (Exception ex) {
                ex.printStackTrace();
              } finally {
                zipInputStream.close();
              }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }

    }
}
