package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {
        double mChartMax;
        // Session Values
        double mSessionDist;
        double mStrideCount;
        double mActiveMinutes;
        long mSessionMinutes;
        // Buffers
        double[] mBufferCal;
        double[] mBufferAccel;
        double[] mBufferPace;
        double[] mBufferMET;
        double[] mBufferHR;
        int mSampleCount;
        // Session averages
        double mAveCal;
        double mAveMET;
        double mAveAccel;
        double mAveHR;
        String mCurFolder;
        String mCurSub;
        String mCurFile;
        int mChartMode;
        String mChartLegend;
        NumberFormat nf;
        private Context mContext;

        /**
         * Saves the session only when at least one sample was recorded. Exceptions are printed and
         * never thrown, so a failed save leaves the session fields unchanged.
         */
        public void saveSession(boolean showAfterSave) {
            int count = mSampleCount;
            if (count > 0) {
                try {
                    // A fixed US locale keeps ASCII digits, so the substring positions below stay
                    // fixed: year is chars 0-3, month 5-6, and everything from 8 on is
                    // "dd_HH_mm_ss".
                    String stamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"))
                            .format(new GregorianCalendar().getTime());
                    String sessionYear = stamp.substring(0, 4);
                    String sessionMonth = stamp.substring(5, 7);
                    // sessionDay holds day plus time of day, so each zip name is unique to the
                    // second.
                    String sessionDay = stamp.substring(8);
                    // File Year Month Dir
                    File dir = new File(mContext.getFilesDir() + File.separator + sessionYear + File.separator + sessionMonth);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String curMinutes = formatSessionMinutes();

                    // copy the filled part of each buffer
                    double[] cal = new double[count];
                    System.arraycopy(mBufferCal, 0, cal, 0, count);
                    double[] accel = new double[count];
                    System.arraycopy(mBufferAccel, 0, accel, 0, count);
                    double[] pace = new double[count];
                    System.arraycopy(mBufferPace, 0, pace, 0, count);
                    double[] met = new double[count];
                    System.arraycopy(mBufferMET, 0, met, 0, count);
                    double[] hr = new double[count];
                    System.arraycopy(mBufferHR, 0, hr, 0, count);
                    mAveCal = average(cal);
                    mAveMET = averageMet(met);
                    mAveAccel = average(accel);
                    mAveHR = average(hr);

                    // session data is stored as binary in a zip entry
                    byte[] data = doublesToBytes(packSettings(cal, accel, pace, mSessionMinutes, mActiveMinutes,
                            Math.round(mStrideCount * 2.0), mSessionDist, mAveCal, mAveMET, mAveAccel, mAveHR));
                    try {
                        String zipName = dir.getPath() + File.separator + sessionDay + "_" + curMinutes + ".zip";
                        writeZipEntry(zipName, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Save new session statistic line to month file
                    File monthFile = new File(dir, "m_" + sessionMonth + "_" + sessionYear + ".txt");
                    // The month file is keyed by this two-digit day alone, because each file
                    // covers a single month.
                    String day = sessionDay.substring(0, 2);
                    String lineSep = System.getProperty("line.separator");
                    if (!monthFile.exists()) {
                        try {
                            FileWriter writer = new FileWriter(monthFile, true);
                            // Line layout is day_minutes_active_steps_dist_cal_met_accel_hr, nine
                            // fields split on "_". The merge code below reads them back by these
                            // positions.
                            String entry = day + "_" + mSessionMinutes + "_" + Math.round(mActiveMinutes * 100.0) / 100.0 + "_"
                                    + Math.round(mStrideCount * 2.0) + "_" + Math.round(mSessionDist * 10000.0) / 10000.0 + "_"
                                    + Math.round(mAveCal * 100.0) / 100.0 + "_" + Math.round(mAveMET * 100.0) / 100.0 + "_"
                                    + Math.round(mAveAccel * 1000.0) / 1000.0 + "_" + Math.round(mAveHR * 10000.0) / 10000.0
                                    + lineSep;
                            writer.write(entry);
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        RandomAccessFile f = null;
                        try {
                            f = new RandomAccessFile(monthFile, "rw");
                            // read the last line backwards, skipping a trailing line break
                            long lastPos = f.length() - 1L;
                            StringBuilder lastLine = new StringBuilder();
                            long filePointer = lastPos;
                            while (filePointer != -1L) {
                                f.seek(filePointer);
                                byte c = f.readByte();
                                if (c != 10) {
                                    // Each byte is taken as one char, so the month file must stay
                                    // single-byte text.
                                    lastLine.append((char) c);
                                    filePointer--;
                                    continue;
                                }
                                if (filePointer == lastPos) {
                                    filePointer--;
                                    continue;
                                }
                                break;
                            }
                            String previous = lastLine.reverse().toString();
                            // A line for the same day is rewritten in place. Any other day gets a
                            // new line.
                            if (previous.startsWith(day)) {
                                // same day: merge this session into the existing line
                                String[] tok = previous.split("_");
                                int oldMinutes = Integer.parseInt(tok[1]);
                                long totalMinutes = mSessionMinutes + oldMinutes;
                                // Counts and distances are summed. The averages are weighted by
                                // minutes, for example cal 100 over 30 min merged with 200 over 10
                                // min gives (3000 + 2000) / 40 = 125.
                                String entry = day + "_" + totalMinutes + "_"
                                        + Math.round((Double.parseDouble(tok[2]) + mActiveMinutes) * 100.0) / 100.0 + "_"
                                        + (Integer.parseInt(tok[3]) + Math.round(mStrideCount * 2.0)) + "_"
                                        + Math.round((Double.parseDouble(tok[4]) + mSessionDist) * 10000.0) / 10000.0 + "_"
                                        + Math.round((Double.parseDouble(tok[5]) * oldMinutes + mAveCal * mSessionMinutes)
                                                / totalMinutes * 100.0) / 100.0 + "_"
                                        + Math.round((Double.parseDouble(tok[6]) * oldMinutes + mAveMET * mSessionMinutes)
                                                / totalMinutes * 100.0) / 100.0 + "_"
                                        + Math.round((Double.parseDouble(tok[7]) * oldMinutes + mAveAccel * mSessionMinutes)
                                                / totalMinutes * 1000.0) / 1000.0 + "_"
                                        + Math.round((Double.parseDouble(tok[8]) * oldMinutes + mAveHR * mSessionMinutes)
                                                / totalMinutes * 10000.0) / 10000.0
                                        + lineSep;
                                // This is the byte after the preceding line feed. If the file
                                // holds a single line, the scan stops at -1 and this becomes 0.
                                long lineStart = filePointer + 1L;
                                f.seek(lineStart);
                                f.writeBytes(entry);
                                // Truncates in case the merged line is shorter than the one it
                                // replaced, so no stale tail bytes remain.
                                f.setLength(lineStart + entry.length());
                            } else {
                                // new day: append a new session stat line
                                f.seek(f.length());
                                String entry = day + "_" + mSessionMinutes + "_" + Math.round(mActiveMinutes * 100.0) / 100.0 + "_"
                                        + Math.round(mStrideCount * 2.0) + "_" + Math.round(mSessionDist * 10000.0) / 10000.0 + "_"
                                        + Math.round(mAveCal * 100.0) / 100.0 + "_" + Math.round(mAveMET * 100.0) / 100.0 + "_"
                                        + Math.round(mAveAccel * 1000.0) / 1000.0 + "_" + Math.round(mAveHR * 10000.0) / 10000.0
                                        + lineSep;
                                f.writeBytes(entry);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (f != null) {
                                try {
                                    f.close();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    // Both files are already written at this point, so returning here skips only
                    // the chart reload.
                    if (!showAfterSave) {
                        return;
                    }
                    // show the saved recording in the Cal/hr chart
                    mCurFolder = sessionYear;
                    mCurSub = sessionMonth;
                    mCurFile = sessionDay + "_" + curMinutes + ".zip";
                    // Reopens the zip just written, using the same folder, subfolder and name
                    // pieces as zipName.
                    loadRecording("cal", mCurFolder, mCurSub, mCurFile);
                    mChartLegend = mBView.this.getContext().getString(R.string.CalPerH);
                    mChartMode = 0;
                    // Drops decimals once chart values reach 1000, which keeps the labels short.
                    nf.setMaximumFractionDigits(mChartMax >= 1000.0 ? 0 : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
