package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

	class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {
		double maxChartValue;
		double liveThirdStat;
		double liveSecondStatHalf;
		double liveFirstStat;
		long liveStartNanos;
		double[] liveFirstSeries;
		double[] liveSecondSeries;
		double[] liveFirstDerived;
		double[] liveSecondDerived;
		int liveSampleCount;
		int liveSampleStep;
		float touchY;
		double rowHeight;
		int listTop;
		String selectedFolder;
		String selectedSubfolder;
		String selectedFileName;
		double secondsPerSlot;
		int summaryMode;
		boolean summaryOption;
		double[] summaryStats;
		int summaryDataType;
		int chartCursor;
		boolean liveDataLoading;
		double[] plotSeriesA;
		double[] plotSeriesB;
		double[] plotSeriesC;
		double[] plotSeriesD;
		String[] chartTitles;
		String unitLabel;
		String averageLabel;
		String periodLabel;
		double summaryElapsedStat;
		double summaryFirstStat;
		double summarySecondStat;
		double summaryThirdStat;
		boolean needsRedraw;
		boolean detailMode;
		NumberFormat valueFormat;
		boolean dayFilesOnly;
		boolean includeLive;
		List<String> dayFileNames;
		int listItemCount;
		int listScrollIndex;
		int selectedItemIndex;
		double plotDefaultLevel;
		private Context mContext;

		// Loads the chart that belongs to the touched row of the list.
		public void selectChartItem() {
			double offset = touchY - listTop;
			// Row 2 is the first visible row. For example, touchY − listTop = 130 with rowHeight
			// 60 gives floor(2.17) + 2 = 4.
			int row = (int) Math.floor(offset / rowHeight) + 2;
			// The top row at scroll position 0 is the overview entry, but only when the list is
			// not limited to day files or the live session is included.
			if (row == 2 && this.listScrollIndex == 0 && (!dayFilesOnly || includeLive)) {
				selectedItemIndex = 0;
				loadOverviewChart("cal");
				chartTitles = buildChartTitles();
				unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
				chartCursor = 0;
				valueFormat.setMaximumFractionDigits(maxChartValue >= 1000.0 ? 0 : 1);
				detailMode = false;
				needsRedraw = true;
			} else {
				int scrollIndex = this.listScrollIndex;
				int rowOffset = row - 1;
				int itemCount = this.listItemCount;
				// The last six list positions are fixed entries: itemCount is 900 days,
				// itemCount−1 is 360, −2 is 84, −3 is 30, −4 is 7 and −5 is today's chart.
				// Anything past itemCount is ignored.
				if (scrollIndex + rowOffset <= itemCount) {
					if (scrollIndex + rowOffset == itemCount) {
						summaryMode = 7;
						summaryOption = readSummaryOption();
						summaryDataType = 6;
						// stats[0..3] feed the four summary fields below, and stats[4] is the
						// average shown in the label.
						this.summaryStats = loadSummaryStats(getTodayPath(), 900, summaryDataType);
						// summaryDataType was just set to 6, so this condition is false and the
						// activity average label is the one used.
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.MonthlyAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType);
						// The period label always gets one less than the span passed to
						// loadSummaryStats, here 899 for 900.
						periodLabel = formatPeriodLabel(899);
						double[] stats = this.summaryStats;
						summaryElapsedStat = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a30months);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 1) {
						summaryMode = 6;
						summaryOption = readSummaryOption();
						summaryDataType = 6;
						this.summaryStats = loadSummaryStats(getTodayPath(), 360, summaryDataType);
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.MonthlyAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType);
						periodLabel = formatPeriodLabel(359);
						double[] stats = this.summaryStats;
						summaryElapsedStat = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a1year);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 2) {
						summaryMode = 5;
						summaryOption = readSummaryOption();
						summaryDataType = 6;
						this.summaryStats = loadSummaryStats(getTodayPath(), 84, summaryDataType);
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.WeeklyAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType);
						periodLabel = formatPeriodLabel(83);
						double[] stats = this.summaryStats;
						summaryElapsedStat = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a3months);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 3) {
						summaryMode = 4;
						summaryOption = readSummaryOption();
						summaryDataType = 6;
						this.summaryStats = loadSummaryStats(getTodayPath(), 30, summaryDataType);
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.DailyAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType);
						periodLabel = formatPeriodLabel(29);
						double[] stats = this.summaryStats;
						summaryElapsedStat = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a1month);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 4) {
						summaryMode = 3;
						summaryOption = readSummaryOption();
						summaryDataType = 6;
						this.summaryStats = loadSummaryStats(getTodayPath(), 7, summaryDataType);
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.DailyAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatAverage(this.summaryStats[4], summaryDataType);
						periodLabel = formatPeriodLabel(6);
						double[] stats = this.summaryStats;
						summaryElapsedStat = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a1week);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 5) {
						// Today's chart: recorded day files plus, where enabled, the running session
						int withLive;
						if (dayFilesOnly && !includeLive) {
							withLive = 0;
						} else {
							withLive = 1;
						}
						String[] todayPath = getTodayPath();
						String folder = todayPath[0];
						String subfolder = todayPath[1];
						String dayName = todayPath[2];
						// Day files occupy indices withLive..lastFileIndex of dayFileNames. Index
						// 0 is the live entry when withLive is 1.
						int lastFileIndex = this.listItemCount - 7;
						int liveHandled;
						if (withLive <= lastFileIndex) {
							int fileCount = lastFileIndex + 1 - withLive;
							// The file at lastFileIndex is drawn first and sets the slot width.
							// Earlier indices are merged over it afterwards.
							String fileName = dayFileNames.get(lastFileIndex);
							double[] data = readDataFile(mContext.getFilesDir() + File.separator + folder
									+ File.separator + subfolder + File.separator + fileName);
							// A data file holds three equal series followed by 8 trailing values.
							// For example, a length of 308 gives segment 100.
							int segment = (data.length - 8) / 3;
							double[] firstPart = new double[segment];
							double[] secondPart = new double[segment];
							double[] thirdPart = new double[segment];
							System.arraycopy(data, 0, firstPart, 0, segment);
							System.arraycopy(data, segment, secondPart, 0, segment);
							System.arraycopy(data, segment * 2, thirdPart, 0, segment);
							// Characters 12–14 of the name are read as minutes and passed to
							// recordingSeconds in seconds.
							double duration = recordingSeconds(segment, Integer.parseInt(fileName.substring(12, 15)) * 60);
							// Characters 3–4, 6–7 and 9–10 are read as hours, minutes and seconds
							// of the end time. For example, 14, 30 and 05 give 52205 s.
							double endSeconds = Integer.parseInt(fileName.substring(3, 5)) * 3600
									+ Integer.parseInt(fileName.substring(6, 8)) * 60
									+ Integer.parseInt(fileName.substring(9, 11));
							// A negative start means the recording began before midnight.
							double startSeconds = endSeconds - duration;
							plotSeriesA = new double[2500];
							plotSeriesB = new double[2500];
							for (int slot = 0; slot < 2500; slot++) {
								// Slots without data keep plotDefaultLevel in series B and 0 in
								// the others. The merges below rely on 0 in series A meaning
								// empty.
								plotSeriesB[slot] = plotDefaultLevel;
							}
							plotSeriesC = new double[2500];
							plotSeriesD = new double[2500];
							// 2500 slots of 34.56 s cover one day; a start before midnight widens the slots
							double slotSeconds;
							if (startSeconds >= 0.0) {
								slotSeconds = 34.56;
							} else {
								// For example, a start of −3600 s gives 90000 / 2500 = 36 s per
								// slot, so slot 0 is the recording start.
								slotSeconds = (86400.0 - startSeconds) / 2500.0;
							}
							this.secondsPerSlot = slotSeconds;
							// Both slot indices are clamped to 0..2499, and a start before
							// midnight maps to slot 0.
							int firstSlot = Math.min(2499,
									Math.max(0, startSeconds >= 0.0 ? (int) Math.round(startSeconds / slotSeconds) : 0));
							// For example, a start of 36000 s and a duration of 3600 s give
							// firstSlot 1042 and lastSlot 1042 + 104 = 1146.
							int lastSlot = Math.min(2499, (int) Math.round(duration / this.secondsPerSlot) + firstSlot);
							double[] derivedFirst = deriveFirstSeries(thirdPart, firstPart);
							double[] derivedSecond = deriveSecondSeries(thirdPart, secondPart);
							for (int slot = firstSlot; slot <= lastSlot; slot++) {
								double[] point = interpolatePlotPoint(secondPart, derivedFirst, derivedSecond, firstPart,
										firstSlot, slot, segment, lastSlot + 1 - firstSlot);
								plotSeriesA[slot] = point[0];
								plotSeriesB[slot] = point[1];
								plotSeriesC[slot] = point[2];
								plotSeriesD[slot] = point[3];
							}
							if (fileCount > 1) {
								for (int fileIndex = lastFileIndex - 1; fileIndex >= withLive; fileIndex--) {
									String olderName = dayFileNames.get(fileIndex);
									double[] olderData = readDataFile(mContext.getFilesDir() + File.separator + folder
											+ File.separator + subfolder + File.separator + olderName);
									int olderSegment = (olderData.length - 8) / 3;
									double[] olderFirst = new double[olderSegment];
									double[] olderSecond = new double[olderSegment];
									double[] olderThird = new double[olderSegment];
									System.arraycopy(olderData, 0, olderFirst, 0, olderSegment);
									System.arraycopy(olderData, olderSegment, olderSecond, 0, olderSegment);
									System.arraycopy(olderData, olderSegment * 2, olderThird, 0, olderSegment);
									double olderDuration = recordingSeconds(olderSegment,
											Integer.parseInt(olderName.substring(12, 15)) * 60);
									double olderEnd = Integer.parseInt(olderName.substring(3, 5)) * 3600
											+ Integer.parseInt(olderName.substring(6, 8)) * 60
											+ Integer.parseInt(olderName.substring(9, 11));
									double olderStart = olderEnd - olderDuration;
									double currentSlotSeconds = this.secondsPerSlot;
									// Once the slots are widened, (slotSeconds − 34.56) × 2500
									// equals the seconds before midnight at slot 0. For example,
									// 36 s slots shift by 3600 s, so later files line up on the
									// same axis.
									if (currentSlotSeconds > 34.56) {
										olderStart += (currentSlotSeconds - 34.56) * 2500.0;
									}
									int olderFirstSlot = Math.min(2499,
											Math.max(0, olderStart >= 0.0 ? (int) Math.round(olderStart / this.secondsPerSlot) : 0));
									int olderLastSlot = Math.min(2499,
											(int) Math.round(olderDuration / this.secondsPerSlot) + olderFirstSlot);
									double[] olderDerivedFirst = deriveFirstSeries(olderThird, olderFirst);
									double[] olderDerivedSecond = deriveSecondSeries(olderThird, olderSecond);
									for (int slot = olderFirstSlot; slot <= olderLastSlot; slot++) {
										double[] point = interpolatePlotPoint(olderSecond, olderDerivedFirst, olderDerivedSecond,
												olderFirst, olderFirstSlot, slot, olderSegment, olderLastSlot + 1 - olderFirstSlot);
										// an empty point does not overwrite one already filled
										if (!(plotSeriesA[slot] != 0.0 && point[0] == 0.0)) {
											plotSeriesA[slot] = point[0];
											plotSeriesB[slot] = point[1];
											plotSeriesC[slot] = point[2];
											plotSeriesD[slot] = point[3];
										}
									}
								}
							}
							liveHandled = 0;
						} else if (withLive != 0 && withLive == 1 && lastFileIndex == 0) {
							// Integer division truncates the elapsed time to whole seconds.
							summaryElapsedStat = (System.nanoTime() - liveStartNanos) / 1000000000L;
							summaryFirstStat = liveFirstStat;
							// The live second stat is kept halved and is doubled here for display.
							summarySecondStat = Math.round(liveSecondStatHalf * 2.0);
							summaryThirdStat = liveThirdStat;
							// This stays true while the live arrays are copied and drawn, and it
							// is cleared after the chart is loaded.
							liveDataLoading = true;
							int sampleStep = this.liveSampleStep;
							int sampleCount = this.liveSampleCount;
							// With no live samples the plot arrays are left as they were.
							if (sampleCount > 0) {
								// Only the first sampleCount entries of each live array are used,
								// copied before plotting.
								double[] secondCopy = new double[sampleCount];
								System.arraycopy(liveSecondSeries, 0, secondCopy, 0, sampleCount);
								double[] firstCopy = new double[sampleCount];
								System.arraycopy(liveFirstSeries, 0, firstCopy, 0, sampleCount);
								double[] secondDerivedCopy = new double[sampleCount];
								System.arraycopy(liveSecondDerived, 0, secondDerivedCopy, 0, sampleCount);
								double[] firstDerivedCopy = new double[sampleCount];
								System.arraycopy(liveFirstDerived, 0, firstDerivedCopy, 0, sampleCount);
								double step = sampleStep;
								double count = sampleCount;
								// Live duration is step × 0.231 s × count. For example, a step of
								// 4 and 1000 samples give 924 s.
								double liveSeconds = step * 0.231 * count;
								// The fixed US locale keeps ASCII digits for parseInt. Offsets 11,
								// 14 and 17 pick HH, mm and ss out of the pattern.
								String now = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"))
										.format(new GregorianCalendar().getTime());
								double nowSeconds = Integer.parseInt(now.substring(11, 13)) * 3600
										+ Integer.parseInt(now.substring(14, 16)) * 60
										+ Integer.parseInt(now.substring(17));
								double startSeconds = nowSeconds - liveSeconds;
								plotSeriesA = new double[2500];
								plotSeriesB = new double[2500];
								for (int slot = 0; slot < 2500; slot++) {
									plotSeriesB[slot] = plotDefaultLevel;
								}
								plotSeriesC = new double[2500];
								plotSeriesD = new double[2500];
								double slotSeconds;
								if (startSeconds >= 0.0) {
									slotSeconds = 34.56;
								} else {
									slotSeconds = (86400.0 - startSeconds) / 2500.0;
								}
								int firstSlot = Math.min(2499,
										Math.max(0, startSeconds >= 0.0 ? (int) Math.round(startSeconds / slotSeconds) : 0));
								int lastSlot = Math.min(2499, (int) Math.round(liveSeconds / slotSeconds) + firstSlot);
								for (int slot = firstSlot; slot <= lastSlot; slot++) {
									double[] point = interpolatePlotPoint(secondCopy, firstDerivedCopy, secondDerivedCopy,
											firstCopy, firstSlot, slot, sampleCount, lastSlot + 1 - firstSlot);
									plotSeriesA[slot] = point[0];
									plotSeriesB[slot] = point[1];
									plotSeriesC[slot] = point[2];
									plotSeriesD[slot] = point[3];
								}
							}
							liveHandled = 1;
						} else {
							liveHandled = 0;
						}
						// The live session is merged after the day files, using the slot width and
						// midnight shift the newest file set.
						if (withLive != 0 && liveHandled == 0) {
							summaryElapsedStat = (System.nanoTime() - liveStartNanos) / 1000000000L;
							summaryFirstStat = liveFirstStat;
							summarySecondStat = Math.round(liveSecondStatHalf * 2.0);
							summaryThirdStat = liveThirdStat;
							liveDataLoading = true;
							int sampleStep = this.liveSampleStep;
							int sampleCount = this.liveSampleCount;
							if (sampleCount > 0) {
								double[] secondCopy = new double[sampleCount];
								System.arraycopy(liveSecondSeries, 0, secondCopy, 0, sampleCount);
								double[] firstCopy = new double[sampleCount];
								System.arraycopy(liveFirstSeries, 0, firstCopy, 0, sampleCount);
								double[] secondDerivedCopy = new double[sampleCount];
								System.arraycopy(liveSecondDerived, 0, secondDerivedCopy, 0, sampleCount);
								double[] firstDerivedCopy = new double[sampleCount];
								System.arraycopy(liveFirstDerived, 0, firstDerivedCopy, 0, sampleCount);
								double step = sampleStep;
								double count = sampleCount;
								double liveSeconds = step * 0.231 * count;
								String now = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"))
										.format(new GregorianCalendar().getTime());
								double nowSeconds = Integer.parseInt(now.substring(11, 13)) * 3600
										+ Integer.parseInt(now.substring(14, 16)) * 60
										+ Integer.parseInt(now.substring(17));
								double startSeconds = nowSeconds - liveSeconds;
								double currentSlotSeconds = this.secondsPerSlot;
								if (currentSlotSeconds > 34.56) {
									startSeconds += (currentSlotSeconds - 34.56) * 2500.0;
								}
								int firstSlot = Math.min(2499,
										Math.max(0, startSeconds >= 0.0 ? (int) Math.round(startSeconds / this.secondsPerSlot) : 0));
								// For example, 924 s at 34.56 s per slot adds 27 slots after
								// firstSlot.
								int lastSlot = Math.min(2499, firstSlot + (int) Math.round(liveSeconds / this.secondsPerSlot));
								for (int slot = firstSlot; slot <= lastSlot; slot++) {
									double[] point = interpolatePlotPoint(secondCopy, firstDerivedCopy, secondDerivedCopy,
											firstCopy, firstSlot, slot, sampleCount, lastSlot + 1 - firstSlot);
									// As with older files, an empty live point leaves a filled
									// slot untouched.
									if (!(plotSeriesA[slot] != 0.0 && point[0] == 0.0)) {
										plotSeriesA[slot] = point[0];
										plotSeriesB[slot] = point[1];
										plotSeriesC[slot] = point[2];
										plotSeriesD[slot] = point[3];
									}
								}
							}
						}
						// This skips loading when no branch has built plot arrays.
						if (plotSeriesB != null) {
							loadTodayChart("cal", dayName, subfolder, folder, withLive != 0);
							// The title reads Today only when the live session is part of the
							// chart.
							if (withLive != 0) {
								chartTitles[1] = mBView.this.getContext().getString(R.string.Today);
							} else {
								chartTitles[1] = mBView.this.getContext().getString(R.string.Day);
							}
							unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
							chartCursor = 0;
							// Values of 1000 or more are shown without decimals, and smaller ones
							// with one.
							valueFormat.setMaximumFractionDigits(maxChartValue >= 1000.0 ? 0 : 1);
							detailMode = false;
							needsRedraw = true;
						}
						// This is cleared even when nothing was drawn.
						liveDataLoading = false;
					} else {
						String[] selectedPath = getSelectedPath();
						String folder = selectedPath[0];
						String subfolder = selectedPath[1];
						// For example, scroll position 3 and row 4 select file index 5, which is
						// also kept as the selected item.
						int fileIndex = selectedItemIndex = this.listScrollIndex + (row - 2);
						String fileName = dayFileNames.get(fileIndex);
						// The selected file's location is kept for later use by the thread.
						selectedFolder = folder;
						selectedSubfolder = subfolder;
						selectedFileName = fileName;
						loadDayChart("cal", folder, subfolder, fileName);
						chartTitles = buildChartTitles();
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						valueFormat.setMaximumFractionDigits(maxChartValue >= 1000.0 ? 0 : 1);
						detailMode = false;
						needsRedraw = true;
					}
				}
			}
		}
	}
}
