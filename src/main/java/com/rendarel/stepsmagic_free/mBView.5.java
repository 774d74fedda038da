package com.rendarel.stepsmagic_free;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    class mBThread extends Thread  implements SensorEventListener ,View.OnTouchListener {

        double baseLevel;
        boolean lowSignal;
        double threshold;
        double newmax;
        double[] historyBuffer;
        double minGap;
        double activityLevel;

        public double averageRecent(double[] samples, int count) {
            // At least the last 2 samples and at most all 186 are averaged; samples must hold 186
            // entries. A count of 10 averages indices 176..185, and a count of 0 or less averages
            // the last 2.
            int startIndex = Math.max(0, Math.min(184, 186 - count));
            double sum = 0.0;
            for (int i = startIndex; i < 186; i++) {
                sum = sum + samples[i];
            }
            int actual = 186 - startIndex;
            double avg = sum / (double) actual;
            return avg;
        }

        public double estimateSteps(double level, int pendingCount) {
            // A weak level counts no steps. It records the smallest gap to baseLevel seen and
            // passes each shrink, doubled and rounded, to applyGapCorrection. With baseLevel 8,
            // level 5 and minGap 4, the correction is 2 and minGap becomes 3.
            if (level < 5.5) {
                // 信号过弱：记录与基线的最小差距
                lowSignal = true;
                double baseLevel = this.baseLevel;
                double minGap = this.minGap;
                if (baseLevel - level < minGap) {
                    applyGapCorrection((int) Math.round((minGap - (baseLevel - level)) * 2.0));
                    this.minGap = this.baseLevel - level;
                }
                return 0.0;
            }
            double adjusted = level + (double) pendingCount / 26.0;
            double frequency = mMFile.stepFrequencies[0] * 0.9775171065493645;
            double period = 1.0 / frequency;
            // Sample counts use 186 samples per 6.105 s, about 30.47 samples per second of period.
            // At 2 Hz (period 0.5 s) halfPeriod is round(8.23) = 8 and minSpacing is round(13.71)
            // = 14.
            int halfPeriod = (int) Math.round(0.54 * period * 186.0 / 6.105);
            double[] samples = new double[186];
            // samples is a separate array because the search below writes -100 into it. This keeps
            // mMFile.signalBuffer unchanged.
            System.arraycopy(mMFile.signalBuffer, 0, samples, 0, 186);
            double avg = averageRecent(samples, halfPeriod);
            int rawArgMax = mMFile.argMax(samples, 0, 186);
            double range = samples[rawArgMax] - avg;
            // Range is shrunk by band before thresholds are set. Larger swings shrink more, and
            // ranges of 1.61 or less stay as they are.
            if (range > 20.0) {
                range *= 0.6;
            } else if (!(range > 11.0)) {
                if (range > 4.75) {
                    range /= 1.26;
                } else if (range > 3.65) {
                    if (this.activityLevel < 2.25) {
                        range *= 0.95;
                    }
                } else if (range > 1.61) {
                    if (frequency < 1.2 && this.activityLevel < 1.0) {
                        if (range > 2.61) {
                            range *= 0.81;
                        } else {
                            range *= 0.9;
                        }
                    } else if (!(frequency < 1.4275) || !(this.activityLevel < 1.0) || !(range > 2.75)) {
                        if (frequency < 1.7 && this.activityLevel < 1.68) {
                            if (range > 3.0) {
                                range *= 0.935;
                            } else if (range > 2.6) {
                                range *= 0.95;
                            }
                        }
                    } else {
                        range *= 0.95;
                    }
                }
            } else {
                range *= 0.65;
            }
            double peakThreshold = avg + 0.4828 * range;
            int lastAbove = rawArgMax;
            // lastAbove is the newest sample above peakThreshold. It stays at rawArgMax if none
            // qualifies.
            for (int i = 0; i < 186; i++) {
                if (samples[i] > peakThreshold) {
                    lastAbove = i;
                }
            }
            int searchStart = Math.max(0, lastAbove - halfPeriod);
            double peakValue = samples[lastAbove];
            int peakIdx = lastAbove;
            // The strict comparison keeps lastAbove on a tie with it. Among earlier samples, the
            // first maximum wins.
            for (; searchStart < lastAbove; searchStart++) {
                if (samples[searchStart] > peakValue) {
                    peakValue = samples[searchStart];
                    peakIdx = searchStart;
                }
            }
            int minSpacing = (int) Math.round(0.9 * period * 186.0 / 6.105);
            // The floor of 2 keeps both masked indices non-negative.
            int nextStart = Math.max(2, peakIdx + minSpacing);
            double secondFactor = 0.2052;
            int stepIdx;
            // Leaving the block with break keeps the stepIdx found in the loop. Every other path
            // falls through to stepIdx = peakIdx.
            search: {
                if (nextStart < 183) {
                    double nextFactor;
                    int backShift;
                    // 30.303... is 1000/33 samples per second, so the right side is three periods
                    // in samples. At 1.5 Hz that is 61, so peakIdx must be below 125.
                    if (this.activityLevel < 1.3 && frequency < 1.6 && peakIdx < 186 - (int) Math.round(30.3030303030303 / frequency * 3.0)) {
                        // The shift is the gap between spacings of 0.9 and 0.85 periods. At 1.5 Hz
                        // it is 18 - 17 = 1, which moves the masked pair one sample earlier.
                        backShift = minSpacing - (int) Math.round(period * 0.85 * 186.0 / 6.105);
                        nextFactor = 0.2052;
                    } else {
                        if (this.activityLevel < 1.0 && (frequency < 1.2 || frequency < 1.2701 && range > 1.701) && range > 1.0) {
                            nextFactor = 0.2052;
                        } else {
                            nextFactor = 0.29;
                        }
                        backShift = 0;
                    }
                    double nextThreshold = avg + range * nextFactor;
                    int candidate = peakIdx;
                    for (int i = nextStart; i < 186; i++) {
                        if (samples[i] > nextThreshold) {
                            candidate = i;
                        }
                    }
                    // Each pass takes a candidate strictly before the previous window start, so
                    // the index only falls and the loop ends. When no earlier sample clears
                    // nextThreshold, candidate falls back to peakIdx and the loop stops.
                    while (candidate > peakIdx) {
                        int windowStart = Math.max(nextStart, candidate - halfPeriod);
                        double candidateValue = samples[candidate];
                        stepIdx = candidate;
                        for (int i = windowStart; i < candidate; i++) {
                            if (samples[i] > candidateValue) {
                                candidateValue = samples[i];
                                stepIdx = i;
                            }
                        }
                        // Dropping the shift keeps maskB (nextStart - 2 - backShift) at index 0 or
                        // above. Since nextStart is at least 2, a zero shift is always in bounds.
                        if (backShift > 0 && nextStart - 2 < backShift) {
                            backShift = 0;
                        }
                        // 暂时屏蔽两个采样点后检查峰值
                        int maskA = nextStart - 1 - backShift;
                        double savedA = samples[maskA];
                        int maskB = nextStart - 2 - backShift;
                        double savedB = samples[maskB];
                        samples[maskA] = -100.0;
                        samples[maskB] = -100.0;
                        if (isLocalPeak(avg, range, samples, stepIdx, nextFactor)) {
                            samples[maskA] = savedA;
                            samples[maskB] = savedB;
                            peakValue = candidateValue;
                            break search;
                        }
                        samples[maskA] = savedA;
                        samples[maskB] = savedB;
                        candidate = peakIdx;
                        for (int i = nextStart; i < windowStart; i++) {
                            if (samples[i] > nextThreshold) {
                                candidate = i;
                            }
                        }
                    }
                }
                stepIdx = peakIdx;
            }
            // Index 185 is the newest sample and each step back counts 33 ms. A step at index 170
            // is therefore 495 ms old.
            int elapsedMs = (185 - stepIdx) * 33;
            // This uses the unscaled frequency at 31 samples per second. 2 Hz gives 16 samples.
            int quarterPeriod = (int) Math.round(31.0 / mMFile.stepFrequencies[0]);
            if (frequency > 0.3) {
                int earlierIdx = stepIdx - quarterPeriod;
                int scanIdx = earlierIdx - halfPeriod;
                if (scanIdx >= 0) {
                    int scanEnd = Math.min(185, halfPeriod * 2 + scanIdx);
                    double earlierValue = avg + range * 0.29;
                    for (; scanIdx <= scanEnd; scanIdx++) {
                        if (samples[scanIdx] > earlierValue) {
                            earlierValue = samples[scanIdx];
                            earlierIdx = scanIdx;
                        }
                    }
                    // gap is measured before any move of stepIdx below, and the extra delay at the
                    // end also uses this value. With no sample above avg + 0.29 * range,
                    // earlierIdx stays stepIdx - quarterPeriod and earlierValue stays at that
                    // threshold.
                    int gap = stepIdx - earlierIdx;
                    int spacingLimit = minSpacing + 1;
                    if (gap <= spacingLimit && earlierValue > peakValue) {
                        // A gap equal to minSpacing keeps the 0.2052 factor. minSpacing + 1 uses
                        // 0.1501 or lower, and shorter gaps use 0.29.
                        if (gap != minSpacing) {
                            if (gap == spacingLimit) {
                                secondFactor = 0.1501;
                                if (peakValue > peakThreshold && (frequency < 1.2 || frequency < 1.2501 && range > 1.8101
                                        || frequency < 1.4701 && range > 2.1001 && peakValue > avg + 0.7001 * range)) {
                                    double activityLevel = this.activityLevel;
                                    if ((activityLevel < 1.0 || activityLevel < 1.21 && range > 2.1001 && peakValue > avg + 0.7001 * range)
                                            && range > 1.25) {
                                        int frequencyOrder = frequency > 1.2 ? 1 : frequency == 1.2 ? 0 : -1;
                                        secondFactor = range > 2.1001 && peakValue > avg + 0.7501 * range ? 0.0601 : 0.07505;
                                    }
                                }
                            } else {
                                secondFactor = 0.29;
                            }
                        }
                        if (!isLocalPeak(avg, range, samples, stepIdx, secondFactor)) {
                            elapsedMs = (185 - earlierIdx) * 33;
                            stepIdx = earlierIdx;
                        }
                    } else if (gap < minSpacing && frequency < 1.59 && this.activityLevel < 1.3 && earlierValue > peakThreshold
                            && gap < (int) Math.round(period * 0.85 * 186.0 / 6.105)
                            && earlierIdx > 186 - (int) Math.round(30.3030303030303 / frequency * 3.0)
                            && (isLocalPeak(avg, range, samples, earlierIdx, 0.2052)
                                    && isPeakInRange(earlierIdx, quarterPeriod, halfPeriod, avg, range, samples, frequency))) {
                        // Only the sample just before stepIdx is masked, and only in a copy.
                        // samples stays intact for the later checks.
                        double[] masked = new double[186];
                        System.arraycopy(samples, 0, masked, 0, 186);
                        masked[stepIdx - 1] = -100.0;
                        if (!isLocalPeak(avg, range, masked, stepIdx, 0.15)) {
                            elapsedMs = (185 - earlierIdx) * 33;
                            stepIdx = earlierIdx;
                        }
                    }
                    // A gap wider than quarterPeriod adds 33 ms per extra sample to the step's
                    // age.
                    if (gap > quarterPeriod) {
                        elapsedMs += (gap - quarterPeriod) * 33;
                    }
                }
            }
            double periodMs = 1000.0 / frequency;
            // Half the elapsed periods are taken off. With adjusted 3, 330 ms elapsed and 2 Hz
            // (500 ms period), 3 - 0.33 = 2.67.
            double result = adjusted - (double) elapsedMs / periodMs / 2.0;
            if (result < 1.75 && adjusted < 2.75) {
                result = refineCandidate(result, elapsedMs, periodMs, stepIdx, quarterPeriod, halfPeriod, avg, range, samples, rawArgMax);
            }
            // Results below 0.75 become 0.5, so this method returns 0 (weak signal), 0.5, or at
            // least 0.75.
            if (result >= 0.75) {
                return result;
            }
            return 0.5;
        }

        /**
         * Looks for the strongest sample above avg + 0.29 * range in the window ending anchorIdx +
         * maxDist before checkIdx. It then tests whether that sample lies 0.85 to 1.205 periods
         * before checkIdx, with scaledDf as the frequency. At 1.5 Hz the allowed distance is 17 to
         * 24 samples. The result is false when the window would start before index 0.
         */
        public boolean isPeakInRange(int checkIdx, int anchorIdx, int maxDist, double avg, double range, double[] samples, double scaledDf) {
            boolean found = false;
            int startIdx = checkIdx - anchorIdx - maxDist;
            if (startIdx >= 0) {
                int endIdx = Math.min(185, (maxDist * 2) + startIdx);
                double maxVal = avg + (0.29 * range);
                int peakIdx = startIdx;
                for (int i = startIdx; i <= endIdx; i++) {
                    if (samples[i] > maxVal) {
                        maxVal = samples[i];
                        peakIdx = i;
                    }
                }
                int dist = checkIdx - peakIdx;
                double minDist = 0.85 * (1.0 / scaledDf) * 186.0 / 6.105;
                double maxDistCalc = 1.205 * (1.0 / scaledDf) * 186.0 / 6.105;
                found = dist >= (int) Math.round(minDist) && dist <= (int) Math.round(maxDistCalc);
            }
            return found;
        }

        /**
         * Maps score to 0.5, 1.0, 1.5 or the unchanged score from the spacing of earlier peaks.
         * estimateSteps only calls it with score below 1.75, so the bands below cover every call.
         * The band under 0.75 always returns inside the block; the other two can fall through to
         * the range check.
         */
        public double refineCandidate(double score, int displacement, double scaledDf, int idx, int quarterPeriod, int halfPeriod, double avg, double range, double[] samples, int rawArgMax) {
            int startIdx = idx - quarterPeriod - halfPeriod;
            if (startIdx >= 0) {
                int endIdx = Math.min(185, (halfPeriod * 2) + startIdx);
                double baseThreshold = avg + (0.29 * range);
                double maxVal = baseThreshold;
                int backArgMax = -1;
                int qArgMax = -1;
                for (int i = startIdx; i <= endIdx; i++) {
                    if (samples[i] > maxVal) {
                        maxVal = samples[i];
                        backArgMax = i;
                    }
                }
                int backDist = idx - backArgMax;
                // This value is used only after qArgMax is set, where it is replaced by backArgMax
                // - qArgMax.
                int fwdArgMax = backArgMax + 1;

                if (backArgMax > -1 && backDist < 1.5 * quarterPeriod) {
                    double minDist = 0.65 * quarterPeriod;
                    if (backDist >= minDist) {
                        int qStart = backArgMax - quarterPeriod - halfPeriod;
                        if (qStart >= 0) {
                            int qEnd = Math.min(185, (halfPeriod * 2) + qStart);
                            double qThreshold = avg + (0.29 * range);
                            maxVal = qThreshold;
                            for (int i = qStart; i <= qEnd; i++) {
                                if (samples[i] > maxVal) {
                                    maxVal = samples[i];
                                    qArgMax = i;
                                }
                            }
                            fwdArgMax = backArgMax - qArgMax;
                            if (score >= 1.25 && score < 1.75) {
                                if (qArgMax == -1) {
                                    double altThreshold = avg + (0.2052 * range);
                                    maxVal = altThreshold;
                                    for (int i = qStart; i <= qEnd; i++) {
                                        if (samples[i] > maxVal) {
                                            maxVal = samples[i];
                                            qArgMax = i;
                                        }
                                    }
                                    fwdArgMax = backArgMax - qArgMax;
                                    if (qArgMax == -1) {
                                        return 1.0;
                                    }
                                    if (fwdArgMax < minDist) {
                                        return 1.0;
                                    }
                                } else if (fwdArgMax < minDist) {
                                    return 1.0;
                                }
                                double highMult = fwdArgMax;
                                double highRangeMax = 0.8 * quarterPeriod;
                                if (highMult < highRangeMax) {
                                    if (isLocalPeak(avg, range, samples, qArgMax, 0.1501) == false) {
                                        return 1.0;
                                    }
                                }
                            } else if (score >= 0.75) {
                                if (score < 1.25) {
                                    if (qArgMax != -1) {
                                        double qMult = fwdArgMax;
                                        double qRangeLow = 0.8 * quarterPeriod;
                                        double qRangeHigh = 1.5 * quarterPeriod;
                                        if (qMult >= qRangeLow && qMult < qRangeHigh) {
                                            boolean qLocal = isLocalPeak(avg, range, samples, qArgMax, 0.2052);
                                            if (qLocal) {
                                                return 1.5;
                                            }
                                        }
                                    }
                                }
                            } else if (score < 0.75) {
                                if (backArgMax != -1 && quarterPeriod > 12) {
                                    double minSearchMult = 0.8 * quarterPeriod;
                                    if (backDist >= minSearchMult && backDist < 1.5 * quarterPeriod) {
                                        boolean isLocal = isLocalPeak(avg, range, samples, backArgMax, 0.2052);
                                        if (isLocal) {
                                            if (qArgMax == -1) {
                                                return 1.0;
                                            }
                                            double qMult2 = fwdArgMax;
                                            if (qMult2 < minSearchMult || qMult2 >= 1.5 * quarterPeriod
                                                    || !isLocalPeak(avg, range, samples, qArgMax, 0.2052)) {
                                                return 1.0;
                                            }
                                        }
                                    }
                                }
                                if (qArgMax != -1 && quarterPeriod > 12) {
                                    double qMultBound = fwdArgMax;
                                    double qLowerBound = 0.8 * quarterPeriod;
                                    double qUpperBound2 = 1.5 * quarterPeriod;
                                    if (qMultBound >= qLowerBound && qMultBound < qUpperBound2) {
                                        boolean isLocal3 = isLocalPeak(avg, range, samples, qArgMax, 0.2052);
                                        if (isLocal3) {
                                            return 1.5;
                                        }
                                    }
                                }
                                return 0.5;
                            }
                        }
                    }
                }
                // Reached with the window in bounds when no earlier branch returned. Only ranges
                // above 0.7 can be pushed down to 0.5.
                if (range > 0.7) {
                    if (rawArgMax != idx) {
                        if (quarterPeriod <= 12) {
                            return score;
                        }
                        int diff = idx - rawArgMax;
                        int absDiff = Math.abs(diff);
                        if (absDiff > 8) {
                            return score;
                        }
                        double diffMult = Math.abs(diff);
                        double diffMax = quarterPeriod / 3.0;
                        if (!(diffMult <= diffMax)) {
                            return score;
                        }
                    }
                    if (backArgMax != -1) {
                        double dMult = backDist;
                        double dLimit1 = 1.5 * quarterPeriod;
                        if (!(dMult >= dLimit1)) {
                            double dLimit2 = 0.65 * quarterPeriod;
                            if (!(dMult < dLimit2)) {
                                if (qArgMax != -1) {
                                    double fMult = fwdArgMax;
                                    double fLimit2 = 0.65 * quarterPeriod;
                                    if (!(fMult < fLimit2)) {
                                        return score;
                                    }
                                }
                                double dLimit3 = 0.8 * quarterPeriod;
                                if (!(dMult < dLimit3)) {
                                    return score;
                                }
                                boolean hasLocalPeak = isLocalPeak(avg, range, samples, backArgMax, 0.2052);
                                if (hasLocalPeak) {
                                    return score;
                                }
                            }
                        }
                    }
                    return 0.5;
                }
            } else if (score >= 0.75 && range > 0.7) {
                if (rawArgMax != idx) {
                    if (quarterPeriod <= 12) {
                        return score;
                    }
                    int diff = idx - rawArgMax;
                    int absDiff = Math.abs(diff);
                    if (absDiff > 8) {
                        return score;
                    }
                    double diffMult = Math.abs(diff);
                    double diffMax = quarterPeriod / 3.0;
                    if (!(diffMult <= diffMax)) {
                        return score;
                    }
                }
                // When the window starts before index 0, it is rebuilt by placing absStart older
                // samples from historyBuffer ahead of samples. They are taken from the stretch
                // ending at matchIdx - 2, so historyBuffer must hold at least that many entries.
                int matchIdx = findLastMatchIndex(samples);
                if (matchIdx < 185) {
                    int matchDist = matchIdx - 2;
                    int absStart = Math.abs(startIdx);
                    if (matchDist > absStart) {
                        // 在当前采样前拼接历史数据后再搜索
                        int bufSize = absStart + 186;
                        double[] clsBuf = new double[bufSize];
                        double[] srcBuf = historyBuffer;
                        int copyLen = matchIdx - absStart - 2;
                        System.arraycopy(srcBuf, copyLen, clsBuf, 0, absStart);
                        System.arraycopy(samples, 0, clsBuf, absStart, 186);
                        int clsStart = 0;
                        int clsEnd = Math.min(absStart + 185, (halfPeriod * 2) + 0);
                        double clsDouble = 0.29;
                        double clsMax = avg + (clsDouble * range);
                        int clsArgMax = -1;
                        for (int i = clsStart; i <= clsEnd; i++) {
                            if (clsBuf[i] > clsMax) {
                                clsMax = clsBuf[i];
                                clsArgMax = i;
                            }
                        }
                        int clsDiff = idx - clsArgMax;
                        // In clsBuf, samples[idx] sits at idx + absStart. Adding absStart converts
                        // the distance to that index.
                        int clsDist = clsDiff + absStart;
                        if (clsArgMax != -1) {
                            double clsMult = clsDist;
                            double clsLimit1 = 1.5 * quarterPeriod;
                            if (!(clsMult >= clsLimit1)) {
                                double clsLimit2 = 0.65 * quarterPeriod;
                                if (!(clsMult < clsLimit2)) {
                                    return score;
                                }
                            }
                        }
                        return 0.5;
                    }
                }
            }
            return score;
        }

        /**
         * Returns a rate for low activity. At activityLevel 0.2 or less, unless the frequency flag
         * is set, it comes from threshold alone; otherwise it is measured over the newest samples.
         */
        public double estimateLowRate() {
            double estimated;
            boolean specialCond = activityLevel <= 0.2;

            double energy;
            if (activityLevel > 0.15 && mMFile.stepFrequencies[2] < 0.7161) {
                energy = 1;
            } else {
                energy =0;
            }
            if (specialCond && energy==0) {
                // Both branches meet at threshold 0.12, where 0.83333 * 0.12 = 0.1.
                if (threshold < 0.12) {
                    estimated = 0.83333 * threshold;
                } else {
                    estimated = 0.1;
                }
                return estimated;
            } else {
                double clsWindowDuration = 1.0 / (mMFile.stepFrequencies[2] * 0.9775171065493645);
                // Half a period in samples, truncated and then clamped to 2..21. With
                // stepFrequencies[2] at 1.0 this gives 15.
                int clsWindowSamples = (int) (0.5 * clsWindowDuration * 186.0 / 6.105);
                int clsMaxSamples = 21;
                if (clsWindowSamples > clsMaxSamples) {
                    clsWindowSamples = clsMaxSamples;
                }
                if (clsWindowSamples < 2) {
                    clsWindowSamples = 2;
                }
                double[] slctedGage = new double[clsWindowSamples];
                int copyStart = 186 - clsWindowSamples;
                System.arraycopy(mMFile.signalBuffer, copyStart, slctedGage, 0, clsWindowSamples);
                estimated = mMFile.rateOf(slctedGage);
                // A rate no higher than newmax is measured again over three times as many samples,
                // at most 63, which fits in the 186-sample buffer.
                if (estimated <= newmax) {
                    int clsWideSamples = clsWindowSamples * 3;
                    double[] wideGage = new double[clsWideSamples];
                    int wideStart = 186 - clsWideSamples;
                    System.arraycopy(mMFile.signalBuffer, wideStart, wideGage, 0, clsWideSamples);
                    estimated = mMFile.rateOf(wideGage);
                }
                return estimated;
            }
        }

    }
}
