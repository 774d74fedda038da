package com.rendarel.stepsmagic_free;

/**
 * Step-signal analysis shared by the view thread and StepCounterService. The signal is kept as
 * 186-sample histories, 33 ms apart, the newest at index 185; each 231 ms window adds 7 samples.
 */
class mMFile {

    static final int HISTORY = 186;
    /** Samples per second at 33 ms spacing. */
    static final double RATE = 1000.0 / 33.0;

    /** Histories of x, y, z and of the magnitude |a| (m/s²). */
    static double[] xSamples = new double[HISTORY];
    static double[] ySamples = new double[HISTORY];
    static double[] zSamples = new double[HISTORY];
    static double[] signalSamples = new double[HISTORY];

    /** Step frequency in steps per 31 samples: [0] older half, [1] newer half, [2] whole history. */
    static double[] stepFrequencies = new double[3];
    /** Step frequency in steps/s of x, y, z and |a|. */
    static double[] axisStepRates = new double[4];
    /** Amplitude of the newest half step against the amplitude of the whole history. */
    static double recentAmplitudeRatio;

    /**
     * Adds the 7 new samples of a window (rows 1-4 of win: x, y, z, |a|, columns 1-7) and
     * returns {steps/s, activity level, walk 0 / run 1, phase correction ms, phase error in
     * frames, periodicity, pace change -1/0/1} for the figure's frame phase (0-25).
     */
    static double[] analyzeWindow(double[][] win, int phase) {
        double[][] histories = {xSamples, ySamples, zSamples, signalSamples};
        for (int row = 0; row < 4; row++) {
            double[] h = histories[row];
            System.arraycopy(h, 7, h, 0, HISTORY - 7);
            System.arraycopy(win[row + 1], 1, h, HISTORY - 7, 7);
        }
        double wholePeriod = period(signalSamples, 0, HISTORY);
        for (int k = 0; k < 3; k++) axisStepRates[k] = RATE / period(histories[k], 0, HISTORY);
        axisStepRates[3] = RATE / wholePeriod;
        stepFrequencies[0] = 31.0 / period(signalSamples, 0, HISTORY / 2);
        stepFrequencies[1] = 31.0 / period(signalSamples, HISTORY / 2, HISTORY);
        stepFrequencies[2] = 31.0 / wholePeriod;

        double[] result = new double[7];
        result[0] = RATE / wholePeriod;
        int stepSamples = (int) Math.round(wholePeriod);
        double[] lastStep = copyRange(signalSamples, HISTORY - stepSamples, HISTORY);
        result[1] = standardDeviation(lastStep);
        result[2] = result[0] > 2.495 ? 1 : 0;
        double whole = standardDeviation(signalSamples);
        int half = Math.max(2, stepSamples / 2);
        recentAmplitudeRatio = whole > 0 ? standardDeviation(copyRange(signalSamples, HISTORY - half, HISTORY)) / whole : 0;

        // A step peak among the 7 new samples is where the figure should stand at frame 0 or
        // 13 (two steps a 26-frame cycle); its distance from there is the phase error.
        int peak = HISTORY - stepSamples + indexOfMax(signalSamples, HISTORY - stepSamples, HISTORY);
        if (peak >= HISTORY - 7) {
            double frameMs = 2000.0 / result[0] / 26.0;
            double atPeak = phase - (HISTORY - 1 - peak) * 33.0 / frameMs;
            double error = atPeak - 13.0 * Math.round(atPeak / 13.0);
            result[3] = Math.round(error * frameMs);
            result[4] = Math.abs(Math.round(error));
        }
        result[5] = autocorrelation(signalSamples, 0, HISTORY, stepSamples);
        // Whether the steps are getting faster (1), slower (-1) or keep their pace (0).
        double change = stepFrequencies[1] - stepFrequencies[0];
        result[6] = Math.abs(change) <= 0.05 * stepFrequencies[0] ? 0 : Math.signum(change);
        return result;
    }

    /**
     * The step period in samples: the shortest lag, 7 to 60 samples (4.3 to 0.5 steps/s), at
     * which the part a[from..to) matches itself nearly as well as at its best lag (a periodic
     * signal matches itself about as well after two or more periods), refined between
     * neighbouring lags.
     */
    private static double period(double[] a, int from, int to) {
        int maxLag = Math.min(60, (to - from) / 2);
        double[] c = new double[maxLag + 1];
        double bestValue = 0;
        for (int lag = 7; lag <= maxLag; lag++) {
            c[lag] = autocorrelation(a, from, to, lag);
            bestValue = Math.max(bestValue, c[lag]);
        }
        if (bestValue <= 0) return 60;
        int best = 7;
        while (c[best] < 0.9 * bestValue || best < maxLag && c[best + 1] > c[best]) best++;
        if (best > 7 && best < maxLag) {
            double left = c[best - 1], right = c[best + 1];
            double bend = left - 2 * c[best] + right;
            if (bend < 0) return best + 0.5 * (left - right) / bend;
        }
        return best;
    }

    /** Correlation (−1..1) of a[from..to) with itself shifted by lag samples, mean removed. */
    private static double autocorrelation(double[] a, int from, int to, int lag) {
        int n = to - from - lag;
        if (n < 2) return 0;
        double mean = 0;
        for (int i = from; i < to; i++) mean += a[i];
        mean /= to - from;
        double sum = 0, left = 0, right = 0;
        for (int i = from; i < from + n; i++) {
            double p = a[i] - mean, q = a[i + lag] - mean;
            sum += p * q;
            left += p * p;
            right += q * q;
        }
        return left > 0 && right > 0 ? sum / Math.sqrt(left * right) : 0;
    }

    /** Circular distance of two frames on the 26-frame cycle. */
    static int frameDistance(int a, int b) {
        int d = Math.abs(a - b) % 26;
        return Math.min(d, 26 - d);
    }

    static double standardDeviation(double[] a) {
        if (a.length == 0) return 0;
        double mean = 0;
        for (double v : a) mean += v;
        mean /= a.length;
        double sum = 0;
        for (double v : a) sum += (v - mean) * (v - mean);
        return Math.sqrt(sum / a.length);
    }

    /** Half the range of the samples: the amplitude of the motion. */
    static double amplitudeOf(double[] a) {
        return (max(a, 0, a.length) - min(a)) / 2.0;
    }

    /** Index of the largest value in a[start..end), counted from start. */
    static int indexOfMax(double[] a, int start, int end) {
        int best = start;
        for (int i = start + 1; i < end; i++) if (a[i] > a[best]) best = i;
        return best - start;
    }

    static double max(double[] a, int from, int to) {
        double m = a[from];
        for (int i = from + 1; i < to; i++) m = Math.max(m, a[i]);
        return m;
    }

    static double min(double[] a) {
        double m = a[0];
        for (double v : a) m = Math.min(m, v);
        return m;
    }

    static double[] copyRange(double[] a, int from, int to) {
        double[] r = new double[to - from];
        System.arraycopy(a, from, r, 0, to - from);
        return r;
    }

    /** |a − b| relative to b. */
    static double relativeDifference(double a, double b) {
        if (b == 0) return a == 0 ? 0 : Double.POSITIVE_INFINITY;
        return Math.abs(a - b) / Math.abs(b);
    }

    /** One standard deviation below the mean of the values. */
    static double lowerLimit(double[] a) {
        double mean = 0;
        for (double v : a) mean += v;
        mean /= a.length;
        return mean - standardDeviation(a);
    }
}
