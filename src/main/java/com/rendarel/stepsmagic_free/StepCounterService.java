/*
 * Counts steps in a background Android service. Accelerometer samples arrive in onSensorChanged,
 * are gathered into time windows and analysed through the shared mBView.thread and mMFile objects,
 * and the step totals feed static counters, a monthly log file with one line per hour under the
 * app's files directory, and an ongoing progress notification. refreshSteps moves counter changes
 * into the log and rolls over at hour and day boundaries computed by endOfCurrentHour and
 * startOfNextDay. Activity recognition reports, screen broadcasts, local control broadcasts and
 * hourly and daily alarms pause or resume sensing by unregistering or registering the listener
 * together with a partial wake lock. Almost all state is static, and static helpers reach the
 * service through getInstance(), so the service must have been constructed before they run.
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
import android.os.PowerManager;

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

/**
 * Runs as a started, sticky service: onBind returns null, and the service itself is the
 * accelerometer listener.
 */
public class StepCounterService extends Service implements SensorEventListener{
		
	// *****************************************************************************

	public static PowerManager.WakeLock wakeLock = null;
	
	/**
	 * The lock is static, so every caller shares one lock. A lock that is already held is reused
	 * rather than stacked.
	 */
	public void acquireWakeLock() {
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if (wakeLock != null && wakeLock.isHeld()) {
			return;
		} else {
	        // A partial wake lock keeps the CPU running with the screen off, so sensor callbacks
	        // keep arriving. It has no timeout and stays held until releaseWakeLock runs.
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SM:SLA_WL");
		    wakeLock.acquire();
		}
	}
	
	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			// Nulling the field lets onStartCommand and the hourly receiver detect a paused state
			// and create a fresh lock.
			wakeLock = null;
		}
	}
	
	// *****************************************************************************

	static boolean hasPausedSteps = false;
	/**
	 * Step deltas that refreshSteps withheld from the log while mBView.thread.accelX was below
	 * 5.50. hasPausedSteps marks that some are pending.
	 */
	static int pausedSteps = 0;
	
	/**
	 * Ends every log line. Its length is counted in the setLength calls that truncate rewritten
	 * lines.
	 */
	static String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * The fixed US locale keeps the 19-character output at fixed offsets, so the substrings below
	 * always pick year (0–4), month (5–7), day (8–10) and hour (11–13).
	 */
	static DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",new Locale("en", "US"));
    /**
     * These date fields are computed once at class load and recomputed by refreshSteps whenever an
     * hour boundary passes.
     */
    static String timestampText = dateFormat.format(new GregorianCalendar().getTime());
    static String year = timestampText.substring(0,4);
	static String month = timestampText.substring(5,7);
	static String day = timestampText.substring(8,10);
	static String hour = timestampText.substring(11,13);
	/**
	 * One log file per month, stored under files/year/month. Each line reads
	 * day_hour_steps_cadence.
	 */
	static String logFileName  = "s_" + month + "_" + year + ".txt";
	/**
	 * Both start at class-load time, so the first refreshSteps call takes the hour branch and the
	 * day branch, recomputes the date fields and reloads todaySteps from the log.
	 */
	static long hourEndMillis = System.currentTimeMillis();
	static long nextDayMillis = hourEndMillis;
	/**
	 * currentSteps and lastSteps hold mBView.thread.stepCount doubled and rounded. stepDelta is
	 * their difference for one refresh.
	 */
	static int currentSteps = 0;
	static int lastSteps = 0;
	static int stepDelta = 0;
	static double cadence = 1.;
	/**
	 * Running total shown in the notification. It is reloaded from the log on a day change, at
	 * startup and on a restore.
	 */
	static int todaySteps = 0;
	/**
	 * Used as the maximum of the notification progress bar until onCreate loads the profile value.
	 */
	static int stepGoal = 5000;
	static NumberFormat numberFormat = NumberFormat.getNumberInstance();
	/**
	 * pausedForVehicle, pausedWhileStill and stillReportCount make up the pause state machine
	 * driven by handleCommand.
	 */
	static boolean pausedForVehicle = false;
	static boolean pausedWhileStill = false;
	static int stillReportCount = 0;
	/**
	 * While false, step updates skip posting the notification.
	 */
	static boolean screenOn = true;
	/**
	 * Set by the control receiver's restart command and consumed by the next hour-branch pass of
	 * refreshSteps.
	 */
	static boolean restoreRequested = false;
	static int restoredSteps = 0;
	
	/**
	 * Returns the last millisecond of the hour that contains the given time, in the default time
	 * zone. For example, 14:20:05.123 becomes 14:59:59.999, so the >= check in refreshSteps fires
	 * from 15:00:00.000 onward.
	 */
	public static long endOfCurrentHour(long currentTimeMillis) {
		GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(currentTimeMillis);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
	}
	
	/**
	 * Rewrites the step field of the log's last line as the old value minus toSubtract, clamped at
	 * 0, and keeps day, hour and cadence. The only caller passes -deltaSteps, so a positive delta
	 * of 3 adds 3. The method returns silently when the directory or file is missing.
	 */
	public void subtractFromLog(int toSubtract) {
		File dir = new File (getFilesDir() + File.separator + year + File.separator + month);
		if (!dir.exists()) {
			return;
		}
		File logFile = new File(dir, logFileName);
		if (!logFile.exists()) {
			return;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(logFile, "rw");
			// Scans backward from the final byte and collects characters until the previous
			// newline. A newline in the very last byte is the terminator of the last line and is
			// skipped.
			long pos = raf.length()-1;
			StringBuilder sb = new StringBuilder();
			// When no earlier newline exists, pos ends at -1, the whole file is one line, and the
			// rewrite below starts at offset 0.
			while (pos != -1) {
                raf.seek(pos);
                byte b = raf.readByte();
                if(b == '\n') {
                    if(pos == (raf.length()-1)) {
                        pos = pos - 1;
                        continue;
                    }
                    break;
                }
                sb.append((char)b);
                pos = pos - 1;
			}
			// Characters were collected in reverse, so reversing restores the line. Each byte is
			// cast to one char, so only single-byte text survives the round trip.
			String lastLine = sb.reverse().toString();
			String[] lastLineFields = lastLine.split("_");
			// Field 2 is the step count. A short or non-numeric line throws here, before anything
			// is written, so the file stays unchanged.
			int updatesteps = Integer.parseInt(lastLineFields[2]) - toSubtract;
			if (updatesteps < 0) {updatesteps = 0;}
			lastLine = lastLineFields[0] + "_" + lastLineFields[1] + "_" + updatesteps + "_" + lastLineFields[3] + LINE_SEPARATOR;
			// Overwrites the file from the first byte of the last line.
			raf.seek(pos+1);
            raf.writeBytes(lastLine);
            // Truncation matters when the line gets shorter. For example, "05_14_1200_1.5\n" (15
            // bytes) rewritten as "05_14_900_1.5\n" (14 bytes) would otherwise leave one stray
            // byte.
            raf.setLength(pos+1+lastLine.length()); // To remove trailing bytes if any
		} catch (Exception e) {
			e.printStackTrace();	
		} finally {
			if (null != raf) try {
				raf.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Folds the steps counted since the previous call into todaySteps and the hourly log, then
	 * refreshes the notification. Date fields and the file name change only when the stored hour
	 * end has passed.
	 */
	public static void refreshSteps() {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis >= hourEndMillis) {
			timestampText = dateFormat.format(new GregorianCalendar().getTime());
	        year = timestampText.substring(0,4);
			month = timestampText.substring(5,7);
			day = timestampText.substring(8,10);
			hour = timestampText.substring(11,13);
			logFileName  = "s_" + month + "_" + year + ".txt";
			if (restoreRequested) {
				// Resetting lastSteps to the current count makes this call's delta zero, so steps
				// counted while sensing was stopped are not logged again.
				lastSteps = (int) Math.round(mBView.thread.stepCount*2);
				restoreRequested = false;
				if (restoredSteps > 0) {
					todaySteps = restoredSteps;
				} else {
					// A restoredSteps value of 0 or less means no total was supplied, so the day's
					// total is summed from the log.
					todaySteps = readStepsForDay(year, month, day);
				}
			}
			// Until this new hour end passes, later calls skip the whole date block.
			hourEndMillis = endOfCurrentHour(currentTimeMillis);
			if (currentTimeMillis >= nextDayMillis) {
				nextDayMillis = startOfNextDay(currentTimeMillis);
				// On a day change the total restarts from whatever the log already holds for the
				// new day.
				todaySteps = readStepsForDay(year, month, day);
			}
		}
		// Doubling converts stepCount, which is kept in 0.5 increments (see the rounding in
		// onSensorChanged), into an integer. For example, 612.5 becomes 1225.
		currentSteps = (int) Math.round(mBView.thread.stepCount*2);
		stepDelta = currentSteps-lastSteps;
		cadence = (mBView.thread.stepsPerSecond<4.5)?mBView.thread.stepsPerSecond:4.5;
		todaySteps = todaySteps + stepDelta;
		// Steps reach the log only while accelX is at least 5.50. Below that, deltas pile up in
		// pausedSteps and join the next write. For example, held deltas of 3 and 4 followed by 5
		// give one write of 12. todaySteps grows in either case.
		if (mBView.thread.accelX >= 5.50) {
			if (hasPausedSteps) {
				stepDelta = stepDelta + pausedSteps;
				hasPausedSteps = false;
				pausedSteps = 0;
			}
			writeStepLog(day, hour, stepDelta, cadence);
		} else {
			hasPausedSteps = true;
			pausedSteps = pausedSteps + stepDelta;
		}
		// lastSteps advances even when the delta is held, so held steps are counted once, through
		// pausedSteps.
		lastSteps = currentSteps;
		if (screenOn) {
			getInstance().updateNotification();
		}
	}
	
	/**
	 * Adds steps to the log line for the given day and hour, creating the directories and file as
	 * needed. The path uses the static year, month and logFileName, not the parameters. Negative
	 * steps are written as 0, and cadence is clamped to [0, 4.5].
	 */
	public static void writeStepLog(String day, String hour, int steps, double cadence) {
		File dir = new File (getInstance().getFilesDir() + File.separator + year + File.separator + month);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File logFile = new File(dir, logFileName);
		if (steps < 0) {steps = 0;}
		if (cadence < 0) {cadence = 0.;}
		if (cadence > 4.5) {cadence = 4.5;}
		if (!logFile.exists()) {
			FileWriter f;
			try {
				f = new FileWriter (logFile, true);
				// Rounds cadence to three decimals. For example, 1.23456 becomes round(1234.56) =
				// 1235, then 1.235.
				f.write(day + "_" + hour + "_" + steps + "_" + ((double)Math.round(cadence*1000))/1000 + LINE_SEPARATOR);
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
		    RandomAccessFile raf = null;
		    try {
		    	raf = new RandomAccessFile(logFile, "rw");
		    	long pos = raf.length()-1;
		        StringBuilder sb = new StringBuilder();
		        while (pos != -1) {
	                raf.seek(pos);
	                byte b = raf.readByte();
	                if(b == '\n') {
	                    if(pos == (raf.length()-1)) {
	                        pos = pos - 1;
	                        continue;
	                    }
	                    break;
	                }
	                sb.append((char)b);
	                pos = pos - 1;
		        }
		        String lastLine = sb.reverse().toString();
		        // Only the last line is compared, so an hour is merged only while its writes are
		        // consecutive. An older line for the same day and hour is never found.
		        if (!lastLine.startsWith(day + "_" + hour)) { // last line belongs to another hour: append a new line
		        	raf.seek(raf.length());
		        	raf.writeBytes(day + "_" + hour + "_" + steps + "_" + ((double)Math.round(cadence*1000))/1000 + LINE_SEPARATOR);
		        } else {
		        	String[] lastLineFields = lastLine.split("_");
			        // Step-weighted average cadence. Existing 100 steps at 2.0 plus 50 new steps
			        // at 1.4 give (200+70)/150 = 1.8. Math.max(1, …) avoids dividing by zero when
			        // both counts are 0.
			        double newCadence = (Integer.parseInt(lastLineFields[2])*Double.parseDouble(lastLineFields[3])+steps*cadence)/Math.max(1,Integer.parseInt(lastLineFields[2])+steps);
	        		lastLine = day + "_" + hour + "_" + (Integer.parseInt(lastLineFields[2])+steps) + "_" + ((double)Math.round(newCadence*1000))/1000 + LINE_SEPARATOR;
	    			// Replaces the last line in place and truncates any leftover bytes, as
	    			// subtractFromLog does.
	    			raf.seek(pos+1);
	                raf.writeBytes(lastLine);
	                raf.setLength(pos+1+lastLine.length()); // To remove trailing bytes if any
		        }
		    } catch (Exception e) {
		    	e.printStackTrace();
		    } finally {
		    	if (null != raf) try {
		        	raf.close();
		        } catch (Exception ex) {
		        }
		    }
		}
	}
	
	/**
	 * Returns local midnight at the start of the following day. Adding one DAY_OF_MONTH after
	 * zeroing the time lets Calendar roll the month and year, so the last day of a month yields
	 * the 1st of the next month.
	 */
	public static long startOfNextDay(long currentTimeMillis) {
		GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(currentTimeMillis);
        // The literal 00 is the octal value zero, the same as 0.
        c.set(Calendar.HOUR_OF_DAY, 00);
        c.set(Calendar.MINUTE, 00);
        c.set(Calendar.SECOND, 00);
        c.set(Calendar.MILLISECOND, 00);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
	}
	
	/**
	 * Sums field 2 of every line in that month's log that starts with the given day string. A
	 * missing directory or file gives 0. A parse error stops the loop and returns the sum so far.
	 */
	public static int readStepsForDay(String year, String month, String day) {
		int total = 0;
		File csvfile = null;
		try {
			File dir = new File (getInstance().getFilesDir() + File.separator + year + File.separator + month);
			if (!dir.exists()) {
				return total;
			}
			String fileName  = "s_" + month + "_" + year + ".txt";
			csvfile = new File(dir, fileName);
			if (!csvfile.exists()) {
				return total;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		BufferedReader csvReader = null;
		try {
			csvReader = new BufferedReader(new FileReader(csvfile));
			String line;
			while ((line = csvReader.readLine()) != null) {
				// Day strings are always two digits, so "05" does not match lines for "15".
				if (line.startsWith(day)) {
					String[] temp = line.split("_");
					total = total + Integer.parseInt(temp[2]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (csvReader != null) {
				try {
					csvReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return total;
	}

	// *****************************************************************************

	public static final String CHANNEL_ID = "Notification";
	/**
	 * startForeground and notify share this ID, so each update replaces the same notification.
	 */
	public static final int NOTIFICATION_ID = 1;
	
	/**
	 * Holds the most recently constructed service. Static methods and receivers use it through
	 * getInstance().
	 */
	private static StepCounterService instance;
	
	public StepCounterService() {
		instance = this;
	}
	
	// *****************************************************************************

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// *****************************************************************************

	// Step detection
	
	long lastSensorNanos = System.nanoTime();
	/**
	 * Millisecond readings from System.nanoTime, used for the callback spacing check.
	 * lastSensorNanos holds the timestamp of the last accepted event.
	 */
	long lastSampleMs = System.nanoTime()/1000000;
	long previousSampleMs = lastSampleMs;
	long sampleIntervalMs = 0;
	/**
	 * Time of the first confident STILL report in the current count, used by handleCommand.
	 */
	long firstStillReportMs = 0;
	
	@Override
	public void onSensorChanged(SensorEvent event) {		
		// Samples are ignored while the app's activity is in the foreground.
		if (MainActivity.appInForeground) {
			return;
		}
		// 1000000*20 is 20,000,000 ns, or 20 ms. Events that close to the last accepted one are
		// dropped, so even the fastest sensor rate is thinned to at most one processed sample per
		// 20 ms or more.
		if (event.timestamp - lastSensorNanos <= 1000000*20) {
			return;
		}
		lastSensorNanos = event.timestamp;
		lastSampleMs = System.nanoTime()/1000000;	
		sampleIntervalMs = lastSampleMs-previousSampleMs;
		// A second check on arrival time: a callback under 5 ms after the previous accepted one is
		// skipped, but it still moves previousSampleMs.
		if (sampleIntervalMs < 5) {
			previousSampleMs = lastSampleMs;
			return;
		}
		previousSampleMs = lastSampleMs;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			try {
				mBView.thread.sampleAccelX = event.values[0];
				mBView.thread.sampleAccelY  = event.values[1];
				mBView.thread.sampleAccelZ = event.values[2];
				// Vector magnitude of the three axes. For example, (0, 0, 9.81) gives 9.81. The
				// magnitude is appended to its own window list alongside the raw axes.
				mBView.thread.sampleAccelMag = Math.sqrt(mBView.thread.sampleAccelX*mBView.thread.sampleAccelX+mBView.thread.sampleAccelY*mBView.thread.sampleAccelY+mBView.thread.sampleAccelZ*mBView.thread.sampleAccelZ);
				mBView.thread.windowAccelX.add(mBView.thread.sampleAccelX);
				mBView.thread.windowAccelY.add(mBView.thread.sampleAccelY);
				mBView.thread.windowAccelZ.add(mBView.thread.sampleAccelZ);
				mBView.thread.windowAccelMag.add(mBView.thread.sampleAccelMag);
				// The first sample of a window only records firstTime and returns. Later samples
				// update newestSampleMs, which drives the loop below.
				if (mBView.thread.windowSampleCount>0) {
					mBView.thread.newestSampleMs = event.timestamp/1000000.;
				    mBView.thread.windowTimesMs.add(mBView.thread.newestSampleMs);
					mBView.thread.windowSampleCount++;
				} else {
					mBView.thread.firstTime = event.timestamp/1000000.;
				    mBView.thread.windowTimesMs.add(mBView.thread.firstTime);
					mBView.thread.windowSampleCount++;
					return;
				}
				// Analyse the collected samples once they span at least 231 ms
				while (mBView.thread.newestSampleMs - mBView.thread.firstTime >= 231.0) {
					try {
						// After a long gap, restart the window from this sample
						if (sampleIntervalMs > 1000*20
								&& mBView.thread.newestSampleMs - mBView.thread.firstTime > 1000*20) {
							mBView.thread.firstTime = (event.timestamp)/1000000.;
							double[] oldSampleTimes = mBView.thread.toDoubleArray(mBView.thread.windowTimesMs);
							mBView.thread.windowTimesMs.clear();
							int sampleIndex;
							for (sampleIndex = 0; sampleIndex < oldSampleTimes.length; sampleIndex++) {
								mBView.thread.windowTimesMs.add(mBView.thread.firstTime);
							}	
							return;
						}

				        // Resamples the window from its times and four series, then analyses it
				        // with the current value of mBView.thread.lp. Indices 0 to 6 of resultArr
				        // are read below.
				        mBView.thread.resampledWindow = mBView.thread.interpolateSeries(mBView.thread.windowTimesMs, mBView.thread.windowAccelX, mBView.thread.windowAccelY, mBView.thread.windowAccelZ, mBView.thread.windowAccelMag);
						mBView.thread.resetHistory();
						mBView.thread.analysisStartMs = System.nanoTime()/1000000;
				        int currentPhase = mBView.thread.lp;
						mBView.thread.resultArr = mMFile.analyzeWindow(mBView.thread.resampledWindow, currentPhase);

						// Index 0 becomes stepsPerSecond, capped at 4.5. Index 1 is cadence, and
						// index 2 is truncated to int as activityMode.
						mBView.thread.stepsPerSecond = mBView.thread.resultArr[0];
						mBView.thread.stepsPerSecond = (mBView.thread.stepsPerSecond < 4.5 ? mBView.thread.stepsPerSecond : 4.5);
						mBView.thread.cadence = mBView.thread.resultArr[1];
						mBView.thread.activityMode = (int) mBView.thread.resultArr[2];
						mBView.thread.stepLength = mBView.thread.calorieBurn(mBView.thread.stepsPerSecond, mBView.thread.activityMode);
						mBView.thread.caloriesPerHour = mBView.thread.caloriesBurned();
						// notWalking holds when more than 500 ms have passed since lastTick,
						// heldStill is false, or sensitivity is exactly 0.005. It chooses which
						// hourly rate is added to mActiveMinutes.
						mBView.thread.notWalking = System.nanoTime()/1000000 - mBView.thread.lastTick > 500 || !mBView.thread.heldStill || mBView.thread.sensitivity == 0.005;
						if (mBView.thread.notWalking) {
							mBView.thread.mActiveMinutes += mBView.thread.restingCalPerHour * 0.00231/36.;
						} else {
							mBView.thread.mActiveMinutes += mBView.thread.caloriesPerHour * 0.00231/36.;
						}
						mBView.thread.tick++;
						// Indices 3 and 4 are adjusted only while accelX lies in [1, 2]. Otherwise
						// the sign of resultArr[6] alone chooses a multiplier for index 3.
						if (mBView.thread.accelX <= 2 && mBView.thread.accelX >= 1) {
							// True unless cadence is below 0.5 with resultArr[4] above 2. It then
							// requires that resultArr[3]'s sign fits currentPhase's band (20 or
							// more: negative; 6 or less: positive; 0: zero; 7–19: compared with
							// 13) and that frameDistance from 0 or 13 equals resultArr[4].
							boolean needsCorrection = !(mBView.thread.cadence < 0.5 && mBView.thread.resultArr[4] > 2)
									&& ((((currentPhase >= 20 && mBView.thread.resultArr[3] < 0)
									|| (currentPhase <= 6 && mBView.thread.resultArr[3] > 0)
									|| (currentPhase == 0 && mBView.thread.resultArr[3] == 0))
									&& mMFile.frameDistance(0, currentPhase) == mBView.thread.resultArr[4])
									|| (currentPhase < 20
									&& currentPhase > 6
									&& ((currentPhase == 13 && mBView.thread.resultArr[3] == 0)
									|| (currentPhase < 13 && mBView.thread.resultArr[3] < 0)
									|| (currentPhase > 13 && mBView.thread.resultArr[3] > 0))
									&& mMFile.frameDistance(13, currentPhase) == mBView.thread.resultArr[4]));
							if (needsCorrection) {
								double[] phaseCorrection;
								// computeCorrection supplies replacement values for indices 3 and
								// 4.
								phaseCorrection = mBView.thread.computeCorrection(currentPhase);
								mBView.thread.resultArr[3] = phaseCorrection[0];
								mBView.thread.resultArr[4] = phaseCorrection[1];
							}
							// Flip the sign when the band energies point the other way
							if (mBView.thread.resultArr[4] > 3 && mBView.thread.gateLevel < 0 && mBView.thread.resultArr[3] > 0 && mBView.thread.stepsPerSecond > 1.599 && mBView.thread.cadence > 0.9243 && ((mBView.thread.resultArr[4] == 6 && mMFile.stepFrequencies[2] > 0.5*(mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]))
									|| (mBView.thread.resultArr[4] == 5 && (mMFile.stepFrequencies[2] > 0.51455*(mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) || (mBView.thread.stepsPerSecond > 1.951 && mBView.thread.cadence > 1.7493 && mMFile.stepFrequencies[2] > 0.50505*(mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]))))
									|| (mBView.thread.resultArr[4] == 4 && (mMFile.stepFrequencies[2] > 0.53745*(mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) || (mBView.thread.stepsPerSecond > 1.951 && mBView.thread.cadence > 1.7493 && mMFile.stepFrequencies[2] > 0.50505*(mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]))))
							)) {
								// Only resultArr[4] values of 4, 5 and 6 can reach this point, so
								// the final else means 4. For example, resultArr[3] = 2 with
								// resultArr[4] = 5 becomes -8.
								if (mBView.thread.resultArr[4] == 6) {
									mBView.thread.resultArr[3] = -3*mBView.thread.resultArr[3];
								} else if (mBView.thread.resultArr[4] == 5) {
									mBView.thread.resultArr[3] = -4*mBView.thread.resultArr[3];
								} else {
									mBView.thread.resultArr[3] = -5*mBView.thread.resultArr[3];
								}
							}
						} else if (mBView.thread.resultArr[6] != 0) {
							// A positive resultArr[6] multiplies by -2 when lp is below 3,
							// otherwise by -3. A negative one multiplies by -6, so 1.5 becomes -9.
							if (mBView.thread.resultArr[6] > 0) {
								if (mBView.thread.lp < 3) {
									mBView.thread.resultArr[3] = -2*mBView.thread.resultArr[3];
								} else {
									mBView.thread.resultArr[3] = -3*mBView.thread.resultArr[3];
								}
							} else {
								mBView.thread.resultArr[3] = -6*mBView.thread.resultArr[3];
							}
						}
						// Both casts truncate toward zero. For example, -2.7 becomes -2.
						mBView.thread.gateLevel = (int) mBView.thread.resultArr[3];
						mBView.thread.peakCount = (int) mBView.thread.resultArr[4];
						// currentScale changes only while threshold is at most 0.12. Cadence above
						// 1 gives 0.33; cadence in (0.4, 1] gives cadence/2.95, so 0.59 gives 0.2;
						// otherwise currentScale takes threshold.
						if (mBView.thread.threshold <= 0.12) {
							if (mBView.thread.cadence > 1) {
								mBView.thread.currentScale = 0.33;
							} else if (mBView.thread.cadence > 0.4) {
								mBView.thread.currentScale = mBView.thread.cadence/2.95;
							} else {
								mBView.thread.currentScale = mBView.thread.threshold;
							}
						}
						mBView.thread.sensitivity = mBView.thread.estimateLowRate();
						mBView.thread.startMs = mBView.thread.startMs + mBView.thread.gateLevel;
						// Shifts recentCadences left by one and puts the newest rate at index 17,
						// keeping the last 18 values. Their standard deviation becomes dialStep.
						// The array must hold at least 18 entries.
						System.arraycopy(mBView.thread.recentCadences, 1, mBView.thread.recentCadences, 0, 17);
						mBView.thread.recentCadences[17] = mBView.thread.stepsPerSecond;
						mBView.thread.dialStep = mMFile.standardDeviation(mBView.thread.recentCadences);
						int lastInterval = mBView.thread.cycleDuration;
						// Truncated milliseconds. For example, 1.6 steps/s gives 1250. A rate of 0
						// gives Infinity, which the int cast turns into Integer.MAX_VALUE.
						int newInterval = (int) (2000.0 / mBView.thread.stepsPerSecond);
						if (newInterval != lastInterval) {
							long nowMs = System.nanoTime()/1000000;
							// The extra gateLevel shift applies only when the interval grows and
							// resultArr[4], [5] and [6] meet these bounds.
							if (mBView.thread.gateLevel > 0 && newInterval > lastInterval && mBView.thread.resultArr[4] > 3 && mBView.thread.resultArr[5] < 0.2 && mBView.thread.resultArr[5] >= 0.12 && mBView.thread.resultArr[6] == 0) {
								mBView.thread.startMs = mBView.thread.startMs + mBView.thread.gateLevel;
							}
							// Keep the position within the step interval when the interval changes
							mBView.thread.startMs = nowMs - (int) ((double) (newInterval * ((nowMs - mBView.thread.startMs) % lastInterval)) / lastInterval);
							mBView.thread.cycleDuration = newInterval;
						}
					} catch (Exception e) {
						// A failing pass is printed and the loop condition is checked again.
						e.printStackTrace();
					}
				}
				if (mBView.thread.advanceIfMoving()) {
					return;
				}
				// While listening is true, the step update is skipped if any listed condition
				// holds. When listening is false, the update always proceeds.
				if (mBView.thread.listening && (mBView.thread.render || mBView.thread.accelX != 0 || !(mBView.thread.sensitivity > 0.005) || mBView.thread.lp <= 12 || !(mBView.thread.cadence > 0.5 || (mBView.thread.cadence > 0.4 && mBView.thread.lp > 15 && mMFile.axisStepRates[0] > 0.38 && (mMFile.recentAmplitudeRatio < 0.6823 || (mMFile.recentAmplitudeRatio < 2.0 && (mMFile.recentAmplitudeRatio - 0.6823)*7.337 <= mBView.thread.lp - 15)))) || System.nanoTime()/1000000 - mBView.thread.lastTick >= 600)) {
					return;
				}
				// Restore the last saved state
				if (mBView.thread.cadence <= 0.2 && (mBView.thread.restorePending || (mBView.thread.accelX == 1.5 && mBView.thread.filterA == 0.5)) && mBView.thread.accelX >= 1.0 && System.nanoTime()/1000000 - mBView.thread.lastStepTime < 6000) {
					mBView.thread.accelX = mBView.thread.filterA;
					mBView.thread.stepCount = mBView.thread.savedStepCount;
					mBView.thread.calories = mBView.thread.filterD;
					mBView.thread.listening = true;
					return;
				}
			    // The previous accelX, stepCount and calories go into accelZ, accelMagnitude and
			    // filterC. estimateSteps then sets a new accelX, and stepCount grows by the
			    // change.
			    mBView.thread.accelZ = mBView.thread.accelX; mBView.thread.accelMagnitude = mBView.thread.stepCount; mBView.thread.filterC = mBView.thread.calories;
		        mBView.thread.accelX = mBView.thread.estimateSteps(mBView.thread.accelX, mBView.thread.lp);
		        mBView.thread.stepCount = mBView.thread.stepCount + mBView.thread.accelX - mBView.thread.accelZ;
		        // Rounds to the nearest 0.5. For example, 612.3 doubles to 1224.6, rounds to 1225,
		        // and becomes 612.5.
		        mBView.thread.stepCount = Math.round(mBView.thread.stepCount*2)/2.;
				// The doubled change, rounded. For example, a change of 1.5 gives 3. The result
				// can be negative, which is why todaySteps is clamped at 0.
				int deltaSteps = (int) Math.round((mBView.thread.accelX - mBView.thread.accelZ)*2);
				todaySteps = todaySteps + deltaSteps;
				if (todaySteps < 0) {todaySteps = 0;}
				// Syncing lastSteps means the next refreshSteps sees no delta for steps counted
				// here. Pending paused steps are discarded.
				lastSteps = (int) Math.round(mBView.thread.stepCount*2);
				hasPausedSteps = false;
				pausedSteps = 0;
				if (screenOn) {
					getInstance().updateNotification();
				}
				// When the previous accelX was at least 5.5 (the range in which refreshSteps
				// writes the log), the log's last line is corrected by the same delta.
				if (mBView.thread.accelZ >= 5.5 && deltaSteps != 0) {
	    			subtractFromLog(-deltaSteps);
		    	}
		        mBView.thread.listening = true;
		        if (mBView.thread.accelX != mBView.thread.accelZ) {
		        	// Calories change by stepLength × 0.002 per unit change of accelX and never
		        	// drop below 0.
		        	mBView.thread.calories = mBView.thread.calories + mBView.thread.stepLength * 0.002 * (mBView.thread.accelX - mBView.thread.accelZ);
			        if (mBView.thread.calories < 0.) { mBView.thread.calories = 0.; }
		        }
		        // Snapshot used by the restore branch above. lastStepTime starts its 6000 ms
		        // window.
		        mBView.thread.filterA = mBView.thread.accelX;
		        mBView.thread.savedStepCount = mBView.thread.stepCount;
		        mBView.thread.filterD = mBView.thread.calories;
		        mBView.thread.lastStepTime = System.nanoTime()/1000000;
		        if (mBView.thread.zoom_deltaY_mode_var) {
					// The average of four axisStepRates picks threshold. With dialStep below 0.1
					// and an average above 0.185: below 1.55 gives 0.12 (and clears sensorReady
					// above 1.2), below 2.15 gives 0.5, below 2.75 gives 0.75, otherwise 1.0. For
					// example, 2.0 gives 0.5.
					mBView.thread.dialOffset = (mMFile.axisStepRates[0] + mMFile.axisStepRates[1] + mMFile.axisStepRates[2] + mMFile.axisStepRates[3]) / 4.0;
					if (mBView.thread.dialStep < 0.1 && mBView.thread.dialOffset > 0.185) {
						if (mBView.thread.dialOffset < 1.55) {
							mBView.thread.threshold = 0.12;
							if (mBView.thread.dialOffset > 1.2) mBView.thread.sensorReady = false; 
						} else if (mBView.thread.dialOffset < 2.15) {
							mBView.thread.threshold = 0.5;
						} else if (mBView.thread.dialOffset < 2.75) {
							mBView.thread.threshold = 0.75;
						} else {
							mBView.thread.threshold = 1.0;
						}
					} else {
						if (mBView.thread.dialOffset < 1.05) {
							mBView.thread.threshold = 0.5;
						} else {
							mBView.thread.threshold = 0.75;
						}
					}
					// Above 0.12, a currentScale below threshold clears touchEnabled, and one
					// above threshold is capped to it.
					if (mBView.thread.threshold > 0.12) {
						if (mBView.thread.currentScale < mBView.thread.threshold) {
							mBView.thread.touchEnabled = false;
						} else if (mBView.thread.currentScale > mBView.thread.threshold) {
							mBView.thread.currentScale = mBView.thread.threshold;
						}
					}
		        }
    		} catch (Exception e) {
    			// Any failure while handling a sample is printed, and that sample is dropped.
    			e.printStackTrace();
    		}
    	}
    }

	// *****************************************************************************
	
	public void updateNotification() {
		// On Android O and later, every update re-posts through startForeground, which keeps the
		// service in the foreground. Jelly Bean through N use notify with the same ID. Older
		// releases post nothing.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForeground(NOTIFICATION_ID, buildNotification(this));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification notification = buildNotification(this);
				notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
	
	static private void sendRefreshBroadcast() {
		// A local broadcast with no extras. It is sent only from the midnight receiver while the
		// app is in the foreground.
		Intent commandIntent = new Intent ("com.rendarel.mb01");
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getInstance());
        broadcaster.sendBroadcast(commandIntent);
	}
	
	public static StepCounterService getInstance() {
		return instance;
	}
	
	// *****************************************************************************
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only in started mode.
		return null;
	}
	
	/**
	 * Sets a one-shot exact alarm at the next local midnight that reaches myTReceiver, which calls
	 * this again, forming a daily chain. The same request code with FLAG_UPDATE_CURRENT replaces
	 * the earlier alarm rather than adding one.
	 */
	public void scheduleDailyAlarm() {
    	long nextNotifyTime = startOfNextDay(System.currentTimeMillis());
    	AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    	PendingIntent pi = PendingIntent.getBroadcast(this, 1, new Intent(this, myTReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextNotifyTime, pi);
    	} else {
    		am.set(AlarmManager.RTC_WAKEUP, nextNotifyTime, pi);
    	}
    }
	
	public void scheduleHourlyAlarm() {
    	// 3,600,000 ms from now, not aligned to the clock hour. The target receiver differs from
    	// the daily one, so the shared request code still yields a separate PendingIntent.
    	long nextNotifyTime = System.currentTimeMillis() + 60*60000L;
    	AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    	PendingIntent pi = PendingIntent.getBroadcast(this, 1, new Intent(this, myTReceiver3.class), PendingIntent.FLAG_UPDATE_CURRENT);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextNotifyTime, pi);
    	} else {
    		am.set(AlarmManager.RTC_WAKEUP, nextNotifyTime, pi);
    	}
    }
	
	@Override
	public void onCreate() {	
    	super.onCreate();
		// Activity recognition and its command receiver are set up only on Jelly Bean and later.
		// The screen and control receivers are registered on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	initActivityRecognition();
			registerCommandReceiver();
		}
		registerScreenReceiver();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(controlReceiver, new IntentFilter("com.rendarel.mb00"));
		
    	todaySteps = readStepsForDay(year, month, day);
		// The goal comes from MainActivity when it has one, otherwise from profile.txt.
		stepGoal = MainActivity.hasProfileGoal ? MainActivity.profileGoal : readProfileGoal();
		numberFormat.setGroupingUsed(true);
		// Whole numbers with grouping separators. For example, 12345 becomes "12,345" in an
		// English locale.
		numberFormat.setMaximumFractionDigits(0); 
	}

	public BroadcastReceiver controlReceiver = new BroadcastReceiver() {
  	    @Override
  	    public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.rendarel.mb00")) {
				// An extra value of 0 stops sensing. A value of 1 restarts it and passes "s" as
				// the restored day total.
				int t = intent.getIntExtra("t", -1);
	  	  		int s = intent.getIntExtra("s", 0);
				if (t == 0 || t == 1) {
					if (t == 0) { //stop
						unregisterSensor();
						releaseWakeLock();
					} else if (t == 1) { //restart
						restoreRequested = true;
						restoredSteps = s;
						// Moving the hour end into the past makes the refreshSteps call below take
						// its hour branch and consume the restore immediately. The flag and count
						// must be set first.
						hourEndMillis = System.currentTimeMillis()-10000; // force refresh
						acquireWakeLock();
						registerSensor();
						refreshSteps();
					}
				}
  	    	}
  		}
   	};
	
	/**
	 * Reads only the last line of profile.txt, splits it on commas, and returns the ninth field. A
	 * missing file, fewer than nine fields or a non-numeric value yields 5000. An empty file
	 * leaves the placeholder array, whose parse fails, so it also yields 5000.
	 */
	public int readProfileGoal() {
		try {
			File parent = getFilesDir();
			if (!parent.exists()) {
				return 5000;
			}
			File csvfile = new File(parent, "profile.txt");
			if (!csvfile.exists()) {
				return 5000;
			}
			BufferedReader csvReader = new BufferedReader(new FileReader(csvfile));
			String line;
			String[] temp = {"","","","","","","","",""};
			while ((line = csvReader.readLine()) != null) {
				temp = line.split(",");
			}
			csvReader.close();
			return Integer.parseInt(temp[8]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 5000;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
	    super.onTaskRemoved(rootIntent);
	   	AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	   	// Schedules a one-shot RTC alarm 5000 + 356000 = 361,000 ms later to start this service
	   	// again. RTC does not wake the device, so the alarm fires once the device is next awake.
	   	am.set(AlarmManager.RTC, System.currentTimeMillis() + 5000 + 356000, PendingIntent.getService(this, 3, new Intent(this, StepCounterService.class), 0));
	}

	@Override
	public void onDestroy() {
		// Releases the lock and unregisters every listener and receiver this service set up. The
		// static counters remain in the process.
		super.onDestroy();
		releaseWakeLock();
		try {
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (commandReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(commandReceiver);
		}
		stopActivityUpdates();
		unregisterScreenReceiver();
		if (controlReceiver != null) LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(controlReceiver);
	}

	/**
	 * Called only on Android O and later, where NotificationChannel exists. The channel is created
	 * at LOW importance, then set to MIN with lights, vibration and sound off, and it is
	 * re-registered on every call.
	 */
	public static Notification.Builder buildChannelBuilder(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
		channel.setImportance(NotificationManager.IMPORTANCE_MIN);
		channel.enableLights(false);
		channel.enableVibration(false);
		channel.setBypassDnd(false);
		channel.setSound(null, null);
		notificationManager.createNotificationChannel(channel);
		return new Notification.Builder(context, CHANNEL_ID);
	}

	public static Notification buildNotification(Context context) {
		Notification.Builder notificationBuilder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationBuilder = buildChannelBuilder(context);
				} else {
					notificationBuilder = new Notification.Builder(context);
				}
				// The progress bar shows todaySteps out of stepGoal, and the title is the grouped
				// count followed by the localized "Steps" string.
				notificationBuilder.setProgress(stepGoal, todaySteps, false)
				.setContentTitle(numberFormat.format(todaySteps) + " " + context.getString(R.string.Steps));
				notificationBuilder.setPriority(Notification.PRIORITY_LOW).setSmallIcon(R.drawable.ic_notification).setOngoing(true);
				// A tap opens MainActivity only when the notification is built while the app is
				// not in the foreground.
				if (!MainActivity.appInForeground) {
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
					notificationBuilder.setContentIntent(contentIntent);
				}
				return notificationBuilder.build();
		}
	
	// *****************************************************************************
	
	private void registerSensor() {
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		try {
			// Unregistering first means repeated calls never leave two registrations.
			// onSensorChanged does its own thinning of the fastest-rate stream.
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST); // 0
	}

	// *****************************************************************************
	
	public BroadcastReceiver commandReceiver;
	
	protected void registerCommandReceiver() {
		// A start that retries activity updates registers again: the receiver it replaces goes first.
		if (commandReceiver != null) LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(commandReceiver);
		// Forwards the type and confidence extras to handleCommand, but only while the app is not
		// in the foreground.
		commandReceiver = new BroadcastReceiver() {
  	    @Override
  	    public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.rendarel.mb02")) {
				int detectedType = intent.getIntExtra("t", -1);
  	  			int detectedConfidence = intent.getIntExtra("c", 0);
  	  			if (!MainActivity.appInForeground) handleCommand(detectedType, detectedConfidence);
  	    	}
  		}
   	};
   	LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(commandReceiver, new IntentFilter("com.rendarel.mb02"));
	}
	
	public static class myTReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Rescheduling first keeps the daily chain going even if the rest throws.
				getInstance().scheduleDailyAlarm();
				// Start the new day from zero unless the count only holds steps already logged since midnight
				if (!(todaySteps == stepDelta && stepDelta > 0 && hour.equals("00") && readStepsForDay(year, month, day) == stepDelta)) {
					todaySteps = 0;
				}
				StepCounterService.getInstance().updateNotification();
				// The app's screen is told to refresh only while it is visible.
				if (MainActivity.appInForeground) { sendRefreshBroadcast(); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class myTReceiver3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Keeps the hourly chain alive. When no wake lock is held (sensing paused), every
				// pause flag is cleared and sensing resumes, so a pause lasts at most about an
				// hour.
				getInstance().scheduleHourlyAlarm();
				if (wakeLock == null || !wakeLock.isHeld()) {
					getInstance().acquireWakeLock();
					pausedForVehicle = false;
					pausedWhileStill = false;
					stillReportCount = 0;
					getInstance().registerSensor();
				}
			} catch (Exception e) {
    			e.printStackTrace();
    		}
		}
	}
	
	public void handleCommand(int detectedType, int detectedConfidence) {
		// Types below ON_FOOT (in a vehicle or on a bicycle) with confidence above 75 pause
		// sensing, unless already paused for that reason.
		if (!pausedForVehicle && detectedType < DetectedActivity.ON_FOOT && detectedConfidence > 75) {
			//stop
			pausedForVehicle = true;
			unregisterSensor();
			releaseWakeLock();
			pausedWhileStill = false;
			stillReportCount = 0;
			mBView.thread.listening = true;
		} else if (!pausedForVehicle || detectedType >= DetectedActivity.ON_FOOT) {
			if (pausedForVehicle && detectedType >= DetectedActivity.ON_FOOT) {
				//restart
				pausedForVehicle = false;
				acquireWakeLock();
				registerSensor();
				pausedWhileStill = false;
				stillReportCount = 0;
			} else if (!pausedWhileStill && detectedType == DetectedActivity.STILL) {
				//stop
				if (detectedConfidence > 95 && ++stillReportCount == 1) { firstStillReportMs = System.currentTimeMillis(); }
				if (stillReportCount > 2 || (stillReportCount == 2 && System.currentTimeMillis() - firstStillReportMs > 150000)) {
					pausedWhileStill = true;
					unregisterSensor();
					releaseWakeLock();
					stillReportCount = 0;
					pausedForVehicle = false;
					mBView.thread.listening = true;
				}
			} else if (pausedWhileStill && detectedType == DetectedActivity.STILL && detectedConfidence > 95) {
				//still stopped
			} else if (pausedWhileStill && (!(detectedType == DetectedActivity.STILL) || (detectedType == DetectedActivity.STILL && detectedConfidence <= 95))) {
				//restart
				pausedWhileStill = false;
				acquireWakeLock();
				registerSensor();
				stillReportCount = 0;
				pausedForVehicle = false;
			} else if (!pausedWhileStill && !(detectedType == DetectedActivity.STILL) && stillReportCount != 0) {
				// A non-STILL report before the pause resets the count, so the confident STILL
				// reports must come with no other report in between.
				stillReportCount = 0;
			}
		}
	}
	
	// *****************************************************************************
	
	public ActivityRecognitionClient activityClient;
	public PendingIntent activityPendingIntent;
	public Intent activityIntent;
	
	public void initActivityRecognition() {
		activityClient = new ActivityRecognitionClient(this);
		activityIntent = new Intent(this, ActivityRecognitionService.class);
		// Activity results are delivered to ActivityRecognitionService through this PendingIntent.
		activityPendingIntent = PendingIntent.getService(this, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		requestActivityUpdates();
	}
	
	boolean activityUpdateFailed = false;
	
	public void requestActivityUpdates() {
		if (activityClient != null) {
			// Requests detection about every 9000 ms.
			Task<Void> t1 = activityClient.requestActivityUpdates(9000, activityPendingIntent);
			t1.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void result) {
				}
			});
			t1.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// The flag makes the next onStartCommand on Android Q or later set up
					// recognition again.
					activityUpdateFailed = true;
					e.printStackTrace();
				}
			});
		}
	}
	
	public void stopActivityUpdates() {
		if (activityClient != null) {
			// Removes updates using the same PendingIntent that requested them. Failures are
			// ignored.
			Task<Void> t2 = activityClient.removeActivityUpdates(activityPendingIntent);
			t2.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void result) {
				}
			});
			t2.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
				}
			});
		}
	}
	
	public void resumeSensing() {
		// Does nothing while paused for a vehicle. Otherwise it ends a stillness pause and
		// re-registers the sensor. A lock already held is reused.
		if (!pausedForVehicle) {
			acquireWakeLock();
			pausedForVehicle = false;
			pausedWhileStill = false;
			stillReportCount = 0;
			registerSensor();
		}
	}
	
	public void unregisterSensor() {
		try {
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Retries activity recognition after a failed request, on Android Q and later only.
		if (activityUpdateFailed && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			initActivityRecognition();
			registerCommandReceiver();
			activityUpdateFailed = false;
		}
		// The field is null only before the first start or after a release, so an existing lock is
		// not replaced.
		if (wakeLock == null) {
			acquireWakeLock();
		}
		registerSensor();
		updateNotification();
		// Re-arming both alarms on every start replaces any earlier ones, because their
		// PendingIntents are equal.
		scheduleDailyAlarm();
		scheduleHourlyAlarm();
		// The shared mBView thread is created only once per process, and onSensorChanged depends
		// on it.
		if (mBView.thread == null) {
			new mBView(this);
			mBView.thread = mBView.getThread();
		}
		// START_STICKY lets the system restart the service
		return START_STICKY;
	}	

	public ScreenStateReceiver screenReceiver;
	
	public class ScreenStateReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// Screen off only stops notification updates. Screen on resumes sensing and posts
				// the current count.
				screenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            	screenOn = true;
            	resumeSensing();
            	updateNotification();
            }
		}
	}
	
	/**
	 * Screen on/off broadcasts reach only receivers registered at run time, so this registration
	 * lasts for the service's lifetime.
	 */
	public void registerScreenReceiver() {
		screenReceiver = new ScreenStateReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    registerReceiver(screenReceiver, filter);
	}
	
	public void unregisterScreenReceiver() {
		try {
			if (screenReceiver != null) {
		    	unregisterReceiver(screenReceiver);
		    }
	    } catch (IllegalArgumentException ex) { }
	}
	
}
