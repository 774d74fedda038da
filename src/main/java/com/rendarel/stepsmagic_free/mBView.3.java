package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 
 * SurfaceView class
 * 
 */
class mBView extends SurfaceView implements SurfaceHolder.Callback {

	class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {

		long cycleStart;
		long loopTime;
		long seriesStart;
		private StepsApp mApp;
		private boolean running = false;
		private boolean active = false;
		int rectShiftXStep;
		Rect bounds;
		int dailyGoal;
		double calories;
		double calorieRate;
		boolean needsStart;
		int frameCount;
		int cycleDuration;
		int lp;
		int lastFrame;
		double accelMagnitudeMedium;
		double stepCount;
		double savedSeriesSteps;
		double savedStepCount;
		boolean restored;
		double savedCalories;
		boolean restorePending;
		boolean render;
		long lastStep;
		long lastTick;
		double accumulated;
		double angleB;
		double angleC;
		double delta;
		long timeToNewHour;
		String sBr;
		DateFormat s_df;
		String dateString;
		String year2;
		String month2;
		String day2;
		String hour;
		String filename;
		double distanceTotal;
		int filterLevel;
		double cycleTime;
		double calorieFactor;
		float angleOffset;

		public void setApp(StepsApp f) {
			mApp = f;
		}

		public void doStart() {
			synchronized (holder) {
				active = true;
			}
		}

		public void doPause() {
			synchronized (holder) {
				active = false;
			}

			saveState();

			int dtf = (int) Math.round((stepCount - accumulated) * 2.0);

			saveHourSteps(day2, hour, dtf, angleB);

		}

		@Override
		public void run() {
			while (running) {
				if (active) {
					Canvas c = null;
					try {
						c = holder.lockCanvas(null);
						synchronized (holder) {
							// active is checked again under the lock because doPause can clear it
							// after the outer check.
							if (active)
								doDraw(c);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							// The canvas is unlocked in finally so the surface is released even
							// when doDraw throws.
							if (c != null) holder.unlockCanvasAndPost(c);
						} catch (IllegalArgumentException iae) { }
					}
				}
			}
		}

		public void setRunning(boolean run) {
			running = run;
		}

		public SurfaceHolder holder;
		private Context mContext;

		/**
		 * Activity factor scaled by the calorie rate.
		 */
		public double calorieBurn(double mc, int puls) {
			return activityFactor(mc, puls) * calorieRate;
		}

		/**
		 * Table value for the given input.
		 * 
		 * @param t
		 * @return
		 */
		public double rateFactor(int t) {

			double Lf;

			// Below 40 the result is a step table. From 40 to 59 it falls by 0.03 per unit (50
			// gives 6.4), from 60 to 69 by 0.015 from 6.10, and from 70 up it stays at 5.95.
			if (t < 40) {
				if (t > 17)
					Lf = 6.7;
				else if (t > 13)
					Lf = 6.55;
				else if (t > 11)
					Lf = 6.22200000;
				else if (t > 9)
					Lf = 5.40000000;
				else if (t > 7)
					Lf = 5.16700000;
				else if (t > 5)
					Lf = 4.25000000;
				else if (t > 3)
					Lf = 3.32700000;
				else
					Lf = 2.06000000;
				return Lf;
			} else if (t < 60)
				Lf = 6.70000 - 0.03 * (double) (t - 40);
			else if (t >= 70)
				Lf = 5.95;
			else
				Lf = 6.10000 - 0.0150000 * (double) (t - 60);

			return Lf;
		}

		/**
		 * Reset the data of the step counter.
		 */
		public void resetCounters() {
			accumulated = 0;
			angleB = 1.8;
			angleC = 0;
			delta = 0;
		}

		/**
		 * 
		 * @param value
		 *            Time in ms since 1970
		 * @return Last millisecond of the same hour
		 */
		public long endOfHour(long value) {
			// Uses the default time zone. For example, 14:23:05.120 becomes 14:59:59.999 of the
			// same hour.
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(value);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);

			return c.getTimeInMillis();
		}

		/**
		 * Adds steps to the line of the given day and hour in the month file,
		 * or appends a new line for them.
		 * 
		 * @param d
		 * @param h
		 * @param s
		 * @param st
		 */
		public void saveHourSteps(String d, String h, int s, double st) {

			File dir = new File(mContext.getFilesDir()
					+ File.separator + year2 + File.separator + month2);

			if (!dir.exists())
				dir.mkdirs();

			File mf = new File(dir, filename);

			if (s < 0)
				s = 0;

			if (st < 0)
				st = 0;

			// The value is kept within 0 to 4.5, the same upper bound updateHour enforces.
			if (st > 4.5) {
				st = 4.5;
			}

			if (!mf.exists()) {

				try {

					FileWriter tf = new FileWriter(mf, true);

					tf.write(d
							+ "_"
							+ h
							+ "_"
							+ s
							+ "_"
							+ (double) ((double) Math.round(st * 1000) / 1000)
							+ sBr);
					tf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				RandomAccessFile rf = null;

				try {
					rf = new RandomAccessFile(mf, "rw");
					// The file is treated as lines of day_hour_steps_value. The scan runs from the
					// last byte backwards. A trailing newline at the very end is skipped, and the
					// scan stops at the newline before the last line.
					long wp = rf.length() - 1;
					long ep = wp;

					StringBuilder sb = new StringBuilder();
					char c;

					// Read the last line backwards
					while (wp != -1) {
						rf.seek(wp);
						c = (char) rf.readByte();
						if (c != '\n')
							sb.append(c);
						else if (wp == ep) {
							wp--;
							continue;
						} else {
							break;
						}
						wp--;
					}

					sb = sb.reverse();
					String l = sb.toString();

					// Only the last line is checked. An earlier line for the same day and hour is
					// never merged, so a second line is appended instead.
					if (l.startsWith(d + "_" + h)) {
						String ss[] = l.split("_");
						int stp = Integer.parseInt(ss[2]);
						String ws = d + "_" + h + "_" + (stp + s) + "_";
						double st2 = Double.parseDouble(ss[3]);
						double dt = 0;
						// Weighted average of the stored and the new value
						double st_t = (st2 * stp) + (st * s);
						// The stored value and the new one are averaged, weighted by their step
						// counts. For example, 100 steps at 2.0 plus 50 at 1.4 gives (200 + 70) /
						// 150 = 1.8. The max(1, ...) guard keeps two zero counts from dividing by
						// zero.
						st_t = st_t / Math.max(1, (stp + s));
						dt = (double) ((double) Math.round(st_t * 1000) / 1000);
						ws += dt + sBr;
						// Moves from the newline (or from -1 for a one-line file) to the first
						// byte of the last line, so that line is overwritten in place.
						wp++;
						rf.seek(wp);
						rf.writeBytes(ws);
						// Truncates leftover bytes when the rewritten line is shorter than the old
						// one. writeBytes writes one byte per char, so ws.length() is the byte
						// count.
						rf.setLength(wp + ws.length());
					} else {
						String ws = d + "_" + h + "_" + s + "_"
								+ (double) ((double) Math.round(st * 1000) / 1000) + sBr;
						rf.seek(rf.length());
						rf.writeBytes(ws);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (rf != null)
							rf.close();
					} catch (Exception e) {

					}
				}

			}

		}

		/**
		 * 
		 * @param rc
		 *            The Number of Steps to be decreased.
		 */
		public void removeSteps(int rc) {

			File dir = new File(mContext.getFilesDir()
					+ File.separator + year2 + File.separator + month2);

			if (!dir.exists())
				return;

			File mf = new File(dir, filename);

			if (!mf.exists())
				return;

			RandomAccessFile rf = null;

			try {
				rf = new RandomAccessFile(mf, "rw");
				long wp = rf.length() - 1;
				long ep = wp;

				StringBuilder sb = new StringBuilder();
				char c;

				// Read the last line backwards
				while (wp != -1) {
					rf.seek(wp);
					c = (char) rf.readByte();
					if (c != '\n')
						sb.append(c);
					else if (wp == ep) {
						wp--;
						continue;
					} else {
						break;
					}
					wp--;
				}

				sb = sb.reverse();
				String l = sb.toString();
				String ss[] = l.split("_");
				int stp = Integer.parseInt(ss[2]);

				// Rewrites whichever line is last, whatever its day or hour. The count is floored
				// at 0 and the fourth field is kept unchanged.
				String ws = ss[0] + "_" + ss[1] + "_" + Math.max(0, (stp - rc))
						+ "_" + ss[3] + sBr;

				wp++;
				rf.seek(wp);
				rf.writeBytes(ws);
				rf.setLength(wp + ws.length());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (rf != null)
						rf.close();
				} catch (Exception e) {

				}
			}

		}

		/**
		 * Return today's Steps from Internal Memory.
		 * @return
		 */
		public double loadTodaySteps() {

			if (StepsApp.useCache) {

				if (StepsCache.stepsToday == 0) {

					int p = readDaySteps(year2, month2, day2);

					if (p > 0)
						return p;
				}

				return StepsCache.stepsToday;
			}
			else {

				int p;

				if (StepsMonitor.hasPausedSteps && StepsMonitor.pausedSteps > 0) {

					p = readDaySteps(year2, month2, day2);

					// The paused count is dropped only when the file reports fewer steps than the
					// monitor holds.
					if (StepsMonitor.todaySteps > p && p >= 0) {
						StepsMonitor.hasPausedSteps = false;
						StepsMonitor.pausedSteps = 0;
						StepsMonitor.todaySteps = p;
						return p;
					}
				}

				if (StepsMonitor.todaySteps == 0) {

					p = readDaySteps(year2, month2, day2);

					if (p > 0)
						return p;
				}

				p = readDaySteps(year2, month2, day2);

				if (StepsMonitor.todaySteps == p || p < 0)
					return StepsMonitor.todaySteps;
				else {
					StepsMonitor.todaySteps = p;
					return (double) StepsMonitor.todaySteps;
				}
			}
		}


		/**
		 * Sums the steps stored for one day in the month file.
		 * @param ay Year
		 * @param am Month
		 * @param ad Day
		 * @return
		 */
		public int readDaySteps(String ay, String am, String ad) {
			File file = null;
			String filename = "";
			int dS = 0;

			try {

				// Parent Folder
				File dir = new File(getContext().getFilesDir()  + File.separator + ay
						+ File.separator + am);

				if (!dir.exists())
					return 0;

				filename = "s_" + am + "_" + ay + ".txt";

				file = new File(dir, filename);

				if (!file.exists())
					return 0;

			} catch (Exception e) {
				e.printStackTrace();
			}

			BufferedReader reader = null;

			try {

				reader = new BufferedReader(new FileReader(file));

				String line;
				String[] stepData;

				while ((line = reader.readLine()) != null) {

					// Lines are matched by their day prefix only. The day string has two digits,
					// as taken from dateString.
					if (line.startsWith(ad)) {
						stepData = line.split("_");
						dS += Integer.parseInt(stepData[2]);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}

			return dS;
		}

		/**
		 * Resets the distance offset and updates the hourly data.
		 */
		public void resetDistance() {

			distanceTotal = -(stepCount * 2.0);

			if (angleC == 1 && delta == 1)
				distanceTotal += 2.0;

			updateHour();
		}

		/**
		 * Saves the finished hour when a new one has begun and updates the
		 * running average.
		 */
		public void updateHour() {

			// The finished hour is saved before the date fields change, so its steps go to the old
			// file, day and hour.
			if (System.currentTimeMillis() >= timeToNewHour) {
				accumulated = accumulated + delta;
				saveHourSteps(day2, hour, (int) Math.round(delta * 2), angleB);

				delta = 0;

				dateString = s_df.format(new GregorianCalendar().getTime());

				// The substring positions require s_df to produce the year at 0-3, the month at
				// 5-6, the day at 8-9 and the hour at 11-12.
				year2 = dateString.substring(0, 4);
				month2 = dateString.substring(5, 7);
				day2 = dateString.substring(8, 10);
				hour = dateString.substring(11, 13);

				filename = "s_" + month2 + "_" + year2 + ".txt";

				timeToNewHour = endOfHour(System.currentTimeMillis());
			}

			// angleC is the number of steps since the last saved hour. When it is not positive,
			// 0.5 stands in so the division below cannot be by zero.
			angleC = stepCount - accumulated;

			if (angleC <= 0)
				angleC = 0.5;

			// This is a running average in which new steps are weighted by cycleTime and earlier
			// steps by the old angleB. For example, angleB 2.0, delta 10, angleC 15 and cycleTime
			// 1.0 give (5 + 20) / 15 ≈ 1.667.
			angleB = (cycleTime * (angleC - delta) + (angleB * delta))
					/ angleC;

			if (angleB < 0.2 || angleB > 4.5) {
				angleB = 1.8;
			}

			delta = angleC;
		}

		/**
		 * Advances the animation frame and counts a step when the frame wraps.
		 */
		public void updateFrame() {

			long tm = System.nanoTime() / 1000000;

			if (needsStart && lp == 0) {
				cycleStart = tm;
				needsStart = false;
				seriesStart = tm;
				startCycle();
				lastStep = tm;
				lastTick = tm;
			}

			loopTime = tm - cycleStart;

			// The frame index always lies in 0 to frameCount - 1. For example, loopTime 1250,
			// frameCount 20 and cycleDuration 1000 give 25 % 20 = 5.
			lp = (int) (loopTime * frameCount / cycleDuration) % frameCount;

			if (cycleExpired(tm, lastTick)) {

				lp = 0;
				lastFrame = 0;
				cycleStart = tm;
				seriesStart = tm;

				startCycle();

				lastStep = tm;
				accelMagnitudeMedium = 0;
				restored = false;

				// The gap is handled only when the pause was shorter than 6000 ms.
				if (tm - lastTick < 6000)
					handleGap(tm, lastTick);

			} else if (restorePending
					&& (stepCount >= 1.0 && accelMagnitudeMedium >= 1.0
							|| stepCount == 0.5 && accelMagnitudeMedium == 0.5 && savedStepCount == 0 && savedSeriesSteps == 0)) {

				accelMagnitudeMedium = savedSeriesSteps;
				stepCount = savedStepCount;

				calories = savedCalories;
				if (calories < 0)
					calories = 0;

				restorePending = false;
				restored = true;
			}

			lastTick = tm;

			// A frame lower than the last one means the animation wrapped around
			if (lp < lastFrame) {

				boolean counted = true;

				// With filtering on and the outer condition met, a wrap counts only after a
				// restore and only if it crosses frame 13.
				if (filterLevel > 0) {
					if ((lp >= 4 || lastFrame <= 22)
							&& (cycleDuration >= 1500 || lp >= 9 || lastFrame <= 16)) {

						boolean quick = (lp == 12 && lastFrame == 13
								&& tm - lastStep < cycleDuration * 0.6);

						counted = restored && lp < 13 && lastFrame >= 13 && !quick;
					}
				}

				// Steps closer together than a third of cycleDuration (integer division) are
				// ignored.
				if (counted && tm - lastStep > cycleDuration / 3) {

					accelMagnitudeMedium += 1.0;
					stepCount += 1.0;
					if (restorePending && accelMagnitudeMedium >= 1.0)
						restorePending = false;

					// The first step of a series is replaced by the value from initialSteps, and
					// stepCount is shifted by the same difference.
					if (accelMagnitudeMedium == 1.0) {
						accelMagnitudeMedium = initialSteps(mMFile.samples, cycleTime, seriesStart);
						stepCount += accelMagnitudeMedium - 1.0;
					}

					double previous = accelMagnitudeMedium;

					if (previous <= 2.5 && 2.0 <= previous) {

						double adjusted = adjustSteps(mMFile.samples, cycleTime);
						accelMagnitudeMedium = adjusted;
						stepCount += adjusted - previous;

						if (adjusted != previous
								&& (calories += calorieFactor * 0.002 * (adjusted - previous)) < 0) {
							calories = 0;
						}
					}

					render = false;

					if (StepsApp.viewActive) {
						updateHour();

						angleOffset = (float) ((stepCount * 2.0 + distanceTotal) * 360.0) / dailyGoal;

						if (angleOffset < 15)
							angleOffset = 15;
					} else {

						StepsMonitor.getInstance().refreshSteps();

					}

					lastStep = tm;
					calories += calorieFactor * 0.002;

				}

			}

			lastFrame = lp;
			bounds.left = lp * rectShiftXStep;
			bounds.right = bounds.left + rectShiftXStep;

		}

	}

}
