package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.hardware.SensorEventListener;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

//============================================================
//  mBView   Step Magic View - SurfaceView
//============================================================
class mBView extends SurfaceView implements SurfaceHolder.Callback
{
    Bitmap g04;												                // View background
    int g01 = 100;
    int g02 = 100;

//============================================================
//  mBThread
//============================================================
class mBThread extends Thread implements SensorEventListener, View.OnTouchListener
{
    private boolean g07 = false;
    /**
     * These are copied from mF03 once, when the thread object is built, so later changes to
     * mF03.g02-g06 are not seen here. Every layout value below is computed from these copies.
     */
    int g09 = mF03.g02;
    int g10 = mF03.g03;
    double g11 = mF03.g04;
    double g12 = mF03.g05;
    int g13 = mF03.g06;
    int g14, g15, g16, g17;
    float g18, g19;
    Rect g20;
    RectF g21;
    int g22, g23;
    double g24;
    int g25;
    double g26;
    int g27, g28, g29, g30, g31, g32, g33, g34, g35, g36, g37, g38, g39, g40, g41, g42, g43;
    float g44, g45, g46, g47, g48, g49;
    int g50, g51, g52, g53, g54, g55, g56, g57;
    Path g58;
    Paint g59, g60, g61;
    double g62;
    int g63, g64, g65, g66;
    Paint g67;
    String g68, g69, g70, g71, g72;
    NumberFormat g73, g74, g75;
    int g76, g77, g78, g79, g80, g81, g82;
    double g83;
    int g84, g85, g86, g87, g88, g89, g90, g90a, g91, g92, g93, g94, g95, g96, g97, g98, g99;
    RectF gu00;
    int gu01, gu02, gu03, gu04, gu05, gu06, gu07, gu08, gu09, gu10;
    RectF gu11;
    int gu12, gu13, gu14, gu15, gu16, gu17, gu18, gu19, gu20, gu21, gu22, gu23;
    RectF gu24;
    int gu25, gu26, gu27, gu28, gu29, gu30, gu31, gu32, gu33;
    RectF gu34;
    int gu35, gu36, gu37, gu38, gu39, gu40, gu41;
    Path gu42;
    float gu43, gu44, gu45, gu46, gu47, gu48;
    int gu49, gu50, gu51, gu52;
    boolean gu53, gu54, gu55, gu56, gu57, gu58, gu59, gu60;
    NumberFormat gu61, gu62;
    Paint gu63, gu64;
    Path gu65, gu66;
    Paint gu67, gu68;
    Rect gu69;
    Paint gu72;
    double gu80;
    int gu85, gu86, gu87, gu88, gu89, gu90, gu91, gu92, gu93, gu94, gu95, gu96, gu97, gu98, gu99;
    int gu100, gu101, gu102, gu103, gu104, gu105;
    float gu108;
    int gu109, gu110, gu111;
    float[] gu112, gu113, gu114;
    double gu116, gu117, gu118, gu119;
    Paint gu120, gu121, gu122, gu123, gu124;
    int gu125, gu126, gu127, gu128, gu129, gu130, gu131, gu132, gu133, gu134, gu135, gu136, gu137, gu138;
    TextPaint gu139;
    Paint gu140, gu141;
    double[] gu142;
    double gu143, gu144;
    boolean gu145, gu146, gu147, gu148;
    int gu149, gu763;
    double gu150;
    int gu151;
    double gu152, gu153, gu154, gu155;
    boolean gu157;
    int gu159, gu160, gu161, gu162;
    double gu163, gu164, gu165, gu166;
    boolean gu167;
    double gu168, gu169, gu170, gu171;
    long gu172;
    boolean gu173, gu764;
    double gu174, gu175;
    boolean gu176;
    String gu177;
    long gu178;
    boolean gu179, gu180;
    long gu181;
    boolean gu182, gu183;
    long gu184, gu185;
    double[] gu187;
    int gu188;
    long gu189;
    double gu190, gu191;

    /**
     * Builds every layout value from the sizes copied from mF03 and the font size g14, then sets
     * up paints, loads the frame sheet and avatar assets, and creates g04. Each value reads only
     * fields assigned above it, so moving a line up can make it read a field that is still 0 or
     * null.
     */
    public mBThread(SurfaceHolder g06, Context mContext)
    {
        g14 = mBView.this.getResources().getDimensionPixelSize(R.dimen.myFontSize);		// size of interface text
        g15 = (int) Math.round(g14 * 0.9);												// smaller font size
        // Sizes are scaled by g11 / 160 horizontally and by g12 / 160 vertically. At 160 the
        // numbers are pixels as written; at 320 they double, so g16 = 334 and g17 = 400. The (int)
        // cast truncates, while most later values use Math.round.
        g16 = (int) (g11 * 167.0 / 160.0);
        g17 = (int) (g12 * 200.0 / 160.0);
        // g10 / 2 - g16 / 2 is integer arithmetic done before the float assignment, so half pixels
        // are dropped: g10 = 1080 and g16 = 334 give 373.
        g18 = g10 / 2 - g16 / 2;
        g19 = 0.0F;
        g20 = new Rect(0, 0, g16, g17);
        // g21 is the destination rectangle, the same size as g20, placed at (g18, g19).
        g21 = new RectF(g18, g19, g16 + g18, g17 + g19);
        g22 = 60;
        g23 = 23;
        g24 = 18.4;
        g25 = 2;																		// base stroke width
        g26 = 5.5;
        // g22, g23 and g24 are layout positions in unscaled units. At g11 = g12 = 320, g27 = 120,
        // g28 = 46 and g29 = 156, so g41 = 36.
        g27 = (int) (g22 * g11 / 160.0);
        g28 = (int) (g23 * g12 / 160.0);
        g29 = (int) ((g22 + g24) * g11 / 160.0);
        g30 = g28;
        g31 = g27;
        // Rows g28, g32 and g36 are one and two steps of g26 apart. The step is rounded once and
        // doubled, so both gaps stay equal: with g12 = 320 the step is 11, giving 46, 57 and 68.
        g32 = g30 + (int) Math.round(g26 * g12 / 160.0);
        g33 = g29;
        g34 = g32;
        g35 = g27;
        g36 = g28 + (int) Math.round(g26 * g12 / 160.0) * 2;
        g37 = g29;
        g38 = g36;
        g39 = (int) ((g27 + g29) / 2.0);
        g40 = (int) ((g28 + g36) / 2.0);
        g41 = g29 - g27;
        g42 = g39;
        // g43 sits one and a half times g41 above g17, which is the bottom of the g21 area while
        // g19 is 0.
        g43 = g17 - (int) Math.round(g41 * 1.5);

        // triangle around (g42, g43)
        g44 = (float) g42 - (float) (g41 * 0.28867513459);
        g45 = (float) g43 - (float) (g41 / 2.0);
        g46 = (float) g42 + (float) (g41 * 0.5);
        g47 = g43;
        g48 = (float) g42 - (float) (g41 * 0.28867513459);
        g49 = (float) g43 + (float) (g41 / 2.0);

        // g50-g57 are two vertical segments a quarter of g41 left and right of g42. Each is g41
        // tall and centred on g43.
        g50 = g42 - (int) Math.round(g41 * 0.25);
        g51 = g43 - (int) Math.round(g41 * 0.5);
        g52 = g50;
        g53 = g43 + (int) Math.round(g41 * 0.5);
        g54 = g42 + (int) Math.round(g41 * 0.25);
        g55 = g43 - (int) Math.round(g41 * 0.5);
        g56 = g54;
        g57 = g43 + (int) Math.round(g41 * 0.5);
        g58 = new Path();
        g59 = new Paint();
        g60 = new Paint();
        g61 = new Paint();
        g62 = 2.0;
        g63 = (int) Math.round(g12 * 2.0 / 160.0);
        // Most bottom-aligned positions below count up from g64, including gu91, gu462-gu469,
        // gu521-gu528 and gu587.
        g64 = g09 - g13;
        g65 = g10;
        g66 = g17;
        g67 = new Paint();
        g68 = mBView.this.getContext().getString(R.string.New);
        g69 = mBView.this.getContext().getString(R.string.Total);
        g70 = mBView.this.getContext().getString(R.string.km);
        g71 = mBView.this.getContext().getString(R.string.mi);
        g72 = mBView.this.getContext().getString(R.string.Cal);
        g73 = NumberFormat.getNumberInstance();			// number format for steps
        g74 = NumberFormat.getNumberInstance();			// number format for distance
        g75 = NumberFormat.getNumberInstance();			// number format for calories

        // four columns of the width
        g76 = (int) Math.round(g10 / 8.0);
        // g76-g79 are the centres of four equal columns at 1/8, 3/8, 5/8 and 7/8 of g10. With g10
        // = 1080 they are 135, 405, 675 and 945.
        g77 = (int) Math.round(g10 * 3 / 8.0);
        g78 = (int) Math.round(g10 * 5 / 8.0);
        g79 = (int) Math.round(g10 * 7 / 8.0);

        // g80 starts below g17 by a scaled 16 plus 7.5, plus a quarter of g14. g81 and g82 follow
        // in steps of 1.25 * g14, and 302 repeats this same sum.
        g80 = g17 + (int) Math.round(g12 * 16.0 / 160.0) + (int) Math.round(g12 * 7.5 / 160.0)
                + (int) Math.round(g14 * 0.25);
        g81 = g80 + (int) Math.round(g14 * 1.25);
        g82 = g81 + (int) Math.round(g14 * 1.25);
        g83 = g14 * 0.3333;
        g84 = (int) Math.round(g83 * 1.33333);
        g85 = (int) Math.round(g83 * 2.0);
        g86 = (int) Math.round(g83 * 2.0);
        g87 = (int) Math.round(g83 * 0.5);
        g88 = g76 - (int) Math.round(g14 / 3.0);
        g89 = g82 - (int) Math.round(g14 / 10.0);
        g90 = g88 - (int) Math.round(g14 * 0.5);
        g90a = (int) Math.round(g14 * 0.3);
        g91 = g89 - g90a;
        g92 = g90;
        g93 = g91 - g87;
        g94 = g92 + g86;
        g95 = g91 + g87;
        g96 = g94 - (int) Math.round(g85 / 2.0);
        g97 = g93;
        g98 = g96 + g85;
        g99 = g97 + g84;
        gu00 = new RectF(g96, g97, g98, g99);
        gu01 = g90 + g87;
        gu02 = g93 - 2;
        gu03 = g96;
        gu04 = g99;
        gu05 = g77 - (int) Math.round(g14 / 3.0);
        gu06 = gu05 - (int) Math.round(g14 * 0.5);
        gu07 = gu06;
        gu08 = gu06 + g86;
        gu09 = gu08 - (int) Math.round(g85 / 2.0);
        gu10 = gu09 + g85;
        gu11 = new RectF(gu09, g97, gu10, g99);
        gu12 = gu06 + g87;
        gu13 = gu09;
        gu14 = g88 + (int) Math.round(g14 * 0.5);
        gu15 = g89 + g90a;
        gu16 = gu14;
        gu17 = gu15 - g87;
        gu18 = gu14 + g86;
        gu19 = gu15 + g87;
        gu20 = gu18 - (int) Math.round(g85 / 2.0);
        gu21 = gu20 + g85;
        gu22 = gu19;
        gu23 = gu22 - g84;
        gu24 = new RectF(gu20, gu23, gu21, gu22);
        gu25 = gu14 + g87;
        gu26 = gu17 - 2;
        gu27 = gu20;
        gu28 = gu22 + 2;
        gu29 = gu05 + (int) Math.round(g14 * 0.5);
        gu30 = gu29;
        gu31 = gu29 + g86;
        gu32 = gu31 - (int) Math.round(g85 / 2.0);
        gu33 = gu32 + g85;
        gu34 = new RectF(gu32, gu23, gu33, gu22);
        gu35 = gu29 + g87;
        gu36 = gu32;
        gu37 = g78;
        gu38 = g82;
        gu39 = gu37;
        gu40 = gu38 - g14 / 4;
        gu41 = g14 / 2;
        gu42 = new Path();
        gu43 = gu39 - gu41 + 1;
        gu44 = gu40 + Math.round(gu41 / 4.0);
        gu45 = gu39 + gu41 - 1;
        gu46 = gu40 + Math.round(gu41 / 4.0);
        gu47 = gu39;
        gu48 = gu40 + gu41 * 2;
        gu49 = gu41 / 3;
        gu50 = (int) gu48;
        gu51 = (int) Math.round(g11 * 7.0 / 160.0);
        gu52 = g10 - gu51;
        gu53 = true;
        gu54 = false;
        gu55 = false;
        gu56 = false;
        gu57 = false;
        gu58 = false;
        gu59 = false;
        gu60 = false;
        gu61 = NumberFormat.getNumberInstance();
        gu62 = NumberFormat.getNumberInstance();
        gu63 = new Paint();
        gu64 = new Paint();
        gu65 = new Path();
        gu66 = new Path();
        gu67 = new Paint();
        gu68 = new Paint();
        gu69 = new Rect();
        gu72 = new Paint();
        gu80 = 0.0;

        int statsBottom = (int) (200.0 * g12 / 160.0) + (int) Math.round(g12 * 16.0 / 160.0)
                + (int) Math.round(g12 * 7.5 / 160.0);
        statsBottom += (int) Math.round(g14 * 0.25);
        statsBottom += (int) Math.round(g14 * 1.25);
        statsBottom += (int) Math.round(g14 * 1.25);
        // This rebuilds g82 from the same terms as g80-g82, so gu85 comes out equal to gu48 (gu40
        // + gu41 * 2) and to gu50. Changing one of those sums without the other moves them apart.
        // g14 / 2 * 2 drops an odd pixel: 45 gives 44.
        gu85 = statsBottom - g14 / 4 + g14 / 2 * 2;
        gu86 = gu85 + (int) Math.round(g14 * 1.25) + g90a;
        gu87 = (g64 - gu86 + 1) - ((int) Math.round(g14 * 1.25) + g90a);
        gu88 = (int) Math.round(g14 * 0.375);
        // gu87 is turned back into unscaled units. Above 166 of them, gu89 is capped at the scaled
        // 77.33; otherwise it takes half of gu87. With g12 = 320, the cap applies once gu87
        // exceeds 332 px and gives gu89 = 154.
        if (gu87 / (g12 / 160.0) > 166.0) {
            gu89 = (int) (g12 / 160.0 * 77.33333333333333);
        } else {
            gu89 = gu87 / 2;
        }
        gu90 = gu89 - gu88;
        gu91 = g64 - gu88;
        // gu92..gu91 is an inclusive span of exactly gu90 pixels, and gu93 is its rounded middle.
        // gu101, gu626 and gu633 use the same inclusive form.
        gu92 = gu91 - gu90 + 1;
        gu93 = (int) Math.round((gu91 + gu92) / 2.0);
        gu94 = gu92 - g90a;
        gu95 = gu91 + gu88;
        gu96 = gu92 + gu88;
        gu97 = gu93 + gu88;
        gu98 = gu94 - (int) Math.round(g14 * 1.25);
        gu99 = gu86;
        gu100 = (int) Math.round((gu98 + gu99) / 2.0);
        gu101 = gu98 - gu99 + 1;
        gu102 = gu98 + gu88;
        gu103 = gu99 + gu88;
        gu104 = gu100 + gu88;
        gu105 = 0;
        gu108 = 0;
        gu109 = gu98;
        gu110 = gu91;
        gu111 = 80;
        gu112 = new float[80];
        gu113 = new float[80];
        gu114 = new float[80];
        gu116 = 1.0;
        gu117 = 0.001;
        gu118 = 0.001;
        gu119 = 1.0;
        gu120 = new Paint();
        gu121 = new Paint();
        gu122 = new Paint();
        gu123 = new Paint();
        gu124 = new Paint();
        gu125 = g39;
        gu126 = (g40 + g43) / 2 - (int) Math.round(g24 * g12 / 480.0);
        gu127 = (int) Math.round(g25 * 1.96875 * g12 / 160.0);
        gu128 = gu125 + gu127 * 2;
        gu129 = (int) Math.round((int) Math.round(g25 * 1.6665 * g12 / 160.0) * 1.8);
        gu130 = gu129;
        gu131 = gu125 - gu129;
        gu132 = gu125 + gu129;
        gu133 = gu126 + (int) Math.round(g25 * g12 / 160.0);
        gu134 = gu133 + gu130 * 2;
        gu135 = (int) Math.round(g25 * 0.416625 * g12 / 160.0);
        gu136 = gu130 + gu133;
        gu137 = gu133 - (int) Math.round(g25 * 0.575 * g12 / 160.0);
        gu138 = gu131 + (int) Math.round(gu129 * 3.5);
        gu139 = new TextPaint();
        gu140 = new Paint();
        gu141 = new Paint();
        gu142 = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0,
                1.0};
        gu143 = 0.1;
        gu144 = 0.0;
        gu145 = true;
        gu146 = true;
        gu147 = true;
        gu148 = true;
        gu149 = mF03.g11;
        // The floor of 500 applies even when mF03.g21 is lower, and 923 divides by this value.
        gu763 = Math.max(500, mF03.g21);
        gu150 = mF03.g09;
        gu151 = mF03.g08;
        gu152 = 0.0;
        gu153 = m003(gu149);
        gu154 = m001(gu151);
        gu155 = gu153 * gu150 * gu154 * 0.0003423875827436658;
        gu157 = true;
        gu159 = 26;																		// frames in the animation sheet
        gu160 = 1000;
        gu161 = 0;
        gu162 = 0;
        gu163 = 0.0;
        gu164 = 0.0;
        gu165 = 0.0;
        gu166 = 0.0;
        gu167 = false;
        gu168 = 0.0;
        gu169 = 0.0;
        gu170 = 0.0;
        gu171 = 0.0;
        gu172 = 0L;
        gu173 = true;
        gu764 = true;
        gu174 = 0.5;
        gu175 = 0.5;
        gu176 = true;
        gu177 = mBView.this.getContext().getString(R.string.line1);
        gu178 = 0L;
        gu179 = false;
        gu180 = false;
        gu181 = 0L;
        gu182 = false;
        gu183 = false;
        gu184 = 0L;
        // nanoTime has an arbitrary origin, so gu185 can only be compared with other
        // nanoTime-based values, never with currentTimeMillis.
        gu185 = System.nanoTime() / 1000000L;												// milliseconds
        gu187 = new double[186];
        gu188 = 0;
        gu189 = 0L;
        gu190 = 0.0;
        gu191 = 0.0;
        gu192 = 0.0;
        gu761 = 0.0;
        gu762 = 1.8;
        gu765 = 0.0;
        gu766 = 0.0;
        gu767 = m111(System.currentTimeMillis());
        gu768 = System.getProperty("line.separator");

        // current date split into year, month, day and hour
        s_df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
        gu769 = s_df.format(new GregorianCalendar().getTime());
        // The pattern has fixed-width fields, and the en-US locale keeps ASCII digits, so fixed
        // offsets work: year 0-3, month 5-6, day 8-9, hour 11-12. Changing the pattern moves these
        // offsets.
        gu770 = gu769.substring(0, 4);
        gu771 = gu769.substring(5, 7);
        gu759 = gu769.substring(8, 10);
        gu760 = gu769.substring(11, 13);
        // The name puts the month first, then the year ("s_" + MM + "_" + yyyy + ".txt"), so it is
        // the same for every day of one month.
        gu772 = "s_" + gu771 + "_" + gu770 + ".txt";
        gu773 = m114();
        gu733 = null;
        gu734 = false;
        gu735 = true;
        gu736 = false;
        gu737 = false;
        gu738 = mF03.g14;
        gu739 = gu738;
        gu740 = mF03.g13;
        gu193 = new ArrayList<>();
        gu194 = new ArrayList<>();
        gu195 = new ArrayList<>();
        gu196 = new ArrayList<>();
        gu197 = new ArrayList<>();
        gu198 = 0;
        gu199 = 0.0;
        gu200 = 0.0;
        gu201 = 1.0;
        gu202 = 1.0;
        gu203 = 1.0;
        gu204 = 1.0;
        gu205 = 0L;
        gu206 = new double[8][5];
        gu207 = true;
        gu208 = new double[gu111];
        gu209 = new double[3];
        gu213 = 3.0;
        gu214 = new double[gu111];
        gu215 = new double[3];
        gu216 = 0.0;
        gu219 = 180.0;
        gu220 = 0;
        gu221 = 0;
        gu222 = 0.0;
        gu223 = 0;
        gu224 = 1.0;
        // gu174 was set to 0.5 above, so this always yields 0.1 in the constructor. The 0.83333
        // branch applies only if gu174 is below 0.12 beforehand.
        gu225 = gu174 < 0.12 ? gu174 * 0.83333 : 0.1;
        gu226 = new double[]{1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        gu227 = mF03.g10;
        gu228 = 0.0;
        gu229 = 0.0;
        gu230 = 0.0;
        // gu231 keeps nanoseconds, while gu185 holds milliseconds; the two differ by a factor of
        // 1,000,000.
        gu231 = System.nanoTime();
        gu232 = 0L;
        gu233 = 0L;
        gu234 = 0.7;
        gu235 = mF03.g07;
        gu236 = new double[2500];
        gu237 = new double[2500];
        gu238 = new double[2500];
        gu239 = new double[2500];
        gu240 = new double[2500];
        gu241 = 0;
        gu242 = 1;
        gu243 = 3.0;
        gu244 = 65.0;
        gu245 = 1.0;
        gu246 = 0.7;
        gu247 = m033();
        gu248 = 0.0F;
        gu249 = 0.0F;
        gu250 = g11 * 25.0 / 160.0;
        gu251 = g12 * 25.0 / 160.0;
        gu252 = 0L;
        gu253 = 0L;
        gu254 = 0L;
        gu255 = 0L;
        gu256 = false;
        gu257 = false;
        gu258 = false;
        gu259 = false;
        gu260 = false;
        gu261 = false;
        gu262 = false;
        gu263 = false;
        gu264 = 0;
        gu265 = 0;
        // This is 80 percent of g10, truncated: 1080 gives 864.
        gu266 = (int) (g10 * 0.8);
        gu267 = g09 - g13;
        gu268 = gu266 + 0;
        gu269 = 0 + gu267;
        // Icons below sit on row k at gu270 / 2 + gu270 * k: gu285 on row 1, gu367 on 2, gu408 on
        // 3, gu431 on 4, gu510 on 5, gu443 on 6 and gu330 on 7. With gu267 = 1600, rows are 200
        // tall and row 2 is centred at 500.
        gu270 = gu267 / 8;																// height of a menu row
        gu271 = mBView.this.getContext().getString(R.string.Frequency);
        gu272 = mBView.this.getContext().getString(R.string.Calories);
        gu273 = mBView.this.getContext().getString(R.string.StepLength);
        gu274 = mBView.this.getContext().getString(R.string.Velocity);
        gu275 = mBView.this.getContext().getString(R.string.History);
        gu276 = mBView.this.getContext().getString(R.string.Sensitivity);
        gu277 = mBView.this.getContext().getString(R.string.More);
        gu278 = mBView.this.getContext().getString(R.string.Settings);
        gu279 = gu270 / 2 + (int) Math.round(g14 * 0.75 / 2.0);
        gu280 = g14 * 3;
        gu281 = g14;
        gu282 = new Paint();
        gu283 = g14 / 2;
        gu284 = gu281 + gu283;
        gu285 = gu270 / 2 + g14 / 4 + gu270;
        gu286 = gu284 - (int) (gu283 * 0.85);
        gu287 = gu285 - gu283 * 2;
        gu288 = (int) (gu283 * 0.85) + gu284;
        gu289 = gu285;
        gu290 = gu284;
        gu291 = gu285 - (int) (gu283 * 2.3);
        gu292 = gu284 + (int) (gu283 * 1.85);
        gu293 = gu285 - (int) (gu283 * 0.3);
        gu294 = new Paint();
        gu295 = gu284 + (int) (gu283 * 0.15);
        gu296 = gu285 - (int) (gu283 * 0.65);
        gu297 = (int) (gu283 * 0.35);
        gu298 = gu295 - (int) (gu297 * 0.6);
        gu299 = gu296 - gu297 * 4;
        gu300 = (int) (gu297 * 0.6) + gu295;
        gu301 = gu296;
        gu302 = gu295 - (int) (gu283 * 1.65);
        gu303 = gu285 - (int) (gu283 * 1.6);
        gu304 = (int) (gu283 * 1.25);
        gu305 = new Paint();
        gu306 = new Paint();
        gu307 = g79;
        gu308 = g82;
        gu309 = g79;
        gu310 = gu308 + gu283 / 2;
        gu311 = g79 - (int) (gu283 * 0.85);
        gu312 = gu310 - gu283 * 2;
        gu313 = (int) (gu283 * 0.85) + g79;
        gu314 = gu310;
        gu315 = g79;
        gu316 = gu310 - (int) (gu283 * 2.3);
        gu317 = (int) (gu283 * 1.85) + g79;
        gu318 = gu310 - (int) (gu283 * 0.3);
        gu319 = g79 + (int) (gu283 * 0.15);
        gu320 = gu310 - (int) (gu283 * 0.65);
        gu321 = gu319 - (int) (gu297 * 0.6);
        gu322 = gu320 - gu297 * 4;
        gu323 = (int) (gu297 * 0.6) + gu319;
        gu324 = gu320;
        gu325 = gu319 - (int) (gu283 * 1.65);
        gu326 = gu310 - (int) (gu283 * 1.6);
        gu327 = new Paint();
        gu328 = (int) Math.round(g14 * 0.875 / 2.0);
        gu329 = gu281 + g14 / 2;
        gu330 = gu270 / 2 + gu270 * 7;
        gu331 = new Paint();
        gu332 = (int) Math.round(gu328 * 0.42350000000000004);

        // points around the circle at (gu329, gu330), 60 degrees apart
        gu333 = gu329 + (int) Math.round(gu328 * 1.1) + gu332;
        gu334 = gu330;
        gu335 = gu329 - (int) Math.round(gu328 * 1.1) - gu332;
        gu336 = gu334;
        gu337 = gu329 + (int) Math.round((gu328 * 1.1 + gu332) * 0.5);
        // 0.5 and 0.8660254 are the cosine and sine of 60 degrees, so gu333-gu344 lie at about the
        // same distance, gu328 * 1.1 + gu332, from (gu329, gu330).
        gu338 = gu330 + (int) Math.round((gu328 * 1.1 + gu332) * 0.8660254);
        gu339 = gu329 - (int) Math.round((gu328 * 1.1 + gu332) * 0.5);
        gu340 = gu330 + (int) Math.round((gu328 * 1.1 + gu332) * 0.8660254);
        gu341 = gu329 - (int) Math.round((gu328 * 1.1 + gu332) * 0.5);
        gu342 = gu330 - (int) Math.round((gu328 * 1.1 + gu332) * 0.8660254);
        gu343 = gu329 + (int) Math.round((gu328 * 1.1 + gu332) * 0.5);
        gu344 = gu330 - (int) Math.round((gu328 * 1.1 + gu332) * 0.8660254);
        gu345 = new Paint();
        gu346 = g14 / 4;
        gu347 = gu281 + gu346;
        gu348 = gu270 / 2 - gu346;
        gu349 = gu346 * 3 + gu281;
        gu350 = gu270 / 2 + gu346;
        gu351 = gu281;
        gu352 = gu348;
        gu353 = gu281;
        gu354 = gu270 / 2;
        gu355 = gu346 * 2 + gu281;
        gu356 = gu348;
        gu357 = gu355;
        gu358 = gu350;
        gu359 = gu281 + gu346 * 4;
        gu360 = gu270 / 2;
        gu361 = gu359;
        gu362 = gu350;
        gu363 = new Paint();
        gu364 = new Paint();
        gu365 = new Paint();
        gu366 = gu281 + g14 / 2;
        gu367 = gu270 / 2 + gu270 * 2 - (int) Math.round(g14 * 0.4);
        // These offsets are in 1/1390 of g14: with g14 = 45, 405 / 1390 gives 13 px.
        gu368 = gu366 - (int) Math.round(g14 * 22 / 1390.0);
        gu369 = gu367 - (int) Math.round(g14 * 405 / 1390.0);
        gu370 = gu366 - (int) Math.round(g14 * 511 / 1390.0);
        gu371 = gu367 + (int) Math.round(g14 * 315 / 1390.0);
        gu372 = gu366 - (int) Math.round(g14 * 650 / 1390.0);
        gu373 = gu367 + (int) Math.round(g14 * 220 / 1390.0);
        gu374 = gu366 - (int) Math.round(g14 * 313 / 1390.0);
        gu375 = gu367 + (int) Math.round(g14 * 449 / 1390.0);
        gu376 = (int) Math.round(g14 / 1390.0 * 193.14);
        gu377 = gu366 + (int) Math.round(g14 * 43 / 1390.0);
        gu378 = gu367 - (int) Math.round(g14 * 548 / 1390.0);
        gu379 = gu366 + (int) Math.round(g14 * 408 / 1390.0);
        gu380 = gu367 + (int) Math.round(g14 * 399 / 1390.0);
        gu381 = gu366 + (int) Math.round(g14 * 251 / 1390.0);
        gu382 = gu367 + (int) Math.round(g14 * 459 / 1390.0);
        gu383 = gu366 + (int) Math.round(g14 * 595 / 1390.0);
        gu384 = gu367 + (int) Math.round(g14 * 313 / 1390.0);
        gu385 = gu366 - (int) Math.round(g14 * 178 / 1390.0);
        gu386 = gu367 - (int) Math.round(g14 * 570 / 1390.0);
        gu387 = gu366 + (int) Math.round(g14 * 373 / 1390.0);
        gu388 = gu367 + (int) Math.round(g14 * 860 / 1390.0);
        gu389 = new Paint();
        gu390 = new Paint();
        gu391 = gu281;
        gu392 = gu367 + g14;
        gu393 = g14 + gu281;
        gu394 = gu392;
        gu395 = gu281 + g90a;
        gu396 = gu392 - g90a;
        gu397 = gu395;
        gu398 = gu392 + g90a;
        gu399 = gu393 - g90a;
        gu400 = gu392 - g90a;
        gu401 = gu399;
        gu402 = gu392 + g90a;
        gu403 = new Paint();
        gu404 = new Paint();
        gu405 = new Paint();
        gu406 = new Paint();
        gu407 = gu281 + g14 / 2;
        gu408 = gu270 / 2 + gu270 * 3 + (int) Math.round(g14 * 0.15);
        gu409 = g14 / 2;
        gu410 = g63;
        gu411 = gu407 + (int) Math.round(g14 * 0.6);
        gu412 = gu408 - (int) Math.round(g14 * 0.6);
        // 1.4142135623 is √2, so moving both coordinates by this amount shifts the point g63 * 2
        // along a 45-degree diagonal.
        gu413 = gu407 + (int) Math.round(g63 * 1.4142135623);
        gu414 = gu408 + (int) Math.round(g63 * 1.4142135623);
        gu415 = gu411 + g63 * 2;
        gu416 = gu412 - g63 * 2;
        gu417 = gu407 - (int) Math.round(g14 * 0.75);
        gu418 = gu408 + g14 / 2;
        gu419 = gu407 + (int) Math.round(g14 * 0.75);
        gu420 = gu418;
        gu421 = gu407;
        gu422 = gu408 + g14;
        // 0.4330127 is √3 / 4.
        gu423 = gu421 - (int) Math.round(g14 * 0.4330127);
        gu424 = gu408 + (int) Math.round(g14 * 0.25);
        gu425 = gu407 + (int) Math.round(g14 * 0.4330127);
        gu426 = gu424;
        gu427 = new Paint();
        gu428 = g63;
        gu429 = g14 / 4;
        gu430 = gu281 + (int) Math.round(gu428 / 2.0);
        gu431 = gu270 / 2 + gu270 * 4 + g14 / 2;
        gu432 = gu430 + gu428;
        gu433 = gu431 - gu429 * 2;
        gu434 = gu432 + gu428 * 3;
        gu435 = gu431;
        gu436 = gu434 + gu428;
        gu437 = gu433 - gu429;
        gu438 = gu436 + gu428 * 3;
        gu439 = gu431;
        gu440 = gu438 + gu428;
        gu441 = gu437 - gu429;
        gu442 = (int) Math.round(g14 * 1.5 / 10.0);
        gu443 = gu270 / 2 + gu270 * 6;
        gu444 = gu442 / 2 + gu281;
        gu445 = g14 / 2 + gu281;
        gu446 = gu281 + g14 - gu442 / 2;
        gu447 = gu329 - (int) Math.round(g24 * g11 / 160.0 / 2.0);
        gu448 = gu329 + (int) Math.round(g24 * g11 / 160.0 / 2.0);
        gu449 = gu329;
        gu450 = gu449;
        gu451 = gu280;
        gu452 = g32;
        gu453 = g32;
        gu454 = g32 - (int) Math.round(g24 * g12 / 160.0 / 2.0);
        gu455 = gu452 + (int) Math.round(g24 * g12 / 160.0 / 2.0);
        gu456 = gu88 + gu452;
        gu457 = gu452 * 2;
        gu458 = g64 - gu457;
        gu459 = gu458 - g14 * 10;
        gu460 = (int) Math.round(gu459 / 5.0);
        gu461 = (int) Math.round(gu460 / 3.0);
        // gu462 to gu469 step up from g64 by one to five fifths of gu458, so gu469 equals gu457
        // exactly.
        gu462 = g64 - (int) Math.round(gu458 * 1 / 5.0);
        gu463 = (int) Math.round((g64 + gu462) / 2.0);
        gu464 = gu463 + (int) Math.round(gu461 / 2.0) + (int) Math.round(g14 * 0.75);
        gu465 = gu463 - (int) Math.round(gu461 / 2.0) - (int) Math.round(g14 * 0.25);
        gu466 = g64 - (int) Math.round(gu458 * 2 / 5.0);
        gu467 = g64 - (int) Math.round(gu458 * 3 / 5.0);
        gu468 = g64 - (int) Math.round(gu458 * 4 / 5.0);
        gu469 = g64 - gu458;
        gu470 = false;
        gu471 = gu281;
        gu473 = g65 - g14;
        gu475 = false;
        gu478 = false;
        gu485 = false;
        gu492 = false;
        gu496 = false;
        gu497 = true;
        gu498 = new Paint();
        gu499 = (int) Math.round(g12 * 8.5 / 160.0);
        gu500 = g65 - (int) Math.round(g14 / 2.0);
        gu501 = gu500 - gu499 * 2;
        gu502 = gu500 - gu499;
        gu503 = (int) Math.round(g17 * 0.1);
        gu504 = g17;
        gu505 = gu504 - gu503;
        gu506 = gu504 - gu499;
        gu507 = (int) Math.round(g12 * 5.0 / 160.0);
        gu508 = gu504 - gu507;
        gu509 = gu504;
        gu510 = gu270 / 2 + gu270 * 5 + (int) Math.round(g14 * 0.25);
        gu511 = gu281 + g14 / 2;
        gu512 = gu511 - gu499;
        gu513 = gu511 + gu499;
        gu514 = gu510 - g14;
        gu515 = gu514 + (int) Math.round(g12 * 5.0 / 160.0);
        gu516 = mF03.g12;
        gu517 = false;
        gu518 = gu280;
        gu519 = g64 - gu457;
        // Each of gu521-gu528 is rounded from its own exact multiple of gu520, so rounding errors
        // do not add up. A ninth step would land on gu457 (gu529).
        gu520 = gu519 / 9.0;
        gu521 = g64 - (int) Math.round(gu520);
        gu522 = g64 - (int) Math.round(gu520 * 2.0);
        gu523 = g64 - (int) Math.round(gu520 * 3.0);
        gu524 = g64 - (int) Math.round(gu520 * 4.0);
        gu525 = g64 - (int) Math.round(gu520 * 5.0);
        gu526 = g64 - (int) Math.round(gu520 * 6.0);
        gu527 = g64 - (int) Math.round(gu520 * 7.0);
        gu528 = g64 - (int) Math.round(gu520 * 8.0);
        gu529 = gu457;
        gu530 = false;
        gu742 = true;
        gu531 = false;
        gu532 = true;
        gu533 = "";
        gu534 = "";
        gu535 = "";
        gu536 = 34.56;
        gu537 = 0;
        gu538 = false;
        gu539 = new double[35];
        gu540 = 3;
        gu774 = 0;
        gu541 = false;
        gu542 = null;
        gu543 = null;
        gu544 = null;
        gu545 = null;
        gu546 = new String[]{"", ""};
        gu547 = "";
        gu548 = "";
        gu549 = "";
        gu550 = 0.0;
        gu551 = 0.0;
        gu552 = 0.0;
        gu553 = 0.0;
        gu554 = 0.0;
        gu555 = 0.0;
        gu556 = 0.0;
        gu557 = 0.0;
        gu558 = 0;
        gu559 = false;
        gu560 = false;
        gu561 = false;
        gu562 = false;
        gu563 = false;
        gu564 = false;
        gu565 = false;
        gu775 = false;
        gu566 = false;
        gu567 = false;
        gu568 = gu280 - g14;
        gu569 = (int) Math.round(g65 / 2.0);
        gu570 = g65 - gu280 + g14;
        gu571 = gu568 / 2 - (int) Math.round(g24 * g11 / 160.0 / 2.0);
        gu572 = gu568 / 2 + (int) Math.round(g24 * g11 / 160.0 / 2.0);
        gu573 = gu568 / 2;
        gu574 = gu568 / 2;
        // The two rectangles meet at gu569, half of g65, leaving a gap of round(g11 / 160) on each
        // side: 2 px each at g11 = 320.
        gu575 = new RectF(gu568, 0.0F, gu569 - (int) Math.round(g11 / 160.0), gu457);
        gu576 = new RectF(gu569 + (int) Math.round(g11 / 160.0), 0.0F, gu570, gu457);
        gu577 = g14 / 2;
        gu578 = gu569 - gu568 - g15;
        gu579 = gu568 + (int) Math.round(g15 / 2.0);
        gu580 = gu570 - gu569 - g15;
        gu581 = gu569 + (int) Math.round(g15 / 2.0);
        gu582 = g65 - g14;
        gu583 = (int) Math.round(g14 * 1.0263 / 10.0);
        gu584 = (int) Math.round(gu457 / 2.0);
        gu585 = gu584 - (int) Math.round(g14 * 0.7714 / 2.0) + gu583 / 2;
        gu586 = gu584 + (int) Math.round(g14 * 0.7714 / 2.0) - gu583 / 2;

        // vertical shift that moves the elements near gu40 to the bottom edge
        gu587 = g64 - gu41 * 2 - gu40;
        gu588 = gu40 + gu587;
        gu589 = new Path();
        gu590 = gu44 + gu587;
        gu591 = gu46 + gu587;
        gu592 = gu48 + gu587;
        gu593 = gu310 + gu587;
        gu594 = gu312 + gu587;
        gu595 = gu314 + gu587;
        gu596 = gu316 + gu587;
        gu597 = gu318 + gu587;
        gu598 = gu320 + gu587;
        gu599 = gu322 + gu587;
        gu600 = gu324 + gu587;
        gu601 = gu326 + gu587;
        gu602 = g89 + gu587;
        gu603 = g91 + gu587;
        gu604 = g93 + gu587;
        gu605 = g95 + gu587;
        gu606 = new RectF(gu09, g97 + gu587, gu10, g99 + gu587);
        gu607 = gu02 + gu587;
        gu608 = gu04 + gu587;
        gu609 = gu15 + gu587;
        gu610 = gu17 + gu587;
        gu611 = gu19 + gu587;
        gu612 = new RectF(gu32, gu23 + gu587, gu33, gu22 + gu587);
        gu613 = gu26 + gu587;
        gu614 = gu28 + gu587;
        gu615 = g76;
        gu616 = (gu310 + gu40) / 2 + gu587;
        gu617 = gu615 + (int) Math.round(gu409 * 0.27);
        gu618 = gu616 - (int) Math.round(gu409 * 0.7);
        gu619 = gu615 + (int) Math.round(gu409 * 0.65);
        gu620 = gu616 + (int) Math.round(gu409 * 0.45);
        gu621 = gu588 + g14 / 4;
        gu622 = gu621 - (int) Math.round(g15 * 1.25);
        gu623 = gu622 - (int) Math.round(g15 * 1.25);
        gu627 = gu623 - g15 - gu457 + 1 - gu457;
        gu628 = (int) Math.round(gu627 / (g12 / 160.0));
        // gu628 is gu627 in unscaled units (divided by g12 / 160); m044 receives both forms and
        // g12.
        gu629 = m044(gu627, gu628, g12);
        gu630 = (int) Math.round(g65 * 0.5);
        gu631 = g65 - (int) Math.round(g15 / 8.0);
        gu632 = gu623 - g15 - gu629;
        gu633 = gu632 - gu457 + 1;
        gu634 = (int) Math.round((gu632 + gu633) / 2.0);
        gu635 = new RectF(gu630, gu633, gu631, gu632);
        gu636 = gu631 - gu630 - g15;
        gu637 = gu630 + (int) Math.round(g15 / 2.0);
        gu638 = gu630 - g15;
        gu639 = (int) Math.round(g15 / 2.0);
        gu640 = new RectF(g15 / 2, gu457 + g15 / 2, g65 - g15 / 2, gu633 - g15 / 2);
        gu655 = NumberFormat.getNumberInstance();
        gu656 = NumberFormat.getNumberInstance();
        gu664 = (int) Math.round(g25 * g12 / 160.0);
        gu670 = new TextPaint();
        gu672 = new GregorianCalendar();
        // Taken once from the default locale at construction; a later locale change is not picked
        // up here.
        gu673 = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        gu676 = new boolean[31];
        gu677 = 1;
        gu678 = 1;
        gu679 = 2020;
        gu680 = false;
        gu681 = false;
        gu682 = new ArrayList<>();
        gu683 = 0;
        gu684 = 0;
        gu685 = 0;
        gu686 = 0;
        gu687 = false;
        gu688 = false;
        gu776 = 0.0F;
        gu777 = 0.0F;
        gu778 = (float) (g11 * 100.0 / 160.0);
        gu779 = (float) (g12 * 100.0 / 160.0);
        gu780 = false;
        gu781 = false;
        gu782 = false;
        gu783 = false;
        gu784 = false;
        gu785 = false;
        gu689 = 100;
        gu690 = new float[100];
        gu691 = new float[100];
        gu692 = 1.0;
        gu693 = 0.001;
        gu694 = new double[100];
        gu695 = new double[3];
        gu699 = 1e-06;
        gu700 = gu52;
        gu710 = g10;
        gu720 = false;
        gu721 = false;
        gu722 = false;
        gu723 = false;
        gu724 = false;
        gu725 = false;
        gu726 = false;
        gu727 = false;
        gu728 = false;
        gu786 = new double[10000];
        // With gu247 = 24, the result is 1.07663. Math.round returns a long, and the int cast
        // wraps once gu247 passes about 478,000.
        gu729 = (int) Math.round(gu247 / 24.0 * 1.07663 * 100000.0) / 100000.0;		// rounded to 5 decimals
        gu787 = 0;
        gu788 = 0;
        gu789 = false;
        gu790 = false;
        gu791 = Math.round(g18 + g16);
        gu792 = (int) Math.round((gu501 + gu791) / 2.0);
        gu793 = g40 + (int) Math.round(g14 * 0.375);
        gu753 = new Paint();
        gu794 = gu793 + g14 + g41;
        // gu795 is a square 2 * g41 wide centred on (gu792, gu794). gu792 lies halfway between
        // gu501 and gu791, the rounded right edge of g21.
        gu795 = new RectF(gu792 - g41, gu794 - g41, gu792 + g41, gu794 + g41);
        // gu164 is still 0.0 here, so only gu773 counts. gu763 is at least 500, so the divisor is
        // never zero. Example: gu773 = 100 gives 100 * 360 / 500 = 72; any result under 15 is
        // raised to 15.
        gu796 = Math.max(15.0F, (float) ((gu164 * 2.0 + gu773) * 360.0) / gu763);
        gu797 = false;
        gu798 = false;
        gu799 = true;
        gu800 = false;
        gu801 = false;
        gu802 = "";
        gu803 = "";
        gu804 = new GregorianCalendar();
        gu805 = 0;
        gu807 = 24;
        gu808 = new double[30];
        gu809 = 45;
        gu810 = false;
        gu811 = false;
        gu812 = false;
        gu813 = false;
        gu814 = false;
        gu815 = false;
        gu816 = false;
        gu817 = new GregorianCalendar();
        // m042 runs before the paints below get colours and sizes, and before g08, gu733 and the
        // values from 1124 on are assigned. Whatever it reads must already be set above this line.
        m042();

        // paints and number formats
        g67.setTextSize(g14);
        g67.setColor(Color.rgb(250, 250, 250));
        g67.setTextAlign(Paint.Align.CENTER);
        g67.setAntiAlias(true);
        g73.setGroupingUsed(true);
        // Separators follow the default locale. HALF_UP prints 2.5 as "3". Digits beyond the
        // ten-integer limit are dropped from the left rather than widening the output.
        g73.setRoundingMode(RoundingMode.HALF_UP);
        g73.setMaximumFractionDigits(0);
        g73.setMaximumIntegerDigits(10);
        g74.setGroupingUsed(true);
        g74.setRoundingMode(RoundingMode.HALF_UP);
        g74.setMaximumFractionDigits(3);
        g74.setMaximumIntegerDigits(8);
        g75.setGroupingUsed(true);
        g75.setRoundingMode(RoundingMode.HALF_UP);
        // With one fraction digit, 1.25 prints as "1.3".
        g75.setMaximumFractionDigits(1);
        g75.setMaximumIntegerDigits(10);
        gu42.moveTo(gu43, gu44);
        gu42.lineTo(gu45, gu46);
        gu42.lineTo(gu47, gu48);
        gu42.close();
        gu61.setGroupingUsed(true);
        gu61.setRoundingMode(RoundingMode.HALF_UP);
        gu61.setMaximumFractionDigits(1);
        gu62.setGroupingUsed(true);
        gu62.setRoundingMode(RoundingMode.HALF_UP);
        gu62.setMaximumFractionDigits(0);
        gu63.setTextSize(g14);
        gu63.setColor(Color.rgb(255, 110, 40));
        gu63.setTextAlign(Paint.Align.LEFT);
        gu63.setAntiAlias(true);
        gu64.setTextSize(g14);
        gu64.setColor(Color.rgb(51, 255, 255));
        gu64.setTextAlign(Paint.Align.LEFT);
        gu64.setAntiAlias(true);
        // gu108 is 0 at both ends, so both gradients are vertical: gu67 runs from gu100 to gu109
        // (gu98), and gu68 from gu93 to gu110 (gu91). Points beyond the ends take the end colours.
        // They are built only after all these positions are assigned.
        gu67.setShader(new LinearGradient(gu108, gu100, gu108, gu109, Color.rgb(255, 110, 40),
                Color.rgb(176, 76, 28), Shader.TileMode.CLAMP));
        gu67.setStyle(Paint.Style.FILL);
        gu68.setShader(new LinearGradient(gu108, gu93, gu108, gu110, Color.rgb(51, 255, 255),
                Color.rgb(0, 87, 87), Shader.TileMode.CLAMP));
        gu68.setStyle(Paint.Style.FILL);
        // The width comes from the fixed text "4,000" at size g14, not from what gu61 or gu62
        // print in the current locale. gu71 reserves that width plus a quarter of g14 at the right
        // edge.
        gu63.getTextBounds("4,000", 0, 5, gu69);
        gu70 = gu69.width();
        gu71 = g65 - gu70 - (int) Math.round(g14 * 0.25);
        gu72.setTextSize(g14);
        gu72.setColor(Color.rgb(0, 0, 0));
        gu72.setTextAlign(Paint.Align.LEFT);
        gu72.setAntiAlias(true);
        gu73 = (int) Math.round(g14 * 0.25);
        gu74 = gu50 + (int) Math.round(g14 * 1.25);
        gu75 = mBView.this.getContext().getString(R.string.CalPerH);
        gu76 = (int) Math.round(g14 * 0.25);
        gu77 = gu98 + (int) Math.round(g14 * 1.25);
        gu78 = mBView.this.getContext().getString(R.string.Acceleration);
        gu79 = gu98 + gu88;
        gu81 = gu71 - (int) Math.round(g14 * 0.25);
        gu82 = gu79 - g14;
        gu83 = g65;
        gu84 = gu79 + g90a;
        gu106 = gu81;
        gu107 = gu81 - gu105 + 1;
        // The spacing puts the first x at gu108 and the last at gu108 + gu107 - 1. With gu105 and
        // gu108 both 0, that last x is gu81. gu111 must be at least 2, or this divides by zero.
        gu115 = (float) (gu107 - 1) / (gu111 - 1);
        // gu112, gu113 and gu114 are sized by the literal 80, so gu111 must stay 80 for this loop
        // to stay inside them.
        for (int i = 0; i < gu111; i++) {
            gu112[i] = gu108 + i * gu115;
            gu114[i] = gu110;
            gu113[i] = gu109;
        }
        gu122.setColor(Color.rgb(52, 59, 69));
        gu123.setColor(Color.rgb(250, 250, 250));
        gu123.setStyle(Paint.Style.STROKE);
        gu123.setStrokeWidth((int) Math.round(g25 * 1.15 * g12 / 160.0));
        gu123.setAntiAlias(true);
        gu124.setColor(Color.rgb(150, 150, 150));
        gu124.setStyle(Paint.Style.STROKE);
        gu124.setStrokeWidth((int) Math.round(g25 * 1.15 * g12 / 160.0));
        gu124.setAntiAlias(true);
        gu139.setColor(Color.rgb(250, 250, 250));
        gu139.setTextSize(g14);
        gu139.setAntiAlias(true);
        gu140.setColor(Color.rgb(250, 250, 250));
        gu140.setStrokeWidth((int) Math.round(g25 * g12 / 160.0));
        g59.setColor(Color.rgb(250, 250, 250));
        g59.setStyle(Paint.Style.STROKE);
        g59.setStrokeWidth((int) Math.round(g25 * 1.5 * g12 / 160.0));
        g59.setAntiAlias(true);
        g60.setColor(Color.rgb(250, 250, 250));
        g60.setStyle(Paint.Style.FILL_AND_STROKE);
        g60.setAntiAlias(true);
        // The triangle's left edge is g41 tall and lies 0.28867513459 (1/(2√3)) of g41 left of
        // g42; its tip is half of g41 to the right. With g41 = 36, that is about 10 px left and 18
        // px right.
        g58.moveTo(g44, g45);
        g58.lineTo(g46, g47);
        g58.lineTo(g48, g49);
        g58.close();
        g61.setColor(Color.rgb(250, 250, 250));
        g61.setStrokeWidth((int) Math.round(g41 * 0.3));
        gu120.setColor(Color.rgb(155, 155, 155));
        gu120.setStrokeWidth(0.0F);
        gu121.setColor(Color.rgb(0, 0, 0));
        gu121.setAntiAlias(true);
        gu141.setTextSize(g14);
        gu141.setColor(Color.rgb(51, 51, 51));
        gu141.setAntiAlias(true);
        gu282.setColor(Color.rgb(244, 161, 66));
        gu294.setColor(Color.rgb(250, 250, 250));
        gu294.setStrokeWidth(gu283);
        gu305.setColor(Color.rgb(0, 0, 0));
        gu305.setStrokeWidth(gu283);
        gu306.setColor(Color.rgb(0, 0, 0));
        gu306.setStrokeWidth((int) Math.round(g25 * g12 / 160.0));
        gu327.setColor(Color.rgb(192, 192, 192));
        gu327.setStyle(Paint.Style.STROKE);
        gu327.setStrokeWidth((int) Math.round(gu328 * 1.1));
        gu327.setAntiAlias(true);
        gu331.setColor(Color.rgb(250, 250, 250));
        gu331.setAntiAlias(true);
        gu345.setColor(Color.rgb(31, 186, 62));
        gu345.setStyle(Paint.Style.STROKE);
        gu345.setStrokeWidth(g63 * 2);
        gu345.setAntiAlias(true);
        gu363.setColor(Color.rgb(21, 199, 234));
        gu364.setColor(Color.rgb(21, 199, 234));
        gu365.setColor(Color.rgb(21, 199, 234));
        gu389.setColor(Color.rgb(250, 250, 250));
        gu390.setColor(Color.rgb(21, 199, 234));
        gu363.setStyle(Paint.Style.STROKE);
        gu364.setStyle(Paint.Style.STROKE);
        gu389.setStyle(Paint.Style.STROKE);
        gu390.setStyle(Paint.Style.STROKE);
        gu363.setStrokeWidth((int) Math.round(g14 * 0.24172661870503598));
        gu364.setStrokeWidth((int) Math.round(g14 * 0.1916546762589928));
        gu389.setStrokeWidth((int) Math.round(g14 * 0.052497841726618706));
        gu390.setStrokeWidth((int) Math.round(g14 * 0.1));
        gu363.setAntiAlias(true);
        gu364.setAntiAlias(true);
        gu365.setAntiAlias(true);
        gu389.setAntiAlias(true);
        gu390.setAntiAlias(true);
        gu403.setColor(Color.rgb(242, 84, 104));
        gu403.setStyle(Paint.Style.STROKE);
        gu403.setStrokeWidth(g63 * 2);
        gu403.setAntiAlias(true);
        gu404.setColor(Color.rgb(242, 84, 104));
        gu404.setAntiAlias(true);
        gu405.setColor(Color.rgb(250, 250, 250));
        gu405.setStyle(Paint.Style.STROKE);
        gu405.setStrokeWidth(g63 * 2);
        gu405.setAntiAlias(true);
        gu406.setColor(Color.rgb(250, 250, 250));
        gu406.setStyle(Paint.Style.STROKE);
        gu406.setStrokeWidth(g63 * 4);
        gu406.setAntiAlias(true);
        gu427.setColor(Color.rgb(244, 161, 66));
        gu427.setStyle(Paint.Style.STROKE);
        gu427.setStrokeWidth(g63 * 2);
        gu427.setAntiAlias(true);
        // The parameter shadows the field of the same name, so "this." is needed here.
        this.g06 = g06;
        this.mContext = mContext;

        // animation sheet: gu159 frames side by side
        AssetManager assets = mBView.this.getResources().getAssets();
        try {
            // The asset name depends on gu738, copied from mF03.g14; gu739 starts equal to it.
            g08 = BitmapFactory.decodeStream(new BufferedInputStream(assets.open("testing_26frames_" + gu738
                    + ".png")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each of the gu159 frames is scaled to exactly g16 by g17, so g20 (0, 0, g16, g17) covers
        // one frame, and shifting it by a multiple of g16 selects another. With g16 = 334, the
        // 26-frame sheet becomes 8684 px wide. g16 and g17 must be at least 1, or
        // createScaledBitmap throws.
        g08 = Bitmap.createScaledBitmap(g08, g16 * gu159, g17, true);
        try {
            gu733 = BitmapFactory.decodeStream(gu732 = new BufferedInputStream(mBView.this.getResources()
                    .getAssets().open("testing_avatar_0.png")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // g01 and g02 are 100 each at this point. RGB_565 stores no alpha.
        mBView.this.g04 = Bitmap.createBitmap(mBView.this.g01, mBView.this.g02, Bitmap.Config.RGB_565);
        gu498.setColor(Color.rgb(31, 186, 62));
        gu589.moveTo(gu43, gu590);
        gu589.lineTo(gu45, gu591);
        gu589.lineTo(gu47, gu592);
        gu589.close();
        gu641 = gu623 - g15 * 2;
        gu642 = gu632 + g15;
        gu643 = (int) Math.round((gu641 + gu642) * 0.5);
        gu644 = gu641 - gu642 + 1;
        // g67 is switched to g15 only for this measurement and set back to g14 at 1155. Anything
        // that draws or measures with g67 in between uses the smaller size.
        g67.setTextSize(g15);
        g67.getTextBounds("4,444", 0, 5, gu69);
        gu645 = gu69.width();
        gu646 = gu645 + (int) Math.round(g15 * 0.25);
        gu647 = (int) Math.round(g15 * 0.375);
        gu648 = gu642 + gu647;
        gu649 = gu643 + gu647;
        gu650 = gu641 + gu647;
        // gu624 is the integer midpoint of gu641 and gu623 - gu647.
        gu624 = (gu641 + (gu623 - gu647)) / 2;
        gu625 = gu624 - g15 / 2 - (int) Math.round(g15 * 1.5);
        gu626 = gu625 - gu457 + 1;
        gu651 = gu646;
        gu652 = gu52 - gu646 + 1;
        // gu652 = gu52 - gu646 + 1, so the x positions run from gu646 to exactly gu52. gu689 must
        // match the length of gu690, gu691 and gu694 (100) and be at least 2.
        gu653 = (float) (gu652 - 1) / (gu689 - 1);
        gu654 = gu646;
        gu657 = (int) Math.round((gu646 + gu52) * 0.5);
        gu658 = (int) Math.round((gu657 - gu651) * 0.5);
        // This is the same split as gu575 and gu576, centred on gu657.
        gu659 = new RectF(gu657 - gu658, gu643, gu657 - (int) Math.round(g11 / 160.0), gu641);
        gu660 = new RectF(gu657 + (int) Math.round(g11 / 160.0), gu643, gu657 + gu658, gu641);
        gu661 = (int) Math.round((gu643 + gu641) * 0.5);
        gu662 = gu657 - (int) Math.round((gu658 + (int) Math.round(g11 / 160.0)) * 0.5) - g14 / 3;
        gu663 = gu657 - (int) Math.round((gu658 + (int) Math.round(g11 / 160.0)) * 0.5) + g14 / 3;
        gu665 = gu661 - g14 / 3;
        gu666 = gu661 + g14 / 3;
        gu667 = gu657 + (int) Math.round((gu658 + (int) Math.round(g11 / 160.0)) * 0.5);
        gu668 = gu667 - g14 / 3;
        gu669 = gu667 + g14 / 3;
        g67.setTextSize(g14);
        for (int i = 0; i < gu689; i++) {
            gu690[i] = gu654 + i * gu653;
            gu691[i] = gu641;
        }
        gu655.setGroupingUsed(true);
        gu655.setRoundingMode(RoundingMode.HALF_UP);
        gu655.setMaximumFractionDigits(1);
        gu656.setGroupingUsed(true);
        gu656.setRoundingMode(RoundingMode.HALF_UP);
        gu670.setColor(Color.rgb(250, 250, 250));
        gu670.setTextSize(g15);
        gu670.setAntiAlias(true);

        // weekday of the first day of the month and the month length
        gu672.set(Calendar.DAY_OF_MONTH, 1);
        // gu672 holds the time of construction. Moving it to day 1 keeps the month and year, so
        // this is the weekday of the 1st (Calendar.SUNDAY = 1 to SATURDAY = 7), and gu675 is 28 to
        // 31.
        gu674 = gu672.get(Calendar.DAY_OF_WEEK);
        gu675 = gu672.getActualMaximum(Calendar.DAY_OF_MONTH);
        gu753.setColor(Color.rgb(250, 250, 250));
        gu753.setStyle(Paint.Style.STROKE);
        gu753.setStrokeWidth((int) Math.round(g25 * 1.5 * g12 / 160.0));
        gu753.setAntiAlias(true);
        gu754 = gu457 * 4 + g14;
        gu755 = gu624;
        gu756 = gu646 + g15 / 2;
        gu757 = gu756;
        gu758 = g65 - g15 / 2;
    }
}
}
