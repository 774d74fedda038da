package com.rendarel.stepsmagic_free;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {

        /**
         * Subtracted from System.nanoTime() / 1000000, so it must come from that clock.
         */
        long lastMs;

        double accumulatedGain;

        double accelX;

        double threshold;

        /**
         * Holds 186 samples; index 185 is the newest.
         */
        double[] historyBuffer;
        int bufferIndex;
        long lastFrameTime;

        double refSample0, refSample1, refSample2;

        int gateLevel, peakCount;

        double cadence, cadence2;

        double[] resultArr;

        double stepLength;

        // Fills every sample before the index reached by the elapsed time with the value at that index
        public void padLeadingSamples(long now, long start) {
            double elapsed = now - start;
            // Time runs about 30.47 samples per second (186 over 6.105 s). Example: 3052.5 ms
            // gives 93 + 7 = 100, so samples 0 to 99 take the value at 100. Below about 0.43 s or
            // beyond about 6.33 s the index leaves 1..179 and nothing changes.
            int index = (int) ((6.105 - elapsed / 1000.0) * 186.0 / 6.105) + 7;
            if (index > 0 && index < 180) {
                double x = mMFile.xSamples[index];
                double y = mMFile.ySamples[index];
                double z = mMFile.zSamples[index];
                double signal = mMFile.signalSamples[index];
                for (int i = 0; i < index; i++) {
                    mMFile.xSamples[i] = x;
                    mMFile.ySamples[i] = y;
                    mMFile.zSamples[i] = z;
                    mMFile.signalSamples[i] = signal;
                }
            }
        }

        // Remembers the three newest signal samples to find them again in the history buffer
        public void storeReferenceSamples() {
            refSample0 = mMFile.signalSamples[185];
            refSample1 = mMFile.signalSamples[184];
            refSample2 = mMFile.signalSamples[183];
        }

        /**
         * Intervals of 250 ms or less are never a step, and those over 1300 ms always are. In
         * between, an interval up to 1000/cadence2 ms is refused, e.g. cadence2 2 refuses up to
         * 500 ms. With cadence2 at 0 the bound is infinite, so every interval in that range is
         * refused.
         */
        public boolean isStepInterval(long now, long last) {
            long interval = now - last;
            if (interval > 250L) {
                if (interval <= 1300L) {
                    double elapsed = interval;
                    if (elapsed <= 1000.0 / cadence2
                            || cadence2 > 2.0 && cadence < 0.2981 && elapsed <= 1125.0 / cadence2) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        public double estimateBaseStep(double[] samples, double frequency, long startTime) {
            System.arraycopy(samples, 0, historyBuffer, 0, 186);
            lastFrameTime = System.nanoTime() / 1000000L;   // milliseconds

            // Below 0.5136 the factor is 1.0, but bufferIndex is still refreshed because
            // estimateStepFactor reads it.
            if (frequency < 0.5136) {
                bufferIndex = findReferenceIndex();
                return 1.0;
            }

            // Two periods in samples, clamped to 8..118. Example: frequency 1.0 gives round(60.93)
            // = 61, and win becomes 15.
            int span = (int) Math.round(1.0 / frequency * 2.0 * 186.0 / 6.105);
            if (span > 118) span = 118;
            if (span < 8) span = 8;

            int win = span / 4;

            double[] window = new double[win];

            double elapsed = System.nanoTime() / 1000000L - startTime;
            int elapsedSamples = (int) Math.round(elapsed * 0.001 * 186.0 / 6.105);

            bufferIndex = findReferenceIndex();
            // Only a positive gateLevel is doubled; zero and negative values pass unchanged.
            int gate = gateLevel > 0 ? gateLevel * 2 : gateLevel;

            // The window ends span - elapsedSamples samples before the reference position, moved
            // by gate/33 rounded, and is used only if it fits inside 0..185.
            int start = bufferIndex - (span - elapsedSamples) - win + (int) Math.round(gate / 33.0);
            if (start >= 0 && start + win <= 186) {
                System.arraycopy(historyBuffer, start, window, 0, win);
                if (mMFile.standardDeviation(window) <= threshold) return 1.0;
                // Each busy window adds a thousandth of stepLength, e.g. 750 adds 0.75.
                accumulatedGain = stepLength * 0.001 + accumulatedGain;
                return 1.5;
            }
            return 1.0;
        }

        public int findReferenceIndex() {

            // The scan stops at i = 3, so index 2 is never returned. 185 means both a match at the
            // newest position and no match.
            for (int i = 185; i > 2; i--) {
                if (historyBuffer[i] == refSample0 && historyBuffer[i - 1] == refSample1 &&
                        historyBuffer[i - 2] == refSample2) return i;
            }

            return 185;

        }

        public int findPatternIndex(double[] pattern) {
            // pattern[2] is matched at the returned index and pattern[0] two before it; pattern
            // needs at least three entries.
            double newest = pattern[2], middle = pattern[1], oldest = pattern[0];

            for (int i = 185; i > 2; i--) {
                if (historyBuffer[i] == newest && historyBuffer[i - 1] == middle
                        && historyBuffer[i - 2] == oldest) return i;
            }

            return 185;

        }

        public int findReferenceIndexIn(double[] samples) {

            for (int i = 185; i > 2; i--) {
                if (samples[i] == refSample0 && samples[i - 1] == refSample1 &&
                        samples[i - 2] == refSample2) return i;

            }

            return 185;

        }

        // Looks for a peak between 1.75 and 1 separations before the given index; {1, index} when found
        public int[] findEarlierPeak(int peakIndex, int minGap, double[] sarray, double max, double min, int limit) {

            // The peak must rise above max + 0.2052 × min, the same form isLocalPeak uses with max
            // as its base and min as its gap.
            int[] result = {0, 0};

            int reach = (int) Math.round(minGap * 1.75);

            int start = peakIndex - reach;
            int end = peakIndex - minGap;

            if (start >= 0 && end > start && end < limit) {
                int local = mMFile.indexOfMax(sarray, start, end) + start;
                if (sarray[local] > 0.2052 * min + max && isLocalPeak(max, min, sarray, local, 0.2052)) {
                    result[0] = 1;
                    result[1] = local;
                }

            }
            return result;

        }

        public double estimateStepFactor(double[] samples, double frequency) {
            double[] huiHuan = new double[186];
            System.arraycopy(samples, 0, huiHuan, 0, 186);

            double period = 1.0 / frequency;

            // Four periods in samples. Example: frequency 2.0 gives round(60.93) = 61 and win 7.
            int span = (int) Math.round(period * 4.0 * 186.0 / 6.105);
            int win = span / 8;

            double sinceLast = System.nanoTime() / 1000000L - lastMs;
            int elapsedSamples = (int) Math.round(sinceLast * 0.001 * 186.0 / 6.105);

            int lag = elapsedSamples - span;

            double frameAge = System.nanoTime() / 1000000L - lastFrameTime;
            Math.round(frameAge * 0.186 / 6.105);

            int gate = gateLevel > 0 ? gateLevel * 2 : gateLevel;

            if (frequency > 0.8021) {

                double scale = 0.65;
                // Slow input, or lag far behind at up to 1.3, skips the peak count and uses the
                // window test below.
                if (cadence > 0.65 && !(frequency <= 1.3 && lag < 30.3030303030303 / frequency * -0.865)) {

                    // At frequency 2.0 these are 30, 46, 11 and 14 samples.
                    int twoPeriods = (int) Math.round(period * 2.0 * 186.0 / 6.105);
                    int threePeriods = (int) Math.round(3.0 * period * 186.0 / 6.105);
                    int peakRadius = (int) Math.round(0.75 * period * 186.0 / 6.105);
                    int minSeparation = (int) Math.round(0.9 * period * 186.0 / 6.105);     // less than the minimum separation

                    int extra;
                    // Example: frequency 2.0 with lag 12 gives (int) 12.5 = 12 plus 12, so extra
                    // is 24.
                    if (frequency > 2.35) {
                        extra = 30;
                    } else if (frequency > 1.75) {
                        extra = (int) ((frequency - 1.75) * 50.0);
                        if (lag > 10) {
                            extra += Math.min(15, lag);
                        }
                    } else if (frequency > 0.8021 && lag > 10) {
                        extra = Math.min(15, lag);
                    } else {
                        extra = 0;
                    }

                    int segLength = threePeriods + peakRadius + extra;

                    double[] segment = new double[segLength];
                    int refIndex = findReferenceIndexIn(huiHuan);
                    int segStart = refIndex - (span - elapsedSamples) - win + (int) Math.round(gate / 33.0)
                            - win - peakRadius - extra;

                    boolean wrapped = false;

                    // A segment running past index 185 returns accelX at once; only one that
                    // starts before index 0 may be rebuilt from the joined history.
                    if (segStart < 0 || segStart > 186 - segLength) {
                        if (segStart >= 0 || segStart > 186 - segLength) {
                            return accelX;
                        }

                        // the segment starts before the buffer: join the history with the newest samples
                        if (refIndex < 185 && bufferIndex < 185) {
                            int shift = bufferIndex - refIndex;
                            if (shift > Math.abs(segStart) && shift <= 185) {
                                int joinedLength = shift + 186;
                                double[] joined = new double[joinedLength];

                                System.arraycopy(historyBuffer, 0, joined, 0, 186);
                                System.arraycopy(huiHuan, 186 - shift, joined, 186, shift);

                                int from = shift + segStart;
                                if (from > 0 && from + segLength <= joinedLength) {
                                    System.arraycopy(joined, from, segment, 0, segLength);
                                    wrapped = true;
                                }
                            }
                        }

                        if (!wrapped) return accelX;
                    }

                    if (!wrapped) {
                        System.arraycopy(huiHuan, segStart, segment, 0, segLength);
                    }

                    int peakIndex = mMFile.indexOfMax(segment, 0, segLength);
                    double peakValue = segment[peakIndex];
                    double base = segment[0];
                    double range = peakValue - base;

                    double scaledRange;
                    // Ranges over 8.75 use 0.55, over 6.95 keep 0.65, over 5 use 0.75, and smaller
                    // ranges stay unscaled. Example: range 8 gives scaledRange 5.2.
                    if (range > 5.0) {
                        if (range > 8.75) {
                            scale = 0.55;
                        } else if (!(range > 6.95)) {
                            scale = 0.75;
                        }
                        scaledRange = scale * range;
                    } else {
                        scaledRange = range;
                    }

                    // Example: base 0, scaledRange 5.2 and factor 0.33333 give a peak level of
                    // about 1.733.
                    double peakLevel = (frequency < 1.6701 && cadence < 1.739 ? 0.355 : 0.33333) * scaledRange + base;

                    int lastPeak = peakIndex;
                    int second = lastPeak;
                    int earliest = second;
                    int peakAmount = 0;

                    // Each pass counts one peak at or above peakLevel: lastPeak keeps the largest
                    // index, earliest the smallest and second the next smallest. The loop ends
                    // only because each found peak is overwritten with -100, so it needs
                    // peakRadius of at least 1 and peakLevel above -100.
                    while (peakValue >= peakLevel) {
                        lastPeak = peakIndex > lastPeak ? peakIndex : lastPeak;

                        if (peakAmount == 1) {
                            second = earliest > peakIndex ? earliest : peakIndex;
                            if (earliest >= peakIndex) earliest = peakIndex;
                        } else if (peakAmount > 1) {
                            int later = peakIndex > earliest ? peakIndex : earliest;
                            if (later < second) second = later;
                            if (earliest >= peakIndex) earliest = peakIndex;
                        }
                        peakAmount++;

                        // blank out the found peak before searching the next one
                        for (int i = 0; i < segLength; i++) {
                            // This blanks 2 × peakRadius - 1 samples centred on the peak.
                            if (Math.abs(i - peakIndex) < peakRadius) {
                                segment[i] = -100.0;
                            }
                        }
                        peakIndex = mMFile.indexOfMax(segment, 0, segLength);
                        peakValue = segment[peakIndex];

                        int current;
                        int previous;
                        // Above 2.45 a weaker peak before earliest still counts when it lies
                        // between minSeparation and 1.6 × minSeparation away and stays over base +
                        // 1.
                        if (frequency > 2.45 && peakValue < peakLevel && scaledRange > 3.6
                                && peakValue > base + 1.0 && peakIndex < earliest) {
                            int gap = earliest - peakIndex;
                            if (gap > minSeparation && gap < (int) (minSeparation * 1.6)) {
                                peakAmount++;
                                current = peakIndex;
                                previous = earliest;
                            } else {
                                current = earliest;
                                previous = second;
                            }
                        } else {
                            current = earliest;
                            previous = second;
                        }

                        int next;
                        if (frequency < 1.96 && cadence < 1.65 && peakValue < peakLevel && scaledRange > 1.75
                                && peakValue > base + 0.2052 * scaledRange) {
                            int gap = current - peakIndex;
                            int[] earlier;
                            if (peakIndex < current && gap > minSeparation && gap < (int) (minSeparation * 1.75)
                                    && isLocalPeak(base, scaledRange, segment, peakIndex, 0.2052)) {
                                peakAmount++;
                                second = current;
                                next = peakIndex;
                            } else if (peakIndex > current && current > twoPeriods + extra
                                    && (earlier = findEarlierPeak(current, minSeparation, segment, base, scaledRange,
                                    segLength))[0] == 1) {
                                next = earlier[1];
                                peakAmount++;
                                second = current;
                            } else {
                                next = current;
                                second = previous;
                            }
                        } else {
                            next = current;
                            second = previous;
                        }
                        earliest = next;
                    }

                    // two close peaks: check whether the earliest one is a real step
                    if (earliest != second) {
                        int spacing = second - earliest;
                        if (Math.abs(spacing) <= minSeparation) {

                            // The segment was overwritten with -100 marks in the loop, so every
                            // recheck takes a fresh copy from the same source, through
                            // buildShiftedWindow when the joined history was used.
                            double[] recheck = new double[segLength];
                            if (wrapped)
                                recheck = buildShiftedWindow(segLength, refIndex, bufferIndex, segStart, huiHuan);
                            else
                                System.arraycopy(huiHuan, segStart, recheck, 0, segLength);

                            // A tall earliest peak at high frequency and cadence is kept without
                            // any recheck.
                            if (!((range > 12.0 && recheck[earliest] > base + 3.8 || range > 9.0 && recheck[earliest] > base + 9.0)
                                    && frequency > 1.351 && cadence > 2.3)) {

                                // After both blanking steps only the samples from second -
                                // twoPeriods up to second - minSeparation stay visible, so
                                // remainingMax is the highest sample that could form a peak before
                                // second.
                                for (int i = Math.max(0, second - minSeparation); i < segLength; i++) {
                                    recheck[i] = -100.0;
                                }
                                int cutoff = second - twoPeriods;
                                if (cutoff > 0) {
                                    for (int i = 0; i < cutoff; i++) {
                                        recheck[i] = -100.0;
                                    }
                                }

                                double remainingMax = recheck[mMFile.indexOfMax(recheck, 0, segLength)];

                                boolean keep = false;
                                // spacing is at most minSeparation here. A spacing exactly equal
                                // to minSeparation is kept only if isLocalPeak passes. A shorter
                                // spacing is kept when a sample at peakLevel or above remains.
                                if (!(remainingMax < peakLevel) || Math.abs(spacing) >= minSeparation) {
                                    keep = Math.abs(spacing) != minSeparation
                                            || isLocalPeak(base, scaledRange, recheck, earliest, 0.2052);
                                }

                                if (!keep) {
                                    int narrowSeparation = (int) Math.round(31.0 / mMFile.frequencyEstimates[2] * 0.9);

                                    boolean rejected;
                                    if (narrowSeparation < minSeparation && spacing > narrowSeparation
                                            && remainingMax > scaledRange * 0.2052 + base) {
                                        double[] narrow = new double[segLength];
                                        if (wrapped)
                                            narrow = buildShiftedWindow(segLength, refIndex, bufferIndex, segStart, huiHuan);
                                        else
                                            System.arraycopy(huiHuan, segStart, narrow, 0, segLength);

                                        for (int i = Math.max(0, second - narrowSeparation); i < segLength; i++) {
                                            narrow[i] = -100.0;
                                        }
                                        if (cutoff > 0) {
                                            for (int i = 0; i < cutoff; i++) {
                                                narrow[i] = -100.0;
                                            }
                                        }

                                        rejected = !isLocalPeak(base, scaledRange, narrow, earliest, 0.2052);
                                    } else {
                                        double lowLevel = 0.2052 * scaledRange + base;

                                        if (remainingMax > lowLevel && earliest > 3 && Math.abs(spacing) < minSeparation
                                                && (Math.abs(spacing) == minSeparation - 1
                                                || frequency < 0.9899
                                                && Math.abs(spacing) >= (int) Math.round(0.825 * period * 186.0 / 6.105))) {

                                            double[] original = new double[segLength];
                                            if (wrapped)
                                                original = buildShiftedWindow(segLength, refIndex, bufferIndex, segStart, huiHuan);
                                            else
                                                System.arraycopy(huiHuan, segStart, original, 0, segLength);

                                            // earliest > 3 in the test above keeps these three
                                            // reads inside the array.
                                            boolean notRising = !(original[earliest - 1] > peakLevel
                                                    && original[earliest - 2] > lowLevel
                                                    && original[earliest - 3] > lowLevel);

                                            // rejected equals notRising, except that a slow pace
                                            // below 0.9899 with spacing of at least 0.825 period
                                            // that also passes isLocalPeak keeps the peak.
                                            rejected = notRising && frequency < 0.9899
                                                    && Math.abs(spacing) >= (int) Math.round(0.825 * period * 186.0 / 6.105)
                                                    && isLocalPeak(base, scaledRange, original, earliest, 0.2052) ? false : notRising;
                                        } else {
                                            rejected = true;
                                        }
                                    }

                                    // A rejected earliest peak is merged into second, so one peak
                                    // fewer is counted.
                                    if (rejected) {
                                        peakAmount--;
                                        earliest = second;
                                    }
                                }
                            }
                        }
                    }

                    // Peaks after lastSlot fall inside the last win samples of the segment.
                    int lastSlot = segLength - 1 - win;

                    // Two peaks go on to the checks below when the later one lies before lastSlot,
                    // or sits at lastSlot with a positive gate or a spread of at least a quarter
                    // span per step. Every other case of one or two peaks ends here with 1.5 or
                    // 2.0.
                    if (peakAmount <= 2) {
                        boolean further = false;
                        if (peakAmount > 1) {
                            further = lastPeak < lastSlot
                                    || lastPeak == lastSlot
                                    && (gate > 0 || earliest <= lastPeak - (peakAmount - 1) * (span / 4.0));
                        }
                        if (!further) {
                            if (peakAmount == 1 && (lastPeak > lastSlot || lastPeak == lastSlot && peakCount > 3
                                    && gateLevel < 0 && frequency > 1.599 && cadence > 0.9243)) {
                                return 1.5;
                            }
                            return 2.0;
                        }
                    }

                    if (lastPeak == lastSlot && peakAmount == 2 && peakCount > 3 && gateLevel < 0
                            && frequency > 1.599 && cadence > 0.9243) {
                        return 2.0;
                    }

                    if (peakAmount > 2) {
                        if (peakAmount <= 3 && lastPeak >= lastSlot) {
                            if (lastPeak != lastSlot) {
                                return 2.5;
                            }
                            if (gate <= 0 && !(earliest <= lastPeak - (peakAmount - 1) * (span / 4.0))) {
                                return 2.5;
                            }
                        }
                        if (peakAmount == 3 && peakCount > 3 && gateLevel < 0 && frequency > 1.599 && cadence > 0.9243
                                && !(resultArr[6] == 1.0 && lastPeak > lastSlot - 2)) {
                            return 2.5;
                        }
                        if (frequency > 2.4 && (peakAmount >= 5
                                || peakAmount == 4 && (lastPeak < lastSlot || lastPeak == lastSlot && gate > 0))) {
                            return 3.5;
                        }
                        return 3.0;
                    }
                    return 2.5;
                }
            }

            // This is the same start formula as in estimateBaseStep, but span covers four periods
            // here.
            int start = bufferIndex - (span - elapsedSamples) - win + (int) Math.round(gate / 33.0);

            if (start >= 0 && start + win <= 186) {
                double[] window = new double[win];
                System.arraycopy(historyBuffer, start, window, 0, win);

                double deviation = mMFile.standardDeviation(window);

                // The deviation parameter of checkRepeatPattern receives lag here, and only its
                // sign is used.
                if (Math.abs(lag) > 30.3030303030303 / frequency * 0.865) {
                    double[] repeat = checkRepeatPattern(lag, deviation, start, win, historyBuffer);
                    if (repeat[0] == 1.0)
                        return repeat[1];
                }

                // This returns 2.5 only when accelX is 2.0; any other value falls through to
                // accelX.
                if (deviation > threshold) {
                    if (accelX != 2.5 && accelX == 2.0)
                        return 2.5;
                } else {
                    if (deviation > 0.1 && frequency > 1.011 && cadence > 0.7) {
                        int before = start - win;
                        if (before > 0 && start < 186) {
                            double[] previous = new double[win];
                            System.arraycopy(historyBuffer, before, previous, 0, win);
                            if (mMFile.standardDeviation(previous) > 0.18)
                                return 2.5;
                        }
                    }
                    // When accelX is already 2.0 the fall-through returns it, so a quiet window
                    // yields 2.0 unless the earlier-window check returned 2.5.
                    if (accelX != 2.0)
                        return 2.0;
                }

                if (frequency < 0.5136) return accelX;
                return accelX;
            }
            return accelX;
        }

        // Joins the history buffer with the newest samples and cuts a window of the given size from it
        public double[] buildShiftedWindow(int size, int bestIndex, int bufferIdx, int alignOffset, double[] currentFrame) {
            double[] window = new double[size];
            // When the join is not possible the window comes back filled with 0.0.
            if (bestIndex < 185 && bufferIdx < 185) {
                int shift = bufferIdx - bestIndex;
                if (shift > Math.abs(alignOffset) && shift <= 185) {
                    int joinedLength = shift + 186;
                    double[] joined = new double[joinedLength];
                    System.arraycopy(historyBuffer, 0, joined, 0, 186);
                    System.arraycopy(currentFrame, 186 - shift, joined, 186, shift);
                    int from = shift + alignOffset;
                    if (from > 0 && from + size <= joinedLength)
                        System.arraycopy(joined, from, window, 0, size);
                }
            }
            return window;
        }

        // Returns {1, factor} when the neighbouring windows repeat the same deviation level, else {0, 0}
        public double[] checkRepeatPattern(int deviation, double stddev, int pos, int winSize, double[] currentFrame) {
            // Negative lag looks at the two windows after pos and needs pos + 3 × winSize below
            // 186. Otherwise it looks at the two windows before pos and needs pos - 2 × winSize of
            // at least 0.
            double[] result = {0, 0};
            if (deviation < 0) {
                if (stddev <= threshold && pos + winSize * 3 < 186) {
                    double[] d22 = new double[winSize];
                    System.arraycopy(currentFrame, pos + winSize, d22, 0, winSize);
                    if (mMFile.standardDeviation(d22) <= threshold) {
                        double[] d22_next = new double[winSize];
                        System.arraycopy(currentFrame, pos + winSize * 2, d22_next, 0, winSize);
                        if (mMFile.standardDeviation(d22_next) <= threshold) {
                            result[0] = 1;
                            result[1] = 1.5;
                        }
                    }
                }
            } else {
                if (stddev > threshold && pos - winSize * 2 >= 0) {
                    double[] d22 = new double[winSize];
                    System.arraycopy(currentFrame, pos - winSize, d22, 0, winSize);
                    if (mMFile.standardDeviation(d22) > threshold) {
                        double[] d22_prev = new double[winSize];
                        System.arraycopy(currentFrame, pos - winSize * 2, d22_prev, 0, winSize);
                        if (mMFile.standardDeviation(d22_prev) > threshold) {
                            result[0] = 1;
                            result[1] = 3.0;
                        }
                    }
                }
            }
            return result;
        }

        // True when more than three samples around the peak lie above the threshold, allowing one gap
        public boolean isLocalPeak(double baseVal, double peakGap, double[] data, int peakIdx, double ratio) {
            // This local threshold hides the field of the same name; the field is not read in this
            // method. Example: baseVal 0, peakGap 5, ratio 0.2052 gives 1.026.
            double threshold = baseVal + ratio * peakGap;

            int left = peakIdx;
            boolean gapFound = false;
            int aboveCount = 1;
            boolean gapOnLeft = false;
            int gapIndex = 0;
            int aboveAfterGap = 0;

            // The peak itself counts as one, so four samples above the threshold within four steps
            // on either side are enough. On the left one low sample is tolerated; a second low
            // sample ends the scan, and two adjacent low samples clear the gap.
            for (int i = 1; i < 5; i++) {
                if (--left >= 0) {
                    if (data[left] > threshold) {
                        aboveCount++;
                        if (gapOnLeft) aboveAfterGap++;
                        if (aboveCount > 3) return true;
                    } else {
                        if (gapFound) {
                            if (left == gapIndex - 1) {
                                gapFound = false;
                                gapOnLeft = false;
                                gapIndex = 0;
                            }
                            break;
                        }
                        gapIndex = left;
                        gapFound = true;
                        gapOnLeft = true;
                    }
                }
            }

            int length = data.length;

            // On the right a second gap returns false when it follows the first directly or when
            // the first was already on the right. Otherwise the samples counted beyond the left
            // gap are taken back and the gap moves to the right.
            for (int i = 1; i < 5; i++) {
                if (++peakIdx < length) {
                    if (data[peakIdx] > threshold) {
                        if (++aboveCount > 3) return true;
                    } else if (!gapFound) {
                        gapIndex = peakIdx;
                        gapFound = true;
                    } else {
                        if (peakIdx == ++gapIndex || !gapOnLeft) return false;
                        aboveCount -= aboveAfterGap;
                        gapIndex = peakIdx;
                        gapOnLeft = false;
                        aboveAfterGap = 0;
                    }
                }
            }

            return false;
        }

    }
}
