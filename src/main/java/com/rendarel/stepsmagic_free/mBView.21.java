package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {

        Date baseDate;
        double totalDistance;
        double strideCount;
        boolean idle;
        int activityMode;
        double cadence2;
        double velocityMph;
        double calValue;
        double activityCalorie;
        long uMARealTime;
        long currentTimeCalc;
        long currentTime3;
        double stepLength;
        int unitSystem;
        double[] bufferA; // velocity
        double[] bufferB; // cadence
        double[] bufferC;
        double[] bufferD; // calories
        double[] bufferE; // step length
        int buffCursor6;
        int displayMode;
        boolean bootUpComplete;
        double[] frequencyHistory;
        double[] calorieHistory;
        double[] stepLengthHistory;
        double[] velocityHistory;
        double timeDSum2;
        double calorieBufferProcessedDataD;
        double vsGTimeSum3;
        double recordedDists;
        double baseTime;
        double baseValueA;
        double baseCountB;
        double baseValueC;
        int savedSteps5;
        double slpCff;
        Calendar gc3;
        private Context mContext;

        public void loadRecording(String prefix, String year, String month, String fileName) {

            // Mode 1 marks a loaded recording. Mode 0 is set by stop and save, and mode 2 by the
            // day and series views.
            displayMode = 1;

            double historyValues[];
            historyValues = readZipEntry(mContext.getFilesDir() + File.separator + year + File.separator + month + File.separator + fileName);

            // three equal blocks of samples followed by eight summary values
            int hlength = historyValues.length;

            // The stored array is three equal sample blocks followed by eight summary values. For
            // 308 values, hlength is 300 and bLength is 100, and the summaries sit at indexes 300
            // to 307. A remainder left by the division by 3 is ignored. Fewer than 8 values makes
            // the lengths negative and throws.
            int hlengthDateTime = 8;
            hlength -= hlengthDateTime;
            int bLength = hlength / 3;
            int bLength2 = bLength * 2;

            double[] bAT = new double[bLength];
            double[] bBT = new double[bLength];
            double[] bCT = new double[bLength];

            baseTime = historyValues[hlength];
            baseValueA = historyValues[hlength + 1];
            baseCountB = historyValues[hlength + 2];
            baseValueC = historyValues[hlength + 3];
            timeDSum2 = historyValues[hlength + 4];
            calorieBufferProcessedDataD = historyValues[hlength + 5];
            vsGTimeSum3 = historyValues[hlength + 6];
            recordedDists = historyValues[hlength + 7];

            System.arraycopy(historyValues, 0, bAT, 0, bLength);
            System.arraycopy(historyValues, bLength, bBT, 0, bLength);
            System.arraycopy(historyValues, bLength2, bCT, 0, bLength);

            // These defaults stay zero-filled if prefix matches none of the branches, and are
            // still drawn.
            double bBTLength[] = new double[10000];
            double bBTSummary[] = new double[102];

            if (prefix.equals("frequency")) {

                bBTLength = resample10000(bBT);

                // Series shorter than 100 samples go through resample100 before the summary is
                // built. Longer ones are summarised as they are.
                if (bLength < 100) {
                    bBTSummary = buildHistogramSummary(resample100(bBT), prefix);
                } else {
                    bBTSummary = buildHistogramSummary(bBT, prefix);
                }

            } else if (prefix.equals("velocity")) {

                if (unitSystem == 0) {

                    double latestBDC[] = new double[bLength];

                    // miles to kilometres
                    for (int b = 0; b < bLength; b++) {
                        // Example: 3 mph is stored as 4.828 km/h.
                        latestBDC[b] = bAT[b] * 1.609344;
                    }

                    bBTLength = resample10000(latestBDC);
                    if (bLength < 100) {
                        bBTSummary = buildHistogramSummary(resample100(latestBDC), prefix);
                    } else {
                        bBTSummary = buildHistogramSummary(latestBDC, prefix);
                    }

                } else {
                    bBTLength = resample10000(bAT);
                    if (bLength < 100) {
                        bBTSummary = buildHistogramSummary(resample100(bAT), prefix);
                    } else {
                        bBTSummary = buildHistogramSummary(bAT, prefix);
                    }
                }

            } else if (prefix.equals("steplength")) {
                // Step length is derived from blocks C and B rather than read directly.
                double latestBDC[] = computeWeighted(bCT, bBT);
                double LatestBDCLength[] = new double[bLength];

                if (unitSystem == 0) {
                    for (int tC1 = 0; tC1 < bLength; tC1++) {
                        // Example: 0.75 m becomes 75 cm, or about 29.5 in for the other unit
                        // system.
                        LatestBDCLength[tC1] = latestBDC[tC1] / 0.01; // metres to centimetres
                    }

                } else {

                    for (int tC2 = 0; tC2 < bLength; tC2++) {
                        LatestBDCLength[tC2] = latestBDC[tC2] / 0.0254; // metres to inches
                    }
                }

                bBTLength = resample10000(LatestBDCLength);

                if (bLength < 100) {
                    bBTSummary = buildHistogramSummary(resample100(LatestBDCLength), prefix);
                } else {
                    bBTSummary = buildHistogramSummary(LatestBDCLength, prefix);
                }

            } else if (prefix.equals("cal")) {

                double latestBDC[] = scaleSamples(bCT, bAT);

                bBTLength = resample10000(latestBDC);
                if (latestBDC.length < 100) {
                    bBTSummary = buildHistogramSummary(resample100(latestBDC), prefix);
                } else {
                    bBTSummary = buildHistogramSummary(latestBDC, prefix);
                }

            }

            // The first summary value is read before updateDisplay, and that value is what
            // renderPixels receives.
            final double old = bBTSummary[0];
            updateDisplay(bBTSummary, prefix);
            renderPixels(bBTLength, old, prefix);

            baseDate = parseTimeStamp();

            gc3 = new GregorianCalendar();

        }


        public void stopRecording() {
            displayMode = 0;

            currentTimeCalc = System.nanoTime();
            // Integer division truncates elapsed nanoseconds to whole seconds, so 125.9 s becomes
            // 125.
            currentTime3 = (currentTimeCalc - uMARealTime) / 1000000000L;

            baseTime = currentTime3;

            baseValueA = activityCalorie;
            // Strides are doubled into steps and rounded. For example, 50.3 strides gives 101
            // steps.
            baseCountB = Math.round(strideCount * 2.0);
            baseValueC = totalDistance;

            // The sample count is kept as the number of recorded entries in each buffer.
            savedSteps5 = buffCursor6;

            // An empty recording skips drawing, and only the timestamp below is updated.
            if (buffCursor6 > 0) {

                double latestBZU[] = new double[buffCursor6];
                System.arraycopy(bufferD, 0, latestBZU, 0, buffCursor6);

                double tLAB[] = resample10000(latestBZU);

                double tLAB2[];

                if (latestBZU.length < 100) {
                    // This path always draws the calorie series, whatever series is selected.
                    tLAB2 = buildHistogramSummary(resample100(latestBZU), "cal");
                } else {
                    tLAB2 = buildHistogramSummary(latestBZU, "cal");
                }

                final double old = tLAB2[0];
                updateDisplay(tLAB2, "cal");
                renderPixels(tLAB, old, "cal");

            }

            gc3 = new GregorianCalendar();
            baseDate = gc3.getTime();

        }

        public void saveRecording(String nPF) {

            displayMode = 0;
            currentTimeCalc = System.nanoTime();
            currentTime3 = (currentTimeCalc - uMARealTime) / 1000000000L;

            baseTime = currentTime3;
            baseValueA = activityCalorie;
            baseCountB = Math.round(strideCount * 2.0);
            baseValueC = totalDistance;

            savedSteps5 = buffCursor6;

            // With no samples, nothing is drawn but the totals and timestamp are still updated.
            if (buffCursor6 > 0) {

                double bBTLength[] = new double[10000];
                double bBTSummary[] = new double[102];

                if (nPF.equals("frequency")) {

                    double latestBDC[] = new double[buffCursor6];
                    System.arraycopy(bufferB, 0, latestBDC, 0, buffCursor6);

                    bBTLength = resample10000(latestBDC);

                    if (latestBDC.length < 100) {
                        bBTSummary = buildHistogramSummary(resample100(latestBDC), nPF);
                    } else {
                        bBTSummary = buildHistogramSummary(latestBDC, nPF);
                    }

                } else if (nPF.equals("velocity")) {

                    double latestBDC[] = new double[buffCursor6];
                    System.arraycopy(bufferA, 0, latestBDC, 0, buffCursor6);

                    if (unitSystem == 0) {

                        // miles to kilometres
                        for (int b = 0; b < buffCursor6; b++) {
                            latestBDC[b] = latestBDC[b] * 1.609344;
                        }

                        bBTLength = resample10000(latestBDC);

                        if (buffCursor6 < 100) {
                            bBTSummary = buildHistogramSummary(resample100(latestBDC), nPF);
                        } else {
                            bBTSummary = buildHistogramSummary(latestBDC, nPF);
                        }

                    } else {

                        bBTLength = resample10000(latestBDC);

                        if (buffCursor6 < 100) {
                            bBTSummary = buildHistogramSummary(resample100(latestBDC), nPF);
                        } else {
                            bBTSummary = buildHistogramSummary(latestBDC, nPF);
                        }

                    }

                } else if (nPF.equals("steplength")) {

                    double latestBDC[] = new double[buffCursor6];
                    System.arraycopy(bufferE, 0, latestBDC, 0, buffCursor6);

                    double LatestBDCLength[] = new double[buffCursor6];

                    if (unitSystem == 0) {
                        for (int tC1 = 0; tC1 < buffCursor6; tC1++) {
                            LatestBDCLength[tC1] = latestBDC[tC1] / 0.01; // metres to centimetres
                        }

                    } else {

                        for (int tC2 = 0; tC2 < buffCursor6; tC2++) {
                            LatestBDCLength[tC2] = latestBDC[tC2] / 0.0254; // metres to inches
                        }
                    }

                    bBTLength = resample10000(LatestBDCLength);

                    if (buffCursor6 < 100) {
                        bBTSummary = buildHistogramSummary(resample100(LatestBDCLength), nPF);
                    } else {
                        bBTSummary = buildHistogramSummary(LatestBDCLength, nPF);
                    }

                } else if (nPF.equals("cal")) {

                    double latestBDC[] = new double[buffCursor6];
                    System.arraycopy(bufferD, 0, latestBDC, 0, buffCursor6);

                    bBTLength = resample10000(latestBDC);

                    if (buffCursor6 < 100) {
                        bBTSummary = buildHistogramSummary(resample100(latestBDC), nPF);
                    } else {
                        bBTSummary = buildHistogramSummary(latestBDC, nPF);
                    }

                }

                final double old = bBTSummary[0];
                updateDisplay(bBTSummary, nPF);
                renderPixels(bBTLength, old, nPF);

            }

            gc3 = new GregorianCalendar();
            baseDate = gc3.getTime();

        }


        public void restoreDayState(String p2, String year, String month, String day, boolean isAdd) {
            displayMode = 2;

            double tA5[] = readStoredValues(year, month, day);

            // Stored values are added to the running totals only on the first adding call after
            // bootUpComplete is set, and the flag is then cleared. Later calls, including adding
            // ones, overwrite the totals with the stored values.
            if (isAdd && bootUpComplete) {

                baseTime += tA5[0];
                baseValueA += tA5[1];
                baseCountB += tA5[2];

                baseValueC += tA5[3];
                bootUpComplete = false;
            } else {
                baseTime = tA5[0];
                baseValueA = tA5[1];
                baseCountB = tA5[2];

                baseValueC = tA5[3];

            }

            double currentLocTT;

            if (isAdd) {
                SimpleDateFormat sdfMSEC2 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
                String dCCCF = sdfMSEC2.format(new GregorianCalendar().getTime());

                // The fixed pattern puts the hour at characters 11-12, the minute at 14-15 and the
                // second from 17 on. The US locale keeps the digits parseable by parseInt. For
                // example, 14:30:15 gives 50400 + 1800 + 15 = 52215 seconds.
                int mSecondsCurrentTime3 = Integer.parseInt(dCCCF.substring(11, 13)) * 3600;

                int locTTCF2 = Integer.parseInt(dCCCF.substring(14, 16));
                int locTTCF3 = Integer.parseInt(dCCCF.substring(17));

                // seconds elapsed today
                double secondsOfDay = mSecondsCurrentTime3 + locTTCF2 * 60 + locTTCF3;

                currentLocTT = secondsOfDay - baseTime;

            } else {

                // When not adding, the remainder of a full 86400-second day after baseTime is
                // counted.
                currentLocTT = 86400.0 - baseTime;

            }

            // The remaining time is clamped to between 0 and one day.
            currentLocTT = Math.max(0.0, currentLocTT);

            currentLocTT = Math.min(86400.0, currentLocTT);

            // resting calories for the remaining time, at most one day
            baseValueA += Math.min(Math.max(0.0, currentLocTT / 3600.0 * slpCff), slpCff * 24.0);

            double latestD1Buffer[] = new double[10000];
            double h1Buffer2[] = new double[102];

            // These series are drawn as stored, with no unit conversion. A null history leaves
            // zero-filled buffers.
            if (p2.equals("cal")) {
                if (calorieHistory != null) {
                    latestD1Buffer = resample10000(calorieHistory);
                    h1Buffer2 = buildBaselineSummary(calorieHistory, p2);
                }

            } else if (p2.equals("velocity")) {
                if (velocityHistory != null) {

                    latestD1Buffer = resample10000(velocityHistory);
                    h1Buffer2 = buildBaselineSummary(velocityHistory, p2);
                }
            } else if (p2.equals("steplength")) {

                if (stepLengthHistory != null) {
                    latestD1Buffer = resample10000(stepLengthHistory);
                    h1Buffer2 = buildBaselineSummary(stepLengthHistory, p2);
                }

            } else if (p2.equals("frequency")) {

                if (frequencyHistory != null) {
                    latestD1Buffer = resample10000(frequencyHistory);
                    h1Buffer2 = buildBaselineSummary(frequencyHistory, p2);
                }

            }

            final double old = h1Buffer2[0];
            updateDisplay(h1Buffer2, p2);
            renderPixels(latestD1Buffer, old, p2);

        }


        public void loadSeries(String p) {

            displayMode = 2;

            double[] latestD1Buffer = new double[10000];
            double[] h1Buffer2 = new double[102];

            if (p.equals("frequency")) {

                if (frequencyHistory != null) {
                    latestD1Buffer = resample10000(frequencyHistory);
                    h1Buffer2 = buildBaselineSummary(frequencyHistory, p);
                }

            } else if (p.equals("velocity")) {

                if (velocityHistory != null) {

                    // Velocity is converted only when the series is exactly 2500 long. Any other
                    // length is drawn as stored.
                    if (unitSystem == 0 && velocityHistory.length == 2500) {

                        double[] correctedHistVel = new double[2500];
                        // miles to kilometres
                        for (int b = 0; b < 2500; b++) {
                            correctedHistVel[b] = velocityHistory[b] * 1.609344;
                        }

                        latestD1Buffer = resample10000(correctedHistVel);
                        h1Buffer2 = buildBaselineSummary(correctedHistVel, p);

                    } else {
                        latestD1Buffer = resample10000(velocityHistory);
                        h1Buffer2 = buildBaselineSummary(velocityHistory, p);
                    }

                }
            } else if (p.equals("steplength")) {

                // Step length of any length other than 2500 is skipped, so zero-filled buffers are
                // drawn.
                if (stepLengthHistory != null && stepLengthHistory.length == 2500) {

                    double correctedStep1[] = new double[2500];

                    if (unitSystem == 0) {
                        for (int tC1 = 0; tC1 < 2500; tC1++) {
                            correctedStep1[tC1] = stepLengthHistory[tC1] / 0.01; // metres to centimetres
                        }

                    } else {

                        for (int tC2 = 0; tC2 < 2500; tC2++) {
                            correctedStep1[tC2] = stepLengthHistory[tC2] / 0.0254; // metres to inches
                        }
                    }

                    latestD1Buffer = resample10000(correctedStep1);
                    h1Buffer2 = buildBaselineSummary(correctedStep1, p);

                }
            } else if (p.equals("cal")) {
                if (calorieHistory != null) {

                    latestD1Buffer = resample10000(calorieHistory);
                    h1Buffer2 = buildBaselineSummary(calorieHistory, p);
                }
            }

            final double old = h1Buffer2[0];
            updateDisplay(h1Buffer2, p);
            renderPixels(latestD1Buffer, old, p);

        }

        public double[] readStoredValues(String year, String month, String day) {

            // All four values stay 0 when the directory, the file or a line starting with year is
            // missing. Only the first matching line is used, and its fields 1 to 4 are split on
            // "_". If parsing fails partway, the values already parsed are kept.
            double d[] = {0, 0, 0, 0};

            File baCheck = new File(this.mContext.getFilesDir() + File.separator + day + File.separator + month);
            if (baCheck.exists()) {
                String record = "m_";
                record = record + month + "_" + day + ".txt";
                File rc = new File(baCheck, record);
                if (rc.exists()) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(rc));

                        String line;
                        while ((line = reader.readLine()) != null) {

                            if (line.startsWith(year)) {

                                String[] bits = line.split("_");

                                d[0] = Double.parseDouble(bits[1]);
                                d[1] = Double.parseDouble(bits[2]);
                                d[2] = Double.parseDouble(bits[3]);
                                d[3] = Double.parseDouble(bits[4]);

                                break;

                            }
                        }
                    } catch (Exception e) {
                        // A read or parse failure is only logged, and the defaults or partially
                        // parsed values are returned.
                        e.printStackTrace();
                    } finally {

                        // The reader is closed on every path, and a failure to close is only
                        // logged.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }

            return d;
        }

        public void checkAutoStop() {

            currentTimeCalc = System.nanoTime();
            currentTime3 = (currentTimeCalc - uMARealTime) / 1000000000L;

            // more than 120 seconds and at least 100 steps
            if (currentTime3 > 120L && Math.round(strideCount * 2.0) > 99L) {

                saveSession(false);

            }
        }

        /**
         * Compacts in place by keeping every second sample, so the first 2500 samples become the
         * first 1250. This is safe because index 2i is never below i, so each source value is read
         * before it can be overwritten. The array needs at least 2499 elements, and slots from
         * 1250 up are left unchanged.
         */
        public void decimateHalf(double[] raw) {
            for (int i = 0; i < 1250; i++) {
                int hI = i * 2;

                raw[i] = raw[hI];

            }

        }


        public void recordSample() {
            // While idle, motion values are recorded as zero, but calories still get the resting
            // rate slpCff. buffCursor6 is not advanced here and must be below the buffer length.
            if (idle) {
                bufferA[buffCursor6] = 0.0;
                bufferB[buffCursor6] = 0.0;
                bufferC[buffCursor6] = 0.0;
                bufferE[buffCursor6] = 0.0;
                bufferD[buffCursor6] = slpCff;
            } else {
                bufferA[buffCursor6] = velocityMph;
                bufferB[buffCursor6] = cadence2;
                bufferC[buffCursor6] = activityMode;
                bufferE[buffCursor6] = stepLength;
                bufferD[buffCursor6] = calValue;
            }
        }

    }

}
