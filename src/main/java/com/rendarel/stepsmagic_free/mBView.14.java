package com.rendarel.stepsmagic_free;

import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.List;

// Sensor-driven step, cadence and chart processing.
class mBView extends SurfaceView implements SurfaceHolder.Callback
{
    int[] g03 = new int[100 * 100];

class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {

    long gu156;
    double gu210;
    double gu211;
    double gu212;
    double gu217;
    double gu218;
    int g14;
    int g90a;
    boolean gu53;
    boolean gu54;
    boolean gu55;
    Path gu65;
    Path gu66;
    double gu80;
    int gu88;
    int gu90;
    int gu101;
    float gu108;
    int gu109;
    int gu110;
    int gu111;
    float[] gu112;
    float[] gu113;
    float[] gu114;
    double gu116;
    double gu117;
    double gu118;
    double gu119;
    double[] gu142;
    double gu143;
    int gu160;
    int gu161;
    double gu163;
    double gu164;
    double gu174;
    double gu175;
    boolean gu176;
    long gu178;
    boolean gu179;
    boolean gu180;
    long gu181;
    boolean gu182;
    boolean gu183;
    long gu185;
    double gu761;
    double gu762;
    String gu759;
    String gu760;
    double gu773;
    // Timestamps and accelerometer x, y, z and magnitude samples of the current window.
    public List<Double> gu193;
    public List<Double> gu194;
    public List<Double> gu195;
    public List<Double> gu196;
    public List<Double> gu197;
    public int gu198;
    public double gu199;
    public double gu200;
    public double gu201;
    public double gu202;
    public double gu203;
    public double gu204;
    public long gu205;
    public double[][] gu206;
    boolean gu207;
    double[] gu208;
    double[] gu209;
    double gu213;
    double[] gu214;
    double[] gu215;
    double gu219;
    int gu220;
    int gu221;
    double gu222;
    int gu223;
    double gu224;
    double gu225;
    double[] gu226;
    double gu228;
    double gu229;
    double gu230;
    double gu234;
    int gu235;
    double[] gu236;
    double[] gu237;
    double[] gu238;
    double[] gu239;
    double[] gu240;
    int gu241;
    int gu242;
    long gu254;
    boolean gu257;
    boolean gu263;
    boolean gu497;
    int gu499;
    int gu503;
    int gu504;
    int gu505;
    int gu506;
    int gu507;
    int gu508;
    int gu509;
    double gu729;
    int gu79;
    int gu82;
    int gu84;
    public SurfaceHolder g06;

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            this.gu201 = event.values[0];
            this.gu202 = event.values[1];
            this.gu203 = event.values[2];
            this.gu204 = Math.sqrt(this.gu201 * this.gu201 + this.gu202 * this.gu202 + this.gu203 * this.gu203);
            this.gu194.add(this.gu201);
            this.gu195.add(this.gu202);
            this.gu196.add(this.gu203);
            this.gu197.add(this.gu204);

            if (this.gu198 > 0) {
                // Sensor timestamps are in nanoseconds; dividing by 1E06 gives milliseconds, the
                // unit of every window constant below.
                this.gu200 = event.timestamp / 1E06;
                this.gu193.add(this.gu200);

                this.gu198++;

                // Process every full window of seven 33 ms steps.
                while (this.gu200 - this.gu199 >= 231.0) {

                    // m038 needs a sample at or after gu199 + 231. The loop condition guarantees
                    // this because the newest sample is gu200.
                    this.gu206 = this.m038(this.gu193, this.gu194, this.gu195, this.gu196, this.gu197);
                    // m037 must run right after m038, since it seeds the next window from
                    // gu206[*][7]. After a long sensor gap the loop repeats with only two samples
                    // and fills each extra window by linear interpolation.
                    this.m037();

                    gu254 = System.nanoTime() / 1000000L;
                    int phaseIndex = gu161;

                    try {
                        // If m555 throws, the previous gu226 is reused, so it must already hold at
                        // least seven entries.
                        gu226 = mMFile.m555(gu206, phaseIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Capping gu224 at 4.5 keeps interval below at or above 444 ms.
                    gu224 = gu226[0] < 4.5 ? gu226[0] : 4.5;
                    gu222 = gu226[1];
                    gu223 = (int) gu226[2];
                    gu234 = m000(gu224, gu223);
                    gu229 = m034();
                    // 0.00231 / 36 equals 0.231 s / 3600 s, so a per-hour value times this is its
                    // share over one 231 ms window.
                    gu207 = System.nanoTime() / 1000000L - gu185 > 500L || !gu182 || gu225 == 0.005;
                    if (gu207) gu230 += gu729 * 0.00231 / 36.0;
                    else gu230 += gu229 * 0.00231 / 36.0;
                    // Once gu241 reaches 2500, the five series go through m092, the count drops to
                    // 1250 and the stride gu242 doubles. From then on only every gu242-th window
                    // calls m093. gu242 must stay nonzero.
                    if (gu241 >= 2500 && gu205 % gu242 == 0L) {
                        m092(gu236);
                        m092(gu237);
                        m092(gu238);
                        m092(gu239);
                        m092(gu240);
                        gu241 = 1250;
                        gu242 *= 2;
                        // Reached after five doublings if gu242 starts at 2.
                        if (gu242 >= 64)
                        {
                            m110(gu759, gu760, (int) Math.round((gu164 - gu761) * 2.0), gu762);
                            gu773 += (int) Math.round(gu164 * 2.0);
                            m062(false); m112();
                        }
                        m093();
                        gu241++;
                    } else if (gu241 < 2500 && gu205 % gu242 == 0L) {
                        m093();
                        gu241++;
                    }
                    gu205++;
                    // Outside the range 1.0 to 2.0, only gu226[6] decides the correction.
                    if (gu163 <= 2.0 && gu163 >= 1.0) {
                        // Re-estimate offset and mode when the fitted result agrees with the current phase.
                        if (!(gu222 < 0.5 && gu226[4] > 2.0)
                                && ((phaseIndex >= 20 && gu226[3] < 0.0 || phaseIndex <= 6 && gu226[3] > 0.0
                                || phaseIndex == 0 && gu226[3] == 0.0) && mMFile.m557(0, phaseIndex) == gu226[4]
                                || phaseIndex < 20 && phaseIndex > 6 && (phaseIndex == 13 && gu226[3] == 0.0
                                || phaseIndex < 13 && gu226[3] < 0.0 || phaseIndex > 13 && gu226[3] > 0.0)
                                && mMFile.m557(13, phaseIndex) == gu226[4])) {
                            double[] doubles = m035(phaseIndex);
                            gu226[3] = doubles[0]; gu226[4] = doubles[1];
                        }
                        if (gu226[4] > 3.0 && gu220 < 0 && gu226[3] > 0.0 && gu224 > 1.599 && gu222 > 0.9243
                                && (gu226[4] == 6.0 && mMFile.gu11[2] > (mMFile.gu11[1] + mMFile.gu11[0]) * 0.5
                                || gu226[4] == 5.0 && (mMFile.gu11[2] > (mMFile.gu11[1] + mMFile.gu11[0]) * 0.51455
                                || gu224 > 1.951 && gu222 > 1.7493 && mMFile.gu11[2] > (mMFile.gu11[1] + mMFile.gu11[0]) * 0.50505)
                                || gu226[4] == 4.0 && (mMFile.gu11[2] > (mMFile.gu11[1] + mMFile.gu11[0]) * 0.53745
                                || gu224 > 1.951 && gu222 > 1.7493 && mMFile.gu11[2] > (mMFile.gu11[1] + mMFile.gu11[0]) * 0.50505))) {
                            // This flips the sign of the offset and enlarges it three, four or
                            // five times depending on the mode.
                            if (gu226[4] == 6.0) gu226[3] *= -3.0; else if (gu226[4] == 5.0) gu226[3] *= -4.0; else gu226[3] *= -5.0;
                        }
                    } else {
                        if (gu226[6] != 0.0) {
                            if (gu226[6] > 0.0)
                            {
                                gu226[3] *= gu161 < 3 ? -2.0 : -3.0;
                            }
                            else
                            {
                                gu226[3] *= -6.0;
                            }
                        }
                    }
                    // The casts truncate toward zero, so an offset of -0.7 becomes 0.
                    gu220 = (int) gu226[3];
                    gu221 = (int) gu226[4];
                    if (gu174 <= 0.12) { if (gu222 > 1.0) gu175 = 0.33; else if (gu222 > 0.4) gu175 = gu222 / 2.95; else gu175 = gu174; }
                    gu225 = (!gu257 && gu497 && !gu263) ? m021() : 0.005;
                    // Timers start on the first window with gu164 at zero. When gu180 and gu182
                    // first both hold, the first 121 entries of the four mMFile arrays are
                    // overwritten with entry 121.
                    if (gu164 == 0.0) { if (!gu179) { gu179 = true; gu178 = System.nanoTime() / 1000000L; gu181 = gu178; } if (!gu180 && System.nanoTime() / 1000000L - gu178 > 2150L) gu180 = true; if (!gu182 && !(gu182 = m036())) gu225 = 0.005; if (!gu183 && gu180 && gu182) { gu183 = true; gu176 = false; gu225 = 0.005; double clr0 = mMFile.g00[121], clr1 = mMFile.g01[121], clr2 = mMFile.g02[121], clr3 = mMFile.g03[121]; for (int i = 0; i < 121; i++) { mMFile.g00[i] = clr0; mMFile.g01[i] = clr1; mMFile.g02[i] = clr2; mMFile.g03[i] = clr3; } } }
                    gu156 += (long) gu220;
                    // This copies the newest gu111 entries, which end at index 185, and needs
                    // gu111 at most 186.
                    System.arraycopy(mMFile.g03, 186 - gu111, gu208, 0, gu111);
                    gu116 = (gu209 = m074(gu208))[2];
                    // gu213 is a floor on the range, so a flat signal cannot produce a huge scale.
                    gu117 = gu90 / Math.max(gu213, gu116);
                    gu210 = gu209[0];
                    gu211 = (gu116 < gu213 ? gu210 + gu213 : gu209[1]);
                    gu212 = (gu210 + gu211) * 0.5;
                    // All chart buffer and path updates happen under the g06 lock, so a reader
                    // holding that lock sees complete paths. 1.609344 converts miles to
                    // kilometres, 100 converts metres to centimetres and 39.370078 converts metres
                    // to inches. gu506 and gu508 are clamped to the range gu503 to gu504.
                    synchronized (g06) { System.arraycopy(gu214, 1, gu214, 0, gu111 - 1); if (gu53) { gu214[gu111 - 1] = gu207 ? gu729 : gu229; } else if (gu54) { gu214[gu111 - 1] = gu207 ? 0.0 : gu224; } else if (gu55) { if (gu235 == 0) { gu214[gu111 - 1] = gu207 ? 0.0 : gu228 * 1.609344; } else { gu214[gu111 - 1] = gu207 ? 0.0 : gu228; } } else { if (gu235 == 0) { gu214[gu111 - 1] = gu207 ? 0.0 : gu234 * 100.0; } else { gu214[gu111 - 1] = gu207 ? 0.0 : gu234 * 39.370078; } } gu119 = (gu215 = m074(gu214))[1]; gu118 = gu101 / Math.max(gu219, gu119); gu80 = gu214[gu111 - 1]; gu217 = (gu119 < gu219 ? gu219 : gu119); gu218 = (gu217 + 0) * 0.5; gu65 = new Path(); gu66 = new Path(); gu65.moveTo(gu108, gu109); gu66.moveTo(gu108, gu110); for (int i = 0; i < gu111; i++) { gu113[i] = (float) gu109 - (float) (gu118 * gu214[i]); gu114[i] = (float) gu110 - (float) (gu117 * (gu208[i] - gu210)); gu65.lineTo(gu112[i], gu113[i]); gu66.lineTo(gu112[i], gu114[i]); } gu79 = (int) gu113[gu111 - 1] + gu88; gu82 = gu79 - g14; gu84 = gu79 + g90a; gu65.lineTo(gu112[gu111 - 1], gu109); gu65.lineTo(gu108, gu109); gu65.close(); gu66.lineTo(gu112[gu111 - 1], gu110); gu66.lineTo(gu108, gu110); gu66.close(); gu506 = Math.max(Math.min(gu504 - (int) Math.round(((gu225 / 2.0) * gu505)), gu504), gu503) - gu499; gu508 = Math.max(Math.min(gu504 - (int) Math.round(((gu175 / 2.0) * gu505)), gu504), gu503); gu509 = gu508 + gu507; }
                    // This is an 18-value sliding history with the newest at index 17.
                    System.arraycopy(gu142, 1, gu142, 0, 17);
                    gu142[17] = gu224;
                    gu143 = mMFile.m559(gu142);
                    // Resynchronize the step timer when the interval changes.
                    int interval = (int) (2000.0 / gu224);
                    if (interval != gu160) { long now = System.nanoTime() / 1000000L;
                        if (gu220 > 0 && interval > gu160) { if (gu226[4] > 3.0 && gu226[5] < 0.2 && gu226[5] >= 0.12 && gu226[6] == 0.0) { gu156 += (long) gu220; } }
                        // This keeps the same fraction of the cycle. With gu160 = 1000 and 2300 ms
                        // elapsed, the phase is 300, so a new interval of 800 gives gu156 = now -
                        // 240. gu160 must be nonzero.
                        gu156 = now - (int) ((interval * ((now - gu156) % gu160)) / (double) gu160); gu160 = interval; }
                }
            } else { this.gu199 = event.timestamp / 1E06; this.gu193.add(this.gu199); gu198++;
            }
        }
    }

    /**
     * Estimates the phase from the position returned by m490 in the newest g03 segment. It returns
     * {offset, mode}.
     */
    public double[] m035(int phase)
    {
        double k = mMFile.gu11[2] * 0.9775171065493645;
        // The length is clamped to the range 18 to 186. For example, k = 1 gives 4.3 * 186 / 6.105
        // = 131.
        int segmentLen = (int) (1.0 / k * 4.3 * 186.0 / 6.105); if (segmentLen > 186) segmentLen = 186; if (segmentLen < 18) segmentLen = 18;
        double[] segment = new double[segmentLen];
        System.arraycopy(mMFile.g03, 186 - segmentLen, segment, 0, segmentLen);
        int alignPos = segmentLen - 1 - mMFile.m490(segment, 0, segmentLen);
        // Integer division happens before widening, so k = 1 gives 2000 / 26 = 76, not 76.9.
        double step = (int) (2000.0 / k) / 26;
        int phaseOffset = (int) (alignPos * (33.0 / step)) % 26;
        // This switches to the position half a cycle away when m557 rates it below 7.
        if (phaseOffset < 13) { int alt = phaseOffset + 13; if (mMFile.m557(alt, phase) < 7) { phaseOffset = alt; } }
        else if (phaseOffset >= 13) { int alt = phaseOffset - 13; if (mMFile.m557(alt, phase) < 7) { phaseOffset = alt; } }
        int correctedMode = mMFile.m557(phaseOffset, phase);
        double correctionOffset;
        // Phases wrap around at 26, so neighbours across the wrap count as the other direction.
        boolean closer = (phase == 0 && phaseOffset >= 20) || (phase <= 1 && phaseOffset >= 21) || (phase <= 2 && phaseOffset >= 22) || (phase <= 3 && phaseOffset >= 23) || (phase <= 4 && phaseOffset >= 24) || (phase <= 5 && phaseOffset == 25);
        if (phase == phaseOffset) correctionOffset = 0.0;
        else if ((phase < phaseOffset && !closer) || (phase >= 20 && phaseOffset == 0) || (phase >= 21 && phaseOffset <= 1) || (phase >= 22 && phaseOffset <= 2) || (phase >= 23 && phaseOffset <= 3) || (phase >= 24 && phaseOffset <= 4) || (phase == 25 && phaseOffset <= 5)) correctionOffset = -step;
        else correctionOffset = step / 2.0;
        return new double[]{correctionOffset, correctedMode};
    }

    /**
     * Returns true only after the level of the last 16 g03 entries has stayed below gu174 for more
     * than 2150 ms. Any reading at or above gu174 restarts that wait.
     */
    public boolean m036()
    {
        double threshold = gu174;
        double[] frameArr = new double[16];
        System.arraycopy(mMFile.g03, 170, frameArr, 0, 16);
        double result = mMFile.m559(frameArr);
        if (result >= threshold) { gu181 = System.nanoTime() / 1000000L; }
        else { if (System.nanoTime() / 1000000L - gu181 > 2150L) { return true; } }
        return false;
    }

    /**
     * This keeps the last interpolated sample and the newest raw sample, so the next window starts
     * exactly 231 ms after the previous one.
     */
    public void m037()
    {
        double trf0 = gu206[0][7];
        double trf1 = gu206[1][7];
        double trf2 = gu206[2][7];
        double trf3 = gu206[3][7];
        double trf4 = gu206[4][7];
        double trf = this.gu200;
        this.gu193.clear();
        this.gu194.clear();
        this.gu195.clear();
        this.gu196.clear();
        this.gu197.clear();

        this.gu193.add(trf0);
        this.gu194.add(trf1);
        this.gu195.add(trf2);
        this.gu196.add(trf3);
        this.gu197.add(trf4);

        this.gu193.add(trf);
        this.gu194.add(this.gu201);
        this.gu195.add(this.gu202);
        this.gu196.add(this.gu203);
        this.gu197.add(this.gu204);

        // Setting gu198 to 2 keeps later events out of the first-sample branch.
        this.gu198 = 2;
        this.gu199 = trf0;
    }

    /**
     * The five lists must have equal length, and the first timestamp is the window start.
     */
    public double[][] m038(List<Double> timeList, List<Double> accelXList, List<Double> accelYList, List<Double> accelZList, List<Double> accelMagList)
    {
        double[] trs = m039(timeList);
        double[] trx = m039(accelXList);
        double[] try_ = m039(accelYList);
        double[] trz = m039(accelZList);
        double[] trm = m039(accelMagList);

        double startTime = trs[0];
        // Eight uniform samples, 33 ms apart; index 0 stays zero.
        double[] trt2 = new double[8];
        double[] trx2 = new double[8];
        double[] try2 = new double[8];
        double[] trz2 = new double[8];
        double[] trm2 = new double[8];

        for (int i = 1; i < 8; i++) {
            double target = (double) (i * 33) + startTime;
            int j = 0;
            int next;
            while (true) {
                next = j + 1;
                // dt is always positive here, because trs[j] < target <= trs[next].
                if (!(trs[next] < target)) {
                    break;
                }
                j = next;
            }
            double dt = trs[next] - trs[j];
            double dtl = target - trs[j];
            double frac = dtl / dt;

            trx2[i] = trx[j] + (trx[next] - trx[j]) * frac;
            try2[i] = try_[j] + (try_[next] - try_[j]) * frac;
            trz2[i] = trz[j] + (trz[next] - trz[j]) * frac;
            trm2[i] = trm[j] + (trm[next] - trm[j]) * frac;
            trt2[i] = target;
        }

        return new double[][]{trt2, trx2, try2, trz2, trm2};
    }

    public double[] m039(List<Double> sourceList) {
        int size = sourceList.size();
        double[] array = new double[size];
        for (int i = 0; i < size; i++) {
            // Unboxing throws if any element is null.
            array[i] = sourceList.get(i);
        }
        return array;
    }

}
}
