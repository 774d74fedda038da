package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEventListener;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.Layout;
import android.text.StaticLayout;
import androidx.core.content.ContextCompat;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Surface view whose drawing runs on one inner thread held in a static field. The thread is
 * started when the surface is created and joined when the surface is destroyed.
 */
class mBView extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * Static, so every constructor call replaces it. getThread() and the surface callbacks always
     * use the thread of the most recently constructed view.
     */
    public static mBThread thread;
    Bitmap g04;
    /**
     * Nine 24-bit RGB values with a zero top byte. Read as Android ARGB colors, each would have
     * zero alpha.
     */
    int[] g00 = {0xfe142f, 0xfa9634, 0xf2e84b, 0xabe05e, 0xd551, 0xfbfc, 0x3a62e8,
            0x181bda, 0x0b077f};
    int g01 = 100;
    int g02 = 100;
    /**
     * Field initializers run in declaration order, so g01 and g02 must stay above this line. The
     * size is fixed here at 100 * 100 = 10000 ints, and later changes to g01 or g02 do not resize
     * it.
     */
    int g03[] = new int[g01 * g02];

    /**
     * This constructor registers neither the surface callback nor the touch listener. For a view
     * built this way, the surface events below never fire and the thread is never started from
     * them.
     */
    public mBView(Context context) {// конструктор
        super(context);
        thread = new mBThread(context);
    }
    /**
     * Constructor used when the view is inflated from a layout.
     */
    public mBView(Context context, AttributeSet attrs) {// конструктор
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        // The callback is registered before the thread exists. This is fine because surfaceCreated
        // is delivered later, after the constructor has assigned the thread.
        holder.addCallback(this);
        thread = new mBThread(holder, context);
        // The same thread object also receives the touch events of this view.
        setOnTouchListener(thread);
    }
    /**
     * Returns the static thread, which belongs to the last view constructed, not necessarily this
     * one.
     */
    public static mBThread getThread(){return thread;}
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Called after surfaceCreated and again on every size change, so the thread gets each new
        // width and height.
        thread.setSurfaceSize(width, height);
    }

    /**
     * A Thread object can be started only once. If the surface of the same view is created a
     * second time without a new mBThread, start() throws IllegalThreadStateException.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {// обрабатывает создание поверхности
        thread.setRunning(true);// запускаем
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { // обрабатывает уничтожение поверхности
        // Blocks until the thread has ended, because the surface may not be drawn on after this
        // callback returns.
        boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The bitmap is recycled only after the join, so the thread cannot still be drawing from
        // it. Setting it to null lets later checks see a missing bitmap instead of a recycled one.
        if(thread.g08!=null){
            thread.g08.recycle();
            thread.g08 = null;
        }

        // System.gc() is only a request, and the VM may ignore it.
        System.gc();
        System.gc();
    }
    /**
     * Inner, non-static class, so each thread keeps a reference to the view that created it. It
     * also acts as the sensor listener and the touch listener.
     */
    												                // View background

//============================================================
//  mBThread
//============================================================
	/**
	 * Holds layout positions and the current settings values. Each of the five boolean flags opens
	 * one choice box in drawMeasurements.
	 */
    // Drawing thread: draws the history chart and works out speed, MET and calorie figures.
	/**
	 * Thread, sensor listener and touch listener in one object, so the sensor, touch and drawing
	 * code share these fields without passing them around.
	 */
	
	Bitmap backBitmap;
	/**
	 * The order of these entries is the band order used by renderPixels.
	 */
	int[] colors = {0xfe142f, 0xfa9634, 0xf2e84b,0xabe05e,
			0x00d551,0x00fbfc,0x3a62e8,0x181bda,0x0b077f};
	
	int bitmapWidth = 100;
	int bitmapHeight = 100;
	
	//pixel buffer for the bitmap
	int [] pix = new int[bitmapWidth * bitmapHeight];

    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {

        /**
         * Same value as MotionEvent.ACTION_POINTER_DOWN.
         */
        private static final int ACTION_POINTER_DOWN = 5;
        long gu158;
        long gu186;
        double gu210;
        double gu211;
        double gu212;
        double gu217;
        double gu218;
        int gu472;
        int gu474;
        int gu476;
        int gu477;
        int gu479;
        int gu480;
        int gu481;
        int gu482;
        int gu483;
        int gu484;
        int gu486;
        int gu487;
        int gu488;
        int gu489;
        int gu490;
        int gu491;
        int gu493;
        int gu494;
        int gu495;
        float gu671;
        double gu696;
        double gu697;
        double gu698;
        float gu701;
        float gu702;
        float gu703;
        float gu704;
        float gu705;
        float gu706;
        float gu707;
        float gu708;
        float gu709;
        float gu711;
        float gu712;
        float gu713;
        float gu714;
        float gu715;
        float gu716;
        float gu717;
        float gu718;
        float gu719;
        float gu743;
        float gu744;
        int gu745;
        int gu746;
        int gu747;
        int gu748;
        int gu749;
        int gu750;
        int gu751;
        int gu752;
        float gu806;
        Date gu818;
        private boolean g05 = false;
        private boolean g07 = false;
        /**
         * These five values are copied from StepsApp once, when the thread is constructed. Later
         * changes to the StepsApp fields are not seen by this thread.
         */
        int g09 = StepsApp.g02;
        int g10 = StepsApp.g03;
        double g11 = StepsApp.g04;
        double g12 = StepsApp.g05;
        int g13 = StepsApp.g06;
        int g14;
        int g15;
        int g16;
        int g17;
        float g18;
        float g19;
        Rect g20;
        RectF g21;
        int g22;
        int g23;
        double g24;
        int g25;
        double g26;
        int g27;
        int g28;
        int g29;
        int g30;
        int g31;
        int g32;
        int g33;
        int g34;
        int g35;
        int g36;
        int g37;
        int g38;
        int g39;
        int g40;
        int g41;
        int g42;
        int g43;
        float g44;
        float g45;
        float g46;
        float g47;
        float g48;
        float g49;
        int g50;
        int g51;
        int g52;
        int g53;
        int g54;
        int g55;
        int g56;
        int g57;
        Path g58;
        Paint g59;
        Paint g60;
        Paint g61;
        double g62;
        int g63;
        int g64;
        int g65;
        int g66;
        Paint g67;
        String g68;
        String g69;
        String g70;
        String g71;
        String g72;
        NumberFormat g73;
        NumberFormat g74;
        NumberFormat g75;
        int g76;
        int g77;
        int g78;
        int g79;
        int g80;
        int g81;
        int g82;
        double g83;
        int g84;
        int g85;
        int g86;
        int g87;
        int g88;
        int g89;
        int g90;
        int g90a;
        int g91;
        int g92;
        int g93;
        int g94;
        int g95;
        int g96;
        int g97;
        int g98;
        int g99;
        RectF gu00;
        int gu01;
        int gu02;
        int gu03;
        int gu04;
        int gu05;
        int gu06;
        int gu07;
        int gu08;
        int gu09;
        int gu10;
        RectF gu11;
        int gu12;
        int gu13;
        int gu14;
        int gu15;
        int gu16;
        int gu17;
        int gu18;
        int gu19;
        int gu20;
        int gu21;
        int gu22;
        int gu23;
        RectF gu24;
        int gu25;
        int gu26;
        int gu27;
        int gu28;
        int gu29;
        int gu30;
        int gu31;
        int gu32;
        int gu33;
        RectF gu34;
        int gu35;
        int gu36;
        int gu37;
        int gu38;
        int gu39;
        int gu40;
        int gu41;
        Path gu42;
        float gu43;
        float gu44;
        float gu45;
        float gu46;
        float gu47;
        float gu48;
        int gu49;
        int gu50;
        int gu51;
        int gu52;
        boolean gu53;
        boolean gu54;
        boolean gu55;
        boolean gu56;
        boolean gu57;
        boolean gu58;
        boolean gu59;
        boolean gu60;
        NumberFormat gu61;
        NumberFormat gu62;
        Paint gu63;
        Paint gu64;
        Path gu65;
        Path gu66;
        Paint gu67;
        Paint gu68;
        Rect gu69;
        Paint gu72;
        double gu80;
        int gu85;
        int gu86;
        int gu87;
        int gu88;
        int gu89;
        int gu90;
        int gu91;
        int gu92;
        int gu93;
        int gu94;
        int gu95;
        int gu96;
        int gu97;
        int gu98;
        int gu99;
        int gu100;
        int gu101;
        int gu102;
        int gu103;
        int gu104;
        int gu105;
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
        Paint gu120;
        Paint gu121;
        Paint gu122;
        Paint gu123;
        Paint gu124;
        int gu125;
        int gu126;
        int gu127;
        int gu128;
        int gu129;
        int gu130;
        int gu131;
        int gu132;
        int gu133;
        int gu134;
        int gu135;
        int gu136;
        int gu137;
        int gu138;
        TextPaint gu139;
        Paint gu140;
        Paint gu141;
        double[] gu142;
        double dialStep;
        double dialOffset;
        boolean gu145;
        boolean sensorReady;
        boolean touchEnabled;
        boolean gu148;
        int gu159;
        int gu162;
        double filterD;
        double accelZ;
        double accelMagnitude;
        double filterC;
        long lastStepTime;
        double currentScale;
        boolean redrawNeeded;
        String gu177;
        long gu178;
        boolean gu179;
        boolean gu180;
        long gu181;
        boolean gu182;
        boolean gu183;
        double[] gu187;
        String gu768;
        DateFormat s_df;
        Bitmap gu733;
        boolean gu736;
        boolean gu737;
        public List<Double> gu193;
        public List<Double> gu194;
        public List<Double> gu195;
        public List<Double> gu196;
        public List<Double> gu197;
        public int gu198;
        public double firstTime;
        public double gu200;
        public double gu201;
        public double gu202;
        public double gu203;
        public double gu204;
        public double[][] gu206;
        boolean gu207;
        double[] gu208;
        double[] gu209;
        double gu213;
        double[] gu214;
        double gu219;
        double sensitivity;
        double gu228;
        double gu229;
        double[] gu237;
        double gu243;
        double gu244;
        double gu245;
        double gu246;
        float gu248;
        float gu249;
        double gu250;
        double gu251;
        long gu252;
        long gu254;
        long gu255;
        boolean gu258;
        boolean gu259;
        boolean gu260;
        boolean gu261;
        boolean gu262;
        boolean gu263;
        int gu264;
        int gu265;
        int gu266;
        int gu267;
        int gu268;
        int gu269;
        int gu270;
        String gu271;
        String gu272;
        String gu273;
        String gu274;
        String gu275;
        String gu276;
        String gu277;
        String gu278;
        int gu279;
        int gu280;
        int gu281;
        Paint gu282;
        int gu283;
        int gu284;
        int gu285;
        int gu286;
        int gu287;
        int gu288;
        int gu289;
        int gu290;
        int gu291;
        int gu292;
        int gu293;
        Paint gu294;
        int gu295;
        int gu296;
        int gu297;
        int gu298;
        int gu299;
        int gu300;
        int gu301;
        int gu302;
        int gu303;
        int gu304;
        Paint gu305;
        Paint gu306;
        int gu307;
        int gu308;
        int gu309;
        int gu310;
        int gu311;
        int gu312;
        int gu313;
        int gu314;
        int gu315;
        int gu316;
        int gu317;
        int gu318;
        int gu319;
        int gu320;
        int gu321;
        int gu322;
        int gu323;
        int gu324;
        int gu325;
        int gu326;
        Paint gu327;
        int gu328;
        int gu329;
        int gu330;
        Paint gu331;
        int gu332;
        int gu333;
        int gu334;
        int gu335;
        int gu336;
        int gu337;
        int gu338;
        int gu339;
        int gu340;
        int gu341;
        int gu342;
        int gu343;
        int gu344;
        Paint gu345;
        int gu346;
        int gu347;
        int gu348;
        int gu349;
        int gu350;
        int gu351;
        int gu352;
        int gu353;
        int gu354;
        int gu355;
        int gu356;
        int gu357;
        int gu358;
        int gu359;
        int gu360;
        int gu361;
        int gu362;
        Paint gu363;
        Paint gu364;
        Paint gu365;
        int gu366;
        int gu367;
        int gu368;
        int gu369;
        int gu370;
        int gu371;
        int gu372;
        int gu373;
        int gu374;
        int gu375;
        int gu376;
        int gu377;
        int gu378;
        int gu379;
        int gu380;
        int gu381;
        int gu382;
        int gu383;
        int gu384;
        int gu385;
        int gu386;
        int gu387;
        int gu388;
        Paint gu389;
        Paint gu390;
        int gu391;
        int gu392;
        int gu393;
        int gu394;
        int gu395;
        int gu396;
        int gu397;
        int gu398;
        int gu399;
        int gu400;
        int gu401;
        int gu402;
        Paint gu403;
        Paint gu404;
        Paint gu405;
        Paint gu406;
        int gu407;
        int gu408;
        int gu409;
        int gu410;
        int gu411;
        int gu412;
        int gu413;
        int gu414;
        int gu415;
        int gu416;
        int gu417;
        int gu418;
        int gu419;
        int gu420;
        int gu421;
        int gu422;
        int gu423;
        int gu424;
        int gu425;
        int gu426;
        Paint gu427;
        int gu428;
        int gu429;
        int gu430;
        int gu431;
        int gu432;
        int gu433;
        int gu434;
        int gu435;
        int gu436;
        int gu437;
        int gu438;
        int gu439;
        int gu440;
        int gu441;
        int gu442;
        int gu443;
        int gu444;
        int gu445;
        int gu446;
        int gu447;
        int gu448;
        int gu449;
        int gu450;
        int gu451;
        int gu452;
        int gu453;
        int gu454;
        int gu455;
        int gu456;
        int gu457;
        int gu458;
        int gu459;
        int gu460;
        int gu461;
        int gu462;
        int gu463;
        int gu464;
        int gu465;
        int gu466;
        int gu467;
        int gu468;
        int gu469;
        int gu471;
        int gu473;
        boolean gu496;
        boolean gu497;
        Paint gu498;
        int gu499;
        int gu500;
        int gu501;
        int gu502;
        int gu503;
        int gu504;
        int gu505;
        int gu506;
        int gu507;
        int gu508;
        int gu509;
        int gu510;
        int gu511;
        int gu512;
        int gu513;
        int gu514;
        int gu515;
        boolean gu517;
        int gu518;
        int gu519;
        double gu520;
        int gu521;
        int gu522;
        int gu523;
        int gu524;
        int gu525;
        int gu526;
        int gu527;
        int gu528;
        int gu529;
        boolean gu530;
        boolean gu742;
        boolean gu531;
        boolean gu532;
        boolean gu559;
        boolean gu560;
        boolean gu561;
        boolean gu562;
        boolean gu563;
        boolean gu564;
        boolean gu565;
        boolean gu775;
        boolean gu566;
        boolean gu567;
        int gu568;
        int gu569;
        int gu570;
        int gu571;
        int gu572;
        int gu573;
        int gu574;
        RectF gu575;
        RectF gu576;
        float gu577;
        int gu578;
        int gu579;
        int gu580;
        int gu581;
        int gu582;
        int gu583;
        int gu584;
        int gu585;
        int gu586;
        int gu587;
        int gu588;
        Path gu589;
        float gu590;
        float gu591;
        float gu592;
        int gu593;
        int gu594;
        int gu595;
        int gu596;
        int gu597;
        int gu598;
        int gu599;
        int gu600;
        int gu601;
        int gu602;
        int gu603;
        int gu604;
        int gu605;
        RectF gu606;
        int gu607;
        int gu608;
        int gu609;
        int gu610;
        int gu611;
        RectF gu612;
        int gu613;
        int gu614;
        int gu615;
        int gu616;
        int gu617;
        int gu618;
        int gu619;
        int gu620;
        int gu621;
        int gu622;
        int gu623;
        int gu627;
        int gu628;
        int gu629;
        int gu630;
        int gu631;
        int gu632;
        int gu633;
        int gu634;
        RectF gu635;
        int gu636;
        int gu637;
        int gu638;
        int gu639;
        RectF gu640;
        NumberFormat gu655;
        NumberFormat gu656;
        int gu664;
        TextPaint gu670;
        Calendar gu672;
        int gu673;
        int gu677;
        int gu678;
        int gu679;
        boolean gu687;
        boolean gu688;
        float gu776;
        float gu777;
        float gu778;
        float gu779;
        boolean gu780;
        boolean gu781;
        boolean gu782;
        boolean gu783;
        boolean gu784;
        boolean gu785;
        int gu689;
        float[] gu690;
        float[] gu691;
        double[] gu694;
        double gu699;
        float gu700;
        float gu710;
        double[] gu786;
        int gu791;
        int gu792;
        int gu793;
        Paint gu753;
        int gu794;
        RectF gu795;
        boolean gu797;
        boolean gu798;
        boolean gu799;
        boolean gu800;
        boolean gu801;
        int gu809;
        int gu70;
        int gu71;
        int gu73;
        int gu74;
        String gu75;
        int gu76;
        int gu77;
        String gu78;
        int gu79;
        int gu81;
        int gu82;
        int gu83;
        int gu84;
        int gu106;
        int gu107;
        float gu115;
        public SurfaceHolder g06; // для управления поверхностью
        private Context mContext;
        /**
         * Recycled and set to null by surfaceDestroyed once the thread has stopped.
         */
        Bitmap g08;
        int gu641;
        int gu642;
        int gu643;
        int gu644;
        int gu645;
        int gu646;
        int gu647;
        int gu648;
        int gu649;
        int gu650;
        int gu624;
        int gu625;
        int gu626;
        int gu651;
        int gu652;
        float gu653;
        float gu654;
        int gu657;
        int gu658;
        RectF gu659;
        RectF gu660;
        int gu661;
        int gu662;
        int gu663;
        int gu665;
        int gu666;
        int gu667;
        int gu668;
        int gu669;
        int gu674;
        int gu675;
        int gu754;
        int gu755;
        int gu756;
        int gu757;
        int gu758;

//============================================================
//  mBView   Step Magic View - SurfaceView
//============================================================
    /**
     * These are copied from StepsApp once, when the thread object is built, so later changes to
     * StepsApp.g02-g06 are not seen here. Every layout value below is computed from these copies.
     */

    /**
     * Builds every layout value from the sizes copied from StepsApp and the font size g14, then sets
     * up paints, loads the frame sheet and avatar assets, and creates g04. Each value reads only
     * fields assigned above it, so moving a line up can make it read a field that is still 0 or
     * null.
     */
    public mBThread(SurfaceHolder g06, Context mContext)
    {
        g14 = mBView.this.getResources().getDimensionPixelSize(R.dimen.myFontSize);		// size of interface text
        textSize = g14;
        text_size = g14;
        g15 = (int) Math.round(g14 * 0.9);												// smaller font size
        smallTextSize = g15;
        text_size_small = g15;
        // Sizes are scaled by g11 / 160 horizontally and by g12 / 160 vertically. At 160 the
        // numbers are pixels as written; at 320 they double, so g16 = 334 and g17 = 400. The (int)
        // cast truncates, while most later values use Math.round.
        g16 = (int) (g11 * 167.0 / 160.0);
        rectShiftXStep = g16;
        g17 = (int) (g12 * 200.0 / 160.0);
        // g10 / 2 - g16 / 2 is integer arithmetic done before the float assignment, so half pixels
        // are dropped: g10 = 1080 and g16 = 334 give 373.
        g18 = g10 / 2 - g16 / 2;
        g19 = 0.0F;
        g20 = new Rect(0, 0, g16, g17);
        bounds = g20;
        // g21 is the destination rectangle, the same size as g20, placed at (g18, g19).
        g21 = new RectF(g18, g19, g16 + g18, g17 + g19);
        g22 = 60;
        g23 = 23;
        g24 = 18.4;
        iconSize = g24;
        g25 = 2;																		// base stroke width
        strokeBase = g25;
        stroke_normal_width = g25;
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
        clockStroke = g63;
        goalStrokeWidth = g63;
        long_size_limit = g63;
        // Most bottom-aligned positions below count up from g64, including gu91, gu462-gu469,
        // gu521-gu528 and gu587.
        g64 = g09 - g13;
        height = g64;
        tabBarBottom = g64;
        g65 = g10;
        viewWidth = g65;
        g66 = g17;
        g67 = new Paint();
        paint_text = g67;
        g68 = mBView.this.getContext().getString(R.string.New);
        g69 = mBView.this.getContext().getString(R.string.Total);
        totalLabel = g69;
        g70 = mBView.this.getContext().getString(R.string.km);
        kmLabel = g70;
        g71 = mBView.this.getContext().getString(R.string.mi);
        miLabel = g71;
        g72 = mBView.this.getContext().getString(R.string.Cal);
        calLabel = g72;
        g73 = NumberFormat.getNumberInstance();			// number format for steps
        stepsFormat = g73;
        g74 = NumberFormat.getNumberInstance();			// number format for distance
        distanceFormat = g74;
        g75 = NumberFormat.getNumberInstance();			// number format for calories
        caloriesFormat = g75;

        // four columns of the width
        g76 = (int) Math.round(g10 / 8.0);
        // g76-g79 are the centres of four equal columns at 1/8, 3/8, 5/8 and 7/8 of g10. With g10
        // = 1080 they are 135, 405, 675 and 945.
        g77 = (int) Math.round(g10 * 3 / 8.0);
        clockX = g77;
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
        footRadius = g87;
        g88 = g76 - (int) Math.round(g14 / 3.0);
        footPivotX = g88;
        g89 = g82 - (int) Math.round(g14 / 10.0);
        g90 = g88 - (int) Math.round(g14 * 0.5);
        leftFootCircleX = g90;
        g90a = (int) Math.round(g14 * 0.3);
        g91 = g89 - g90a;
        g92 = g90;
        leftFootRectLeft = g92;
        g93 = g91 - g87;
        g94 = g92 + g86;
        leftFootRectRight = g94;
        g95 = g91 + g87;
        g96 = g94 - (int) Math.round(g85 / 2.0);
        leftFootOvalLeft = g96;
        g97 = g93;
        leftFootOvalTop = g97;
        g98 = g96 + g85;
        leftFootOvalRight = g98;
        g99 = g97 + g84;
        leftFootOvalBottom = g99;
        gu00 = new RectF(g96, g97, g98, g99);
        gu01 = g90 + g87;
        leftFootGapLeft = gu01;
        gu02 = g93 - 2;
        gu03 = g96;
        leftFootGapRight = gu03;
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
        rightFootCircleX = gu14;
        gu15 = g89 + g90a;
        gu16 = gu14;
        rightFootRectLeft = gu16;
        gu17 = gu15 - g87;
        gu18 = gu14 + g86;
        rightFootRectRight = gu18;
        gu19 = gu15 + g87;
        gu20 = gu18 - (int) Math.round(g85 / 2.0);
        rightFootOvalLeft = gu20;
        gu21 = gu20 + g85;
        rightFootOvalRight = gu21;
        gu22 = gu19;
        rightFootOvalBottom = gu22;
        gu23 = gu22 - g84;
        rightFootOvalTop = gu23;
        gu24 = new RectF(gu20, gu23, gu21, gu22);
        gu25 = gu14 + g87;
        rightFootGapLeft = gu25;
        gu26 = gu17 - 2;
        gu27 = gu20;
        rightFootGapRight = gu27;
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
        pinX = gu39;
        gu40 = gu38 - g14 / 4;
        gu41 = g14 / 2;
        pinRadius = gu41;
        gu42 = new Path();
        gu43 = gu39 - gu41 + 1;
        gu44 = gu40 + Math.round(gu41 / 4.0);
        gu45 = gu39 + gu41 - 1;
        gu46 = gu40 + Math.round(gu41 / 4.0);
        gu47 = gu39;
        gu48 = gu40 + gu41 * 2;
        gu49 = gu41 / 3;
        pinHoleRadius = gu49;
        gu50 = (int) gu48;
        gu51 = (int) Math.round(g11 * 7.0 / 160.0);
        gu52 = g10 - gu51;
        gridRightX = gu52;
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
        paint_stroke_dark = gu64;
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
        textHeight = gu88;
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
        graphWidth = gu101;
        gu102 = gu98 + gu88;
        gu103 = gu99 + gu88;
        gu104 = gu100 + gu88;
        gu105 = 0;
        gu108 = 0;
        gu109 = gu98;
        gu110 = gu91;
        gu111 = 80;
        sampleCount = gu111;
        gu112 = new float[80];
        gu113 = new float[80];
        gu114 = new float[80];
        gu116 = 1.0;
        gu117 = 0.001;
        gu118 = 0.001;
        lastMaxStat = 1.0;
        gu120 = new Paint();
        dividerPaint = gu120;
        gridPaint2 = gu120;
        gu121 = new Paint();
        paint_grid_dark = gu121;
        paint_grid_dark = gu121;
        gu122 = new Paint();
        gridPaint3 = gu122;
        paint_axis = gu122;
        gridPaint3 = gu122;
        paint_axis = gu122;
        gu123 = new Paint();
        gu124 = new Paint();
        dotPaint = gu124;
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
        backgroundPaint = gu140;
        paint_stroke_light = gu140;
        gu141 = new Paint();
        labelPaint = gu141;
        gu142 = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0,
                1.0};
        dialStep = 0.1;
        dialOffset = 0.0;
        gu145 = true;
        sensorReady = true;
        touchEnabled = true;
        gu148 = true;
        age = StepsApp.g11;
        // The floor of 500 applies even when StepsApp.g21 is lower, and 923 divides by this value.
        goalSteps = Math.max(500, StepsApp.g21);
        heightCm = StepsApp.g09;
        gender = StepsApp.g08;
        calories = 0.0;
        speed = rateFactor(age);
        scale_factor = getScaleFactor(gender);
        calorieRate = speed * heightCm * scale_factor * 0.0003423875827436658;
        needsStart = true;
        gu159 = 26;																		// frames in the animation sheet
        frameCount = gu159;
        cycleDuration = 1000;
        lp = 0;
        gu162 = 0;
        accelX = 0.0;
        stepCount = 0.0;
        filterA = 0.0;
        savedStepCount = 0.0;
        listening = false;
        filterD = 0.0;
        accelZ = 0.0;
        accelMagnitude = 0.0;
        filterC = 0.0;
        lastStepTime = 0L;
        restorePending = true;
        render = true;
        threshold = 0.5;
        currentScale = 0.5;
        redrawNeeded = true;
        gu177 = mBView.this.getContext().getString(R.string.line1);
        gu178 = 0L;
        gu179 = false;
        gu180 = false;
        gu181 = 0L;
        gu182 = false;
        gu183 = false;
        lastStep = 0L;
        // nanoTime has an arbitrary origin, so gu185 can only be compared with other
        // nanoTime-based values, never with currentTimeMillis.
        lastTick = System.nanoTime() / 1000000L;												// milliseconds
        gu187 = new double[186];
        historyBuffer = gu187;
        bufferIndex = 0;
        lastFrameTime = 0L;
        refSample0 = 0.0;
        refSample1 = 0.0;
        refSample2 = 0.0;
        accumulated = 0.0;
        angleB = 1.8;
        angleC = 0.0;
        delta = 0.0;
        timeToNewHour = endOfHour(System.currentTimeMillis());
        gu768 = System.getProperty("line.separator");
        sBr = gu768;

        // current date split into year, month, day and hour
        s_df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
        dateString = s_df.format(new GregorianCalendar().getTime());
        // The pattern has fixed-width fields, and the en-US locale keeps ASCII digits, so fixed
        // offsets work: year 0-3, month 5-6, day 8-9, hour 11-12. Changing the pattern moves these
        // offsets.
        year2 = dateString.substring(0, 4);
        month2 = dateString.substring(5, 7);
        day2 = dateString.substring(8, 10);
        hour = dateString.substring(11, 13);
        // The name puts the month first, then the year ("s_" + MM + "_" + yyyy + ".txt"), so it is
        // the same for every day of one month.
        filename = "s_" + month2 + "_" + year2 + ".txt";
        distanceTotal = loadTodaySteps();
        gu733 = null;
        avatar_present = false;
        avatar_blue = true;
        gu736 = false;
        gu737 = false;
        avatar_num = StepsApp.g14;
        avatar_num_temp = avatar_num;
        sync_spinner_sel_position = StepsApp.g13;
        gu193 = new ArrayList<>();
        gu194 = new ArrayList<>();
        gu195 = new ArrayList<>();
        gu196 = new ArrayList<>();
        gu197 = new ArrayList<>();
        gu198 = 0;
        firstTime = 0.0;
        gu200 = 0.0;
        gu201 = 1.0;
        gu202 = 1.0;
        gu203 = 1.0;
        gu204 = 1.0;
        tick = 0L;
        gu206 = new double[8][5];
        gu207 = true;
        gu208 = new double[gu111];
        gu209 = new double[3];
        gu213 = 3.0;
        gu214 = new double[gu111];
        chartSeries = gu214;
        historyStats = new double[3];
        minGap = 0.0;
        gu219 = 180.0;
        chartMaxValue = gu219;
        gateLevel = 0;
        peakCount = 0;
        cadence = 0.0;
        activityMode = 0;
        cadence2 = 1.0;
        // gu174 was set to 0.5 above, so this always yields 0.1 in the constructor. The 0.83333
        // branch applies only if gu174 is below 0.12 beforehand.
        sensitivity = threshold < 0.12 ? threshold * 0.83333 : 0.1;
        resultArr = new double[]{1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        weightKg = StepsApp.g10;
        gu228 = 0.0;
        gu229 = 0.0;
        mActiveMinutes = 0.0;
        // gu231 keeps nanoseconds, while gu185 holds milliseconds; the two differ by a factor of
        // 1,000,000.
        uMARealTime = System.nanoTime();
        currentTimeCalc = 0L;
        mSessionMinutes = 0L;
        stepLength = 0.7;
        unitSystem = StepsApp.g07;
        bufferA = new double[2500];
        gu237 = new double[2500];
        bufferC = new double[2500];
        bufferD = new double[2500];
        bufferE = new double[2500];
        buffCursor6 = 0;
        decimateFactor = 1;
        gu243 = 3.0;
        gu244 = 65.0;
        gu245 = 1.0;
        gu246 = 0.7;
        dailyAverage = basalMetabolicRate();
        gu248 = 0.0F;
        gu249 = 0.0F;
        gu250 = g11 * 25.0 / 160.0;
        gu251 = g12 * 25.0 / 160.0;
        gu252 = 0L;
        prevFrameTick = 0L;
        gu254 = 0L;
        gu255 = 0L;
        doubleTapArmed = false;
        demo = false;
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
        labelInset = gu280;
        gu281 = g14;
        labelX3 = gu281;
        gu282 = new Paint();
        gu283 = g14 / 2;
        calIconRadius = gu283;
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
        calIconInnerRadius = gu297;
        gu298 = gu295 - (int) (gu297 * 0.6);
        gu299 = gu296 - gu297 * 4;
        gu300 = (int) (gu297 * 0.6) + gu295;
        gu301 = gu296;
        gu302 = gu295 - (int) (gu283 * 1.65);
        gu303 = gu285 - (int) (gu283 * 1.6);
        gu304 = (int) (gu283 * 1.25);
        calIconDotRadius = gu304;
        gu305 = new Paint();
        paint_max_dark = gu305;
        gu306 = new Paint();
        paint_max_dark2 = gu306;
        gu307 = g79;
        gu308 = g82;
        gu309 = g79;
        calIconCenterX = gu309;
        gu310 = gu308 + gu283 / 2;
        gu311 = g79 - (int) (gu283 * 0.85);
        calIconRectLeft = gu311;
        gu312 = gu310 - gu283 * 2;
        gu313 = (int) (gu283 * 0.85) + g79;
        calIconRectRight = gu313;
        gu314 = gu310;
        gu315 = g79;
        calIconLineStartX = gu315;
        gu316 = gu310 - (int) (gu283 * 2.3);
        gu317 = (int) (gu283 * 1.85) + g79;
        calIconLineEndX = gu317;
        gu318 = gu310 - (int) (gu283 * 0.3);
        gu319 = g79 + (int) (gu283 * 0.15);
        calIconInnerX = gu319;
        gu320 = gu310 - (int) (gu283 * 0.65);
        gu321 = gu319 - (int) (gu297 * 0.6);
        calIconInnerLeft = gu321;
        gu322 = gu320 - gu297 * 4;
        gu323 = (int) (gu297 * 0.6) + gu319;
        calIconInnerRight = gu323;
        gu324 = gu320;
        gu325 = gu319 - (int) (gu283 * 1.65);
        calIconDotX = gu325;
        gu326 = gu310 - (int) (gu283 * 1.6);
        gu327 = new Paint();
        gu328 = (int) Math.round(g14 * 0.875 / 2.0);
        gearRadius = gu328;
        gu329 = gu281 + g14 / 2;
        centerX = gu329;
        gearCenterX = gu329;
        gu330 = gu270 / 2 + gu270 * 7;
        gearCenterY = gu330;
        gu331 = new Paint();
        gu332 = (int) Math.round(gu328 * 0.42350000000000004);
        gearToothRadius = gu332;

        // points around the circle at (gu329, gu330), 60 degrees apart
        gu333 = gu329 + (int) Math.round(gu328 * 1.1) + gu332;
        gearTooth1X = gu333;
        gu334 = gu330;
        gearTooth1Y = gu334;
        gu335 = gu329 - (int) Math.round(gu328 * 1.1) - gu332;
        gearTooth2X = gu335;
        gu336 = gu334;
        gearTooth2Y = gu336;
        gu337 = gu329 + (int) Math.round((gu328 * 1.1 + gu332) * 0.5);
        gearTooth3X = gu337;
        // 0.5 and 0.8660254 are the cosine and sine of 60 degrees, so gu333-gu344 lie at about the
        // same distance, gu328 * 1.1 + gu332, from (gu329, gu330).
        gu338 = gu330 + (int) Math.round((gu328 * 1.1 + gu332) * 0.8660254);
        gearTooth3Y = gu338;
        gu339 = gu329 - (int) Math.round((gu328 * 1.1 + gu332) * 0.5);
        gearTooth4X = gu339;
        gu340 = gu330 + (int) Math.round((gu328 * 1.1 + gu332) * 0.8660254);
        gearTooth4Y = gu340;
        gu341 = gu329 - (int) Math.round((gu328 * 1.1 + gu332) * 0.5);
        gearTooth5X = gu341;
        gu342 = gu330 - (int) Math.round((gu328 * 1.1 + gu332) * 0.8660254);
        gearTooth5Y = gu342;
        gu343 = gu329 + (int) Math.round((gu328 * 1.1 + gu332) * 0.5);
        gearTooth6X = gu343;
        gu344 = gu330 - (int) Math.round((gu328 * 1.1 + gu332) * 0.8660254);
        gearTooth6Y = gu344;
        gu345 = new Paint();
        connectorPaint = gu345;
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
        paint_limit = gu403;
        gu404 = new Paint();
        gu405 = new Paint();
        gu406 = new Paint();
        gu407 = gu281 + g14 / 2;
        gu408 = gu270 / 2 + gu270 * 3 + (int) Math.round(g14 * 0.15);
        gu409 = g14 / 2;
        clockRadius = gu409;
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
        arrowTipX = gu447;
        axisX = gu447;
        gu448 = gu329 + (int) Math.round(g24 * g11 / 160.0 / 2.0);
        arrowShaftEndX = gu448;
        branchX1 = gu448;
        gu449 = gu329;
        arrowUpperX = gu449;
        branchX2 = gu449;
        gu450 = gu449;
        arrowLowerX = gu450;
        branchX3 = gu450;
        gu451 = gu280;
        sideMargin = gu451;
        titleX = gu451;
        gu452 = g32;
        arrowTipY = gu452;
        originY = gu452;
        gu453 = g32;
        arrowShaftEndY = gu453;
        lineEndY1 = gu453;
        gu454 = g32 - (int) Math.round(g24 * g12 / 160.0 / 2.0);
        arrowUpperY = gu454;
        lineEndY2 = gu454;
        gu455 = gu452 + (int) Math.round(g24 * g12 / 160.0 / 2.0);
        arrowLowerY = gu455;
        lineEndY3 = gu455;
        gu456 = gu88 + gu452;
        headerCenterY = gu456;
        titleY = gu456;
        gu457 = gu452 * 2;
        rowHeight = gu457;
        rowHeight2 = gu457;
        gu458 = g64 - gu457;
        gu459 = gu458 - g14 * 10;
        gu460 = (int) Math.round(gu459 / 5.0);
        gu461 = (int) Math.round(gu460 / 3.0);
        // gu462 to gu469 step up from g64 by one to five fifths of gu458, so gu469 equals gu457
        // exactly.
        gu462 = g64 - (int) Math.round(gu458 * 1 / 5.0);
        ageBoxY = gu462;
        gu463 = (int) Math.round((g64 + gu462) / 2.0);
        gu464 = gu463 + (int) Math.round(gu461 / 2.0) + (int) Math.round(g14 * 0.75);
        ageRowY = gu464;
        gu465 = gu463 - (int) Math.round(gu461 / 2.0) - (int) Math.round(g14 * 0.25);
        ageLabelY = gu465;
        gu466 = g64 - (int) Math.round(gu458 * 2 / 5.0);
        stepsRowMidTop = gu466;
        gu467 = g64 - (int) Math.round(gu458 * 3 / 5.0);
        heightBoxY = gu467;
        gu468 = g64 - (int) Math.round(gu458 * 4 / 5.0);
        calRowMidTop = gu468;
        gu469 = g64 - gu458;
        calRowTop = gu469;
        profileEditFlag = false;
        gu471 = gu281;
        boxLeft = gu471;
        gu473 = g65 - g14;
        boxRight = gu473;
        dateChangeFlag = false;
        profileInputFlag = false;
        scaleAdjustFlag = false;
        profileSelectFlag = false;
        gu496 = false;
        demo_before_profile = gu496;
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
        saved_zoom_level = StepsApp.g12;
        gu517 = false;
        demo_before_zoom = gu517;
        gu518 = gu280;
        iconColumnRight = gu518;
        textMargin = gu518;
        gu519 = g64 - gu457;
        // Each of gu521-gu528 is rounded from its own exact multiple of gu520, so rounding errors
        // do not add up. A ninth step would land on gu457 (gu529).
        gu520 = gu519 / 9.0;
        barHeight = gu520;
        gu521 = g64 - (int) Math.round(gu520);
        dividerY1 = gu521;
        gu522 = g64 - (int) Math.round(gu520 * 2.0);
        gridY2 = gu522;
        gu523 = g64 - (int) Math.round(gu520 * 3.0);
        gridY3 = gu523;
        gu524 = g64 - (int) Math.round(gu520 * 4.0);
        gridY4 = gu524;
        gu525 = g64 - (int) Math.round(gu520 * 5.0);
        gridY5 = gu525;
        gu526 = g64 - (int) Math.round(gu520 * 6.0);
        gridY6 = gu526;
        gu527 = g64 - (int) Math.round(gu520 * 7.0);
        gridY7 = gu527;
        gu528 = g64 - (int) Math.round(gu520 * 8.0);
        dividerY7 = gu528;
        gu529 = gu457;
        dividerY8 = gu529;
        listTop = gu529;
        titleLineY = gu529;
        gu530 = false;
        demo_before_avatar = gu530;
        gu742 = true;
        gu531 = false;
        gu532 = true;
        cachedFolder = "";
        cachedSubfolder = "";
        cachedFileName = "";
        secondsPerSlot = 34.56;
        displayMode = 0;
        summaryOption = false;
        summaryStats = new double[35];
        summaryDataType = 3;
        chartCursor = 0;
        liveDataLoading = false;
        plotSeriesA = null;
        plotSeriesB = null;
        stepLengthHistory = null;
        velocityHistory = null;
        chartTitles = new String[]{"", ""};
        unitLabel = "";
        averageLabel = "";
        periodLabel = "";
        mAveCal = 0.0;
        mAveMET = 0.0;
        mAveAccel = 0.0;
        mAveHR = 0.0;
        baseTime = 0.0;
        summaryFirstStat = 0.0;
        summarySecondStat = 0.0;
        summaryThirdStat = 0.0;
        savedSteps5 = 0;
        gu559 = false;
        demo_before_graph = gu559;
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
        lineOriginX = gu571;
        gu572 = gu568 / 2 + (int) Math.round(g24 * g11 / 160.0 / 2.0);
        lineEndX1 = gu572;
        gu573 = gu568 / 2;
        lineEndX2 = gu573;
        gu574 = gu568 / 2;
        lineEndX3 = gu574;
        // The two rectangles meet at gu569, half of g65, leaving a gap of round(g11 / 160) on each
        // side: 2 px each at g11 = 320.
        gu575 = new RectF(gu568, 0.0F, gu569 - (int) Math.round(g11 / 160.0), gu457);
        gu576 = new RectF(gu569 + (int) Math.round(g11 / 160.0), 0.0F, gu570, gu457);
        gu577 = g14 / 2;
        cornerRadius = gu577;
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
        footOffsetY = gu587;
        gu588 = gu40 + gu587;
        pinY = gu588;
        gu589 = new Path();
        pinPath = gu589;
        gu590 = gu44 + gu587;
        gu591 = gu46 + gu587;
        gu592 = gu48 + gu587;
        gu593 = gu310 + gu587;
        calIconCenterY = gu593;
        gu594 = gu312 + gu587;
        calIconRectTop = gu594;
        gu595 = gu314 + gu587;
        calIconRectBottom = gu595;
        gu596 = gu316 + gu587;
        calIconLineStartY = gu596;
        gu597 = gu318 + gu587;
        calIconLineEndY = gu597;
        gu598 = gu320 + gu587;
        calIconInnerY = gu598;
        gu599 = gu322 + gu587;
        calIconInnerTop = gu599;
        gu600 = gu324 + gu587;
        calIconInnerBottom = gu600;
        gu601 = gu326 + gu587;
        calIconDotY = gu601;
        gu602 = g89 + gu587;
        footPivotY = gu602;
        gu603 = g91 + gu587;
        leftFootCircleY = gu603;
        gu604 = g93 + gu587;
        leftFootRectTop = gu604;
        gu605 = g95 + gu587;
        leftFootRectBottom = gu605;
        gu606 = new RectF(gu09, g97 + gu587, gu10, g99 + gu587);
        gu607 = gu02 + gu587;
        leftFootGapTop = gu607;
        gu608 = gu04 + gu587;
        leftFootGapBottom = gu608;
        gu609 = gu15 + gu587;
        rightFootCircleY = gu609;
        gu610 = gu17 + gu587;
        rightFootRectTop = gu610;
        gu611 = gu19 + gu587;
        rightFootRectBottom = gu611;
        gu612 = new RectF(gu32, gu23 + gu587, gu33, gu22 + gu587);
        gu613 = gu26 + gu587;
        rightFootGapTop = gu613;
        gu614 = gu28 + gu587;
        rightFootGapBottom = gu614;
        gu615 = g76;
        gu616 = (gu310 + gu40) / 2 + gu587;
        clockY = gu616;
        gu617 = gu615 + (int) Math.round(gu409 * 0.27);
        gu618 = gu616 - (int) Math.round(gu409 * 0.7);
        clockHourHandY = gu618;
        gu619 = gu615 + (int) Math.round(gu409 * 0.65);
        gu620 = gu616 + (int) Math.round(gu409 * 0.45);
        clockMinuteHandY = gu620;
        gu621 = gu588 + g14 / 4;
        gu622 = gu621 - (int) Math.round(g15 * 1.25);
        tabLabelBottom = gu622;
        gu623 = gu622 - (int) Math.round(g15 * 1.25);
        tabLabelTop = gu623;
        gu627 = gu623 - g15 - gu457 + 1 - gu457;
        gu628 = (int) Math.round(gu627 / (g12 / 160.0));
        // gu628 is gu627 in unscaled units (divided by g12 / 160); m044 receives both forms and
        // g12.
        gu629 = computeSpacing(gu627, gu628, g12);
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
        nf = gu655;
        numberFormat = gu655;
        valueFormat = gu655;
        gu656 = NumberFormat.getNumberInstance();
        numberFormat2 = gu656;
        gu664 = (int) Math.round(g25 * g12 / 160.0);
        frameStrokeWidth = gu664;
        paint_stroke_light_original_width = gu664;
        gu670 = new TextPaint();
        paint_axis_text = gu670;
        gu672 = new GregorianCalendar();
        calendar = gu672;
        // Taken once from the default locale at construction; a later locale change is not picked
        // up here.
        gu673 = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        daysMarked = new boolean[31];
        gu677 = 1;
        day = gu677;
        gu678 = 1;
        month = gu678;
        gu679 = 2020;
        year = gu679;
        date_set = false;
        date_moved = false;
        entries = new ArrayList<>();
        position_in_list = 0;
        tmp_position = 0;
        selected_day = 0;
        position_in_list2 = 0;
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
        sampleCount4 = gu689;
        gu690 = new float[100];
        pointX = gu690;
        gu691 = new float[100];
        yPositions = gu691;
        dataLimit = 1.0;
        pixelsPerUnit = 0.001;
        gu694 = new double[100];
        pointValues = gu694;
        sampleStats = new double[3];
        gu699 = 1e-06;
        dataMax = gu699;
        gu700 = gu52;
        barLeft3 = gu700;
        gu710 = g10;
        barRight3 = gu710;
        bandDrawn1 = false;
        bandDrawn2 = false;
        bandDrawn3 = false;
        bandDrawn4 = false;
        bandDrawn5 = false;
        bandDrawn6 = false;
        bandDrawn7 = false;
        bandDrawn8 = false;
        bandDrawn9 = false;
        gu786 = new double[10000];
        Y1B = gu786;
        // With gu247 = 24, the result is 1.07663. Math.round returns a long, and the int cast
        // wraps once gu247 passes about 478,000.
        baseline2 = (int) Math.round(dailyAverage / 24.0 * 1.07663 * 100000.0) / 100000.0;		// rounded to 5 decimals
        metricIndex = 0;
        periodMode = 0;
        dragScrollActive = false;
        hasNextPeriod = false;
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
        angleOffset = Math.max(15.0F, (float) ((stepCount * 2.0 + distanceTotal) * 360.0) / goalSteps);
        gu797 = false;
        gu798 = false;
        gu799 = true;
        gu800 = false;
        gu801 = false;
        rangeEndLabel = "";
        rangeStartLabel = "";
        selectedDate = new GregorianCalendar();
        selectedIndex = 0;
        dayCount = 24;
        rangeValues = new double[30];
        gu809 = 45;
        useDayMonthYear = false;
        useYearMonthDay = false;
        useMonthDayYear = false;
        use24HourFormat = false;
        needsActivityPermission = false;
        isBatteryOptimized = false;
        hasStoragePermission = false;
        calendar3 = new GregorianCalendar();
        // m042 runs before the paints below get colours and sizes, and before g08, gu733 and the
        // values from 1124 on are assigned. Whatever it reads must already be set above this line.
        setScaleForZoom();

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
        holder = g06;
        this.mContext = mContext;

        // animation sheet: gu159 frames side by side
        AssetManager assets = mBView.this.getResources().getAssets();
        try {
            // The asset name depends on gu738, copied from StepsApp.g14; gu739 starts equal to it.
            g08 = BitmapFactory.decodeStream(new BufferedInputStream(assets.open("testing_26frames_" + avatar_num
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
            gu733 = BitmapFactory.decodeStream(avatarInput = new BufferedInputStream(mBView.this.getResources()
                    .getAssets().open("testing_avatar_0.png")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // g01 and g02 are 100 each at this point. RGB_565 stores no alpha.
        mBView.this.g04 = Bitmap.createBitmap(mBView.this.g01, mBView.this.g02, Bitmap.Config.RGB_565);
        mBView.this.backBitmap = mBView.this.g04;
        gu498.setColor(Color.rgb(31, 186, 62));
        gu589.moveTo(gu43, gu590);
        gu589.lineTo(gu45, gu591);
        gu589.lineTo(gu47, gu592);
        gu589.close();
        gu641 = gu623 - g15 * 2;
        legendTop = gu641;
        gu642 = gu632 + g15;
        viewTop = gu642;
        gu643 = (int) Math.round((gu641 + gu642) * 0.5);
        gu644 = gu641 - gu642 + 1;
        pointCount = gu644;
        // g67 is switched to g15 only for this measurement and set back to g14 at 1155. Anything
        // that draws or measures with g67 in between uses the smaller size.
        g67.setTextSize(g15);
        g67.getTextBounds("4,444", 0, 5, gu69);
        gu645 = gu69.width();
        valueLabelX = gu645;
        gu646 = gu645 + (int) Math.round(g15 * 0.25);
        gu647 = (int) Math.round(g15 * 0.375);
        textBaselineOffset = gu647;
        gu648 = gu642 + gu647;
        gu649 = gu643 + gu647;
        gu650 = gu641 + gu647;
        // gu624 is the integer midpoint of gu641 and gu623 - gu647.
        gu624 = (gu641 + (gu623 - gu647)) / 2;
        tabBarTop = gu624;
        gu625 = gu624 - g15 / 2 - (int) Math.round(g15 * 1.5);
        gu626 = gu625 - gu457 + 1;
        gu651 = gu646;
        gridLeftX = gu651;
        gu652 = gu52 - gu646 + 1;
        // gu652 = gu52 - gu646 + 1, so the x positions run from gu646 to exactly gu52. gu689 must
        // match the length of gu690, gu691 and gu694 (100) and be at least 2.
        gu653 = (float) (gu652 - 1) / (gu689 - 1);
        gu654 = gu646;
        gu657 = (int) Math.round((gu646 + gu52) * 0.5);
        gu658 = (int) Math.round((gu657 - gu651) * 0.5);
        // This is the same split as gu575 and gu576, centred on gu657.
        gu659 = new RectF(gu657 - gu658, gu643, gu657 - (int) Math.round(g11 / 160.0), gu641);
        trackRect = gu659;
        gu660 = new RectF(gu657 + (int) Math.round(g11 / 160.0), gu643, gu657 + gu658, gu641);
        barRect2 = gu660;
        gu661 = (int) Math.round((gu643 + gu641) * 0.5);
        frameY = gu661;
        gu662 = gu657 - (int) Math.round((gu658 + (int) Math.round(g11 / 160.0)) * 0.5) - g14 / 3;
        frameLeftX = gu662;
        gu663 = gu657 - (int) Math.round((gu658 + (int) Math.round(g11 / 160.0)) * 0.5) + g14 / 3;
        frameRightX = gu663;
        gu665 = gu661 - g14 / 3;
        frameTopY = gu665;
        gu666 = gu661 + g14 / 3;
        frameBottomY = gu666;
        gu667 = gu657 + (int) Math.round((gu658 + (int) Math.round(g11 / 160.0)) * 0.5);
        frameMidX = gu667;
        gu668 = gu667 - g14 / 3;
        tickLeftX = gu668;
        gu669 = gu667 + g14 / 3;
        tickRightX = gu669;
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
        plotTop = gu754;
        gu755 = gu624;
        bottomRowY = gu755;
        gu756 = gu646 + g15 / 2;
        axisLabelWidth = gu756;
        gu757 = gu756;
        graphLeft = gu757;
        gu758 = g65 - g15 / 2;
        graphRight = gu758;
        // The "More" page places its texts from the avatar card, laid out only under doneFlag.
        doneFlag = true;
        label = mBView.this.getContext().getString(R.string.More);
    }

/**
 * 
 * SurfaceView class
 * 
 */
		long loopTime;
		long seriesStart;
		private StepsApp mApp;
		private volatile boolean running = false;
		private volatile boolean active = false;
		int rectShiftXStep;
		Rect bounds;
		double calories;
		double calorieRate;
		boolean needsStart;
		int frameCount;
		int cycleDuration;
		int lp;
		double stepCount;
		double filterA;
		double savedStepCount;
		boolean listening;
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
		String dateString;
		String year2;
		String month2;
		String day2;
		String hour;
		String filename;
		double distanceTotal;
		int filterLevel;
		float angleOffset;

		/**
		 * Builds the thread for a view made without a layout, with the view's own holder.
		 */
		public mBThread(Context context) {
			this(mBView.this.getHolder(), context);
		}

		public void setApp(StepsApp f) {
			mApp = f;
		}

		public void doStart() {
			synchronized (holder) {
				active = true;
			}
		}

		/**
		 * Keeps the series length, the steps and the distance, as the service does after each
		 * step, so that updateFrame can bring them back.
		 */
		public void saveState() {
			filterA = accelX;
			savedStepCount = stepCount;
			filterD = calories;
		}

		public void doPause() {
			synchronized (holder) {
				active = false;
			}

			saveState();

			int dtf = (int) Math.round((stepCount - accumulated) * 2.0);

			saveHourSteps(day2, hour, dtf, angleB);
			// The steps logged count as saved, as updateHour and updateTotals keep them.
			accumulated = stepCount;
			delta = 0;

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

		/**
		 * Draws the current screen: an open sub-screen, else the live main screen from what the
		 * constructor prepares and the sensor path keeps current.
		 */
		public void doDraw(Canvas canvas) {
			if (profilePending) {
				drawMeasurements(canvas);
				return;
			}
			if (zoomPending) {
				drawGauge(canvas);
				return;
			}
			if (settingsOpen) {
				drawSettingsScreen(canvas);
				return;
			}
			// The chooser opens from the More page, which stays open under it.
			if (drawPending) {
				drawAvatars(canvas);
				return;
			}
			if (moreOpen) {
				drawMain(canvas);
				return;
			}
			if (goalOpen) {
				drawGoalScreen(canvas);
				return;
			}
			if (chartsOpen) {
				drawChart2(canvas);
				return;
			}
			if (pickerOpen) {
				drawPicker(canvas);
				return;
			}
			if (captionsOpen) {
				m023(canvas);
				return;
			}
			if (recordingOpen && displayMode > 2) {
				drawSummary(canvas);
				return;
			}
			if (recordingOpen) {
				drawChart(canvas);
				if (confirmVisible) drawConfirm(canvas);
				return;
			}
			if (recordingsOpen) {
				drawRecordings(canvas);
				return;
			}
			if (helpOpen) {
				drawHistory(canvas);
				return;
			}
			canvas.drawColor(gu122.getColor());
			if (g08 != null) canvas.drawBitmap(g08, g20, g21, null);
			// menu icon, and play while counting is stopped, pause while it runs
			canvas.drawLine(g27, g28, g29, g30, g61);
			canvas.drawLine(g31, g32, g33, g34, g61);
			canvas.drawLine(g35, g36, g37, g38, g61);
			if (gu263) {
				canvas.drawPath(g58, g60);
			} else {
				canvas.drawLine(g50, g51, g52, g53, g59);
				canvas.drawLine(g54, g55, g56, g57, g59);
			}
			// goal arc, and the sensitivity meter with its threshold mark
			canvas.drawArc(gu795, -90f, angleOffset, false, gu427);
			canvas.drawRect(gu501, gu506, gu500, gu504, gu498);
			canvas.drawRect(gu501, gu508, gu500, gu509, g60);
			// New and Total steps, distance and calories, each over its label
			double steps = stepCount * 2.0;
			canvas.drawText(g73.format(steps), g76, g80, g67);
			canvas.drawText(g73.format(steps + distanceTotal), g77, g80, g67);
			canvas.drawText(g74.format(unitSystem == 0 ? calories : calories / 1.609344), g78, g80, g67);
			canvas.drawText(g75.format(mActiveMinutes), g79, g80, g67);
			canvas.drawText(g68, g76, g81, g67);
			canvas.drawText(g69, g77, g81, g67);
			canvas.drawText(unitSystem == 0 ? g70 : g71, g78, g81, g67);
			canvas.drawText(g72, g79, g81, g67);
			canvas.drawOval(gu00, g60);
			canvas.drawOval(gu24, g60);
			canvas.drawOval(gu11, g60);
			canvas.drawOval(gu34, g60);
			canvas.drawPath(gu42, g60);
			canvas.drawCircle(gu39, gu40, gu41, g60);
			// the two live charts, rebuilt by the sensor path under the holder lock
			canvas.drawPath(gu65, gu67);
			canvas.drawPath(gu66, gu68);
			canvas.drawText(gu75, gu73, gu74, gu63);
			canvas.drawText(gu78, gu76, gu77, gu64);
			canvas.drawText(gu61.format(gu80), gu71, gu79, gu63);
			// the hint stays until the phone has been still long enough to start counting
			if (!gu183) canvas.drawText(gu177, g65 / 2, g66, g67);
			if (menuOpen) {
				canvas.drawRect(0, 0, gu268, gu269, gu140);
				String[] rows = {gu271, gu272, gu273, gu274, gu275, gu276, gu277, gu278};
				for (int i = 0; i < rows.length; i++) {
					canvas.drawText(rows[i], gu280, gu279 + i * gu270, gu141);
					canvas.drawLine(0, (i + 1) * gu270, gu268, (i + 1) * gu270, gu120);
				}
			}
		}

		/** The side menu, the settings, "More", goal, help and bar chart screens are open. */
		boolean menuOpen, settingsOpen, moreOpen, goalOpen, helpOpen, chartsOpen;

		/** Days in the bar chart's period: 1 (hours of a day), 7 or 30. */
		int periodDays() {
			return periodMode == 1 ? 7 : periodMode == 2 ? 30 : 1;
		}

		/**
		 * A touch on the bar chart screen: the period and metric tabs choose what it shows, the
		 * arrows move a period back or on, and a drag over the plot shows the bar under the finger.
		 */
		void touchCharts(int action, float x, float y) {
			synchronized (holder) {
				touchX = x;
				if (y >= plotTop && y <= bottomRowY && action != MotionEvent.ACTION_UP) {
					dragScrollActive = true;
					selectedIndex = touchedDayIndex();
					return;
				}
				dragScrollActive = false;
				if (action != MotionEvent.ACTION_UP) return;
				int arrowY = arrowTipY + rowHeight * 3 + (int) Math.round(textSize / 2d);
				boolean arrowRow = Math.abs(y - arrowY) <= rowHeight / 2;
				if (y >= rowHeight && y < rowHeight * 2) {
					periodMode = (int) (x * 3 / viewWidth);
					updateTotals();
				} else if (y >= tabBarTop + textSize / 2 && y <= tabBarBottom) {
					metricIndex = (int) (x * 4 / viewWidth);
					updateTotals();
				} else if (arrowRow && (x <= arrowUpperX + textSize || hasNextPeriod && x >= contentWidth - arrowUpperX - textSize)) {
					selectedDate.add(Calendar.DATE, x <= arrowUpperX + textSize ? -periodDays() : periodDays());
					rangeValues = periodMode == 0 ? loadHourlyData(metricIndex) : loadDailyValues(metricIndex, periodDays());
					rangeEndLabel = formatDateOffset(0);
					rangeStartLabel = formatDateOffset(periodDays() - 1);
					hasNextPeriod = isNextDayReached(0);
				}
			}
		}

		/**
		 * A tap on the measurements screen: with a box open it picks an option or steps a value
		 * up (upper half) or down, and a tap outside closes the box; otherwise the row tapped
		 * opens its box.
		 */
		void touchMeasurements(float x, float y) {
			synchronized (holder) {
				if (profileEditFlag) {
					if (y >= calBoxTop && y <= calBoxBottom) unitSystem = y < (calBoxTop + calBoxBottom) / 2 ? 1 : 0;
					profileEditFlag = false;
				} else if (dateChangeFlag) {
					if (y >= genderTop && y <= genderBottom) gender = y < (genderTop + genderBottom) / 2 ? 1 : 0;
					dateChangeFlag = false;
				} else if (profileInputFlag) {
					if (y < heightBoxTop || y > heightBoxBottom) profileInputFlag = false;
					else {
						boolean whole = Math.abs(x - calColumnRight) < Math.abs(x - calColumnLeft);
						double step = unitSystem == 0 ? (whole ? 1 : 0.1) : (whole ? 30.48 : 2.54);
						heightCm += y < (heightBoxTop + heightBoxBottom) / 2 ? step : -step;
					}
				} else if (scaleAdjustFlag) {
					if (y < distBoxTop || y > distBoxBottom) scaleAdjustFlag = false;
					else {
						double step = (Math.abs(x - distColumnRight) < Math.abs(x - distColumnLeft) ? 1 : 0.1)
								* (unitSystem == 0 ? 1 : 0.45359237);
						weightKg += y < (distBoxTop + distBoxBottom) / 2 ? step : -step;
					}
				} else if (profileSelectFlag) {
					if (y < ageTop || y > ageBottom) profileSelectFlag = false;
					else age += y < (ageTop + ageBottom) / 2 ? 1 : -1;
				} else if (y >= calRowTop && y < calRowMidTop) profileEditFlag = true;
				else if (y >= calRowMidTop && y < heightBoxY) dateChangeFlag = true;
				else if (y >= heightBoxY && y < stepsRowMidTop) profileInputFlag = true;
				else if (y >= stepsRowMidTop && y < ageBoxY) scaleAdjustFlag = true;
				else if (y >= ageBoxY) profileSelectFlag = true;
			}
		}

		/** The avatar numbers the assets hold, in order; the chooser shows them in rows. */
		int[] avatarNumbers() {
			java.util.List<Integer> found = new java.util.ArrayList<>();
			try {
				for (String name : getResources().getAssets().list("")) {
					if (name.startsWith("testing_avatar_") && name.endsWith(".png"))
						found.add(Integer.parseInt(name.substring(15, name.length() - 4)));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Collections.sort(found);
			int[] numbers = new int[found.size()];
			for (int i = 0; i < numbers.length; i++) numbers[i] = found.get(i);
			return numbers;
		}

		/** The square of the i-th avatar: as wide as a figure frame, as many to a row as fit, below the header. */
		RectF avatarSquare(int i) {
			int perRow = Math.max(1, (viewWidth - g14) / (g16 + g14));
			float left = g14 + (i % perRow) * (g16 + g14), top = gu457 + g14 + (i / perRow) * (g16 + g14);
			return new RectF(left, top, left + g16, top + g16);
		}

		/** A sub-screen's page: the background, the back arrow and the title beside it. */
		void drawPage(Canvas canvas, String title) {
			canvas.drawRect(0, 0, viewWidth, height, backgroundPaint);
			Paint arrow = new Paint();
			arrow.setColor(Color.rgb(0, 155, 248));
			arrow.setStrokeWidth((int) Math.round(strokeBase * 1.5 * density / 160.0));
			arrow.setAntiAlias(true);
			canvas.drawLine(axisX, originY, branchX1, lineEndY1, arrow);
			canvas.drawLine(axisX, originY, branchX2, lineEndY2, arrow);
			canvas.drawLine(axisX, originY, branchX3, lineEndY3, arrow);
			canvas.drawText(title, titleX, titleY, labelPaint);
		}

		/** The avatar chooser: every avatar the assets hold, the current choice framed. */
		void drawAvatars(Canvas canvas) {
			drawPage(canvas, getContext().getString(R.string.choose));
			int[] numbers = avatarNumbers();
			for (int i = 0; i < numbers.length; i++) {
				try (InputStream in = getResources().getAssets().open("testing_avatar_" + numbers[i] + ".png")) {
					canvas.drawBitmap(BitmapFactory.decodeStream(in), null, avatarSquare(i), null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (numbers[i] == avatar_num_temp) canvas.drawRect(avatarSquare(i), gu124);
			}
		}

		/** A tap on an avatar chooses it and saves it with the profile. */
		void touchAvatars(float x, float y) {
			int[] numbers = avatarNumbers();
			for (int i = 0; i < numbers.length; i++) {
				if (avatarSquare(i).contains(x, y)) {
					avatar_num_temp = numbers[i];
					loadAvatar();
					demo_before_profile = demo;
					saveProfile();
				}
			}
		}

		/** The recordings list, the chart of one of its rows, that chart's caption panel and the date picker are open. */
		boolean recordingsOpen, recordingOpen, captionsOpen, pickerOpen;

		/** Opens the recordings list of today, whose first row is the running session. */
		void openRecordings() {
			applyActiveStyle();
			ensureMonthFile();
			loadEntries();
			synchronized (holder) {
				demo_before_graph = demo;
				listScrollIndex = 0;
				recordingsOpen = true;
			}
		}

		/** The list for a chosen day: its recordings newest first, then the day and the longer periods. */
		void loadDayEntries() {
			String[] date = getDayMonthYear();
			entries = new ArrayList<String>();
			String[] names = new File(mContext.getFilesDir(), date[0] + File.separator + date[1]).list();
			if (names != null) {
				for (String name : names) {
					if (name.startsWith(date[2])) entries.add(name);
				}
			}
			Collections.sort(entries);
			Collections.reverse(entries);
			for (int id : new int[] {R.string.Day, R.string.a1week, R.string.a1month, R.string.a3months, R.string.a1year, R.string.a30months})
				entries.add(getContext().getString(id));
		}

		/** The recordings list: from the scroll position down, one entry a row of the prepared height. */
		void drawRecordings(Canvas canvas) {
			drawPage(canvas, formatDateDaysAgo(0));
			entryA = entries.size();
			for (int i = 0; i < 9 && listScrollIndex + i < entryA; i++) {
				entryB = listScrollIndex + i;
				int top = listTop + (int) Math.round(i * gu520);
				canvas.drawText(formatLabel(entries.get(entryB)), titleX, top + (int) Math.round(gu520 / 2 + textSize * 0.375), labelPaint);
				canvas.drawLine(0, top, viewWidth, top, gu120);
			}
		}

		/** Moves the date picker's calendar by some months, to the 1st, and marks the days that have data. */
		void showMonth(int months) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, months);
			gu674 = calendar.get(Calendar.DAY_OF_WEEK);
			gu675 = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			loadDays();
		}

		/** The picker's grid cell of day d: seven to a week, the first cell the week's first day. */
		int pickerCell(int d) {
			return (gu674 - gu673 + 7) % 7 + d - 1;
		}

		/** The bounds of a grid cell, the weeks below one row of weekday names. */
		RectF cellRect(int cell) {
			float width = viewWidth / 7f, rowHeight = (height - gu457) / 7f;
			float left = cell % 7 * width, top = gu457 + (cell / 7 + 1) * rowHeight;
			return new RectF(left, top, left + width, top + rowHeight);
		}

		/** The date picker: the month with arrows to the one before and after, days with data marked, the chosen day filled. */
		void drawPicker(Canvas canvas) {
			drawPage(canvas, new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
			Paint text = new Paint(labelPaint);
			text.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("<", viewWidth - textSize * 3, titleY, text);
			canvas.drawText(">", viewWidth - textSize, titleY, text);
			String[] weekdays = new java.text.DateFormatSymbols().getShortWeekdays();
			for (int i = 0; i < 7; i++) {
				RectF cell = cellRect(i);
				canvas.drawText(weekdays[(gu673 + i - 1) % 7 + 1], cell.centerX(), cell.top - cell.height() / 2 + textSize * 0.375f, text);
			}
			Paint mark = new Paint();
			mark.setAntiAlias(true);
			for (int d = 1; d <= gu675; d++) {
				RectF cell = cellRect(pickerCell(d));
				boolean chosen = date_set && day == d && month == calendar.get(Calendar.MONTH) && year == calendar.get(Calendar.YEAR);
				if (chosen || daysMarked[d - 1]) {
					mark.setColor(chosen ? Color.rgb(0, 155, 248) : Color.rgb(200, 230, 250));
					canvas.drawCircle(cell.centerX(), cell.centerY(), Math.min(cell.width(), cell.height()) * 0.4f, mark);
				}
				canvas.drawText(Integer.toString(d), cell.centerX(), cell.centerY() + textSize * 0.375f, text);
			}
		}

		/** The confirm dialog over the chart: save the running session and start a new one, or delete the recording shown. */
		void drawConfirm(Canvas canvas) {
			Paint text = new Paint(labelPaint);
			text.setTextAlign(Paint.Align.CENTER);
			canvas.drawRect(0, gridY6, viewWidth, gridY3, backgroundPaint);
			canvas.drawRect(0, gridY6, viewWidth, gridY3, gu124);
			canvas.drawLine(0, gridY4, viewWidth, gridY4, gu120);
			canvas.drawLine(viewWidth / 2f, gridY4, viewWidth / 2f, gridY3, gu120);
			Context c = getContext();
			float offset = textSize * 0.375f;
			canvas.drawText(c.getString(displayMode == 0 ? R.string.SaveSession : R.string.DeleteRecording), viewWidth / 2f, (gridY6 + gridY4) / 2f + offset, text);
			canvas.drawText(c.getString(android.R.string.ok), viewWidth / 4f, (gridY4 + gridY3) / 2f + offset, text);
			canvas.drawText(c.getString(android.R.string.cancel), viewWidth * 3 / 4f, (gridY4 + gridY3) / 2f + offset, text);
		}

		/** A summary's caption panel: the period's totals under their captions, its average under Cal/h. */
		void drawSummary(Canvas canvas) {
			m023(canvas);
			Paint text = new Paint(labelPaint);
			text.setTextSize(smallTextSize);
			text.setTextAlign(Paint.Align.CENTER);
			int mid = (int) Math.round((height + dividerY1) / 2.0), below = textBaselineOffset + smallTextSize * 3 / 2;
			canvas.drawText(stepsFormat.format(summarySecondStat), viewWidth / 2f, mid - Math.round(barHeight) + below, text);
			canvas.drawText(stepsFormat.format(baseTime / 60), viewWidth / 2f, mid - Math.round(barHeight * 2) + below, text);
			canvas.drawText(averageLabel, viewWidth / 2f, mid - Math.round(barHeight * 5) + below, text);
			canvas.drawText(distanceFormat.format(unitSystem == 0 ? summaryThirdStat : summaryThirdStat / 1.609344),
					viewWidth / 2f, mid - Math.round(barHeight * 7) + below, text);
			canvas.drawText(caloriesFormat.format(summaryFirstStat), viewWidth / 2f, mid - Math.round(barHeight * 8) + below, text);
		}

		/** Loads the chart shown again with one of the caption panel's metrics: "cal", "frequency", "velocity" or "steplength". */
		void showMetric(String prefix) {
			if (displayMode == 0) saveRecording(prefix);
			else if (displayMode == 1) loadRecording(prefix, cachedFolder, cachedSubfolder, cachedFileName);
			else if (displayMode == 2) {
				String[] date = getDayMonthYear();
				restoreDayState(prefix, date[2], date[1], date[0], !date_set || date_moved);
			}
		}

		/**
		 * A tap on the recordings list, the chart, its caption panel, the date picker or the confirm
		 * dialog. A list row loads its chart, or a summary's totals; the chart's top row opens the
		 * caption panel, whose rows choose the metric; its "+" asks to save the running session and
		 * "-" to delete the recording shown; the list's title opens the picker, whose day becomes
		 * the list's date.
		 */
		void touchRecordings(float x, float y, boolean back) {
			synchronized (holder) {
				if (confirmVisible) {
					if (y >= gridY4 && y <= gridY3) {
						if (x < viewWidth / 2f) processState();
						else confirmCancelled = true;
						confirmVisible = false;
					}
				} else if (pickerOpen) {
					int cell = (int) (x * 7 / viewWidth) + 7 * ((int) ((y - gu457) * 7 / (height - gu457)) - 1);
					int d = cell - pickerCell(1) + 1;
					if (back) pickerOpen = false;
					else if (y < gu457 && x > viewWidth - textSize * 4) showMonth(x < viewWidth - textSize * 2 ? -1 : 1);
					else if (y > gu457 && cell >= 0 && d >= 1 && d <= gu675) {
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = d;
						date_set = true;
						date_moved = false;
						loadDayEntries();
						listScrollIndex = 0;
						pickerOpen = false;
					}
				} else if (captionsOpen) {
					int row = (int) ((height - y) / barHeight) + 1;
					if (!back && displayMode < 3 && row >= 4 && row <= 7)
						showMetric(new String[] {"velocity", "steplength", "cal", "frequency"}[row - 4]);
					captionsOpen = false;
				} else if (recordingOpen) {
					if (back) recordingOpen = false;
					else if (y >= gu529 && y < gu528 && displayMode < 3) captionsOpen = true;
					else if (trackRect.contains(x, y) && displayMode == 1 || barRect2.contains(x, y) && displayMode == 0) confirmVisible = true;
				} else if (back) {
					applyDefaultStyle();
					recordingsOpen = false;
				} else if (y < gu457) {
					showMonth(0);
					pickerOpen = true;
				} else if (listScrollIndex + (int) ((y - listTop) / gu520) < entries.size()) {
					listItemCount = entries.size();
					// A row whose chart loads nothing, a day with no recordings, leaves the list open.
					needsRedraw = false;
					selectChartItem();
					recordingOpen = needsRedraw;
				}
			}
		}

		/** A tap on the settings screen: the goal row opens the goal screen, the help row the help. */
		void touchSettings(float y) {
			synchronized (holder) {
				if (y > titleLineY && y <= gridY7) {
					settingsOpen = false;
					goalOpen = true;
				} else if (y > gridY7 && y <= gridY5 && (needsActivityPermission || isBatteryOptimized || !hasStoragePermission)) {
					settingsOpen = false;
					helpOpen = true;
				}
			}
		}

		/** A tap on menu row 0-7: the first four choose what the top chart shows, the rest open a screen. */
		void chooseMenuRow(int row) {
			if (row == 4) {
				applyActiveStyle();
				updateTotals();
			}
			synchronized (holder) {
				menuOpen = false;
				if (row < 4) {
					gu54 = row == 0;
					gu53 = row == 1;
					gu55 = row == 3;
					Context c = mBView.this.getContext();
					if (row == 0) gu75 = c.getString(R.string.Hz);
					else if (row == 1) gu75 = c.getString(R.string.CalPerH);
					else if (row == 2) gu75 = c.getString(unitSystem == 0 ? R.string.cm : R.string.in);
					else gu75 = c.getString(unitSystem == 0 ? R.string.kmh : R.string.mph);
				} else if (row == 4) {
					demo_before_graph = demo;
					chartsOpen = true;
				} else if (row == 5) {
					demo_before_zoom = demo;
					zoomPending = true;
				} else if (row == 6) {
					moreOpen = true;
				} else if (row == 7) {
					settingsOpen = true;
				}
			}
		}

		/** A tap at height y on the sensitivity screen selects the level of that row, 2 to 9. */
		void chooseLevel(float y) {
			int rowMid = (int) Math.round((height + dividerY1) / 2.0);
			long fromMid = Math.round((rowMid - y) / barHeight);
			if (fromMid < 0 || fromMid > 7) return;
			synchronized (holder) {
				saved_zoom_level = 9 - (int) fromMid;
			}
		}

		/**
		 * Taps on the main screen: the play/pause icon stops and restarts counting, the menu icon
		 * opens the menu, the live charts the recordings list. On a sub-screen the back arrow closes
		 * it through its commit method.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (chartsOpen && !(event.getX() < gu568 && event.getY() < gu457)) {
				touchCharts(event.getAction(), event.getX(), event.getY());
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
				tmp_position = listScrollIndex;
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE && recordingsOpen && !recordingOpen && !pickerOpen) {
				// a drag scrolls the list a row for each row's height moved
				synchronized (holder) {
					listScrollIndex = Math.max(0, Math.min(entries.size() - 1, tmp_position + (int) ((touchY - event.getY()) / gu520)));
				}
				return true;
			}
			if (event.getAction() != MotionEvent.ACTION_UP
					|| Math.abs(event.getX() - touchX) > gu250 || Math.abs(event.getY() - touchY) > gu251) {
				return true;
			}
			float x = event.getX(), y = event.getY();
			boolean back = x < gu568 && y < gu457;
			if (recordingsOpen) touchRecordings(x, y, back);
			else if (chartsOpen || drawPending || profilePending || zoomPending || settingsOpen || moreOpen || goalOpen || helpOpen) {
				if (back && drawPending) markDone();
				else if (drawPending) touchAvatars(x, y);
				else if (back && profilePending) saveProfile();
				else if (back && zoomPending) saveProfileAndRefresh();
				else if (back && chartsOpen) {
					applyDefaultStyle();
					synchronized (holder) { chartsOpen = false; }
				} else if (back && goalOpen) {
					saveProfile2();
					synchronized (holder) { goalOpen = false; }
				} else if (back) synchronized (holder) { settingsOpen = moreOpen = helpOpen = false; }
				else if (zoomPending) chooseLevel(y);
				else if (profilePending) touchMeasurements(x, y);
				else if (settingsOpen) touchSettings(y);
				else if (goalOpen) synchronized (holder) {
					if (y < gridY7 - textSize) goalSteps += 500;
					else if (y > gridY7 + textSize && goalSteps > 500) goalSteps -= 500;
				}
				else if (moreOpen && x >= boxLeft2 && x <= boxRight2 && y >= boxTop2 && y <= boxBottom2) synchronized (holder) {
					demo_before_avatar = demo;
					avatar_num_temp = avatar_num;
					drawPending = true;
				}
				else if (moreOpen && x >= buttonX && x <= buttonX + rowHeight2 * 3.35714 && y >= buttonY && y <= buttonY + rowHeight2) {
					mBView.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			} else if (menuOpen) {
				if (x < gu266) chooseMenuRow((int) (y / gu270));
				else synchronized (holder) { menuOpen = false; }
			} else if (x >= g27 - g41 / 2 && x <= g29 + g41 / 2 && y <= g36 + g41 / 2) {
				synchronized (holder) {
					menuOpen = true;
				}
			} else if (Math.abs(x - g42) <= g41 && Math.abs(y - g43) <= g41) {
				synchronized (holder) {
					gu263 = !gu263;
				}
			} else if (y >= g80 - g14 && y <= g82 + g14 / 2) {
				synchronized (holder) {
					demo_before_profile = demo;
					profilePending = true;
				}
			} else if (y > g82 + g14 / 2) {
				openRecordings();
			}
			return true;
		}

		public void setRunning(boolean run) {
			running = run;
		}

		public SurfaceHolder holder;

		/**
		 * Activity factor scaled by the calorie rate.
		 */
		public double calorieBurn(double mc, int puls) {
			return clampSpeed(mc, puls) * calorieRate;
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

				if (StepCounterService2.stepsToday == 0) {

					int p = readDaySteps(year2, month2, day2);

					if (p > 0)
						return p;
				}

				return StepCounterService2.stepsToday;
			}
			else {

				int p;

				if (StepCounterService.hasPausedSteps && StepCounterService.pausedSteps > 0) {

					p = readDaySteps(year2, month2, day2);

					// The paused count is dropped only when the file reports fewer steps than the
					// monitor holds.
					if (StepCounterService.todaySteps > p && p >= 0) {
						StepCounterService.hasPausedSteps = false;
						StepCounterService.pausedSteps = 0;
						StepCounterService.todaySteps = p;
						return p;
					}
				}

				if (StepCounterService.todaySteps == 0) {

					p = readDaySteps(year2, month2, day2);

					if (p > 0)
						return p;
				}

				p = readDaySteps(year2, month2, day2);

				if (StepCounterService.todaySteps == p || p < 0)
					return StepCounterService.todaySteps;
				else {
					StepCounterService.todaySteps = p;
					return (double) StepCounterService.todaySteps;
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
			angleB = (cadence2 * (angleC - delta) + (angleB * delta))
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
				startMs = tm;
				needsStart = false;
				seriesStart = tm;
				storeReferenceSamples();
				lastStep = tm;
				lastTick = tm;
			}

			loopTime = tm - startMs;

			// The frame index always lies in 0 to frameCount - 1. For example, loopTime 1250,
			// frameCount 20 and cycleDuration 1000 give 25 % 20 = 5.
			lp = (int) (loopTime * frameCount / cycleDuration) % frameCount;

			if (isStepInterval(tm, lastTick)) {

				lp = 0;
				gu162 = 0;
				startMs = tm;
				seriesStart = tm;

				storeReferenceSamples();

				lastStep = tm;
				accelX = 0;
				listening = false;

				// The gap is handled only when the pause was shorter than 6000 ms.
				if (tm - lastTick < 6000)
					padLeadingSamples(tm, lastTick);

			} else if (restorePending
					&& (stepCount >= 1.0 && accelX >= 1.0
							|| stepCount == 0.5 && accelX == 0.5 && savedStepCount == 0 && filterA == 0)) {

				accelX = filterA;
				stepCount = savedStepCount;

				calories = filterD;
				if (calories < 0)
					calories = 0;

				restorePending = false;
				listening = true;
			}

			lastTick = tm;

			// A frame lower than the last one means the animation wrapped around
			if (lp < gu162) {

				boolean counted = true;

				// With filtering on and the outer condition met, a wrap counts only after a
				// restore and only if it crosses frame 13.
				if (filterLevel > 0) {
					if ((lp >= 4 || gu162 <= 22)
							&& (cycleDuration >= 1500 || lp >= 9 || gu162 <= 16)) {

						boolean quick = (lp == 12 && gu162 == 13
								&& tm - lastStep < cycleDuration * 0.6);

						counted = listening && lp < 13 && gu162 >= 13 && !quick;
					}
				}

				// Steps closer together than a third of cycleDuration (integer division) are
				// ignored.
				if (counted && tm - lastStep > cycleDuration / 3) {

					accelX += 1.0;
					stepCount += 1.0;
					if (restorePending && accelX >= 1.0)
						restorePending = false;

					// The first step of a series is replaced by the value from initialSteps, and
					// stepCount is shifted by the same difference.
					if (accelX == 1.0) {
						accelX = estimateBaseStep(mMFile.signalSamples, cadence2, seriesStart);
						stepCount += accelX - 1.0;
					}

					double previous = accelX;

					if (previous <= 2.5 && 2.0 <= previous) {

						double adjusted = estimateStepFactor(mMFile.signalSamples, cadence2);
						accelX = adjusted;
						stepCount += adjusted - previous;

						if (adjusted != previous
								&& (calories += stepLength * 0.002 * (adjusted - previous)) < 0) {
							calories = 0;
						}
					}

					render = false;

					if (StepsApp.viewActive) {
						updateHour();

						angleOffset = (float) ((stepCount * 2.0 + distanceTotal) * 360.0) / goalSteps;

						if (angleOffset < 15)
							angleOffset = 15;
					} else {

						StepCounterService.getInstance().refreshSteps();

					}

					lastStep = tm;
					calories += stepLength * 0.002;

				}

			}

			gu162 = lp;
			bounds.left = lp * rectShiftXStep;
			bounds.right = bounds.left + rectShiftXStep;

		}

	

        /**
         * Subtracted from System.nanoTime() / 1000000, so it must come from that clock.
         */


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

        double cadence;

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
                calories = stepLength * 0.001 + calories;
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

            double sinceLast = System.nanoTime() / 1000000L - seriesStart;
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
                                    int narrowSeparation = (int) Math.round(31.0 / mMFile.stepFrequencies[2] * 0.9);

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

    

        double baseLevel;
        boolean lowSignal;
        double minGap;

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
                    removeSteps((int) Math.round((minGap - (baseLevel - level)) * 2.0));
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
            // mMFile.signalSamples unchanged.
            System.arraycopy(mMFile.signalSamples, 0, samples, 0, 186);
            double avg = averageRecent(samples, halfPeriod);
            int rawArgMax = mMFile.indexOfMax(samples, 0, 186);
            double range = samples[rawArgMax] - avg;
            // Range is shrunk by band before thresholds are set. Larger swings shrink more, and
            // ranges of 1.61 or less stay as they are.
            if (range > 20.0) {
                range *= 0.6;
            } else if (!(range > 11.0)) {
                if (range > 4.75) {
                    range /= 1.26;
                } else if (range > 3.65) {
                    if (this.cadence < 2.25) {
                        range *= 0.95;
                    }
                } else if (range > 1.61) {
                    if (frequency < 1.2 && this.cadence < 1.0) {
                        if (range > 2.61) {
                            range *= 0.81;
                        } else {
                            range *= 0.9;
                        }
                    } else if (!(frequency < 1.4275) || !(this.cadence < 1.0) || !(range > 2.75)) {
                        if (frequency < 1.7 && this.cadence < 1.68) {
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
                    if (this.cadence < 1.3 && frequency < 1.6 && peakIdx < 186 - (int) Math.round(30.3030303030303 / frequency * 3.0)) {
                        // The shift is the gap between spacings of 0.9 and 0.85 periods. At 1.5 Hz
                        // it is 18 - 17 = 1, which moves the masked pair one sample earlier.
                        backShift = minSpacing - (int) Math.round(period * 0.85 * 186.0 / 6.105);
                        nextFactor = 0.2052;
                    } else {
                        if (this.cadence < 1.0 && (frequency < 1.2 || frequency < 1.2701 && range > 1.701) && range > 1.0) {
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
                                    double activityLevel = this.cadence;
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
                    } else if (gap < minSpacing && frequency < 1.59 && this.cadence < 1.3 && earlierValue > peakThreshold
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
                int matchIdx = findPatternIndex(samples);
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
            boolean specialCond = cadence <= 0.2;

            double energy;
            if (cadence > 0.15 && mMFile.stepFrequencies[2] < 0.7161) {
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
                System.arraycopy(mMFile.signalSamples, copyStart, slctedGage, 0, clsWindowSamples);
                estimated = mMFile.rateOf(slctedGage);
                // A rate no higher than newmax is measured again over three times as many samples,
                // at most 63, which fits in the 186-sample buffer.
                if (estimated <= currentScale) {
                    int clsWideSamples = clsWindowSamples * 3;
                    double[] wideGage = new double[clsWideSamples];
                    int wideStart = 186 - clsWideSamples;
                    System.arraycopy(mMFile.signalSamples, wideStart, wideGage, 0, clsWideSamples);
                    estimated = mMFile.rateOf(wideGage);
                }
                return estimated;
            }
        }

    

        /**
         * Primitive copies taken when the thread is built; later changes to the MainActivity
         * fields do not reach them.
         */
        int height, lineOriginX, lineEndX1, lineEndX2, lineEndX3, rowHeight2, boxTop2, boxLeft2, boxBottom2, boxRight2, cardTop, cardBottom, cardLeft, cardRight;
        double iconSize;
        String label;
        boolean doneFlag;
        float buttonX, buttonY;

        /**
         * Repaints the whole surface and reopens and decodes both assets on every call.
         */
        public void drawMain(Canvas canvas) {
            Paint currentPaint = new Paint();
            int infoTextSize =(int) Math.round(textSize * 0.9);
            TextPaint infoTextPaint = new TextPaint();
            infoTextPaint.setColor(Color.rgb(51,51,51));
            infoTextPaint.setTextSize(infoTextSize);
            infoTextPaint.setAntiAlias(true);

            currentPaint.setColor(Color.rgb(250, 250, 250));
            canvas.drawRect(0, 0, viewWidth, height, currentPaint);

            currentPaint.setColor(Color.rgb(0, 155, 248));
            // At density 320 a strokeBase of 4 gives a 12-pixel stroke.
            currentPaint.setStrokeWidth((int) Math.round(strokeBase * 1.5 * density / 160));
            currentPaint.setAntiAlias(true);
            canvas.drawLine(lineOriginX, originY, lineEndX1, lineEndY1, currentPaint);
            canvas.drawLine(lineOriginX, originY, lineEndX2, lineEndY2, currentPaint);
            canvas.drawLine(lineOriginX, originY, lineEndX3, lineEndY3, currentPaint);

            AssetManager assetManager = getResources().getAssets();
            Bitmap iconBitmap = null;
            try {
                InputStream inputStream = new BufferedInputStream(assetManager.open("get_it_on_GooglePlay.png"));
                iconBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the height is chosen; the width follows by a fixed factor, so 56 gives
            // round(187.999...) = 188.
            int googleHeight = Math.round(rowHeight2), googleWidth = (int)Math.round(googleHeight * 3.35714);
            // Horizontal centring uses integer halves of contentWidth and googleWidth.
            buttonX = contentWidth/2 - googleWidth/2; buttonY = (int)Math.round(rowHeight2 * 1.25);
            // The source rectangle equals the scaled bitmap's full size, so it is drawn 1:1 into
            // dst.
            Rect src = new Rect(0, 0, googleWidth, googleHeight);
            RectF dst = new RectF(buttonX, buttonY, buttonX + googleWidth, buttonY + googleHeight);
            Bitmap scaledIconBitmap = Bitmap.createScaledBitmap(iconBitmap, googleWidth, googleHeight, true);
            canvas.drawBitmap(scaledIconBitmap, src, dst, null);


            if(doneFlag){
                Bitmap avatar = null;
                try {
                    InputStream inputStream = new BufferedInputStream(assetManager.open("testing_avatar_0.png"));
                    avatar = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Default avatar side scales with density / 160, e.g. 400 at 320.
                boolean hehe0 = false , hehe00 = false; int avatarTop, squareSide = (int)Math.round(200d * density / 160d);
                avatarTop = (int)Math.round(rowHeight2 * 3.75);
                // Shrinks the avatar when it plus the 4.5 rows below it would pass the bottom.
                // Example: height 900, rowHeight2 100, default side 400, avatarTop 375; 375 + 400
                // + 450 = 1225 > 900, so the side becomes 900 - 525 = 375.
                if(avatarTop + squareSide + rowHeight2 * 4.5 > height){ // positioning
                    squareSide = height - (int)Math.round(rowHeight2 * 5.25); // lowering squareSide
                    hehe00 = true;
                    // hehe0 is only set inside the shrink branch, so the hehe0 layout further down
                    // is only reached when hehe00 is also true.
                    if(squareSide > (int)Math.round(200d * density / 160d)){ // capped at the default size
                        hehe0 = true;
                        squareSide = (int)Math.round(200d * density / 160d);
                    }
                    // Bitmap.createScaledBitmap rejects a width or height of zero or less, so very
                    // short views still get a 1-pixel side.
                    if(squareSide < 1) squareSide = 1;
                }
                int squareX;
                // A shrunk avatar takes its width from its height (375 / 1.1978 rounds to 313).
                // Otherwise the width comes from baseWidth alone (320 * 167 / 160 rounds to 334),
                // independent of squareSide.
                if(hehe00) {
                    squareX = (int) Math.round(squareSide / 1.1978);
                    if(squareX < 1) squareX = 1;
                } else {
                    squareX = (int)Math.round(baseWidth * 167d / 160d);
                }
                int xx0 = contentWidth/2 - squareX/2;
                // The source rectangle covers the whole scaled avatar, as with the badge.
                Rect src0 = new Rect(0, 0, squareX, squareSide);
                RectF dst0 = new RectF(xx0, avatarTop, xx0 + squareX, avatarTop + squareSide);
                Bitmap scaledAvatar = Bitmap.createScaledBitmap(avatar, squareX, squareSide, true);

                // box coordinates
                boxTop2 = (int) Math.round(rowHeight2 * 2.75);
                boxLeft2 = Math.round(buttonX);
                boxBottom2 = boxTop2 + rowHeight2;
                boxRight2 = Math.round(buttonX + googleWidth);

                // The chevron tip is half an arrow right of the midpoint between the box's right
                // edge and the view edge. The two lines run back up-left and down-left from it.
                // arrowSize / 2 is integer division.
                int arrowSize = (int) Math.round(iconSize * baseWidth / 160d/ 2d);
                int arrowLeft = (int)Math.round((viewWidth + boxRight2)/2d + arrowSize/2);
                int arrowTop = (int)Math.round((boxTop2 + boxBottom2)/2d);

                canvas.drawLine(arrowLeft, arrowTop, arrowLeft - arrowSize, arrowTop - arrowSize, currentPaint);
                canvas.drawLine(arrowLeft, arrowTop, arrowLeft - arrowSize, arrowTop + arrowSize, currentPaint);


                if(!hehe00) {
                    // Height left under the avatar. It is negative if the avatar already reaches
                    // past the bottom; then the card moves up by half that amount.
                    int password = height - Math.round(dst0.bottom); // subtracting bottom offset of avatar
                    int oHeight2 = password - (int) Math.round(rowHeight2 * 4.5);

                    // The 4.5 reserved rows are a quarter row, the one-row card, another quarter
                    // row and three text rows. Half of the leftover height goes above the card and
                    // half below the last divider.
                    int top2 = cardTop = Math.round(dst0.bottom) + (int) Math.round(rowHeight2 * 0.25) + (int) Math.round(oHeight2 * 0.5);
                    int top3 = top2 + (int) Math.round(rowHeight2 * 1.25);
                    int top4 = top3 + rowHeight2;
                    int top5 = top4 + rowHeight2;
                    int top6 = top5 + rowHeight2;
                    int boxMid = (int)Math.round((top3 + top4)/2d);
                    int boxMid2 = (int)Math.round((top4 + top5)/2d);
                    int boxMid3 = (int)Math.round((top5 + top6)/2d);
                    int left2 = labelInset;
                    Rect bounds = new Rect();
                    canvas.save();
                    String bulletTmp = getContext().getString(R.string.Every5sec);
                    StaticLayout localStaticLayoutO = new StaticLayout(bulletTmp, infoTextPaint, contentWidth - labelInset - textSize, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    // Bounds are measured as if the string were one line. Multiplying their height
                    // by the line count is therefore only an estimate of the block height.
                    infoTextPaint.getTextBounds(bulletTmp, 0, bulletTmp.length(), bounds);
                    int localBeforeH0; float localBefore0 = left2; boolean PORTRAIT = localStaticLayoutO.getLineCount() == 1;
                    // Centres the wrapped text on the row midline. Example: glyph height 30, text
                    // size 36, one line, boxMid 500 gives 500 - 15 - 5 - 3 = 477.
                    int localBefore1 = boxMid - localStaticLayoutO.getLineCount() * bounds.height() / 2;
                    int localBefore2, localBeforeH; if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                        localBeforeH0 = (infoTextSize - bounds.height()) / 2;} else {
                        localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                        localBeforeH0 = localStaticLayoutO.getLineCount() * (infoTextSize - bounds.height()) / 2;}
                    localBefore2 = localBeforeH; localBefore1-= localBefore2; localBefore1-=localBeforeH0;
                    canvas.translate(localBefore0, localBefore1);
                    localStaticLayoutO.draw(canvas); canvas.restore();

                    canvas.save(); String bulletTmp0 = getContext().getString(R.string.Every10sec);
                    StaticLayout localStaticLayoutO0 = new StaticLayout(bulletTmp0, infoTextPaint, contentWidth - labelInset - textSize, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    infoTextPaint.getTextBounds(bulletTmp0, 0, bulletTmp0.length(), bounds); PORTRAIT = localStaticLayoutO0.getLineCount() == 1;
                    localBefore1 = boxMid2 - localStaticLayoutO0.getLineCount() * bounds.height() / 2;
                    if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                        localBeforeH0 = (infoTextSize - bounds.height()) / 2;} else {
                        localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                        localBeforeH0 = localStaticLayoutO0.getLineCount() * (infoTextSize - bounds.height()) / 2;}
                    localBefore2 = localBeforeH; localBefore1-= localBefore2; localBefore1-=localBeforeH0;
                    canvas.translate(left2, localBefore1);
                    localStaticLayoutO0.draw(canvas);
                    canvas.restore();

                    // Local copy shadows the field with the same value.
                    canvas.save(); String label = this.label;
                    StaticLayout localStaticLayoutO1 = new StaticLayout(label, infoTextPaint, contentWidth - labelInset - textSize, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    infoTextPaint.getTextBounds(label, 0, label.length(), bounds); PORTRAIT = localStaticLayoutO1.getLineCount() == 1;
                    localBefore1 = boxMid3 - localStaticLayoutO1.getLineCount() * bounds.height() / 2;
                    if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                        localBeforeH0 = (infoTextSize - bounds.height()) / 2;} else {
                        localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                        localBeforeH0 = localStaticLayoutO1.getLineCount() * (infoTextSize - bounds.height()) / 2;}
                    localBefore2 = localBeforeH; localBefore1-= localBefore2; localBefore1-=localBeforeH0;
                    canvas.translate(left2, localBefore1);
                    localStaticLayoutO1.draw(canvas);
                    canvas.restore();


                    // bullets at the end
                    int radiusValue = (int) Math.round(10d * density / 160d);
                    canvas.drawCircle(centerX, boxMid, radiusValue, dotPaint);
                    canvas.drawCircle(centerX, boxMid2, radiusValue, dotPaint);
                    canvas.drawCircle(centerX, boxMid3, radiusValue, dotPaint);

                    // selection dividers
                    canvas.drawLine(0, top3, viewWidth, top3, gridPaint2);
                    canvas.drawLine(0, top4, viewWidth, top4, gridPaint2);
                    canvas.drawLine(0, top5, viewWidth, top5, gridPaint2);
                    canvas.drawLine(0, top6, viewWidth, top6, gridPaint2);
                } else if (hehe0) {
                    // Card-only layout: the leftover after 1.5 rows is halved and added below a
                    // quarter-row gap under the avatar.
                    int top2 = height - Math.round(dst0.bottom); // subtracting bottom offset of avatar
                    int top3 = top2 - (int) Math.round(rowHeight2 * 1.5);
                    int top4 = Math.round(dst0.bottom) + (int) Math.round(rowHeight2 * 0.25) + (int) Math.round(top3 * .5); // quarter row below the avatar + half of the remaining height
                    cardTop = top4;
                } else {
                    // Here the card sits 1.25 rows above the bottom edge. The cast truncates, so
                    // height 900 and row 100 give 775.
                    cardTop = height - (int) (rowHeight2 * 1.25);
                }
                // One row tall, and half a text size wider than the badge on each side.
                cardBottom = cardTop + rowHeight2;
                cardLeft = (int) Math.round(buttonX - infoTextSize * 0.5);
                cardRight = (int) Math.round(buttonX + googleWidth + infoTextSize * 0.5);
                canvas.drawBitmap(scaledAvatar, src0, dst0, null);

                RectF rect = new RectF(boxLeft2, boxTop2, boxRight2, boxBottom2);
                RectF rect2 = new RectF(cardLeft, cardTop, cardRight, cardBottom);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, currentPaint);
                canvas.drawRoundRect(rect2, cornerRadius, cornerRadius, currentPaint);

                double ratio = 0.75d;
                // Icon scale. At density 320 it is 320 * 50 / 160 * 0.75 / 180 = 0.4167, so matrix
                // rounds to 48.
                double basicRatio = density * 50d / 160d * ratio / 180d;
                int matrix = (int) Math.round(basicRatio * 114d); // translation inside the card
                // The icon sits midway between the card's right edge and the view's right edge,
                // pulled left by matrix.
                int offset = (viewWidth + cardRight)/2 - matrix; // x0
                int iconMidY = (cardTop + cardBottom)/2;
                int offset2 = iconMidY - (int) Math.round(basicRatio * 33d); // y0
                int offset3 = offset + (int) Math.round(basicRatio * 70d); // x1
                int offset4 = iconMidY + (int) Math.round(basicRatio * 33d); // y1
                RectF arc2 = new RectF(offset, offset2, offset3, offset4);
                canvas.drawRoundRect(arc2, cornerRadius/4f, cornerRadius/4f, currentPaint);

                // body - corners and foot
                int bodyTopX = offset + (int) Math.round(basicRatio * 13d); // x0 shifted inside
                int bodySideX = offset + (int) Math.round(basicRatio * 90d); // x1 shifted inside
                int bodyTopY = iconMidY - (int) Math.round(basicRatio * 77d); // y0
                int bodySideY = iconMidY + (int) Math.round(basicRatio * 77d); // y1
                Path path = new Path();
                path.moveTo(bodyTopX, iconMidY);
                path.lineTo(bodySideX, bodyTopY);
                path.lineTo(offset + (int) Math.round(basicRatio * 90d), bodySideY);
                path.close();
                canvas.drawPath(path, currentPaint);


                // perimeter
                int perX = offset + (int) Math.round(basicRatio * 5d); // x0
                int perY = iconMidY - (int) Math.round(basicRatio * 65d); // y0
                int perSide = offset + (int) Math.round(basicRatio * 135d); // x1
                int perBottom = iconMidY + (int) Math.round(basicRatio * 65d); // y1
                RectF arc3 = new RectF(perX, perY, perSide, perBottom);
                // Arcs need STROKE; the earlier shapes were filled.
                currentPaint.setStyle(Paint.Style.STROKE);
                currentPaint.setStrokeWidth((int) Math.round(basicRatio * 14d));
                canvas.drawArc(arc3, -40f, 80f, false, currentPaint);

                // second perimetr
                int perX2 = offset + (int) Math.round(basicRatio * -41d); // x02
                int perY2 = iconMidY - (int) Math.round(basicRatio * 111d); // y02
                int perSide2 = offset + (int) Math.round(basicRatio * 181d); // x12
                int perBottom2 = iconMidY + (int) Math.round(basicRatio * 111d); // y12
                RectF arc22 = new RectF(perX2, perY2, perSide2, perBottom2);
                canvas.drawArc(arc22, -40f, 80f, false, currentPaint);

                // third perimetr
                int perX3 = offset + (int) Math.round(basicRatio * -87d); // x03
                int perY3 = iconMidY - (int) Math.round(basicRatio * 157d); // y03
                int perSide3 = offset + (int) Math.round(basicRatio * 227d); // x13
                int perBottom3 = iconMidY + (int) Math.round(basicRatio * 157d); // y13
                RectF arc33 = new RectF(perX3, perY3, perSide3, perBottom3);
                canvas.drawArc(arc33, -40f, 80f, false, currentPaint);

                // Puts back FILL and the stroke width set at the top of the method.
                currentPaint.setStyle(Paint.Style.FILL);
                currentPaint.setStrokeWidth((int) Math.round(strokeBase * 1.5 * density / 160));
            }
            /////////////////////
            // text boxes
            /////////////////////
            // Intro
            Rect bounds = new Rect();
            canvas.save();
            String readyLabeledText = label + "   " + getContext().getString(R.string.GetOnGP);
            StaticLayout localStaticLayoutI = new StaticLayout(readyLabeledText, infoTextPaint, viewWidth - titleX - infoTextSize, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            infoTextPaint.getTextBounds(readyLabeledText, 0, readyLabeledText.length(), bounds);
            // The intro text is centred on the middle of the first row, offset by the same glyph
            // corrections as the row texts.
            int localBeforeH0 = (int) Math.round(rowHeight2 * 0.5d);
            int localBefore1 = localStaticLayoutI.getLineCount() * bounds.height() / 2; localBeforeH0-=localBefore1;
            boolean PORTRAIT = localStaticLayoutI.getLineCount() == 1;
            int localBeforeH, localBefore2;
            if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                localBefore2 = (infoTextSize - bounds.height()) / 2;} else {
                localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                localBefore2 = localStaticLayoutI.getLineCount() * (infoTextSize - bounds.height()) / 2;}
            localBeforeH+= localBefore2;
            canvas.translate(titleX, localBeforeH0 - localBeforeH);
            localStaticLayoutI.draw(canvas);
            canvas.restore();

            // Near-white text for the box and card. Both texts are placed from the box and card
            // fields, which only the doneFlag branch assigns.
            infoTextPaint.setColor(Color.rgb(250, 250, 250));
            canvas.save(); float left0, left2, right2, localBeforeW, localBefore0; int shift;
            String localIconAlter = getContext().getString(R.string.choose);
            // Wrap width is the box width minus one text size. The half text size inset at left0
            // keeps the centred text inside the box.
            StaticLayout localStaticLayoutIcon = new StaticLayout(localIconAlter, infoTextPaint, boxRight2 - boxLeft2 - infoTextSize, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            infoTextPaint.getTextBounds(localIconAlter, 0, localIconAlter.length(), bounds);
            left0 = boxLeft2 + (int) Math.round(infoTextSize / 2d); localBefore0 = boxTop2 + boxBottom2; localBefore0/=2d;
            localBeforeH0 = (int) Math.round(localBefore0);
            shift = localStaticLayoutIcon.getLineCount() * bounds.height() / 2;
            PORTRAIT = localStaticLayoutIcon.getLineCount() == 1;
            if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                localBefore2 = (infoTextSize - bounds.height()) / 2;} else {
                localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                localBefore2 = localStaticLayoutIcon.getLineCount() * (infoTextSize - bounds.height()) / 2;}
            localBeforeW = localBeforeH0 - shift; localBeforeW-= (localBeforeH + localBefore2);
            canvas.translate(left0, localBeforeW);
            localStaticLayoutIcon.draw(canvas);
            // The card text wraps to the full card width and is centred vertically on the card
            // midline.
            canvas.restore(); canvas.save(); shift = cardRight - cardLeft;
            String sttStart = getContext().getString(R.string.spokenAnnounc);
            StaticLayout localStaticLayoutStart = new StaticLayout(sttStart, infoTextPaint, shift, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            left2 = cardLeft; right2 = cardTop + cardBottom; infoTextPaint.getTextBounds(sttStart, 0, sttStart.length(), bounds);
            localBefore0 = (int) Math.round(right2 / 2d); localBeforeW = localStaticLayoutStart.getLineCount() * bounds.height() / 2;
            localBefore0-= localBeforeW;
            PORTRAIT = localStaticLayoutStart.getLineCount() == 1;
            if(PORTRAIT){localBeforeW = (int) Math.round(bounds.height() * 0.165);
                localBeforeH = (infoTextSize - bounds.height()) / 2;} else {
                localBeforeW = (int) Math.round(bounds.height() * 0.20625000000000002);
                localBeforeH = localStaticLayoutStart.getLineCount() * (infoTextSize - bounds.height()) / 2;}
            localBefore1 = (int) localBeforeW + localBeforeH; localBefore2 = (int) Math.round(localBefore0);
            canvas.translate(left2, localBefore2 - localBefore1);
            localStaticLayoutStart.draw(canvas);
            canvas.restore();
        }

        /**
         * Same background and lines as drawMain, then the title and a help text starting at half
         * the height, inset one text size on each side.
         */
        public void drawHistory(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(250, 250, 250));
            canvas.drawRect(0, 0, viewWidth, height, paint);

            paint.setColor(Color.rgb(0, 155, 248));
            paint.setStrokeWidth((int) Math.round(strokeBase * 1.5 * density / 160));
            paint.setAntiAlias(true);
            canvas.drawLine(lineOriginX, originY, lineEndX1, lineEndY1, paint);
            canvas.drawLine(lineOriginX, originY, lineEndX2, lineEndY2, paint);
            canvas.drawLine(lineOriginX, originY, lineEndX3, lineEndY3, paint);

            paint.setTextSize(textSize);
            paint.setColor(Color.rgb(51,51,51));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(getContext().getString(R.string.History), titleX, titleY, paint);


            TextPaint infoTextPaint = new TextPaint();
            infoTextPaint.setColor(Color.rgb(51,51,51));
            infoTextPaint.setTextSize(smallTextSize);
            infoTextPaint.setAntiAlias(true);

            Rect bounds = new Rect();
            canvas.save();
            String bulletTmp = getContext().getString(R.string.Help) + "   stepsmagic   https://www.youtube.com";
            StaticLayout localStaticLayoutO = new StaticLayout(bulletTmp, infoTextPaint, contentWidth - textSize * 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            infoTextPaint.getTextBounds(bulletTmp, 0, bulletTmp.length(), bounds);
            canvas.translate(textSize, height/2);
            localStaticLayoutO.draw(canvas); canvas.restore();
        }
    







        // Draws the history panel background, axis lines, captions and grid lines.
        public void m023(Canvas canvas){
            Paint paint = new Paint();
            paint.setColor(Color.rgb(250,250,250));
            // Only one of the two backgrounds is drawn. The `gu537 > 2` block below is the exact
            // complement, so the grey band and the extra rows switch together.
            if(displayMode < 3) {
                canvas.drawRect(0, 0, g65, gu527, paint);
                canvas.drawRect(0, gu523, g65, g64, paint);

                paint.setColor(Color.rgb(200, 200, 200));
                canvas.drawRect(0, gu527, g65, gu523, paint);
            }else{
                // With gu537 of 3 or more, the grey band widens to span gu529..gu521 so it covers
                // the four extra caption rows.
                canvas.drawRect(0, 0, g65, gu529, paint);
                canvas.drawRect(0, gu521, g65, g64, paint);

                paint.setColor(Color.rgb(200, 200, 200));
                canvas.drawRect(0, gu529, g65, gu521, paint);
            }

            paint.setColor(Color.rgb(0, 155, 248));
            // Stroke width is g25 scaled by 1.5·g12/160, rounded. For example, g25=2 and g12=320
            // give 2·1.5·2 = 6.
            paint.setStrokeWidth((int) Math.round(g25 * 1.5 * g12 / 160));
            paint.setAntiAlias(true);
            // All three axis lines start from the same point (gu571, gu452).
            canvas.drawLine(gu571, gu452, gu572, gu453, paint);
            canvas.drawLine(gu571, gu452, gu573, gu454, paint);

            canvas.drawLine(gu571, gu452, gu574, gu455, paint);

            paint.setTextSize(g14);
            paint.setColor(Color.rgb(51,51,51));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(getContext().getString(R.string.History), gu451, gu456, paint);

            // Centre alignment and the g15 text size set below apply to every later caption. Only
            // the History title uses left alignment and g14.
            paint.setTextAlign(Paint.Align.CENTER);
            // Caption rows step upward by gu520 from the midpoint of g64 and gu521. For example,
            // g64=1000, gu521=800 and gu520=40 give 900 − 3·40 = 780.
            int velocityY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 3);
            int stepLengthY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 4);
            int calPerHY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 5);
            int frequencyY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 6);

            paint.setTextSize(g15);
            canvas.drawText(getContext().getString(R.string.Frequency) + "   " + getContext().getString(R.string.Hz), g65 / 2, frequencyY + gu647, paint);
            canvas.drawText(getContext().getString(R.string.CalPerH), g65 / 2, calPerHY + gu647, paint);
            // A gu235 of 0 selects the cm and km/h labels. Any other value selects in and mph.
            if(unitSystem == 0) {
                canvas.drawText(getContext().getString(R.string.StepLength) + "   " + getContext().getString(R.string.cm), g65 / 2, stepLengthY + gu647, paint);
                canvas.drawText(getContext().getString(R.string.Velocity) + "   " + getContext().getString(R.string.kmh), g65 / 2, velocityY + gu647, paint);
            }else{
                canvas.drawText(getContext().getString(R.string.StepLength) + "   " + getContext().getString(R.string.in), g65 / 2, stepLengthY + gu647, paint);
                canvas.drawText(getContext().getString(R.string.Velocity) + "   " + getContext().getString(R.string.mph), g65 / 2, velocityY + gu647, paint);
            }

            // Grid lines use the shared gu120 paint, not the local one, so its blue stroke and
            // text settings don't carry over.
            canvas.drawLine(0,gu523,g65,gu523,gu120);
            canvas.drawLine(0,gu524,g65,gu524,gu120);
            canvas.drawLine(0,gu525,g65,gu525,gu120);
            canvas.drawLine(0,gu526,g65,gu526,gu120);
            canvas.drawLine(0,gu527,g65,gu527,gu120);

            if(displayMode > 2) {
                int stepsY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520);
                int activeTimeY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 2);
                int distanceY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 7);
                int caloriesY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 8);
                canvas.drawText(getContext().getString(R.string.CaloriesTotal) + "   " + g72, g65 / 2, caloriesY + gu647, paint);
                if(unitSystem == 0)
                    canvas.drawText(getContext().getString(R.string.Distance) + "   " + getContext().getString(R.string.km), g65 / 2, distanceY + gu647, paint);
                else
                    canvas.drawText(getContext().getString(R.string.Distance) + "   " + getContext().getString(R.string.mi), g65 / 2, distanceY + gu647, paint);
                canvas.drawText(getContext().getString(R.string.ActiveTime) + "   " + getContext().getString(R.string.Minutes), g65 / 2, activeTimeY + gu647, paint);
                canvas.drawText(getContext().getString(R.string.Steps), g65 / 2, stepsY + gu647, paint);


                canvas.drawLine(0, gu521, g65, gu521, gu120);
                canvas.drawLine(0, gu522, g65, gu522, gu120);
                canvas.drawLine(0, gu528, g65, gu528, gu120);
                canvas.drawLine(0, gu529, g65, gu529, gu120);
            }
        }

    

        float dayWidth;
        /**
         * Both values are copied from MainActivity's statics when the thread is constructed. A
         * later change there is not seen by this thread.
         */
        int contentWidth = MainActivity.pixels;
        double density = MainActivity.density;
        int textSize;
        int smallTextSize;
        int strokeBase;
        int clockStroke;
        int tabBarBottom;
        int viewWidth;
        String totalLabel;
        String kmLabel;
        String miLabel;
        String calLabel;
        NumberFormat stepsFormat;
        NumberFormat distanceFormat;
        NumberFormat caloriesFormat;
        int clockX;
        int footRadius;
        int footPivotX;
        int leftFootCircleX;
        int leftFootRectLeft;
        int leftFootRectRight;
        int leftFootOvalLeft;
        int leftFootOvalTop;
        int leftFootOvalRight;
        int leftFootOvalBottom;
        int leftFootGapLeft;
        int leftFootGapRight;
        int rightFootCircleX;
        int rightFootRectLeft;
        int rightFootRectRight;
        int rightFootOvalLeft;
        int rightFootOvalRight;
        int rightFootOvalBottom;
        int rightFootOvalTop;
        int rightFootGapLeft;
        int rightFootGapRight;
        int pinX;
        int pinRadius;
        int pinHoleRadius;
        Paint dividerPaint;
        int unitSystem;
        int calIconRadius;
        int calIconInnerRadius;
        int calIconDotRadius;
        int calIconCenterX;
        int calIconRectLeft;
        int calIconRectRight;
        int calIconLineStartX;
        int calIconLineEndX;
        int calIconInnerX;
        int calIconInnerLeft;
        int calIconInnerRight;
        int calIconDotX;
        int gearRadius;
        int gearCenterX;
        int gearCenterY;
        int gearToothRadius;
        int gearTooth1X;
        int gearTooth1Y;
        int gearTooth2X;
        int gearTooth2Y;
        int gearTooth3X;
        int gearTooth3Y;
        int gearTooth4X;
        int gearTooth4Y;
        int gearTooth5X;
        int gearTooth5Y;
        int gearTooth6X;
        int gearTooth6Y;
        int clockRadius;
        int arrowTipX;
        int arrowShaftEndX;
        int arrowUpperX;
        int arrowLowerX;
        int arrowTipY;
        int arrowShaftEndY;
        int arrowUpperY;
        int arrowLowerY;
        int headerCenterY;
        int rowHeight;
        int textMargin;
        float cornerRadius;
        int footOffsetY;
        int pinY;
        Path pinPath;
        int calIconCenterY;
        int calIconRectTop;
        int calIconRectBottom;
        int calIconLineStartY;
        int calIconLineEndY;
        int calIconInnerY;
        int calIconInnerTop;
        int calIconInnerBottom;
        int calIconDotY;
        int footPivotY;
        int leftFootCircleY;
        int leftFootRectTop;
        int leftFootRectBottom;
        int leftFootGapTop;
        int leftFootGapBottom;
        int rightFootCircleY;
        int rightFootRectTop;
        int rightFootRectBottom;
        int rightFootGapTop;
        int rightFootGapBottom;
        int clockY;
        int clockHourHandY;
        int clockMinuteHandY;
        int tabLabelTop;
        int tabLabelBottom;
        NumberFormat numberFormat2;
        int metricIndex;
        int periodMode;
        boolean dragScrollActive;
        boolean hasNextPeriod;
        String rangeEndLabel;
        String rangeStartLabel;
        /**
         * Counts bars from the left, while rangeValues is stored newest-first. Index 0 of
         * rangeValues is the rightmost bar, so every lookup by selectedIndex goes through dayCount
         * - 1 - selectedIndex.
         */
        int selectedIndex;
        int dayCount;
        /**
         * Must hold at least 24, 7 or 30 values for period modes 0, 1 and 2. The totals loop and
         * the bar loop index it with no bounds check.
         */
        double[] rangeValues;
        int tabBarTop;
        int plotTop;
        int bottomRowY;
        int axisLabelWidth;
        int graphLeft;
        int graphRight;

        /**
         * Draws one full frame of the chart screen from top to bottom. Items painted later cover
         * earlier ones, so this order matters: backgrounds, then icons, labels, the plot and its
         * bars, and last the selection overlay. Besides drawing, it writes the fields dayCount and
         * dayWidth.
         */
        public void drawChart2(Canvas canvas) {
            Paint p = new Paint();
            TextPaint mProP = new TextPaint();
            mProP.setColor(Color.rgb(51, 51, 51));
            mProP.setTextSize(smallTextSize);
            mProP.setAntiAlias(true);
            p.setColor(Color.rgb(250, 250, 250));
            // Light header bands: row 0, rows 2 to 4 plus textSize, and a strip textSize/2 tall at
            // the top of the metric tab bar. The rows in between are filled further down.
            canvas.drawRect(0, 0, viewWidth, rowHeight, p);
            canvas.drawRect(0, rowHeight * 2, viewWidth, rowHeight * 4 + textSize, p);
            canvas.drawRect(0, tabBarTop, viewWidth, tabBarTop + (int) Math.round(textSize / 2d), p);
            p.setColor(Color.rgb(0, 155, 248));
            // Line width scales strokeBase by density/160. For example, strokeBase 4 with density
            // 320 gives round(4 * 1.5 * 2) = 12 px.
            p.setStrokeWidth((int) Math.round(strokeBase * 1.5 * density / 160));
            p.setAntiAlias(true);
            canvas.drawLine(arrowTipX, arrowTipY, arrowShaftEndX, arrowShaftEndY, p);
            canvas.drawLine(arrowTipX, arrowTipY, arrowUpperX, arrowUpperY, p);
            canvas.drawLine(arrowTipX, arrowTipY, arrowLowerX, arrowLowerY, p);
            p.setColor(Color.rgb(192, 192, 192));
            p.setStyle(Paint.Style.STROKE);
            // The gear is a thick ring 1.1 times its radius wide. The six small circles drawn
            // after it in the header background colour cut the gaps between the teeth.
            p.setStrokeWidth((int) Math.round(gearRadius * 1.1));
            // Move the gear icon to the right edge, level with the back arrow
            int gearShiftX = (contentWidth - arrowUpperX) - gearCenterX;
            int gearShiftY = arrowTipY - gearCenterY;
            // The teeth below get the same shift, so they stay lined up with the ring.
            canvas.drawCircle(gearCenterX + gearShiftX,
                    gearCenterY + gearShiftY, gearRadius, p);
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.rgb(250, 250, 250));
            canvas.drawCircle(gearTooth1X + gearShiftX, gearTooth1Y + gearShiftY,
                    gearToothRadius, p);
            canvas.drawCircle(gearTooth2X + gearShiftX, gearTooth2Y + gearShiftY,
                    gearToothRadius, p);
            canvas.drawCircle(gearTooth3X + gearShiftX, gearTooth3Y + gearShiftY,
                    gearToothRadius, p);
            canvas.drawCircle(gearTooth4X + gearShiftX, gearTooth4Y + gearShiftY,
                    gearToothRadius, p);
            canvas.drawCircle(gearTooth5X + gearShiftX, gearTooth5Y + gearShiftY,
                    gearToothRadius, p);
            canvas.drawCircle(gearTooth6X + gearShiftX, gearTooth6Y + gearShiftY,
                    gearToothRadius, p);
            p.setColor(Color.rgb(235, 235, 235));
            canvas.drawRect(0, rowHeight, viewWidth, rowHeight * 2, p);
            p.setColor(Color.rgb(215, 215, 215));
            // periodMode 0..2 picks one third of the width. With viewWidth 1080 and periodMode 1
            // the highlight spans 360..720. Multiplying before dividing keeps the third edges from
            // drifting.
            canvas.drawRect(periodMode * viewWidth / 3, rowHeight, (periodMode + 1) * viewWidth / 3, rowHeight * 2, p);
            p.setColor(Color.rgb(0, 155, 248));
            // Accent underline, smallTextSize/4 tall, along the bottom edge of the selected period
            // tab.
            canvas.drawRect(periodMode * viewWidth / 3, rowHeight * 2 - smallTextSize/4, (periodMode + 1) * viewWidth / 3, rowHeight * 2, p);
            p.setColor(Color.rgb(235, 235, 235));
            canvas.drawLine(0, rowHeight, viewWidth, rowHeight, dividerPaint);
            canvas.drawRect(0, tabBarTop + (int) Math.round(textSize / 2d), viewWidth, tabBarBottom, p);
            p.setColor(Color.rgb(215, 215, 215));
            // metricIndex 0..3 picks one quarter of the tab bar, below the textSize/2 strip
            // painted earlier.
            canvas.drawRect(metricIndex * viewWidth / 4,
                    tabBarTop + (int) Math.round(textSize / 2d), (metricIndex + 1) * viewWidth / 4, tabBarBottom, p);
            p.setColor(Color.rgb(244, 161, 66));
            canvas.drawCircle(calIconCenterX, calIconCenterY, calIconRadius, p);
            canvas.drawRect(calIconRectLeft, calIconRectTop, calIconRectRight, calIconRectBottom, p);
            // Only drawLine uses this width. The filled circles and rectangles after it ignore
            // stroke width because the style is FILL.
            p.setStrokeWidth(calIconRadius);
            // The cut-outs inside each icon are painted in the colour of the tab behind it: 215
            // when that tab is selected, 235 otherwise. Changing either tab colour means changing
            // these branches too.
            if (metricIndex == 3) {
                p.setColor(Color.rgb(215, 215, 215));
            } else {
                p.setColor(Color.rgb(235, 235, 235));
            }
            canvas.drawLine(calIconLineStartX, calIconLineStartY, calIconLineEndX, calIconLineEndY, p);
            p.setStrokeWidth((int) Math.round(strokeBase * density / 160));
            canvas.drawCircle(calIconInnerX, calIconInnerY, calIconInnerRadius, p);
            canvas.drawRect(calIconInnerLeft, calIconInnerTop, calIconInnerRight, calIconInnerBottom, p);
            canvas.drawCircle(calIconDotX, calIconDotY, calIconDotRadius, p);
            p.setColor(Color.rgb(242, 84, 104));
            canvas.drawCircle(pinX, pinY, pinRadius, p);
            canvas.drawPath(pinPath, p);
            if (metricIndex == 2) {
                p.setColor(Color.rgb(215, 215, 215));
            } else {
                p.setColor(Color.rgb(235, 235, 235));
            }
            canvas.drawCircle(pinX, pinY, pinHoleRadius, p);
            p.setColor(Color.rgb(31, 186, 62));
            canvas.save();
            // The left foot is drawn tilted -10 degrees. The next rotate of +20 leaves the right
            // foot at +10 about the same pivot. The restore below undoes both rotations together.
            canvas.rotate(-10f, footPivotX, footPivotY);
            canvas.drawCircle(leftFootCircleX, leftFootCircleY, footRadius, p);
            canvas.drawRect(leftFootRectLeft, leftFootRectTop, leftFootRectRight, leftFootRectBottom, p);
            canvas.drawOval(new RectF(leftFootOvalLeft, leftFootOvalTop + footOffsetY,
                    leftFootOvalRight, leftFootOvalBottom + footOffsetY), p);
            if (metricIndex == 0) {
                p.setColor(Color.rgb(215, 215, 215));
            } else {
                p.setColor(Color.rgb(235, 235, 235));
            }
            canvas.drawRect(leftFootGapLeft, leftFootGapTop, leftFootGapRight, leftFootGapBottom, p);
            canvas.rotate(20f, footPivotX, footPivotY);
            p.setColor(Color.rgb(31, 186, 62));
            canvas.drawCircle(rightFootCircleX, rightFootCircleY, footRadius, p);
            canvas.drawRect(rightFootRectLeft, rightFootRectTop, rightFootRectRight, rightFootRectBottom, p);
            canvas.drawOval(new RectF(rightFootOvalLeft, rightFootOvalTop + footOffsetY,
                    rightFootOvalRight, rightFootOvalBottom + footOffsetY), p);
            if (metricIndex == 0) {
                p.setColor(Color.rgb(215, 215, 215));
            } else {
                p.setColor(Color.rgb(235, 235, 235));
            }
            canvas.drawRect(rightFootGapLeft, rightFootGapTop, rightFootGapRight, rightFootGapBottom, p);
            canvas.restore();
            p.setStyle(Paint.Style.STROKE);
            // The clock face ring is twice clockStroke wide and the hands half of it. The hands
            // reach 0.27 and 0.65 of the radius to the right of centre.
            p.setStrokeWidth(clockStroke * 2);
            p.setColor(Color.rgb(192, 192, 192));
            canvas.drawCircle(clockX, clockY, clockRadius, p);
            p.setStrokeWidth(clockStroke / 2);
            p.setColor(Color.rgb(0, 0, 0));
            canvas.drawLine(clockX, clockY, clockX + (int) Math.round(clockRadius * 0.27d), clockHourHandY, p);
            canvas.drawLine(clockX, clockY, clockX + (int) Math.round(clockRadius * 0.65d), clockMinuteHandY, p);

            // Vertical centre shared by all four metric tab labels.
            int labelRowY = (int) Math.round((tabLabelTop + tabLabelBottom) / 2d);
            String tS2 = mBView.this.getContext().getString(R.string.Steps);
            String tS3 = mBView.this.getContext().getString(R.string.Minutes);
            String tS4;

            if (unitSystem == 0) {
                tS4 = kmLabel;
            } else {
                tS4 = miLabel;
            }
            Rect bnds = new Rect();
            // Each label is centred vertically on its row, corrected for the font's ascent
            canvas.save();
            // Each label gets its quarter minus textSize/8 and starts textSize/16 in, leaving
            // equal margins. With contentWidth 1080 and textSize 48 that is a 264 px layout at x 3
            // inside a 270 px quarter.
            StaticLayout n = new StaticLayout(tS2, mProP,
                    contentWidth / 4 - textSize / 8,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            // bnds is reused by every label. Each getTextBounds call overwrites it, so it must
            // come right before the arithmetic that reads it.
            mProP.getTextBounds(tS2, 0, tS2.length(), bnds);
            float x3 = textSize / 16;
            int y3 = labelRowY - (n.getLineCount() * bnds.height() / 2);
            int x4;
            // The lift subtracted from the centred top differs for one line and several lines. For
            // one line with bounds height 30 and smallTextSize 36, it is round(30 * 0.165) + (36 -
            // 30) / 2 = 5 + 3 = 8 px. Every label in this method uses the same pattern with its
            // own text size.
            if (n.getLineCount() == 1) {
                x4 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                x4 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x3, y3 - x4);
            n.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout n1 = new StaticLayout(tS3, mProP,
                    contentWidth / 4 - textSize / 8,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(tS3, 0, tS3.length(), bnds);
            int y31 = labelRowY - (n1.getLineCount() * bnds.height() / 2);
            int x31 = contentWidth / 4 + textSize / 16;
            int y4;
            if (n1.getLineCount() == 1) {
                y4 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                y4 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n1.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x31, y31 - y4);
            n1.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout n2 = new StaticLayout(tS4, mProP,
                    contentWidth / 4 - textSize / 8,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(tS4, 0, tS4.length(), bnds);
            int y32 = labelRowY - (n2.getLineCount() * bnds.height() / 2);
            int x32 = contentWidth / 2 + textSize / 16;
            int y42;
            if (n2.getLineCount() == 1) {
                y42 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                y42 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n2.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x32, y32 - y42);
            n2.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout n3 = new StaticLayout(calLabel, mProP,
                    contentWidth / 4 - textSize / 8,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(calLabel, 0, calLabel.length(), bnds);
            int y33 = labelRowY - (n3.getLineCount() * bnds.height() / 2);
            int x33 = contentWidth * 3 / 4 + textSize / 16;
            int y43;
            if (n3.getLineCount() == 1) {
                y43 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                y43 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n3.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x33, y33 - y43);
            n3.draw(canvas);
            canvas.restore();

            // Stays empty when metricIndex is outside 0..3, so the header then shows no title.
            String tS0 = "";
            if (metricIndex == 0) {
                tS0 = tS2;
            } else if (metricIndex == 1) {
                tS0 = mBView.this.getContext().getString(R.string.ActiveTime) + "   " +
                        mBView.this.getContext().getString(R.string.Minutes);
            } else if (metricIndex == 2) {
                if (unitSystem == 0) {
                    tS0 = mBView.this.getContext().getString(R.string.Distance) + "   " +
                            mBView.this.getContext().getString(R.string.km);
                } else {
                    tS0 = mBView.this.getContext().getString(R.string.Distance) + "   " +
                            mBView.this.getContext().getString(R.string.mi);
                }
            } else if (metricIndex == 3) {
                tS0 = mBView.this.getContext().getString(R.string.CaloriesTotal) + "   " +
                        calLabel;
            }
            // The header title alone uses the large size. The size is set back to smallTextSize
            // before any later layout is built, because each layout measures with the paint as it
            // is at construction.
            mProP.setTextSize(textSize);
            canvas.save();
            StaticLayout n4 = new StaticLayout(tS0, mProP,
                    contentWidth - textMargin * 2, Layout.Alignment.ALIGN_NORMAL,1, 0, false);
            mProP.getTextBounds(tS0, 0, tS0.length(), bnds);
            float x34 = textMargin;
            int y34 = headerCenterY - (int) Math.round(textSize * 0.375d) -
                    (n4.getLineCount() * bnds.height() / 2);
            int x42;
            if (n4.getLineCount() == 1) {
                x42 = (int) Math.round(bnds.height() * 0.165d) +
                        (textSize - bnds.height()) / 2;
            } else {
                x42 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n4.getLineCount() * (textSize - bnds.height()) / 2;
            }
            canvas.translate(x34, y34 - x42);
            n4.draw(canvas);
            canvas.restore();

            mProP.setTextSize(smallTextSize);
            String tS5 = mBView.this.getContext().getString(R.string.Day);
            String tS6 = mBView.this.getContext().getString(R.string.a1week);
            String tS7 = mBView.this.getContext().getString(R.string.a1month);
            canvas.save();
            // The period tab labels each get a third of the width minus smallTextSize/4, inset by
            // smallTextSize/8, centred on the second row.
            StaticLayout n5 = new StaticLayout(tS5, mProP,
                    contentWidth / 3 - smallTextSize / 4,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(tS5, 0, tS5.length(), bnds);
            float x35 = smallTextSize / 8;
            int y35 = headerCenterY - (int) Math.round(smallTextSize * 0.375d) + rowHeight -
                    (n5.getLineCount() * bnds.height() / 2);
            int x43;
            if (n5.getLineCount() == 1) {
                x43 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                x43 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n5.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x35, y35 - x43);
            n5.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout n6 = new StaticLayout(tS6, mProP,
                    contentWidth / 3 - smallTextSize / 4,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(tS6, 0, tS6.length(), bnds);
            float x36 = contentWidth / 3 + smallTextSize / 8;
            int y36 = headerCenterY - (int) Math.round(smallTextSize * 0.375d) + rowHeight -
                    (n6.getLineCount() * bnds.height() / 2);
            int x44;
            if (n6.getLineCount() == 1) {
                x44 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                x44 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n6.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x36, y36 - x44);
            n6.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout n7 = new StaticLayout(tS7, mProP,
                    contentWidth / 3 - smallTextSize / 4,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(tS7, 0, tS7.length(), bnds);
            float x37 = contentWidth * 2 / 3 + smallTextSize / 8;
            int y37 = headerCenterY - (int) Math.round(smallTextSize * 0.375d) + rowHeight -
                    (n7.getLineCount() * bnds.height() / 2);
            int x45;
            if (n7.getLineCount() == 1) {
                x45 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                x45 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n7.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x37, y37 - x45);
            n7.draw(canvas);
            canvas.restore();

            // Number of values summed for the total: 24 in day mode, 7 in week mode, 30 in month
            // mode. Any other periodMode falls back to 24.
            int daysrange = 24;
            double al = 0;

            if (periodMode == 1) {
                daysrange = 7;
            } else if (periodMode == 2) {
                daysrange = 30;
            }

            for (int i = 0; i < daysrange; i++) {
                al += rangeValues[i];
            }

            String tS = "";
            if (metricIndex == 0) {
                tS = stepsFormat.format(al);
            } else if (metricIndex == 1) {
                // The active-time total is divided by 60 before it is shown under the Minutes
                // label. For example, 5400 becomes 90.
                al = al / 60;
                // numberFormat2 is shared, and other branches change its fraction digits. Each use
                // must set them first.
                numberFormat2.setMaximumFractionDigits(2);
                tS = numberFormat2.format(al);
            } else if (metricIndex == 2) {
                if (unitSystem == 0) {
                    tS = distanceFormat.format(al);
                } else {
                    // Kilometres are turned into miles by dividing by 1.609344. For example, 10 km
                    // is shown as about 6.214 mi.
                    tS = distanceFormat.format(al / 1.609344d);
                }
            } else if (metricIndex == 3) {
                tS = caloriesFormat.format(al);
            }
            String tS1 = totalLabel + "   " + tS;
            canvas.save();
            StaticLayout n8 = new StaticLayout(tS1, mProP,
                    viewWidth - smallTextSize / 4,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(tS1, 0, tS1.length(), bnds);
            float x9 = smallTextSize / 8;
            int y5 = headerCenterY - (int) Math.round(smallTextSize * 0.375d) +
                    rowHeight * 2 + (int) Math.round(textSize / 2d) -
                    (n8.getLineCount() * bnds.height() / 2);
            int x41;
            if (n8.getLineCount() == 1) {
                x41 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                x41 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n8.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x9, y5 - x41);
            n8.draw(canvas);
            canvas.restore();

            // Day mode shows one centred label across the row. Week and month show the start label
            // on the left half, a " _ " separator at the centre and the end label on the right
            // half.
            if (periodMode == 0) {
                String t2 = rangeEndLabel;
                canvas.save();
                StaticLayout n10 = new StaticLayout(t2, mProP, contentWidth - textMargin * 2,
                        Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(t2, 0, t2.length(), bnds);
                float x13a = textMargin;
                int yCLs=(int) Math.round(smallTextSize * 0.375d);
                int y68 = headerCenterY - yCLs +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (n10.getLineCount() * bnds.height() / 2);
                int x161;
                if (n10.getLineCount() == 1) {
                    x161 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x161 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n10.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a, y68 - x161);
                n10.draw(canvas);
                canvas.restore();
            }
            else if (periodMode == 1) {
                // Week mode
                String t21 = rangeStartLabel;
                canvas.save();
                StaticLayout n10 = new StaticLayout(t21, mProP,
                        contentWidth / 2 - textMargin - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(t21, 0, t21.length(), bnds);
                float x13a = textMargin;
                int yCLs=(int) Math.round(smallTextSize * 0.375d);
                int y68 = headerCenterY - yCLs +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (n10.getLineCount() * bnds.height() / 2);
                int x161;
                if (n10.getLineCount() == 1) {
                    x161 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x161 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n10.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a, y68 - x161);
                n10.draw(canvas);
                canvas.restore();
                canvas.save();

                StaticLayout n11 = new StaticLayout(" _ ", mProP,
                        textSize*3, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(" _ ", 0, " _ ".length(), bnds);
                float x13a2 = contentWidth / 2 - (int) Math.round(textSize*3 / 2d);
                // The separator is raised by 0.75 of smallTextSize instead of 0.375, so it sits
                // higher than the labels beside it.
                int y682 = headerCenterY - (int) Math.round(smallTextSize * 0.75d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (n11.getLineCount() * bnds.height() / 2);
                int x162;
                if (n11.getLineCount() == 1) {
                    x162 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x162 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n11.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a2, y682 - x162);
                n11.draw(canvas);
                canvas.restore();

                String t22 = rangeEndLabel;
                canvas.save();
                StaticLayout n12 = new StaticLayout(t22, mProP,
                        contentWidth / 2 - textMargin - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(t22, 0, t22.length(), bnds);
                float x13a11 = contentWidth / 2 + textSize*2;
                int y6811 = headerCenterY - (int) Math.round(smallTextSize * 0.375d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (n12.getLineCount() * bnds.height() / 2);
                int x1611;
                if (n12.getLineCount() == 1) {
                    x1611 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x1611 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n12.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a11, y6811 - x1611);
                n12.draw(canvas);
                canvas.restore();

            }
            else if (periodMode == 2) {
                // Month mode
                String t211 = rangeStartLabel;
                canvas.save();
                // Same layout as week mode, with the start and end labels of the month.
                StaticLayout n12 = new StaticLayout(t211, mProP,
                        contentWidth / 2 - textMargin - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(t211, 0, t211.length(), bnds);
                float x13a12 = textMargin;
                int y6812 = headerCenterY - (int) Math.round(smallTextSize * 0.375d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (n12.getLineCount() * bnds.height() / 2);
                int x1612;
                if (n12.getLineCount() == 1) {
                    x1612 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x1612 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n12.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a12, y6812 - x1612);
                n12.draw(canvas);
                canvas.restore();
                canvas.save();

                StaticLayout n11 = new StaticLayout(" _ ", mProP,
                        textSize*3, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(" _ ", 0, " _ ".length(), bnds);
                float x13a22 = contentWidth / 2 - (int) Math.round(textSize*3 / 2d);
                int y6822 = headerCenterY - (int) Math.round(smallTextSize * 0.75d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (n11.getLineCount() * bnds.height() / 2);
                int x1622;
                if (n11.getLineCount() == 1) {
                    x1622 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x1622 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n11.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a22, y6822 - x1622);
                n11.draw(canvas);
                canvas.restore();

                String t221 = rangeEndLabel;
                canvas.save();
                StaticLayout n10 = new StaticLayout(t221, mProP,
                        contentWidth / 2 - textMargin - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(t221, 0, t221.length(), bnds);
                float x13a221 = contentWidth / 2 + textSize*2;
                int y68221 = headerCenterY - (int) Math.round(smallTextSize *0.375d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (n10.getLineCount() * bnds.height() / 2);
                int x1612211;
                if (n10.getLineCount() == 1) {
                    x1612211 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x1612211 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n10.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a221, y68221 - x1612211);
                n10.draw(canvas);
                canvas.restore();
            }

            p.setColor(Color.rgb(0, 155, 248));
            p.setStrokeWidth((int) Math.round(strokeBase * 1.5 * density / 160));

            // The back arrow's head is repeated three rows plus textSize/2 lower as the
            // previous-period arrow, without its shaft.
            canvas.drawLine(arrowTipX, arrowTipY + (rowHeight * 3 + (int) Math.round(textSize / 2d)),
                    arrowUpperX, arrowUpperY + (rowHeight * 3 + (int) Math.round(textSize / 2d)), p);
            canvas.drawLine(arrowTipX, arrowTipY + (rowHeight * 3 + (int) Math.round(textSize / 2d)),
                    arrowLowerX, arrowLowerY + (rowHeight * 3 + (int) Math.round(textSize / 2d)), p);
            // The next-period arrow is mirrored through contentWidth - x, and is only drawn when a
            // later period exists.
            if (hasNextPeriod) {
                canvas.drawLine(contentWidth - arrowTipX, arrowTipY + (rowHeight * 3
                                + (int) Math.round(textSize / 2d)),
                        contentWidth - arrowUpperX, arrowUpperY + (rowHeight * 3
                                + (int) Math.round(textSize / 2d)), p);
                canvas.drawLine(contentWidth - arrowTipX, arrowTipY + (rowHeight * 3
                                + (int) Math.round(textSize / 2d)),
                        contentWidth - arrowLowerX, arrowLowerY + (rowHeight * 3
                                + (int) Math.round(textSize / 2d)), p);
            }

            // Start drawing variable bar graph
            int axLblsSpcE0 = bottomRowY - smallTextSize * 5 / 4;
            int axLblsSpcO1 = plotTop + smallTextSize * 5 / 4;
            // Bars grow up from barBaseY. It sits 2.5 * smallTextSize above the bottom label row,
            // and the top axis label sits 1.25 * smallTextSize below plotTop.
            int barBaseY = axLblsSpcE0 - smallTextSize * 5 / 2;
            // Find midpoint between top/bottom of plot area
            int midLabelY = (int) Math.round((axLblsSpcO1 + barBaseY) / 2d);
            // Written to the field, so other methods reading dayCount see the count used for the
            // last frame's bars.
            dayCount = 24;
            if (periodMode == 1) {
                dayCount = 7;
            } else if (periodMode == 2) {
                dayCount = 30;
            }
            double maxValue = mMFile.max(rangeValues, 0, dayCount);
            double minValue = mMFile.min(mMFile.copyRange(rangeValues, 0, dayCount));
            int xAxisEnd = graphRight - graphLeft;
            // The middle axis label is the average of min and max. It is placed halfway between
            // the top and base label positions, which matches the linear bar scale. For example,
            // min 200 and max 1000 give 600.
            double xAxis2row = minValue + maxValue;
            xAxis2row /= 2d;
            // dayCount bars with half-bar gaps between them fill the axis exactly. For a width of
            // 900 and dayCount 7, that is 900 / (7 + 3) = 90 px per bar and a 135 px step, and the
            // last bar ends at 6 * 135 + 90 = 900.
            dayWidth = (float) (xAxisEnd) / (float) (dayCount + ((dayCount - 1) * 0.5d));

            float axisLeft = graphLeft;
            float barRight = axisLeft + dayWidth;
            Paint paint = new Paint();

            Path plotAreaF;
            plotAreaF = new Path();
            plotAreaF.moveTo(0, plotTop);
            plotAreaF.lineTo(viewWidth, plotTop);
            plotAreaF.lineTo(viewWidth, bottomRowY);
            plotAreaF.lineTo(0, bottomRowY);
            plotAreaF.close();

            // One pixel below the base line, so a bar at the minimum value still shows as a 1 px
            // strip.
            float barBottom = barBaseY + 1;
            float xInterval = (float) ((dayWidth)*1.5);
            paint.setShader(new LinearGradient(0, plotTop, 0, bottomRowY,
                    Color.rgb(11, 7, 67), Color.rgb(24, 27, 218), Shader.TileMode.CLAMP));
            canvas.drawPath(plotAreaF, paint);

            // Format selector passed to formatSpeedCompact for each metric. metricIndex 0, and any
            // value outside 1..3, uses 3.
            int dSFu = 3;
            if (metricIndex == 1) {
                dSFu = 1;
            } else if (metricIndex == 3) {
                dSFu = 2;
            } else if (metricIndex == 2) {
                dSFu = 4;
            }

            String t2 = formatSpeedCompact(maxValue, dSFu);
            mProP.setColor(Color.rgb(250, 250, 250));
            canvas.save();
            StaticLayout n10 = new StaticLayout(t2, mProP, axisLabelWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(t2, 0, t2.length(), bnds);
            float x13a = 0;
            int y68 = axLblsSpcO1 - (n10.getLineCount() * bnds.height() / 2);
            int x161;
            if (n10.getLineCount() == 1) {
                x161 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                x161 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n10.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x13a, y68 - x161);
            n10.draw(canvas);
            canvas.restore();

            String t22 = formatSpeedCompact(xAxis2row, dSFu);
            canvas.save();
            StaticLayout n11 = new StaticLayout(t22, mProP, axisLabelWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(t22, 0, t22.length(), bnds);
            float x132 = 0;
            int y682 = midLabelY - (n11.getLineCount() * bnds.height() / 2);
            int x162;
            if (n11.getLineCount() == 1) {
                x162 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                x162 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n11.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x132, y682 - x162);
            n11.draw(canvas);
            canvas.restore();

            String t23 = formatSpeedCompact(minValue, dSFu);
            canvas.save();
            StaticLayout n12 = new StaticLayout(t23, mProP, axisLabelWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            mProP.getTextBounds(t23, 0, t23.length(), bnds);
            float x133 = 0;
            int y683 = barBaseY - (n12.getLineCount() * bnds.height() / 2);
            int x163;
            if (n12.getLineCount() == 1) {
                x163 = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                x163 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n12.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(x133, y683 - x163);
            n12.draw(canvas);
            canvas.restore();

            // Day mode labels the hour axis at bars 4, 8, 12, 16 and 20. Each label is centred
            // under its bar at graphLeft + dayWidth/2 + index * xInterval.
            if (periodMode == 0) {
                float dataSerLabelsOY = barBottom + smallTextSize * 2;
                float dataSerLabelsQX;
                double d1 = dayWidth;
                dataSerLabelsQX = (float) (graphLeft + d1*0.5);
                p.setTextSize((int) Math.round(textSize * 0.7));
                p.setTextAlign(Paint.Align.CENTER);
                p.setColor(Color.rgb(250, 250, 250));
                p.setStyle(Paint.Style.FILL);
                canvas.drawText(stepsFormat.format(4), dataSerLabelsQX + xInterval*4,
                        dataSerLabelsOY, p);
                canvas.drawText(stepsFormat.format(8), dataSerLabelsQX + xInterval*8,
                        dataSerLabelsOY, p);
                canvas.drawText(stepsFormat.format(12), dataSerLabelsQX + xInterval*12,
                        dataSerLabelsOY, p);
                canvas.drawText(stepsFormat.format(16), dataSerLabelsQX + xInterval*16,
                        dataSerLabelsOY, p);
                canvas.drawText(stepsFormat.format(20), dataSerLabelsQX + xInterval*20,
                        dataSerLabelsOY, p);
            } else {

                String t21 = rangeStartLabel;
                canvas.save();
                StaticLayout n14 = new StaticLayout(t21, mProP,
                        viewWidth/2-smallTextSize, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(t21, 0, t21.length(), bnds);
                float x13a12 = smallTextSize;
                int y6812 = axLblsSpcE0 - (n14.getLineCount() * bnds.height() / 2);
                int x1612;
                if (n14.getLineCount() == 1) {
                    x1612 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x1612 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n14.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a12, y6812 - x1612);
                n14.draw(canvas);
                canvas.restore();

                String t211 = rangeEndLabel;
                canvas.save();
                StaticLayout n111;
                // The end label's layout runs from viewWidth/2 to graphRight. With ALIGN_OPPOSITE
                // the text ends at graphRight, and with ALIGN_NORMAL it starts at the centre.
                if (summaryOption) {
                    n111 = new StaticLayout(t211, mProP,
                            graphRight-viewWidth/2, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                } else {
                    n111 = new StaticLayout(t211, mProP,
                            graphRight-viewWidth/2, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, false);
                }
                mProP.getTextBounds(t211, 0, t211.length(), bnds);
                float x13a1 = viewWidth/2;
                int y6811 = axLblsSpcE0 -(n111.getLineCount() * bnds.height() / 2);
                int x1611;
                if (n111.getLineCount() == 1) {
                    x1611 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x1611 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n111.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x13a1, y6811 - x1611);
                n111.draw(canvas);
                canvas.restore();
            }

            int chartS1 = 0;
            p.setColor(Color.rgb(242, 232, 75));
            p.setStyle(Paint.Style.FILL);
            // Bars are drawn left to right from rangeValues read in reverse, so the newest value
            // ends up at the right.
            while (chartS1 < dayCount) {
                float pY;
                // When every value is equal, including all zero, min equals max and the scale
                // would divide by zero. All bars are then drawn flat on the base line.
                if (maxValue > minValue) {
                    double end1 = barBaseY;
                    double startV = rangeValues[dayCount - chartS1 - 1];
                    double t23h = barBaseY - axLblsSpcO1;
                    double d5 = (startV - minValue) / (maxValue - minValue);
                    // Linear map from minValue at barBaseY to maxValue at axLblsSpcO1, clamped to
                    // that band. For example, min 0, max 1000, value 250, base 800 and top 200
                    // give a 600 px span, so the bar top is 800 - 0.25 * 600 = 650.
                    pY = Math.max(axLblsSpcO1, (float) Math.min(end1, end1 - d5 * t23h));
                } else {
                    pY = barBaseY;
                }
                float barOffset = chartS1 * xInterval;
                canvas.drawRect(axisLeft + barOffset,
                        pY,
                        barRight + barOffset,
                        barBottom, p);
                chartS1 += 1;
            }

            // While dragging, the rows above the plot are covered in the plot colour. A rounded
            // box then shows the selected bar's value and date, and a vertical line marks that
            // bar.
            if (dragScrollActive) {
                p.setColor(Color.rgb(11, 7, 67));
                canvas.drawRect(0, rowHeight * 2, contentWidth, plotTop, p);
                p.setColor(Color.rgb(75, 75, 75));
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth((int) Math.round(strokeBase * 1.5 * density / 160));
                RectF rect = new RectF(smallTextSize / 2, plotTop - rowHeight - smallTextSize, contentWidth - smallTextSize / 2, plotTop - smallTextSize);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, p);

                String tS11="", tS12="";

                if (metricIndex == 0) {
                    numberFormat2.setMaximumFractionDigits(0);
                    // The reversed index is clamped to 0..dayCount-1, so a selectedIndex outside
                    // the bars cannot throw here.
                    tS11 = numberFormat2.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))]);
                    tS12 = tS2;
                    mProP.setColor(Color.rgb(51, 255, 51));
                } else if (metricIndex == 1) {
                    numberFormat2.setMaximumFractionDigits(2);
                    tS11 = numberFormat2.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))] / 60);
                    tS12 = mBView.this.getContext().getString(R.string.Minutes);
                    mProP.setColor(Color.rgb(190, 190, 190));
                } else if (metricIndex == 2) {
                    if (unitSystem == 0) {
                        numberFormat2.setMaximumFractionDigits(3);
                        tS11 = numberFormat2.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))]);
                        tS12 = mBView.this.getContext().getString(R.string.km);
                    } else {
                        numberFormat2.setMaximumFractionDigits(3);
                        tS11 = numberFormat2.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))] / 1.609344d);
                        tS12 = mBView.this.getContext().getString(R.string.mi);
                    }
                    mProP.setColor(Color.rgb(255, 121, 116));
                } else if (metricIndex == 3) {
                    numberFormat2.setMaximumFractionDigits(2);
                    tS11 = numberFormat2.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))]);
                    tS12 = calLabel;
                    mProP.setColor(Color.rgb(244, 161, 66));
                }
                // The value fills the left part of the box. With smallTextSize 32 and viewWidth
                // 1080 it is a 428 px layout starting at x 32.
                String tS111 = tS11 + " " + tS12;
                canvas.save();
                StaticLayout n111 = new StaticLayout(tS111, mProP,
                        viewWidth / 2 - smallTextSize/2 - smallTextSize*2-smallTextSize,
                        Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(tS111, 0, tS111.length(), bnds);
                float x4h =  (float)smallTextSize;
                int y3h = plotTop - rowHeight/2 - smallTextSize -
                        (n111.getLineCount() * bnds.height() / 2);
                int x51;
                if (n111.getLineCount() == 1) {
                    x51 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x51 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n111.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x4h, y3h -  x51);
                n111.draw(canvas);
                canvas.restore();

                mProP.setColor(Color.rgb(190, 190, 190));
                String dString="";

                if (periodMode == 0) {
                    // Day mode draws its label at 0.8 of textSize. The paint is local to this
                    // method, so the size does not carry over to the next frame.
                    mProP.setTextSize((float) (textSize * 0.8));
                    dString = formatHourRange(selectedIndex);
                } else if (periodMode == 1) {
                    // Same reversed index as the bars, so the date matches the bar under the
                    // marker line.
                    dString = formatDateOffset(dayCount-selectedIndex-1);
                } else if (periodMode == 2) {
                    dString = formatDateOffset(dayCount-selectedIndex-1);
                }

                canvas.save();
                StaticLayout n13 = new StaticLayout(dString, mProP,
                        viewWidth / 2 - smallTextSize/2 +smallTextSize*2-smallTextSize,
                        Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                mProP.getTextBounds(dString, 0, dString.length(), bnds);
                // The date label starts 1.5 * smallTextSize left of centre and is viewWidth/2 +
                // smallTextSize/2 wide. With smallTextSize 32 and viewWidth 1080 it spans
                // 492..1048.
                float x4h3 =  (float)(viewWidth/2-smallTextSize*2+smallTextSize/2);
                int y3h3 = plotTop - rowHeight/2 - smallTextSize + (periodMode == 0 ? smallTextSize/16 : 0) -
                        (n13.getLineCount() * bnds.height() / 2);
                int x513;
                if (n13.getLineCount() == 1) {
                    x513 = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    x513 = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            n13.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(x4h3, y3h3 -  x513);
                n13.draw(canvas);
                canvas.restore();


                p.setColor(Color.rgb(125, 125, 125));
                p.setStrokeWidth((int) Math.round(strokeBase * 0.75 * density / 160));
                // The marker runs through the centre of the selected bar, from just above the plot
                // down to the bar bottom.
                canvas.drawLine(
                        (float) (graphLeft + selectedIndex*xInterval + dayWidth*0.5),
                        (plotTop - smallTextSize),
                        (float) (graphLeft + selectedIndex*xInterval + dayWidth*0.5),
                        barBottom, p);
            }
        }
    

		public void drawGoalScreen(Canvas g)
		{
			Paint p = new Paint();
			p.setColor(Color.rgb(250, 250, 250));
			// The whole surface is filled first so nothing from the previous frame shows through.
			g.drawRect(0, 0, viewWidth, height, p);
			
			 /*
			  * Draw the three lines from a common point.
			  * */
        	p.setColor(Color.rgb(0, 155, 248));      /* equivalent to 0xFF009BF8 */
        	// Converts the base width from density-independent units to pixels at the 160 dpi
        	// baseline. For example, strokeBase 2 at density 320 gives a stroke of 6 px.
        	int strokeWidth = (int)Math.round((double)strokeBase * 1.5 * density / 160.0);
    		p.setStrokeWidth(strokeWidth);
    		p.setAntiAlias(true);
    		g.drawLine(axisX, originY, branchX1, lineEndY1, p);
    		g.drawLine(axisX, originY, branchX2, lineEndY2, p);
    		g.drawLine(axisX, originY, branchX3, lineEndY3, p);
			g.drawLine(0, titleLineY, viewWidth, titleLineY,
					gridPaint3);
			
			/* 
			 * Create paint for drawing text. 
			 * */
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.rgb(51, 51, 51));    /* equivalent to 0xFF333333 */
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);

			String s = mBView.this.getContext().getString(R.string.ChooseGoal);
			
			/* 
			 * Raise or lower the text a little so that it is vertically centred on its line,
			 * whether it takes one line or several.
			 * */
			Rect r = new Rect();
			// StaticLayout draws at the canvas origin, so the translation must be undone before
			// anything else is drawn.
			g.save();
			StaticLayout layout = new StaticLayout (s, textPaint, contentWidth - sideMargin * 2, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
			// The bounds of the whole string serve as the ink height of one line in the centring
			// below.
			textPaint.getTextBounds(s, 0, s.length(), r);
			// The title is raised by 6/16 of the text size, then by half the block's ink height,
			// then by a correction for the gap between text size and ink height. For example, with
			// textSize 32, one line and r.height() 24, the lift is 12 + 12 + (4 + 4), so the title
			// starts at titleY - 32. With several lines the correction grows with the line count.
			int startY = titleY - (int)Math.round((6.0 * (double)textSize) / 16.0) - layout.getLineCount() * r.height() / 2 - (layout.getLineCount() == 1 ? (int)Math.round((double)r.height() * 0.165) + (textSize - r.height())/2 : (int)Math.round((double)r.height() * 0.20625000000000002) + layout.getLineCount() * (textSize - r.height())/2);
			g.translate(sideMargin, startY);
			layout.draw(g);
			g.restore();
			
			// This resizes the same paint, so the next layout must be built after this call.
			textPaint.setTextSize(smallTextSize);
			String s2 = stepsFormat.format(goalSteps);
			
			g.save();
			// The width is inset by textSize on each side, matching the translation below, so
			// ALIGN_CENTER centres within that inset band.
			layout = new StaticLayout(s2, textPaint, contentWidth - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			textPaint.getTextBounds(s2, 0, s2.length(), r);
			startY = gridY7 - layout.getLineCount() * r.height() / 2 - (layout.getLineCount() == 1 ? (int)Math.round((double)r.height() * 0.165) + (smallTextSize - r.height())/2 : (int)Math.round((double)r.height() * 0.20625000000000002) + layout.getLineCount() * (smallTextSize - r.height())/2);
			g.translate(textSize, startY);
			layout.draw(g);
			g.restore();
			
			/* 
			 * Draw the two arrows.
			 * */
			int horizontalArrowOffset = (int)Math.round((double)textSize * 0.5);
			int verticalArrowOffset = (int)Math.round((double)textSize * 0.5);
			// The upward chevron's tip sits half a text size above its ends, two text sizes above
			// gridY7. Its ends are half a text size either side of the middle.
			int rightX = contentWidth / 2 + horizontalArrowOffset, leftX = contentWidth / 2 - horizontalArrowOffset,  
				upperY = gridY7 - textSize * 2 - verticalArrowOffset, middleY = gridY7 - textSize * 2, midX = contentWidth / 2;
			g.drawLine(leftX, middleY, midX, upperY, p);  
			g.drawLine(midX, upperY, rightX, middleY, p);
			rightX = contentWidth / 2 + horizontalArrowOffset;
			leftX = contentWidth / 2 - horizontalArrowOffset; 
			// The downward chevron mirrors it: its ends are two text sizes below gridY7 and its
			// tip half a text size lower.
			upperY = gridY7 + textSize * 2;
			int lowerY = upperY + (int)Math.round((double)textSize * 0.5);
			g.drawLine (leftX, upperY, midX, lowerY, p);
			g.drawLine (midX, lowerY, rightX, upperY, p);
		}
		
		public void drawSettingsScreen(Canvas g)
		{
			Paint p = new Paint();
			p.setColor(Color.rgb(250, 250, 250));
			g.drawRect(0, 0, viewWidth, height, p);
        	/*
        	 * Draw the three lines from a common point.
        	 * */
        	p.setColor(Color.rgb(0, 155, 248));      /* equivalent to 0xFF009BF8 */
        	int strokeWidth = (int)Math.round((double)strokeBase * 1.5 * density / 160.0);
    		p.setStrokeWidth(strokeWidth);
    		p.setAntiAlias(true);
    		g.drawLine(axisX, originY, branchX1, lineEndY1, p);
    		g.drawLine(axisX, originY, branchX2, lineEndY2, p);
    		g.drawLine(axisX, originY, branchX3, lineEndY3, p);
			g.drawLine(0, titleLineY, viewWidth, titleLineY,
					gridPaint3);
			
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.rgb(51, 51, 51));    /* equivalent to 0xFF333333 */
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
			
			String s = mBView.this.getContext().getString(R.string.Settings);
			
			/* 
			 * Raise or lower the text a little so that it is vertically centred on its line,
			 * whether it takes one line or several.
			 * */
			Rect r = new Rect();
			g.save();
			StaticLayout layout = new StaticLayout (s, textPaint, contentWidth - sideMargin * 2, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
			textPaint.getTextBounds(s, 0, s.length(), r);
			int startY = titleY - (int)Math.round((6.0 * (double)textSize) / 16.0) - layout.getLineCount() * r.height() / 2 - (layout.getLineCount() == 1 ? (int)Math.round((double)r.height() * 0.165) + (textSize - r.height())/2 : (int)Math.round((double)r.height() * 0.20625000000000002) + layout.getLineCount() * (textSize - r.height())/2);
			g.translate(sideMargin, startY);
			layout.draw(g);
			g.restore();
			
			/*
			 * Draw the goal as a subtitle, smaller than the title.
			 * */
			textPaint.setTextSize(smallTextSize);
			String s2 = mBView.this.getContext().getString(R.string.ChooseGoal) + "  " + stepsFormat.format(goalSteps) + "  " + mBView.this.getContext().getString(R.string.StepsADay);
			
			g.save();
			layout = new StaticLayout(s2, textPaint, contentWidth - textSize * 2, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
			textPaint.getTextBounds(s2, 0, s2.length(), r);
			startY = dividerY7 - layout.getLineCount() * r.height() / 2 - (layout.getLineCount() == 1 ? (int)Math.round((double)r.height() * 0.165) + (smallTextSize - r.height())/2 : (int)Math.round((double)r.height() * 0.20625000000000002) + layout.getLineCount() * (smallTextSize - r.height())/2);
			g.translate(textSize, startY);
			layout.draw(g);
			g.restore();
			
			g.drawLine(0, gridY7, viewWidth, gridY7, gridPaint2);
							
			if (needsActivityPermission || isBatteryOptimized || !hasStoragePermission)
			{				
				/*
				 * Draw the help line while a permission is missing or battery optimisation is on.
				 * */
				s2 = mBView.this.getContext().getString(R.string.lineStopHelp);
	
				g.save();
				layout = new StaticLayout(s2, textPaint, contentWidth - textSize * 2, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
				textPaint.getTextBounds(s2, 0, s2.length(), r);
				startY = gridY6 - layout.getLineCount() * r.height() / 2 - (layout.getLineCount() == 1 ? (int)Math.round((double)r.height() * 0.165) + (smallTextSize - r.height())/2 : (int)Math.round((double)r.height() * 0.20625000000000002) + layout.getLineCount() * (smallTextSize - r.height())/2);
				g.translate(textSize, startY);
				layout.draw(g);
				g.restore();
				
				// This divider is drawn only with the help line, so the layout has no empty gap
				// when no flag is set.
				g.drawLine(0, gridY5, viewWidth, gridY5, gridPaint2);
			}
			
		}
		
		/*
		 * Maps the touch position onto one of dayCount slots, widening the range by a quarter
		 * of the edge margin on each side and clamping the result to the valid slots.
		 * */
		public int touchedDayIndex()
		{
			float left = graphLeft - dayWidth / 4.0f;
			float right = graphRight + dayWidth / 4.0f;
			// For example, with left 90, right 510, dayCount 7 and touchX 300, the index is 210 *
			// 7 / 420 = 3.5, truncated to 3.
			int index = (int)((touchX - left) * dayCount / (right - left));
			if (index > dayCount - 1)
			{
				index = dayCount - 1;
			}
			// The casts truncate toward zero, so the clamps keep touches beyond either widened
			// edge on the first or last slot.
			return index < 0 ? 0 : index;
		}
		
		int gridY5, titleLineY, gridY6, dividerY7, gridY7;
		int sideMargin;
		
		int goalSteps;
		boolean isBatteryOptimized;
	

		// Var
		/**
		 * Both fields are read once, when the thread object is created. Later changes to
		 * MainActivity are not seen here.
		 */
		int goalStrokeWidth;

		// Paint and style data
		Paint gridPaint2;
		Paint gridPaint3;
		Paint dotPaint;
		Paint backgroundPaint;
		Paint labelPaint;

		int labelInset;

		int centerX;
		Paint connectorPaint;

		int iconColumnRight;
		double barHeight;
		int dividerY1, gridY2, gridY3, gridY4, dividerY8;

		// Value format

		public void drawGauge(Canvas c) {
			// Draws three lines
			c.drawRect(0, 0, viewWidth, height, backgroundPaint);
			// A fresh Paint is built on every draw. It is reused below for the grey block and the
			// selection circles.
			Paint p = new Paint();
			p.setColor(Color.rgb(0, 155, 248));
			// Example with strokeBase 2 and density 320: round(1.5*2*320/160) = 6 px.
			p.setStrokeWidth((int) Math.round(1.5*strokeBase * density / 160));
			p.setAntiAlias(true);
			c.drawLine(axisX, originY, branchX1, lineEndY1, p);
			c.drawLine(axisX, originY, branchX2, lineEndY2, p);
			c.drawLine(axisX, originY, branchX3, lineEndY3, p);
			// GAUGE
			String s_sens = getContext().getString(R.string.Sensitivity);
			String s_sens_select = getContext().getString(R.string.SelectSensitivity);
			String s_adapts = getContext().getString(R.string.Adapts);
			String s_runn1 = getContext().getString(R.string.Running1);
			String s_runn2 = getContext().getString(R.string.Running2);
			String s_walk1 = getContext().getString(R.string.Walking1);
			String s_walk2 = getContext().getString(R.string.Walking2);
			String s_walk3 = getContext().getString(R.string.Walking3);
			String s_walk4 = getContext().getString(R.string.Walking4);
			String s_walk5 = getContext().getString(R.string.Walking5);

			// Construct sensitivity gauge
			c.drawText(s_sens, iconColumnRight, titleY, labelPaint);
			// Font size
			int bSize = (int) Math.round(textSize*0.9);
			// Middle between the bottom of the view and the first divider
			double yMidC = (double)(height+dividerY1)/2;
			int yMid = (int) Math.round(yMidC);
			// Row height is barHeight
			int yRow1 = yMid - (int) Math.round(1.*barHeight);
			int yRow2 = yMid - (int) Math.round(2.*barHeight);
			int yRow3 = yMid - (int) Math.round(3.*barHeight);
			int yRow4 = yMid - (int) Math.round(4.*barHeight);
			int yRow5 = yMid - (int) Math.round(5.*barHeight);
			int yRow6 = yMid - (int) Math.round(6.*barHeight);
			int yRow7 = yMid - (int) Math.round(7.*barHeight);
			int yRow8 = yMid - (int) Math.round(8.*barHeight);
			// Levels 2 to 9 map onto the eight option rows
			int nTarget = 9;
			// Level choices array
			int yLvls[] = {yRow7, yRow6, yRow5, yRow4, yRow3, yRow2, yRow1, yMid};
			int labelX = labelInset;
			// TEXT
			TextPaint tPaint = new TextPaint();
			tPaint.setColor(Color.rgb(51, 51, 51));
			tPaint.setTextSize(bSize);
			tPaint.setAntiAlias(true);
			// Select option rows rect
			Rect blockSens = new Rect();
			// save and restore keep each translate local to one label. Without them the offsets
			// would add up across labels.
			c.save();
			StaticLayout sLayout1 = new StaticLayout(s_sens_select, tPaint, contentWidth-2*textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_sens_select, 0, s_sens_select.length(), blockSens);
			// How much Y shifts up varies with line count
			float xPos1 = textSize;
			// Moves the layout up by half of lineCount times the measured text height, so the
			// block sits roughly centred on its row line.
			int yPos1 = yRow8-sLayout1.getLineCount()*blockSens.height()/2;
			int adj1;
			// Example for one line, with text height 20 and bSize 27: round(0.165*20) = 3, plus
			// (27-20)/2 = 3 in integer division, giving adj1 = 6.
			if (sLayout1.getLineCount()==1) {
				adj1 = (int) Math.round(0.1650 * (double) blockSens.height());
				adj1 = adj1 + (bSize-blockSens.height())/2;
			} else {
				adj1 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj1 = adj1 + sLayout1.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos1, yPos1-adj1);
			sLayout1.draw(c);
			c.restore();

			// Option rows, each centered on its level
			c.save();
			// Option labels wrap within contentWidth minus the label inset and one text size.
			StaticLayout sLayout2 = new StaticLayout(s_adapts, tPaint, contentWidth-labelInset-textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_adapts, 0, s_adapts.length(), blockSens);
			float xPos2 = labelX;
			int yPos2 = yRow7-sLayout2.getLineCount()*blockSens.height()/2;
			int adj2;
			if (sLayout2.getLineCount()==1) {
				adj2 = (int) Math.round(0.1650 * (double) blockSens.height());
				adj2 = adj2 + (bSize-blockSens.height())/2;
			} else {
				adj2 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj2 = adj2 + sLayout2.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos2, yPos2-adj2);
			sLayout2.draw(c);
			c.restore();

			c.save();
			StaticLayout sLayout3 = new StaticLayout(s_runn1, tPaint, contentWidth-labelInset-textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_runn1, 0, s_runn1.length(), blockSens);
			float xPos3 = labelX;
			int yPos3 = yRow6-sLayout3.getLineCount()*blockSens.height()/2;
			int adj3;
			if (sLayout3.getLineCount()==1) {
				adj3 = (int) Math.round(0.1650 * (double) blockSens.height());
				adj3 = adj3 + (bSize-blockSens.height())/2;
			} else {
				adj3 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj3 = adj3 + sLayout3.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos3, yPos3-adj3);
			sLayout3.draw(c);
			c.restore();

			c.save();
			StaticLayout sLayout4 = new StaticLayout(s_runn2, tPaint, contentWidth-labelInset-textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_runn2, 0, s_runn2.length(), blockSens);
			float xPos4 = labelX;
			int yPos4 = yRow5-sLayout4.getLineCount()*blockSens.height()/2;
			int adj4;
			if (sLayout4.getLineCount()==1) {
				adj4 = (int) Math.round(0.1650 * (double) blockSens.height());
				adj4 = adj4 + (bSize-blockSens.height())/2;
			} else {
				adj4 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj4 = adj4 + sLayout4.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos4, yPos4-adj4);
			sLayout4.draw(c);
			c.restore();

			c.save();
			StaticLayout sLayout5 = new StaticLayout(s_walk1, tPaint, contentWidth-labelInset-textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_walk1, 0, s_walk1.length(), blockSens);
			float xPos5 = labelX;
			int yPos5 = yRow4-sLayout5.getLineCount()*blockSens.height()/2;
			int adj5;
			if (sLayout5.getLineCount()==1) {
				adj5 = (int) Math.round(0.1650 * (double) blockSens.height());
				adj5 = adj5 + (bSize-blockSens.height())/2;
			} else {
				adj5 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj5 = adj5 + sLayout5.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos5, yPos5-adj5);
			sLayout5.draw(c);
			c.restore();

			c.save();
			StaticLayout sLayout6 = new StaticLayout(s_walk2, tPaint, contentWidth-labelInset-textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_walk2, 0, s_walk2.length(), blockSens);
			float xPos6 = labelX;
			int yPos6 = yRow3-sLayout6.getLineCount()*blockSens.height()/2;
			int adj6;
			if (sLayout6.getLineCount()==1) {
				adj6 = (int) Math.round(0.1650 * (double) blockSens.height());
				adj6 = adj6 + (bSize-blockSens.height())/2;
			} else {
				adj6 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj6 = adj6 + sLayout6.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos6, yPos6-adj6);
			sLayout6.draw(c);
			c.restore();

			c.save();
			StaticLayout sLayout7 = new StaticLayout(s_walk3, tPaint, contentWidth-labelInset-textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_walk3, 0, s_walk3.length(), blockSens);
			float xPos7 = labelX;
			int yPos7 = yRow2-sLayout7.getLineCount()*blockSens.height()/2;
			int adj7;
			if (sLayout7.getLineCount()==1) {
				adj7 = (int) Math.round(0.1650 * (double) blockSens.height());
				adj7 = adj7 + (bSize-blockSens.height())/2;
			} else {
				adj7 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj7 = adj7 + sLayout7.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos7, yPos7-adj7);
			sLayout7.draw(c);
			c.restore();

			c.save();
			StaticLayout sLayout8 = new StaticLayout(s_walk4, tPaint, contentWidth-labelInset-textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_walk4, 0, s_walk4.length(), blockSens);
			float xPos8 = labelX;
			int yPos8 = yRow1-sLayout8.getLineCount()*blockSens.height()/2;
			int adj8;
			if (sLayout8.getLineCount()==1) {
				adj8 = (int) Math.round(0.1650 * (double) blockSens.height());
				adj8 = adj8 + (bSize-blockSens.height())/2;
			} else {
				adj8 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj8 = adj8 + sLayout8.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos8, yPos8-adj8);
			sLayout8.draw(c);
			c.restore();

			c.save();
			StaticLayout sLayout9 = new StaticLayout(s_walk5, tPaint, contentWidth-labelInset-textSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Text bounds
			tPaint.getTextBounds(s_walk5, 0, s_walk5.length(), blockSens);
			float xPos9 = labelX;
			int yPos9 = yMid-sLayout9.getLineCount()*blockSens.height()/2;
			int adj9;
			if (sLayout9.getLineCount()==1) {
				// The bottom row uses a larger single-line factor than the rows above. The
				// multi-line factor is the same for all rows.
				adj9 = (int) Math.round(0.21450000000000002 * (double) blockSens.height());
				adj9 = adj9 + (bSize-blockSens.height())/2;
			} else {
				adj9 = (int) Math.round(0.20625000000000002 * (double) blockSens.height());
				adj9 = adj9 + sLayout9.getLineCount()*(bSize-blockSens.height())/2;
			}
			c.translate(xPos9, yPos9-adj9);
			sLayout9.draw(c);
			c.restore();

			// Example with density 480: blueRadius is 30 and selectBlueRadius is 18.
			int blueRadius = (int) Math.round(10.*density/160);
			int selectBlueRadius = (int) Math.round(6.*density/160);

			// Grey block left of the sensitivity dots
			double blueLeftRectWidthD = (centerX+blueRadius+labelInset)/2.;
			int blueLeftRectWidth = (int) Math.round(blueLeftRectWidthD);
			p.setColor(Color.rgb(225, 225, 225));
			c.drawRect(0, dividerY7, blueLeftRectWidth, height, p);
			p.setColor(Color.rgb(0, 155, 248));

			// Horizontal grid lines
			c.drawLine(0, dividerY1, viewWidth, dividerY1, gridPaint2);
			c.drawLine(0, gridY2, viewWidth, gridY2, gridPaint2);
			c.drawLine(0, gridY3, viewWidth, gridY3, gridPaint2);
			c.drawLine(0, gridY4, viewWidth, gridY4, gridPaint2);
			c.drawLine(0, gridY5, viewWidth, gridY5, gridPaint2);
			c.drawLine(0, gridY6, viewWidth, gridY6, gridPaint2);
			c.drawLine(0, gridY7, viewWidth, gridY7, gridPaint2);
			c.drawLine(0, dividerY7, viewWidth, dividerY7, gridPaint2);
			c.drawLine(0, dividerY8, viewWidth, dividerY8, gridPaint3);

			// Selected level: outer ring and filled center
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth((int) Math.round(1.15*strokeBase * density / 160));
			int xOutCircle = centerX;
			// distanceBarIndex must be between 2 and 9. Level 2 selects yLvls[0] (the top row,
			// yRow7) and level 9 selects yLvls[7] (yMid). Any other value throws
			// ArrayIndexOutOfBoundsException before the unselected dots are drawn.
			c.drawCircle(xOutCircle, yLvls[saved_zoom_level-2], blueRadius, p);
			p.setStyle(Paint.Style.FILL);
			c.drawCircle(centerX, yLvls[saved_zoom_level-2], selectBlueRadius, p);

			// Dots for the levels that are not selected
			for (int cl = 2; cl <=nTarget; cl++) {
				if (cl != saved_zoom_level) {
					c.drawCircle(centerX, yLvls[cl-2], blueRadius, dotPaint);
				}
			}

			// Up and down arrows beside the first option row, minus and plus signs beside the others
			int iconCenterX = (int) Math.round((centerX-blueRadius)/2.);
			int iconHalf = (int) Math.round(blueRadius/2.);
			int arrowTop = yRow7-blueRadius;
			int arrowBottom = yRow7+blueRadius;
			int signLeft = iconCenterX-iconHalf;
			int signRight = iconCenterX+iconHalf;
			// connectorPaint is a shared field, so these settings persist past this method.
			connectorPaint.setStrokeWidth(goalStrokeWidth);
			connectorPaint.setColor(Color.rgb(150, 150, 150));
			// The up arrow's x is also the size of both arrow heads
			int upArrowX = (int) Math.round(iconCenterX/2.);
			int headHalf = (int) Math.round(upArrowX/2.);
			int downArrowX = iconCenterX+upArrowX-headHalf;
			int downHeadLeft = iconCenterX-headHalf;
			c.drawLine(0, arrowTop+upArrowX, upArrowX, arrowTop, connectorPaint);
			c.drawLine(iconCenterX, arrowTop+upArrowX, upArrowX, arrowTop, connectorPaint);
			c.drawLine(upArrowX, arrowTop, upArrowX, arrowBottom, connectorPaint);
			c.drawLine(downHeadLeft, arrowBottom-upArrowX, downArrowX, arrowBottom, connectorPaint);
			c.drawLine(downArrowX+upArrowX, arrowBottom-upArrowX, downArrowX, arrowBottom, connectorPaint);
			c.drawLine(downArrowX, arrowBottom, downArrowX, arrowTop, connectorPaint);
			c.drawLine(signLeft, yRow6, signRight, yRow6, connectorPaint);
			c.drawLine(signLeft, yMid, signRight, yMid, connectorPaint);
			c.drawLine(iconCenterX, yMid-iconHalf, iconCenterX, yMid+iconHalf, connectorPaint);
			// Leaves connectorPaint at twice goalStrokeWidth and in green when the method returns.
			// Anything drawn with it afterwards gets that state, not the grey used above.
			connectorPaint.setStrokeWidth(goalStrokeWidth*2);
			connectorPaint.setColor(Color.rgb(31, 186, 62));
		}

		/**
		 * Gives the same results as formatValue for fmt 1 to 4. Any other fmt returns an empty
		 * string. NaN fails every "<" test and falls through to the last branch, which yields a
		 * result with an "M" suffix.
		 */
		public String formatSpeedCompact(double speed, int fmt) {
			String valStr = "";
			if (fmt==1) {
				// Example: 90000 gives cad 1500, formatted as "1.5k". Negative values always take
				// the first branch.
				double cad = speed/60.;
				if (cad<10.) {
					numberFormat2.setMaximumFractionDigits(2);
					valStr = numberFormat2.format(cad);
				} else if (cad<1000.) {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(cad);
				} else if (cad<1000000.) {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(cad/1000.)+"k";
				} else {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(cad/1000000.)+"M";
				}
			} else if (fmt==2) {
				// Every branch sets the fraction digits before formatting, so the state left by an
				// earlier call never leaks into this one.
				numberFormat2.setMaximumFractionDigits(1);
				if (speed<10.) {
					numberFormat2.setMaximumFractionDigits(2);
					valStr = numberFormat2.format(speed);
				} else if (speed<1000.) {
					valStr = numberFormat2.format(speed);
				} else if (speed<1000000.) {
					valStr = numberFormat2.format(speed/1000.)+"k";
				} else {
					valStr = numberFormat2.format(speed/1000000.)+"M";
				}
			} else if (fmt==3) {
				if (speed<1000.) {
					numberFormat2.setMaximumFractionDigits(0);
					valStr = numberFormat2.format(speed);
				} else if (speed<1000000.) {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(speed/1000.)+"k";
				} else {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(speed/1000000.)+"M";
				}
			} else if (fmt==4) {
				// DIST
				numberFormat2.setMaximumFractionDigits(1);
				if (unitSystem==0) {
					if (speed<10.) {
						numberFormat2.setMaximumFractionDigits(2);
						valStr = numberFormat2.format(speed);
					} else if (speed<1000.) {
						valStr = numberFormat2.format(speed);
					} else if (speed<1000000.) {
						valStr = numberFormat2.format(speed/1000.)+"k";
					} else {
						valStr = numberFormat2.format(speed/1000000.)+"M";
					}
				} else {
					// 1.609344 is the number of kilometres in a mile. Example: 16.09344 becomes
					// 10, shown as "10" because trailing zeros are dropped.
					double kmSpeed = speed/1.609344;
					if (kmSpeed<10.) {
						numberFormat2.setMaximumFractionDigits(2);
						valStr = numberFormat2.format(kmSpeed);
					} else if (kmSpeed<1000.) {
						valStr = numberFormat2.format(kmSpeed);
					} else if (kmSpeed<1000000.) {
						valStr = numberFormat2.format(kmSpeed/1000.)+"k";
					} else {
						valStr = numberFormat2.format(kmSpeed/1000000.)+"M";
					}
				}
			}
			return valStr;
		}

		/**
		 * numberFormat2 keeps the last fraction-digit setting after return. Unknown fmt values
		 * return an empty string.
		 */
		public String formatValue(double value, int fmt) {
			String valStr = "";

			if (fmt==1) {
				double cad = value/60.;
				if (cad<10.) {
					numberFormat2.setMaximumFractionDigits(2);
					valStr = numberFormat2.format(cad);
				} else if (cad<1000.) {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(cad);
				} else if (cad<1000000.) {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(cad/1000.)+"k";
				} else {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(cad/1000000.)+"M";
				}
			} else if (fmt==2) {
				numberFormat2.setMaximumFractionDigits(1);
				if (value<10.) {
					numberFormat2.setMaximumFractionDigits(2);
					valStr = numberFormat2.format(value);
				} else if (value<1000.) {
					valStr = numberFormat2.format(value);
				} else if (value<1000000.) {
					valStr = numberFormat2.format(value/1000.)+"k";
				} else {
					valStr = numberFormat2.format(value/1000000.)+"M";
				}
			} else if (fmt==3) {
				if (value<1000.) {
					numberFormat2.setMaximumFractionDigits(0);
					valStr = numberFormat2.format(value);
				} else if (value<1000000.) {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(value/1000.)+"k";
				} else {
					numberFormat2.setMaximumFractionDigits(1);
					valStr = numberFormat2.format(value/1000000.)+"M";
				}
			} else if (fmt==4) {
				// DIST
				numberFormat2.setMaximumFractionDigits(1);
				if (unitSystem==0) {
					if (value<10.) {
						numberFormat2.setMaximumFractionDigits(2);
						valStr = numberFormat2.format(value);
					} else if (value<1000.) {
						valStr = numberFormat2.format(value);
					} else if (value<1000000.) {
						valStr = numberFormat2.format(value/1000.)+"k";
					} else {
						valStr = numberFormat2.format(value/1000000.)+"M";
					}
				} else {
					double kmValue = value/1.609344;
					if (kmValue<10.) {
						numberFormat2.setMaximumFractionDigits(2);
						valStr = numberFormat2.format(kmValue);
					} else if (kmValue<1000.) {
						valStr = numberFormat2.format(kmValue);
					} else if (kmValue<1000000.) {
						valStr = numberFormat2.format(kmValue/1000.)+"k";
					} else {
						valStr = numberFormat2.format(kmValue/1000000.)+"M";
					}
				}
			} else if (fmt==5) {
				numberFormat2.setMaximumFractionDigits(1);
				if (unitSystem==0) {
					// Example: 10 becomes 16.09344, shown as "16.1".
					double meters = value*1.609344;
					valStr = numberFormat2.format(meters);
				} else {
					valStr = numberFormat2.format(value);
				}
			} else if (fmt==6) {
				// Below 1000 the value shows one decimal, otherwise none. Example: 999.4 shows as
				// "999.4" and 1234.6 as "1235".
				if (value<1000.) {
					numberFormat2.setMaximumFractionDigits(1);
				} else {
					numberFormat2.setMaximumFractionDigits(0);
				}
				valStr = numberFormat2.format(value);
			} else if (fmt==7) {
				numberFormat2.setMaximumFractionDigits(2);
				valStr = numberFormat2.format(value);
			} else if (fmt==8) {
				numberFormat2.setMaximumFractionDigits(1);
				// 2.54 is the number of centimetres in an inch. Example: 1.75 gives "175" when
				// unitSystem is 0, otherwise "68.9".
				if (unitSystem==0) {
					valStr = numberFormat2.format(value*100.);
				} else {
					valStr = numberFormat2.format(value*100./2.54);
				}
			}
			return valStr;
		}

	


        
        /**
         * Each branch sets the fraction digits on the shared formatter, because a previous call
         * leaves its own setting behind. Types other than 1 to 4 give "".
         */
        public String formatKilo(double aValue, int aType){
		    if (aType == 1){
	    		numberFormat2.setMaximumFractionDigits(0);
	    		// Divides by 60 and by 1000, so 120000 gives "2k".
	    		return numberFormat2.format(aValue/60./1000.)+"k";
	    	} else if (aType == 2 || aType == 3){
	    		numberFormat2.setMaximumFractionDigits(0);
	    		return numberFormat2.format(aValue/1000.)+"k";
	    	} else if (aType == 4){
	    		numberFormat2.setMaximumFractionDigits(1);
	    		if (unitSystem == 0){
	    			return numberFormat2.format(aValue/1000.)+"k";
	    		} else {
	    			// Converts by 1.609344 first, so 16093.44 gives "10k".
	    			return numberFormat2.format(aValue/1.609344/1000.)+"k";	    			
	    		}	    		
	    	} else
	    		return "";
        }
             
        public String formatValue2(double aValue2, int aType){
		    if (aType == 1){
	    		// Rounds after dividing by 60, so 90 becomes 2. The million check applies to this
	    		// rounded result.
	    		int ival = (int) Math.round(aValue2/60.);
	    		if (ival<1000*1000){
		    		numberFormat2.setMaximumFractionDigits(0);
		    		return numberFormat2.format(ival);
		    	} else {
		    		numberFormat2.setMaximumFractionDigits(1);
		    		return numberFormat2.format(ival/1000000.)+"M";		    		
		    	} 
	    	} else if (aType == 2){
	    		numberFormat2.setMaximumFractionDigits(1);
		    	if (aValue2 < 1000*1000)
		    		return numberFormat2.format(aValue2);
		    	else
		    		return numberFormat2.format(aValue2/1000000.)+"M";
	    	} else if (aType == 3){
	    		if (aValue2<1000*1000){
	    			numberFormat2.setMaximumFractionDigits(0);
		    		return numberFormat2.format(aValue2);
		    	} else {
		    		numberFormat2.setMaximumFractionDigits(1);
		    		return numberFormat2.format(aValue2/1000000.)+"M";
		    	} 
	    	} else if (aType == 4){
	    		
	    		numberFormat2.setMaximumFractionDigits(1);
	    		// any unitSystem other than 0 converts by 1.609344 per mile
	    		if (unitSystem == 0){
	    			if (aValue2>=1000*1000)
		    			return numberFormat2.format(aValue2/1000000.)+"M";
	    			else
	    				return numberFormat2.format(aValue2);
	    		} else {
	    			// Converts before the million check, so the threshold applies to the converted
	    			// value.
	    			aValue2 = aValue2/1.6093440;
	    			if (aValue2>=1000*1000)
		    			return numberFormat2.format(aValue2/1000000.)+"M";
	    			else
	    				return numberFormat2.format(aValue2);
	    		}
	    		
	    	} else if (aType == 5) {
	    		numberFormat2.setMaximumFractionDigits(1);
	    		// Multiplies when unitSystem is 0, the inverse of type 4, so 10 gives 16.1.
	    		if (unitSystem == 0)
	    			return numberFormat2.format(aValue2*1.609344);
	    		else 
	    			return numberFormat2.format(aValue2);
	    		
	    	} else if (aType == 6) {
	    		// One decimal below 1000, whole numbers from 1000 up.
	    		if (aValue2<1000){
		    		numberFormat2.setMaximumFractionDigits(1);
		    	}  else {
		    		numberFormat2.setMaximumFractionDigits(0);
		    	} 
	    		return numberFormat2.format(aValue2);
	    	} else if (aType == 7) {
	    		numberFormat2.setMaximumFractionDigits(2);
	    		return numberFormat2.format(aValue2);

	    	} else if (aType == 8) {
	    		// For unitSystem 0, 1.8 gives 180. Otherwise it also divides by 2.54 and gives
	    		// 70.9.
	    		numberFormat2.setMaximumFractionDigits(1);
	    		if (unitSystem == 0)
	    			return numberFormat2.format(aValue2*100);
	    		else
	    			return numberFormat2.format(aValue2*100/2.54);
	    		
	    	} else {
		    	return "";
	    	}
		}
    

		int calBoxTop;
		int calBoxBottom;
		int genderTop;
		int genderBottom;
		int heightBoxTop;
		int heightBoxBottom;
		int calColumnLeft;
		int calColumnRight;
		int calHundredsCount;
		int calTensCount;
		int distBoxTop;
		int distBoxBottom;
		int distColumnLeft;
		int distColumnRight;
		int distHundredsCount;
		int distTensCount;
		int ageTop;
		int ageBottom;
		int ageValueX;
		double baseWidth = MainActivity.backBitmap;
		int textHeight;
		int age;
		double heightCm;
		int gender;
		double weightKg;
		int labelX3;
		int axisX;
		int branchX1;
		int branchX2;
		int branchX3;
		int titleX;
		int originY;
		int lineEndY1;
		int lineEndY2;
		int lineEndY3;
		int titleY;
		int ageBoxY;
		int ageRowY;
		int ageLabelY;
		int stepsRowMidTop;
		int heightBoxY;
		int calRowMidTop;
		int calRowTop;
		int boxLeft;
		int boxRight;

		/**
		 * Paints the settings screen in one pass: background, three lines from (axisX, originY),
		 * the five rows from age up to units, then each open choice box. The boxes are drawn last
		 * so they cover the rows. Besides drawing, it stores the box bounds in fields and may snap
		 * heightCm and weightKg to the shown precision.
		 */
		public void drawMeasurements(Canvas canvas) {

			canvas.drawRect(0, 0, viewWidth, height, backgroundPaint);
			
			Paint strokePaint = new Paint();
			strokePaint.setColor(Color.rgb(0, 155, 248));
			// The stroke width scales with density. Example: strokeBase 2 at density 320 gives 2 *
			// 1.5 * 2 = 6 px.
			strokePaint.setStrokeWidth((int) Math.round(strokeBase * 1.5 * density / 160.0));
			strokePaint.setAntiAlias(true);

			Paint numberPaint = new Paint();
			numberPaint.setTextSize(textSize);
			numberPaint.setColor(Color.rgb(51, 51, 51));
			numberPaint.setTextAlign(Paint.Align.RIGHT);
			numberPaint.setAntiAlias(true);
			
			canvas.drawLine(axisX, originY, branchX1, lineEndY1, strokePaint);
			canvas.drawLine(axisX, originY, branchX2, lineEndY2, strokePaint);
			canvas.drawLine(axisX, originY, branchX3, lineEndY3, strokePaint);

			String settingsText = getContext().getString(R.string.Settings);

			String unitsLabel = getContext().getString(R.string.Units);
			String unitsText;
			// unitSystem 0 is metric and any other value is imperial. In the same way, gender 0 is
			// Male and any other value is Female.
			if (unitSystem == 0) {
				unitsText = getContext().getString(R.string.km) + "  " + getContext().getString(R.string.cm) + "  " + getContext().getString(R.string.kg);
			} else {
				unitsText = getContext().getString(R.string.mi) + "  " + getContext().getString(R.string.in) + "  " + getContext().getString(R.string.lb);
			}

			String genderLabel = getContext().getString(R.string.Gender);
			String genderText;
			if (gender==0) {
				genderText = getContext().getString(R.string.Male);
			} else {
				genderText = getContext().getString(R.string.Female);
			}

			String heightLabel = getContext().getString(R.string.Height);
			String heightText;
			if (unitSystem == 0) {
				heightText = caloriesFormat.format(heightCm) + " " + getContext().getString(R.string.cm);
			} else {
				// Inches are rounded but feet are floored, so a height just under a whole foot can
				// round to 12 inches, which is then carried into feet. Example: 182.8 cm gives 5
				// ft and 11.97 in, rounded to 12, so it shows as 6' 0".
				int heightFt = (int) Math.floor(heightCm / 30.48);
				int heightIn = (int) Math.round(heightCm / 2.54 - heightFt * 12);
				if (heightIn == 12) {
					heightFt++;
					heightIn = 0;
				}
				heightText = stepsFormat.format(heightFt) + "' " + stepsFormat.format(heightIn) + "\"";
			}

			String weightLabel = getContext().getString(R.string.Weight);
			String weightText;
			if (unitSystem == 0) {
				weightText = caloriesFormat.format(weightKg) + " " + getContext().getString(R.string.kg);
			} else {
				weightText = caloriesFormat.format(weightKg / 0.45359237) + " " + getContext().getString(R.string.lb);
			}

			String ageLabel = getContext().getString(R.string.Age);
			String ageText = stepsFormat.format(age);

			// numberPaint is right-aligned, so valueX is the right edge of every value, three text
			// sizes in from the view's right edge.
			int valueX = viewWidth - textSize * 3;
			canvas.drawText(settingsText, titleX, titleY, labelPaint);
			canvas.drawLine(0, ageBoxY, viewWidth, ageBoxY, gridPaint2);
			canvas.drawText(ageLabel, labelX3, ageLabelY, labelPaint);
			canvas.drawText(ageText, valueX, ageRowY, numberPaint);

			// Each further row lies a fifth of the row height above the previous one
			int weightRowY = ageRowY - (int) Math.round(gu458 * 1 / 5.0);
			int heightRowY = ageRowY - (int) Math.round(gu458 * 2 / 5.0);
			int genderRowY = ageRowY - (int) Math.round(gu458 * 3 / 5.0);
			int unitsRowY = ageRowY - (int) Math.round(gu458 * 4 / 5.0);
			// Labels use their own baseline, ageLabelY, but step up by the same amounts, so each
			// label stays paired with its value. Example: rowHeight 500 puts weight 100 px and
			// units 400 px above age.
			int weightLabelY = ageLabelY - (int) Math.round(gu458 * 1 / 5.0);
			int heightLabelY = ageLabelY - (int) Math.round(gu458 * 2 / 5.0);
			int genderLabelY = ageLabelY - (int) Math.round(gu458 * 3 / 5.0);
			int unitsLabelY = ageLabelY - (int) Math.round(gu458 * 4 / 5.0);

			canvas.drawLine(0, stepsRowMidTop, viewWidth, stepsRowMidTop, gridPaint2);
			canvas.drawText(weightLabel, labelX3, weightLabelY, labelPaint);
			canvas.drawText(weightText, valueX, weightRowY, numberPaint);

			canvas.drawLine(0, heightBoxY, viewWidth, heightBoxY, gridPaint2);
			canvas.drawText(heightLabel, labelX3, heightLabelY, labelPaint);
			canvas.drawText(heightText, valueX, heightRowY, numberPaint);

			canvas.drawLine(0, calRowMidTop, viewWidth, calRowMidTop, gridPaint2);
			canvas.drawText(genderLabel, labelX3, genderLabelY, labelPaint);
			canvas.drawText(genderText, valueX, genderRowY, numberPaint);

			canvas.drawLine(0, calRowTop, viewWidth, calRowTop, gridPaint3);
			canvas.drawText(unitsLabel, labelX3, unitsLabelY, labelPaint);
			canvas.drawText(unitsText, valueX, unitsRowY, numberPaint);

			// Drop-down arrows at the right end of each row
			int arrowX = viewWidth - (int) Math.round(textSize * 1.5);
			int columnLeft = arrowX - (int) Math.round(textSize * 0.5);
			int columnRight = arrowX + (int) Math.round(textSize * 0.5);
			// Each pair of lines forms a V with its point on the row's baseline and arms rising
			// half a text size, one textSize wide in all.
			canvas.drawLine(arrowX, unitsRowY, columnRight, unitsRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, unitsRowY, columnLeft, unitsRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, genderRowY, columnRight, genderRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, genderRowY, columnLeft, genderRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, heightRowY, columnRight, heightRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, heightRowY, columnLeft, heightRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, weightRowY, columnRight, weightRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, weightRowY, columnLeft, weightRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, ageRowY, columnRight, ageRowY - (int) Math.round(0.5 * textSize), strokePaint);
			canvas.drawLine(arrowX, ageRowY, columnLeft, ageRowY - (int) Math.round(0.5 * textSize), strokePaint);
			
			// The unit choice box is placed at calRowTop without the fit-to-view adjustment used
			// by the gender, height, weight and age boxes. Its bounds are stored in calBoxTop and
			// calBoxBottom.
			if (profileEditFlag) {
				calBoxTop = calRowTop;
				calBoxBottom = calBoxTop + (int) Math.round(gu251 * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				// The stroke width is always even, so shadeStrokePx / 2 below is exact. Example:
				// baseWidth + density = 1560 gives ceil(4.875) = 5, doubled to 10 px.
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				// Three stroked outlines, each one stroke further out and lighter (grey 150, 200,
				// 225) and reaching further down, make the shadow. The background fill must come
				// after them so it covers the inner half of the strokes and the rows underneath.
				canvas.drawRect(boxLeft, calBoxTop + shadeStrokePx, boxRight,
						calBoxBottom + shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(boxLeft - shadeStrokePx, calBoxTop, boxRight + shadeStrokePx,
						calBoxBottom + 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(boxLeft - 2 * shadeStrokePx, calBoxTop - shadeStrokePx,
						boxRight + 2 * shadeStrokePx, calBoxBottom + 3 * shadeStrokePx,
						shadeStrokePaint);
				canvas.drawRect(boxLeft - shadeStrokePx / 2, calBoxTop,
						boxRight + shadeStrokePx / 2,
						calBoxBottom + shadeStrokePx / 2, backgroundPaint);
				int unitTextX = boxRight - textSize;
				String labelText = getContext().getString(R.string.km) + "  "
						+ getContext().getString(R.string.cm) + "  "
						+ getContext().getString(R.string.kg);
				// The two options sit at 5/7 and 2/7 of the box height, metric below imperial,
				// each moved down by textHeight. Example: in a 140 px box they sit 100 and 40 px
				// below the top.
				int unitTextY = calBoxTop
						+ (int) Math.round((calBoxBottom - calBoxTop) * 0.7142857142857143)
						+ textHeight;
				canvas.drawText(labelText, unitTextX, unitTextY, numberPaint);

				labelText = getContext().getString(R.string.mi) + "  "
						+ getContext().getString(R.string.in) + "  "
						+ getContext().getString(R.string.lb);
				unitTextY = calBoxTop
						+ (int) Math.round((calBoxBottom - calBoxTop) * 0.2857142857142857)
						+ textHeight;
				canvas.drawText(labelText, unitTextX, unitTextY, numberPaint);
			}

			// Gender choice box over the gender row line. Male is at 5/7 and Female at 2/7 of the
			// box height, as in the units box.
			if (dateChangeFlag) {
				int myTextX;
				// Keep the box on screen
				int upperBoxY = calRowMidTop + (int) Math.round(gu251 * 6.0);
				// A box is scale * 6 tall. If it would run past the bottom of the view when placed
				// at its row line, it is moved up so its bottom sits exactly at height.
				if (upperBoxY <= height) {
					upperBoxY = calRowMidTop;
				} else {
					upperBoxY = height - (int) Math.round(gu251 * 6.0);
				}
				genderTop = upperBoxY;
				genderBottom = genderTop + (int) Math.round(gu251 * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				canvas.drawRect(labelX3, genderTop + shadeStrokePx, (float) columnRight,
						genderBottom + shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(labelX3 - shadeStrokePx, genderTop, columnRight + shadeStrokePx,
						genderBottom + 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(labelX3 - 2 * shadeStrokePx, genderTop - shadeStrokePx,
						columnRight + 2 * shadeStrokePx, genderBottom + 3 * shadeStrokePx,
						shadeStrokePaint);
				canvas.drawRect(labelX3 - shadeStrokePx / 2, genderTop,
						columnRight + shadeStrokePx / 2, genderBottom + shadeStrokePx / 2, backgroundPaint);
				myTextX = columnRight - textSize;
				String labelText = getContext().getString(R.string.Male);
				upperBoxY = genderTop
						+ (int) Math.round((genderBottom - genderTop) * 0.7142857142857143)
						+ textHeight;
				canvas.drawText(labelText, myTextX, upperBoxY, numberPaint);

				String numberText = getContext().getString(R.string.Female);
				upperBoxY = genderTop
						+ (int) Math.round((genderBottom - genderTop) * 0.2857142857142857)
						+ textHeight;
				canvas.drawText(numberText, myTextX, upperBoxY, numberPaint);
			}

			if (profileInputFlag) {
				int upperBoxY = heightBoxY + (int) Math.round(gu251 * 6.0);
				if (upperBoxY <= height) {
					upperBoxY = heightBoxY;
				} else {
					upperBoxY = height - (int) Math.round(gu251 * 6.0);
				}
				heightBoxTop = upperBoxY;
				heightBoxBottom = heightBoxTop + (int) Math.round(gu251 * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				canvas.drawRect(labelX3, heightBoxTop + shadeStrokePx, (float) columnRight,
						heightBoxBottom + shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(labelX3 - shadeStrokePx, heightBoxTop, columnRight + shadeStrokePx,
						heightBoxBottom + 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(labelX3 - 2 * shadeStrokePx, heightBoxTop - shadeStrokePx,
						columnRight + 2 * shadeStrokePx, heightBoxBottom + 3 * shadeStrokePx,
						shadeStrokePaint);
				canvas.drawRect(labelX3 - shadeStrokePx / 2, heightBoxTop,
						columnRight + shadeStrokePx / 2, heightBoxBottom + shadeStrokePx / 2,
						backgroundPaint);
				// calColumnRight lies three text sizes left of calColumnLeft. Both are right edges
				// of right-aligned text: the whole part and the fraction part.
				calColumnLeft = valueX;
				calColumnRight = valueX - textSize * 3;
				upperBoxY = (int) Math.round((heightBoxTop + heightBoxBottom) / 2.0) + textHeight;
				String numberText;
				String labelText;
				int leftArrowStart;
				int leftArrowTip;
				int leftArrowEnd;
				int rightArrowTip;
				int rightArrowStart;
				int rightArrowEnd;
				if (unitSystem == 0) {
					// Splits the height into whole centimetres and tenths by truncation, not
					// rounding, then writes the truncated value back into heightCm. Example:
					// 175.46 becomes 175 and 4 and is stored as 175.4.
					calHundredsCount = (int) Math.floor(heightCm);
					calTensCount = (int) (heightCm * 10.0 - calHundredsCount * 10);
					heightCm = calHundredsCount + calTensCount / 10.0;
					numberText = stepsFormat.format(calHundredsCount) + "  ,";
					labelText = stepsFormat.format(calTensCount);
					leftArrowEnd = calColumnRight - textSize;
					leftArrowStart = leftArrowEnd - textSize;
					leftArrowTip = leftArrowEnd - (int) Math.round(textSize * 0.5);
					rightArrowEnd = calColumnLeft + (int) Math.round(textSize * 0.2);
					rightArrowTip = rightArrowEnd - (int) Math.round(textSize * 0.5);
					rightArrowStart = rightArrowEnd - textSize;
				} else {
					// Same floor, round and carry as the row text above, so the box and the row
					// show the same feet and inches.
					calHundredsCount = (int) Math.floor(heightCm / 30.48);
					calTensCount = (int) Math.round(heightCm / 2.54 - (int) Math.floor(heightCm / 30.48) * 12);
					if (calTensCount == 12) {
						calHundredsCount++;
						calTensCount = 0;
					}
					// Drawing the open height box writes heightCm back from the whole feet and
					// inches it shows. Example: 180 cm shows as 5' 11" and is stored back as 152.4
					// + 27.94 = 180.34 cm.
					heightCm = 1.0 * calHundredsCount * 30.48 + calTensCount * 2.54;
					numberText = stepsFormat.format(calHundredsCount) + "'  ";
					labelText = stepsFormat.format(calTensCount) + "\"";
					leftArrowEnd = calColumnRight - (int) Math.round(textSize * 0.4);
					leftArrowStart = leftArrowEnd - textSize;
					leftArrowTip = leftArrowEnd - (int) Math.round(textSize * 0.5);
					rightArrowEnd = calColumnLeft - (int) Math.round(textSize * 0.1);
					rightArrowTip = rightArrowEnd - (int) Math.round(textSize * 0.5);
					rightArrowStart = rightArrowEnd - textSize;
				}
				canvas.drawText(numberText, calColumnRight, upperBoxY, numberPaint);
				canvas.drawText(labelText, calColumnLeft, upperBoxY, numberPaint);
				// Up arrows above, down arrows below the two value columns
				int upperArrowBase = heightBoxTop + (int) Math.round((heightBoxBottom - heightBoxTop) * 0.25);
				int upperArrowTip = upperArrowBase - (int) Math.round(textSize * 0.5);
				canvas.drawLine(leftArrowStart, upperArrowBase, leftArrowTip, upperArrowTip, strokePaint);
				canvas.drawLine(leftArrowTip, upperArrowTip, leftArrowEnd, upperArrowBase, strokePaint);
				canvas.drawLine(rightArrowStart, upperArrowBase, rightArrowTip, upperArrowTip, strokePaint);
				canvas.drawLine(rightArrowTip, upperArrowTip, rightArrowEnd, upperArrowBase, strokePaint);
				int lowerArrowBase = heightBoxTop + (int) Math.round((heightBoxBottom - heightBoxTop) * 0.75);
				int lowerArrowTip = (int) Math.round(textSize * 0.5) + lowerArrowBase;
				canvas.drawLine(leftArrowStart, lowerArrowBase, leftArrowTip, lowerArrowTip, strokePaint);
				canvas.drawLine(leftArrowTip, lowerArrowTip, leftArrowEnd, lowerArrowBase, strokePaint);
				canvas.drawLine(rightArrowStart, lowerArrowBase, rightArrowTip, lowerArrowTip, strokePaint);
				canvas.drawLine(rightArrowTip, lowerArrowTip, rightArrowEnd, lowerArrowBase, strokePaint);
			}

			if (scaleAdjustFlag) {
				int upperBoxY = stepsRowMidTop + (int) Math.round(gu251 * 6.0);

				if (upperBoxY <= height) {
					upperBoxY = stepsRowMidTop;
				} else {
					upperBoxY = height - (int) Math.round(gu251 * 6.0);
				}
				distBoxTop = upperBoxY;
				distBoxBottom = distBoxTop + (int) Math.round(gu251 * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				canvas.drawRect(labelX3, distBoxTop + shadeStrokePx, (float) columnRight,
						distBoxBottom + shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(labelX3 - shadeStrokePx, distBoxTop, columnRight + shadeStrokePx,
						distBoxBottom + 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(labelX3 - 2 * shadeStrokePx, distBoxTop - shadeStrokePx,
						columnRight + 2 * shadeStrokePx, distBoxBottom + 3 * shadeStrokePx,
						shadeStrokePaint);
				canvas.drawRect(labelX3 - shadeStrokePx / 2, distBoxTop,
						columnRight + shadeStrokePx / 2, distBoxBottom + shadeStrokePx / 2, backgroundPaint);
				distColumnLeft = valueX;
				distColumnRight = valueX - textSize * 3;
				upperBoxY = (int) Math.round((distBoxTop + distBoxBottom) / 2.0) + textHeight;
				String numberText;
				long leftArrowOffset;
				if (unitSystem == 0) {
					// Whole kilograms and tenths by truncation, written back into weightKg in the
					// same way as the metric height.
					distHundredsCount = (int) Math.floor(weightKg);
					distTensCount = (int) (weightKg * 10.0 - distHundredsCount * 10);
					weightKg = distHundredsCount + distTensCount / 10.0;
					numberText = stepsFormat.format(distHundredsCount) + "  ,";
					leftArrowOffset = Math.round(textSize * 0.7);
				} else {
					// Pounds are shown with one decimal. The tenths are rounded, so they can reach
					// 10, and are then carried into the whole pounds.
					distHundredsCount = (int) Math.floor(weightKg / 0.45359237);
					distTensCount = (int) Math.round(weightKg * 10.0 / 0.45359237 - distHundredsCount * 10);
					if (distTensCount == 10) {
						distHundredsCount++;
						distTensCount = 0;
					}
					// weightKg is rewritten from the shown pounds and tenths, where 0.045359237 is
					// the kilograms in a tenth of a pound. Example: 70 kg shows as 154.3 lb and is
					// stored back as about 69.989 kg.
					weightKg = distHundredsCount * 0.45359237 + distTensCount * 0.045359237;
					numberText = stepsFormat.format(distHundredsCount) + "  .";
					leftArrowOffset = Math.round(textSize * 0.8);
				}
				// The arrows over the whole part sit further left for pounds than for kilograms.
				// leftArrowOffset is long because Math.round(double) returns long.
				int leftArrowEnd = distColumnRight - (int) leftArrowOffset;
				int leftArrowStart = leftArrowEnd - textSize;
				int leftArrowTip = leftArrowEnd - (int) Math.round(textSize * 0.5);
				int rightArrowEnd = distColumnLeft + (int) Math.round(textSize * 0.2);
				int rightArrowStart = rightArrowEnd - textSize;
				int rightArrowTip = rightArrowEnd - (int) Math.round(textSize * 0.5);
				String labelText = stepsFormat.format(distTensCount);
				canvas.drawText(numberText, distColumnRight, upperBoxY, numberPaint);
				canvas.drawText(labelText, distColumnLeft, upperBoxY, numberPaint);
				int upperArrowBase = distBoxTop + (int) Math.round((distBoxBottom - distBoxTop) * 0.25);
				int upperArrowTip = upperArrowBase - (int) Math.round(textSize * 0.5);
				canvas.drawLine(leftArrowStart, upperArrowBase, leftArrowTip, upperArrowTip, strokePaint);
				canvas.drawLine(leftArrowTip, upperArrowTip, leftArrowEnd, upperArrowBase, strokePaint);
				canvas.drawLine(rightArrowStart, upperArrowBase, rightArrowTip, upperArrowTip, strokePaint);
				canvas.drawLine(rightArrowTip, upperArrowTip, rightArrowEnd, upperArrowBase, strokePaint);
				int lowerArrowBase = distBoxTop + (int) Math.round((distBoxBottom - distBoxTop) * 0.75);
				int lowerArrowTip = (int) Math.round(textSize * 0.5) + lowerArrowBase;
				canvas.drawLine(leftArrowStart, lowerArrowBase, leftArrowTip, lowerArrowTip, strokePaint);
				canvas.drawLine(leftArrowTip, lowerArrowTip, leftArrowEnd, lowerArrowBase, strokePaint);
				canvas.drawLine(rightArrowStart, lowerArrowBase, rightArrowTip, lowerArrowTip, strokePaint);
				canvas.drawLine(rightArrowTip, lowerArrowTip, rightArrowEnd, lowerArrowBase, strokePaint);
			}

			if (profileSelectFlag) {
				int upperBoxY = ageBoxY + (int) Math.round(gu251 * 6.0);
				if (upperBoxY <= height) {
					upperBoxY = ageBoxY;
				} else {
					upperBoxY = height - (int) Math.round(gu251 * 6.0);
				}
				ageTop = upperBoxY;
				ageBottom = ageTop + (int) Math.round(gu251 * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				canvas.drawRect(labelX3, ageTop + shadeStrokePx, (float) columnRight, ageBottom
						+ shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(labelX3 - shadeStrokePx, ageTop, columnRight + shadeStrokePx, ageBottom
						+ 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(labelX3 - 2 * shadeStrokePx, ageTop - shadeStrokePx, columnRight + 2
						* shadeStrokePx, ageBottom + 3 * shadeStrokePx, shadeStrokePaint);
				canvas.drawRect(labelX3 - shadeStrokePx / 2, ageTop, columnRight + shadeStrokePx / 2,
						ageBottom + shadeStrokePx / 2, backgroundPaint);
				// The age box has a single column, with the value at mid-height between one up and
				// one down chevron. Each chevron is textSize wide and ends at ageValueX.
				ageValueX = valueX;
				upperBoxY = (int) Math.round((ageTop + ageBottom) / 2.0) + textHeight;
				canvas.drawText(ageText, ageValueX, upperBoxY, numberPaint);
				int midX = ageValueX - (int) Math.round(textSize * 0.5);
				int upperArrowBase = ageTop + (int) Math.round((ageBottom - ageTop) * 0.25);
				int upperArrowTip = upperArrowBase - (int) Math.round(textSize * 0.5);
				canvas.drawLine(ageValueX - textSize, upperArrowBase, midX, upperArrowTip, strokePaint);
				canvas.drawLine(midX, upperArrowTip, ageValueX, upperArrowBase, strokePaint);
				int lowerArrowBase = ageTop + (int) Math.round((ageBottom - ageTop) * 0.75);
				int lowerArrowTip = (int) Math.round(textSize * 0.5) + lowerArrowBase;
				canvas.drawLine(ageValueX - textSize, lowerArrowBase, midX, lowerArrowTip, strokePaint);
				canvas.drawLine(midX, lowerArrowTip, ageValueX, lowerArrowBase, strokePaint);
			}
		}
	

        public void drawChart(Canvas c){

            String s;
            Paint p=new Paint();
            p.setColor(Color.rgb(250,250,250));
            c.drawRect(0,0,viewWidth,height,p);
            p.setColor(Color.rgb(0,155,248));
            // Scales by density/160. At 320 a strokeBase of 2 becomes 6 pixels.
            p.setStrokeWidth((int)Math.round((strokeBase)*1.5*density/160));
            p.setAntiAlias(true);
            c.drawLine(lineOriginX,originY,lineEndX1,lineEndY1,p);
            c.drawLine(lineOriginX,originY,lineEndX2,lineEndY2,p);
            c.drawLine(lineOriginX,originY,lineEndX3,lineEndY3,p);
            p.setTextSize(textSize);
            s=getContext().getString(R.string.History);
            p.setColor(Color.rgb(51,51,51));
            p.setTextAlign(Paint.Align.LEFT);
            c.drawText(s,titleX,titleY,p);

            TextPaint textPaint =new TextPaint();
            textPaint.setColor(Color.rgb(51, 51, 51));
            textPaint.setTextSize(smallTextSize);
            textPaint.setAntiAlias(true);
            Rect textBounds =new Rect();
            // The translate is undone by restore, so the drawing after it uses the canvas's own
            // coordinates.
            c.save();
            textPaint.getTextBounds(averageLabel, 0, averageLabel.length(), textBounds);
            // Centres the wrapped label vertically, correcting for the font's line spacing.
            c.translate(textSize, (int) Math.round((height + dividerY1)/2.0) - (int)Math.round(8.0*barHeight) - (((new StaticLayout(averageLabel, textPaint, contentWidth - (textSize*2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false)).getLineCount() * textBounds.height()) / 2) - (((new StaticLayout(averageLabel, textPaint, contentWidth - (textSize*2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false)).getLineCount() == 1) ? (int)Math.round(0.165*textBounds.height()) + ((smallTextSize - textBounds.height()) / 2) : (int)Math.round(0.20625000000000002*textBounds.height()) + (((new StaticLayout(averageLabel, textPaint, contentWidth - (textSize*2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false)).getLineCount() * (smallTextSize - textBounds.height())) / 2)));
            (new StaticLayout(averageLabel, textPaint, contentWidth - (textSize*2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false)).draw(c);
            c.restore();
            p.setTextSize(smallTextSize);
            p.setTextAlign(Paint.Align.RIGHT);

            // Labels run from the top line (y1, the maximum) down to the bottom line (y8, the
            // minimum).
            float y1 = dividerY7 + textBaselineOffset;
            float y2 = gridY7 + textBaselineOffset;
            float y3 = gridY6 + textBaselineOffset;
            float y4 = gridY5 + textBaselineOffset;
            float y5 = gridY4 + textBaselineOffset;
            float y6 = gridY3 + textBaselineOffset;
            float y7 = gridY2 + textBaselineOffset;
            float y8 = dividerY1 + textBaselineOffset;

            double chartAxisMax  = axisMax;
            double chartAxisMin  = axisMin;
            // Seven equal steps give eight labels, one per grid line. A range of 0 to 70 gives
            // steps of 10.
            double axisStep = (chartAxisMax - chartAxisMin) / 7.0;
            double axisValue1 = chartAxisMin + axisStep;
            double axisValue2 = axisValue1 + axisStep;
            double axisValue3 = axisValue2 + axisStep;
            double axisValue4 = axisValue3 + axisStep;
            double axisValue5 = axisValue4 + axisStep;
            double axisValue6 = axisValue5 + axisStep;

            c.drawText(numberFormat.format(chartAxisMax ), valueLabelX, y1, p);
            c.drawText(numberFormat.format(axisValue6), valueLabelX, y2, p);
            c.drawText(numberFormat.format(axisValue5), valueLabelX, y3, p);
            c.drawText(numberFormat.format(axisValue4), valueLabelX, y4, p);
            c.drawText(numberFormat.format(axisValue3), valueLabelX, y5, p);
            c.drawText(numberFormat.format(axisValue2), valueLabelX, y6, p);
            c.drawText(numberFormat.format(axisValue1), valueLabelX, y7, p);
            c.drawText(numberFormat.format(chartAxisMin), valueLabelX, y8, p);

            c.drawLine(gridLeftX, dividerY1, gridRightX, dividerY1, gridPaint2);
            c.drawLine(gridLeftX, gridY2, gridRightX, gridY2, gridPaint2);
            c.drawLine(gridLeftX, gridY3, gridRightX, gridY3, gridPaint2);
            c.drawLine(gridLeftX, gridY4, gridRightX, gridY4, gridPaint2);
            c.drawLine(gridLeftX, gridY5, gridRightX, gridY5, gridPaint2);
            c.drawLine(gridLeftX, gridY6, gridRightX, gridY6, gridPaint2);
            c.drawLine(gridLeftX, gridY7, gridRightX, gridY7, gridPaint2);
            c.drawLine(gridLeftX, dividerY7, gridRightX, dividerY7, gridPaint2);

            p.setColor(Color.rgb(192,192,192));
            c.drawRoundRect(trackRect, cornerRadius, cornerRadius, p);
            p.setColor(Color.rgb(0,155,248));
            c.drawRoundRect(barRect2, cornerRadius, cornerRadius, p);

            // An even stroke width keeps the frame lines centred on whole pixels.
            p.setStrokeWidth(frameStrokeWidth % 2 != 0 ? frameStrokeWidth + 1 : frameStrokeWidth);
            // Drawn in the background colour, so these lines cut gaps through whatever is under
            // them.
            p.setColor(Color.rgb(250, 250, 250));
            c.drawLine(frameLeftX, frameY, frameRightX, frameY, p);
            c.drawLine(tickLeftX, frameY, tickRightX, frameY, p);
            c.drawLine(frameMidX, frameTopY, frameMidX, frameBottomY, p);

            // pointX and pointValues must hold at least sampleCount4 entries.
            final float[] y = new float[sampleCount4];
            float y0 = dividerY1;
            // The +1 counts both edge lines, so the plot height includes them.
            final int PLOT_BOTTOM = dividerY1 - dividerY7 + 1;
            // Pixels per data unit. dataLimit is the least range the chart spans, so small data is
            // not stretched to full height.
            double yMaxPosition = PLOT_BOTTOM / Math.max(dataMax, dataLimit);

            for (int i = 0; i < sampleCount4; i++) {
                // Subtracts from the bottom line because canvas y grows downward, and offsets by
                // axisMin.
                y[i] = y0 - (float)(yMaxPosition * (pointValues[i] - axisMin));
            }
            p.setColor(Color.rgb(75,75,75));

            // Joins neighbouring samples, so fewer than two samples draw no line.
            for (int i = 0; i < sampleCount4 - 1; i++) {
                c.drawLine(pointX[i], y[i], pointX[i + 1], y[i + 1], p);

            }
            // The 1.0E-6 floor keeps a pointCount of 0 or 1 from dividing by zero. With 301 plot
            // pixels and 11 points each unit is 30 pixels.
            final float SLOPE = (float) (PLOT_BOTTOM - 1) / (float) Math.max(1.0E-6, pointCount - 1);

            // Bands are painted in order, so a later band covers an earlier one where they
            // overlap.
            if (bandDrawn1){
                p.setColor(Color.rgb(254,20,47));
                c.drawRect(barLeft3, valueToY(bandTop1 ,SLOPE), barRight3, valueToY(bandBottom1 ,SLOPE),p);		}
            if (bandDrawn2){
                p.setColor(Color.rgb(250,150,52));
                c.drawRect(barLeft3, valueToY(bandTop2 ,SLOPE), barRight3, valueToY(bandY9 ,SLOPE),p);		}
            if (bandDrawn3){
                p.setColor(Color.rgb(242,232,75));
                c.drawRect(barLeft3, valueToY(bandTop3 ,SLOPE), barRight3, valueToY(bandY10 ,SLOPE),p);		}
            if (bandDrawn4){
                p.setColor(Color.rgb(171,224,94));
                c.drawRect(barLeft3, valueToY(bandTop4 ,SLOPE), barRight3, valueToY(bandY11 ,SLOPE),p);		}
            if (bandDrawn5){
                p.setColor(Color.rgb(0,213,81));
                c.drawRect(barLeft3, valueToY(bandTop5 ,SLOPE), barRight3, valueToY(bandBottom5 ,SLOPE),p);		}
            if (bandDrawn6){
                p.setColor(Color.rgb(0,251,252));
                c.drawRect(barLeft3, valueToY(bandTop6 ,SLOPE), barRight3, valueToY(bandBottom6 ,SLOPE),p);		}
            if (bandDrawn7){
                p.setColor(Color.rgb(58,98,232));
                c.drawRect(barLeft3, valueToY(bandTop7 ,SLOPE), barRight3, valueToY(bandBottom7 ,SLOPE),p);		}
            if (bandDrawn8){
                p.setColor(Color.rgb(24,27,218));
                c.drawRect(barLeft3, valueToY(bandTop8 ,SLOPE), barRight3, valueToY(bandBottom8 ,SLOPE),p);		}
            if (bandDrawn9){
                p.setColor(Color.rgb(11,7,127));
                c.drawRect(barLeft3, valueToY(bandTop9 ,SLOPE), barRight3, valueToY(bandY16 ,SLOPE),p);		}

        }

        // Maps a legend value to a y position on the chart.
        public float valueToY(float v,float s){
            // legendTop maps to dividerY1, and each unit above it moves s pixels up, as canvas y
            // grows downward.
            return (dividerY1-(v-legendTop)*s);
        }

        double axisMin;
        int legendTop;
        float barLeft3,barRight3;
        float bandY9, bandY10, bandY11, bandY16;
        boolean bandDrawn1,bandDrawn2,bandDrawn3,bandDrawn4,bandDrawn5,bandDrawn6,bandDrawn7,bandDrawn8,bandDrawn9;
        int gridRightX, gridLeftX, frameStrokeWidth, frameLeftX, frameRightX, frameTopY, frameBottomY, frameMidX, tickLeftX, tickRightX, valueLabelX, frameY, textBaselineOffset;
        String averageLabel;
        RectF trackRect,barRect2;
        NumberFormat numberFormat;
        float[] pointX;
        double[] pointValues;
        int sampleCount4;


        public double metFromSpeed(double s) {

            // In mode 0 the line bends at 3.5: 3 gives 3.30 and 4 gives 4.88. Mode 1 is a single
            // line, and any other mode always returns 1.
            return (activityMode == 0? (s < 3.5? 0.7663 * s + 1.0: 2.642 * s + -5.69): (activityMode == 1? 1.53 * s + 1: 1));    }


        // 2.236936292 converts metres per second to miles per hour.
        public double speedMph(){
            // A cadence under 0.5 is returned unchanged rather than turned into a speed. Otherwise
            // 0.75 times 2 gives 1.5 per second, which comes out as 3.36 mph.
            return(cadence<0.5? cadence: stepLength*cadence2*2.236936292);    }


        // Harris-Benedict basal metabolic rate in its imperial form.
        public double basalMetabolicRate(){

            // Weight is converted to pounds and height to inches. For gender 0 at 70 kg, 175 cm
            // and age 30 this gives about 1695.
            return(gender==0? ((66+(6.2*(weightKg*2.20462))+(12.7*(heightCm/2.54))) - (6.76*age)): ((655.1+(4.35*(weightKg*2.20462))+(4.7*(heightCm/2.54))) - (4.7*age)));		    }


        public double caloriesBurned(){

            double b, m1;
            // Each call also stores the current speed in lastSpeedMph.
            m1=metFromSpeed(gu228=speedMph());
            b=dailyAverage;

            // Divides the daily figure into an hourly one and scales it by MET, so 1680 with a MET
            // of 3.3 gives 231.
            return((b/24)*m1);    }
    

// Sensor-driven step, cadence and chart processing.
    // Timestamps and accelerometer x, y, z and magnitude samples of the current window.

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
                while (this.gu200 - this.firstTime >= 231.0) {

                    // m038 needs a sample at or after gu199 + 231. The loop condition guarantees
                    // this because the newest sample is gu200.
                    this.gu206 = this.interpolateSeries(this.gu193, this.gu194, this.gu195, this.gu196, this.gu197);
                    // m037 must run right after m038, since it seeds the next window from
                    // gu206[*][7]. After a long sensor gap the loop repeats with only two samples
                    // and fills each extra window by linear interpolation.
                    this.resetHistory();

                    gu254 = System.nanoTime() / 1000000L;
                    int phaseIndex = lp;

                    try {
                        // If m555 throws, the previous gu226 is reused, so it must already hold at
                        // least seven entries.
                        resultArr = mMFile.analyzeWindow(gu206, phaseIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Capping gu224 at 4.5 keeps interval below at or above 444 ms.
                    cadence2 = resultArr[0] < 4.5 ? resultArr[0] : 4.5;
                    cadence = resultArr[1];
                    activityMode = (int) resultArr[2];
                    stepLength = calorieBurn(cadence2, activityMode);
                    gu229 = caloriesBurned();
                    // 0.00231 / 36 equals 0.231 s / 3600 s, so a per-hour value times this is its
                    // share over one 231 ms window.
                    gu207 = System.nanoTime() / 1000000L - lastTick > 500L || !gu182 || sensitivity == 0.005;
                    if (gu207) mActiveMinutes += baseline2 * 0.00231 / 36.0;
                    else mActiveMinutes += gu229 * 0.00231 / 36.0;
                    // Once gu241 reaches 2500, the five series go through m092, the count drops to
                    // 1250 and the stride gu242 doubles. From then on only every gu242-th window
                    // calls m093. gu242 must stay nonzero.
                    if (buffCursor6 >= 2500 && tick % decimateFactor == 0L) {
                        decimateHalf(bufferA);
                        decimateHalf(gu237);
                        decimateHalf(bufferC);
                        decimateHalf(bufferD);
                        decimateHalf(bufferE);
                        buffCursor6 = 1250;
                        decimateFactor *= 2;
                        // Reached after five doublings if gu242 starts at 2.
                        if (decimateFactor >= 64)
                        {
                            saveHourSteps(day2, hour, (int) Math.round((stepCount - accumulated) * 2.0), angleB);
                            distanceTotal += (int) Math.round(stepCount * 2.0);
                            resetSession(false); resetDistance();
                        }
                        recordSample();
                        buffCursor6++;
                    } else if (buffCursor6 < 2500 && tick % decimateFactor == 0L) {
                        recordSample();
                        buffCursor6++;
                    }
                    tick++;
                    // Outside the range 1.0 to 2.0, only gu226[6] decides the correction.
                    if (accelX <= 2.0 && accelX >= 1.0) {
                        // Re-estimate offset and mode when the fitted result agrees with the current phase.
                        if (!(cadence < 0.5 && resultArr[4] > 2.0)
                                && ((phaseIndex >= 20 && resultArr[3] < 0.0 || phaseIndex <= 6 && resultArr[3] > 0.0
                                || phaseIndex == 0 && resultArr[3] == 0.0) && mMFile.lookupRatio(0, phaseIndex) == resultArr[4]
                                || phaseIndex < 20 && phaseIndex > 6 && (phaseIndex == 13 && resultArr[3] == 0.0
                                || phaseIndex < 13 && resultArr[3] < 0.0 || phaseIndex > 13 && resultArr[3] > 0.0)
                                && mMFile.lookupRatio(13, phaseIndex) == resultArr[4])) {
                            double[] doubles = computeCorrection(phaseIndex);
                            resultArr[3] = doubles[0]; resultArr[4] = doubles[1];
                        }
                        if (resultArr[4] > 3.0 && gateLevel < 0 && resultArr[3] > 0.0 && cadence2 > 1.599 && cadence > 0.9243
                                && (resultArr[4] == 6.0 && mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.5
                                || resultArr[4] == 5.0 && (mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.51455
                                || cadence2 > 1.951 && cadence > 1.7493 && mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.50505)
                                || resultArr[4] == 4.0 && (mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.53745
                                || cadence2 > 1.951 && cadence > 1.7493 && mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.50505))) {
                            // This flips the sign of the offset and enlarges it three, four or
                            // five times depending on the mode.
                            if (resultArr[4] == 6.0) resultArr[3] *= -3.0; else if (resultArr[4] == 5.0) resultArr[3] *= -4.0; else resultArr[3] *= -5.0;
                        }
                    } else {
                        if (resultArr[6] != 0.0) {
                            if (resultArr[6] > 0.0)
                            {
                                resultArr[3] *= lp < 3 ? -2.0 : -3.0;
                            }
                            else
                            {
                                resultArr[3] *= -6.0;
                            }
                        }
                    }
                    // The casts truncate toward zero, so an offset of -0.7 becomes 0.
                    gateLevel = (int) resultArr[3];
                    peakCount = (int) resultArr[4];
                    if (threshold <= 0.12) { if (cadence > 1.0) currentScale = 0.33; else if (cadence > 0.4) currentScale = cadence / 2.95; else currentScale = threshold; }
                    sensitivity = (!demo && gu497 && !gu263) ? estimateLowRate() : 0.005;
                    // Timers start on the first window with gu164 at zero. When gu180 and gu182
                    // first both hold, the first 121 entries of the four mMFile arrays are
                    // overwritten with entry 121.
                    if (stepCount == 0.0) { if (!gu179) { gu179 = true; gu178 = System.nanoTime() / 1000000L; gu181 = gu178; } if (!gu180 && System.nanoTime() / 1000000L - gu178 > 2150L) gu180 = true; if (!gu182 && !(gu182 = m036())) sensitivity = 0.005; if (!gu183 && gu180 && gu182) { gu183 = true; redrawNeeded = false; sensitivity = 0.005; double clr0 = mMFile.xSamples[121], clr1 = mMFile.ySamples[121], clr2 = mMFile.zSamples[121], clr3 = mMFile.signalSamples[121]; for (int i = 0; i < 121; i++) { mMFile.xSamples[i] = clr0; mMFile.ySamples[i] = clr1; mMFile.zSamples[i] = clr2; mMFile.signalSamples[i] = clr3; } } }
                    startMs += (long) gateLevel;
                    // This copies the newest gu111 entries, which end at index 185, and needs
                    // gu111 at most 186.
                    System.arraycopy(mMFile.signalSamples, 186 - gu111, gu208, 0, gu111);
                    gu116 = (gu209 = computeMinMax(gu208))[2];
                    // gu213 is a floor on the range, so a flat signal cannot produce a huge scale.
                    gu117 = gu90 / Math.max(gu213, gu116);
                    gu210 = gu209[0];
                    gu211 = (gu116 < gu213 ? gu210 + gu213 : gu209[1]);
                    gu212 = (gu210 + gu211) * 0.5;
                    // All chart buffer and path updates happen under the g06 lock, so a reader
                    // holding that lock sees complete paths. 1.609344 converts miles to
                    // kilometres, 100 converts metres to centimetres and 39.370078 converts metres
                    // to inches. gu506 and gu508 are clamped to the range gu503 to gu504.
                    synchronized (g06) { System.arraycopy(gu214, 1, gu214, 0, gu111 - 1); if (gu53) { gu214[gu111 - 1] = gu207 ? baseline2 : gu229; } else if (gu54) { gu214[gu111 - 1] = gu207 ? 0.0 : cadence2; } else if (gu55) { if (unitSystem == 0) { gu214[gu111 - 1] = gu207 ? 0.0 : gu228 * 1.609344; } else { gu214[gu111 - 1] = gu207 ? 0.0 : gu228; } } else { if (unitSystem == 0) { gu214[gu111 - 1] = gu207 ? 0.0 : stepLength * 100.0; } else { gu214[gu111 - 1] = gu207 ? 0.0 : stepLength * 39.370078; } } lastMaxStat = (historyStats = computeMinMax(gu214))[1]; gu118 = gu101 / Math.max(gu219, lastMaxStat); gu80 = gu214[gu111 - 1]; gu217 = (lastMaxStat < gu219 ? gu219 : lastMaxStat); gu218 = (gu217 + 0) * 0.5; gu65 = new Path(); gu66 = new Path(); gu65.moveTo(gu108, gu109); gu66.moveTo(gu108, gu110); for (int i = 0; i < gu111; i++) { gu113[i] = (float) gu109 - (float) (gu118 * gu214[i]); gu114[i] = (float) gu110 - (float) (gu117 * (gu208[i] - gu210)); gu65.lineTo(gu112[i], gu113[i]); gu66.lineTo(gu112[i], gu114[i]); } gu79 = (int) gu113[gu111 - 1] + gu88; gu82 = gu79 - g14; gu84 = gu79 + g90a; gu65.lineTo(gu112[gu111 - 1], gu109); gu65.lineTo(gu108, gu109); gu65.close(); gu66.lineTo(gu112[gu111 - 1], gu110); gu66.lineTo(gu108, gu110); gu66.close(); gu506 = Math.max(Math.min(gu504 - (int) Math.round(((sensitivity / 2.0) * gu505)), gu504), gu503) - gu499; gu508 = Math.max(Math.min(gu504 - (int) Math.round(((currentScale / 2.0) * gu505)), gu504), gu503); gu509 = gu508 + gu507; }
                    // This is an 18-value sliding history with the newest at index 17.
                    System.arraycopy(gu142, 1, gu142, 0, 17);
                    gu142[17] = cadence2;
                    dialStep = mMFile.standardDeviation(gu142);
                    // Resynchronize the step timer when the interval changes.
                    int interval = (int) (2000.0 / cadence2);
                    if (interval != cycleDuration) { long now = System.nanoTime() / 1000000L;
                        if (gateLevel > 0 && interval > cycleDuration) { if (resultArr[4] > 3.0 && resultArr[5] < 0.2 && resultArr[5] >= 0.12 && resultArr[6] == 0.0) { startMs += (long) gateLevel; } }
                        // This keeps the same fraction of the cycle. With gu160 = 1000 and 2300 ms
                        // elapsed, the phase is 300, so a new interval of 800 gives gu156 = now -
                        // 240. gu160 must be nonzero.
                        startMs = now - (int) ((interval * ((now - startMs) % cycleDuration)) / (double) cycleDuration); cycleDuration = interval; }
                }
            } else { this.firstTime = event.timestamp / 1E06; this.gu193.add(this.firstTime); gu198++;
            }
            advanceIfMoving();
        }
    }

    /**
     * The movement test the service runs on each sample: while the window shows walking, the
     * figure advances and counts its steps. Returns whether it did.
     */
    public boolean advanceIfMoving() {
        if ((cadence > 0.2 && sensitivity > currentScale) || (cadence > 0.15 && cadence2 < 0.7 && cadence < 0.4 && !(sensitivity < threshold*0.66666666))) {
            redrawNeeded = true;
            if (zoom_deltaY_mode_var) {
                if (!sensorReady) {
                    sensorReady = true;
                    if (System.nanoTime()/1000000 - lastTick > 1500) {
                        threshold = 0.5;
                        currentScale = threshold;
                        if (sensitivity <= 0.5) { redrawNeeded = false; }
                    }
                } else if (!touchEnabled) {
                    touchEnabled = true;
                    if (threshold > 0.12 && currentScale < threshold && System.nanoTime()/1000000 - lastTick > 1500) {
                        currentScale = threshold;
                        if (sensitivity <= currentScale) { redrawNeeded = false; }
                    }
                }
            }
            if (redrawNeeded) { updateFrame(); }
            return true;
        }
        return false;
    }

    /**
     * Estimates the phase from the position returned by m490 in the newest g03 segment. It returns
     * {offset, mode}.
     */
    public double[] computeCorrection(int phase)
    {
        double k = mMFile.stepFrequencies[2] * 0.9775171065493645;
        // The length is clamped to the range 18 to 186. For example, k = 1 gives 4.3 * 186 / 6.105
        // = 131.
        int segmentLen = (int) (1.0 / k * 4.3 * 186.0 / 6.105); if (segmentLen > 186) segmentLen = 186; if (segmentLen < 18) segmentLen = 18;
        double[] segment = new double[segmentLen];
        System.arraycopy(mMFile.signalSamples, 186 - segmentLen, segment, 0, segmentLen);
        int alignPos = segmentLen - 1 - mMFile.indexOfMax(segment, 0, segmentLen);
        // Integer division happens before widening, so k = 1 gives 2000 / 26 = 76, not 76.9.
        double step = (int) (2000.0 / k) / 26;
        int phaseOffset = (int) (alignPos * (33.0 / step)) % 26;
        // This switches to the position half a cycle away when m557 rates it below 7.
        if (phaseOffset < 13) { int alt = phaseOffset + 13; if (mMFile.lookupRatio(alt, phase) < 7) { phaseOffset = alt; } }
        else if (phaseOffset >= 13) { int alt = phaseOffset - 13; if (mMFile.lookupRatio(alt, phase) < 7) { phaseOffset = alt; } }
        int correctedMode = mMFile.lookupRatio(phaseOffset, phase);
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
        double threshold = this.threshold;
        double[] frameArr = new double[16];
        System.arraycopy(mMFile.signalSamples, 170, frameArr, 0, 16);
        double result = mMFile.standardDeviation(frameArr);
        if (result >= threshold) { gu181 = System.nanoTime() / 1000000L; }
        else { if (System.nanoTime() / 1000000L - gu181 > 2150L) { return true; } }
        return false;
    }

    /**
     * This keeps the last interpolated sample and the newest raw sample, so the next window starts
     * exactly 231 ms after the previous one.
     */
    public void resetHistory()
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
        this.firstTime = trf0;
    }

    /**
     * The five lists must have equal length, and the first timestamp is the window start.
     */
    public double[][] interpolateSeries(List<Double> timeList, List<Double> accelXList, List<Double> accelYList, List<Double> accelZList, List<Double> accelMagList)
    {
        double[] trs = toDoubleArray(timeList);
        double[] trx = toDoubleArray(accelXList);
        double[] try_ = toDoubleArray(accelYList);
        double[] trz = toDoubleArray(accelZList);
        double[] trm = toDoubleArray(accelMagList);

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

    public double[] toDoubleArray(List<Double> sourceList) {
        int size = sourceList.size();
        double[] array = new double[size];
        for (int i = 0; i < size; i++) {
            // Unboxing throws if any element is null.
            array[i] = sourceList.get(i);
        }
        return array;
    }

		float long_size_stroke;
		double d_dp_dark=MainActivity.density;
		int text_size;
		int text_size_small;
		int stroke_normal_width;
		int long_size_limit;
		Paint paint_text;
		boolean thresholdsFlag;
		boolean zoomPending;
		boolean drawPending;
		boolean profilePending;
		Paint paint_stroke_dark;
		Paint paint_grid_dark;
		Paint paint_axis;
		Paint paint_stroke_light;
		boolean zoom_deltaY_mode_var;
		double speed;
		double scale_factor;
		boolean avatar_present;
		boolean avatar_blue;
		int avatar_num;
		int avatar_num_temp;
		int sync_spinner_sel_position;
		boolean demo;
		Paint paint_max_dark;
		Paint paint_max_dark2;
		Paint paint_limit;
		boolean profileEditFlag;
		boolean dateChangeFlag;
		boolean profileInputFlag;
		boolean scaleAdjustFlag;
		boolean profileSelectFlag;
		boolean demo_before_profile;
		int saved_zoom_level;
		boolean demo_before_zoom;
		boolean demo_before_avatar;
		boolean demo_before_graph;
		int paint_stroke_light_original_width;
		TextPaint paint_axis_text;
		int day;
		int month;
		int year;
		boolean date_set;
		boolean date_moved;
		List<String> entries;
		int position_in_list;
		int tmp_position;
		int selected_day;
		int position_in_list2;
		InputStream avatarInput;

		
public void saveProfile() {
			try {
				File data_dir=mContext.getFilesDir();
				if (!data_dir.exists()) {
				    data_dir.mkdirs();
				}
				File profile=new File(data_dir,"profile.txt");
				if (profile.exists()) profile.delete();
				FileWriter profile_writer=new FileWriter(profile,true);
				final NumberFormat format=NumberFormat.getNumberInstance(new Locale("en", "US"));
				format.setGroupingUsed(true);
				format.setRoundingMode(RoundingMode.HALF_UP);
				format.setMaximumFractionDigits(1);
				format.setMaximumIntegerDigits(3);
				// Fields are written in this fixed order as one comma-separated line. The file is
				// deleted first, so append mode still leaves only this line. Grouping has no
				// visible effect, because at most 3 integer digits are kept; a height of 1234.56
				// would be written as "234.6".
				profile_writer.write(unitSystem+","+gender+","+format.format(heightCm)+","+format.format(weightKg)+","+age+","+saved_zoom_level+","+sync_spinner_sel_position+","+avatar_num+","+goalSteps);
				profile_writer.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Write failures are only printed. The derived values below are recomputed from the
			// in-memory fields anyway. scale_factor and speed must be set before KClockLoss, which
			// multiplies them.
			scale_factor=getScaleFactor(gender);
			dailyAverage=basalMetabolicRate();

			// Daily BMR is spread over 24 hours, scaled and rounded to 5 decimals; for example, a
			// bmr of 1680 gives 70 * 1.07663 = 75.3641.
			baseline2=(int)Math.round((dailyAverage/24)* 1.07663 * 100000)/100000.;
			speed=rateFactor(age);
			calorieRate=speed*heightCm*scale_factor*0.0003423875827436658;
			// Mode flags are changed only while holding the holder lock, as in the other
			// state-restoring methods of this class.
			synchronized (holder) {
				demo=demo_before_profile;
				updateFlags();
				gu497=true;
				profilePending=false;
				profileEditFlag=false;
				dateChangeFlag=false;
				profileInputFlag=false;
				scaleAdjustFlag=false;
				profileSelectFlag=false;
			}
		}
	

	
	
	
	
/**
 * Same file format as saveProfile. This variant reapplies the zoom scale instead of recomputing
 * body-derived values.
 */
public void saveProfileAndRefresh() {
	try {
		File data_dir=mContext.getFilesDir();
		if (!data_dir.exists()) {
		    data_dir.mkdirs();
		}
		File profile=new File(data_dir,"profile.txt");
		if (profile.exists()) profile.delete();
		FileWriter profile_writer=new FileWriter(profile,true);
		final NumberFormat format=NumberFormat.getNumberInstance(new Locale("en", "US"));
		format.setGroupingUsed(true);
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setMaximumFractionDigits(1);
		format.setMaximumIntegerDigits(3);
		profile_writer.write(unitSystem+","+gender+","+format.format(heightCm)+","+format.format(weightKg)+","+age+","+saved_zoom_level+","+sync_spinner_sel_position+","+avatar_num+","+goalSteps);
		profile_writer.close();
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	setScaleForZoom();
	synchronized (holder) {
		demo=demo_before_zoom;
		updateFlags();
		gu497=true;
		zoomPending=false;
	}

	
}

public void setScaleForZoom() {
	
	// Only levels 2 to 9 change scale; any other level keeps the current scale. Level 2 alone
	// turns on zoom_deltaY_mode_var, although it shares 0.5 with level 7.
	if (saved_zoom_level==2) {
		zoom_deltaY_mode_var=true;
		threshold=0.5;
	}
	
	else if (saved_zoom_level==3) {
		zoom_deltaY_mode_var=false;
		threshold=1.5;
	}
	else if (saved_zoom_level==4) {
		zoom_deltaY_mode_var=false;
		threshold=1.25;
	}
	else if (saved_zoom_level==5) {
		zoom_deltaY_mode_var=false;
		threshold=1.00;
	}
	else if (saved_zoom_level==6) {
		zoom_deltaY_mode_var=false;
		threshold=0.75;
	}
	else if (saved_zoom_level==7) {
		zoom_deltaY_mode_var=false;
		threshold=0.5;
	}
	else if (saved_zoom_level==8) {
		zoom_deltaY_mode_var=false;
		threshold=0.12;
	}
	else if (saved_zoom_level==9) {
		zoom_deltaY_mode_var=false;
		threshold=0.10;
	}
	// The target is snapped to the current scale, so no transition is pending.
	currentScale=threshold;
}
	
	

	// locales written right to left
	public boolean isRtlLocale() {
		final String locale=Locale.getDefault().toString();
		final String[] rtl_locales={"ar","fa","iw","ur"};
		for (int i=0;i<4;i++) {
			// Matches by prefix on strings such as "ar_EG". The loop bound must equal the array
			// length.
			if (locale.startsWith(rtl_locales[i])) return true;
		}
		return false;
		
	}
	
	/**
	 * Up to 215 dpi, the result is half the width. From 216 to 399, it depends only on density;
	 * for example, 320 gives 200. From 400 up, it is a quarter of the width.
	 */
	public int computeSpacing(int width,int dpi_float,double display_density) {
		
		int spacing;
		spacing=width/2;
		if (dpi_float>215) {
		  if (dpi_float<400) {
			  spacing=(int)Math.round(display_density/160*100);
		  }
		  else {
			  spacing=(int)Math.round((double)width*0.25);
		  }
		}
		return spacing;
		
	}
	
	
	public String[] getDateTimeLabels() {

		final GregorianCalendar date = new GregorianCalendar();
		final Locale loc=new Locale("en", "US");
		Date d=date.getTime();
		boolean timer_flag;
		// A chosen, unmoved date replaces today (month is 0-based as in Calendar). The current
		// time of day is kept.
		if (date_set==true && date_moved==false) {
			final GregorianCalendar calendar1=new GregorianCalendar();
			calendar1.set(year,month,day);
			d=calendar1.getTime();
			timer_flag=false;
		}
		else if (((date_set==true && date_moved==true && position_in_list2>=1) || (date_set==false && position_in_list2>=1)) && position_in_list2<entries.size()-6) {
			timer_flag=true;
		}
		else {
			timer_flag=false;
		}
	// labels[0] is the date and labels[1] is the time.
	String[] labels=new String[2];
	final Locale locale=Locale.getDefault();
	  String loc_str=locale.toString();
	  // locales whose dates are shown with a fixed numeric pattern
	  final String[] ldmy={"az","bn","bs","gl","gu","hy","is","ka","kk","km","kn","lo","mk","mr","my","no","pa","sq","te","uz"};
	  final String[] ymd={"eu","mn","si","ta"};
	  final String[] mdy={"ky","ml","ne","tl","ur"};
	  for (int i=0;i<20;i++) {
		  if (loc_str.startsWith(ldmy[i])) {
			  SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy", loc);
	labels[0] = date_format.format(d);
	date_format = new SimpleDateFormat("HH:mm",loc);
	if (timer_flag==true || (date_set==true && date_moved==false)) {
		// The time comes from the selected entry, not from the date above.
		labels[1]=date_format.format(parseTime(entries.get(position_in_list2)));
	}
	else {
	labels[1]=date_format.format(d);
	}
	return labels;
		
		  }
		  
	  }
	  for (int i=0;i<4;i++) {
		  if (loc_str.startsWith(ymd[i])) {
			  SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd",loc);
	labels[0] = date_format.format(d);
	date_format = new SimpleDateFormat("HH:mm",loc);
	if (timer_flag==true || (date_set==true && date_moved==false)) {
		labels[1]=date_format.format(parseTime(entries.get(position_in_list2)));
	}
	else {	
	labels[1]=date_format.format(d);
	}
	return labels;
		
		  }
		  
	  }
	    
	  for (int i=0;i<5;i++) {
		  if (loc_str.startsWith(mdy[i])) {
			  SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy",loc);
	labels[0] = date_format.format(d);
	date_format = new SimpleDateFormat("HH:mm",loc);
	if (timer_flag==true || (date_set==true && date_moved==false)) {
		labels[1]=date_format.format(parseTime(entries.get(position_in_list2)));
	}
	else {	
	labels[1]=date_format.format(d);
	}
	return labels;
		
		  }
		  
	  }
  DateFormat date_format = DateFormat.getDateInstance(DateFormat.MEDIUM);
	labels[0] = date_format.format(d);
	date_format = DateFormat.getTimeInstance(DateFormat.SHORT);
	if (timer_flag==true || (date_set==true && date_moved==false)) {
		labels[1]=date_format.format(parseTime(entries.get(position_in_list2)));
	}
	else {	
	labels[1]=date_format.format(d);
	}
	return labels;
}
	

	public String formatDateDaysAgo(int days) {
		final GregorianCalendar d=new GregorianCalendar();
		// Counts back from the chosen date if one is set and unmoved, otherwise from today.
		if (date_set==true && date_moved==false) {
			d.set(year,month,day);
		}
		d.add(Calendar.DATE,-days);
		final Date date=d.getTime();

		  final Locale locale=Locale.getDefault();
		  String loc_str=locale.toString();
		  final String[] ldmy={"az","bn","bs","gl","gu","hy","is","ka","kk","km","kn","lo","mk","mr","my","no","pa","sq","te","uz"};
		  final String[] ymd={"eu","mn","si","ta"};
		  final String[] mdy={"ky","ml","ne","tl","ur"};
		  final Locale loc=new Locale("en", "US");
		  for (int i=0;i<20;i++) {
			  if (loc_str.startsWith(ldmy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy", loc);
				  return date_format.format(date);			
			  }
			  
		  }
		  for (int i=0;i<4;i++) {
			  if (loc_str.startsWith(ymd[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd",loc);
				  return date_format.format(date);			  
			  }
			  
			  
		  } 
		  for (int i=0;i<5;i++) {
			  if (loc_str.startsWith(mdy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy",loc);
				  return date_format.format(date);				  
			  }
 	  
	  }
	      DateFormat date_format = DateFormat.getDateInstance(DateFormat.MEDIUM);
	      return date_format.format(date);

	
}
	
	
	
  

	public String formatDateOffset(int days) {
		// calendar2 is moved back and then restored, so it is left unchanged after the call. It
		// must have been created first, as updateTotals does.
		selectedDate.add(Calendar.DATE,-days);
		final Date date=selectedDate.getTime();
		if (days!=0) {
		  selectedDate.add(Calendar.DATE,days);
		}
		  final Locale locale=Locale.getDefault();
		  String loc_str=locale.toString();
		  final String[] ldmy={"az","bn","bs","gl","gu","hy","is","ka","kk","km","kn","lo","mk","mr","my","no","pa","sq","te","uz"};
		  final String[] ymd={"eu","mn","si","ta"};
		  final String[] mdy={"ky","ml","ne","tl","ur"};
		  final Locale loc=new Locale("en", "US");
		  for (int i=0;i<20;i++) {
			  if (loc_str.startsWith(ldmy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy", loc);
				  return date_format.format(date);			
			  }
			  
		  }
		  for (int i=0;i<4;i++) {
			  if (loc_str.startsWith(ymd[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd",loc);
				  return date_format.format(date);			  
			  }
			  
			  
		  } 
		  for (int i=0;i<5;i++) {
			  if (loc_str.startsWith(mdy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy",loc);
				  return date_format.format(date);				  
			  }
 	  
	  }
	      DateFormat date_format = DateFormat.getDateInstance(DateFormat.MEDIUM);
	      return date_format.format(date);

		
		
		
	}
	
	
	
	public void updateTotals() {
		
		// The reference day is reset to now before the date labels below are built from it.
		this.selectedDate=new GregorianCalendar();
		
		hasNextPeriod=false;
		summaryOption=isRtlLocale();
		// The pending delta is recorded (doubled and rounded) before being cleared. Clearing it
		// first would store 0.
		accumulated+=delta;
		saveHourSteps(day2, hour, (int)Math.round(delta*2.), angleB);
		delta=0;
		// graph_curve 0 means hourly, 1 means 7 days and 2 means 30 days. Other values keep the
		// previous rangeValues.
		if (periodMode==0) {
			rangeValues=loadHourlyData(metricIndex);
		}
		else if (periodMode==1) {
			rangeValues=loadDailyValues(metricIndex, 7);
		}
		else if (periodMode==2) {
			rangeValues=loadDailyValues(metricIndex, 30);
		}		
		rangeEndLabel=formatDateOffset(0);
		if (periodMode==1) {
			// 6 and 29 days back give inclusive 7- and 30-day ranges ending today. For the hourly
			// curve, graph_date_from keeps its old value.
			rangeStartLabel=formatDateOffset(6);			
		}
		else if (periodMode==2) {
			rangeStartLabel=formatDateOffset(29);
		}


		
	}
	
	
	public String formatCurrentTime() {

			final GregorianCalendar cal_current = new GregorianCalendar();
			final Date d = cal_current.getTime();
			
			  final Locale locale=Locale.getDefault();
			  String loc_str=locale.toString();
			  final String[] ldmy={"az","bn","bs","gl","gu","hy","is","ka","kk","km","kn","lo","mk","mr","my","no","pa","sq","te","uz"};
			  final String[] ymd={"eu","mn","si","ta"};
			  final String[] mdy={"ky","ml","ne","tl","ur"};
			  final Locale loc=new Locale("en", "US");
			  // All three locale groups use a 24-hour HH:mm; the rest use the locale's short time.
			  for (int i=0;i<20;i++) {
				  if (loc_str.startsWith(ldmy[i])) {
					  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm", loc);
					  return date_format.format(d);			
				  }
				  
			  }
			  for (int i=0;i<4;i++) {
				  if (loc_str.startsWith(ymd[i])) {
					  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
					  return date_format.format(d);			  
				  }
				  
				  
			  } 
			  for (int i=0;i<5;i++) {
				  if (loc_str.startsWith(mdy[i])) {
					  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
					  return date_format.format(d);				  
				  }
	 	  
		  }
		      DateFormat time_format = DateFormat.getTimeInstance(DateFormat.SHORT);
		      return time_format.format(d);

		  }
	

	
	public String formatHourRange(int hour) {
		final GregorianCalendar calendar1=new GregorianCalendar();
		// With AM_PM forced to 0, hour acts as hour of day; for example, 14 gives "14:00 - 15:00".
		// d is taken before the one-hour add, so it keeps the start.
		calendar1.set(GregorianCalendar.AM_PM, 0);
		calendar1.set(GregorianCalendar.HOUR,hour);
		calendar1.set(GregorianCalendar.MINUTE,0);
		final Date d=calendar1.getTime();
		  final Locale locale=Locale.getDefault();
		  String loc_str=locale.toString();
		  final String[] ldmy={"az","bn","bs","gl","gu","hy","is","ka","kk","km","kn","lo","mk","mr","my","no","pa","sq","te","uz"};
		  final String[] ymd={"eu","mn","si","ta"};
		  final String[] mdy={"ky","ml","ne","tl","ur"};
		  final Locale loc=new Locale("en", "US");
		  for (int i=0;i<20;i++) {
			  if (loc_str.startsWith(ldmy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  calendar1.add(Calendar.HOUR,1);
				  return date_format.format(d)+ " - "+ date_format.format(calendar1.getTime());
			  }
			  
		  }
		  for (int i=0;i<4;i++) {
			  if (loc_str.startsWith(ymd[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  calendar1.add(Calendar.HOUR,1);
				  return date_format.format(d)+ " - "+date_format.format(calendar1.getTime());
			  }
			  
			  
		  } 
		  for (int i=0;i<5;i++) {
			  if (loc_str.startsWith(mdy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  calendar1.add(Calendar.HOUR,1);
				  return date_format.format(d)+" - "+ date_format.format(calendar1.getTime());	
			  }
	 	  
		  }
		  calendar1.add(Calendar.HOUR,1);
	      DateFormat time_format = DateFormat.getTimeInstance(DateFormat.SHORT);
	      return time_format.format(d)+" - "+time_format.format(calendar1.getTime());

		  }

	
// reads the "HH_mm" time at characters 3..8 of an entry; null when it cannot be parsed
public Date parseTime(String val) {
		
		final String formatString="HH_mm";
		// The entry must be at least 8 characters long, or this throws. The parsed Date carries
		// only hour and minute, on the epoch day.
		String sub=val.substring(3,8);
		SimpleDateFormat format = new SimpleDateFormat(formatString,new Locale("en", "US"));
		Date d = null;
		try
		{
		    d = format.parse(sub);
		}
		catch (Exception e)
		{
		}
		return d;
	}


	public void applyActiveStyle() {
		
 
		
		synchronized(holder) {
		
		// The current width is saved so applyDefaultStyle can restore it. Two calls without a
		// restore in between would save the widened width.
		long_size_stroke=paint_stroke_dark.getStrokeWidth();
		// Width scales with density; for example, a normal width of 4 at 320 dpi gives round(4 *
		// 1.5 * 2) = 12.
		paint_stroke_dark.setStrokeWidth((int)Math.round(stroke_normal_width*1.5*d_dp_dark/160));
		paint_stroke_dark.setColor(Color.rgb(0, 155, 248));
		paint_text.setTextSize(text_size_small);
		paint_grid_dark.setColor(Color.rgb(235, 235, 235));
		paint_max_dark.setColor(Color.rgb(235, 235, 235));
		paint_max_dark2.setColor(Color.rgb(235,235 , 235));
		chartTitles=getDateTimeLabels();
		unitLabel=getContext().getString(R.string.CalPerH);
		chartCursor=0;
		
		
		// Whole numbers are shown once the maximum reaches 1000, otherwise one decimal.
		numberFormat.setMaximumFractionDigits((axisMax>=1000)?0:1);
		}

		detectLocaleFormat();

	}
	
	
	
public void applyDefaultStyle() {	
	
	synchronized(holder) {

	// Restores the width saved by applyActiveStyle.
	paint_stroke_dark.setStrokeWidth(long_size_stroke);
	paint_stroke_dark.setColor(Color.rgb(51, 255, 255));
	paint_text.setTextSize(text_size);
	paint_text.setColor(Color.rgb(250,250,250));
	paint_text.setTextAlign(Paint.Align.CENTER);
	paint_grid_dark.setColor(Color.rgb(0,0,0));
	paint_max_dark.setColor(Color.rgb(0,0,0));
	paint_max_dark2.setColor(Color.rgb(0,0,0));
	paint_limit.setColor(Color.rgb(242,84, 104));
	paint_limit.setStrokeWidth(long_size_limit*2);
	paint_stroke_light.setStrokeWidth(paint_stroke_light_original_width);
	paint_stroke_light.setColor(Color.rgb(250,250,250));
	paint_axis.setColor(Color.rgb(52,59,69));
	paint_axis_text.setColor(Color.rgb(250,250,250));
	demo=demo_before_graph;
	updateFlags();
	gu497=true;
	thresholdsFlag=false;
	gu560=false;
	gu561=false;
	gu562=false;
	gu563=false;
	gu564=false;
	gu565=false;
	gu566=false;
	gu567=false;
	gu775=false;
	dragScrollActive=false;
	date_set=false;
	date_moved=false;
	// Selection state and cached chart columns are cleared. chartsLoaded false means they are
	// loaded again on next use.
	entries=new ArrayList<String>();
	position_in_list=0;
	tmp_position=0;
	selected_day=0;
	position_in_list2=0;
	plotSeriesA=null;
	plotSeriesB=null;
	stepLengthHistory=null;
	velocityHistory=null;
	liveDataLoading=false;
	
}
	
	

}

	public void markDone() {
		
		synchronized(holder) {
			
			demo=demo_before_avatar;
			updateFlags();
			gu497=true;
			drawPending=false;
			doneFlag=true;
		}


	}
	

	
	public void loadAvatar() {
		
		synchronized(holder) {
			demo=demo_before_avatar;
			updateFlags();
			gu497=true;
			drawPending=false;
			// The pending choice is committed. Numbers below 15 select the blue set, and 0 means
			// no avatar.
			avatar_num=avatar_num_temp;
			avatar_blue=(avatar_num<15)?true:false;
			avatar_present=(avatar_num>0)?true:false;
		try {
			// A missing asset is only printed, and the previous bitmap stays in avatar.
			avatarInput=new BufferedInputStream(getResources().getAssets().open("testing_avatar_"+avatar_num+".png"));
			gu733=BitmapFactory.decodeStream(avatarInput);
		}  catch (IOException e) {
			e.printStackTrace();
		}
		}

	}
	
	
	
	
	

/**
 * The nested thread reads from this view's context for its directories and label strings.
 */
		/**
		 * After loadEntries, index 0 holds the current time string, then today's file names
		 * newest-first by name, then six range labels from Today to 30 months.
		 */
	
		Calendar calendar;
		int entryA;
		int entryB;


		public String formatLabel(String labelString) {
			String sReading = labelString;
			// Only indices more than six below entryA are reformatted; six is also the number of
			// range labels loadEntries appends at the end.
			if (entryB < entryA-6) {
				// Index 0, which loadEntries fills with the current time, is left as is unless a
				// custom date is set and not locked.
				if (!(entryB == 0 && (!date_set||date_moved))) {
					// Names not ending in ".zip" are returned unchanged.
					if (sReading.endsWith(".zip")) {
						Date dReading = parseTime(sReading);
						Locale defLoc = Locale.getDefault();
						String defLocStr =  defLoc.toString();
						
						// locales in these lists get a fixed 24-hour "HH:mm" time
						String[] languages = {
							  "az",
							  "bn",
							  "bs",
							  "gl",
							  "gu",
							  "hy",	
							  "is",
							  "ka",
							  "kk",
							  "km",
							  "kn",
							  "lo",		
							  "mk",
							  "mr",
							  "my",
							  "no",
							  "pa",							  
							  "sq",
							  "te",
							  "uz"
							}; 
							// Same output as the list above; the three lists differ only in name.
							String[] languages_dot = {
							  "eu",
							  "mn",
							  "si",
							  "ta"
							};
							String[] languages_slash = {
								  "ky",
								  "ml",
								  "ne",
								  "tl",		
								  "ur"
							};
							
						    for (int i = 0; i < languages.length; ++i)
						    {
						        String lang = languages[i];
						        // This is a prefix match on Locale.toString(), so any locale
						        // string that starts with these letters also takes this branch.
						        if (defLocStr.startsWith(lang)) {
						        	// US English keeps the "HH:mm" digits Latin whatever the
						        	// device locale.
						        	Locale curLocale = new Locale("en", "US");						        	
						        	SimpleDateFormat inputSDF = new SimpleDateFormat("HH:mm", curLocale);
						        	String inString = inputSDF.format(dReading); 
									NumberFormat nf = NumberFormat.getNumberInstance();
									// Characters 12 to 14 of the file name must be digits, or
									// parseInt throws; a name shorter than 15 characters throws
									// StringIndexOutOfBoundsException.
									String out = nf.format(Integer.parseInt(labelString.substring(12,15)));
						            return inString + "    " + out + " " + getContext().getString(R.string.Minutes);
						        }
						    }
						    
						    for (int i = 0; i < languages_dot.length; ++i)
						    {
						        String lang = languages_dot[i];
						        if (defLocStr.startsWith(lang)) {
						        	Locale curLocale = new Locale("en", "US");						        	
						        	SimpleDateFormat inputSDF = new SimpleDateFormat("HH:mm", curLocale);
						        	String inString = inputSDF.format(dReading);  
									NumberFormat nf = NumberFormat.getNumberInstance();
									String out = nf.format(Integer.parseInt(labelString.substring(12,15)));
						            return inString + "    " + out + " " + getContext().getString(R.string.Minutes);
						        }
						    }
						    
						    for (int i = 0; i < languages_slash.length; ++i)
						    {
						        String lang = languages_slash[i];
						        if (defLocStr.startsWith(lang)) {
						        	Locale curLocale = new Locale("en", "US");						        	
						        	SimpleDateFormat inputSDF = new SimpleDateFormat("HH:mm", curLocale);
						        	String inString = inputSDF.format(dReading);  
									NumberFormat nf = NumberFormat.getNumberInstance();
									String out = nf.format(Integer.parseInt(labelString.substring(12,15)));
						            return inString + "    " + out + " " + getContext().getString(R.string.Minutes);
						        }
						    }
						    											
							// Every other locale gets its own short time style, so this may be
							// 12-hour.
							String inString = DateFormat.getTimeInstance(DateFormat.SHORT).format(dReading);	
							NumberFormat nf = NumberFormat.getNumberInstance();
							String out = nf.format(Integer.parseInt(labelString.substring(12,15)));							
							sReading = inString + "    " + out + " " + getContext().getString(R.string.Minutes);
					}
				}
			}
			return sReading;
		}
				
		/**
		 * Slot d-1 is true when day d of the loaded month has a file; always 31 slots, whatever
		 * the month's length.
		 */
		boolean daysMarked[];
		
		public void loadDays() { 
			String dateY = "yyyy";
			SimpleDateFormat sdfY = new SimpleDateFormat(dateY, new Locale("en", "US"));
			String dY = sdfY.format(calendar.getTime());
			
			String dateM = "yyyy_MM_dd_HH_mm_ss";
			SimpleDateFormat sdfM = new SimpleDateFormat(dateM, new Locale("en", "US"));
			String dM = sdfM.format(calendar.getTime());
			// In "yyyy_MM_dd_HH_mm_ss", characters 5-6 are the month and 8-9 the day, as long as
			// the year has four digits.
			dM = dM.substring(5,7);		
			
            // Files for a month live under filesDir/yyyy/MM, and each name starts with its
            // two-digit day.
            File dirY = new File(mContext.getFilesDir()+File.separator+dY+File.separator+dM);      
            if (dirY.exists()) {
            	String [] list = dirY.list();        			
            	if (list.length>0) {
            		// Only a month folder with at least one file gets day marks. An empty or
            		// missing folder gets a fresh all-false array, and today is not marked.
            		daysMarked = new boolean[31];
            		boolean day1 = false;
            		boolean day2 = false;
            		boolean day3 = false;
            		boolean day4 = false;
            		boolean day5 = false;
            		boolean day6 = false;
            		boolean day7 = false;
            		boolean day8 = false;
            		boolean day9 = false;
            		boolean day10 = false;
            		boolean day11 = false;
            		boolean day12 = false;
            		boolean day13 = false;
            		boolean day14 = false;
            		boolean day15 = false;
            		boolean day16 = false;
            		boolean day17 = false;
            		boolean day18 = false;
            		boolean day19 = false;
            		boolean day20 = false;
            		boolean day21 = false;
            		boolean day22 = false;
            		boolean day23 = false;
            		boolean day24 = false;
            		boolean day25 = false;
            		boolean day26 = false;
            		boolean day27 = false;
            		boolean day28 = false;
            		boolean day29 = false;
            		boolean day30 = false;
            		boolean day31 = false;
            		  // Each day is marked once. Names starting with anything other than 01 to 31
            		  // are ignored.
            		  for( int i=0; i<list.length; i++) {
            			  if (!day1 && list[i].startsWith("01")) {
            				  daysMarked[0]=true;
            				  day1 = true;
            			  } else if (!day2 && list[i].startsWith("02")) {
            				  daysMarked[1]=true;
            				  day2 = true;
            			  } else if (!day3 && list[i].startsWith("03")) {
            				  daysMarked[2]=true;
            				  day3 = true;
            			  } else if (!day4 && list[i].startsWith("04")) {
            				  daysMarked[3]=true;
            				  day4 = true;    				  
            			  } else if (!day5 && list[i].startsWith("05")) {
            				  daysMarked[4]=true;
            				  day5 = true;
            			  } else if (!day6 && list[i].startsWith("06")) {
            				  daysMarked[5]=true;
            				  day6 = true;
            			  } else if (!day7 && list[i].startsWith("07")) {
            				  daysMarked[6]=true;
            				  day7 = true;
            			  } else if (!day8 && list[i].startsWith("08")) {
            				  daysMarked[7]=true;
            				  day8 = true;    				  
            			  } else if (!day9 && list[i].startsWith("09")) {
            				  daysMarked[8]=true;
            				  day9 = true;
            			  } else if (!day10 && list[i].startsWith("10")) {
            				  daysMarked[9]=true;
            				  day10 = true;
            			  } else if (!day11 && list[i].startsWith("11")) {
            				  daysMarked[10]=true;
            				  day11 = true;
            			  } else if (!day12 && list[i].startsWith("12")) {
            				  daysMarked[11]=true;
            				  day12 = true;    				  
            			  } else if (!day13 && list[i].startsWith("13")) {
            				  daysMarked[12]=true;
            				  day13 = true;
            			  } else if (!day14 && list[i].startsWith("14")) {
            				  daysMarked[13]=true;
            				  day14 = true;
            			  } else if (!day15 && list[i].startsWith("15")) {
            				  daysMarked[14]=true;
            				  day15 = true;
            			  } else if (!day16 && list[i].startsWith("16")) {
            				  daysMarked[15]=true;
            				  day16 = true;    				  
            			  } else if (!day17 && list[i].startsWith("17")) {
            				  daysMarked[16]=true;
            				  day17 = true;
            			  } else if (!day18 && list[i].startsWith("18")) {
            				  daysMarked[17]=true;
            				  day18 = true;
            			  } else if (!day19 && list[i].startsWith("19")) {
            				  daysMarked[18]=true;
            				  day19 = true;
            			  } else if (!day20 && list[i].startsWith("20")) {
            				  daysMarked[19]=true;
            				  day20 = true;    				  
            			  } else if (!day21 && list[i].startsWith("21")) {
            				  daysMarked[20]=true;
            				  day21 = true;
            			  } else if (!day22 && list[i].startsWith("22")) {
            				  daysMarked[21]=true;
            				  day22 = true;
            			  } else if (!day23 && list[i].startsWith("23")) {
            				  daysMarked[22]=true;
            				  day23 = true;
            			  } else if (!day24 && list[i].startsWith("24")) {
            				  daysMarked[23]=true;
            				  day24 = true;    				  
            			  } else if (!day25 && list[i].startsWith("25")) {
            				  daysMarked[24]=true;
            				  day25 = true;
            			  } else if (!day26 && list[i].startsWith("26")) {
            				  daysMarked[25]=true;
            				  day26 = true;
            			  } else if (!day27 && list[i].startsWith("27")) {
            				  daysMarked[26]=true;
            				  day27 = true;
            			  } else if (!day28 && list[i].startsWith("28")) {
            				  daysMarked[27]=true;
            				  day28 = true;    				  
            			  } else if (!day29 && list[i].startsWith("29")) {
            				  daysMarked[28]=true;
            				  day29 = true;
            			  } else if (!day30 && list[i].startsWith("30")) {
            				  daysMarked[29]=true;
            				  day30 = true;
            			  } else if (!day31 && list[i].startsWith("31")) {
            				  daysMarked[30]=true;
            				  day31 = true;
            			  }    			  
            		  }
            		  Calendar now = new GregorianCalendar();
            		  SimpleDateFormat sdfY2 = new SimpleDateFormat(dateY, new Locale("en", "US"));
            			String dY2 = sdfY2.format(now.getTime());            		
            		  SimpleDateFormat sdfM2 = new SimpleDateFormat(dateM, new Locale("en", "US"));
            		  String dM2 = sdfM2.format(now.getTime());
            		  dM2 = dM2.substring(5,7);		
            		  // In the current month, today is marked even when it has no file yet.
            		  if (dY2.equals(dY) && dM2.equals(dM)) {
            			  SimpleDateFormat sdfTmp = new SimpleDateFormat(dateM, new Locale("en", "US"));
            			  String dTmp= sdfTmp.format(now.getTime());            			  
            			  int iDay = Integer.parseInt(dTmp.substring(8,10));
            			  // substring gives a day from 01 to 31, so this range check only guards
            			  // the array index.
            			  if (iDay>0&&iDay<32) {
            			  if (!daysMarked[iDay-1]) {
            				  daysMarked[iDay-1] = true;
            			  }
            			  }
            		  }
            	} else {
            		daysMarked = new boolean[31];
            	}	
            } else {
        		daysMarked = new boolean[31];
        	}	   
		}

		public void loadEntries() {
			// This uses the real current date, not the calendar field that loadDays uses.
			Calendar now = new GregorianCalendar();
			String dateY = "yyyy";
			SimpleDateFormat sdfY = new SimpleDateFormat(dateY, new Locale("en", "US"));
			String dY = sdfY.format(now.getTime());
			
			String dateM = "yyyy_MM_dd_HH_mm_ss";
			SimpleDateFormat sdfM = new SimpleDateFormat(dateM, new Locale("en", "US"));
			String dM = sdfM.format(now.getTime());
			dM = dM.substring(5,7);		
			
            File dirY = new File(mContext.getFilesDir()+File.separator+dY+File.separator+dM);      
            // A missing or empty folder lists no files, so entries still gets the current time and
            // the six labels.
            String [] list = dirY.exists() ? dirY.list() : new String[0];
	
            entries = new ArrayList<String>();
            SimpleDateFormat sdfTmp = new SimpleDateFormat(dateM, new Locale("en", "US"));
            String dTmp= sdfTmp.format(now.getTime());            			  
            String day = dTmp.substring(8,10);  	
            for( int i=0; i<list.length; i++)
            {
            	// Only files whose names start with today's two-digit day are listed.
            	if (list[i].startsWith(day)) {
            		entries.add(list[i]);
            	}    			  
            }
            Collections.sort(entries);
            // Sorting and then reversing puts names in descending string order.
            Collections.reverse(entries);
            String currentTimeString = formatCurrentTime();
            // The current time goes in ahead of the files, at index 0.
            entries.add( 0, currentTimeString);

            // These six labels are appended after the files, so their positions depend on
            // how many files matched.
            String[] timeItems = new String[] { getContext().getString(R.string.Today), getContext().getString(R.string.a1week), getContext().getString(R.string.a1month), getContext().getString(R.string.a3months), getContext().getString(R.string.a1year), getContext().getString(R.string.a30months) };
            for( int i=0; i<timeItems.length; i++)
            	entries.add(timeItems[i]);
			
		}	
	

		float touchY;
		int listTop;
		double secondsPerSlot;
		boolean summaryOption;
		double[] summaryStats;
		int summaryDataType;
		int chartCursor;
		boolean liveDataLoading;
		double[] plotSeriesA;
		double[] plotSeriesB;
		String[] chartTitles;
		String unitLabel;
		String periodLabel;
		double summaryFirstStat;
		double summarySecondStat;
		double summaryThirdStat;
		boolean needsRedraw;
		boolean detailMode;
		NumberFormat valueFormat;
		int listItemCount;
		int listScrollIndex;
		int selectedItemIndex;

		// Loads the chart that belongs to the touched row of the list.
		public void selectChartItem() {
			double offset = touchY - listTop;
			// Row 2 is the first visible row. For example, touchY − listTop = 130 with rowHeight
			// 60 gives floor(2.17) + 2 = 4.
			int row = (int) Math.floor(offset / gu520) + 2;
			// The top row at scroll position 0 is the overview entry, but only when the list is
			// not limited to day files or the live session is included.
			if (row == 2 && this.listScrollIndex == 0 && (!date_set || date_moved)) {
				selectedItemIndex = 0;
				saveRecording("cal");
				chartTitles = getDateTimeLabels();
				unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
				chartCursor = 0;
				valueFormat.setMaximumFractionDigits(axisMax >= 1000.0 ? 0 : 1);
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
						displayMode = 7;
						summaryOption = isRtlLocale();
						summaryDataType = 6;
						// stats[0..3] feed the four summary fields below, and stats[4] is the
						// average shown in the label.
						this.summaryStats = loadStatistics(getDayMonthYear(), 900, summaryDataType);
						// summaryDataType was just set to 6, so this condition is false and the
						// activity average label is the one used.
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.MonthlyAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType);
						// The period label always gets one less than the span passed to
						// loadSummaryStats, here 899 for 900.
						periodLabel = formatDateDaysAgo(899);
						double[] stats = this.summaryStats;
						baseTime = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a30months);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 1) {
						displayMode = 6;
						summaryOption = isRtlLocale();
						summaryDataType = 6;
						this.summaryStats = loadStatistics(getDayMonthYear(), 360, summaryDataType);
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.MonthlyAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType);
						periodLabel = formatDateDaysAgo(359);
						double[] stats = this.summaryStats;
						baseTime = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a1year);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 2) {
						displayMode = 5;
						summaryOption = isRtlLocale();
						summaryDataType = 6;
						this.summaryStats = loadStatistics(getDayMonthYear(), 84, summaryDataType);
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.WeeklyAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType);
						periodLabel = formatDateDaysAgo(83);
						double[] stats = this.summaryStats;
						baseTime = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a3months);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 3) {
						displayMode = 4;
						summaryOption = isRtlLocale();
						summaryDataType = 6;
						this.summaryStats = loadStatistics(getDayMonthYear(), 30, summaryDataType);
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.DailyAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType);
						periodLabel = formatDateDaysAgo(29);
						double[] stats = this.summaryStats;
						baseTime = stats[0];
						summaryFirstStat = stats[1];
						summarySecondStat = stats[2];
						summaryThirdStat = stats[3];
						chartTitles[1] = mBView.this.getContext().getString(R.string.a1month);
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						detailMode = false;
						needsRedraw = true;
					} else if (scrollIndex + rowOffset == itemCount - 4) {
						displayMode = 3;
						summaryOption = isRtlLocale();
						summaryDataType = 6;
						this.summaryStats = loadStatistics(getDayMonthYear(), 7, summaryDataType);
						averageLabel = 5 > summaryDataType
								? mBView.this.getContext().getString(R.string.DailyAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatValue2(this.summaryStats[4], summaryDataType);
						periodLabel = formatDateDaysAgo(6);
						double[] stats = this.summaryStats;
						baseTime = stats[0];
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
						if (date_set && !date_moved) {
							withLive = 0;
						} else {
							withLive = 1;
						}
						String[] todayPath = getDayMonthYear();
						String folder = todayPath[0];
						String subfolder = todayPath[1];
						String dayName = todayPath[2];
						// Day files occupy indices withLive..lastFileIndex of dayFileNames. Index
						// 0 is the live entry when withLive is 1.
						int lastFileIndex = this.listItemCount - 7;
						int liveHandled;
						// Arrays of a chart shown before are dropped, so only this day's files or
						// session are loaded.
						plotSeriesB = null;
						if (withLive <= lastFileIndex) {
							int fileCount = lastFileIndex + 1 - withLive;
							// The file at lastFileIndex is drawn first and sets the slot width.
							// Earlier indices are merged over it afterwards.
							String fileName = entries.get(lastFileIndex);
							double[] data = readZipEntry(mContext.getFilesDir() + File.separator + folder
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
							double duration = estimateValue(segment, Integer.parseInt(fileName.substring(12, 15)) * 60);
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
								plotSeriesB[slot] = baseline2;
							}
							stepLengthHistory = new double[2500];
							velocityHistory = new double[2500];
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
							double[] derivedFirst = scaleSamples(thirdPart, firstPart);
							double[] derivedSecond = computeWeighted(thirdPart, secondPart);
							for (int slot = firstSlot; slot <= lastSlot; slot++) {
								double[] point = averageOverRange(secondPart, derivedFirst, derivedSecond, firstPart,
										firstSlot, slot, segment, lastSlot + 1 - firstSlot);
								plotSeriesA[slot] = point[0];
								plotSeriesB[slot] = point[1];
								stepLengthHistory[slot] = point[2];
								velocityHistory[slot] = point[3];
							}
							if (fileCount > 1) {
								for (int fileIndex = lastFileIndex - 1; fileIndex >= withLive; fileIndex--) {
									String olderName = entries.get(fileIndex);
									double[] olderData = readZipEntry(mContext.getFilesDir() + File.separator + folder
											+ File.separator + subfolder + File.separator + olderName);
									int olderSegment = (olderData.length - 8) / 3;
									double[] olderFirst = new double[olderSegment];
									double[] olderSecond = new double[olderSegment];
									double[] olderThird = new double[olderSegment];
									System.arraycopy(olderData, 0, olderFirst, 0, olderSegment);
									System.arraycopy(olderData, olderSegment, olderSecond, 0, olderSegment);
									System.arraycopy(olderData, olderSegment * 2, olderThird, 0, olderSegment);
									double olderDuration = estimateValue(olderSegment,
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
									double[] olderDerivedFirst = scaleSamples(olderThird, olderFirst);
									double[] olderDerivedSecond = computeWeighted(olderThird, olderSecond);
									for (int slot = olderFirstSlot; slot <= olderLastSlot; slot++) {
										double[] point = averageOverRange(olderSecond, olderDerivedFirst, olderDerivedSecond,
												olderFirst, olderFirstSlot, slot, olderSegment, olderLastSlot + 1 - olderFirstSlot);
										// an empty point does not overwrite one already filled
										if (!(plotSeriesA[slot] != 0.0 && point[0] == 0.0)) {
											plotSeriesA[slot] = point[0];
											plotSeriesB[slot] = point[1];
											stepLengthHistory[slot] = point[2];
											velocityHistory[slot] = point[3];
										}
									}
								}
							}
							liveHandled = 0;
						} else if (withLive != 0 && withLive == 1 && lastFileIndex == 0) {
							// Integer division truncates the elapsed time to whole seconds.
							baseTime = (System.nanoTime() - uMARealTime) / 1000000000L;
							summaryFirstStat = mActiveMinutes;
							// The live second stat is kept halved and is doubled here for display.
							summarySecondStat = Math.round(stepCount * 2.0);
							summaryThirdStat = calories;
							// This stays true while the live arrays are copied and drawn, and it
							// is cleared after the chart is loaded.
							liveDataLoading = true;
							int sampleStep = this.decimateFactor;
							int sampleCount = this.buffCursor6;
							// With no live samples no plot arrays are built.
							if (sampleCount > 0) {
								// Only the first sampleCount entries of each live array are used,
								// copied before plotting.
								double[] secondCopy = new double[sampleCount];
								System.arraycopy(gu237, 0, secondCopy, 0, sampleCount);
								double[] firstCopy = new double[sampleCount];
								System.arraycopy(bufferA, 0, firstCopy, 0, sampleCount);
								double[] secondDerivedCopy = new double[sampleCount];
								System.arraycopy(bufferE, 0, secondDerivedCopy, 0, sampleCount);
								double[] firstDerivedCopy = new double[sampleCount];
								System.arraycopy(bufferD, 0, firstDerivedCopy, 0, sampleCount);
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
									plotSeriesB[slot] = baseline2;
								}
								stepLengthHistory = new double[2500];
								velocityHistory = new double[2500];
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
									double[] point = averageOverRange(secondCopy, firstDerivedCopy, secondDerivedCopy,
											firstCopy, firstSlot, slot, sampleCount, lastSlot + 1 - firstSlot);
									plotSeriesA[slot] = point[0];
									plotSeriesB[slot] = point[1];
									stepLengthHistory[slot] = point[2];
									velocityHistory[slot] = point[3];
								}
							}
							liveHandled = 1;
						} else {
							liveHandled = 0;
						}
						// The live session is merged after the day files, using the slot width and
						// midnight shift the newest file set.
						if (withLive != 0 && liveHandled == 0) {
							baseTime = (System.nanoTime() - uMARealTime) / 1000000000L;
							summaryFirstStat = mActiveMinutes;
							summarySecondStat = Math.round(stepCount * 2.0);
							summaryThirdStat = calories;
							liveDataLoading = true;
							int sampleStep = this.decimateFactor;
							int sampleCount = this.buffCursor6;
							if (sampleCount > 0) {
								double[] secondCopy = new double[sampleCount];
								System.arraycopy(gu237, 0, secondCopy, 0, sampleCount);
								double[] firstCopy = new double[sampleCount];
								System.arraycopy(bufferA, 0, firstCopy, 0, sampleCount);
								double[] secondDerivedCopy = new double[sampleCount];
								System.arraycopy(bufferE, 0, secondDerivedCopy, 0, sampleCount);
								double[] firstDerivedCopy = new double[sampleCount];
								System.arraycopy(bufferD, 0, firstDerivedCopy, 0, sampleCount);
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
									double[] point = averageOverRange(secondCopy, firstDerivedCopy, secondDerivedCopy,
											firstCopy, firstSlot, slot, sampleCount, lastSlot + 1 - firstSlot);
									// As with older files, an empty live point leaves a filled
									// slot untouched.
									if (!(plotSeriesA[slot] != 0.0 && point[0] == 0.0)) {
										plotSeriesA[slot] = point[0];
										plotSeriesB[slot] = point[1];
										stepLengthHistory[slot] = point[2];
										velocityHistory[slot] = point[3];
									}
								}
							}
						}
						// This skips loading when no branch has built plot arrays.
						if (plotSeriesB != null) {
							restoreDayState("cal", dayName, subfolder, folder, withLive != 0);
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
							valueFormat.setMaximumFractionDigits(axisMax >= 1000.0 ? 0 : 1);
							detailMode = false;
							needsRedraw = true;
						}
						// This is cleared even when nothing was drawn.
						liveDataLoading = false;
					} else {
						String[] selectedPath = getDayAndMonth();
						String folder = selectedPath[0];
						String subfolder = selectedPath[1];
						// For example, scroll position 3 and row 4 select file index 5, which is
						// also kept as the selected item.
						int fileIndex = selectedItemIndex = this.listScrollIndex + (row - 2);
						String fileName = entries.get(fileIndex);
						// The selected file's location is kept for later use by the thread.
						cachedFolder = folder;
						cachedSubfolder = subfolder;
						cachedFileName = fileName;
						loadRecording("cal", folder, subfolder, fileName);
						chartTitles = getDateTimeLabels();
						unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
						chartCursor = 0;
						valueFormat.setMaximumFractionDigits(axisMax >= 1000.0 ? 0 : 1);
						detailMode = false;
						needsRedraw = true;
					}
				}
			}
		}
	

		
		double baseline2;

		// Periode in dagen, type is de kolom uit de regel die per dag wordt bewaard
		public double[] loadStatistics(String[] date,int periode,int type){
			// 0-3: totalen, 4: gemiddelde, vanaf 5: waarde per dag of per groep
			double [] retVal=new double[35];
			double[] waardes=new double[periode];
			for (int c=0;c<waardes.length;c++){ waardes[c]= -1.0;} // -1.0 = geen gegevens voor die dag
			int o=0; // Teller voor aantal gevonden dagen
			BufferedReader br=null;
			// Einddatum bepalen
			int eindJaar=Integer.parseInt(date[0]);
			int eindMaand=Integer.parseInt(date[1]);
			int eindDag=Integer.parseInt(date[2]);
			// Startdatum bepalen
			Calendar cal=new GregorianCalendar();
			cal.set(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]));
			// Going back periode-1 days makes the range periode days long, counting both ends.
			cal.add(Calendar.DATE, -(periode-1)); // Van einddatum periode-1 dagen teruggaan
			// The fixed US locale keeps the digits at the offsets read by substring below.
			SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd",new Locale("en","US"));
			String strStartdatum=df.format(cal.getTime());
			int startJaar=Integer.parseInt(strStartdatum.substring(0,4));
			int startMaand=Integer.parseInt(strStartdatum.substring(5,7));
			int startDag=Integer.parseInt(strStartdatum.substring(8));
			
			// Folders are named year/month, and files m_month_year.txt, with the month
			// zero-padded.
			File directory=new File(mContext.getFilesDir() + File.separator + date[0]+ File.separator + date[1]);
			try {
				// Bestand bepalen
				String fileName="m_"+date[1]+"_"+date[0]+".txt";
				File file= new File(directory,fileName);
				// An end month with no folder or file yet reads as empty, so the months before it
				// are still searched.
				br= file.exists() ? new BufferedReader(new FileReader(file)) : new BufferedReader(new StringReader(""));
				boolean endReached=false;
				int prevMon = Integer.parseInt(date[1]);
				int prevYear = Integer.parseInt(date[0]);
				while (o<waardes.length && !endReached ) {
					String line = br.readLine();
					while (line!=null) {
						String [] temp=line.split("_"); 
						int lineval= Integer.parseInt(temp[0]);
						if (isDateInRange(lineval,prevMon,prevYear,eindJaar,eindMaand,eindDag,startJaar,startMaand,startDag)==true){
							double s= Double.parseDouble(temp[1]);
							if (s>0){
								// Detectie al beschikbare gegevens
								int i=dayIndex(prevYear,prevMon,lineval,eindJaar,eindMaand,eindDag,startJaar,startMaand,periode);
								// Only the first line seen for a day is counted, and later
								// lines for the same day are skipped. -1.0 marks a day
								// that is still empty.
								if (waardes[i]==-1.0){	
									// Beschikbare waarde opnemen in totaal en per dag
									retVal[0]= retVal[0] + s;
									retVal[2]= retVal[2] + Double.parseDouble(temp[3]);
									retVal[3]= retVal[3] + Double.parseDouble(temp[4]);
									double waarde=Double.parseDouble(temp[type]);
									
									// Uren zonder meting worden aangevuld met de baseline
									double gc=Double.parseDouble(temp[2])+baseline2*(24-(Math.max(0,Math.min(24,(s/3600)))));
									retVal[1] = retVal[1]+gc;
									
									if (type==6 && waarde==0){ waarde=baseline2;}
									if (type==2){ waarde=gc;}
									
									waardes[i]= waarde;
									o++;
									// This leaves only the line loop. The outer loop then
									// stops because o has reached periode.
									if (waardes.length==o){ break;}
								}
							}
						}// Einde controle op vallen binnen range van datums
						// In de eindmaand alleen lezen tot en met de einddag
						if (lineval>=eindDag && prevMon==eindMaand && prevYear==eindJaar) { break;}
						line = br.readLine();
					} // einde while om alle regels te lezen
				
					// Bij de maand van de startdatum stoppen
					if (prevMon==startMaand && prevYear==startJaar) { endReached=true; break;}
					// Vorige maand met een bestand zoeken
					br.close();
					br=null;
					while (br==null && !endReached) {
						prevMon=prevMon-1;
						if (prevMon<01) {
							prevMon=12;
							prevYear=prevYear-1;
						} // Einde correctie voor omzetting naar vorige maand
						cal.set(prevYear, prevMon-1, 1);
						String strDatum=df.format(cal.getTime());
						String jaar=strDatum.substring(0,4);
						String maand=strDatum.substring(5,7);
						directory=new File(mContext.getFilesDir() + File.separator + jaar+ File.separator + maand);
						// Kijken of map bestaat
						if (directory.exists()) {
							// Bestand bepalen
							fileName="m_"+maand+"_"+jaar+".txt";
							file= new File(directory,fileName);
							if (file.exists()){
								 br= new BufferedReader(new FileReader(file));
							}
						}
						// Ends the search when no file exists from here down to the start
						// month.
						if (br==null && prevMon==startMaand && prevYear==startJaar) { endReached=true;}
					}
				} // Einde while over alle maanden
			}
			catch (Exception e) 
			{
				// A parse or read error stops the scan. Days read so far are kept, and the rest
				// are filled below.
				e.printStackTrace();
			}
			finally {
				if (null!=br){try { br.close();} catch (Exception e) {e.printStackTrace();}}
			}
			// Ontbrekende dagen aanvullen met baseline
			while (o<waardes.length) {
				retVal[1]=retVal[1]+baseline2*24;
				o++;
			}
			// Per dag
			if (periode==7 || periode==30) {
				o=0; // Teller voor aantal ingevulde dagen
				for (int c=0; c<periode;c++){
					// Totaliseren en opslaan in waarde voor label
					if (waardes[c]!=-1.0){
						retVal[4]=retVal[4]+waardes[c];
						retVal[c+5]=waardes[c]; // Waardes vanaf positie 5
						o++;
					}
					else {
						if (type==2){ retVal[c+5]=baseline2*24;}
						else if (type==6) {retVal[c+5]=baseline2;}
						else {retVal[c+5]=0.0;}
					}
				}
				// Gemiddelde bepalen
				if (o > 0) {
					retVal[4] = retVal[4] / o;
				}
				else {
					if (type==2){ retVal[4]=baseline2*24;}
					else if (type==6) {retVal[4]=baseline2;}
					else {retVal[4]=0.0;}
				}
			}
			// Per groep van dagen
			else if (periode==84 || periode==360 || periode==900) {
				// Opdelen in 12 groepen, of in 30 groepen bij 900 dagen
				int b=12; if (periode==900){ b=30;} int l=periode/b;
				o=0; // Teller voor aantal ingevulde groepen
				for (int m=0;m<b;m++) {
					// Group 0 covers the most recent l days, because day indices count back from
					// the end date.
					int o1=l*m; int o2=l*m+l;
					int q=0;
					double w=0;
					// Waardes van de groep optellen en aantal ingevulde waardes tellen
					for (int d=o1;d<o2;d++) {
						if (waardes[d]!=-1.0) { w=w+waardes[d]; q++;}
						else if (type ==2) { w=w+24*baseline2;}
					}
					// Values of types above 4 are averaged over the filled days, and other types
					// are summed. For type 2, empty days have already added 24*baseline2 to the
					// sum.
					if (q!=0){ if (type>4){ w=w/q;} retVal[4]=retVal[4]+w; retVal[m+5]=w; o++;}
					else { // Standaard waarde of baseline2 invullen
						if (type==2){ retVal[m+5]=24*baseline2*l;}
						else if (type==6) { retVal[m+5]=baseline2;}
						else {retVal[m+5]=0;}
					}
				}
				// Gemiddelde bepalen
				if (o > 0) {
					retVal[4] = retVal[4] / o;
				}
				else {
					if (type==2){ retVal[4]=baseline2*24*l;}
					else if (type==6) {retVal[4]=baseline2;}
					else {retVal[4]=0.0;}
				}
			}
			return retVal;
	
		}
		
		// Van gegeven datum naar index van totaal
		public int dayIndex(int trackdagjaar,int trackdagmaand,int trackdagdag,int maxjaar,int maxmaand, int maxdag, int minjaar, int minmaand,int periode ){
			int retVal=0;
			// Voor de maximum datum 0 pakken, dus alleen berekenen indien verschillend
			if (trackdagdag!=maxdag||trackdagmaand!=maxmaand||trackdagjaar!=maxjaar){
				Calendar calendar = new GregorianCalendar();
				
				// Dagen berekenen voor volledige jaren voor het laatste jaar
				int j=trackdagjaar; int m=trackdagmaand;
				while (j<maxjaar){
					while (m<13) {
						calendar.set(j,m-1,1);
						int actualDaysInThatMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
						if (m==trackdagmaand && j==trackdagjaar) { actualDaysInThatMonth=actualDaysInThatMonth-trackdagdag+1;} // Alleen resterende dagen van de eerste maand
						retVal=retVal+actualDaysInThatMonth;
						m++;
					} 
					m=1;
					j=j+1;
				} // Einde periode exclusief laatste jaar
				// Dagen tellen voor de maanden van het laatste jaar tot de laatste maand
				while (m<maxmaand){
					calendar.set(j,m-1,1);
					int actualDaysInThatMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
					if (m==trackdagmaand && j==trackdagjaar) { actualDaysInThatMonth=actualDaysInThatMonth-trackdagdag+1;} // Alleen resterende dagen van de eerste maand
					retVal=retVal+actualDaysInThatMonth;
					m++;
				}
				// Dagen uit laatste maand toevoegen
				int d=trackdagdag;
				if (trackdagmaand<maxmaand || trackdagjaar<maxjaar){ d=1;}
				// For example, from day 30 of a 31-day month to day 2 of the next month gives
				// (31-30+1) + (2-1) = 3.
				retVal=retVal+(maxdag-d);
			} // Einde if voor berekenen aantal dagen om index te bepalen
			
			// Mogelijke overflow eruit filteren
			retVal=Math.min(periode-1,Math.max(0,retVal));
			
			return retVal;
		}
		
		// Bepalen of datum valt in datum-range
		public boolean isDateInRange(int datumPositief,int datumMaand,int datumJaar,int maxjaar,int maxmaand, int maxdag, int minjaar, int minmaand, int mindag){
			GregorianCalendar maxdate=new GregorianCalendar(maxjaar, maxmaand-1, maxdag); // Maanden in Java beginnen bij 0
			GregorianCalendar mindate=new GregorianCalendar(minjaar, minmaand-1, mindag);
			GregorianCalendar date=new GregorianCalendar(datumJaar, datumMaand-1, datumPositief);
			
			boolean retVal=false;
			// Both ends are inclusive. All three calendars are built from a date only, so they
			// compare at midnight.
			if (date.compareTo(mindate)>=0 && date.compareTo(maxdate)<=0) {
				retVal= true;
			}
			return retVal;
		}
		
		// Jaar en maand ophalen
		public String [] getDayAndMonth(){
			String maand;
			String jaar;
			if (date_set){
				jaar= Integer.toString(year);
				// month is zero-based, so 1 is added and the result is padded to two digits to
				// match the folder names.
				maand= Integer.toString(month+1);
				if (month+1<10){ maand= "0"+maand;}
			}
			else {
				Locale l = new Locale("en", "US");
				SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy",l);
				Date date = new GregorianCalendar().getTime();
				String Datum=sdf.format(date);
				maand=Datum.substring(3,5);
				jaar=Datum.substring(6);
			}
			String [] retVal=new String[] { jaar, maand};
			return retVal;
		}
		
		// Voor ophalen jaar, maand en dag
		public String [] getDayMonthYear(){
			String dag=""; String maand=""; String jaar="";
			// dateLocked forces today's date even when a custom date is set.
			if (!date_set||date_moved){
				Locale l = new Locale("en", "US");
				SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy",l);
				Date date = new GregorianCalendar().getTime();
				String Datum=sdf.format(date);
				maand=Datum.substring(3,5);
				jaar=Datum.substring(6);
				dag=Datum.substring(0, 2);
			}
			else {
				jaar= Integer.toString(year);
				maand= Integer.toString(month+1);
				if (month+1<10){ maand= "0"+maand;}
				dag= Integer.toString(day);
				if (day<10){ dag="0"+dag;}
			}
			String [] retVal=new String[3];
			retVal[0]= jaar; retVal[1]= maand; retVal[2]= dag;
			return retVal;
		}
		
		// Gemiddelde van vier reeksen over het deel dat bij de positie hoort
		public double[] averageOverRange(double [] list1,double [] list2,double [] list3,double [] list4,int frompos,int topos,int numberOfStats,int endpos){
			// Maps a position onto a stats index. With numberOfStats 11 and endpos 100, scale is
			// 0.1, so an offset of 25 averages index 2 only.
			double scale= (double) (numberOfStats-1)/endpos;
			int from=Math.min(numberOfStats-1,Math.max(0,(int)((topos-frompos)*scale)));
			int to=Math.min(numberOfStats-1,Math.max(from,(int)((topos+1-frompos)*scale)));
			double a=0; double b=0; double c=0; double d=0; int o=0;
			for (int i=from; i<=to; i++){
				a=a+list1[i];
				b=b+list2[i];
				c=c+list3[i];
				d=d+list4[i];
				o=o+1;
			}
			double[] retVal=new double[]{0,0,0,0};
			if (o>0){
				retVal[0]=a/o;
				retVal[1]=b/o;
				retVal[2]=c/o;
				retVal[3]=d/o;
			}
			return retVal;
			
		}
		
		public double estimateValue(int trackind,int baseLine){
			double retVal=0; 
			// Onder 1250 direct omrekenen
			if (trackind<1250){	retVal=(0.231*trackind); return retVal;}
			else {
				// Tries multipliers 1, 2, 4 and so on up to 128, and returns the first result
				// within 10% of baseLine. With trackind 2000 and baseLine 1800, the tries give
				// 462, 924 and then 1848, which is accepted.
				for (int i=1; i<=128; i*=2){
					// Verdubbelen per stap
					retVal=0.231*trackind*i;
					// Nieuwe waarde afzetten tegen baseline: minder dan 10% afwijking wordt geaccepteerd
					if (baseLine>0){
						double s=Math.abs(retVal-baseLine)/baseLine;
						if (s<0.1){
							return retVal;
						}
					}
				}
			}
			// Reached when baseLine is not positive or no multiplier lands within 10%.
			return 0;
		}
	
	

        long startMs;
        double axisMax;
        int graphWidth;
        int sampleCount;
        double lastMaxStat;
        public long tick;
        double[] chartSeries;
        double[] historyStats;
        double chartMaxValue;
        int decimateFactor;
        long frameTick;
        long prevFrameTick;
        boolean doubleTapArmed;
        boolean latchFlag;
        boolean latchLocked;
        boolean holdFlag;
        String cachedFolder;
        String cachedSubfolder;
        String cachedFileName;
        int displayMode;
        double baseTime;
        boolean confirmVisible;
        boolean confirmCancelled;
        int dateKeyIndex;

        /** Handle to the application context, used to e.g. fetch Drawables. */

        public void resetSession(boolean save) {
            currentTimeCalc = System.nanoTime();
            // Integer division truncates to whole seconds, e.g. 2.9e9 ns gives 2. It is taken
            // before saveSession so that call sees the ending session's length.
            mSessionMinutes = (currentTimeCalc - uMARealTime) / 1000000000L;

            // Runs before the fields below are zeroed, so the save sees the finished session's
            // counters.
            saveSession(save);

            uMARealTime = System.nanoTime();
            mActiveMinutes = 0.0d;
            accelX = 0.0d;
            stepCount = 0.0d;
            calories = 0.0d;
            long nowMs = System.nanoTime() / 1000000L;
            startMs = nowMs;

            seriesStart = nowMs;

            storeReferenceSamples();
            lastStep = nowMs;
            lastTick = nowMs;
            // New zero-filled 2500-slot histories replace the old ones; historyIndex 0 and
            // decimateFactor 1 restart the chart at its first slot.
            bufferA = new double[2500];
            gu237 = new double[2500];
            bufferC = new double[2500];
            bufferD = new double[2500];
            bufferE = new double[2500];
            buffCursor6 = 0;
            decimateFactor = 1;
        }

        public void processState() {
            boolean saveAndReset = displayMode == 0;
            boolean showDetail = displayMode == 1;

            if (saveAndReset) {
                // Stores twice the steps since accumulated, rounded, e.g. stepCount 120.4 and
                // accumulated 20.0 give 200.8, stored as 201. This must run before resetSession,
                // which zeroes stepCount.
                saveHourSteps(day2, hour, (int) Math.round((stepCount - accumulated) * 2.0d), angleB);
                // Adds twice the whole stepCount, not the part since accumulated.
                distanceTotal += (int) Math.round((stepCount * 2.0d));
                resetSession(true);
                resetDistance();
                loadEntries();
                dateKeyIndex = 1;
            } else if (showDetail) {
                File fileToDelete = new File(mContext.getFilesDir() + File.separator + cachedFolder
                        + File.separator + cachedSubfolder + File.separator + cachedFileName);
                if (fileToDelete.exists()) {
                    fileToDelete.delete();

                    // Same name pattern as the file ensureMonthFile creates, m_MM_yyyy.txt inside
                    // yyyy/MM, when cachedFolder is the year and cachedSubfolder the month.
                    String tempFileName = "m_"+cachedSubfolder+"_"+cachedFolder+".txt";
                    File tempFile = new File(mContext.getFilesDir() + File.separator + cachedFolder
                            + File.separator + cachedSubfolder + File.separator + tempFileName);

                    // The first two characters of the deleted file's name select its day's rows.
                    // This needs cachedFileName to have at least two characters, and it runs
                    // outside any try.
                    String dateFilterStr = cachedFileName.substring(0,2);
                    String lineSep = System.getProperty("line.separator");
                    if (tempFile.exists()) {
                        StringBuilder buffer = new StringBuilder();
                        BufferedReader br = null;
                        try {
                            br = new BufferedReader(new FileReader(tempFile));
                            String strLine;
                            String IOtemp;
                            String[] split;
                            int readDate;
                            while( (strLine=br.readLine() ) != null) {
                                if(strLine.startsWith(dateFilterStr)) {
                                    // Subtract the deleted record from the day's totals and averages
                                    split = strLine.split("_");
                                    readDate = Integer.parseInt(split[1]);
                                    // Rebuilds the row with the deleted record taken out. Fields 1
                                    // to 4 are reduced and clamped at zero. Fields 5 to 8 are
                                    // weighted averages, with the record's share removed as
                                    // (avg*readDate - saved*baseTime)/(readDate - baseTime). For
                                    // example, avg 10.0 over 300 and saved 4.0 over 100 give
                                    // (3000-400)/200 = 13.0. When readDate is not above baseTime
                                    // these averages become 0.
                                    IOtemp = dateFilterStr+"_"+(int)Math.max(0.0d, readDate-baseTime)+"_"
                                                    +(double)Math.round(Math.max(0.0d,
                                            Double.parseDouble(split[2])-summaryFirstStat)*100.0)/100.0+"_"
                                                    +Math.max(0, Integer.parseInt(split[3])-(int)summarySecondStat)+"_"
                                                    +(double)Math.round(Math.max(0.0d,
                                            Double.parseDouble(split[4])-summaryThirdStat)*10000.0)/10000.0+"_"
                                                    +((readDate>baseTime)?(double)Math.round(Math.max(0.0d,
                                                    (Double.parseDouble(split[5])*readDate-mAveCal*baseTime)/(readDate-baseTime))*100.0)/100.0:0.0d)+"_"
                                                    +((readDate>baseTime)?(double)Math.round(Math.max(0.0d,
                                                    (Double.parseDouble(split[6])*readDate-mAveMET*baseTime)/(readDate-baseTime))*100.0)/100.0:0.0d)+"_"
                                                    +((readDate>baseTime)?(double)Math.round(Math.max(0.0d,
                                                    (Double.parseDouble(split[7])*readDate-mAveAccel*baseTime)/(readDate-baseTime))*1000.0)/1000.0:0.0d)+"_"
                                                    +((readDate>baseTime)?(double)Math.round(Math.max(0.0d,
                                                    (Double.parseDouble(split[8])*readDate-mAveHR*baseTime)/(readDate-baseTime))*10000.0)/10000.0:0.0d);
                                    buffer.append(IOtemp).append(lineSep);
                                } else {
                                    // Rows for other days are copied unchanged.
                                    buffer.append(strLine).append(lineSep);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A row that cannot be read or rebuilt leaves the file as it was.
                            buffer = null;
                        } finally {
                            if (br != null) {
                                try {
                                    br.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        if (buffer != null) try {

                            // FileWriter without append truncates, so the file becomes exactly the
                            // rebuilt buffer.
                            BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));
                            out.write(buffer.toString());
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
                // The entry leaves the list even when its file was already gone.
                entries.remove(cachedFileName);
                dateKeyIndex = 0;
                if ( date_set && !date_moved ) {
                    // When the first remaining entry is a real recording, it becomes the shown
                    // file. When it is the Day label, the date is locked and the list is reloaded
                    // instead.
                    if ( entries.size() > 0 && date_set && !entries.get(0).equals(mBView.this.getContext().getString(R.string.Day)) ) {
                        cachedFileName = entries.get(0);
                        loadRecording("cal", cachedFolder, cachedSubfolder, cachedFileName);
                        chartTitles = getDateTimeLabels();
                        unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
                        chartCursor = 0;
                        // Whole numbers once the axis reaches 1000, otherwise one decimal.
                        numberFormat.setMaximumFractionDigits((axisMax >= 1000.0) ? 0 : 1);
                    } else if (entries.size() > 0 && date_set &&
                                    (entries.get(0).equals(mBView.this.getContext().getString(R.string.Day))) ) {
                        date_moved = true;
                        loadEntries();

                        saveRecording("cal");
                        chartTitles = getDateTimeLabels();
                        unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
                        chartCursor = 0;
                        numberFormat.setMaximumFractionDigits((axisMax >= 1000.0) ? 0 : 1);
                    }
                } else {
                    saveRecording("cal");
                    chartTitles = getDateTimeLabels();
                    unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
                    chartCursor = 0;
                    numberFormat.setMaximumFractionDigits((axisMax >= 1000.0) ? 0 : 1);
                }
            } else {
                // Any displayMode other than 0 or 1 only closes the confirmation as cancelled.
                confirmVisible = false;
                confirmCancelled = true;
            }
        }


        public void ensureMonthFile() {
            Date d = new GregorianCalendar().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", new Locale("en", "US"));
            String currentYear = sdf.format(d);
            d = new GregorianCalendar().getTime();
            sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
            String currentMonth = sdf.format(d);
            // Characters 5 and 6 of "yyyy_MM_dd_HH_mm_ss" are the month. The US English locale
            // keeps the digits ASCII for the file names.
            currentMonth = currentMonth.substring(5, 7);
            String fileName = currentMonth;
            String monthFolder = mContext.getFilesDir() + File.separator + currentYear + 
                                                   File.separator + currentMonth;
            File folder = new File(monthFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            final String lineSep = System.getProperty("line.separator");
            final String finalFileName = "m_"+fileName+"_"+currentYear+".txt";
            File calFile = new File(folder, finalFileName);

            // Created only once per month. It is seeded with a zero row for today in the
            // nine-field DD_... layout that processState splits.
            if (!calFile.exists()) {
                try {

                    FileWriter fileWriter2 = new FileWriter(calFile, true);
                    sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
                    d = new GregorianCalendar().getTime();
                    String currentDay = sdf.format(d);
                    // Characters 8 and 9 are the day of the month.
                    currentDay = currentDay.substring(8, 10);

                    String IOtemp = currentDay+"_0_0_0_0_0_0_0_0";
                    fileWriter2.write(IOtemp + lineSep);
                    fileWriter2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void updateFlags() {
            holdFlag = false;
            prevFrameTick = frameTick;
            // While active, latchLocked stops latchFlag from being set again. Going inactive
            // clears both, so the next activation can latch once more.
            if (demo) {
                doubleTapArmed = true;
                if (!latchLocked) {
                    latchFlag = true;
                }
            } else {
                latchFlag = false;
                latchLocked = false;
            }

        }

        public void updateRatio() {
            historyStats = computeMinMax(chartSeries);
            lastMaxStat = historyStats[1];
            int widthPx = graphWidth;
            double maxValue = Math.max(chartMaxValue, lastMaxStat);
            // Pixels per unit, e.g. width 500 and maximum 250 give 2.0. A zero maximum gives
            // Infinity, since double division does not throw.
            gu118 = (double) widthPx / maxValue;
        }


        /**
         * Source priority is frequency, then cal per hour, then calories, then default. Copying
         * first keeps later writes to the history from changing the result.
         */
        public double[] scaleDetailBuffer() {
            double[] buffer5 = new double[sampleCount];
            double[] tempBuffer3 = new double[2500];
            if ( gu54 ) {
                System.arraycopy(gu237, 0, tempBuffer3, 0, 2500);
            } else if ( gu53 ) {
                System.arraycopy(bufferD, 0, tempBuffer3, 0, 2500);
            } else
            if ( gu55 ) {
                System.arraycopy(bufferA, 0, tempBuffer3, 0, 2500);
            } else {
                System.arraycopy(bufferE, 0, tempBuffer3, 0, 2500);
            }
            // Before the history fills, the latest samples are right-aligned and the left is
            // zero-padded. For example, sampleCount 400 and tick 150 copy slots 0..149 into
            // 250..399, while tick 600 copies slots 200..599.
            if (tick <= 2500L) {
                // Buffer not yet full: right-align the samples recorded so far
                int count = Math.max(0, (int) Math.min(sampleCount, tick));
                System.arraycopy(tempBuffer3, (int) Math.max(0L, tick - sampleCount), buffer5, sampleCount - count, count);
            } else {
                // Only for factors 2..31 with historyIndex between 1250 and 2500.
                if (decimateFactor < 32 && decimateFactor > 1 && buffCursor6 > 1249
                        && buffCursor6 < 2501) {
                    // Stretch the latest samples so that each fills decimateFactor slots
                    int step = sampleCount / decimateFactor;
                    int first = buffCursor6 - step;
                    for(int i = 0; i < step; i++) {
                        buffer5[i * decimateFactor] = tempBuffer3[first + i];
                        for (int j = 1; j < decimateFactor; j++) {
                            buffer5[(i * decimateFactor) + j] = tempBuffer3[first + i];
                        }
                    }
                    return buffer5;
                }
                // Otherwise every slot shows the most recent sample, with the index clamped to
                // 0..2499.
                double last = tempBuffer3[Math.min(2500 - 1, Math.max(0, buffCursor6 - 1))];
                for (int i = 0; i < sampleCount; ++i) {
                    buffer5[i] = last;
                }
            }
            return buffer5;
        }


        public void writeZipEntry(String zipFilePath, byte[] data) throws Exception {
            // Replaces any existing file with a single entry named t.txt.
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFilePath));
            String entryName = "t.txt";
            zipOutputStream.putNextEntry(new ZipEntry(entryName));
            zipOutputStream.write(data, 0, data.length);
            zipOutputStream.closeEntry();
            zipOutputStream.close();
        }

        /**
         * Returns null when the file cannot be opened or holds no entries. Errors are printed, not
         * thrown.
         */
        public double[] readZipEntry(String zipFilePath) {
            double[] ret = null;
            try {
              ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
              try {
                // Each entry overwrites ret, so the last readable entry wins.
                while (zipInputStream.getNextEntry() != null) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int len; (len = zipInputStream.read(buffer)) != -1; ) {
                            baos.write(buffer, 0, len);
                        }
                        byte[] data = baos.toByteArray();
                        ret = bytesToDoubles(data);
                        zipInputStream.closeEntry();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
              } catch (Exception ex) {
                ex.printStackTrace();
              } finally {
                zipInputStream.close();
              }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }

    

		double dataMax;
		//height used to scale the data range to pixels
		int pointCount;
		//top limit for the band y positions
		int viewTop;
		
		float[] yPositions;
		
		//y locations of the top and bottom of each data band
		float bandTop1, bandTop2, bandTop3, bandTop4, bandTop5, bandTop6, bandTop7, bandTop8, bandTop9, bandBottom1, bandBottom5, bandBottom6, bandBottom7, bandBottom8;
		
		double midValue;
		
		
		
		 //number of plotted points
		
		
		double[] sampleStats;
		
		//values copied in for the pixel map
		double[] Y1B;
		
		boolean hasMonthData;
		
		
		double dailyAverage;
		
		boolean saturated;
		
		//bottom limit for the band y positions
		
		double dataLimit;
		double pixelsPerUnit;
		
				
		
		//pack the settings data in a single double array
		public double[] packSettings(double[] DayData, double[] MonthData, double[] YearData,
				 double unitSystem, double gender, double weightChange,
				 double calorieExpenditure,double averageDailyCalories, 
				 double readingPeriod, double stepThreshold, double alertTime)
		{
			double[] returnArray;
			// Layout: day, then month, then year data, then 8 settings at the tail. Three arrays
			// of 100 give 308 entries, with the settings at 300 to 307. If the lengths differ, an
			// all-zero array of the full size is returned.
			int arraySize = DayData.length + MonthData.length + YearData.length + 8;
			returnArray = new double[arraySize];
			
			if (DayData.length == MonthData.length && DayData.length == YearData.length)
			{
				System.arraycopy(DayData, 0, returnArray, 0, DayData.length);
				System.arraycopy(MonthData, 0, returnArray, DayData.length, MonthData.length);
			    System.arraycopy(YearData, 0, returnArray, DayData.length + MonthData.length, YearData.length);
			    returnArray[arraySize - 8] = unitSystem;
			    returnArray[arraySize - 7] = gender;
			    returnArray[arraySize - 6] = weightChange;
			    returnArray[arraySize - 5] = calorieExpenditure;
			    returnArray[arraySize - 4] = averageDailyCalories;
			    returnArray[arraySize - 3] = readingPeriod;
			    returnArray[arraySize - 2] = stepThreshold;
			    returnArray[arraySize - 1] = alertTime;
			}
			
			  
			return returnArray;
		}
		
		
		//scale each sample by the hourly share of the daily average
		public double[] scaleSamples(double[] steps, double[] dateValues)
		{
			double AveragePerDay;
			double[] returnArray = new double[steps.length];
			// If the lengths differ, every entry stays 0.
			if (steps.length == dateValues.length)
			{
				//scale
				AveragePerDay = dailyAverage / 24.0;
				
				for (int i = 0; i < returnArray.length; i++)
				{
					// A sample whose date value and step value are both zero takes baseline2, not
					// the scaled value.
					if (dateValues[i] == 0 && steps[i] == 0)
					{
						returnArray[i] = baseline2;
					}
					else
					{
						returnArray[i] = AveragePerDay * computeCoefficient(dateValues[i], steps[i]);	
					}
				}			
			}
			return returnArray;
		}
		
		//weight the non-zero values by the calorie rate
		public double[] computeWeighted(double[] dateValues, double[] variance)
		{
			int i;
			double[] returnArray = new double[dateValues.length];
			if (dateValues.length == variance.length)
			{
				for (i = 0; i < returnArray.length; i++)
				{
					// Zero variance leaves the entry at 0. The date value is truncated to int
					// before use.
					if (variance[i] != 0)
					returnArray[i] = calorieRate * clampSpeed(variance[i], (int)dateValues[i]);
				}
			}
			return returnArray;
		}
		
		//min, max and range of the values
		public double[] computeMinMax(double[] dataArray)
		{
			double min, max, minMax[];
			// The array must hold at least one element, or index 0 throws. The result is [min,
			// max, max - min].
			min = dataArray[0];
			max = dataArray[0];
			int arrayLength = dataArray.length;
			for (int i = 1; i < arrayLength; i++)
			{
				if (dataArray[i] < min)
					min = dataArray[i];
				else if (dataArray[i] > max)
					max = dataArray[i];
			}
			minMax = new double[3];
			minMax[0] = min;
			minMax[1] = max;
			minMax[2] = max - min;
			return minMax;
		}
		
		//get data from the summary array, set the view's data values
		public void updateDisplay(double[] tempSummaryArray, String mode)
		{
			// The summary holds the value at index 0 and the flag at index 1, followed by the
			// field averages. pointValues and yPositions must hold at least sampleCount4 entries.
			System.arraycopy(tempSummaryArray, 2, pointValues, 0, sampleCount4);
			sampleStats = computeMinMax(pointValues);
			dataLimit = sampleStats[2];
			

			//divide the screen up into sections, based on the range covered by the data
			pixelsPerUnit = pointCount/(Math.max(dataMax, dataLimit));
			
			axisMin = sampleStats[0];
			
			// Screen y grows downward, so larger values are drawn higher, measured up from
			// legendTop.
			for (int i = 0; i < sampleCount4; i++)
				yPositions[i] = ((float)legendTop -
				(float) ((pointValues[i] - axisMin) * pixelsPerUnit));		
			
			//axis limits and position
			axisMax = sampleStats[1];
			midValue = (axisMin + axisMax) * 0.5;
			
			hasMonthData = true;
			// A flat data set, where axisMax <= axisMin, clears hasMonthData.
			if (displayMode == 2 || axisMax <= axisMin)
				hasMonthData = false;
			
			double value = tempSummaryArray[0];
			
			numberFormat.setMaximumFractionDigits(2);
			
			//the widths of the bands around the value
			double band10 = 0.5;
			double band5 = 0.25;
			double band3 = 0.15;	
			double band1 = 0.05;
			
			if (mode.equals("cal"))
			{
				numberFormat.setMaximumFractionDigits(1);
				band1 = value * 0.0416;
				// Widths are multiples of band1. In "cal" mode a value of 2000 gives band1 83.2,
				// band3 249.6, band5 416 and band10 832.
				band3 = 3.0 * band1;
				band5 = 5.0 * band1;
				band10 = 10.0 * band1;
			}
			else if (mode.equals("steplength"))
			{
				numberFormat.setMaximumFractionDigits(1);
				if (unitSystem == 0)
				{
					band1 = 1.0; 
					band10 = 10.0;
					band5 = 5.0;
					band3 = 3.0;
				}
				else
				{
					band1 = 0.3937; 
					band10 = 3.937;
					band5 = 1.9685;
					band3 = 1.1811;					
				}
			}
			else if (mode.equals("velocity"))
			{
				numberFormat.setMaximumFractionDigits(1);
				band1 = value * 0.05;
				band3 = 3.0 * band1;
				band5 = 5.0 * band1;
				band10 = 10.0 * band1;				
				if (unitSystem == 0)
				{
				}
				else
				{				
					
				}
			}
			
				
			//Average or Most common label
			if (tempSummaryArray[1] == 0)
			{
				averageLabel =  mBView.this.getContext().getString(R.string.MostCommon) + " "
				+ numberFormat.format(value);
			}
			else
			{
				averageLabel =  mBView.this.getContext().getString(R.string.Average) + " "
				+ numberFormat.format(value);
			}
			
			//reset which bands are drawn
			bandDrawn5 = false;
			bandDrawn4 = false;
			bandDrawn3 = false;
			bandDrawn2 = false;
			bandDrawn1 = false;
			bandDrawn6 = false;
			bandDrawn7 = false;
			bandDrawn8 = false;
			bandDrawn9 = false;
						
			
			//the band around the value, then the bands above it, then the bands below it
			//clamp the band y positions between viewTop and legendTop
			
			if(value > axisMin && (value < axisMax 
					|| (value - band1 < axisMax && axisMax <= value + band1)))
			{
				bandDrawn5 = true;
				bandTop5 = Math.max(viewTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value + (band1) - axisMin)));
				bandTop5 = Math.min(legendTop, bandTop5);
				
				bandBottom5 = Math.min(legendTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value - (band1) - axisMin)));
				bandBottom5 = Math.max(bandTop5, bandBottom5);
				
			}
			
			if (axisMax > value + (band1) )
			{
				bandDrawn4 = true;
				bandTop4 = Math.max(viewTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value + band3 - axisMin)));
				bandTop4 = Math.min(legendTop, bandTop4);
				
				// Each band above reuses the top of the band below it as its bottom, and each band
				// below reuses the bottom of the band above as its top. These blocks must
				// therefore run in this order. Math.max keeps a bottom from lying above its top.
				bandY11 = Math.max(bandTop4, bandTop5);
			}

			if (axisMax > value + band3)
			{
				bandDrawn3 = true;
				bandTop3 = Math.max(viewTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value + band5 - axisMin)));
				bandTop3 = Math.min(legendTop, bandTop3);
				
				bandY10 = Math.max(bandTop3, bandTop4);
			}
			
			if (axisMax > value + band5)
			{
				bandDrawn2 = true;
				bandTop2 = Math.max(viewTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value + band10 - axisMin)));
				bandTop2 = Math.min(legendTop, bandTop2);
				
				bandY9 = Math.max(bandTop2, bandTop3);
			}
			
			if (axisMax > value + band10)
			{
				bandDrawn1 = true;
				bandTop1 = viewTop;
				
				bandBottom1 = Math.max(viewTop, bandTop2);
				bandBottom1 = Math.min(legendTop, bandBottom1);
				
			}

			if (axisMin < value - band1)
			{
				bandDrawn6 = true;
				bandTop6 = bandBottom5;
				bandTop6 = Math.max(Math.min(legendTop, bandTop6), viewTop);
				
				bandBottom6 = Math.min(legendTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value - band3 - axisMin)));
				bandBottom6 = Math.max(bandTop6, bandBottom6);
			}
			
			if (axisMin < value - band3)
			{
				bandDrawn7 = true;
				bandTop7 = bandBottom6;
				bandTop7 = Math.max(Math.min(legendTop, bandTop7), viewTop);
				
				bandBottom7 = Math.min(legendTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value - band5 - axisMin)));
				bandBottom7 = Math.max(bandTop7, bandBottom7);
			}
			
			if (axisMin < value - band5)
			{
				bandDrawn8 = true;
				bandTop8 = bandBottom7;
				bandTop8 = Math.max(Math.min(legendTop, bandTop8), viewTop);
				
				bandBottom8 = Math.min(legendTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value - band10 - axisMin)));
				bandBottom8 = Math.max(bandTop8, bandBottom8);
			}
			
			if (axisMin < value - band10)
			{
				bandDrawn9 = true;
				bandTop9 = Math.max(viewTop, bandBottom8);
				bandTop9 = Math.min(legendTop, bandTop9);
				
				bandY16 = legendTop;
			}
			
		}
		
		//resample a double array to 10000 elements by linear interpolation,
		//filling the tail with the last element of the source
		public double[] resample10000(double[] sourceArray)
		{
			int i;
			double floorDouble, ceilDouble, startPos, currentPos;
			double increment;
			double[] returnArray;
			returnArray = new double[10000];
			double tempFloat0, tempFloat1, tempFloat;
			int sourceLength = sourceArray.length;
			increment =  sourceLength/(double)10000.0;
			for (i = 0; i < 10000; i++)
			{
				//move 'increments' elements in the source array
				currentPos = (double) i * increment;
				startPos = currentPos;
				floorDouble = (double) Math.floor(startPos);
				ceilDouble = floorDouble + 1.0;
				// Interpolation runs only while a next source element exists. From the last source
				// element on, the rest is filled with that element. A one-element source fills
				// everything with it. An empty source reaches index -1 and throws.
				if ((int)floorDouble < sourceLength - 1)
				{
					tempFloat0 = sourceArray[(int) floorDouble];
					tempFloat1 = sourceArray[(int) ceilDouble]
							- sourceArray[(int) floorDouble] ;
					tempFloat = tempFloat0 + tempFloat1
							* ((double)(currentPos - floorDouble));
					returnArray[i] = tempFloat;
				}
				else 
				{
					//fill the end of the returnArray with the last element of the sourceArray
					for (int i2 = i; i2 < returnArray.length; i2++)
						returnArray[i2] = sourceArray[sourceLength -1];
					break;
				}					
			}
			return returnArray;
		}
		
		//resample a double array to 100 elements by linear interpolation,
		//filling the tail with the last element of the source
		public double[] resample100(double[] sourceArray)
		{
			int i;
			double floorDouble, ceilDouble, startPos, currentPos;
			double increment;
			double[] returnArray;
			returnArray = new double[100];
			double tempFloat0, tempFloat1, tempFloat;
			int sourceLength = sourceArray.length;
			increment =  sourceLength/(double)100.0;
			for (i = 0; i < 100; i++)
			{
				//move 'increments' elements in the source array
				currentPos = (double) i * increment;
				startPos = currentPos;
				floorDouble = (double) Math.floor(startPos);
				ceilDouble = floorDouble + 1.0;
				// With 50 source values the increment is 0.5, so entry 3 lies halfway between
				// source[1] and source[2]. From entry 98 on, the result holds source[49]. With a
				// source longer than 100, points between samples are skipped, not averaged.
				if ((int)floorDouble < sourceLength - 1)
				{
					tempFloat0 = sourceArray[(int) floorDouble];
					tempFloat1 = sourceArray[(int) ceilDouble]
							- sourceArray[(int) floorDouble] ;
					tempFloat = tempFloat0 + tempFloat1
							* ((double)(currentPos - floorDouble));
					returnArray[i] = tempFloat;
				}
				else 
				{
					//fill the end of the returnArray with the last element of the sourceArray
					for (int i2 = i; i2 < returnArray.length; i2++)
						returnArray[i2] = sourceArray[sourceLength -1];
					break;
				}					
			}
			return returnArray;
		}
		
		//get a double from a big-endian byte array
		public double bytesToDouble(byte[] bytes)
		{
			// A null array gives -1. Otherwise at least 8 bytes are needed, and only the first 8
			// are read, most significant first. XOR onto the zero bits freed by the shift acts as
			// OR.
			if (bytes == null) return -1;
			long accum = 0;
			  for ( int i = 0; i < 8; i++ ) {
			        accum = (accum << 8) ^ (bytes[i] & 0xffL);
			    }
			  return Double.longBitsToDouble(accum);
		}
		
		//get an array of doubles from a byte array
		public double[] bytesToDoubles(byte[] bytes)
		{
			double[] doubleArray;
			int length;
			byte[] byteArray;
			// A null array or a length that is not a multiple of 8 gives null. An empty array
			// gives an empty result.
			if (bytes == null || (bytes.length % 8) != 0)
				return null;
			length = bytes.length;
			doubleArray = new double[length/8];
			byteArray = new byte[8];
			for (int i = 0; i < doubleArray.length; i++)
			{
				byteArray[0] = bytes[i*8 + 0];
				byteArray[1] = bytes[i*8 + 1];
				byteArray[2] = bytes[i*8 + 2];
				byteArray[3] = bytes[i*8 + 3];
				byteArray[4] = bytes[i*8 + 4];
				byteArray[5] = bytes[i*8 + 5];
				byteArray[6] = bytes[i*8 + 6];
				byteArray[7] = bytes[i*8 + 7];
				doubleArray[i] = bytesToDouble(byteArray);
			}
			return doubleArray; 
		}
		
		//get the byte array representation of a single double
		public byte[] doubleToBytes(double db)
		{
			// Raw bits keep NaN payloads. The bytes are written most significant first, so
			// bytesToDouble reads them back unchanged.
			long Bits = Double.doubleToRawLongBits(db);
			byte[] returnArray = new byte[8];
			for (int i = 7; i > 0; i--)
			{
				returnArray[i] = ((byte) Bits);
				Bits >>>= (byte) 8;
			}
			returnArray[0] = (byte) Bits;
			return returnArray;
		}
		
		//get the byte array representation of a double array
		public byte[] doublesToBytes(double[] input)
		{
			byte[] returnArray, tempArray;
			if (input == null) return null;
			int length = input.length;
			returnArray = new byte[length*8];
			for (int i = 0; i < length; i++)
			{
				tempArray = doubleToBytes(input[i]);
				System.arraycopy(tempArray, 0, returnArray, i*8, 8);
			}
			return returnArray;
		}
		
		public double[] buildHistogramSummary(double[] input, String mode)
		{
			Map hMap = new HashMap();
			//summary of the data: the representative value, a flag, and the 100 field averages
			double[] summaryArray, getField;
			//used to transform double values to int for making map
			int[] intArray;
			int arrayLength;
			double factor, maxField = 1.0;
			double maxKey = -1;
			arrayLength = input.length;
			intArray = new int[arrayLength];			
			factor = 0.0;
			
			//convert from a variable length array, to a 100 element array of the average of the data in the field
			//fill the field
			
			//scale factor per mode
			factor += ((mode.equals("cal")) ? 1 : (mode.equals("frequency")) ? 100 : 10);
			
			getField = new double[100];
			
			double mult = (double)arrayLength/(double)100.0;
			int currentField = 0;
			double currentData = 0.0;
			int dataCount = 0;
			
			
			for (int i = 0; i < arrayLength; i++)
			{
				
				// Rounding at the mode's resolution groups near values together. In the default
				// mode 1.234 becomes 12, and in "frequency" mode it becomes 123.
				intArray[i] = (int) Math.round(input[i] * factor);
				
				
				
				// An element belongs to field f while its index lies in [floor(f*mult),
				// floor((f+1)*mult)); otherwise it closes the current field and opens the next
				// one. With 1000 inputs, mult is 10 and field 3 holds indices 30 to 39. Fields
				// never reached stay 0 but still count in the mean below.
				if (i >= (int)(currentField * mult) && i < (int)((currentField+1) * mult))
				{
					currentData += input[i];
					dataCount++;
					
				}
				else
				{
					if (dataCount != 0)
					getField[currentField] = currentData/(double)dataCount;
					else getField[currentField] = currentData;
					
					currentData = input[i];
					dataCount = 1;
					currentField++;
					// Elements past field 99 are merged into the last field, not dropped.
					if (currentField > 99)
					{
						currentField = 99;
					}
				}
			}
			
			if (dataCount != 0)
				getField[currentField] = currentData/(double)dataCount;
				else getField[currentField] = currentData;
			
			//mean of the field averages
			double mean = 0.0, mean2;
			for (int i = 0; i < 100; i++)
			{
				mean += getField[i];
			}
			mean2 = mean/(double)100.0;
			
			
			//count each rounded value, tracking the most common one
			for (int i = 0; i < intArray.length; i++)
			{
				
				if (hMap.get(intArray[i]) != null)
				{
					hMap.put(intArray[i], (Integer)hMap.get(intArray[i]) + 1);
					if ((Integer)hMap.get(intArray[i]) > maxField)
					{
						maxField = (Integer)hMap.get(intArray[i]);
						maxKey = intArray[i];
					} 					
				}
				
				else hMap.put(intArray[i], 1);
				
			}
			
			double value = maxKey, tempDistance;
			double pushFloat = 0.0;
			// maxField starts at 1, so maxKey is only set by a value seen at least twice. Among
			// equal counts, the first value to reach the count wins. With no repeats the mean is
			// used.
			if (maxKey == -1 && maxField == 1) //no duplicates
			{
				value = mean2 * factor;
				// A flag of 1 means the mean was chosen and 0 means the most common value.
				// updateDisplay labels these as Average and MostCommon.
				pushFloat = 1.0;
			}
			
			//use the mean when the most common value differs too much from it
			tempDistance = mean2 * factor;
			if (mMFile.relativeDifference(maxKey, tempDistance) > 25/100.0)
			{
				value = tempDistance;
				pushFloat = 1.0;
			}
			
			//below the limit of the field averages, the mean is used as well
			if (value < mMFile.lowerLimit(getField) * factor)
			{
				pushFloat = 1.0;
				value = tempDistance;
			}
			
			//assemble summary
			summaryArray = new double[2 + 100];
			// The value was worked in scaled units and is scaled back here. A mean of 2.5 in the
			// default mode is 25 scaled and is stored as 2.5.
			summaryArray[0] = value /factor;
			summaryArray[1] = pushFloat;
			System.arraycopy(getField, 0, summaryArray, 2, 100);
			
			return summaryArray;
		}
		
		
		public double[] buildBaselineSummary(double[] input, String mode)
		{
			Map hMap = new HashMap();
			//summary of the data: the representative value, a flag, and the 100 field averages
			double[] summaryArray, getField;
			//used to transform double values to int for making map
			int[] intArray;
			int arrayLength;
			double factor, maxField = 1.0;
			double maxKey = -1;
			arrayLength = input.length;
			intArray = new int[arrayLength];			
			factor = 0.0;
			
			//convert from a variable length array, to a 100 element array of the average of the data in the field
			//fill the field
			
			//scale factor per mode
			factor += ((mode.equals("cal")) ? 1 : (mode.equals("frequency")) ? 100 : 10);
			
			getField = new double[100];
			
			double mult = (double)arrayLength/(double)100.0;
			int currentField = 0;
			double currentData = 0.0;
			int dataCount = 0;
			
			//saturated once more than 23 values in one field differ from the baseline
			saturated = false;
			double dmay = 0.0;
			int treat1 = 0;
			// Outside "cal" mode, values are compared against 0.
			if (mode.equals("cal")) dmay = baseline2;
			
			for (int i = 0; i < arrayLength; i++)
			{
				
				intArray[i] = (int) Math.round(input[i] * factor);
				
				
				
				// Same field rule as buildHistogramSummary. The element that opens a new field
				// resets treat1 and is not itself counted toward saturation.
				if (i >= (int)(currentField * mult) && i < (int)((currentField+1) * mult))
				{
					if (saturated == false && input[i] != dmay)
					{
						treat1 += 1;
						// Once set, saturated stays true for the rest of the call, because the
						// check above is skipped. It needs more than 23 differing values inside a
						// single field.
						if (treat1 > 23) saturated = true;
					}
					currentData += input[i];
					dataCount++;
					
				}
				else
				{
					if (dataCount != 0)
					getField[currentField] = currentData/(double)dataCount;
					else getField[currentField] = currentData;
					
					currentData = input[i];
					dataCount = 1;
					treat1 = 0;
					currentField++;
					if (currentField > 99)
					{
						currentField = 99;
					}
				}
			}
			
			if (dataCount != 0)
				getField[currentField] = currentData/(double)dataCount;
				else getField[currentField] = currentData;
			
			//mean of the field averages
			double mean = 0.0, mean2;
			for (int i = 0; i < 100; i++)
			{
				mean += getField[i];
			}
			mean2 = mean/(double)100.0;
			
			
			//count each rounded value, tracking the most common one
			for (int i = 0; i < intArray.length; i++)
			{
				
				if (hMap.get(intArray[i]) != null)
				{
					hMap.put(intArray[i], (Integer)hMap.get(intArray[i]) + 1);
					if ((Integer)hMap.get(intArray[i]) > maxField)
					{
						maxField = (Integer)hMap.get(intArray[i]);
						maxKey = intArray[i];
					} 					
				}
				
				else hMap.put(intArray[i], 1);
				
			}
			
			double value = maxKey, tempDistance;
			double pushFloat = 0.0;
			if (maxKey == -1 && maxField == 1) //no duplicates
			{
				value = mean2 * factor;
				pushFloat = 1.0;
			}
			
			//use the mean when the most common value differs too much from it
			tempDistance = mean2 * factor;
			if (mMFile.relativeDifference(maxKey, tempDistance) > 25/100.0)
			{
				value = tempDistance;
				pushFloat = 1.0;
			}
			
			//below the limit of the field averages, the mean is used as well
			if (value < mMFile.lowerLimit(getField) * factor)
			{
				pushFloat = 1.0;
				value = tempDistance;
			}
			
			//assemble summary
			summaryArray = new double[2 + 100];
			summaryArray[0] = value /factor;
			summaryArray[1] = pushFloat;
			System.arraycopy(getField, 0, summaryArray, 2, 100);
			
			return summaryArray;
		}
		
		public void renderPixels(double[] pixelMap, double averageValue, 
				String mode)
		{
			// pixelMap needs at least 10000 entries and Y1B room for 10000.
			System.arraycopy(pixelMap, 0, Y1B, 0, 10000);
			double SimpleUnit, SmallRange, MediumRange, LongRange, MaxRange;
			
			SimpleUnit = 0.05;
			
			SmallRange = 0.15;
		    MediumRange = 0.25;
		    LongRange = 0.5;
		    MaxRange = 10.0;
			
			//band widths per mode
			if (mode.equals("cal"))
			{
				SimpleUnit = averageValue * 0.0416;
				SmallRange = 3.0 * SimpleUnit;
			    MediumRange = 5.0 * SimpleUnit;
			    LongRange = 10.0 * SimpleUnit;
			    MaxRange = 4000.0; //Cal
			}
			else if (mode.equals("steplength"))
			{
				SimpleUnit = 1.0;
				SmallRange = 3.0;
			    MediumRange = 5.0;
			    LongRange = 10.0;
			    MaxRange = 400.0;
			    
				if (unitSystem == 0)
				{
					SimpleUnit = 1.0;
					SmallRange = 3.0;
				    MediumRange = 5.0;
				    LongRange = 10.0;
				    MaxRange = 400.0;
				}
				else
				{
					SimpleUnit = 0.3937;
					SmallRange = 1.1811;
				    MediumRange = 1.9685;
				    LongRange = 3.937;
				    MaxRange = 157.48031;
				}
			}
			
			else if (mode.equals("velocity"))
			{
				SimpleUnit = 0.05 * averageValue;
				SmallRange = 3.0 * SimpleUnit;
			    MediumRange = 5.0 * SimpleUnit;
			    LongRange = 10.0 * SimpleUnit;
			    MaxRange = 10.0;
				
				if (unitSystem == 0)
				{
					MaxRange = 64.37376;
				}
				else
				{
					MaxRange = 40.0;
				}
			}		
			
			
		    //colour each pixel by how far it lies above or below the average
			for (int i = 0; i < bitmapWidth * bitmapHeight; i++)
			{
				if (Math.abs(pixelMap[i] - averageValue) < SimpleUnit)
					pix[i] = colors[4];
				else if (SimpleUnit <= (pixelMap[i] - averageValue) 
						&& (pixelMap[i] - averageValue) < SmallRange)
					pix[i] = colors[3];
				else if (SmallRange <= (pixelMap[i] - averageValue) 
						&& (pixelMap[i] - averageValue) < MediumRange)
					pix[i] = colors[2];
				else if (MediumRange <= ((pixelMap[i] - averageValue)) 
						&& ((pixelMap[i] - averageValue)) < LongRange)
					pix[i] = colors[1];
				else if (LongRange
						<= ((pixelMap[i] - averageValue)) 
						&& ((pixelMap[i] - averageValue)) < MaxRange)
					pix[i] = colors[0];
				
				
				else if (SimpleUnit <= (averageValue- pixelMap[i]) 
						&& (averageValue- pixelMap[i]) < SmallRange)
					pix[i] = colors[5];
				else if (SmallRange <= (averageValue- pixelMap[i]) 
						&& (averageValue- pixelMap[i]) < MediumRange)
					pix[i] = colors[6];
				
				else if (MediumRange <= (averageValue- pixelMap[i]) 
						&& (averageValue- pixelMap[i]) < LongRange)
					pix[i] = colors[7];
				else if (LongRange
						<= (averageValue- pixelMap[i]) 
						&& (averageValue- pixelMap[i]) < MaxRange)
					pix[i] = colors[8];
				
				else pix[i] = 0xffffff;
				
			}
			// Android's setPixels requires a mutable bitmap of at least bitmapWidth by
			// bitmapHeight.
			backBitmap.setPixels(pix, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		} //renderPixels
	

        Date baseDate;
        int activityMode;
        double cadence2;
        long uMARealTime;
        long currentTimeCalc;
        double[] bufferA; // velocity
         // cadence
        double[] bufferC;
        double[] bufferD; // calories
        double[] bufferE; // step length
        int buffCursor6;
        double[] stepLengthHistory;
        double[] velocityHistory;
        int savedSteps5;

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
            summaryFirstStat = historyValues[hlength + 1];
            summarySecondStat = historyValues[hlength + 2];
            summaryThirdStat = historyValues[hlength + 3];
            mAveCal = historyValues[hlength + 4];
            mAveMET = historyValues[hlength + 5];
            mAveAccel = historyValues[hlength + 6];
            mAveHR = historyValues[hlength + 7];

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

            calendar3 = new GregorianCalendar();

        }


        public void stopRecording() {
            displayMode = 0;

            currentTimeCalc = System.nanoTime();
            // Integer division truncates elapsed nanoseconds to whole seconds, so 125.9 s becomes
            // 125.
            mSessionMinutes = (currentTimeCalc - uMARealTime) / 1000000000L;

            baseTime = mSessionMinutes;

            summaryFirstStat = mActiveMinutes;
            // Strides are doubled into steps and rounded. For example, 50.3 strides gives 101
            // steps.
            summarySecondStat = Math.round(stepCount * 2.0);
            summaryThirdStat = calories;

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

            calendar3 = new GregorianCalendar();
            baseDate = calendar3.getTime();

        }

        public void saveRecording(String nPF) {

            displayMode = 0;
            currentTimeCalc = System.nanoTime();
            mSessionMinutes = (currentTimeCalc - uMARealTime) / 1000000000L;

            baseTime = mSessionMinutes;
            summaryFirstStat = mActiveMinutes;
            summarySecondStat = Math.round(stepCount * 2.0);
            summaryThirdStat = calories;

            savedSteps5 = buffCursor6;

            // With no samples, nothing is drawn but the totals and timestamp are still updated.
            if (buffCursor6 > 0) {

                double bBTLength[] = new double[10000];
                double bBTSummary[] = new double[102];

                if (nPF.equals("frequency")) {

                    double latestBDC[] = new double[buffCursor6];
                    System.arraycopy(gu237, 0, latestBDC, 0, buffCursor6);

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

            calendar3 = new GregorianCalendar();
            baseDate = calendar3.getTime();

        }


        public void restoreDayState(String p2, String year, String month, String day, boolean isAdd) {
            displayMode = 2;

            double tA5[] = readStoredValues(year, month, day);

            // Stored values are added to the running totals only on the first adding call after
            // bootUpComplete is set, and the flag is then cleared. Later calls, including adding
            // ones, overwrite the totals with the stored values.
            if (isAdd && liveDataLoading) {

                baseTime += tA5[0];
                summaryFirstStat += tA5[1];
                summarySecondStat += tA5[2];

                summaryThirdStat += tA5[3];
                liveDataLoading = false;
            } else {
                baseTime = tA5[0];
                summaryFirstStat = tA5[1];
                summarySecondStat = tA5[2];

                summaryThirdStat = tA5[3];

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
            summaryFirstStat += Math.min(Math.max(0.0, currentLocTT / 3600.0 * baseline2), baseline2 * 24.0);

            double latestD1Buffer[] = new double[10000];
            double h1Buffer2[] = new double[102];

            // These series are drawn as stored, with no unit conversion. A null history leaves
            // zero-filled buffers.
            if (p2.equals("cal")) {
                if (plotSeriesB != null) {
                    latestD1Buffer = resample10000(plotSeriesB);
                    h1Buffer2 = buildBaselineSummary(plotSeriesB, p2);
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

                if (plotSeriesA != null) {
                    latestD1Buffer = resample10000(plotSeriesA);
                    h1Buffer2 = buildBaselineSummary(plotSeriesA, p2);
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

                if (plotSeriesA != null) {
                    latestD1Buffer = resample10000(plotSeriesA);
                    h1Buffer2 = buildBaselineSummary(plotSeriesA, p);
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
                if (plotSeriesB != null) {

                    latestD1Buffer = resample10000(plotSeriesB);
                    h1Buffer2 = buildBaselineSummary(plotSeriesB, p);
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
            mSessionMinutes = (currentTimeCalc - uMARealTime) / 1000000000L;

            // more than 120 seconds and at least 100 steps
            if (mSessionMinutes > 120L && Math.round(stepCount * 2.0) > 99L) {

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
            if (gu207) {
                bufferA[buffCursor6] = 0.0;
                gu237[buffCursor6] = 0.0;
                bufferC[buffCursor6] = 0.0;
                bufferE[buffCursor6] = 0.0;
                bufferD[buffCursor6] = baseline2;
            } else {
                bufferA[buffCursor6] = gu228;
                gu237[buffCursor6] = cadence2;
                bufferC[buffCursor6] = activityMode;
                bufferE[buffCursor6] = stepLength;
                bufferD[buffCursor6] = gu229;
            }
        }

    

        // Session Values
        double mActiveMinutes;
        long mSessionMinutes;
        // Buffers
        // Session averages
        double mAveCal;
        double mAveMET;
        double mAveAccel;
        double mAveHR;
        NumberFormat nf;

        /**
         * Saves the session only when at least one sample was recorded. Exceptions are printed and
         * never thrown, so a failed save leaves the session fields unchanged.
         */
        public void saveSession(boolean showAfterSave) {
            int count = buffCursor6;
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
                    String curMinutes = formatMinutes();

                    // copy the filled part of each buffer
                    double[] cal = new double[count];
                    System.arraycopy(bufferA, 0, cal, 0, count);
                    double[] accel = new double[count];
                    System.arraycopy(gu237, 0, accel, 0, count);
                    double[] pace = new double[count];
                    System.arraycopy(bufferC, 0, pace, 0, count);
                    double[] met = new double[count];
                    System.arraycopy(bufferD, 0, met, 0, count);
                    double[] hr = new double[count];
                    System.arraycopy(bufferE, 0, hr, 0, count);
                    mAveCal = averageNonZero(cal);
                    mAveMET = averageNonBaseline(met);
                    mAveAccel = averageNonZero(accel);
                    mAveHR = averageNonZero(hr);

                    // session data is stored as binary in a zip entry
                    byte[] data = doublesToBytes(packSettings(cal, accel, pace, mSessionMinutes, mActiveMinutes,
                            Math.round(stepCount * 2.0), calories, mAveCal, mAveMET, mAveAccel, mAveHR));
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
                                    + Math.round(stepCount * 2.0) + "_" + Math.round(calories * 10000.0) / 10000.0 + "_"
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
                                        + (Integer.parseInt(tok[3]) + Math.round(stepCount * 2.0)) + "_"
                                        + Math.round((Double.parseDouble(tok[4]) + calories) * 10000.0) / 10000.0 + "_"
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
                                        + Math.round(stepCount * 2.0) + "_" + Math.round(calories * 10000.0) / 10000.0 + "_"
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
                    cachedFolder = sessionYear;
                    cachedSubfolder = sessionMonth;
                    cachedFileName = sessionDay + "_" + curMinutes + ".zip";
                    // Reopens the zip just written, using the same folder, subfolder and name
                    // pieces as zipName.
                    loadRecording("cal", cachedFolder, cachedSubfolder, cachedFileName);
                    unitLabel = mBView.this.getContext().getString(R.string.CalPerH);
                    chartCursor = 0;
                    // Drops decimals once chart values reach 1000, which keeps the labels short.
                    nf.setMaximumFractionDigits(axisMax >= 1000.0 ? 0 : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    

        Calendar calendar3;
        // Tracking
        // Profile
        // Setup
        boolean useDayMonthYear;
        boolean useYearMonthDay;
        boolean useMonthDayYear;
        boolean use24HourFormat;
        boolean needsActivityPermission;
        boolean hasStoragePermission;

        float touchX;
        public Date parseTimeStamp() {
            // Characters 3 to 10 of cachedFileName must be HH_mm_ss. A name shorter than 11
            // characters throws here, outside the try, and a parse failure returns null.
            String timeString = cachedFileName.substring(3, 11);
            Date time2102 = null;
            // The fixed en-US locale makes the parse independent of the device locale.
            SimpleDateFormat timeFormat2112=new SimpleDateFormat("HH_mm_ss",new Locale("en","US"));
            try {
                time2102 = timeFormat2112.parse(timeString);
            } catch (Exception e) {}
            return time2102;
        }

        public double averageNonBaseline(double[] values) {
            double sum2132 = 0.0;
            int count = 0;


            for (double val : values) {
                // Entries equal to baseline2 are skipped. An empty array, or one where every entry
                // is skipped, returns baseline2.
                if (val != baseline2) {
                    sum2132 += val;
                    count++;
               }



            }
            if (count != 0)
                return sum2132 / count;

            return baseline2;
        }
        public int indexForPosition(int length, float binWidth) {
            float leftEdge = graphLeft - binWidth / 4.0f;
            float rightEdge = graphRight + binWidth / 4.0f;
            // The touch span is widened by a quarter bin on each side, mapped linearly, then
            // clamped to 0..length-1. For example, graphLeft 100, graphRight 500 and binWidth 40
            // give edges 90 and 510. With length 24, a touch at 300 gives 210*24/420 = 12.
            int i = (int) ((touchX - leftEdge) * length / (rightEdge - leftEdge));

            if (i > length - 1)
                i = length - 1;
            if (i < 0)
                i = 0;
            return i;
        }

        public String formatTimeLabel(int horLine) {
            if (displayMode == 0) {
                // calendar3 is shared and reset from baseDate on each call, so both must be set
                // first.
                calendar3.setTime(baseDate);
            // horLine runs on a 0..9999 scale: 9999 labels baseDate itself, and 0 labels baseDate
            // minus baseTime seconds. For example, baseTime 3600 and horLine 4999 give
            // 5000*3600/9999 ≈ 1800.18, so the label is 1800 seconds back.
            double baseTime2 = 9999 - horLine;
            double decimalTime2 = baseTime * baseTime2 / 9999.0;
            int roundedTime = (int)Math.round(decimalTime2);
            calendar3.add(Calendar.SECOND, -roundedTime);

            Date labelTime=calendar3.getTime();
            // 24-hour labels use a fixed en-US pattern; otherwise the device's medium time format
            // is used.
            if (use24HourFormat == true ){
                    SimpleDateFormat timeFormat2285=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                 return timeFormat2285.format(labelTime);
            }
            return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(labelTime);
            }
            else if (displayMode == 1) {
                calendar3.setTime(baseDate);
                // Same scaling as mode 0.
                double minutes = 9999 - horLine;
                double baseTime2 = baseTime * minutes / 9999.0;
                int decimalTime = (int)Math.round(baseTime2);
                calendar3.add(Calendar.SECOND, -decimalTime);
                Date labelTime=calendar3.getTime();
                if (use24HourFormat == true ){
                    SimpleDateFormat timeFormat2310=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                    return timeFormat2310.format(labelTime);
                }
                return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(labelTime);
            }
            else if (displayMode == 2) {
                // Counts back from the last second of today by the scaled bin width
                Calendar labelTime2=new GregorianCalendar();
                labelTime2.set(Calendar.HOUR_OF_DAY,23);
                labelTime2.set(Calendar.MINUTE,59);
                labelTime2.set(Calendar.SECOND,59);
                // The full span is 2500*binWidth seconds, rounded before the horLine scaling. For
                // example, binWidth 1.0 and horLine 0 step back 2500 seconds, to 23:18:19.
                double binsSec = 2500.0*secondsPerSlot;
                int binsInt = (int)Math.round(binsSec);
                double backDecimal = (9999 - horLine) * binsInt;
                double backDecimal3 = backDecimal/9999.0;
                int backInt2 = (int)Math.round(backDecimal3);
                labelTime2.add(Calendar.SECOND, -backInt2);
                Date labelTime=labelTime2.getTime();
                if (use24HourFormat == true ){
                    SimpleDateFormat timeFormat2336=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                    return timeFormat2336.format(labelTime);
                }
                return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(labelTime);
            }

            // Modes other than 0, 1 and 2 get an empty label.
            return "";
        }



        public String formatMinutes() {
            double minutes = mSessionMinutes;
            minutes /= 60.0;
            // Rounds to the nearest minute and pads to three digits, so 89 seconds give 1.48 and
            // then "001". 1000 or more minutes after rounding show as "999".
            int roundedMinutes = (int)Math.round(minutes);
            if (roundedMinutes < 10)
                return "00" + roundedMinutes;
            if (roundedMinutes < 100)
                return "0" + roundedMinutes;
            if (roundedMinutes < 1000)
                return "" + roundedMinutes;
            return "999";
        }

        public boolean isBatteryOptimized(Context context) {
            // Battery optimization does not exist before API 23, so it is reported as off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return false;
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            boolean ignoreBatteryOptimizations = false;
            try {
                ignoreBatteryOptimizations = pm.isIgnoringBatteryOptimizations(context.getPackageName());
            } catch (Exception e) {}
            // If the query throws, the app is treated as optimized.
            return !ignoreBatteryOptimizations;
        }

        public void checkPermissions() {
            // Before Android 10, activity recognition is not a runtime permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                needsActivityPermission = false;
            else
                needsActivityPermission = (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED);

            isBatteryOptimized = isBatteryOptimized(mContext);
            hasStoragePermission = MainActivity.hasStoragePermission(getContext());
        }

        public double averageNonZero(double[] values) {
            double sum2164 = 0.0;
            int count = 0;
            for (double val : values) {
                if (val != 0) {
                    sum2164 += val;
                    count++;
                }
            }
            // Zeros are skipped, and an empty or all-zero array gives 0.0.
            return count != 0 ? (sum2164 / count) : 0.0;
        }

        // Active part of the elapsed time at the scaled rate, the rest at the resting rate
        public double computeCalories(int stepsInterval, double stride, int currentHour, int currentMinute) {

            // A zero stride would divide by zero below, so 1.80 is used instead. Strides above
            // 2.495 count as running.
            if (stride == 0) stride = 1.80;
            boolean isRunning= (stride > 2.495);
            double speedrate = calorieBurn(stride, isRunning ? 1 : 0);
            // The factor 2.236936292 converts metres per second to miles per hour. The multiplier
            // is linear in speed, with separate lines for running, walking under 3.5 mph and
            // faster walking; a 3.0 mph walk gives 1 + 0.7663*3.0 ≈ 3.30.
            double speedmPh = speedrate * stride * 2.236936292; // mPh
            double scalor2;
            if (isRunning) {
                scalor2 = 1.53;
                scalor2 *= speedmPh;
                scalor2 += 1.0;
            }  else {
                if (speedmPh < 3.5) {
                    scalor2 = 0.7663;
                    scalor2 *= speedmPh;
                    scalor2 += 1.0;
                } else {
                    scalor2 = 2.642;
                    scalor2 *= speedmPh;
                    scalor2 -= 5.69;
                }
            }
            // dailyAverage/24 is the hourly rate scaled by the activity multiplier; dividing by
            // 3600 below makes it per second.
            double totalJoulesNormal = (dailyAverage/24.0) * scalor2;
            // Steps divided by stride, used below as active seconds.
            double caloriesSpent = (double)stepsInterval / (double) stride;
            double joulesSpent = totalJoulesNormal * caloriesSpent / 3600.0;
            // With the values the caller passes (minute and second), this is seconds into the
            // current hour minus active seconds, floored at zero. For example, 1800 steps at
            // stride 1.8 give 1000 active seconds. At 30:00 into the hour, the other 800 seconds
            // count at baseline2/3600 per second.
            double caloriesSpentWalking = Math.max(0.0, (double)currentHour * 60.0 + (double)currentMinute - caloriesSpent);
            joulesSpent += baseline2 * caloriesSpentWalking / 3600.0;
        return joulesSpent;
    }
        public double computeHourValue(int steps, double userStride, int mode) {
            // Mode 1 gives active seconds, mode 2 gives scaledRate*steps/1000 and mode 3 gives the
            // hour's total; any other mode gives 0.0. A zero stride becomes 1.8.
            if (mode == 1) {
                userStride = (userStride == 0.0) ? 1.8 : userStride;
                double outputValue = steps / userStride;
                return outputValue;
            }

            if (mode == 2) {
                userStride = (userStride == 0.0) ? 1.8 : userStride;
                boolean isRunning=(userStride > 2.495);
                double speedrate = calorieBurn(userStride, isRunning ? 1 : 0);
                double outputValue = speedrate * (double) steps / 1000.0;
                return outputValue;
            }

            if (mode == 3) {
                userStride = (userStride == 0.0) ? 1.8 : userStride;
                double scalor2 = 1.0;
                boolean isRunning=(userStride > 2.495);
                double speedrate = calorieBurn(userStride, isRunning ? 1 : 0);
                double speedmPh = speedrate * userStride * 2.236936292; // mPh
                double totalJoulesNormal = 0.0;
                double totalJoulesWalking = 0.0;

                if (isRunning) {
                    scalor2 = 1.53;
                    scalor2 *= speedmPh;
                    scalor2 += 1.0;
                }  else {
                    if (speedmPh < 3.5) {
                        scalor2 = 0.7663;
                        scalor2 *= speedmPh;
                        scalor2 += 1.0;
                    } else {
                        scalor2 = 2.642;
                        scalor2 *= speedmPh;
                        scalor2 -= 5.69;
                    }
                }

                totalJoulesNormal = (dailyAverage/24.0) * scalor2;
                totalJoulesWalking = (double)steps / (double) userStride;
                totalJoulesWalking *= totalJoulesNormal;
                totalJoulesWalking /= 3600.0;

                // The hour is taken as 3600 seconds: active seconds at the activity rate, the rest
                // at baseline2 per hour. With no steps the result is exactly baseline2, the value
                // loadHourlyData uses for empty hours.
                double totalJoulesResting = baseline2 * Math.max(0.0, 3600.0 - (double)steps / (double) userStride);
                totalJoulesResting /= 3600.0;
                double totalJoules = totalJoulesWalking + totalJoulesResting;
                return totalJoules;
            }
            return 0.0;

        }
        public String formatDateLabel(int horLine) {
            Calendar labelTime2=new GregorianCalendar();
            // A custom date replaces today unless dateLocked is set. month is zero-based as
            // Calendar expects, and the time of day stays the current one.
            if (date_set && ! date_moved)
                labelTime2.set(year, month,day);
            Locale locale444b=new Locale("en","US");
            // The explicit-format flags from detectLocaleFormat win, checked day-month-year first;
            // otherwise the device's medium date format is used.
            if (useDayMonthYear || useYearMonthDay || useMonthDayYear) {

                DateFormat labelTime2370;
                if (useDayMonthYear)
                    labelTime2370=new SimpleDateFormat("dd/MM/yyyy",locale444b);
                else if (useYearMonthDay)
                    labelTime2370=new SimpleDateFormat("yyyy/MM/dd",locale444b);
                else // MonthDayYear
                    labelTime2370=new SimpleDateFormat("MM/dd/yyyy",locale444b);

                // Mode 3 has seven labels, with horLine 6 being today. Mode 4 has thirty, with
                // horLine 29 being today.
                if (displayMode==3) {
                    labelTime2.add(Calendar.DATE, -(6-horLine));
                    Date forthisday=labelTime2.getTime();
                return labelTime2370.format(forthisday);
                }
                else if (displayMode==4) {
                    labelTime2.add(Calendar.DATE, -(29-horLine));
                    Date monthday=labelTime2.getTime();
                    return labelTime2370.format(monthday);
                }
                else if (displayMode==5) {
                    // Mode 5 labels seven-day ranges that end 7*(11-horLine) days back, so horLine
                    // 11 covers six days ago through today.
                    labelTime2.add(Calendar.DATE, -7*(11-horLine));
                    Date weekday=labelTime2.getTime();
                    String datger=labelTime2370.format(weekday);
                    labelTime2.add(Calendar.DATE,-6);
                    Date weekday2=labelTime2.getTime();
                    return labelTime2370.format(weekday2)+" - "+datger;
                }
                else if (displayMode==6) {
                    // Modes 6 and 7 label 30-day ranges, stepping back 30 days per line; mode 6
                    // has 12 lines and mode 7 has thirty.
                    labelTime2.add(Calendar.DATE, -30*(11-horLine));
                    Date weekday=labelTime2.getTime();
                    String datger=labelTime2370.format(weekday);
                    labelTime2.add(Calendar.DATE, -29);
                    Date weekday2=labelTime2.getTime();
                    return labelTime2370.format(weekday2)+" - "+datger;
                }
                else if (displayMode==7) {
                    labelTime2.add(Calendar.DATE,-30*(29-horLine));
                    Date weekday=labelTime2.getTime();
                    String datger=labelTime2370.format(weekday);
                    labelTime2.add(Calendar.DATE, -29);
                    Date weekday2=labelTime2.getTime();
                    return labelTime2370.format(weekday2)+" - "+datger;
                }
            }

            if (displayMode==3) {
                labelTime2.add(Calendar.DATE, -(6-horLine));
                Date forthisday=labelTime2.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(forthisday);
            }
            else if (displayMode==4) {
                labelTime2.add(Calendar.DATE, -(29-horLine));
                Date monthday=labelTime2.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(monthday);
            }
            else if (displayMode==5) {
                labelTime2.add(Calendar.DATE, -7*(11-horLine));
                Date weekday=labelTime2.getTime();
                String datger=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelTime2.add(Calendar.DATE,-6);
                Date weekday2=labelTime2.getTime();

                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday2)+" - "+datger;
            }
            else if (displayMode==6) {
                labelTime2.add(Calendar.DATE, -30*(11-horLine));
                Date weekday=labelTime2.getTime();
                String datger=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelTime2.add(Calendar.DATE, -29);
                Date weekday2=labelTime2.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday2)+" - "+datger;
            }
            else if (displayMode==7) {
                labelTime2.add(Calendar.DATE,-30*(29-horLine));
                Date weekday=labelTime2.getTime();
                String datger=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelTime2.add(Calendar.DATE, -29);
                Date weekday2=labelTime2.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday2)+" - "+datger;
            }

            // Other modes get an empty label.
            return "";
        }

        public void detectLocaleFormat() {
            // Each list is matched by prefix against the full locale string, and the first
            // matching list decides. This method only sets flags to true, so it never undoes an
            // earlier match.
            String locale78xf = Locale.getDefault().toString();
            // Locales using dd/mm/yyyy date format
            String[] aa=new String[20];
            aa[0]="az";
            aa[1]="bn";
            aa[2]="bs";
            aa[3]="gl";
            aa[4]="gu";
            aa[5]="hy";
            aa[6]="is";
            aa[7]="ka";
            aa[8]="kk";
            aa[9]="km";
            aa[10]="kn";
            aa[11]="lo";
            aa[12]="mk";
            aa[13]="mr";
            aa[14]="my";
            aa[15]="no";
            aa[16]="pa";
            aa[17]="sq";
            aa[18]="te";
            aa[19]="uz";
            for (String asd: aa)
                if (locale78xf.startsWith(asd)) {
                    useDayMonthYear=true;
                    use24HourFormat=true;
                    return;
                }
            // Locales using yyyy/mm/dd date format
            String[] bb=new String[4];
            bb[0]="eu";
            bb[1]="mn";
            bb[2]="si";
            bb[3]="ta";
            for (String bas: bb)
                if (locale78xf.startsWith(bas)) {
                    useYearMonthDay=true;
                    use24HourFormat=true;
                    return;
                }
            // Locales using mm/dd/yyyy date format
            String[] dd=new String[5];
            dd[0]="ky";
            dd[1]="ml";
            dd[2]="ne";
            dd[3]="tl";
            dd[4]="ur";
            for (String dad: dd) {
                if (locale78xf.startsWith(dad)) {
                    useMonthDayYear = true;
                    use24HourFormat = true;
                }
            }
        }

        public double[] loadHourlyData(int metric) {
            // There are thirty slots, but only indices 0 to 23 are ever written; the rest stay 0.
            double[] values2345 = new double[30];
            Locale locale2349 = new Locale("en","US");
            // The fixed en-US dd/MM/yyyy pattern puts the day at 0-2, the month at 3-5 and the
            // year from 6 on, which the substrings rely on. The file read is
            // filesDir/year/month/s_month_year.txt.
            String date2350 = new SimpleDateFormat("dd/MM/yyyy", locale2349).format(selectedDate.getTime());
            String mon2350 = date2350.substring(3,5);
            String ye2350 = date2350.substring(6);
            String da2351 = date2350.substring(0,2);
            File monthFolder2352;
            BufferedReader sensorReader = null;
            monthFolder2352 = new File(mContext.getFilesDir() + File.separator + ye2350 + File.separator + mon2350);
            try {
                if (monthFolder2352.exists()) {
                    String fileName2355 = "s_" + mon2350 + "_" + ye2350 + ".txt";
                    File file2356 = new File(monthFolder2352, fileName2355);
                    if (file2356.exists()) {
                        sensorReader = new BufferedReader(new FileReader(file2356));
                        String line2359;
                        while ((line2359 = sensorReader.readLine()) != null) {
                            // Each line is day_hour_steps_stride, and the stride is parsed only
                            // when metric is not 0. A later line for the same day and hour
                            // overwrites an earlier one. A malformed line ends the read but keeps
                            // the hours already filled.
                            String[] parts2361 = line2359.split("_");
                            boolean ac2361 = da2351.equals(parts2361[0]);
                            if (ac2361) {
                                int hourOfDay2362 = Integer.parseInt(parts2361[1]);
                                int hind = 23 - hourOfDay2362;
                                // Clamping keeps an out-of-range hour in the file inside indices
                                // 0..23.
                                hind = Math.max(0, hind);
                                hind = Math.min(23, hind);
                                int steps = Integer.parseInt(parts2361[2]);
                                if (metric == 0)
                                    values2345[hind] = steps;  // steps
                                else {
                                    double stride = Double.parseDouble(parts2361[3]);
                                    double computationValue = computeHourValue(steps, stride, metric);
                                    values2345[hind] = computationValue;
                                }
                            }
                        }
                    }
                }
            } catch (Exception exception2347) {
                exception2347.printStackTrace();
            } finally {
                try {
                    if (sensorReader != null)
                        sensorReader.close();
                } catch (Exception exception2347) {
                    exception2347.printStackTrace();
                }
            }
            if (metric == 3) { // empty hours are filled with the resting value
                Calendar dayCalendar2443 = new GregorianCalendar();
                if (dayCalendar2443.get(Calendar.DATE) == selectedDate.get(Calendar.DATE) &&
                        dayCalendar2443.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
                        dayCalendar2443.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) {
                        // determine current hour and minute
                    int hour2446 = dayCalendar2443.get(Calendar.HOUR_OF_DAY);
                    int minute2447 = dayCalendar2443.get(Calendar.MINUTE);
                    int second2447 = dayCalendar2443.get(Calendar.SECOND);

                        // Only today's past hours are filled with the resting value. A zero there
                        // means no line was found for that hour.
                        for (int hour2451 = 0; hour2451 < hour2446; hour2451++) {
                            int i = 23 - hour2451;
                            if (values2345[i] == 0)
                                values2345[i] = baseline2;
                        }
                    // Hours are stored newest first at index 23 - hour, so 14:xx lands in index 9.
                    // Hours after the current one stay 0.
                    int h = 23 - hour2446;
                    // An hour holding exactly baseline2 counts as having no steps, the same as 0.
                    if (values2345[h] != 0 && values2345[h] != baseline2) { // current hour
                        int steps = 0;
                        double stride = 1.8;
                        try {
                            if (monthFolder2352.exists()) {
                                String fileName2355 = "s_" + mon2350 + "_" + ye2350 + ".txt";
                                File file2356 = new File(monthFolder2352, fileName2355);
                                if (file2356.exists()) {
                                    sensorReader = new BufferedReader(new FileReader(file2356));
                                    String line2359;
                                    while ((line2359 = sensorReader.readLine()) != null) {
                                        String[] parts2361 = line2359.split("_");
                                        boolean ac2361 = da2351.equals(parts2361[0]);
                                        if (ac2361 && hour2446 == Integer.parseInt(parts2361[1])) {
                                            steps = Integer.parseInt(parts2361[2]);
                                            stride = Double.parseDouble(parts2361[3]);
                                        }
                                    }
                                }
                            }
                        } catch (Exception exception2347) {
                            exception2347.printStackTrace();
                        } finally {
                            try {
                                if (sensorReader != null)
                                    sensorReader.close();
                            } catch (Exception exception2347) {
                                exception2347.printStackTrace();
                            }
                        }
                        // The first pass stored a full-hour value for this hour. The file is read
                        // again for this hour's raw steps and stride, so the hour is recomputed
                        // only up to now. Minute and second are passed in the hour and minute
                        // slots, so computeCalories works with the seconds elapsed in the current
                        // hour.
                        values2345[h] = computeCalories(steps, stride, minute2447, second2447);
                    } else {
                        // Seconds elapsed in the current hour. At 14:30:00 this is 1800, which
                        // gives half of baseline2.
                        double caloriesSpentWalking = (double)minute2447 * 60.0 + (double)second2447; // total time
                        values2345[h] = baseline2 * caloriesSpentWalking / 3600.0; // calories spent just resting
                    }
                } else {
                    // On days other than today, every hour without data gets the resting value.
                    for (int hour2446 = 0; hour2446 < 24; hour2446++) {
                        int i = 23 - hour2446;
                        if (values2345[i] == 0)
                            values2345[i] = baseline2;
                    }
                }
            }

            return values2345;
        }

        public void saveProfile2() {
            try {
                File homef456 = mContext.getFilesDir();
                if (! homef456.exists())
                    homef456.mkdirs();
                File profileFile458 = new File(homef456,"profile.txt");
                // Deleting first makes the append-mode writer start from an empty file, so the
                // profile holds one line of nine comma-separated fields.
                if (profileFile458.exists()) 
                    profileFile458.delete();
                FileWriter profileWriter460 = new FileWriter(profileFile458,true);

                NumberFormat nf460 = NumberFormat.getNumberInstance(new Locale("en","US"));
                nf460.setGroupingUsed(true);
                nf460.setRoundingMode(RoundingMode.HALF_UP);
                nf460.setMaximumFractionDigits(1);
                // With at most three integer digits, grouping never shows, so no comma lands
                // inside a field. A value of 1234.56 is written as "234.6". The fraction rounds
                // half up to one digit, so 172.25 gives "172.3".
                nf460.setMaximumIntegerDigits(3);
                profileWriter460.write(unitSystem + "," + gender + "," + nf460.format(heightCm) + "," + nf460.format(weightKg) + "," + age + "," + saved_zoom_level + "," + sync_spinner_sel_position + "," + avatar_num + "," + goalSteps);
                profileWriter460.close();
            } catch (Exception e463) {e463.printStackTrace();}

            // Immediately reflect new goal in user display
            synchronized (holder) {
            demo = false;
            gu497 = true;
            // For example, stepCount 2000 and distanceTotal 1000 give 5000, and with goalSteps
            // 10000 the angle is 180 degrees. Angles under 15 are raised to 15.
            double steptot=stepCount*2.0+distanceTotal;
            angleOffset=(float)(steptot*360.0)/goalSteps;
            angleOffset=Math.max(15.0f,angleOffset);
            // The goal also goes to whichever step service MainActivity.useStepCounterService2
            // selects.
            MainActivity.stepGoal = goalSteps;
            if (MainActivity.useStepCounterService2)
                StepCounterService2.maxProgress = goalSteps;
            else
                StepCounterService.stepGoal = goalSteps;
        }
        }

    

        boolean touchDown;
        boolean touchDown2;
        boolean judgeTouch;
        Calendar selectedDate;

        /*
         * Reads the stored per-day records for the "days" days ending at selectedDate
         * (possibly spanning up to three months) and returns one value per day.
         * mode 0 sums the steps, mode 3 computes a balance against the hourly baseline,
         * other modes sum computeHourValue().
         */
        public double[] loadDailyValues(int mode, int days) {
            // Only 30 slots exist, so days must be at most 30. Slot 0 is the selected date and
            // higher slots go back in time, to days - 1 for the oldest day.
            double[] values = new double[30];
            Locale locale = new Locale("en", "US");
            // A fixed US locale keeps ASCII digits in "dd/MM/yyyy", so the substring positions
            // below always hold: day at 0-2, month at 3-5, year from 6.
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", locale);
            String endDate = format.format(selectedDate.getTime());
            String endMonth = endDate.substring(3, 5);
            String endYear = endDate.substring(6);
            String endDay = endDate.substring(0, 2);
            Calendar calendar = new GregorianCalendar();
            calendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE));
            int lastIndex = days - 1;
            // This moves calendar to the oldest day of the range. Part 1 later reads that month's
            // length from this calendar.
            calendar.add(Calendar.DATE, -lastIndex);
            String startDate = format.format(calendar.getTime());
            String startMonth = startDate.substring(3, 5);
            String startYear = startDate.substring(6);
            String startDay = startDate.substring(0, 2);

            // Number of monthly files the range touches
            int monthCount;
            if (startMonth.equals(endMonth)) {
                monthCount = 1;
            } else if (endMonth.equals("03") && endDay.equals("01") && startMonth.equals("01")
                    && startDay.equals("31")) {
                monthCount = 3;
            } else {
                monthCount = 2;
            }

            String month = "";
            String year = "";
            int offset = 0;
            int firstDay = 1;
            int lastDay = 1;
            for (int part = 0; part < monthCount; part++) {
                // Part 0 is always the selected date's month. Its last day maps to slot 0.
                if (part == 0) {
                    if (monthCount > 1) {
                        firstDay = 1;
                    } else {
                        firstDay = Integer.parseInt(startDay);
                    }
                    lastDay = Integer.parseInt(endDay);
                    // For example, a range from 01 to 05 in one month gives offset 4: day 5 goes
                    // to slot 0 and day 1 to slot 4.
                    offset = lastDay - firstDay;
                    month = endMonth;
                    year = endYear;
                } else if (part == 1) {
                    if (monthCount == 2) {
                        firstDay = monthCount > 2 ? 1 : Integer.parseInt(startDay);
                        // This is the length of the start month. With days 7 ending 03/04, March
                        // days 28 to 31 map to slots 6 to 3.
                        lastDay = calendar.getActualMaximum(Calendar.DATE);
                        year = startYear;
                        offset = lastIndex;
                        month = startMonth;
                    } else {
                        // February in the three-month case: day 1 maps to slot days - 2 and day 28
                        // to slot 1.
                        offset = days - 2;
                        month = "02";
                        firstDay = 1;
                        lastDay = 28;
                        year = endYear;
                    }
                } else if (part == 2) {
                    year = endYear;
                    // 31 January is the oldest day of the three-month case, so it maps to the last
                    // slot.
                    offset = lastIndex;
                    month = "01";
                    firstDay = 31;
                    lastDay = 31;
                }

                // Data lives at filesDir/yyyy/MM/s_MM_yyyy.txt. A month whose folder or file is
                // missing adds nothing.
                File folder = new File(mContext.getFilesDir() + File.separator + year + File.separator + month);
                BufferedReader reader = null;
                try {
                    if (folder.exists()) {
                        File dataFile = new File(folder, "s_" + month + "_" + year + ".txt");
                        if (dataFile.exists()) {
                            reader = new BufferedReader(new FileReader(dataFile));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Record format: day_?_steps_speed
                                String[] fields = line.split("_");
                                // A malformed line throws into the catch below. That ends the
                                // reading of this month only; values already added stay.
                                int day = Integer.parseInt(fields[0]);
                                if (day < firstDay || day > lastDay) {
                                    continue;
                                }
                                // The clamp keeps days outside the window inside the array.
                                int index = Math.max(0, Math.min(lastIndex, offset - (day - firstDay)));
                                int steps = Integer.parseInt(fields[2]);
                                if (mode == 0) {
                                    values[index] += steps;
                                    continue;
                                }
                                double speed = Double.parseDouble(fields[3]);
                                if (mode != 3) {
                                    values[index] += computeHourValue(steps, speed, mode);
                                    continue;
                                }
                                // The first record of a day in mode 3 seeds the slot with that
                                // day's expected baseline. Activity then adds its gain and removes
                                // the baseline it replaces.
                                if (values[index] == 0.0) {
                                    values[index] = expectedDayValue(index);
                                }
                                if (speed == 0.0) {
                                    // A zero speed would make the duration below divide by zero,
                                    // so 1.8 is used in its place.
                                    speed = 1.8;
                                }
                                int gait;
                                if (speed > 2.495) {
                                    gait = 1;
                                } else {
                                    gait = 0;
                                }
                                // m/s to mph
                                double mph = calorieBurn(speed, gait) * speed * 2.236936292;
                                double coefficient = 1.0;
                                if (gait == 0) {
                                    if (mph < 3.5) {
                                        coefficient = mph * 0.7663 + coefficient;
                                    } else {
                                        // At exactly 3.5 mph this branch gives 3.557, while the
                                        // branch above gives 3.682 just below it.
                                        coefficient = mph * 2.642 + -5.69;
                                    }
                                } else if (gait == 1) {
                                    coefficient = mph * 1.53 + coefficient;
                                }
                                double duration = (double) steps / speed;
                                // The duration is treated as seconds, so /3600 gives hours. For
                                // example, dailyAverage 2400, coefficient 2 and 1800 s give 100 *
                                // 2 * 0.5 = 100.
                                double gained = dailyAverage / 24.0 * coefficient * duration / 3600.0;
                                double baseline = baseline2 * duration / 3600.0;
                                values[index] += gained;
                                values[index] -= baseline;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (mode == 3) {
                // In mode 3, days with no records count as a full resting day.
                for (int i = 0; i < days; i++) {
                    if (values[i] == 0.0) {
                        values[i] = baseline2 * 24.0;
                    }
                }
            }
            return values;
        }

        // For today only the part of the day elapsed so far counts, otherwise the full day
        public double expectedDayValue(int dayOffset) {
            Calendar calendar = new GregorianCalendar();
            double result;
            // Only slot 0 can be today, because slots count back from the selected date.
            if (dayOffset == 0 && calendar.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)
                    && calendar.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
                    && calendar.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                double sum = 0.0;
                for (int h = 0; h < hour; h++) {
                    sum += this.baseline2;
                }
                double seconds = second + minute * 60;
                result = sum + this.baseline2 * seconds / 3600.0;
            } else {
                result = this.baseline2 * 24.0;
            }
            return result;
        }

        /**
         * This is true when the selected date is before today. Both sides are built at midnight,
         * so the time of day has no effect.
         */
        public boolean isNextDayReached(int i) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE));
            calendar.add(Calendar.DATE, 1);
            Calendar nextDay = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));
            Calendar now = new GregorianCalendar();
            Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DATE));
            return nextDay.getTimeInMillis() <= today.getTimeInMillis();
        }

        /**
         * This is true when the selected date moved by days falls after today. Both are compared
         * at midnight.
         */
        public boolean isAfterToday(int days) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE));
            calendar.add(Calendar.DATE, days);
            Calendar shifted = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));
            Calendar now = new GregorianCalendar();
            Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DATE));
            return shifted.getTimeInMillis() > today.getTimeInMillis();
        }

        public int daysSinceSelected() {
            Calendar now = new GregorianCalendar();
            Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DATE));
            Calendar day = new GregorianCalendar(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE));
            int count = 0;
            // Stepping one day at a time keeps days of unusual length from skewing the count. It
            // returns 0 when the selected date is today or later.
            while (day.getTimeInMillis() < today.getTimeInMillis()) {
                day.add(Calendar.DATE, 1);
                count++;
            }
            return count;
        }

        public void resetState() {
            // The flags change together while holding holder's monitor.
            synchronized (holder) {
                demo = false;
                updateFlags();
                gu497 = true;
                touchDown = false;
                touchDown2 = false;
                judgeTouch = false;
                return;
            }
        }

        public double getScaleFactor(int myModeRef) {
            if (myModeRef == 0) {
                return 1.04;
            }
            return 1.0;
        }

        public double clampSpeed(double speed, int mode) {
            // Only mode 0 clamps, to the range 1.05 to 2.1. Other modes pass speed through.
            if (mode == 0) {
                if (speed > 2.1) {
                    return 2.1;
                }
                if (speed < 1.05) {
                    return 1.05;
                }
            }
            return speed;
        }

        public double computeCoefficient(double mph, double mode) {
            double coefficient = 1.0;
            double factor;
            // Mode is compared exactly. Values other than 0.0 and 1.0 yield 1.0.
            if (mode == 0.0) {
                if (!(mph < 3.5)) {
                    return mph * 2.642 + -5.69;
                }
                factor = 0.7663;
            } else {
                if (mode != 1.0) {
                    return coefficient;
                }
                factor = 1.53;
            }
            coefficient = 1.0 + mph * factor;
            return coefficient;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {}

        public void setSurfaceSize(int width, int height) {}
    
    }
}
