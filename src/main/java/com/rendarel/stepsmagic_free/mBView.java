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
    Bitmap backdropBitmap;
    /**
     * Nine 24-bit RGB values with a zero top byte. Read as Android ARGB colors, each would have
     * zero alpha.
     */
    int[] g00 = {0xfe142f, 0xfa9634, 0xf2e84b, 0xabe05e, 0xd551, 0xfbfc, 0x3a62e8,
            0x181bda, 0x0b077f};
    int backdropWidth = 100;
    int backdropHeight = 100;
    /**
     * Field initializers run in declaration order, so backdropWidth and backdropHeight must stay above this line. The
     * size is fixed here at 100 * 100 = 10000 ints, and later changes to backdropWidth or backdropHeight do not resize
     * it.
     */
    int g03[] = new int[backdropWidth * backdropHeight];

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
        if(thread.avatarFrameSheet!=null){
            thread.avatarFrameSheet.recycle();
            thread.avatarFrameSheet = null;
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

        long gu158;
        long gu186;
        double accelChartMin;
        double accelChartMax;
        double accelChartMid;
        double metricChartMax;
        double metricChartMid;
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
        int displayHeightPx = StepsApp.displayHeightPx;
        int displayWidthPx = StepsApp.displayWidthPx;
        double dpiX = StepsApp.dpiX;
        double dpiY = StepsApp.dpiY;
        int heightInsetPx = StepsApp.heightInsetPx;
        int fontSizePx;
        int smallFontSizePx;
        int frameWidthPx;
        int frameHeightPx;
        float frameDestLeft;
        float frameDestTop;
        Rect frameSourceRect;
        RectF frameDestRect;
        int menuIconLeftDp;
        int menuIconTopDp;
        double iconSizeDp;
        int baseStrokeDp;
        double menuLineGapDp;
        int menuIconLeftX;
        int menuTopLineY;
        int menuIconRightX;
        int menuTopLineEndY;
        int menuMidLineStartX;
        int menuMidLineY;
        int menuMidLineEndX;
        int menuMidLineEndY;
        int menuLowLineStartX;
        int menuLowLineY;
        int menuLowLineEndX;
        int menuLowLineEndY;
        int menuButtonCenterX;
        int menuButtonCenterY;
        int menuIconWidth;
        int playButtonX;
        int playButtonY;
        float playTopCornerX;
        float playTopCornerY;
        float playTipX;
        float playTipY;
        float playBottomCornerX;
        float playBottomCornerY;
        int pauseLeftBarX;
        int pauseLeftBarTop;
        int pauseLeftBarEndX;
        int pauseLeftBarBottom;
        int pauseRightBarX;
        int pauseRightBarTop;
        int pauseRightBarEndX;
        int pauseRightBarBottom;
        Path playTrianglePath;
        Paint pauseBarPaint;
        Paint whiteFillPaint;
        Paint menuLinePaint;
        double g62;
        int strokeUnitPx;
        int usableHeight;
        int usableWidth;
        int hintTextY;
        Paint centerTextPaint;
        String newStepsLabel;
        String totalStepsLabel;
        String kmUnitLabel;
        String miUnitLabel;
        String calUnitLabel;
        NumberFormat stepCountFormat;
        NumberFormat distanceNumberFormat;
        NumberFormat calorieNumberFormat;
        int newStepsColumnX;
        int totalStepsColumnX;
        int distanceColumnX;
        int caloriesColumnX;
        int counterValueY;
        int counterLabelY;
        int counterIconY;
        double footUnit;
        int footBallHeight;
        int footBallWidth;
        int footBodyLength;
        int heelRadius;
        int newStepsFeetX;
        int feetMidY;
        int newStepsLeftHeelX;
        int smallGapPx;
        int leftFootHeelY;
        int newStepsLeftBodyLeft;
        int leftFootBodyTop;
        int newStepsLeftBodyRight;
        int leftFootBodyBottom;
        int newStepsLeftBallLeft;
        int leftFootBallTop;
        int newStepsLeftBallRight;
        int leftFootBallBottom;
        RectF newStepsLeftBallOval;
        int newStepsLeftArchLeft;
        int leftFootArchTop;
        int newStepsLeftArchRight;
        int leftFootArchBottom;
        int totalStepsFeetX;
        int totalStepsLeftHeelX;
        int totalStepsLeftBodyLeft;
        int totalStepsLeftBodyRight;
        int totalStepsLeftBallLeft;
        int totalStepsLeftBallRight;
        RectF totalStepsLeftBallOval;
        int totalStepsLeftArchLeft;
        int totalStepsLeftArchRight;
        int newStepsRightHeelX;
        int rightFootHeelY;
        int newStepsRightBodyLeft;
        int rightFootBodyTop;
        int newStepsRightBodyRight;
        int rightFootBodyBottom;
        int newStepsRightBallLeft;
        int newStepsRightBallRight;
        int rightFootBallBottom;
        int rightFootBallTop;
        RectF newStepsRightBallOval;
        int newStepsRightArchLeft;
        int rightFootArchTop;
        int newStepsRightArchRight;
        int rightFootArchBottom;
        int totalStepsRightHeelX;
        int totalStepsRightBodyLeft;
        int totalStepsRightBodyRight;
        int totalStepsRightBallLeft;
        int totalStepsRightBallRight;
        RectF totalStepsRightBallOval;
        int totalStepsRightArchLeft;
        int totalStepsRightArchRight;
        int pinColumnX;
        int pinRowY;
        int pinCenterX;
        int pinCenterY;
        int pinCircleRadius;
        Path pinTrianglePath;
        float pinLeftX;
        float pinLeftY;
        float pinRightX;
        float pinRightY;
        float pinTipX;
        float pinTipY;
        int pinInnerRadius;
        int pinBottomY;
        int plotRightMarginPx;
        int plotRightX;
        boolean showCalPerHour;
        boolean showFrequency;
        boolean showVelocity;
        boolean gu56;
        boolean gu57;
        boolean gu58;
        boolean gu59;
        boolean gu60;
        NumberFormat statValueFormat;
        NumberFormat wholeValueFormat;
        Paint statChartTextPaint;
        Paint accelChartTextPaint;
        Path statChartPath;
        Path accelChartPath;
        Paint metricFillPaint;
        Paint accelFillPaint;
        Rect labelBoundsRect;
        Paint blackTextPaint;
        double liveMetricValue;
        int chartsBlockTop;
        int plotsAreaTop;
        int plotsSpaceHeight;
        int textCenterOffset;
        int plotSlotHeight;
        int accelPlotHeight;
        int accelBottomY;
        int accelTopY;
        int accelMidY;
        int accelLabelRowBottom;
        int accelBottomTextY;
        int accelTopTextY;
        int accelMidTextY;
        int metricBottomY;
        int metricTopY;
        int metricMidY;
        int metricPlotHeight;
        int metricBottomTextY;
        int metricTopTextY;
        int metricMidTextY;
        int plotLeftX;
        float plotOriginX;
        int metricBaselineY;
        int accelBaselineY;
        int livePointCount;
        float[] livePointXs;
        float[] metricPointYs;
        float[] accelPointYs;
        double accelRange;
        double accelPixelsPerUnit;
        double metricPixelsPerUnit;
        Paint greyLinePaint;
        Paint blackPaint;
        Paint darkBackgroundPaint;
        Paint whiteStrokePaint;
        Paint greyStrokePaint;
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
        TextPaint whiteTextPaint;
        Paint lightFillPaint;
        Paint darkTextPaint;
        double[] recentCadences;
        double dialStep;
        double dialOffset;
        boolean gu145;
        boolean sensorReady;
        boolean touchEnabled;
        boolean gu148;
        int animFrameCount;
        int prevFrameIndex;
        double filterD;
        double accelZ;
        double accelMagnitude;
        double filterC;
        long lastStepTime;
        double currentScale;
        boolean redrawNeeded;
        String stillHintText;
        long stillTimerStartMs;
        boolean stillTimerStarted;
        boolean startDelayElapsed;
        long lastMotionMs;
        boolean heldStill;
        boolean startupSettled;
        double[] signalHistoryArray;
        String lineSeparatorText;
        DateFormat s_df;
        Bitmap avatarBitmap;
        boolean gu736;
        boolean gu737;
        public List<Double> windowTimesMs;
        public List<Double> windowAccelX;
        public List<Double> windowAccelY;
        public List<Double> windowAccelZ;
        public List<Double> windowAccelMag;
        public int windowSampleCount;
        public double firstTime;
        public double newestSampleMs;
        public double sampleAccelX;
        public double sampleAccelY;
        public double sampleAccelZ;
        public double sampleAccelMag;
        public double[][] resampledWindow;
        boolean notWalking;
        double[] accelChartSamples;
        double[] accelSampleStats;
        double minAccelRange;
        double[] metricChartValues;
        double minMetricMax;
        double sensitivity;
        double speedMphNow;
        double caloriesPerHour;
        double[] sessionCadence;
        double gu243;
        double gu244;
        double gu245;
        double gu246;
        float gu248;
        float gu249;
        double tapSlopX;
        double tapSlopY;
        long gu252;
        long analysisStartMs;
        long gu255;
        boolean gu258;
        boolean gu259;
        boolean gu260;
        boolean gu261;
        boolean gu262;
        boolean countingPaused;
        int gu264;
        int gu265;
        int menuWidth;
        int menuAreaHeight;
        int menuPanelRight;
        int menuPanelBottom;
        int menuRowHeight;
        String menuFrequencyLabel;
        String menuCaloriesLabel;
        String menuStepLengthLabel;
        String menuVelocityLabel;
        String menuHistoryLabel;
        String menuSensitivityLabel;
        String menuMoreLabel;
        String menuSettingsLabel;
        int menuTextBaseline;
        int menuTextX;
        int menuIconLeft;
        Paint menuFlamePaint;
        int flameRadius;
        int menuFlameX;
        int menuFlameY;
        int menuFlameRectLeft;
        int menuFlameRectTop;
        int menuFlameRectRight;
        int menuFlameRectBottom;
        int menuFlameCutStartX;
        int menuFlameCutStartY;
        int menuFlameCutEndX;
        int menuFlameCutEndY;
        Paint menuFlameCutPaint;
        int menuFlameInnerX;
        int menuFlameInnerY;
        int flameInnerRadius;
        int menuFlameInnerLeft;
        int menuFlameInnerTop;
        int menuFlameInnerRight;
        int menuFlameInnerBottom;
        int menuFlameNotchX;
        int menuFlameNotchY;
        int flameNotchRadius;
        Paint flameCutPaint;
        Paint flameInnerCutPaint;
        int flameColumnX;
        int flameRowY;
        int flameCenterX;
        int flameBaseY;
        int flameRectLeft;
        int flameBaseRectTop;
        int flameRectRight;
        int flameBaseRectBottom;
        int flameCutStartX;
        int flameBaseCutStartY;
        int flameCutEndX;
        int flameBaseCutEndY;
        int flameInnerX;
        int flameBaseInnerY;
        int flameInnerLeft;
        int flameBaseInnerTop;
        int flameInnerRight;
        int flameBaseInnerBottom;
        int flameNotchX;
        int flameBaseNotchY;
        Paint gearRingPaint;
        int menuGearRadius;
        int menuIconCenterX;
        int menuGearY;
        Paint gearNotchPaint;
        int menuGearNotchRadius;
        int menuGearNotch1X;
        int menuGearNotch1Y;
        int menuGearNotch2X;
        int menuGearNotch2Y;
        int menuGearNotch3X;
        int menuGearNotch3Y;
        int menuGearNotch4X;
        int menuGearNotch4Y;
        int menuGearNotch5X;
        int menuGearNotch5Y;
        int menuGearNotch6X;
        int menuGearNotch6Y;
        Paint greenLinePaint;
        int freqIconUnit;
        int freqBoxLeftX;
        int freqIconTopY;
        int freqBoxRightX;
        int freqIconBottomY;
        int freqLine1StartX;
        int freqLine1StartY;
        int freqLine1EndX;
        int freqLine1EndY;
        int freqLine2StartX;
        int freqLine2StartY;
        int freqLine2EndX;
        int freqLine2EndY;
        int freqLine3StartX;
        int freqLine3StartY;
        int freqLine3EndX;
        int freqLine3EndY;
        Paint blueWideStrokePaint;
        Paint blueNarrowStrokePaint;
        Paint stepIconFillPaint;
        int stepIconCenterX;
        int stepIconCenterY;
        int stepIconPt1X;
        int stepIconPt1Y;
        int stepIconPt2X;
        int stepIconPt2Y;
        int stepIconPt3X;
        int stepIconPt3Y;
        int stepIconPt4X;
        int stepIconPt4Y;
        int stepIconRadius;
        int stepIconPt5X;
        int stepIconPt5Y;
        int stepIconPt6X;
        int stepIconPt6Y;
        int stepIconPt7X;
        int stepIconPt7Y;
        int stepIconPt8X;
        int stepIconPt8Y;
        int stepIconPt9X;
        int stepIconPt9Y;
        int stepIconPt10X;
        int stepIconPt10Y;
        Paint stepIconGapPaint;
        Paint stepRulerPaint;
        int stepRulerStartX;
        int stepRulerStartY;
        int stepRulerEndX;
        int stepRulerEndY;
        int stepLeftTickTopX;
        int stepLeftTickTopY;
        int stepLeftTickBottomX;
        int stepLeftTickBottomY;
        int stepRightTickTopX;
        int stepRightTickTopY;
        int stepRightTickBottomX;
        int stepRightTickBottomY;
        Paint velocityRingPaint;
        Paint velocityFillPaint;
        Paint velocityGapPaint;
        Paint velocityWideGapPaint;
        int velocityIconCenterX;
        int velocityIconCenterY;
        int clockIconRadius;
        int velocityIconStroke;
        int velocityUpRightX;
        int velocityUpRightY;
        int velocityDownRightX;
        int velocityDownRightY;
        int velocityUpRightFarX;
        int velocityUpRightFarY;
        int velocityBaseStartX;
        int velocityBaseStartY;
        int velocityBaseEndX;
        int velocityBaseEndY;
        int velocityWedgeTipX;
        int velocityWedgeTipY;
        int velocityWedgeLeftX;
        int velocityWedgeLeftY;
        int velocityWedgeRightX;
        int velocityWedgeRightY;
        Paint goalArcPaint;
        int historyBarWidth;
        int historyBarStep;
        int historyBar1Left;
        int historyBar1Bottom;
        int historyBar1Right;
        int historyBar1Top;
        int historyBar2Left;
        int historyBar2Bottom;
        int historyBar2Right;
        int historyBar2Top;
        int historyBar3Left;
        int historyBar3Bottom;
        int historyBar3Right;
        int historyBar3Top;
        int moreDotSize;
        int moreDotsY;
        int moreDotLeftX;
        int moreDotMidX;
        int moreDotRightX;
        int backArrowTipX;
        int backArrowShaftX;
        int backArrowUpperX;
        int backArrowLowerX;
        int headerTitleX;
        int backArrowTipY;
        int backArrowShaftY;
        int backArrowUpperY;
        int backArrowLowerY;
        int headerTitleBaseline;
        int headerBarHeight;
        int settingsRowsHeight;
        int settingsSpareHeight;
        int settingsRowSpare;
        int labelValueGap;
        int ageRowLineY;
        int ageRowMidY;
        int ageValueBaseline;
        int ageLabelBaseline;
        int weightRowLineY;
        int heightRowLineY;
        int genderRowLineY;
        int unitsRowLineY;
        int unitsBoxLeft;
        int unitsBoxRight;
        boolean initialDemoProfile;
        boolean liveViewActive;
        Paint meterBarPaint;
        int meterHalfWidth;
        int meterRightX;
        int meterLeftX;
        int meterCenterX;
        int meterTopY;
        int meterBottomY;
        int meterSpanPx;
        int meterLevelTop;
        int thresholdMarkHeight;
        int thresholdMarkTop;
        int thresholdMarkBottom;
        int sensIconCenterY;
        int sensIconCenterX;
        int sensIconLeft;
        int sensIconRight;
        int sensIconTop;
        int sensIconMarkBottom;
        boolean initialDemoZoom;
        int pageTextInset;
        int belowHeaderHeight;
        double gridRowHeight;
        int gridLineY1;
        int gridLineY2;
        int gridLineY3;
        int gridLineY4;
        int gridLineY5;
        int gridLineY6;
        int gridLineY7;
        int gridLineY8;
        int gridTopLineY;
        boolean initialDemoAvatar;
        boolean gu742;
        boolean gu531;
        boolean gu532;
        boolean initialDemoGraph;
        boolean gu560;
        boolean gu561;
        boolean gu562;
        boolean gu563;
        boolean gu564;
        boolean gu565;
        boolean gu775;
        boolean gu566;
        boolean gu567;
        int backZoneWidth;
        int headerMidX;
        int headerTabsRight;
        int historyArrowTipX;
        int historyArrowShaftEndX;
        int historyArrowUpperX;
        int historyArrowLowerX;
        RectF headerLeftTabRect;
        RectF headerRightTabRect;
        float roundCornerRadius;
        int leftTabTextWidth;
        int leftTabTextX;
        int rightTabTextWidth;
        int rightTabTextX;
        int rightInsetX;
        int headerMarkStroke;
        int headerMidY;
        int headerMarkTop;
        int headerMarkBottom;
        int tabBarShiftY;
        int tabPinY;
        Path tabPinPath;
        float tabPinLeftY;
        float tabPinRightY;
        float tabPinTipY;
        int tabCalIconCenterY;
        int tabCalIconRectTop;
        int tabCalIconRectBottom;
        int tabCalIconLineStartY;
        int tabCalIconLineEndY;
        int tabCalIconInnerY;
        int tabCalIconInnerTop;
        int tabCalIconInnerBottom;
        int tabCalIconDotY;
        int tabFootPivotY;
        int tabLeftFootCircleY;
        int tabLeftFootRectTop;
        int tabLeftFootRectBottom;
        RectF tabLeftFootOval;
        int tabLeftFootGapTop;
        int tabLeftFootGapBottom;
        int tabRightFootCircleY;
        int tabRightFootRectTop;
        int tabRightFootRectBottom;
        RectF tabRightFootOval;
        int tabRightFootGapTop;
        int tabRightFootGapBottom;
        int tabClockX;
        int tabClockY;
        int tabHourHandX;
        int tabHourHandY;
        int tabMinuteHandX;
        int tabMinuteHandY;
        int tabIconRowY;
        int tabLabelBottomY;
        int tabLabelTopY;
        int chartRoomPx;
        int chartRoomDp;
        int chartSpacingPx;
        int rightBoxLeft;
        int rightBoxRight;
        int rightBoxBottom;
        int rightBoxTop;
        int rightBoxMidY;
        RectF rightBoxRect;
        int rightBoxTextWidth;
        int rightBoxTextX;
        int centreLeftGapX;
        int halfSmallTextSize;
        RectF insetPanelRect;
        NumberFormat oneDecimalFormat;
        NumberFormat groupedNumberFormat;
        int thinStrokeWidth;
        TextPaint axisTextPaint;
        Calendar pickerCalendar;
        int firstWeekday;
        int chosenDay;
        int chosenMonth;
        int chosenYear;
        boolean gu687;
        boolean gu688;
        float gu776;
        float gu777;
        float hundredDpX;
        float hundredDpY;
        boolean gu780;
        boolean gu781;
        boolean gu782;
        boolean gu783;
        boolean gu784;
        boolean gu785;
        int plotPointTotal;
        float[] plotPointXs;
        float[] plotPointYs;
        double[] plotPointValues;
        double valueRangeFloor;
        float bandStripLeftX;
        float bandStripRightX;
        double[] pixelMapBuffer;
        int figureRightX;
        int goalArcCenterX;
        int menuRowTextY;
        Paint wideLightStrokePaint;
        int goalArcCenterY;
        RectF goalArcRect;
        boolean gu797;
        boolean gu798;
        boolean gu799;
        boolean gu800;
        boolean gu801;
        int gu809;
        int liveValueLabelWidth;
        int liveValueX;
        int metricTitleX;
        int metricTitleY;
        String metricUnitLabel;
        int accelTitleX;
        int accelTitleY;
        String accelChartTitle;
        int liveValueY;
        int plotRightEdgeX;
        int liveValueTop;
        int liveValueRight;
        int liveValueBottom;
        int liveChartRightX;
        int liveChartWidthPx;
        float livePointSpacing;
        public SurfaceHolder surfaceHolder; // для управления поверхностью
        private Context mContext;
        /**
         * Recycled and set to null by surfaceDestroyed once the thread has stopped.
         */
        Bitmap avatarFrameSheet;
        int plotFrameBottomY;
        int plotFrameTopY;
        int plotFrameMidY;
        int plotFrameHeight;
        int valueLabelWidth;
        int plotStartX;
        int smallTextBaselineOffset;
        int plotTopLabelY;
        int plotMidLabelY;
        int plotBottomLabelY;
        int tabBarTopY;
        int aboveTabBoxBottom;
        int aboveTabBoxTop;
        int gridStartX;
        int plotWidthPx;
        float pointSpacingX;
        float firstPointX;
        int buttonPairCenterX;
        int signButtonWidth;
        RectF minusButtonRect;
        RectF plusButtonRect;
        int signButtonCenterY;
        int minusSignLeftX;
        int minusSignRightX;
        int plusSignTopY;
        int plusSignBottomY;
        int plusSignCenterX;
        int plusSignLeftX;
        int plusSignRightX;
        int monthStartWeekday;
        int pickerMonthLength;
        int barPlotTopY;
        int barPlotBottomY;
        int barAxisLabelWidth;
        int barPlotLeftX;
        int barPlotRightX;

//============================================================
//  mBView   Step Magic View - SurfaceView
//============================================================
    /**
     * These are copied from StepsApp once, when the thread object is built, so later changes to
     * StepsApp.displayHeightPx to StepsApp.heightInsetPx are not seen here. Every layout value below is computed from these copies.
     */

    /**
     * Builds every layout value from the sizes copied from StepsApp and the font size fontSizePx, then sets
     * up paints, loads the frame sheet and avatar assets, and creates backdropBitmap. Each value reads only
     * fields assigned above it, so moving a line up can make it read a field that is still 0 or
     * null.
     */
    public mBThread(SurfaceHolder surfaceHolder, Context mContext)
    {
        fontSizePx = mBView.this.getResources().getDimensionPixelSize(R.dimen.myFontSize);		// size of interface text
        textSize = fontSizePx;
        text_size = fontSizePx;
        smallFontSizePx = (int) Math.round(fontSizePx * 0.9);												// smaller font size
        smallTextSize = smallFontSizePx;
        text_size_small = smallFontSizePx;
        // Sizes are scaled by dpiX / 160 horizontally and by dpiY / 160 vertically. At 160 the
        // numbers are pixels as written; at 320 they double, so frameWidthPx = 334 and frameHeightPx = 400. The (int)
        // cast truncates, while most later values use Math.round.
        frameWidthPx = (int) (dpiX * 167.0 / 160.0);
        rectShiftXStep = frameWidthPx;
        frameHeightPx = (int) (dpiY * 200.0 / 160.0);
        // displayWidthPx / 2 - frameWidthPx / 2 is integer arithmetic done before the float assignment, so half pixels
        // are dropped: displayWidthPx = 1080 and frameWidthPx = 334 give 373.
        frameDestLeft = displayWidthPx / 2 - frameWidthPx / 2;
        frameDestTop = 0.0F;
        frameSourceRect = new Rect(0, 0, frameWidthPx, frameHeightPx);
        bounds = frameSourceRect;
        // frameDestRect is the destination rectangle, the same size as frameSourceRect, placed at (frameDestLeft, frameDestTop).
        frameDestRect = new RectF(frameDestLeft, frameDestTop, frameWidthPx + frameDestLeft, frameHeightPx + frameDestTop);
        menuIconLeftDp = 60;
        menuIconTopDp = 23;
        iconSizeDp = 18.4;
        iconSize = iconSizeDp;
        baseStrokeDp = 2;																		// base stroke width
        strokeBase = baseStrokeDp;
        stroke_normal_width = baseStrokeDp;
        menuLineGapDp = 5.5;
        // menuIconLeftDp, menuIconTopDp and iconSizeDp are layout positions in unscaled units. At dpiX = dpiY = 320, menuIconLeftX = 120,
        // menuTopLineY = 46 and menuIconRightX = 156, so menuIconWidth = 36.
        menuIconLeftX = (int) (menuIconLeftDp * dpiX / 160.0);
        menuTopLineY = (int) (menuIconTopDp * dpiY / 160.0);
        menuIconRightX = (int) ((menuIconLeftDp + iconSizeDp) * dpiX / 160.0);
        menuTopLineEndY = menuTopLineY;
        menuMidLineStartX = menuIconLeftX;
        // Rows menuTopLineY, menuMidLineY and menuLowLineY are one and two steps of menuLineGapDp apart. The step is rounded once and
        // doubled, so both gaps stay equal: with dpiY = 320 the step is 11, giving 46, 57 and 68.
        menuMidLineY = menuTopLineEndY + (int) Math.round(menuLineGapDp * dpiY / 160.0);
        menuMidLineEndX = menuIconRightX;
        menuMidLineEndY = menuMidLineY;
        menuLowLineStartX = menuIconLeftX;
        menuLowLineY = menuTopLineY + (int) Math.round(menuLineGapDp * dpiY / 160.0) * 2;
        menuLowLineEndX = menuIconRightX;
        menuLowLineEndY = menuLowLineY;
        menuButtonCenterX = (int) ((menuIconLeftX + menuIconRightX) / 2.0);
        menuButtonCenterY = (int) ((menuTopLineY + menuLowLineY) / 2.0);
        menuIconWidth = menuIconRightX - menuIconLeftX;
        playButtonX = menuButtonCenterX;
        // playButtonY sits one and a half times menuIconWidth above frameHeightPx, which is the bottom of the frameDestRect area while
        // frameDestTop is 0.
        playButtonY = frameHeightPx - (int) Math.round(menuIconWidth * 1.5);

        // triangle around (playButtonX, playButtonY)
        playTopCornerX = (float) playButtonX - (float) (menuIconWidth * 0.28867513459);
        playTopCornerY = (float) playButtonY - (float) (menuIconWidth / 2.0);
        playTipX = (float) playButtonX + (float) (menuIconWidth * 0.5);
        playTipY = playButtonY;
        playBottomCornerX = (float) playButtonX - (float) (menuIconWidth * 0.28867513459);
        playBottomCornerY = (float) playButtonY + (float) (menuIconWidth / 2.0);

        // pauseLeftBarX-pauseRightBarBottom are two vertical segments a quarter of menuIconWidth left and right of playButtonX. Each is menuIconWidth
        // tall and centred on playButtonY.
        pauseLeftBarX = playButtonX - (int) Math.round(menuIconWidth * 0.25);
        pauseLeftBarTop = playButtonY - (int) Math.round(menuIconWidth * 0.5);
        pauseLeftBarEndX = pauseLeftBarX;
        pauseLeftBarBottom = playButtonY + (int) Math.round(menuIconWidth * 0.5);
        pauseRightBarX = playButtonX + (int) Math.round(menuIconWidth * 0.25);
        pauseRightBarTop = playButtonY - (int) Math.round(menuIconWidth * 0.5);
        pauseRightBarEndX = pauseRightBarX;
        pauseRightBarBottom = playButtonY + (int) Math.round(menuIconWidth * 0.5);
        playTrianglePath = new Path();
        pauseBarPaint = new Paint();
        whiteFillPaint = new Paint();
        menuLinePaint = new Paint();
        g62 = 2.0;
        strokeUnitPx = (int) Math.round(dpiY * 2.0 / 160.0);
        clockStroke = strokeUnitPx;
        goalStrokeWidth = strokeUnitPx;
        long_size_limit = strokeUnitPx;
        // Most bottom-aligned positions below count up from usableHeight, including accelBottomY, ageRowLineY-unitsRowLineY,
        // gridLineY1-gridLineY8 and tabBarShiftY.
        usableHeight = displayHeightPx - heightInsetPx;
        height = usableHeight;
        tabBarBottom = usableHeight;
        usableWidth = displayWidthPx;
        viewWidth = usableWidth;
        hintTextY = frameHeightPx;
        centerTextPaint = new Paint();
        paint_text = centerTextPaint;
        newStepsLabel = mBView.this.getContext().getString(R.string.New);
        totalStepsLabel = mBView.this.getContext().getString(R.string.Total);
        totalLabel = totalStepsLabel;
        kmUnitLabel = mBView.this.getContext().getString(R.string.km);
        kmLabel = kmUnitLabel;
        miUnitLabel = mBView.this.getContext().getString(R.string.mi);
        miLabel = miUnitLabel;
        calUnitLabel = mBView.this.getContext().getString(R.string.Cal);
        calLabel = calUnitLabel;
        stepCountFormat = NumberFormat.getNumberInstance();			// number format for steps
        stepsFormat = stepCountFormat;
        distanceNumberFormat = NumberFormat.getNumberInstance();			// number format for distance
        distanceFormat = distanceNumberFormat;
        calorieNumberFormat = NumberFormat.getNumberInstance();			// number format for calories
        caloriesFormat = calorieNumberFormat;

        // four columns of the width
        newStepsColumnX = (int) Math.round(displayWidthPx / 8.0);
        // newStepsColumnX-caloriesColumnX are the centres of four equal columns at 1/8, 3/8, 5/8 and 7/8 of displayWidthPx. With displayWidthPx
        // = 1080 they are 135, 405, 675 and 945.
        totalStepsColumnX = (int) Math.round(displayWidthPx * 3 / 8.0);
        clockX = totalStepsColumnX;
        distanceColumnX = (int) Math.round(displayWidthPx * 5 / 8.0);
        caloriesColumnX = (int) Math.round(displayWidthPx * 7 / 8.0);

        // counterValueY starts below frameHeightPx by a scaled 16 plus 7.5, plus a quarter of fontSizePx. counterLabelY and counterIconY follow
        // in steps of 1.25 * fontSizePx, and 302 repeats this same sum.
        counterValueY = frameHeightPx + (int) Math.round(dpiY * 16.0 / 160.0) + (int) Math.round(dpiY * 7.5 / 160.0)
                + (int) Math.round(fontSizePx * 0.25);
        counterLabelY = counterValueY + (int) Math.round(fontSizePx * 1.25);
        counterIconY = counterLabelY + (int) Math.round(fontSizePx * 1.25);
        footUnit = fontSizePx * 0.3333;
        footBallHeight = (int) Math.round(footUnit * 1.33333);
        footBallWidth = (int) Math.round(footUnit * 2.0);
        footBodyLength = (int) Math.round(footUnit * 2.0);
        heelRadius = (int) Math.round(footUnit * 0.5);
        footRadius = heelRadius;
        newStepsFeetX = newStepsColumnX - (int) Math.round(fontSizePx / 3.0);
        footPivotX = newStepsFeetX;
        feetMidY = counterIconY - (int) Math.round(fontSizePx / 10.0);
        newStepsLeftHeelX = newStepsFeetX - (int) Math.round(fontSizePx * 0.5);
        leftFootCircleX = newStepsLeftHeelX;
        smallGapPx = (int) Math.round(fontSizePx * 0.3);
        leftFootHeelY = feetMidY - smallGapPx;
        newStepsLeftBodyLeft = newStepsLeftHeelX;
        leftFootRectLeft = newStepsLeftBodyLeft;
        leftFootBodyTop = leftFootHeelY - heelRadius;
        newStepsLeftBodyRight = newStepsLeftBodyLeft + footBodyLength;
        leftFootRectRight = newStepsLeftBodyRight;
        leftFootBodyBottom = leftFootHeelY + heelRadius;
        newStepsLeftBallLeft = newStepsLeftBodyRight - (int) Math.round(footBallWidth / 2.0);
        leftFootOvalLeft = newStepsLeftBallLeft;
        leftFootBallTop = leftFootBodyTop;
        leftFootOvalTop = leftFootBallTop;
        newStepsLeftBallRight = newStepsLeftBallLeft + footBallWidth;
        leftFootOvalRight = newStepsLeftBallRight;
        leftFootBallBottom = leftFootBallTop + footBallHeight;
        leftFootOvalBottom = leftFootBallBottom;
        newStepsLeftBallOval = new RectF(newStepsLeftBallLeft, leftFootBallTop, newStepsLeftBallRight, leftFootBallBottom);
        newStepsLeftArchLeft = newStepsLeftHeelX + heelRadius;
        leftFootGapLeft = newStepsLeftArchLeft;
        leftFootArchTop = leftFootBodyTop - 2;
        newStepsLeftArchRight = newStepsLeftBallLeft;
        leftFootGapRight = newStepsLeftArchRight;
        leftFootArchBottom = leftFootBallBottom;
        totalStepsFeetX = totalStepsColumnX - (int) Math.round(fontSizePx / 3.0);
        totalStepsLeftHeelX = totalStepsFeetX - (int) Math.round(fontSizePx * 0.5);
        totalStepsLeftBodyLeft = totalStepsLeftHeelX;
        totalStepsLeftBodyRight = totalStepsLeftHeelX + footBodyLength;
        totalStepsLeftBallLeft = totalStepsLeftBodyRight - (int) Math.round(footBallWidth / 2.0);
        totalStepsLeftBallRight = totalStepsLeftBallLeft + footBallWidth;
        totalStepsLeftBallOval = new RectF(totalStepsLeftBallLeft, leftFootBallTop, totalStepsLeftBallRight, leftFootBallBottom);
        totalStepsLeftArchLeft = totalStepsLeftHeelX + heelRadius;
        totalStepsLeftArchRight = totalStepsLeftBallLeft;
        newStepsRightHeelX = newStepsFeetX + (int) Math.round(fontSizePx * 0.5);
        rightFootCircleX = newStepsRightHeelX;
        rightFootHeelY = feetMidY + smallGapPx;
        newStepsRightBodyLeft = newStepsRightHeelX;
        rightFootRectLeft = newStepsRightBodyLeft;
        rightFootBodyTop = rightFootHeelY - heelRadius;
        newStepsRightBodyRight = newStepsRightHeelX + footBodyLength;
        rightFootRectRight = newStepsRightBodyRight;
        rightFootBodyBottom = rightFootHeelY + heelRadius;
        newStepsRightBallLeft = newStepsRightBodyRight - (int) Math.round(footBallWidth / 2.0);
        rightFootOvalLeft = newStepsRightBallLeft;
        newStepsRightBallRight = newStepsRightBallLeft + footBallWidth;
        rightFootOvalRight = newStepsRightBallRight;
        rightFootBallBottom = rightFootBodyBottom;
        rightFootOvalBottom = rightFootBallBottom;
        rightFootBallTop = rightFootBallBottom - footBallHeight;
        rightFootOvalTop = rightFootBallTop;
        newStepsRightBallOval = new RectF(newStepsRightBallLeft, rightFootBallTop, newStepsRightBallRight, rightFootBallBottom);
        newStepsRightArchLeft = newStepsRightHeelX + heelRadius;
        rightFootGapLeft = newStepsRightArchLeft;
        rightFootArchTop = rightFootBodyTop - 2;
        newStepsRightArchRight = newStepsRightBallLeft;
        rightFootGapRight = newStepsRightArchRight;
        rightFootArchBottom = rightFootBallBottom + 2;
        totalStepsRightHeelX = totalStepsFeetX + (int) Math.round(fontSizePx * 0.5);
        totalStepsRightBodyLeft = totalStepsRightHeelX;
        totalStepsRightBodyRight = totalStepsRightHeelX + footBodyLength;
        totalStepsRightBallLeft = totalStepsRightBodyRight - (int) Math.round(footBallWidth / 2.0);
        totalStepsRightBallRight = totalStepsRightBallLeft + footBallWidth;
        totalStepsRightBallOval = new RectF(totalStepsRightBallLeft, rightFootBallTop, totalStepsRightBallRight, rightFootBallBottom);
        totalStepsRightArchLeft = totalStepsRightHeelX + heelRadius;
        totalStepsRightArchRight = totalStepsRightBallLeft;
        pinColumnX = distanceColumnX;
        pinRowY = counterIconY;
        pinCenterX = pinColumnX;
        pinX = pinCenterX;
        pinCenterY = pinRowY - fontSizePx / 4;
        pinCircleRadius = fontSizePx / 2;
        pinRadius = pinCircleRadius;
        pinTrianglePath = new Path();
        pinLeftX = pinCenterX - pinCircleRadius + 1;
        pinLeftY = pinCenterY + Math.round(pinCircleRadius / 4.0);
        pinRightX = pinCenterX + pinCircleRadius - 1;
        pinRightY = pinCenterY + Math.round(pinCircleRadius / 4.0);
        pinTipX = pinCenterX;
        pinTipY = pinCenterY + pinCircleRadius * 2;
        pinInnerRadius = pinCircleRadius / 3;
        pinHoleRadius = pinInnerRadius;
        pinBottomY = (int) pinTipY;
        plotRightMarginPx = (int) Math.round(dpiX * 7.0 / 160.0);
        plotRightX = displayWidthPx - plotRightMarginPx;
        gridRightX = plotRightX;
        showCalPerHour = true;
        showFrequency = false;
        showVelocity = false;
        gu56 = false;
        gu57 = false;
        gu58 = false;
        gu59 = false;
        gu60 = false;
        statValueFormat = NumberFormat.getNumberInstance();
        wholeValueFormat = NumberFormat.getNumberInstance();
        statChartTextPaint = new Paint();
        accelChartTextPaint = new Paint();
        paint_stroke_dark = accelChartTextPaint;
        statChartPath = new Path();
        accelChartPath = new Path();
        metricFillPaint = new Paint();
        accelFillPaint = new Paint();
        labelBoundsRect = new Rect();
        blackTextPaint = new Paint();
        liveMetricValue = 0.0;

        int statsBottom = (int) (200.0 * dpiY / 160.0) + (int) Math.round(dpiY * 16.0 / 160.0)
                + (int) Math.round(dpiY * 7.5 / 160.0);
        statsBottom += (int) Math.round(fontSizePx * 0.25);
        statsBottom += (int) Math.round(fontSizePx * 1.25);
        statsBottom += (int) Math.round(fontSizePx * 1.25);
        // This rebuilds counterIconY from the same terms as counterValueY-counterIconY, so chartsBlockTop comes out equal to pinTipY (pinCenterY
        // + pinCircleRadius * 2) and to pinBottomY. Changing one of those sums without the other moves them apart.
        // fontSizePx / 2 * 2 drops an odd pixel: 45 gives 44.
        chartsBlockTop = statsBottom - fontSizePx / 4 + fontSizePx / 2 * 2;
        plotsAreaTop = chartsBlockTop + (int) Math.round(fontSizePx * 1.25) + smallGapPx;
        plotsSpaceHeight = (usableHeight - plotsAreaTop + 1) - ((int) Math.round(fontSizePx * 1.25) + smallGapPx);
        textCenterOffset = (int) Math.round(fontSizePx * 0.375);
        textHeight = textCenterOffset;
        // plotsSpaceHeight is turned back into unscaled units. Above 166 of them, plotSlotHeight is capped at the scaled
        // 77.33; otherwise it takes half of plotsSpaceHeight. With dpiY = 320, the cap applies once plotsSpaceHeight
        // exceeds 332 px and gives plotSlotHeight = 154.
        if (plotsSpaceHeight / (dpiY / 160.0) > 166.0) {
            plotSlotHeight = (int) (dpiY / 160.0 * 77.33333333333333);
        } else {
            plotSlotHeight = plotsSpaceHeight / 2;
        }
        accelPlotHeight = plotSlotHeight - textCenterOffset;
        accelBottomY = usableHeight - textCenterOffset;
        // accelTopY..accelBottomY is an inclusive span of exactly accelPlotHeight pixels, and accelMidY is its rounded middle.
        // metricPlotHeight, aboveTabBoxTop and rightBoxTop use the same inclusive form.
        accelTopY = accelBottomY - accelPlotHeight + 1;
        accelMidY = (int) Math.round((accelBottomY + accelTopY) / 2.0);
        accelLabelRowBottom = accelTopY - smallGapPx;
        accelBottomTextY = accelBottomY + textCenterOffset;
        accelTopTextY = accelTopY + textCenterOffset;
        accelMidTextY = accelMidY + textCenterOffset;
        metricBottomY = accelLabelRowBottom - (int) Math.round(fontSizePx * 1.25);
        metricTopY = plotsAreaTop;
        metricMidY = (int) Math.round((metricBottomY + metricTopY) / 2.0);
        metricPlotHeight = metricBottomY - metricTopY + 1;
        graphWidth = metricPlotHeight;
        metricBottomTextY = metricBottomY + textCenterOffset;
        metricTopTextY = metricTopY + textCenterOffset;
        metricMidTextY = metricMidY + textCenterOffset;
        plotLeftX = 0;
        plotOriginX = 0;
        metricBaselineY = metricBottomY;
        accelBaselineY = accelBottomY;
        livePointCount = 80;
        sampleCount = livePointCount;
        livePointXs = new float[80];
        metricPointYs = new float[80];
        accelPointYs = new float[80];
        accelRange = 1.0;
        accelPixelsPerUnit = 0.001;
        metricPixelsPerUnit = 0.001;
        lastMaxStat = 1.0;
        greyLinePaint = new Paint();
        dividerPaint = greyLinePaint;
        lightLinePaint = greyLinePaint;
        blackPaint = new Paint();
        paint_grid_dark = blackPaint;
        paint_grid_dark = blackPaint;
        darkBackgroundPaint = new Paint();
        darkLinePaint = darkBackgroundPaint;
        paint_axis = darkBackgroundPaint;
        darkLinePaint = darkBackgroundPaint;
        paint_axis = darkBackgroundPaint;
        whiteStrokePaint = new Paint();
        greyStrokePaint = new Paint();
        dotPaint = greyStrokePaint;
        gu125 = menuButtonCenterX;
        gu126 = (menuButtonCenterY + playButtonY) / 2 - (int) Math.round(iconSizeDp * dpiY / 480.0);
        gu127 = (int) Math.round(baseStrokeDp * 1.96875 * dpiY / 160.0);
        gu128 = gu125 + gu127 * 2;
        gu129 = (int) Math.round((int) Math.round(baseStrokeDp * 1.6665 * dpiY / 160.0) * 1.8);
        gu130 = gu129;
        gu131 = gu125 - gu129;
        gu132 = gu125 + gu129;
        gu133 = gu126 + (int) Math.round(baseStrokeDp * dpiY / 160.0);
        gu134 = gu133 + gu130 * 2;
        gu135 = (int) Math.round(baseStrokeDp * 0.416625 * dpiY / 160.0);
        gu136 = gu130 + gu133;
        gu137 = gu133 - (int) Math.round(baseStrokeDp * 0.575 * dpiY / 160.0);
        gu138 = gu131 + (int) Math.round(gu129 * 3.5);
        whiteTextPaint = new TextPaint();
        lightFillPaint = new Paint();
        backgroundPaint = lightFillPaint;
        paint_stroke_light = lightFillPaint;
        darkTextPaint = new Paint();
        labelPaint = darkTextPaint;
        recentCadences = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0,
                1.0};
        dialStep = 0.1;
        dialOffset = 0.0;
        gu145 = true;
        sensorReady = true;
        touchEnabled = true;
        gu148 = true;
        age = StepsApp.profileAge;
        // The floor of 500 applies even when StepsApp.profileStepGoal is lower, and 923 divides by this value.
        goalSteps = Math.max(500, StepsApp.profileStepGoal);
        heightCm = StepsApp.profileHeightCm;
        gender = StepsApp.profileGender;
        calories = 0.0;
        speed = rateFactor(age);
        scale_factor = getScaleFactor(gender);
        calorieRate = speed * heightCm * scale_factor * 0.0003423875827436658;
        needsStart = true;
        animFrameCount = 26;																		// frames in the animation sheet
        frameCount = animFrameCount;
        cycleDuration = 1000;
        lp = 0;
        prevFrameIndex = 0;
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
        stillHintText = mBView.this.getContext().getString(R.string.line1);
        stillTimerStartMs = 0L;
        stillTimerStarted = false;
        startDelayElapsed = false;
        lastMotionMs = 0L;
        heldStill = false;
        startupSettled = false;
        lastStep = 0L;
        // nanoTime has an arbitrary origin, so lastTick can only be compared with other
        // nanoTime-based values, never with currentTimeMillis.
        lastTick = System.nanoTime() / 1000000L;												// milliseconds
        signalHistoryArray = new double[186];
        historyBuffer = signalHistoryArray;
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
        lineSeparatorText = System.getProperty("line.separator");
        lineBreak = lineSeparatorText;

        // current date split into year, month, day and hour
        s_df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
        dateString = s_df.format(new GregorianCalendar().getTime());
        // The pattern has fixed-width fields, and the en-US locale keeps ASCII digits, so fixed
        // offsets work: year 0-3, month 5-6, day 8-9, hour 11-12. Changing the pattern moves these
        // offsets.
        todayYearText = dateString.substring(0, 4);
        todayMonthText = dateString.substring(5, 7);
        todayDayText = dateString.substring(8, 10);
        hour = dateString.substring(11, 13);
        // The name puts the month first, then the year ("s_" + MM + "_" + yyyy + ".txt"), so it is
        // the same for every day of one month.
        filename = "s_" + todayMonthText + "_" + todayYearText + ".txt";
        distanceTotal = loadTodaySteps();
        avatarBitmap = null;
        avatar_present = false;
        avatar_blue = true;
        gu736 = false;
        gu737 = false;
        avatar_num = StepsApp.profileAvatar;
        avatar_num_temp = avatar_num;
        sync_spinner_sel_position = StepsApp.profileSyncPosition;
        windowTimesMs = new ArrayList<>();
        windowAccelX = new ArrayList<>();
        windowAccelY = new ArrayList<>();
        windowAccelZ = new ArrayList<>();
        windowAccelMag = new ArrayList<>();
        windowSampleCount = 0;
        firstTime = 0.0;
        newestSampleMs = 0.0;
        sampleAccelX = 1.0;
        sampleAccelY = 1.0;
        sampleAccelZ = 1.0;
        sampleAccelMag = 1.0;
        tick = 0L;
        resampledWindow = new double[8][5];
        notWalking = true;
        accelChartSamples = new double[livePointCount];
        accelSampleStats = new double[3];
        minAccelRange = 3.0;
        metricChartValues = new double[livePointCount];
        chartSeries = metricChartValues;
        historyStats = new double[3];
        minGap = 0.0;
        minMetricMax = 180.0;
        chartMaxValue = minMetricMax;
        gateLevel = 0;
        peakCount = 0;
        cadence = 0.0;
        activityMode = 0;
        stepsPerSecond = 1.0;
        // threshold was set to 0.5 above, so this always yields 0.1 in the constructor. The 0.83333
        // branch applies only if threshold is below 0.12 beforehand.
        sensitivity = threshold < 0.12 ? threshold * 0.83333 : 0.1;
        resultArr = new double[]{1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        weightKg = StepsApp.profileWeightKg;
        speedMphNow = 0.0;
        caloriesPerHour = 0.0;
        mActiveMinutes = 0.0;
        // sessionStartNanos keeps nanoseconds, while lastTick holds milliseconds; the two differ by a factor of
        // 1,000,000.
        sessionStartNanos = System.nanoTime();
        currentTimeCalc = 0L;
        mSessionMinutes = 0L;
        stepLength = 0.7;
        unitSystem = StepsApp.profileUnits;
        bufferA = new double[2500];
        sessionCadence = new double[2500];
        bufferC = new double[2500];
        bufferD = new double[2500];
        bufferE = new double[2500];
        sessionSampleCount = 0;
        decimateFactor = 1;
        gu243 = 3.0;
        gu244 = 65.0;
        gu245 = 1.0;
        gu246 = 0.7;
        dailyAverage = basalMetabolicRate();
        gu248 = 0.0F;
        gu249 = 0.0F;
        tapSlopX = dpiX * 25.0 / 160.0;
        tapSlopY = dpiY * 25.0 / 160.0;
        gu252 = 0L;
        prevFrameTick = 0L;
        analysisStartMs = 0L;
        gu255 = 0L;
        doubleTapArmed = false;
        demo = false;
        gu258 = false;
        gu259 = false;
        gu260 = false;
        gu261 = false;
        gu262 = false;
        countingPaused = false;
        gu264 = 0;
        gu265 = 0;
        // This is 80 percent of displayWidthPx, truncated: 1080 gives 864.
        menuWidth = (int) (displayWidthPx * 0.8);
        menuAreaHeight = displayHeightPx - heightInsetPx;
        menuPanelRight = menuWidth + 0;
        menuPanelBottom = 0 + menuAreaHeight;
        // Icons below sit on row k at menuRowHeight / 2 + menuRowHeight * k: menuFlameY on row 1, stepIconCenterY on 2, velocityIconCenterY on
        // 3, historyBar1Bottom on 4, sensIconCenterY on 5, moreDotsY on 6 and menuGearY on 7. With menuAreaHeight = 1600, rows are 200
        // tall and row 2 is centred at 500.
        menuRowHeight = menuAreaHeight / 8;																// height of a menu row
        menuFrequencyLabel = mBView.this.getContext().getString(R.string.Frequency);
        menuCaloriesLabel = mBView.this.getContext().getString(R.string.Calories);
        menuStepLengthLabel = mBView.this.getContext().getString(R.string.StepLength);
        menuVelocityLabel = mBView.this.getContext().getString(R.string.Velocity);
        menuHistoryLabel = mBView.this.getContext().getString(R.string.History);
        menuSensitivityLabel = mBView.this.getContext().getString(R.string.Sensitivity);
        menuMoreLabel = mBView.this.getContext().getString(R.string.More);
        menuSettingsLabel = mBView.this.getContext().getString(R.string.Settings);
        menuTextBaseline = menuRowHeight / 2 + (int) Math.round(fontSizePx * 0.75 / 2.0);
        menuTextX = fontSizePx * 3;
        labelInset = menuTextX;
        menuIconLeft = fontSizePx;
        measureLabelX = menuIconLeft;
        menuFlamePaint = new Paint();
        flameRadius = fontSizePx / 2;
        calIconRadius = flameRadius;
        menuFlameX = menuIconLeft + flameRadius;
        menuFlameY = menuRowHeight / 2 + fontSizePx / 4 + menuRowHeight;
        menuFlameRectLeft = menuFlameX - (int) (flameRadius * 0.85);
        menuFlameRectTop = menuFlameY - flameRadius * 2;
        menuFlameRectRight = (int) (flameRadius * 0.85) + menuFlameX;
        menuFlameRectBottom = menuFlameY;
        menuFlameCutStartX = menuFlameX;
        menuFlameCutStartY = menuFlameY - (int) (flameRadius * 2.3);
        menuFlameCutEndX = menuFlameX + (int) (flameRadius * 1.85);
        menuFlameCutEndY = menuFlameY - (int) (flameRadius * 0.3);
        menuFlameCutPaint = new Paint();
        menuFlameInnerX = menuFlameX + (int) (flameRadius * 0.15);
        menuFlameInnerY = menuFlameY - (int) (flameRadius * 0.65);
        flameInnerRadius = (int) (flameRadius * 0.35);
        calIconInnerRadius = flameInnerRadius;
        menuFlameInnerLeft = menuFlameInnerX - (int) (flameInnerRadius * 0.6);
        menuFlameInnerTop = menuFlameInnerY - flameInnerRadius * 4;
        menuFlameInnerRight = (int) (flameInnerRadius * 0.6) + menuFlameInnerX;
        menuFlameInnerBottom = menuFlameInnerY;
        menuFlameNotchX = menuFlameInnerX - (int) (flameRadius * 1.65);
        menuFlameNotchY = menuFlameY - (int) (flameRadius * 1.6);
        flameNotchRadius = (int) (flameRadius * 1.25);
        calIconDotRadius = flameNotchRadius;
        flameCutPaint = new Paint();
        paint_max_dark = flameCutPaint;
        flameInnerCutPaint = new Paint();
        paint_max_dark2 = flameInnerCutPaint;
        flameColumnX = caloriesColumnX;
        flameRowY = counterIconY;
        flameCenterX = caloriesColumnX;
        calIconCenterX = flameCenterX;
        flameBaseY = flameRowY + flameRadius / 2;
        flameRectLeft = caloriesColumnX - (int) (flameRadius * 0.85);
        calIconRectLeft = flameRectLeft;
        flameBaseRectTop = flameBaseY - flameRadius * 2;
        flameRectRight = (int) (flameRadius * 0.85) + caloriesColumnX;
        calIconRectRight = flameRectRight;
        flameBaseRectBottom = flameBaseY;
        flameCutStartX = caloriesColumnX;
        calIconLineStartX = flameCutStartX;
        flameBaseCutStartY = flameBaseY - (int) (flameRadius * 2.3);
        flameCutEndX = (int) (flameRadius * 1.85) + caloriesColumnX;
        calIconLineEndX = flameCutEndX;
        flameBaseCutEndY = flameBaseY - (int) (flameRadius * 0.3);
        flameInnerX = caloriesColumnX + (int) (flameRadius * 0.15);
        calIconInnerX = flameInnerX;
        flameBaseInnerY = flameBaseY - (int) (flameRadius * 0.65);
        flameInnerLeft = flameInnerX - (int) (flameInnerRadius * 0.6);
        calIconInnerLeft = flameInnerLeft;
        flameBaseInnerTop = flameBaseInnerY - flameInnerRadius * 4;
        flameInnerRight = (int) (flameInnerRadius * 0.6) + flameInnerX;
        calIconInnerRight = flameInnerRight;
        flameBaseInnerBottom = flameBaseInnerY;
        flameNotchX = flameInnerX - (int) (flameRadius * 1.65);
        calIconDotX = flameNotchX;
        flameBaseNotchY = flameBaseY - (int) (flameRadius * 1.6);
        gearRingPaint = new Paint();
        menuGearRadius = (int) Math.round(fontSizePx * 0.875 / 2.0);
        gearRadius = menuGearRadius;
        menuIconCenterX = menuIconLeft + fontSizePx / 2;
        centerX = menuIconCenterX;
        gearCenterX = menuIconCenterX;
        menuGearY = menuRowHeight / 2 + menuRowHeight * 7;
        gearCenterY = menuGearY;
        gearNotchPaint = new Paint();
        menuGearNotchRadius = (int) Math.round(menuGearRadius * 0.42350000000000004);
        gearToothRadius = menuGearNotchRadius;

        // points around the circle at (menuIconCenterX, menuGearY), 60 degrees apart
        menuGearNotch1X = menuIconCenterX + (int) Math.round(menuGearRadius * 1.1) + menuGearNotchRadius;
        gearTooth1X = menuGearNotch1X;
        menuGearNotch1Y = menuGearY;
        gearTooth1Y = menuGearNotch1Y;
        menuGearNotch2X = menuIconCenterX - (int) Math.round(menuGearRadius * 1.1) - menuGearNotchRadius;
        gearTooth2X = menuGearNotch2X;
        menuGearNotch2Y = menuGearNotch1Y;
        gearTooth2Y = menuGearNotch2Y;
        menuGearNotch3X = menuIconCenterX + (int) Math.round((menuGearRadius * 1.1 + menuGearNotchRadius) * 0.5);
        gearTooth3X = menuGearNotch3X;
        // 0.5 and 0.8660254 are the cosine and sine of 60 degrees, so menuGearNotch1X-menuGearNotch6Y lie at about the
        // same distance, menuGearRadius * 1.1 + menuGearNotchRadius, from (menuIconCenterX, menuGearY).
        menuGearNotch3Y = menuGearY + (int) Math.round((menuGearRadius * 1.1 + menuGearNotchRadius) * 0.8660254);
        gearTooth3Y = menuGearNotch3Y;
        menuGearNotch4X = menuIconCenterX - (int) Math.round((menuGearRadius * 1.1 + menuGearNotchRadius) * 0.5);
        gearTooth4X = menuGearNotch4X;
        menuGearNotch4Y = menuGearY + (int) Math.round((menuGearRadius * 1.1 + menuGearNotchRadius) * 0.8660254);
        gearTooth4Y = menuGearNotch4Y;
        menuGearNotch5X = menuIconCenterX - (int) Math.round((menuGearRadius * 1.1 + menuGearNotchRadius) * 0.5);
        gearTooth5X = menuGearNotch5X;
        menuGearNotch5Y = menuGearY - (int) Math.round((menuGearRadius * 1.1 + menuGearNotchRadius) * 0.8660254);
        gearTooth5Y = menuGearNotch5Y;
        menuGearNotch6X = menuIconCenterX + (int) Math.round((menuGearRadius * 1.1 + menuGearNotchRadius) * 0.5);
        gearTooth6X = menuGearNotch6X;
        menuGearNotch6Y = menuGearY - (int) Math.round((menuGearRadius * 1.1 + menuGearNotchRadius) * 0.8660254);
        gearTooth6Y = menuGearNotch6Y;
        greenLinePaint = new Paint();
        connectorPaint = greenLinePaint;
        freqIconUnit = fontSizePx / 4;
        freqBoxLeftX = menuIconLeft + freqIconUnit;
        freqIconTopY = menuRowHeight / 2 - freqIconUnit;
        freqBoxRightX = freqIconUnit * 3 + menuIconLeft;
        freqIconBottomY = menuRowHeight / 2 + freqIconUnit;
        freqLine1StartX = menuIconLeft;
        freqLine1StartY = freqIconTopY;
        freqLine1EndX = menuIconLeft;
        freqLine1EndY = menuRowHeight / 2;
        freqLine2StartX = freqIconUnit * 2 + menuIconLeft;
        freqLine2StartY = freqIconTopY;
        freqLine2EndX = freqLine2StartX;
        freqLine2EndY = freqIconBottomY;
        freqLine3StartX = menuIconLeft + freqIconUnit * 4;
        freqLine3StartY = menuRowHeight / 2;
        freqLine3EndX = freqLine3StartX;
        freqLine3EndY = freqIconBottomY;
        blueWideStrokePaint = new Paint();
        blueNarrowStrokePaint = new Paint();
        stepIconFillPaint = new Paint();
        stepIconCenterX = menuIconLeft + fontSizePx / 2;
        stepIconCenterY = menuRowHeight / 2 + menuRowHeight * 2 - (int) Math.round(fontSizePx * 0.4);
        // These offsets are in 1/1390 of fontSizePx: with fontSizePx = 45, 405 / 1390 gives 13 px.
        stepIconPt1X = stepIconCenterX - (int) Math.round(fontSizePx * 22 / 1390.0);
        stepIconPt1Y = stepIconCenterY - (int) Math.round(fontSizePx * 405 / 1390.0);
        stepIconPt2X = stepIconCenterX - (int) Math.round(fontSizePx * 511 / 1390.0);
        stepIconPt2Y = stepIconCenterY + (int) Math.round(fontSizePx * 315 / 1390.0);
        stepIconPt3X = stepIconCenterX - (int) Math.round(fontSizePx * 650 / 1390.0);
        stepIconPt3Y = stepIconCenterY + (int) Math.round(fontSizePx * 220 / 1390.0);
        stepIconPt4X = stepIconCenterX - (int) Math.round(fontSizePx * 313 / 1390.0);
        stepIconPt4Y = stepIconCenterY + (int) Math.round(fontSizePx * 449 / 1390.0);
        stepIconRadius = (int) Math.round(fontSizePx / 1390.0 * 193.14);
        stepIconPt5X = stepIconCenterX + (int) Math.round(fontSizePx * 43 / 1390.0);
        stepIconPt5Y = stepIconCenterY - (int) Math.round(fontSizePx * 548 / 1390.0);
        stepIconPt6X = stepIconCenterX + (int) Math.round(fontSizePx * 408 / 1390.0);
        stepIconPt6Y = stepIconCenterY + (int) Math.round(fontSizePx * 399 / 1390.0);
        stepIconPt7X = stepIconCenterX + (int) Math.round(fontSizePx * 251 / 1390.0);
        stepIconPt7Y = stepIconCenterY + (int) Math.round(fontSizePx * 459 / 1390.0);
        stepIconPt8X = stepIconCenterX + (int) Math.round(fontSizePx * 595 / 1390.0);
        stepIconPt8Y = stepIconCenterY + (int) Math.round(fontSizePx * 313 / 1390.0);
        stepIconPt9X = stepIconCenterX - (int) Math.round(fontSizePx * 178 / 1390.0);
        stepIconPt9Y = stepIconCenterY - (int) Math.round(fontSizePx * 570 / 1390.0);
        stepIconPt10X = stepIconCenterX + (int) Math.round(fontSizePx * 373 / 1390.0);
        stepIconPt10Y = stepIconCenterY + (int) Math.round(fontSizePx * 860 / 1390.0);
        stepIconGapPaint = new Paint();
        stepRulerPaint = new Paint();
        stepRulerStartX = menuIconLeft;
        stepRulerStartY = stepIconCenterY + fontSizePx;
        stepRulerEndX = fontSizePx + menuIconLeft;
        stepRulerEndY = stepRulerStartY;
        stepLeftTickTopX = menuIconLeft + smallGapPx;
        stepLeftTickTopY = stepRulerStartY - smallGapPx;
        stepLeftTickBottomX = stepLeftTickTopX;
        stepLeftTickBottomY = stepRulerStartY + smallGapPx;
        stepRightTickTopX = stepRulerEndX - smallGapPx;
        stepRightTickTopY = stepRulerStartY - smallGapPx;
        stepRightTickBottomX = stepRightTickTopX;
        stepRightTickBottomY = stepRulerStartY + smallGapPx;
        velocityRingPaint = new Paint();
        paint_limit = velocityRingPaint;
        velocityFillPaint = new Paint();
        velocityGapPaint = new Paint();
        velocityWideGapPaint = new Paint();
        velocityIconCenterX = menuIconLeft + fontSizePx / 2;
        velocityIconCenterY = menuRowHeight / 2 + menuRowHeight * 3 + (int) Math.round(fontSizePx * 0.15);
        clockIconRadius = fontSizePx / 2;
        clockRadius = clockIconRadius;
        velocityIconStroke = strokeUnitPx;
        velocityUpRightX = velocityIconCenterX + (int) Math.round(fontSizePx * 0.6);
        velocityUpRightY = velocityIconCenterY - (int) Math.round(fontSizePx * 0.6);
        // 1.4142135623 is √2, so moving both coordinates by this amount shifts the point strokeUnitPx * 2
        // along a 45-degree diagonal.
        velocityDownRightX = velocityIconCenterX + (int) Math.round(strokeUnitPx * 1.4142135623);
        velocityDownRightY = velocityIconCenterY + (int) Math.round(strokeUnitPx * 1.4142135623);
        velocityUpRightFarX = velocityUpRightX + strokeUnitPx * 2;
        velocityUpRightFarY = velocityUpRightY - strokeUnitPx * 2;
        velocityBaseStartX = velocityIconCenterX - (int) Math.round(fontSizePx * 0.75);
        velocityBaseStartY = velocityIconCenterY + fontSizePx / 2;
        velocityBaseEndX = velocityIconCenterX + (int) Math.round(fontSizePx * 0.75);
        velocityBaseEndY = velocityBaseStartY;
        velocityWedgeTipX = velocityIconCenterX;
        velocityWedgeTipY = velocityIconCenterY + fontSizePx;
        // 0.4330127 is √3 / 4.
        velocityWedgeLeftX = velocityWedgeTipX - (int) Math.round(fontSizePx * 0.4330127);
        velocityWedgeLeftY = velocityIconCenterY + (int) Math.round(fontSizePx * 0.25);
        velocityWedgeRightX = velocityIconCenterX + (int) Math.round(fontSizePx * 0.4330127);
        velocityWedgeRightY = velocityWedgeLeftY;
        goalArcPaint = new Paint();
        historyBarWidth = strokeUnitPx;
        historyBarStep = fontSizePx / 4;
        historyBar1Left = menuIconLeft + (int) Math.round(historyBarWidth / 2.0);
        historyBar1Bottom = menuRowHeight / 2 + menuRowHeight * 4 + fontSizePx / 2;
        historyBar1Right = historyBar1Left + historyBarWidth;
        historyBar1Top = historyBar1Bottom - historyBarStep * 2;
        historyBar2Left = historyBar1Right + historyBarWidth * 3;
        historyBar2Bottom = historyBar1Bottom;
        historyBar2Right = historyBar2Left + historyBarWidth;
        historyBar2Top = historyBar1Top - historyBarStep;
        historyBar3Left = historyBar2Right + historyBarWidth * 3;
        historyBar3Bottom = historyBar1Bottom;
        historyBar3Right = historyBar3Left + historyBarWidth;
        historyBar3Top = historyBar2Top - historyBarStep;
        moreDotSize = (int) Math.round(fontSizePx * 1.5 / 10.0);
        moreDotsY = menuRowHeight / 2 + menuRowHeight * 6;
        moreDotLeftX = moreDotSize / 2 + menuIconLeft;
        moreDotMidX = fontSizePx / 2 + menuIconLeft;
        moreDotRightX = menuIconLeft + fontSizePx - moreDotSize / 2;
        backArrowTipX = menuIconCenterX - (int) Math.round(iconSizeDp * dpiX / 160.0 / 2.0);
        arrowTipX = backArrowTipX;
        axisX = backArrowTipX;
        backArrowShaftX = menuIconCenterX + (int) Math.round(iconSizeDp * dpiX / 160.0 / 2.0);
        arrowShaftEndX = backArrowShaftX;
        branchX1 = backArrowShaftX;
        backArrowUpperX = menuIconCenterX;
        arrowUpperX = backArrowUpperX;
        branchX2 = backArrowUpperX;
        backArrowLowerX = backArrowUpperX;
        arrowLowerX = backArrowLowerX;
        branchX3 = backArrowLowerX;
        headerTitleX = menuTextX;
        sideMargin = headerTitleX;
        titleX = headerTitleX;
        backArrowTipY = menuMidLineY;
        arrowTipY = backArrowTipY;
        originY = backArrowTipY;
        backArrowShaftY = menuMidLineY;
        arrowShaftEndY = backArrowShaftY;
        lineEndY1 = backArrowShaftY;
        backArrowUpperY = menuMidLineY - (int) Math.round(iconSizeDp * dpiY / 160.0 / 2.0);
        arrowUpperY = backArrowUpperY;
        lineEndY2 = backArrowUpperY;
        backArrowLowerY = backArrowTipY + (int) Math.round(iconSizeDp * dpiY / 160.0 / 2.0);
        arrowLowerY = backArrowLowerY;
        lineEndY3 = backArrowLowerY;
        headerTitleBaseline = textCenterOffset + backArrowTipY;
        headerCenterY = headerTitleBaseline;
        titleY = headerTitleBaseline;
        headerBarHeight = backArrowTipY * 2;
        rowHeight = headerBarHeight;
        moreRowHeight = headerBarHeight;
        settingsRowsHeight = usableHeight - headerBarHeight;
        settingsSpareHeight = settingsRowsHeight - fontSizePx * 10;
        settingsRowSpare = (int) Math.round(settingsSpareHeight / 5.0);
        labelValueGap = (int) Math.round(settingsRowSpare / 3.0);
        // ageRowLineY to unitsRowLineY step up from usableHeight by one to five fifths of settingsRowsHeight, so unitsRowLineY equals headerBarHeight
        // exactly.
        ageRowLineY = usableHeight - (int) Math.round(settingsRowsHeight * 1 / 5.0);
        ageBoxY = ageRowLineY;
        ageRowMidY = (int) Math.round((usableHeight + ageRowLineY) / 2.0);
        ageValueBaseline = ageRowMidY + (int) Math.round(labelValueGap / 2.0) + (int) Math.round(fontSizePx * 0.75);
        ageRowY = ageValueBaseline;
        ageLabelBaseline = ageRowMidY - (int) Math.round(labelValueGap / 2.0) - (int) Math.round(fontSizePx * 0.25);
        ageLabelY = ageLabelBaseline;
        weightRowLineY = usableHeight - (int) Math.round(settingsRowsHeight * 2 / 5.0);
        stepsRowMidTop = weightRowLineY;
        heightRowLineY = usableHeight - (int) Math.round(settingsRowsHeight * 3 / 5.0);
        heightBoxY = heightRowLineY;
        genderRowLineY = usableHeight - (int) Math.round(settingsRowsHeight * 4 / 5.0);
        calRowMidTop = genderRowLineY;
        unitsRowLineY = usableHeight - settingsRowsHeight;
        calRowTop = unitsRowLineY;
        profileEditFlag = false;
        unitsBoxLeft = menuIconLeft;
        boxLeft = unitsBoxLeft;
        unitsBoxRight = usableWidth - fontSizePx;
        boxRight = unitsBoxRight;
        dateChangeFlag = false;
        profileInputFlag = false;
        scaleAdjustFlag = false;
        profileSelectFlag = false;
        initialDemoProfile = false;
        demo_before_profile = initialDemoProfile;
        liveViewActive = true;
        meterBarPaint = new Paint();
        meterHalfWidth = (int) Math.round(dpiY * 8.5 / 160.0);
        meterRightX = usableWidth - (int) Math.round(fontSizePx / 2.0);
        meterLeftX = meterRightX - meterHalfWidth * 2;
        meterCenterX = meterRightX - meterHalfWidth;
        meterTopY = (int) Math.round(frameHeightPx * 0.1);
        meterBottomY = frameHeightPx;
        meterSpanPx = meterBottomY - meterTopY;
        meterLevelTop = meterBottomY - meterHalfWidth;
        thresholdMarkHeight = (int) Math.round(dpiY * 5.0 / 160.0);
        thresholdMarkTop = meterBottomY - thresholdMarkHeight;
        thresholdMarkBottom = meterBottomY;
        sensIconCenterY = menuRowHeight / 2 + menuRowHeight * 5 + (int) Math.round(fontSizePx * 0.25);
        sensIconCenterX = menuIconLeft + fontSizePx / 2;
        sensIconLeft = sensIconCenterX - meterHalfWidth;
        sensIconRight = sensIconCenterX + meterHalfWidth;
        sensIconTop = sensIconCenterY - fontSizePx;
        sensIconMarkBottom = sensIconTop + (int) Math.round(dpiY * 5.0 / 160.0);
        saved_zoom_level = StepsApp.profileSensitivity;
        initialDemoZoom = false;
        demo_before_zoom = initialDemoZoom;
        pageTextInset = menuTextX;
        iconColumnRight = pageTextInset;
        textMargin = pageTextInset;
        belowHeaderHeight = usableHeight - headerBarHeight;
        // Each of gridLineY1-gridLineY8 is rounded from its own exact multiple of gridRowHeight, so rounding errors
        // do not add up. A ninth step would land on headerBarHeight (gridTopLineY).
        gridRowHeight = belowHeaderHeight / 9.0;
        barHeight = gridRowHeight;
        gridLineY1 = usableHeight - (int) Math.round(gridRowHeight);
        dividerY1 = gridLineY1;
        gridLineY2 = usableHeight - (int) Math.round(gridRowHeight * 2.0);
        gridY2 = gridLineY2;
        gridLineY3 = usableHeight - (int) Math.round(gridRowHeight * 3.0);
        gridY3 = gridLineY3;
        gridLineY4 = usableHeight - (int) Math.round(gridRowHeight * 4.0);
        gridY4 = gridLineY4;
        gridLineY5 = usableHeight - (int) Math.round(gridRowHeight * 5.0);
        gridY5 = gridLineY5;
        gridLineY6 = usableHeight - (int) Math.round(gridRowHeight * 6.0);
        gridY6 = gridLineY6;
        gridLineY7 = usableHeight - (int) Math.round(gridRowHeight * 7.0);
        gridY7 = gridLineY7;
        gridLineY8 = usableHeight - (int) Math.round(gridRowHeight * 8.0);
        dividerY7 = gridLineY8;
        gridTopLineY = headerBarHeight;
        dividerY8 = gridTopLineY;
        listTop = gridTopLineY;
        titleLineY = gridTopLineY;
        initialDemoAvatar = false;
        demo_before_avatar = initialDemoAvatar;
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
        savedSampleCount = 0;
        initialDemoGraph = false;
        demo_before_graph = initialDemoGraph;
        gu560 = false;
        gu561 = false;
        gu562 = false;
        gu563 = false;
        gu564 = false;
        gu565 = false;
        gu775 = false;
        gu566 = false;
        gu567 = false;
        backZoneWidth = menuTextX - fontSizePx;
        headerMidX = (int) Math.round(usableWidth / 2.0);
        headerTabsRight = usableWidth - menuTextX + fontSizePx;
        historyArrowTipX = backZoneWidth / 2 - (int) Math.round(iconSizeDp * dpiX / 160.0 / 2.0);
        lineOriginX = historyArrowTipX;
        historyArrowShaftEndX = backZoneWidth / 2 + (int) Math.round(iconSizeDp * dpiX / 160.0 / 2.0);
        lineEndX1 = historyArrowShaftEndX;
        historyArrowUpperX = backZoneWidth / 2;
        lineEndX2 = historyArrowUpperX;
        historyArrowLowerX = backZoneWidth / 2;
        lineEndX3 = historyArrowLowerX;
        // The two rectangles meet at headerMidX, half of usableWidth, leaving a gap of round(dpiX / 160) on each
        // side: 2 px each at dpiX = 320.
        headerLeftTabRect = new RectF(backZoneWidth, 0.0F, headerMidX - (int) Math.round(dpiX / 160.0), headerBarHeight);
        headerRightTabRect = new RectF(headerMidX + (int) Math.round(dpiX / 160.0), 0.0F, headerTabsRight, headerBarHeight);
        roundCornerRadius = fontSizePx / 2;
        cornerRadius = roundCornerRadius;
        leftTabTextWidth = headerMidX - backZoneWidth - smallFontSizePx;
        leftTabTextX = backZoneWidth + (int) Math.round(smallFontSizePx / 2.0);
        rightTabTextWidth = headerTabsRight - headerMidX - smallFontSizePx;
        rightTabTextX = headerMidX + (int) Math.round(smallFontSizePx / 2.0);
        rightInsetX = usableWidth - fontSizePx;
        headerMarkStroke = (int) Math.round(fontSizePx * 1.0263 / 10.0);
        headerMidY = (int) Math.round(headerBarHeight / 2.0);
        headerMarkTop = headerMidY - (int) Math.round(fontSizePx * 0.7714 / 2.0) + headerMarkStroke / 2;
        headerMarkBottom = headerMidY + (int) Math.round(fontSizePx * 0.7714 / 2.0) - headerMarkStroke / 2;

        // vertical shift that moves the elements near pinCenterY to the bottom edge
        tabBarShiftY = usableHeight - pinCircleRadius * 2 - pinCenterY;
        footOffsetY = tabBarShiftY;
        tabPinY = pinCenterY + tabBarShiftY;
        pinY = tabPinY;
        tabPinPath = new Path();
        pinPath = tabPinPath;
        tabPinLeftY = pinLeftY + tabBarShiftY;
        tabPinRightY = pinRightY + tabBarShiftY;
        tabPinTipY = pinTipY + tabBarShiftY;
        tabCalIconCenterY = flameBaseY + tabBarShiftY;
        calIconCenterY = tabCalIconCenterY;
        tabCalIconRectTop = flameBaseRectTop + tabBarShiftY;
        calIconRectTop = tabCalIconRectTop;
        tabCalIconRectBottom = flameBaseRectBottom + tabBarShiftY;
        calIconRectBottom = tabCalIconRectBottom;
        tabCalIconLineStartY = flameBaseCutStartY + tabBarShiftY;
        calIconLineStartY = tabCalIconLineStartY;
        tabCalIconLineEndY = flameBaseCutEndY + tabBarShiftY;
        calIconLineEndY = tabCalIconLineEndY;
        tabCalIconInnerY = flameBaseInnerY + tabBarShiftY;
        calIconInnerY = tabCalIconInnerY;
        tabCalIconInnerTop = flameBaseInnerTop + tabBarShiftY;
        calIconInnerTop = tabCalIconInnerTop;
        tabCalIconInnerBottom = flameBaseInnerBottom + tabBarShiftY;
        calIconInnerBottom = tabCalIconInnerBottom;
        tabCalIconDotY = flameBaseNotchY + tabBarShiftY;
        calIconDotY = tabCalIconDotY;
        tabFootPivotY = feetMidY + tabBarShiftY;
        footPivotY = tabFootPivotY;
        tabLeftFootCircleY = leftFootHeelY + tabBarShiftY;
        leftFootCircleY = tabLeftFootCircleY;
        tabLeftFootRectTop = leftFootBodyTop + tabBarShiftY;
        leftFootRectTop = tabLeftFootRectTop;
        tabLeftFootRectBottom = leftFootBodyBottom + tabBarShiftY;
        leftFootRectBottom = tabLeftFootRectBottom;
        tabLeftFootOval = new RectF(totalStepsLeftBallLeft, leftFootBallTop + tabBarShiftY, totalStepsLeftBallRight, leftFootBallBottom + tabBarShiftY);
        tabLeftFootGapTop = leftFootArchTop + tabBarShiftY;
        leftFootGapTop = tabLeftFootGapTop;
        tabLeftFootGapBottom = leftFootArchBottom + tabBarShiftY;
        leftFootGapBottom = tabLeftFootGapBottom;
        tabRightFootCircleY = rightFootHeelY + tabBarShiftY;
        rightFootCircleY = tabRightFootCircleY;
        tabRightFootRectTop = rightFootBodyTop + tabBarShiftY;
        rightFootRectTop = tabRightFootRectTop;
        tabRightFootRectBottom = rightFootBodyBottom + tabBarShiftY;
        rightFootRectBottom = tabRightFootRectBottom;
        tabRightFootOval = new RectF(totalStepsRightBallLeft, rightFootBallTop + tabBarShiftY, totalStepsRightBallRight, rightFootBallBottom + tabBarShiftY);
        tabRightFootGapTop = rightFootArchTop + tabBarShiftY;
        rightFootGapTop = tabRightFootGapTop;
        tabRightFootGapBottom = rightFootArchBottom + tabBarShiftY;
        rightFootGapBottom = tabRightFootGapBottom;
        tabClockX = newStepsColumnX;
        tabClockY = (flameBaseY + pinCenterY) / 2 + tabBarShiftY;
        clockY = tabClockY;
        tabHourHandX = tabClockX + (int) Math.round(clockIconRadius * 0.27);
        tabHourHandY = tabClockY - (int) Math.round(clockIconRadius * 0.7);
        clockHourHandY = tabHourHandY;
        tabMinuteHandX = tabClockX + (int) Math.round(clockIconRadius * 0.65);
        tabMinuteHandY = tabClockY + (int) Math.round(clockIconRadius * 0.45);
        clockMinuteHandY = tabMinuteHandY;
        tabIconRowY = tabPinY + fontSizePx / 4;
        tabLabelBottomY = tabIconRowY - (int) Math.round(smallFontSizePx * 1.25);
        tabLabelBottom = tabLabelBottomY;
        tabLabelTopY = tabLabelBottomY - (int) Math.round(smallFontSizePx * 1.25);
        tabLabelTop = tabLabelTopY;
        chartRoomPx = tabLabelTopY - smallFontSizePx - headerBarHeight + 1 - headerBarHeight;
        chartRoomDp = (int) Math.round(chartRoomPx / (dpiY / 160.0));
        // chartRoomDp is chartRoomPx in unscaled units (divided by dpiY / 160); computeSpacing receives both forms and
        // dpiY.
        chartSpacingPx = computeSpacing(chartRoomPx, chartRoomDp, dpiY);
        rightBoxLeft = (int) Math.round(usableWidth * 0.5);
        rightBoxRight = usableWidth - (int) Math.round(smallFontSizePx / 8.0);
        rightBoxBottom = tabLabelTopY - smallFontSizePx - chartSpacingPx;
        rightBoxTop = rightBoxBottom - headerBarHeight + 1;
        rightBoxMidY = (int) Math.round((rightBoxBottom + rightBoxTop) / 2.0);
        rightBoxRect = new RectF(rightBoxLeft, rightBoxTop, rightBoxRight, rightBoxBottom);
        rightBoxTextWidth = rightBoxRight - rightBoxLeft - smallFontSizePx;
        rightBoxTextX = rightBoxLeft + (int) Math.round(smallFontSizePx / 2.0);
        centreLeftGapX = rightBoxLeft - smallFontSizePx;
        halfSmallTextSize = (int) Math.round(smallFontSizePx / 2.0);
        insetPanelRect = new RectF(smallFontSizePx / 2, headerBarHeight + smallFontSizePx / 2, usableWidth - smallFontSizePx / 2, rightBoxTop - smallFontSizePx / 2);
        oneDecimalFormat = NumberFormat.getNumberInstance();
        nf = oneDecimalFormat;
        numberFormat = oneDecimalFormat;
        valueFormat = oneDecimalFormat;
        groupedNumberFormat = NumberFormat.getNumberInstance();
        chartValueFormat = groupedNumberFormat;
        thinStrokeWidth = (int) Math.round(baseStrokeDp * dpiY / 160.0);
        frameStrokeWidth = thinStrokeWidth;
        paint_stroke_light_original_width = thinStrokeWidth;
        axisTextPaint = new TextPaint();
        paint_axis_text = axisTextPaint;
        pickerCalendar = new GregorianCalendar();
        calendar = pickerCalendar;
        // Taken once from the default locale at construction; a later locale change is not picked
        // up here.
        firstWeekday = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        daysMarked = new boolean[31];
        chosenDay = 1;
        day = chosenDay;
        chosenMonth = 1;
        month = chosenMonth;
        chosenYear = 2020;
        year = chosenYear;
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
        hundredDpX = (float) (dpiX * 100.0 / 160.0);
        hundredDpY = (float) (dpiY * 100.0 / 160.0);
        gu780 = false;
        gu781 = false;
        gu782 = false;
        gu783 = false;
        gu784 = false;
        gu785 = false;
        plotPointTotal = 100;
        plotPointCount = plotPointTotal;
        plotPointXs = new float[100];
        pointX = plotPointXs;
        plotPointYs = new float[100];
        yPositions = plotPointYs;
        dataLimit = 1.0;
        pixelsPerUnit = 0.001;
        plotPointValues = new double[100];
        pointValues = plotPointValues;
        sampleStats = new double[3];
        valueRangeFloor = 1e-06;
        dataMax = valueRangeFloor;
        bandStripLeftX = plotRightX;
        legendLeft = bandStripLeftX;
        bandStripRightX = displayWidthPx;
        legendRight = bandStripRightX;
        bandDrawn1 = false;
        bandDrawn2 = false;
        bandDrawn3 = false;
        bandDrawn4 = false;
        bandDrawn5 = false;
        bandDrawn6 = false;
        bandDrawn7 = false;
        bandDrawn8 = false;
        bandDrawn9 = false;
        pixelMapBuffer = new double[10000];
        pixelMapCopy = pixelMapBuffer;
        // With dailyAverage = 24, the result is 1.07663. Math.round returns a long, and the int cast
        // wraps once dailyAverage passes about 478,000.
        restingCalPerHour = (int) Math.round(dailyAverage / 24.0 * 1.07663 * 100000.0) / 100000.0;		// rounded to 5 decimals
        metricIndex = 0;
        periodMode = 0;
        dragScrollActive = false;
        hasNextPeriod = false;
        figureRightX = Math.round(frameDestLeft + frameWidthPx);
        goalArcCenterX = (int) Math.round((meterLeftX + figureRightX) / 2.0);
        menuRowTextY = menuButtonCenterY + (int) Math.round(fontSizePx * 0.375);
        wideLightStrokePaint = new Paint();
        goalArcCenterY = menuRowTextY + fontSizePx + menuIconWidth;
        // goalArcRect is a square 2 * menuIconWidth wide centred on (goalArcCenterX, goalArcCenterY). goalArcCenterX lies halfway between
        // meterLeftX and figureRightX, the rounded right edge of frameDestRect.
        goalArcRect = new RectF(goalArcCenterX - menuIconWidth, goalArcCenterY - menuIconWidth, goalArcCenterX + menuIconWidth, goalArcCenterY + menuIconWidth);
        // stepCount is still 0.0 here, so only distanceTotal counts. goalSteps is at least 500, so the divisor is
        // never zero. Example: distanceTotal = 100 gives 100 * 360 / 500 = 72; any result under 15 is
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
        timeLabelCalendar = new GregorianCalendar();
        // setScaleForZoom runs before the paints below get colours and sizes, and before avatarFrameSheet, avatarBitmap and the
        // values from 1124 on are assigned. Whatever it reads must already be set above this line.
        setScaleForZoom();

        // paints and number formats
        centerTextPaint.setTextSize(fontSizePx);
        centerTextPaint.setColor(Color.rgb(250, 250, 250));
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setAntiAlias(true);
        stepCountFormat.setGroupingUsed(true);
        // Separators follow the default locale. HALF_UP prints 2.5 as "3". Digits beyond the
        // ten-integer limit are dropped from the left rather than widening the output.
        stepCountFormat.setRoundingMode(RoundingMode.HALF_UP);
        stepCountFormat.setMaximumFractionDigits(0);
        stepCountFormat.setMaximumIntegerDigits(10);
        distanceNumberFormat.setGroupingUsed(true);
        distanceNumberFormat.setRoundingMode(RoundingMode.HALF_UP);
        distanceNumberFormat.setMaximumFractionDigits(3);
        distanceNumberFormat.setMaximumIntegerDigits(8);
        calorieNumberFormat.setGroupingUsed(true);
        calorieNumberFormat.setRoundingMode(RoundingMode.HALF_UP);
        // With one fraction digit, 1.25 prints as "1.3".
        calorieNumberFormat.setMaximumFractionDigits(1);
        calorieNumberFormat.setMaximumIntegerDigits(10);
        pinTrianglePath.moveTo(pinLeftX, pinLeftY);
        pinTrianglePath.lineTo(pinRightX, pinRightY);
        pinTrianglePath.lineTo(pinTipX, pinTipY);
        pinTrianglePath.close();
        statValueFormat.setGroupingUsed(true);
        statValueFormat.setRoundingMode(RoundingMode.HALF_UP);
        statValueFormat.setMaximumFractionDigits(1);
        wholeValueFormat.setGroupingUsed(true);
        wholeValueFormat.setRoundingMode(RoundingMode.HALF_UP);
        wholeValueFormat.setMaximumFractionDigits(0);
        statChartTextPaint.setTextSize(fontSizePx);
        statChartTextPaint.setColor(Color.rgb(255, 110, 40));
        statChartTextPaint.setTextAlign(Paint.Align.LEFT);
        statChartTextPaint.setAntiAlias(true);
        accelChartTextPaint.setTextSize(fontSizePx);
        accelChartTextPaint.setColor(Color.rgb(51, 255, 255));
        accelChartTextPaint.setTextAlign(Paint.Align.LEFT);
        accelChartTextPaint.setAntiAlias(true);
        // plotOriginX is 0 at both ends, so both gradients are vertical: metricFillPaint runs from metricMidY to metricBaselineY
        // (metricBottomY), and accelFillPaint from accelMidY to accelBaselineY (accelBottomY). Points beyond the ends take the end colours.
        // They are built only after all these positions are assigned.
        metricFillPaint.setShader(new LinearGradient(plotOriginX, metricMidY, plotOriginX, metricBaselineY, Color.rgb(255, 110, 40),
                Color.rgb(176, 76, 28), Shader.TileMode.CLAMP));
        metricFillPaint.setStyle(Paint.Style.FILL);
        accelFillPaint.setShader(new LinearGradient(plotOriginX, accelMidY, plotOriginX, accelBaselineY, Color.rgb(51, 255, 255),
                Color.rgb(0, 87, 87), Shader.TileMode.CLAMP));
        accelFillPaint.setStyle(Paint.Style.FILL);
        // The width comes from the fixed text "4,000" at size fontSizePx, not from what statValueFormat or wholeValueFormat
        // print in the current locale. liveValueX reserves that width plus a quarter of fontSizePx at the right
        // edge.
        statChartTextPaint.getTextBounds("4,000", 0, 5, labelBoundsRect);
        liveValueLabelWidth = labelBoundsRect.width();
        liveValueX = usableWidth - liveValueLabelWidth - (int) Math.round(fontSizePx * 0.25);
        blackTextPaint.setTextSize(fontSizePx);
        blackTextPaint.setColor(Color.rgb(0, 0, 0));
        blackTextPaint.setTextAlign(Paint.Align.LEFT);
        blackTextPaint.setAntiAlias(true);
        metricTitleX = (int) Math.round(fontSizePx * 0.25);
        metricTitleY = pinBottomY + (int) Math.round(fontSizePx * 1.25);
        metricUnitLabel = mBView.this.getContext().getString(R.string.CalPerH);
        accelTitleX = (int) Math.round(fontSizePx * 0.25);
        accelTitleY = metricBottomY + (int) Math.round(fontSizePx * 1.25);
        accelChartTitle = mBView.this.getContext().getString(R.string.Acceleration);
        liveValueY = metricBottomY + textCenterOffset;
        plotRightEdgeX = liveValueX - (int) Math.round(fontSizePx * 0.25);
        liveValueTop = liveValueY - fontSizePx;
        liveValueRight = usableWidth;
        liveValueBottom = liveValueY + smallGapPx;
        liveChartRightX = plotRightEdgeX;
        liveChartWidthPx = plotRightEdgeX - plotLeftX + 1;
        // The spacing puts the first x at plotOriginX and the last at plotOriginX + liveChartWidthPx - 1. With plotLeftX and
        // plotOriginX both 0, that last x is plotRightEdgeX. livePointCount must be at least 2, or this divides by zero.
        livePointSpacing = (float) (liveChartWidthPx - 1) / (livePointCount - 1);
        // livePointXs, metricPointYs and accelPointYs are sized by the literal 80, so livePointCount must stay 80 for this loop
        // to stay inside them.
        for (int i = 0; i < livePointCount; i++) {
            livePointXs[i] = plotOriginX + i * livePointSpacing;
            accelPointYs[i] = accelBaselineY;
            metricPointYs[i] = metricBaselineY;
        }
        darkBackgroundPaint.setColor(Color.rgb(52, 59, 69));
        whiteStrokePaint.setColor(Color.rgb(250, 250, 250));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth((int) Math.round(baseStrokeDp * 1.15 * dpiY / 160.0));
        whiteStrokePaint.setAntiAlias(true);
        greyStrokePaint.setColor(Color.rgb(150, 150, 150));
        greyStrokePaint.setStyle(Paint.Style.STROKE);
        greyStrokePaint.setStrokeWidth((int) Math.round(baseStrokeDp * 1.15 * dpiY / 160.0));
        greyStrokePaint.setAntiAlias(true);
        whiteTextPaint.setColor(Color.rgb(250, 250, 250));
        whiteTextPaint.setTextSize(fontSizePx);
        whiteTextPaint.setAntiAlias(true);
        lightFillPaint.setColor(Color.rgb(250, 250, 250));
        lightFillPaint.setStrokeWidth((int) Math.round(baseStrokeDp * dpiY / 160.0));
        pauseBarPaint.setColor(Color.rgb(250, 250, 250));
        pauseBarPaint.setStyle(Paint.Style.STROKE);
        pauseBarPaint.setStrokeWidth((int) Math.round(baseStrokeDp * 1.5 * dpiY / 160.0));
        pauseBarPaint.setAntiAlias(true);
        whiteFillPaint.setColor(Color.rgb(250, 250, 250));
        whiteFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whiteFillPaint.setAntiAlias(true);
        // The triangle's left edge is menuIconWidth tall and lies 0.28867513459 (1/(2√3)) of menuIconWidth left of
        // playButtonX; its tip is half of menuIconWidth to the right. With menuIconWidth = 36, that is about 10 px left and 18
        // px right.
        playTrianglePath.moveTo(playTopCornerX, playTopCornerY);
        playTrianglePath.lineTo(playTipX, playTipY);
        playTrianglePath.lineTo(playBottomCornerX, playBottomCornerY);
        playTrianglePath.close();
        menuLinePaint.setColor(Color.rgb(250, 250, 250));
        menuLinePaint.setStrokeWidth((int) Math.round(menuIconWidth * 0.3));
        greyLinePaint.setColor(Color.rgb(155, 155, 155));
        greyLinePaint.setStrokeWidth(0.0F);
        blackPaint.setColor(Color.rgb(0, 0, 0));
        blackPaint.setAntiAlias(true);
        darkTextPaint.setTextSize(fontSizePx);
        darkTextPaint.setColor(Color.rgb(51, 51, 51));
        darkTextPaint.setAntiAlias(true);
        menuFlamePaint.setColor(Color.rgb(244, 161, 66));
        menuFlameCutPaint.setColor(Color.rgb(250, 250, 250));
        menuFlameCutPaint.setStrokeWidth(flameRadius);
        flameCutPaint.setColor(Color.rgb(0, 0, 0));
        flameCutPaint.setStrokeWidth(flameRadius);
        flameInnerCutPaint.setColor(Color.rgb(0, 0, 0));
        flameInnerCutPaint.setStrokeWidth((int) Math.round(baseStrokeDp * dpiY / 160.0));
        gearRingPaint.setColor(Color.rgb(192, 192, 192));
        gearRingPaint.setStyle(Paint.Style.STROKE);
        gearRingPaint.setStrokeWidth((int) Math.round(menuGearRadius * 1.1));
        gearRingPaint.setAntiAlias(true);
        gearNotchPaint.setColor(Color.rgb(250, 250, 250));
        gearNotchPaint.setAntiAlias(true);
        greenLinePaint.setColor(Color.rgb(31, 186, 62));
        greenLinePaint.setStyle(Paint.Style.STROKE);
        greenLinePaint.setStrokeWidth(strokeUnitPx * 2);
        greenLinePaint.setAntiAlias(true);
        blueWideStrokePaint.setColor(Color.rgb(21, 199, 234));
        blueNarrowStrokePaint.setColor(Color.rgb(21, 199, 234));
        stepIconFillPaint.setColor(Color.rgb(21, 199, 234));
        stepIconGapPaint.setColor(Color.rgb(250, 250, 250));
        stepRulerPaint.setColor(Color.rgb(21, 199, 234));
        blueWideStrokePaint.setStyle(Paint.Style.STROKE);
        blueNarrowStrokePaint.setStyle(Paint.Style.STROKE);
        stepIconGapPaint.setStyle(Paint.Style.STROKE);
        stepRulerPaint.setStyle(Paint.Style.STROKE);
        blueWideStrokePaint.setStrokeWidth((int) Math.round(fontSizePx * 0.24172661870503598));
        blueNarrowStrokePaint.setStrokeWidth((int) Math.round(fontSizePx * 0.1916546762589928));
        stepIconGapPaint.setStrokeWidth((int) Math.round(fontSizePx * 0.052497841726618706));
        stepRulerPaint.setStrokeWidth((int) Math.round(fontSizePx * 0.1));
        blueWideStrokePaint.setAntiAlias(true);
        blueNarrowStrokePaint.setAntiAlias(true);
        stepIconFillPaint.setAntiAlias(true);
        stepIconGapPaint.setAntiAlias(true);
        stepRulerPaint.setAntiAlias(true);
        velocityRingPaint.setColor(Color.rgb(242, 84, 104));
        velocityRingPaint.setStyle(Paint.Style.STROKE);
        velocityRingPaint.setStrokeWidth(strokeUnitPx * 2);
        velocityRingPaint.setAntiAlias(true);
        velocityFillPaint.setColor(Color.rgb(242, 84, 104));
        velocityFillPaint.setAntiAlias(true);
        velocityGapPaint.setColor(Color.rgb(250, 250, 250));
        velocityGapPaint.setStyle(Paint.Style.STROKE);
        velocityGapPaint.setStrokeWidth(strokeUnitPx * 2);
        velocityGapPaint.setAntiAlias(true);
        velocityWideGapPaint.setColor(Color.rgb(250, 250, 250));
        velocityWideGapPaint.setStyle(Paint.Style.STROKE);
        velocityWideGapPaint.setStrokeWidth(strokeUnitPx * 4);
        velocityWideGapPaint.setAntiAlias(true);
        goalArcPaint.setColor(Color.rgb(244, 161, 66));
        goalArcPaint.setStyle(Paint.Style.STROKE);
        goalArcPaint.setStrokeWidth(strokeUnitPx * 2);
        goalArcPaint.setAntiAlias(true);
        // The parameter shadows the field of the same name, so "this." is needed here.
        this.surfaceHolder = surfaceHolder;
        holder = surfaceHolder;
        this.mContext = mContext;

        // animation sheet: animFrameCount frames side by side
        AssetManager assets = mBView.this.getResources().getAssets();
        try {
            // The asset name depends on avatar_num, copied from StepsApp.profileAvatar; avatar_num_temp starts equal to it.
            avatarFrameSheet = BitmapFactory.decodeStream(new BufferedInputStream(assets.open("testing_26frames_" + avatar_num
                    + ".png")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each of the animFrameCount frames is scaled to exactly frameWidthPx by frameHeightPx, so frameSourceRect (0, 0, frameWidthPx, frameHeightPx) covers
        // one frame, and shifting it by a multiple of frameWidthPx selects another. With frameWidthPx = 334, the
        // 26-frame sheet becomes 8684 px wide. frameWidthPx and frameHeightPx must be at least 1, or
        // createScaledBitmap throws.
        avatarFrameSheet = Bitmap.createScaledBitmap(avatarFrameSheet, frameWidthPx * animFrameCount, frameHeightPx, true);
        try {
            avatarBitmap = BitmapFactory.decodeStream(avatarInput = new BufferedInputStream(mBView.this.getResources()
                    .getAssets().open("testing_avatar_0.png")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // backdropWidth and backdropHeight are 100 each at this point. RGB_565 stores no alpha.
        mBView.this.backdropBitmap = Bitmap.createBitmap(mBView.this.backdropWidth, mBView.this.backdropHeight, Bitmap.Config.RGB_565);
        mBView.this.backBitmap = mBView.this.backdropBitmap;
        meterBarPaint.setColor(Color.rgb(31, 186, 62));
        tabPinPath.moveTo(pinLeftX, tabPinLeftY);
        tabPinPath.lineTo(pinRightX, tabPinRightY);
        tabPinPath.lineTo(pinTipX, tabPinTipY);
        tabPinPath.close();
        plotFrameBottomY = tabLabelTopY - smallFontSizePx * 2;
        legendTop = plotFrameBottomY;
        plotFrameTopY = rightBoxBottom + smallFontSizePx;
        viewTop = plotFrameTopY;
        plotFrameMidY = (int) Math.round((plotFrameBottomY + plotFrameTopY) * 0.5);
        plotFrameHeight = plotFrameBottomY - plotFrameTopY + 1;
        pointCount = plotFrameHeight;
        // centerTextPaint is switched to smallFontSizePx only for this measurement and set back to fontSizePx at 1155. Anything
        // that draws or measures with centerTextPaint in between uses the smaller size.
        centerTextPaint.setTextSize(smallFontSizePx);
        centerTextPaint.getTextBounds("4,444", 0, 5, labelBoundsRect);
        valueLabelWidth = labelBoundsRect.width();
        valueLabelX = valueLabelWidth;
        plotStartX = valueLabelWidth + (int) Math.round(smallFontSizePx * 0.25);
        smallTextBaselineOffset = (int) Math.round(smallFontSizePx * 0.375);
        textBaselineOffset = smallTextBaselineOffset;
        plotTopLabelY = plotFrameTopY + smallTextBaselineOffset;
        plotMidLabelY = plotFrameMidY + smallTextBaselineOffset;
        plotBottomLabelY = plotFrameBottomY + smallTextBaselineOffset;
        // tabBarTopY is the integer midpoint of plotFrameBottomY and tabLabelTopY - smallTextBaselineOffset.
        tabBarTopY = (plotFrameBottomY + (tabLabelTopY - smallTextBaselineOffset)) / 2;
        tabBarTop = tabBarTopY;
        aboveTabBoxBottom = tabBarTopY - smallFontSizePx / 2 - (int) Math.round(smallFontSizePx * 1.5);
        aboveTabBoxTop = aboveTabBoxBottom - headerBarHeight + 1;
        gridStartX = plotStartX;
        gridLeftX = gridStartX;
        plotWidthPx = plotRightX - plotStartX + 1;
        // plotWidthPx = plotRightX - plotStartX + 1, so the x positions run from plotStartX to exactly plotRightX. plotPointTotal must
        // match the length of plotPointXs, plotPointYs and plotPointValues (100) and be at least 2.
        pointSpacingX = (float) (plotWidthPx - 1) / (plotPointTotal - 1);
        firstPointX = plotStartX;
        buttonPairCenterX = (int) Math.round((plotStartX + plotRightX) * 0.5);
        signButtonWidth = (int) Math.round((buttonPairCenterX - gridStartX) * 0.5);
        // This is the same split as headerLeftTabRect and headerRightTabRect, centred on buttonPairCenterX.
        minusButtonRect = new RectF(buttonPairCenterX - signButtonWidth, plotFrameMidY, buttonPairCenterX - (int) Math.round(dpiX / 160.0), plotFrameBottomY);
        trackRect = minusButtonRect;
        plusButtonRect = new RectF(buttonPairCenterX + (int) Math.round(dpiX / 160.0), plotFrameMidY, buttonPairCenterX + signButtonWidth, plotFrameBottomY);
        plusBoxRect = plusButtonRect;
        signButtonCenterY = (int) Math.round((plotFrameMidY + plotFrameBottomY) * 0.5);
        frameY = signButtonCenterY;
        minusSignLeftX = buttonPairCenterX - (int) Math.round((signButtonWidth + (int) Math.round(dpiX / 160.0)) * 0.5) - fontSizePx / 3;
        frameLeftX = minusSignLeftX;
        minusSignRightX = buttonPairCenterX - (int) Math.round((signButtonWidth + (int) Math.round(dpiX / 160.0)) * 0.5) + fontSizePx / 3;
        frameRightX = minusSignRightX;
        plusSignTopY = signButtonCenterY - fontSizePx / 3;
        frameTopY = plusSignTopY;
        plusSignBottomY = signButtonCenterY + fontSizePx / 3;
        frameBottomY = plusSignBottomY;
        plusSignCenterX = buttonPairCenterX + (int) Math.round((signButtonWidth + (int) Math.round(dpiX / 160.0)) * 0.5);
        frameMidX = plusSignCenterX;
        plusSignLeftX = plusSignCenterX - fontSizePx / 3;
        tickLeftX = plusSignLeftX;
        plusSignRightX = plusSignCenterX + fontSizePx / 3;
        tickRightX = plusSignRightX;
        centerTextPaint.setTextSize(fontSizePx);
        for (int i = 0; i < plotPointTotal; i++) {
            plotPointXs[i] = firstPointX + i * pointSpacingX;
            plotPointYs[i] = plotFrameBottomY;
        }
        oneDecimalFormat.setGroupingUsed(true);
        oneDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        oneDecimalFormat.setMaximumFractionDigits(1);
        groupedNumberFormat.setGroupingUsed(true);
        groupedNumberFormat.setRoundingMode(RoundingMode.HALF_UP);
        axisTextPaint.setColor(Color.rgb(250, 250, 250));
        axisTextPaint.setTextSize(smallFontSizePx);
        axisTextPaint.setAntiAlias(true);

        // weekday of the first day of the month and the month length
        pickerCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // pickerCalendar holds the time of construction. Moving it to day 1 keeps the month and year, so
        // this is the weekday of the 1st (Calendar.SUNDAY = 1 to SATURDAY = 7), and pickerMonthLength is 28 to
        // 31.
        monthStartWeekday = pickerCalendar.get(Calendar.DAY_OF_WEEK);
        pickerMonthLength = pickerCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        wideLightStrokePaint.setColor(Color.rgb(250, 250, 250));
        wideLightStrokePaint.setStyle(Paint.Style.STROKE);
        wideLightStrokePaint.setStrokeWidth((int) Math.round(baseStrokeDp * 1.5 * dpiY / 160.0));
        wideLightStrokePaint.setAntiAlias(true);
        barPlotTopY = headerBarHeight * 4 + fontSizePx;
        plotTop = barPlotTopY;
        barPlotBottomY = tabBarTopY;
        bottomRowY = barPlotBottomY;
        barAxisLabelWidth = plotStartX + smallFontSizePx / 2;
        axisLabelWidth = barAxisLabelWidth;
        barPlotLeftX = barAxisLabelWidth;
        graphLeft = barPlotLeftX;
        barPlotRightX = usableWidth - smallFontSizePx / 2;
        graphRight = barPlotRightX;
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
		String lineBreak;
		String dateString;
		String todayYearText;
		String todayMonthText;
		String todayDayText;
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

			saveHourSteps(todayDayText, hour, dtf, angleB);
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
				drawBarChart(canvas);
				return;
			}
			if (pickerOpen) {
				drawPicker(canvas);
				return;
			}
			if (captionsOpen) {
				drawCaptions(canvas);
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
			canvas.drawColor(darkBackgroundPaint.getColor());
			if (avatarFrameSheet != null) canvas.drawBitmap(avatarFrameSheet, frameSourceRect, frameDestRect, null);
			// menu icon, and play while counting is stopped, pause while it runs
			canvas.drawLine(menuIconLeftX, menuTopLineY, menuIconRightX, menuTopLineEndY, menuLinePaint);
			canvas.drawLine(menuMidLineStartX, menuMidLineY, menuMidLineEndX, menuMidLineEndY, menuLinePaint);
			canvas.drawLine(menuLowLineStartX, menuLowLineY, menuLowLineEndX, menuLowLineEndY, menuLinePaint);
			if (countingPaused) {
				canvas.drawPath(playTrianglePath, whiteFillPaint);
			} else {
				canvas.drawLine(pauseLeftBarX, pauseLeftBarTop, pauseLeftBarEndX, pauseLeftBarBottom, pauseBarPaint);
				canvas.drawLine(pauseRightBarX, pauseRightBarTop, pauseRightBarEndX, pauseRightBarBottom, pauseBarPaint);
			}
			// goal arc, and the sensitivity meter with its threshold mark
			canvas.drawArc(goalArcRect, -90f, angleOffset, false, goalArcPaint);
			canvas.drawRect(meterLeftX, meterLevelTop, meterRightX, meterBottomY, meterBarPaint);
			canvas.drawRect(meterLeftX, thresholdMarkTop, meterRightX, thresholdMarkBottom, whiteFillPaint);
			// New and Total steps, distance and calories, each over its label
			double steps = stepCount * 2.0;
			canvas.drawText(stepCountFormat.format(steps), newStepsColumnX, counterValueY, centerTextPaint);
			canvas.drawText(stepCountFormat.format(steps + distanceTotal), totalStepsColumnX, counterValueY, centerTextPaint);
			canvas.drawText(distanceNumberFormat.format(unitSystem == 0 ? calories : calories / 1.609344), distanceColumnX, counterValueY, centerTextPaint);
			canvas.drawText(calorieNumberFormat.format(mActiveMinutes), caloriesColumnX, counterValueY, centerTextPaint);
			canvas.drawText(newStepsLabel, newStepsColumnX, counterLabelY, centerTextPaint);
			canvas.drawText(totalStepsLabel, totalStepsColumnX, counterLabelY, centerTextPaint);
			canvas.drawText(unitSystem == 0 ? kmUnitLabel : miUnitLabel, distanceColumnX, counterLabelY, centerTextPaint);
			canvas.drawText(calUnitLabel, caloriesColumnX, counterLabelY, centerTextPaint);
			canvas.drawOval(newStepsLeftBallOval, whiteFillPaint);
			canvas.drawOval(newStepsRightBallOval, whiteFillPaint);
			canvas.drawOval(totalStepsLeftBallOval, whiteFillPaint);
			canvas.drawOval(totalStepsRightBallOval, whiteFillPaint);
			canvas.drawPath(pinTrianglePath, whiteFillPaint);
			canvas.drawCircle(pinCenterX, pinCenterY, pinCircleRadius, whiteFillPaint);
			// the two live charts, rebuilt by the sensor path under the holder lock
			canvas.drawPath(statChartPath, metricFillPaint);
			canvas.drawPath(accelChartPath, accelFillPaint);
			canvas.drawText(metricUnitLabel, metricTitleX, metricTitleY, statChartTextPaint);
			canvas.drawText(accelChartTitle, accelTitleX, accelTitleY, accelChartTextPaint);
			canvas.drawText(statValueFormat.format(liveMetricValue), liveValueX, liveValueY, statChartTextPaint);
			// the hint stays until the phone has been still long enough to start counting
			if (!startupSettled) canvas.drawText(stillHintText, usableWidth / 2, hintTextY, centerTextPaint);
			if (menuOpen) {
				canvas.drawRect(0, 0, menuPanelRight, menuPanelBottom, lightFillPaint);
				String[] rows = {menuFrequencyLabel, menuCaloriesLabel, menuStepLengthLabel, menuVelocityLabel, menuHistoryLabel, menuSensitivityLabel, menuMoreLabel, menuSettingsLabel};
				for (int i = 0; i < rows.length; i++) {
					canvas.drawText(rows[i], menuTextX, menuTextBaseline + i * menuRowHeight, darkTextPaint);
					canvas.drawLine(0, (i + 1) * menuRowHeight, menuPanelRight, (i + 1) * menuRowHeight, greyLinePaint);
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
			int perRow = Math.max(1, (viewWidth - fontSizePx) / (frameWidthPx + fontSizePx));
			float left = fontSizePx + (i % perRow) * (frameWidthPx + fontSizePx), top = headerBarHeight + fontSizePx + (i / perRow) * (frameWidthPx + fontSizePx);
			return new RectF(left, top, left + frameWidthPx, top + frameWidthPx);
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
				if (numbers[i] == avatar_num_temp) canvas.drawRect(avatarSquare(i), greyStrokePaint);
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
				int top = listTop + (int) Math.round(i * gridRowHeight);
				canvas.drawText(formatLabel(entries.get(entryB)), titleX, top + (int) Math.round(gridRowHeight / 2 + textSize * 0.375), labelPaint);
				canvas.drawLine(0, top, viewWidth, top, greyLinePaint);
			}
		}

		/** Moves the date picker's calendar by some months, to the 1st, and marks the days that have data. */
		void showMonth(int months) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, months);
			monthStartWeekday = calendar.get(Calendar.DAY_OF_WEEK);
			pickerMonthLength = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			loadDays();
		}

		/** The picker's grid cell of day d: seven to a week, the first cell the week's first day. */
		int pickerCell(int d) {
			return (monthStartWeekday - firstWeekday + 7) % 7 + d - 1;
		}

		/** The bounds of a grid cell, the weeks below one row of weekday names. */
		RectF cellRect(int cell) {
			float width = viewWidth / 7f, rowHeight = (height - headerBarHeight) / 7f;
			float left = cell % 7 * width, top = headerBarHeight + (cell / 7 + 1) * rowHeight;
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
				canvas.drawText(weekdays[(firstWeekday + i - 1) % 7 + 1], cell.centerX(), cell.top - cell.height() / 2 + textSize * 0.375f, text);
			}
			Paint mark = new Paint();
			mark.setAntiAlias(true);
			for (int d = 1; d <= pickerMonthLength; d++) {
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
			canvas.drawRect(0, gridY6, viewWidth, gridY3, greyStrokePaint);
			canvas.drawLine(0, gridY4, viewWidth, gridY4, greyLinePaint);
			canvas.drawLine(viewWidth / 2f, gridY4, viewWidth / 2f, gridY3, greyLinePaint);
			Context c = getContext();
			float offset = textSize * 0.375f;
			canvas.drawText(c.getString(displayMode == 0 ? R.string.SaveSession : R.string.DeleteRecording), viewWidth / 2f, (gridY6 + gridY4) / 2f + offset, text);
			canvas.drawText(c.getString(android.R.string.ok), viewWidth / 4f, (gridY4 + gridY3) / 2f + offset, text);
			canvas.drawText(c.getString(android.R.string.cancel), viewWidth * 3 / 4f, (gridY4 + gridY3) / 2f + offset, text);
		}

		/** A summary's caption panel: the period's totals under their captions, its average under Cal/h. */
		void drawSummary(Canvas canvas) {
			drawCaptions(canvas);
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
					int cell = (int) (x * 7 / viewWidth) + 7 * ((int) ((y - headerBarHeight) * 7 / (height - headerBarHeight)) - 1);
					int d = cell - pickerCell(1) + 1;
					if (back) pickerOpen = false;
					else if (y < headerBarHeight && x > viewWidth - textSize * 4) showMonth(x < viewWidth - textSize * 2 ? -1 : 1);
					else if (y > headerBarHeight && cell >= 0 && d >= 1 && d <= pickerMonthLength) {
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
					else if (y >= gridTopLineY && y < gridLineY8 && displayMode < 3) captionsOpen = true;
					else if (trackRect.contains(x, y) && displayMode == 1 || plusBoxRect.contains(x, y) && displayMode == 0) confirmVisible = true;
				} else if (back) {
					applyDefaultStyle();
					recordingsOpen = false;
				} else if (y < headerBarHeight) {
					showMonth(0);
					pickerOpen = true;
				} else if (listScrollIndex + (int) ((y - listTop) / gridRowHeight) < entries.size()) {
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
					showFrequency = row == 0;
					showCalPerHour = row == 1;
					showVelocity = row == 3;
					Context c = mBView.this.getContext();
					if (row == 0) metricUnitLabel = c.getString(R.string.Hz);
					else if (row == 1) metricUnitLabel = c.getString(R.string.CalPerH);
					else if (row == 2) metricUnitLabel = c.getString(unitSystem == 0 ? R.string.cm : R.string.in);
					else metricUnitLabel = c.getString(unitSystem == 0 ? R.string.kmh : R.string.mph);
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
			if (chartsOpen && !(event.getX() < backZoneWidth && event.getY() < headerBarHeight)) {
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
					listScrollIndex = Math.max(0, Math.min(entries.size() - 1, tmp_position + (int) ((touchY - event.getY()) / gridRowHeight)));
				}
				return true;
			}
			if (event.getAction() != MotionEvent.ACTION_UP
					|| Math.abs(event.getX() - touchX) > tapSlopX || Math.abs(event.getY() - touchY) > tapSlopY) {
				return true;
			}
			float x = event.getX(), y = event.getY();
			boolean back = x < backZoneWidth && y < headerBarHeight;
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
					saveGoal();
					synchronized (holder) { goalOpen = false; }
				} else if (back) synchronized (holder) { settingsOpen = moreOpen = helpOpen = false; }
				else if (zoomPending) chooseLevel(y);
				else if (profilePending) touchMeasurements(x, y);
				else if (settingsOpen) touchSettings(y);
				else if (goalOpen) synchronized (holder) {
					if (y < gridY7 - textSize) goalSteps += 500;
					else if (y > gridY7 + textSize && goalSteps > 500) goalSteps -= 500;
				}
				else if (moreOpen && x >= chooseBoxLeft && x <= chooseBoxRight && y >= chooseBoxTop && y <= chooseBoxBottom) synchronized (holder) {
					demo_before_avatar = demo;
					avatar_num_temp = avatar_num;
					drawPending = true;
				}
				else if (moreOpen && x >= buttonX && x <= buttonX + moreRowHeight * 3.35714 && y >= buttonY && y <= buttonY + moreRowHeight) {
					mBView.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			} else if (menuOpen) {
				if (x < menuWidth) chooseMenuRow((int) (y / menuRowHeight));
				else synchronized (holder) { menuOpen = false; }
			} else if (x >= menuIconLeftX - menuIconWidth / 2 && x <= menuIconRightX + menuIconWidth / 2 && y <= menuLowLineY + menuIconWidth / 2) {
				synchronized (holder) {
					menuOpen = true;
				}
			} else if (Math.abs(x - playButtonX) <= menuIconWidth && Math.abs(y - playButtonY) <= menuIconWidth) {
				synchronized (holder) {
					countingPaused = !countingPaused;
				}
			} else if (y >= counterValueY - fontSizePx && y <= counterIconY + fontSizePx / 2) {
				synchronized (holder) {
					demo_before_profile = demo;
					profilePending = true;
				}
			} else if (y > counterIconY + fontSizePx / 2) {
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
					+ File.separator + todayYearText + File.separator + todayMonthText);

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
							+ ((double) Math.round(st * 1000) / 1000)
							+ lineBreak);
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
						double storedCadence = Double.parseDouble(ss[3]);
						double dt = 0;
						// Weighted average of the stored and the new value
						double st_t = (storedCadence * stp) + (st * s);
						// The stored value and the new one are averaged, weighted by their step
						// counts. For example, 100 steps at 2.0 plus 50 at 1.4 gives (200 + 70) /
						// 150 = 1.8. The max(1, ...) guard keeps two zero counts from dividing by
						// zero.
						st_t = st_t / Math.max(1, (stp + s));
						dt = (double) Math.round(st_t * 1000) / 1000;
						ws += dt + lineBreak;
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
								+ ((double) Math.round(st * 1000) / 1000) + lineBreak;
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
					+ File.separator + todayYearText + File.separator + todayMonthText);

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
						+ "_" + ss[3] + lineBreak;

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

			if (StepsApp.stepCounterInUse) {

				if (StepCounterService2.stepsToday == 0) {

					int p = readDaySteps(todayYearText, todayMonthText, todayDayText);

					if (p > 0)
						return p;
				}

				return StepCounterService2.stepsToday;
			}
			else {

				int p;

				if (StepCounterService.hasPausedSteps && StepCounterService.pausedSteps > 0) {

					p = readDaySteps(todayYearText, todayMonthText, todayDayText);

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

					p = readDaySteps(todayYearText, todayMonthText, todayDayText);

					if (p > 0)
						return p;
				}

				p = readDaySteps(todayYearText, todayMonthText, todayDayText);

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
					} catch (Exception closeError) {
						closeError.printStackTrace();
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
				saveHourSteps(todayDayText, hour, (int) Math.round(delta * 2), angleB);

				delta = 0;

				dateString = s_df.format(new GregorianCalendar().getTime());

				// The substring positions require s_df to produce the year at 0-3, the month at
				// 5-6, the day at 8-9 and the hour at 11-12.
				todayYearText = dateString.substring(0, 4);
				todayMonthText = dateString.substring(5, 7);
				todayDayText = dateString.substring(8, 10);
				hour = dateString.substring(11, 13);

				filename = "s_" + todayMonthText + "_" + todayYearText + ".txt";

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
			angleB = (stepsPerSecond * (angleC - delta) + (angleB * delta))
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
				prevFrameIndex = 0;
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
			if (lp < prevFrameIndex) {

				boolean counted = true;

				// With filtering on and the outer condition met, a wrap counts only after a
				// restore and only if it crosses frame 13.
				if (filterLevel > 0) {
					if ((lp >= 4 || prevFrameIndex <= 22)
							&& (cycleDuration >= 1500 || lp >= 9 || prevFrameIndex <= 16)) {

						boolean quick = (lp == 12 && prevFrameIndex == 13
								&& tm - lastStep < cycleDuration * 0.6);

						counted = listening && lp < 13 && prevFrameIndex >= 13 && !quick;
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
						accelX = estimateBaseStep(mMFile.signalSamples, stepsPerSecond, seriesStart);
						stepCount += accelX - 1.0;
					}

					double previous = accelX;

					if (previous <= 2.5 && 2.0 <= previous) {

						double adjusted = estimateStepFactor(mMFile.signalSamples, stepsPerSecond);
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

			prevFrameIndex = lp;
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
         * between, an interval up to 1000/stepsPerSecond ms is refused, e.g. stepsPerSecond 2 refuses up to
         * 500 ms. With stepsPerSecond at 0 the bound is infinite, so every interval in that range is
         * refused.
         */
        public boolean isStepInterval(long now, long last) {
            long interval = now - last;
            if (interval > 250L) {
                if (interval <= 1300L) {
                    double elapsed = interval;
                    if (elapsed <= 1000.0 / stepsPerSecond
                            || stepsPerSecond > 2.0 && cadence < 0.2981 && elapsed <= 1125.0 / stepsPerSecond) {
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
                    double[] windowAfter = new double[winSize];
                    System.arraycopy(currentFrame, pos + winSize, windowAfter, 0, winSize);
                    if (mMFile.standardDeviation(windowAfter) <= threshold) {
                        double[] secondWindowAfter = new double[winSize];
                        System.arraycopy(currentFrame, pos + winSize * 2, secondWindowAfter, 0, winSize);
                        if (mMFile.standardDeviation(secondWindowAfter) <= threshold) {
                            result[0] = 1;
                            result[1] = 1.5;
                        }
                    }
                }
            } else {
                if (stddev > threshold && pos - winSize * 2 >= 0) {
                    double[] windowBefore = new double[winSize];
                    System.arraycopy(currentFrame, pos - winSize, windowBefore, 0, winSize);
                    if (mMFile.standardDeviation(windowBefore) > threshold) {
                        double[] secondWindowBefore = new double[winSize];
                        System.arraycopy(currentFrame, pos - winSize * 2, secondWindowBefore, 0, winSize);
                        if (mMFile.standardDeviation(secondWindowBefore) > threshold) {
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
            // passes each shrink, doubled and rounded, to removeSteps. With baseLevel 8,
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
                                            double fwdDistance = fwdArgMax;
                                            if (fwdDistance < minSearchMult || fwdDistance >= 1.5 * quarterPeriod
                                                    || !isLocalPeak(avg, range, samples, qArgMax, 0.2052)) {
                                                return 1.0;
                                            }
                                        }
                                    }
                                }
                                if (qArgMax != -1 && quarterPeriod > 12) {
                                    double qMultBound = fwdArgMax;
                                    double qLowerBound = 0.8 * quarterPeriod;
                                    double fwdUpperLimit = 1.5 * quarterPeriod;
                                    if (qMultBound >= qLowerBound && qMultBound < fwdUpperLimit) {
                                        boolean fwdPeakIsLocal = isLocalPeak(avg, range, samples, qArgMax, 0.2052);
                                        if (fwdPeakIsLocal) {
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
                                    double fwdLowerLimit = 0.65 * quarterPeriod;
                                    if (!(fMult < fwdLowerLimit)) {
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
                estimated = mMFile.amplitudeOf(slctedGage);
                // A rate no higher than newmax is measured again over three times as many samples,
                // at most 63, which fits in the 186-sample buffer.
                if (estimated <= currentScale) {
                    int clsWideSamples = clsWindowSamples * 3;
                    double[] wideGage = new double[clsWideSamples];
                    int wideStart = 186 - clsWideSamples;
                    System.arraycopy(mMFile.signalSamples, wideStart, wideGage, 0, clsWideSamples);
                    estimated = mMFile.amplitudeOf(wideGage);
                }
                return estimated;
            }
        }

    

        /**
         * Primitive copies taken when the thread is built; later changes to the MainActivity
         * fields do not reach them.
         */
        int height, lineOriginX, lineEndX1, lineEndX2, lineEndX3, moreRowHeight, chooseBoxTop, chooseBoxLeft, chooseBoxBottom, chooseBoxRight, cardTop, cardBottom, cardLeft, cardRight;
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
            int googleHeight = Math.round(moreRowHeight), googleWidth = (int)Math.round(googleHeight * 3.35714);
            // Horizontal centring uses integer halves of contentWidth and googleWidth.
            buttonX = contentWidth/2 - googleWidth/2; buttonY = (int)Math.round(moreRowHeight * 1.25);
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
                boolean cardOnlyLayout = false , avatarShrunk = false; int avatarTop, squareSide = (int)Math.round(200d * density / 160d);
                avatarTop = (int)Math.round(moreRowHeight * 3.75);
                // Shrinks the avatar when it plus the 4.5 rows below it would pass the bottom.
                // Example: height 900, moreRowHeight 100, default side 400, avatarTop 375; 375 + 400
                // + 450 = 1225 > 900, so the side becomes 900 - 525 = 375.
                if(avatarTop + squareSide + moreRowHeight * 4.5 > height){ // positioning
                    squareSide = height - (int)Math.round(moreRowHeight * 5.25); // lowering squareSide
                    avatarShrunk = true;
                    // cardOnlyLayout is only set inside the shrink branch, so the cardOnlyLayout layout further down
                    // is only reached when avatarShrunk is also true.
                    if(squareSide > (int)Math.round(200d * density / 160d)){ // capped at the default size
                        cardOnlyLayout = true;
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
                if(avatarShrunk) {
                    squareX = (int) Math.round(squareSide / 1.1978);
                    if(squareX < 1) squareX = 1;
                } else {
                    squareX = (int)Math.round(baseWidth * 167d / 160d);
                }
                int avatarLeft = contentWidth/2 - squareX/2;
                // The source rectangle covers the whole scaled avatar, as with the badge.
                Rect avatarSrcRect = new Rect(0, 0, squareX, squareSide);
                RectF avatarDstRect = new RectF(avatarLeft, avatarTop, avatarLeft + squareX, avatarTop + squareSide);
                Bitmap scaledAvatar = Bitmap.createScaledBitmap(avatar, squareX, squareSide, true);

                // box coordinates
                chooseBoxTop = (int) Math.round(moreRowHeight * 2.75);
                chooseBoxLeft = Math.round(buttonX);
                chooseBoxBottom = chooseBoxTop + moreRowHeight;
                chooseBoxRight = Math.round(buttonX + googleWidth);

                // The chevron tip is half an arrow right of the midpoint between the box's right
                // edge and the view edge. The two lines run back up-left and down-left from it.
                // arrowSize / 2 is integer division.
                int arrowSize = (int) Math.round(iconSize * baseWidth / 160d/ 2d);
                int arrowLeft = (int)Math.round((viewWidth + chooseBoxRight)/2d + arrowSize/2);
                int arrowTop = (int)Math.round((chooseBoxTop + chooseBoxBottom)/2d);

                canvas.drawLine(arrowLeft, arrowTop, arrowLeft - arrowSize, arrowTop - arrowSize, currentPaint);
                canvas.drawLine(arrowLeft, arrowTop, arrowLeft - arrowSize, arrowTop + arrowSize, currentPaint);


                if(!avatarShrunk) {
                    // Height left under the avatar. It is negative if the avatar already reaches
                    // past the bottom; then the card moves up by half that amount.
                    int heightBelowAvatar = height - Math.round(avatarDstRect.bottom); // subtracting bottom offset of avatar
                    int spareHeight = heightBelowAvatar - (int) Math.round(moreRowHeight * 4.5);

                    // The 4.5 reserved rows are a quarter row, the one-row card, another quarter
                    // row and three text rows. Half of the leftover height goes above the card and
                    // half below the last divider.
                    int top2 = cardTop = Math.round(avatarDstRect.bottom) + (int) Math.round(moreRowHeight * 0.25) + (int) Math.round(spareHeight * 0.5);
                    int top3 = top2 + (int) Math.round(moreRowHeight * 1.25);
                    int top4 = top3 + moreRowHeight;
                    int top5 = top4 + moreRowHeight;
                    int top6 = top5 + moreRowHeight;
                    int boxMid = (int)Math.round((top3 + top4)/2d);
                    int boxMid2 = (int)Math.round((top4 + top5)/2d);
                    int boxMid3 = (int)Math.round((top5 + top6)/2d);
                    int rowTextX = labelInset;
                    Rect bounds = new Rect();
                    canvas.save();
                    String bulletTmp = getContext().getString(R.string.Every5sec);
                    StaticLayout localStaticLayoutO = new StaticLayout(bulletTmp, infoTextPaint, contentWidth - labelInset - textSize, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    // Bounds are measured as if the string were one line. Multiplying their height
                    // by the line count is therefore only an estimate of the block height.
                    infoTextPaint.getTextBounds(bulletTmp, 0, bulletTmp.length(), bounds);
                    int rowSizeLift; float firstRowTextX = rowTextX; boolean PORTRAIT = localStaticLayoutO.getLineCount() == 1;
                    // Centres the wrapped text on the row midline. Example: glyph height 30, text
                    // size 36, one line, boxMid 500 gives 500 - 15 - 5 - 3 = 477.
                    int rowTextTop = boxMid - localStaticLayoutO.getLineCount() * bounds.height() / 2;
                    int rowGlyphLift, localBeforeH; if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                        rowSizeLift = (infoTextSize - bounds.height()) / 2;} else {
                        localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                        rowSizeLift = localStaticLayoutO.getLineCount() * (infoTextSize - bounds.height()) / 2;}
                    rowGlyphLift = localBeforeH; rowTextTop-= rowGlyphLift; rowTextTop-=rowSizeLift;
                    canvas.translate(firstRowTextX, rowTextTop);
                    localStaticLayoutO.draw(canvas); canvas.restore();

                    canvas.save(); String tenSecText = getContext().getString(R.string.Every10sec);
                    StaticLayout tenSecLayout = new StaticLayout(tenSecText, infoTextPaint, contentWidth - labelInset - textSize, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    infoTextPaint.getTextBounds(tenSecText, 0, tenSecText.length(), bounds); PORTRAIT = tenSecLayout.getLineCount() == 1;
                    rowTextTop = boxMid2 - tenSecLayout.getLineCount() * bounds.height() / 2;
                    if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                        rowSizeLift = (infoTextSize - bounds.height()) / 2;} else {
                        localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                        rowSizeLift = tenSecLayout.getLineCount() * (infoTextSize - bounds.height()) / 2;}
                    rowGlyphLift = localBeforeH; rowTextTop-= rowGlyphLift; rowTextTop-=rowSizeLift;
                    canvas.translate(rowTextX, rowTextTop);
                    tenSecLayout.draw(canvas);
                    canvas.restore();

                    // Local copy shadows the field with the same value.
                    canvas.save(); String label = this.label;
                    StaticLayout labelRowLayout = new StaticLayout(label, infoTextPaint, contentWidth - labelInset - textSize, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    infoTextPaint.getTextBounds(label, 0, label.length(), bounds); PORTRAIT = labelRowLayout.getLineCount() == 1;
                    rowTextTop = boxMid3 - labelRowLayout.getLineCount() * bounds.height() / 2;
                    if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                        rowSizeLift = (infoTextSize - bounds.height()) / 2;} else {
                        localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                        rowSizeLift = labelRowLayout.getLineCount() * (infoTextSize - bounds.height()) / 2;}
                    rowGlyphLift = localBeforeH; rowTextTop-= rowGlyphLift; rowTextTop-=rowSizeLift;
                    canvas.translate(rowTextX, rowTextTop);
                    labelRowLayout.draw(canvas);
                    canvas.restore();


                    // bullets at the end
                    int radiusValue = (int) Math.round(10d * density / 160d);
                    canvas.drawCircle(centerX, boxMid, radiusValue, dotPaint);
                    canvas.drawCircle(centerX, boxMid2, radiusValue, dotPaint);
                    canvas.drawCircle(centerX, boxMid3, radiusValue, dotPaint);

                    // selection dividers
                    canvas.drawLine(0, top3, viewWidth, top3, lightLinePaint);
                    canvas.drawLine(0, top4, viewWidth, top4, lightLinePaint);
                    canvas.drawLine(0, top5, viewWidth, top5, lightLinePaint);
                    canvas.drawLine(0, top6, viewWidth, top6, lightLinePaint);
                } else if (cardOnlyLayout) {
                    // Card-only layout: the leftover after 1.5 rows is halved and added below a
                    // quarter-row gap under the avatar.
                    int roomBelowAvatar = height - Math.round(avatarDstRect.bottom); // subtracting bottom offset of avatar
                    int roomLeftForCard = roomBelowAvatar - (int) Math.round(moreRowHeight * 1.5);
                    int centredCardTop = Math.round(avatarDstRect.bottom) + (int) Math.round(moreRowHeight * 0.25) + (int) Math.round(roomLeftForCard * .5); // quarter row below the avatar + half of the remaining height
                    cardTop = centredCardTop;
                } else {
                    // Here the card sits 1.25 rows above the bottom edge. The cast truncates, so
                    // height 900 and row 100 give 775.
                    cardTop = height - (int) (moreRowHeight * 1.25);
                }
                // One row tall, and half a text size wider than the badge on each side.
                cardBottom = cardTop + moreRowHeight;
                cardLeft = (int) Math.round(buttonX - infoTextSize * 0.5);
                cardRight = (int) Math.round(buttonX + googleWidth + infoTextSize * 0.5);
                canvas.drawBitmap(scaledAvatar, avatarSrcRect, avatarDstRect, null);

                RectF rect = new RectF(chooseBoxLeft, chooseBoxTop, chooseBoxRight, chooseBoxBottom);
                RectF cardRect = new RectF(cardLeft, cardTop, cardRight, cardBottom);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, currentPaint);
                canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, currentPaint);

                double ratio = 0.75d;
                // Icon scale. At density 320 it is 320 * 50 / 160 * 0.75 / 180 = 0.4167, so matrix
                // rounds to 48.
                double basicRatio = density * 50d / 160d * ratio / 180d;
                int matrix = (int) Math.round(basicRatio * 114d); // translation inside the card
                // The icon sits midway between the card's right edge and the view's right edge,
                // pulled left by matrix.
                int offset = (viewWidth + cardRight)/2 - matrix; // x0
                int iconMidY = (cardTop + cardBottom)/2;
                int speakerTop = iconMidY - (int) Math.round(basicRatio * 33d); // y0
                int speakerRight = offset + (int) Math.round(basicRatio * 70d); // x1
                int speakerBottom = iconMidY + (int) Math.round(basicRatio * 33d); // y1
                RectF speakerBodyRect = new RectF(offset, speakerTop, speakerRight, speakerBottom);
                canvas.drawRoundRect(speakerBodyRect, cornerRadius/4f, cornerRadius/4f, currentPaint);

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
                RectF innerWaveRect = new RectF(perX, perY, perSide, perBottom);
                // Arcs need STROKE; the earlier shapes were filled.
                currentPaint.setStyle(Paint.Style.STROKE);
                currentPaint.setStrokeWidth((int) Math.round(basicRatio * 14d));
                canvas.drawArc(innerWaveRect, -40f, 80f, false, currentPaint);

                // second perimetr
                int perX2 = offset + (int) Math.round(basicRatio * -41d); // x02
                int perY2 = iconMidY - (int) Math.round(basicRatio * 111d); // y02
                int perSide2 = offset + (int) Math.round(basicRatio * 181d); // x12
                int perBottom2 = iconMidY + (int) Math.round(basicRatio * 111d); // y12
                RectF middleWaveRect = new RectF(perX2, perY2, perSide2, perBottom2);
                canvas.drawArc(middleWaveRect, -40f, 80f, false, currentPaint);

                // third perimetr
                int perX3 = offset + (int) Math.round(basicRatio * -87d); // x03
                int perY3 = iconMidY - (int) Math.round(basicRatio * 157d); // y03
                int perSide3 = offset + (int) Math.round(basicRatio * 227d); // x13
                int perBottom3 = iconMidY + (int) Math.round(basicRatio * 157d); // y13
                RectF outerWaveRect = new RectF(perX3, perY3, perSide3, perBottom3);
                canvas.drawArc(outerWaveRect, -40f, 80f, false, currentPaint);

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
            int localBeforeH0 = (int) Math.round(moreRowHeight * 0.5d);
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
            canvas.save(); float chooseTextX, cardTextX, cardTopPlusBottom, localBeforeW, localBefore0; int shift;
            String localIconAlter = getContext().getString(R.string.choose);
            // Wrap width is the box width minus one text size. The half text size inset at chooseTextX
            // keeps the centred text inside the box.
            StaticLayout localStaticLayoutIcon = new StaticLayout(localIconAlter, infoTextPaint, chooseBoxRight - chooseBoxLeft - infoTextSize, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            infoTextPaint.getTextBounds(localIconAlter, 0, localIconAlter.length(), bounds);
            chooseTextX = chooseBoxLeft + (int) Math.round(infoTextSize / 2d); localBefore0 = chooseBoxTop + chooseBoxBottom; localBefore0/=2d;
            localBeforeH0 = Math.round(localBefore0);
            shift = localStaticLayoutIcon.getLineCount() * bounds.height() / 2;
            PORTRAIT = localStaticLayoutIcon.getLineCount() == 1;
            if(PORTRAIT){localBeforeH = (int) Math.round(bounds.height() * 0.165);
                localBefore2 = (infoTextSize - bounds.height()) / 2;} else {
                localBeforeH = (int) Math.round(bounds.height() * 0.20625000000000002);
                localBefore2 = localStaticLayoutIcon.getLineCount() * (infoTextSize - bounds.height()) / 2;}
            localBeforeW = localBeforeH0 - shift; localBeforeW-= (localBeforeH + localBefore2);
            canvas.translate(chooseTextX, localBeforeW);
            localStaticLayoutIcon.draw(canvas);
            // The card text wraps to the full card width and is centred vertically on the card
            // midline.
            canvas.restore(); canvas.save(); shift = cardRight - cardLeft;
            String sttStart = getContext().getString(R.string.spokenAnnounc);
            StaticLayout localStaticLayoutStart = new StaticLayout(sttStart, infoTextPaint, shift, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            cardTextX = cardLeft; cardTopPlusBottom = cardTop + cardBottom; infoTextPaint.getTextBounds(sttStart, 0, sttStart.length(), bounds);
            localBefore0 = (int) Math.round(cardTopPlusBottom / 2d); localBeforeW = localStaticLayoutStart.getLineCount() * bounds.height() / 2;
            localBefore0-= localBeforeW;
            PORTRAIT = localStaticLayoutStart.getLineCount() == 1;
            if(PORTRAIT){localBeforeW = (int) Math.round(bounds.height() * 0.165);
                localBeforeH = (infoTextSize - bounds.height()) / 2;} else {
                localBeforeW = (int) Math.round(bounds.height() * 0.20625000000000002);
                localBeforeH = localStaticLayoutStart.getLineCount() * (infoTextSize - bounds.height()) / 2;}
            localBefore1 = (int) localBeforeW + localBeforeH; localBefore2 = Math.round(localBefore0);
            canvas.translate(cardTextX, localBefore2 - localBefore1);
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
        public void drawCaptions(Canvas canvas){
            Paint paint = new Paint();
            paint.setColor(Color.rgb(250,250,250));
            // Only one of the two backgrounds is drawn. The `displayMode > 2` block below is the exact
            // complement, so the grey band and the extra rows switch together.
            if(displayMode < 3) {
                canvas.drawRect(0, 0, usableWidth, gridLineY7, paint);
                canvas.drawRect(0, gridLineY3, usableWidth, usableHeight, paint);

                paint.setColor(Color.rgb(200, 200, 200));
                canvas.drawRect(0, gridLineY7, usableWidth, gridLineY3, paint);
            }else{
                // With displayMode of 3 or more, the grey band widens to span gridTopLineY..gridLineY1 so it covers
                // the four extra caption rows.
                canvas.drawRect(0, 0, usableWidth, gridTopLineY, paint);
                canvas.drawRect(0, gridLineY1, usableWidth, usableHeight, paint);

                paint.setColor(Color.rgb(200, 200, 200));
                canvas.drawRect(0, gridTopLineY, usableWidth, gridLineY1, paint);
            }

            paint.setColor(Color.rgb(0, 155, 248));
            // Stroke width is baseStrokeDp scaled by 1.5·dpiY/160, rounded. For example, baseStrokeDp=2 and dpiY=320
            // give 2·1.5·2 = 6.
            paint.setStrokeWidth((int) Math.round(baseStrokeDp * 1.5 * dpiY / 160));
            paint.setAntiAlias(true);
            // All three axis lines start from the same point (historyArrowTipX, backArrowTipY).
            canvas.drawLine(historyArrowTipX, backArrowTipY, historyArrowShaftEndX, backArrowShaftY, paint);
            canvas.drawLine(historyArrowTipX, backArrowTipY, historyArrowUpperX, backArrowUpperY, paint);

            canvas.drawLine(historyArrowTipX, backArrowTipY, historyArrowLowerX, backArrowLowerY, paint);

            paint.setTextSize(fontSizePx);
            paint.setColor(Color.rgb(51,51,51));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(getContext().getString(R.string.History), headerTitleX, headerTitleBaseline, paint);

            // Centre alignment and the smallFontSizePx text size set below apply to every later caption. Only
            // the History title uses left alignment and fontSizePx.
            paint.setTextAlign(Paint.Align.CENTER);
            // Caption rows step upward by gridRowHeight from the midpoint of usableHeight and gridLineY1. For example,
            // usableHeight=1000, gridLineY1=800 and gridRowHeight=40 give 900 − 3·40 = 780.
            int velocityY = (int) Math.round(0.5 * ( usableHeight + gridLineY1)) - (int) Math.round(gridRowHeight * 3);
            int stepLengthY = (int) Math.round(0.5 * ( usableHeight + gridLineY1)) - (int) Math.round(gridRowHeight * 4);
            int calPerHY = (int) Math.round(0.5 * ( usableHeight + gridLineY1)) - (int) Math.round(gridRowHeight * 5);
            int frequencyY = (int) Math.round(0.5 * ( usableHeight + gridLineY1)) - (int) Math.round(gridRowHeight * 6);

            paint.setTextSize(smallFontSizePx);
            canvas.drawText(getContext().getString(R.string.Frequency) + "   " + getContext().getString(R.string.Hz), usableWidth / 2, frequencyY + smallTextBaselineOffset, paint);
            canvas.drawText(getContext().getString(R.string.CalPerH), usableWidth / 2, calPerHY + smallTextBaselineOffset, paint);
            // A unitSystem of 0 selects the cm and km/h labels. Any other value selects in and mph.
            if(unitSystem == 0) {
                canvas.drawText(getContext().getString(R.string.StepLength) + "   " + getContext().getString(R.string.cm), usableWidth / 2, stepLengthY + smallTextBaselineOffset, paint);
                canvas.drawText(getContext().getString(R.string.Velocity) + "   " + getContext().getString(R.string.kmh), usableWidth / 2, velocityY + smallTextBaselineOffset, paint);
            }else{
                canvas.drawText(getContext().getString(R.string.StepLength) + "   " + getContext().getString(R.string.in), usableWidth / 2, stepLengthY + smallTextBaselineOffset, paint);
                canvas.drawText(getContext().getString(R.string.Velocity) + "   " + getContext().getString(R.string.mph), usableWidth / 2, velocityY + smallTextBaselineOffset, paint);
            }

            // Grid lines use the shared greyLinePaint paint, not the local one, so its blue stroke and
            // text settings don't carry over.
            canvas.drawLine(0,gridLineY3,usableWidth,gridLineY3,greyLinePaint);
            canvas.drawLine(0,gridLineY4,usableWidth,gridLineY4,greyLinePaint);
            canvas.drawLine(0,gridLineY5,usableWidth,gridLineY5,greyLinePaint);
            canvas.drawLine(0,gridLineY6,usableWidth,gridLineY6,greyLinePaint);
            canvas.drawLine(0,gridLineY7,usableWidth,gridLineY7,greyLinePaint);

            if(displayMode > 2) {
                int stepsY = (int) Math.round(0.5 * ( usableHeight + gridLineY1)) - (int) Math.round(gridRowHeight);
                int activeTimeY = (int) Math.round(0.5 * ( usableHeight + gridLineY1)) - (int) Math.round(gridRowHeight * 2);
                int distanceY = (int) Math.round(0.5 * ( usableHeight + gridLineY1)) - (int) Math.round(gridRowHeight * 7);
                int caloriesY = (int) Math.round(0.5 * ( usableHeight + gridLineY1)) - (int) Math.round(gridRowHeight * 8);
                canvas.drawText(getContext().getString(R.string.CaloriesTotal) + "   " + calUnitLabel, usableWidth / 2, caloriesY + smallTextBaselineOffset, paint);
                if(unitSystem == 0)
                    canvas.drawText(getContext().getString(R.string.Distance) + "   " + getContext().getString(R.string.km), usableWidth / 2, distanceY + smallTextBaselineOffset, paint);
                else
                    canvas.drawText(getContext().getString(R.string.Distance) + "   " + getContext().getString(R.string.mi), usableWidth / 2, distanceY + smallTextBaselineOffset, paint);
                canvas.drawText(getContext().getString(R.string.ActiveTime) + "   " + getContext().getString(R.string.Minutes), usableWidth / 2, activeTimeY + smallTextBaselineOffset, paint);
                canvas.drawText(getContext().getString(R.string.Steps), usableWidth / 2, stepsY + smallTextBaselineOffset, paint);


                canvas.drawLine(0, gridLineY1, usableWidth, gridLineY1, greyLinePaint);
                canvas.drawLine(0, gridLineY2, usableWidth, gridLineY2, greyLinePaint);
                canvas.drawLine(0, gridLineY8, usableWidth, gridLineY8, greyLinePaint);
                canvas.drawLine(0, gridTopLineY, usableWidth, gridTopLineY, greyLinePaint);
            }
        }

    

        float dayWidth;
        /**
         * Both values are copied from MainActivity's statics when the thread is constructed. A
         * later change there is not seen by this thread.
         */
        int contentWidth = MainActivity.displayWidthPx;
        double density = MainActivity.dpiY;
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
        NumberFormat chartValueFormat;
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
        public void drawBarChart(Canvas canvas) {
            Paint p = new Paint();
            TextPaint tabTextPaint = new TextPaint();
            tabTextPaint.setColor(Color.rgb(51, 51, 51));
            tabTextPaint.setTextSize(smallTextSize);
            tabTextPaint.setAntiAlias(true);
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
            String stepsTabText = mBView.this.getContext().getString(R.string.Steps);
            String minutesTabText = mBView.this.getContext().getString(R.string.Minutes);
            String distanceTabText;

            if (unitSystem == 0) {
                distanceTabText = kmLabel;
            } else {
                distanceTabText = miLabel;
            }
            Rect bnds = new Rect();
            // Each label is centred vertically on its row, corrected for the font's ascent
            canvas.save();
            // Each label gets its quarter minus textSize/8 and starts textSize/16 in, leaving
            // equal margins. With contentWidth 1080 and textSize 48 that is a 264 px layout at x 3
            // inside a 270 px quarter.
            StaticLayout n = new StaticLayout(stepsTabText, tabTextPaint,
                    contentWidth / 4 - textSize / 8,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            // bnds is reused by every label. Each getTextBounds call overwrites it, so it must
            // come right before the arithmetic that reads it.
            tabTextPaint.getTextBounds(stepsTabText, 0, stepsTabText.length(), bnds);
            float stepsTabX = textSize / 16;
            int stepsTabTop = labelRowY - (n.getLineCount() * bnds.height() / 2);
            int stepsTabLift;
            // The lift subtracted from the centred top differs for one line and several lines. For
            // one line with bounds height 30 and smallTextSize 36, it is round(30 * 0.165) + (36 -
            // 30) / 2 = 5 + 3 = 8 px. Every label in this method uses the same pattern with its
            // own text size.
            if (n.getLineCount() == 1) {
                stepsTabLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                stepsTabLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        n.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(stepsTabX, stepsTabTop - stepsTabLift);
            n.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout minutesTabLayout = new StaticLayout(minutesTabText, tabTextPaint,
                    contentWidth / 4 - textSize / 8,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(minutesTabText, 0, minutesTabText.length(), bnds);
            int minutesTabTop = labelRowY - (minutesTabLayout.getLineCount() * bnds.height() / 2);
            int minutesTabX = contentWidth / 4 + textSize / 16;
            int minutesTabLift;
            if (minutesTabLayout.getLineCount() == 1) {
                minutesTabLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                minutesTabLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        minutesTabLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(minutesTabX, minutesTabTop - minutesTabLift);
            minutesTabLayout.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout distanceTabLayout = new StaticLayout(distanceTabText, tabTextPaint,
                    contentWidth / 4 - textSize / 8,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(distanceTabText, 0, distanceTabText.length(), bnds);
            int distanceTabTop = labelRowY - (distanceTabLayout.getLineCount() * bnds.height() / 2);
            int distanceTabX = contentWidth / 2 + textSize / 16;
            int distanceTabLift;
            if (distanceTabLayout.getLineCount() == 1) {
                distanceTabLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                distanceTabLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        distanceTabLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(distanceTabX, distanceTabTop - distanceTabLift);
            distanceTabLayout.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout caloriesTabLayout = new StaticLayout(calLabel, tabTextPaint,
                    contentWidth / 4 - textSize / 8,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(calLabel, 0, calLabel.length(), bnds);
            int caloriesTabTop = labelRowY - (caloriesTabLayout.getLineCount() * bnds.height() / 2);
            int caloriesTabX = contentWidth * 3 / 4 + textSize / 16;
            int caloriesTabLift;
            if (caloriesTabLayout.getLineCount() == 1) {
                caloriesTabLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                caloriesTabLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        caloriesTabLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(caloriesTabX, caloriesTabTop - caloriesTabLift);
            caloriesTabLayout.draw(canvas);
            canvas.restore();

            // Stays empty when metricIndex is outside 0..3, so the header then shows no title.
            String headerTitleText = "";
            if (metricIndex == 0) {
                headerTitleText = stepsTabText;
            } else if (metricIndex == 1) {
                headerTitleText = mBView.this.getContext().getString(R.string.ActiveTime) + "   " +
                        mBView.this.getContext().getString(R.string.Minutes);
            } else if (metricIndex == 2) {
                if (unitSystem == 0) {
                    headerTitleText = mBView.this.getContext().getString(R.string.Distance) + "   " +
                            mBView.this.getContext().getString(R.string.km);
                } else {
                    headerTitleText = mBView.this.getContext().getString(R.string.Distance) + "   " +
                            mBView.this.getContext().getString(R.string.mi);
                }
            } else if (metricIndex == 3) {
                headerTitleText = mBView.this.getContext().getString(R.string.CaloriesTotal) + "   " +
                        calLabel;
            }
            // The header title alone uses the large size. The size is set back to smallTextSize
            // before any later layout is built, because each layout measures with the paint as it
            // is at construction.
            tabTextPaint.setTextSize(textSize);
            canvas.save();
            StaticLayout headerTitleLayout = new StaticLayout(headerTitleText, tabTextPaint,
                    contentWidth - textMargin * 2, Layout.Alignment.ALIGN_NORMAL,1, 0, false);
            tabTextPaint.getTextBounds(headerTitleText, 0, headerTitleText.length(), bnds);
            float barChartTitleX = textMargin;
            int headerTitleTop = headerCenterY - (int) Math.round(textSize * 0.375d) -
                    (headerTitleLayout.getLineCount() * bnds.height() / 2);
            int headerTitleLift;
            if (headerTitleLayout.getLineCount() == 1) {
                headerTitleLift = (int) Math.round(bnds.height() * 0.165d) +
                        (textSize - bnds.height()) / 2;
            } else {
                headerTitleLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        headerTitleLayout.getLineCount() * (textSize - bnds.height()) / 2;
            }
            canvas.translate(barChartTitleX, headerTitleTop - headerTitleLift);
            headerTitleLayout.draw(canvas);
            canvas.restore();

            tabTextPaint.setTextSize(smallTextSize);
            String dayTabText = mBView.this.getContext().getString(R.string.Day);
            String weekTabText = mBView.this.getContext().getString(R.string.a1week);
            String monthTabText = mBView.this.getContext().getString(R.string.a1month);
            canvas.save();
            // The period tab labels each get a third of the width minus smallTextSize/4, inset by
            // smallTextSize/8, centred on the second row.
            StaticLayout dayTabLayout = new StaticLayout(dayTabText, tabTextPaint,
                    contentWidth / 3 - smallTextSize / 4,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(dayTabText, 0, dayTabText.length(), bnds);
            float dayTabX = smallTextSize / 8;
            int dayTabTop = headerCenterY - (int) Math.round(smallTextSize * 0.375d) + rowHeight -
                    (dayTabLayout.getLineCount() * bnds.height() / 2);
            int dayTabLift;
            if (dayTabLayout.getLineCount() == 1) {
                dayTabLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                dayTabLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        dayTabLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(dayTabX, dayTabTop - dayTabLift);
            dayTabLayout.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout weekTabLayout = new StaticLayout(weekTabText, tabTextPaint,
                    contentWidth / 3 - smallTextSize / 4,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(weekTabText, 0, weekTabText.length(), bnds);
            float weekTabX = contentWidth / 3 + smallTextSize / 8;
            int weekTabTop = headerCenterY - (int) Math.round(smallTextSize * 0.375d) + rowHeight -
                    (weekTabLayout.getLineCount() * bnds.height() / 2);
            int weekTabLift;
            if (weekTabLayout.getLineCount() == 1) {
                weekTabLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                weekTabLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        weekTabLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(weekTabX, weekTabTop - weekTabLift);
            weekTabLayout.draw(canvas);
            canvas.restore();
            canvas.save();
            StaticLayout monthTabLayout = new StaticLayout(monthTabText, tabTextPaint,
                    contentWidth / 3 - smallTextSize / 4,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(monthTabText, 0, monthTabText.length(), bnds);
            float monthTabX = contentWidth * 2 / 3 + smallTextSize / 8;
            int monthTabTop = headerCenterY - (int) Math.round(smallTextSize * 0.375d) + rowHeight -
                    (monthTabLayout.getLineCount() * bnds.height() / 2);
            int monthTabLift;
            if (monthTabLayout.getLineCount() == 1) {
                monthTabLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                monthTabLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        monthTabLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(monthTabX, monthTabTop - monthTabLift);
            monthTabLayout.draw(canvas);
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
                // chartValueFormat is shared, and other branches change its fraction digits. Each use
                // must set them first.
                chartValueFormat.setMaximumFractionDigits(2);
                tS = chartValueFormat.format(al);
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
            String totalLineText = totalLabel + "   " + tS;
            canvas.save();
            StaticLayout totalLineLayout = new StaticLayout(totalLineText, tabTextPaint,
                    viewWidth - smallTextSize / 4,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(totalLineText, 0, totalLineText.length(), bnds);
            float totalLineX = smallTextSize / 8;
            int totalLineTop = headerCenterY - (int) Math.round(smallTextSize * 0.375d) +
                    rowHeight * 2 + (int) Math.round(textSize / 2d) -
                    (totalLineLayout.getLineCount() * bnds.height() / 2);
            int totalLineLift;
            if (totalLineLayout.getLineCount() == 1) {
                totalLineLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                totalLineLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        totalLineLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(totalLineX, totalLineTop - totalLineLift);
            totalLineLayout.draw(canvas);
            canvas.restore();

            // Day mode shows one centred label across the row. Week and month show the start label
            // on the left half, a " _ " separator at the centre and the end label on the right
            // half.
            if (periodMode == 0) {
                String dayDateText = rangeEndLabel;
                canvas.save();
                StaticLayout dayDateLayout = new StaticLayout(dayDateText, tabTextPaint, contentWidth - textMargin * 2,
                        Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(dayDateText, 0, dayDateText.length(), bnds);
                float dayDateX = textMargin;
                int smallTextRaise=(int) Math.round(smallTextSize * 0.375d);
                int dayDateTop = headerCenterY - smallTextRaise +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (dayDateLayout.getLineCount() * bnds.height() / 2);
                int dayDateLift;
                if (dayDateLayout.getLineCount() == 1) {
                    dayDateLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    dayDateLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            dayDateLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(dayDateX, dayDateTop - dayDateLift);
                dayDateLayout.draw(canvas);
                canvas.restore();
            }
            else if (periodMode == 1) {
                // Week mode
                String weekStartText = rangeStartLabel;
                canvas.save();
                StaticLayout weekStartLayout = new StaticLayout(weekStartText, tabTextPaint,
                        contentWidth / 2 - textMargin - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(weekStartText, 0, weekStartText.length(), bnds);
                float weekStartX = textMargin;
                int smallTextRaise=(int) Math.round(smallTextSize * 0.375d);
                int weekStartTop = headerCenterY - smallTextRaise +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (weekStartLayout.getLineCount() * bnds.height() / 2);
                int weekStartLift;
                if (weekStartLayout.getLineCount() == 1) {
                    weekStartLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    weekStartLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            weekStartLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(weekStartX, weekStartTop - weekStartLift);
                weekStartLayout.draw(canvas);
                canvas.restore();
                canvas.save();

                StaticLayout weekDashLayout = new StaticLayout(" _ ", tabTextPaint,
                        textSize*3, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(" _ ", 0, " _ ".length(), bnds);
                float weekDashX = contentWidth / 2 - (int) Math.round(textSize*3 / 2d);
                // The separator is raised by 0.75 of smallTextSize instead of 0.375, so it sits
                // higher than the labels beside it.
                int weekDashTop = headerCenterY - (int) Math.round(smallTextSize * 0.75d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (weekDashLayout.getLineCount() * bnds.height() / 2);
                int weekDashLift;
                if (weekDashLayout.getLineCount() == 1) {
                    weekDashLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    weekDashLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            weekDashLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(weekDashX, weekDashTop - weekDashLift);
                weekDashLayout.draw(canvas);
                canvas.restore();

                String weekEndText = rangeEndLabel;
                canvas.save();
                StaticLayout weekEndLayout = new StaticLayout(weekEndText, tabTextPaint,
                        contentWidth / 2 - textMargin - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(weekEndText, 0, weekEndText.length(), bnds);
                float weekEndX = contentWidth / 2 + textSize*2;
                int weekEndTop = headerCenterY - (int) Math.round(smallTextSize * 0.375d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (weekEndLayout.getLineCount() * bnds.height() / 2);
                int weekEndLift;
                if (weekEndLayout.getLineCount() == 1) {
                    weekEndLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    weekEndLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            weekEndLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(weekEndX, weekEndTop - weekEndLift);
                weekEndLayout.draw(canvas);
                canvas.restore();

            }
            else if (periodMode == 2) {
                // Month mode
                String monthStartText = rangeStartLabel;
                canvas.save();
                // Same layout as week mode, with the start and end labels of the month.
                StaticLayout monthStartLayout = new StaticLayout(monthStartText, tabTextPaint,
                        contentWidth / 2 - textMargin - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(monthStartText, 0, monthStartText.length(), bnds);
                float monthStartX = textMargin;
                int monthStartTop = headerCenterY - (int) Math.round(smallTextSize * 0.375d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (monthStartLayout.getLineCount() * bnds.height() / 2);
                int monthStartLift;
                if (monthStartLayout.getLineCount() == 1) {
                    monthStartLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    monthStartLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            monthStartLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(monthStartX, monthStartTop - monthStartLift);
                monthStartLayout.draw(canvas);
                canvas.restore();
                canvas.save();

                StaticLayout monthDashLayout = new StaticLayout(" _ ", tabTextPaint,
                        textSize*3, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(" _ ", 0, " _ ".length(), bnds);
                float monthDashX = contentWidth / 2 - (int) Math.round(textSize*3 / 2d);
                int monthDashTop = headerCenterY - (int) Math.round(smallTextSize * 0.75d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (monthDashLayout.getLineCount() * bnds.height() / 2);
                int monthDashLift;
                if (monthDashLayout.getLineCount() == 1) {
                    monthDashLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    monthDashLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            monthDashLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(monthDashX, monthDashTop - monthDashLift);
                monthDashLayout.draw(canvas);
                canvas.restore();

                String monthEndText = rangeEndLabel;
                canvas.save();
                StaticLayout monthEndLayout = new StaticLayout(monthEndText, tabTextPaint,
                        contentWidth / 2 - textMargin - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(monthEndText, 0, monthEndText.length(), bnds);
                float monthEndX = contentWidth / 2 + textSize*2;
                int monthEndTop = headerCenterY - (int) Math.round(smallTextSize *0.375d) +
                        rowHeight * 3 + (int) Math.round(textSize / 2d) -
                        (monthEndLayout.getLineCount() * bnds.height() / 2);
                int monthEndLift;
                if (monthEndLayout.getLineCount() == 1) {
                    monthEndLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    monthEndLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            monthEndLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(monthEndX, monthEndTop - monthEndLift);
                monthEndLayout.draw(canvas);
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
            int bottomLabelY = bottomRowY - smallTextSize * 5 / 4;
            int topLabelY = plotTop + smallTextSize * 5 / 4;
            // Bars grow up from barBaseY. It sits 2.5 * smallTextSize above the bottom label row,
            // and the top axis label sits 1.25 * smallTextSize below plotTop.
            int barBaseY = bottomLabelY - smallTextSize * 5 / 2;
            // Find midpoint between top/bottom of plot area
            int midLabelY = (int) Math.round((topLabelY + barBaseY) / 2d);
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
            double axisMidValue = minValue + maxValue;
            axisMidValue /= 2d;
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
            int axisFormatType = 3;
            if (metricIndex == 1) {
                axisFormatType = 1;
            } else if (metricIndex == 3) {
                axisFormatType = 2;
            } else if (metricIndex == 2) {
                axisFormatType = 4;
            }

            String axisMaxText = formatSpeedCompact(maxValue, axisFormatType);
            tabTextPaint.setColor(Color.rgb(250, 250, 250));
            canvas.save();
            StaticLayout axisMaxLayout = new StaticLayout(axisMaxText, tabTextPaint, axisLabelWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(axisMaxText, 0, axisMaxText.length(), bnds);
            float axisMaxX = 0;
            int axisMaxTop = topLabelY - (axisMaxLayout.getLineCount() * bnds.height() / 2);
            int axisMaxLift;
            if (axisMaxLayout.getLineCount() == 1) {
                axisMaxLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                axisMaxLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        axisMaxLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(axisMaxX, axisMaxTop - axisMaxLift);
            axisMaxLayout.draw(canvas);
            canvas.restore();

            String axisMidText = formatSpeedCompact(axisMidValue, axisFormatType);
            canvas.save();
            StaticLayout axisMidLayout = new StaticLayout(axisMidText, tabTextPaint, axisLabelWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(axisMidText, 0, axisMidText.length(), bnds);
            float axisMidX = 0;
            int axisMidTop = midLabelY - (axisMidLayout.getLineCount() * bnds.height() / 2);
            int axisMidLift;
            if (axisMidLayout.getLineCount() == 1) {
                axisMidLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                axisMidLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        axisMidLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(axisMidX, axisMidTop - axisMidLift);
            axisMidLayout.draw(canvas);
            canvas.restore();

            String axisMinText = formatSpeedCompact(minValue, axisFormatType);
            canvas.save();
            StaticLayout axisMinLayout = new StaticLayout(axisMinText, tabTextPaint, axisLabelWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            tabTextPaint.getTextBounds(axisMinText, 0, axisMinText.length(), bnds);
            float axisMinX = 0;
            int axisMinTop = barBaseY - (axisMinLayout.getLineCount() * bnds.height() / 2);
            int axisMinLift;
            if (axisMinLayout.getLineCount() == 1) {
                axisMinLift = (int) Math.round(bnds.height() * 0.165d) +
                        (smallTextSize - bnds.height()) / 2;
            } else {
                axisMinLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                        axisMinLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
            }
            canvas.translate(axisMinX, axisMinTop - axisMinLift);
            axisMinLayout.draw(canvas);
            canvas.restore();

            // Day mode labels the hour axis at bars 4, 8, 12, 16 and 20. Each label is centred
            // under its bar at graphLeft + dayWidth/2 + index * xInterval.
            if (periodMode == 0) {
                float hourLabelY = barBottom + smallTextSize * 2;
                float hourLabelX;
                double hourBarWidth = dayWidth;
                hourLabelX = (float) (graphLeft + hourBarWidth*0.5);
                p.setTextSize((int) Math.round(textSize * 0.7));
                p.setTextAlign(Paint.Align.CENTER);
                p.setColor(Color.rgb(250, 250, 250));
                p.setStyle(Paint.Style.FILL);
                canvas.drawText(stepsFormat.format(4), hourLabelX + xInterval*4,
                        hourLabelY, p);
                canvas.drawText(stepsFormat.format(8), hourLabelX + xInterval*8,
                        hourLabelY, p);
                canvas.drawText(stepsFormat.format(12), hourLabelX + xInterval*12,
                        hourLabelY, p);
                canvas.drawText(stepsFormat.format(16), hourLabelX + xInterval*16,
                        hourLabelY, p);
                canvas.drawText(stepsFormat.format(20), hourLabelX + xInterval*20,
                        hourLabelY, p);
            } else {

                String startDateText = rangeStartLabel;
                canvas.save();
                StaticLayout startDateLayout = new StaticLayout(startDateText, tabTextPaint,
                        viewWidth/2-smallTextSize, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(startDateText, 0, startDateText.length(), bnds);
                float startDateX = smallTextSize;
                int startDateTop = bottomLabelY - (startDateLayout.getLineCount() * bnds.height() / 2);
                int startDateLift;
                if (startDateLayout.getLineCount() == 1) {
                    startDateLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    startDateLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            startDateLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(startDateX, startDateTop - startDateLift);
                startDateLayout.draw(canvas);
                canvas.restore();

                String endDateText = rangeEndLabel;
                canvas.save();
                StaticLayout endDateLayout;
                // The end label's layout runs from viewWidth/2 to graphRight. With ALIGN_OPPOSITE
                // the text ends at graphRight, and with ALIGN_NORMAL it starts at the centre.
                if (summaryOption) {
                    endDateLayout = new StaticLayout(endDateText, tabTextPaint,
                            graphRight-viewWidth/2, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                } else {
                    endDateLayout = new StaticLayout(endDateText, tabTextPaint,
                            graphRight-viewWidth/2, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, false);
                }
                tabTextPaint.getTextBounds(endDateText, 0, endDateText.length(), bnds);
                float endDateX = viewWidth/2;
                int endDateTop = bottomLabelY -(endDateLayout.getLineCount() * bnds.height() / 2);
                int endDateLift;
                if (endDateLayout.getLineCount() == 1) {
                    endDateLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    endDateLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            endDateLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(endDateX, endDateTop - endDateLift);
                endDateLayout.draw(canvas);
                canvas.restore();
            }

            int barIndex = 0;
            p.setColor(Color.rgb(242, 232, 75));
            p.setStyle(Paint.Style.FILL);
            // Bars are drawn left to right from rangeValues read in reverse, so the newest value
            // ends up at the right.
            while (barIndex < dayCount) {
                float pY;
                // When every value is equal, including all zero, min equals max and the scale
                // would divide by zero. All bars are then drawn flat on the base line.
                if (maxValue > minValue) {
                    double barBaseValue = barBaseY;
                    double startV = rangeValues[dayCount - barIndex - 1];
                    double barSpanPx = barBaseY - topLabelY;
                    double valueFraction = (startV - minValue) / (maxValue - minValue);
                    // Linear map from minValue at barBaseY to maxValue at topLabelY, clamped to
                    // that band. For example, min 0, max 1000, value 250, base 800 and top 200
                    // give a 600 px span, so the bar top is 800 - 0.25 * 600 = 650.
                    pY = Math.max(topLabelY, (float) Math.min(barBaseValue, barBaseValue - valueFraction * barSpanPx));
                } else {
                    pY = barBaseY;
                }
                float barOffset = barIndex * xInterval;
                canvas.drawRect(axisLeft + barOffset,
                        pY,
                        barRight + barOffset,
                        barBottom, p);
                barIndex += 1;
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

                String selectedNumberText="", selectedUnitText="";

                if (metricIndex == 0) {
                    chartValueFormat.setMaximumFractionDigits(0);
                    // The reversed index is clamped to 0..dayCount-1, so a selectedIndex outside
                    // the bars cannot throw here.
                    selectedNumberText = chartValueFormat.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))]);
                    selectedUnitText = stepsTabText;
                    tabTextPaint.setColor(Color.rgb(51, 255, 51));
                } else if (metricIndex == 1) {
                    chartValueFormat.setMaximumFractionDigits(2);
                    selectedNumberText = chartValueFormat.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))] / 60);
                    selectedUnitText = mBView.this.getContext().getString(R.string.Minutes);
                    tabTextPaint.setColor(Color.rgb(190, 190, 190));
                } else if (metricIndex == 2) {
                    if (unitSystem == 0) {
                        chartValueFormat.setMaximumFractionDigits(3);
                        selectedNumberText = chartValueFormat.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))]);
                        selectedUnitText = mBView.this.getContext().getString(R.string.km);
                    } else {
                        chartValueFormat.setMaximumFractionDigits(3);
                        selectedNumberText = chartValueFormat.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))] / 1.609344d);
                        selectedUnitText = mBView.this.getContext().getString(R.string.mi);
                    }
                    tabTextPaint.setColor(Color.rgb(255, 121, 116));
                } else if (metricIndex == 3) {
                    chartValueFormat.setMaximumFractionDigits(2);
                    selectedNumberText = chartValueFormat.format(rangeValues[Math.max(0, Math.min(dayCount - 1, (dayCount - 1 - selectedIndex)))]);
                    selectedUnitText = calLabel;
                    tabTextPaint.setColor(Color.rgb(244, 161, 66));
                }
                // The value fills the left part of the box. With smallTextSize 32 and viewWidth
                // 1080 it is a 428 px layout starting at x 32.
                String selectedValueText = selectedNumberText + " " + selectedUnitText;
                canvas.save();
                StaticLayout selectedValueLayout = new StaticLayout(selectedValueText, tabTextPaint,
                        viewWidth / 2 - smallTextSize/2 - smallTextSize*2-smallTextSize,
                        Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(selectedValueText, 0, selectedValueText.length(), bnds);
                float selectedValueX =  (float)smallTextSize;
                int selectedValueTop = plotTop - rowHeight/2 - smallTextSize -
                        (selectedValueLayout.getLineCount() * bnds.height() / 2);
                int selectedValueLift;
                if (selectedValueLayout.getLineCount() == 1) {
                    selectedValueLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    selectedValueLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            selectedValueLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(selectedValueX, selectedValueTop -  selectedValueLift);
                selectedValueLayout.draw(canvas);
                canvas.restore();

                tabTextPaint.setColor(Color.rgb(190, 190, 190));
                String dString="";

                if (periodMode == 0) {
                    // Day mode draws its label at 0.8 of textSize. The paint is local to this
                    // method, so the size does not carry over to the next frame.
                    tabTextPaint.setTextSize((float) (textSize * 0.8));
                    dString = formatHourRange(selectedIndex);
                } else if (periodMode == 1) {
                    // Same reversed index as the bars, so the date matches the bar under the
                    // marker line.
                    dString = formatDateOffset(dayCount-selectedIndex-1);
                } else if (periodMode == 2) {
                    dString = formatDateOffset(dayCount-selectedIndex-1);
                }

                canvas.save();
                StaticLayout selectedDateLayout = new StaticLayout(dString, tabTextPaint,
                        viewWidth / 2 - smallTextSize/2 +smallTextSize*2-smallTextSize,
                        Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                tabTextPaint.getTextBounds(dString, 0, dString.length(), bnds);
                // The date label starts 1.5 * smallTextSize left of centre and is viewWidth/2 +
                // smallTextSize/2 wide. With smallTextSize 32 and viewWidth 1080 it spans
                // 492..1048.
                float selectedDateX =  (float)(viewWidth/2-smallTextSize*2+smallTextSize/2);
                int selectedDateTop = plotTop - rowHeight/2 - smallTextSize + (periodMode == 0 ? smallTextSize/16 : 0) -
                        (selectedDateLayout.getLineCount() * bnds.height() / 2);
                int selectedDateLift;
                if (selectedDateLayout.getLineCount() == 1) {
                    selectedDateLift = (int) Math.round(bnds.height() * 0.165d) +
                            (smallTextSize - bnds.height()) / 2;
                } else {
                    selectedDateLift = (int) Math.round(bnds.height() * 0.20625000000000002d) +
                            selectedDateLayout.getLineCount() * (smallTextSize - bnds.height()) / 2;
                }
                canvas.translate(selectedDateX, selectedDateTop -  selectedDateLift);
                selectedDateLayout.draw(canvas);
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
					darkLinePaint);
			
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
			String goalCountText = stepsFormat.format(goalSteps);
			
			g.save();
			// The width is inset by textSize on each side, matching the translation below, so
			// ALIGN_CENTER centres within that inset band.
			layout = new StaticLayout(goalCountText, textPaint, contentWidth - textSize * 2, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			textPaint.getTextBounds(goalCountText, 0, goalCountText.length(), r);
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
					darkLinePaint);
			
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
			String settingsRowText = mBView.this.getContext().getString(R.string.ChooseGoal) + "  " + stepsFormat.format(goalSteps) + "  " + mBView.this.getContext().getString(R.string.StepsADay);
			
			g.save();
			layout = new StaticLayout(settingsRowText, textPaint, contentWidth - textSize * 2, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
			textPaint.getTextBounds(settingsRowText, 0, settingsRowText.length(), r);
			startY = dividerY7 - layout.getLineCount() * r.height() / 2 - (layout.getLineCount() == 1 ? (int)Math.round((double)r.height() * 0.165) + (smallTextSize - r.height())/2 : (int)Math.round((double)r.height() * 0.20625000000000002) + layout.getLineCount() * (smallTextSize - r.height())/2);
			g.translate(textSize, startY);
			layout.draw(g);
			g.restore();
			
			g.drawLine(0, gridY7, viewWidth, gridY7, lightLinePaint);
							
			if (needsActivityPermission || isBatteryOptimized || !hasStoragePermission)
			{				
				/*
				 * Draw the help line while a permission is missing or battery optimisation is on.
				 * */
				settingsRowText = mBView.this.getContext().getString(R.string.lineStopHelp);
	
				g.save();
				layout = new StaticLayout(settingsRowText, textPaint, contentWidth - textSize * 2, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
				textPaint.getTextBounds(settingsRowText, 0, settingsRowText.length(), r);
				startY = gridY6 - layout.getLineCount() * r.height() / 2 - (layout.getLineCount() == 1 ? (int)Math.round((double)r.height() * 0.165) + (smallTextSize - r.height())/2 : (int)Math.round((double)r.height() * 0.20625000000000002) + layout.getLineCount() * (smallTextSize - r.height())/2);
				g.translate(textSize, startY);
				layout.draw(g);
				g.restore();
				
				// This divider is drawn only with the help line, so the layout has no empty gap
				// when no flag is set.
				g.drawLine(0, gridY5, viewWidth, gridY5, lightLinePaint);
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
		Paint lightLinePaint;
		Paint darkLinePaint;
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
			c.drawLine(0, dividerY1, viewWidth, dividerY1, lightLinePaint);
			c.drawLine(0, gridY2, viewWidth, gridY2, lightLinePaint);
			c.drawLine(0, gridY3, viewWidth, gridY3, lightLinePaint);
			c.drawLine(0, gridY4, viewWidth, gridY4, lightLinePaint);
			c.drawLine(0, gridY5, viewWidth, gridY5, lightLinePaint);
			c.drawLine(0, gridY6, viewWidth, gridY6, lightLinePaint);
			c.drawLine(0, gridY7, viewWidth, gridY7, lightLinePaint);
			c.drawLine(0, dividerY7, viewWidth, dividerY7, lightLinePaint);
			c.drawLine(0, dividerY8, viewWidth, dividerY8, darkLinePaint);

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
					chartValueFormat.setMaximumFractionDigits(2);
					valStr = chartValueFormat.format(cad);
				} else if (cad<1000.) {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(cad);
				} else if (cad<1000000.) {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(cad/1000.)+"k";
				} else {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(cad/1000000.)+"M";
				}
			} else if (fmt==2) {
				// Every branch sets the fraction digits before formatting, so the state left by an
				// earlier call never leaks into this one.
				chartValueFormat.setMaximumFractionDigits(1);
				if (speed<10.) {
					chartValueFormat.setMaximumFractionDigits(2);
					valStr = chartValueFormat.format(speed);
				} else if (speed<1000.) {
					valStr = chartValueFormat.format(speed);
				} else if (speed<1000000.) {
					valStr = chartValueFormat.format(speed/1000.)+"k";
				} else {
					valStr = chartValueFormat.format(speed/1000000.)+"M";
				}
			} else if (fmt==3) {
				if (speed<1000.) {
					chartValueFormat.setMaximumFractionDigits(0);
					valStr = chartValueFormat.format(speed);
				} else if (speed<1000000.) {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(speed/1000.)+"k";
				} else {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(speed/1000000.)+"M";
				}
			} else if (fmt==4) {
				// DIST
				chartValueFormat.setMaximumFractionDigits(1);
				if (unitSystem==0) {
					if (speed<10.) {
						chartValueFormat.setMaximumFractionDigits(2);
						valStr = chartValueFormat.format(speed);
					} else if (speed<1000.) {
						valStr = chartValueFormat.format(speed);
					} else if (speed<1000000.) {
						valStr = chartValueFormat.format(speed/1000.)+"k";
					} else {
						valStr = chartValueFormat.format(speed/1000000.)+"M";
					}
				} else {
					// 1.609344 is the number of kilometres in a mile. Example: 16.09344 becomes
					// 10, shown as "10" because trailing zeros are dropped.
					double kmSpeed = speed/1.609344;
					if (kmSpeed<10.) {
						chartValueFormat.setMaximumFractionDigits(2);
						valStr = chartValueFormat.format(kmSpeed);
					} else if (kmSpeed<1000.) {
						valStr = chartValueFormat.format(kmSpeed);
					} else if (kmSpeed<1000000.) {
						valStr = chartValueFormat.format(kmSpeed/1000.)+"k";
					} else {
						valStr = chartValueFormat.format(kmSpeed/1000000.)+"M";
					}
				}
			}
			return valStr;
		}

		/**
		 * chartValueFormat keeps the last fraction-digit setting after return. Unknown fmt values
		 * return an empty string.
		 */
		public String formatValue(double value, int fmt) {
			String valStr = "";

			if (fmt==1) {
				double cad = value/60.;
				if (cad<10.) {
					chartValueFormat.setMaximumFractionDigits(2);
					valStr = chartValueFormat.format(cad);
				} else if (cad<1000.) {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(cad);
				} else if (cad<1000000.) {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(cad/1000.)+"k";
				} else {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(cad/1000000.)+"M";
				}
			} else if (fmt==2) {
				chartValueFormat.setMaximumFractionDigits(1);
				if (value<10.) {
					chartValueFormat.setMaximumFractionDigits(2);
					valStr = chartValueFormat.format(value);
				} else if (value<1000.) {
					valStr = chartValueFormat.format(value);
				} else if (value<1000000.) {
					valStr = chartValueFormat.format(value/1000.)+"k";
				} else {
					valStr = chartValueFormat.format(value/1000000.)+"M";
				}
			} else if (fmt==3) {
				if (value<1000.) {
					chartValueFormat.setMaximumFractionDigits(0);
					valStr = chartValueFormat.format(value);
				} else if (value<1000000.) {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(value/1000.)+"k";
				} else {
					chartValueFormat.setMaximumFractionDigits(1);
					valStr = chartValueFormat.format(value/1000000.)+"M";
				}
			} else if (fmt==4) {
				// DIST
				chartValueFormat.setMaximumFractionDigits(1);
				if (unitSystem==0) {
					if (value<10.) {
						chartValueFormat.setMaximumFractionDigits(2);
						valStr = chartValueFormat.format(value);
					} else if (value<1000.) {
						valStr = chartValueFormat.format(value);
					} else if (value<1000000.) {
						valStr = chartValueFormat.format(value/1000.)+"k";
					} else {
						valStr = chartValueFormat.format(value/1000000.)+"M";
					}
				} else {
					double kmValue = value/1.609344;
					if (kmValue<10.) {
						chartValueFormat.setMaximumFractionDigits(2);
						valStr = chartValueFormat.format(kmValue);
					} else if (kmValue<1000.) {
						valStr = chartValueFormat.format(kmValue);
					} else if (kmValue<1000000.) {
						valStr = chartValueFormat.format(kmValue/1000.)+"k";
					} else {
						valStr = chartValueFormat.format(kmValue/1000000.)+"M";
					}
				}
			} else if (fmt==5) {
				chartValueFormat.setMaximumFractionDigits(1);
				if (unitSystem==0) {
					// Example: 10 becomes 16.09344, shown as "16.1".
					double meters = value*1.609344;
					valStr = chartValueFormat.format(meters);
				} else {
					valStr = chartValueFormat.format(value);
				}
			} else if (fmt==6) {
				// Below 1000 the value shows one decimal, otherwise none. Example: 999.4 shows as
				// "999.4" and 1234.6 as "1235".
				if (value<1000.) {
					chartValueFormat.setMaximumFractionDigits(1);
				} else {
					chartValueFormat.setMaximumFractionDigits(0);
				}
				valStr = chartValueFormat.format(value);
			} else if (fmt==7) {
				chartValueFormat.setMaximumFractionDigits(2);
				valStr = chartValueFormat.format(value);
			} else if (fmt==8) {
				chartValueFormat.setMaximumFractionDigits(1);
				// 2.54 is the number of centimetres in an inch. Example: 1.75 gives "175" when
				// unitSystem is 0, otherwise "68.9".
				if (unitSystem==0) {
					valStr = chartValueFormat.format(value*100.);
				} else {
					valStr = chartValueFormat.format(value*100./2.54);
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
	    		chartValueFormat.setMaximumFractionDigits(0);
	    		// Divides by 60 and by 1000, so 120000 gives "2k".
	    		return chartValueFormat.format(aValue/60./1000.)+"k";
	    	} else if (aType == 2 || aType == 3){
	    		chartValueFormat.setMaximumFractionDigits(0);
	    		return chartValueFormat.format(aValue/1000.)+"k";
	    	} else if (aType == 4){
	    		chartValueFormat.setMaximumFractionDigits(1);
	    		if (unitSystem == 0){
	    			return chartValueFormat.format(aValue/1000.)+"k";
	    		} else {
	    			// Converts by 1.609344 first, so 16093.44 gives "10k".
	    			return chartValueFormat.format(aValue/1.609344/1000.)+"k";	    			
	    		}	    		
	    	} else
	    		return "";
        }
             
        public String formatFullValue(double fullValueInput, int aType){
		    if (aType == 1){
	    		// Rounds after dividing by 60, so 90 becomes 2. The million check applies to this
	    		// rounded result.
	    		int ival = (int) Math.round(fullValueInput/60.);
	    		if (ival<1000*1000){
		    		chartValueFormat.setMaximumFractionDigits(0);
		    		return chartValueFormat.format(ival);
		    	} else {
		    		chartValueFormat.setMaximumFractionDigits(1);
		    		return chartValueFormat.format(ival/1000000.)+"M";		    		
		    	} 
	    	} else if (aType == 2){
	    		chartValueFormat.setMaximumFractionDigits(1);
		    	if (fullValueInput < 1000*1000)
		    		return chartValueFormat.format(fullValueInput);
		    	else
		    		return chartValueFormat.format(fullValueInput/1000000.)+"M";
	    	} else if (aType == 3){
	    		if (fullValueInput<1000*1000){
	    			chartValueFormat.setMaximumFractionDigits(0);
		    		return chartValueFormat.format(fullValueInput);
		    	} else {
		    		chartValueFormat.setMaximumFractionDigits(1);
		    		return chartValueFormat.format(fullValueInput/1000000.)+"M";
		    	} 
	    	} else if (aType == 4){
	    		
	    		chartValueFormat.setMaximumFractionDigits(1);
	    		// any unitSystem other than 0 converts by 1.609344 per mile
	    		if (unitSystem == 0){
	    			if (fullValueInput>=1000*1000)
		    			return chartValueFormat.format(fullValueInput/1000000.)+"M";
	    			else
	    				return chartValueFormat.format(fullValueInput);
	    		} else {
	    			// Converts before the million check, so the threshold applies to the converted
	    			// value.
	    			fullValueInput = fullValueInput/1.6093440;
	    			if (fullValueInput>=1000*1000)
		    			return chartValueFormat.format(fullValueInput/1000000.)+"M";
	    			else
	    				return chartValueFormat.format(fullValueInput);
	    		}
	    		
	    	} else if (aType == 5) {
	    		chartValueFormat.setMaximumFractionDigits(1);
	    		// Multiplies when unitSystem is 0, the inverse of type 4, so 10 gives 16.1.
	    		if (unitSystem == 0)
	    			return chartValueFormat.format(fullValueInput*1.609344);
	    		else 
	    			return chartValueFormat.format(fullValueInput);
	    		
	    	} else if (aType == 6) {
	    		// One decimal below 1000, whole numbers from 1000 up.
	    		if (fullValueInput<1000){
		    		chartValueFormat.setMaximumFractionDigits(1);
		    	}  else {
		    		chartValueFormat.setMaximumFractionDigits(0);
		    	} 
	    		return chartValueFormat.format(fullValueInput);
	    	} else if (aType == 7) {
	    		chartValueFormat.setMaximumFractionDigits(2);
	    		return chartValueFormat.format(fullValueInput);

	    	} else if (aType == 8) {
	    		// For unitSystem 0, 1.8 gives 180. Otherwise it also divides by 2.54 and gives
	    		// 70.9.
	    		chartValueFormat.setMaximumFractionDigits(1);
	    		if (unitSystem == 0)
	    			return chartValueFormat.format(fullValueInput*100);
	    		else
	    			return chartValueFormat.format(fullValueInput*100/2.54);
	    		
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
		double baseWidth = MainActivity.dpiX;
		int textHeight;
		int age;
		double heightCm;
		int gender;
		double weightKg;
		int measureLabelX;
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
			canvas.drawLine(0, ageBoxY, viewWidth, ageBoxY, lightLinePaint);
			canvas.drawText(ageLabel, measureLabelX, ageLabelY, labelPaint);
			canvas.drawText(ageText, valueX, ageRowY, numberPaint);

			// Each further row lies a fifth of the row height above the previous one
			int weightRowY = ageRowY - (int) Math.round(settingsRowsHeight * 1 / 5.0);
			int heightRowY = ageRowY - (int) Math.round(settingsRowsHeight * 2 / 5.0);
			int genderRowY = ageRowY - (int) Math.round(settingsRowsHeight * 3 / 5.0);
			int unitsRowY = ageRowY - (int) Math.round(settingsRowsHeight * 4 / 5.0);
			// Labels use their own baseline, ageLabelY, but step up by the same amounts, so each
			// label stays paired with its value. Example: rowHeight 500 puts weight 100 px and
			// units 400 px above age.
			int weightLabelY = ageLabelY - (int) Math.round(settingsRowsHeight * 1 / 5.0);
			int heightLabelY = ageLabelY - (int) Math.round(settingsRowsHeight * 2 / 5.0);
			int genderLabelY = ageLabelY - (int) Math.round(settingsRowsHeight * 3 / 5.0);
			int unitsLabelY = ageLabelY - (int) Math.round(settingsRowsHeight * 4 / 5.0);

			canvas.drawLine(0, stepsRowMidTop, viewWidth, stepsRowMidTop, lightLinePaint);
			canvas.drawText(weightLabel, measureLabelX, weightLabelY, labelPaint);
			canvas.drawText(weightText, valueX, weightRowY, numberPaint);

			canvas.drawLine(0, heightBoxY, viewWidth, heightBoxY, lightLinePaint);
			canvas.drawText(heightLabel, measureLabelX, heightLabelY, labelPaint);
			canvas.drawText(heightText, valueX, heightRowY, numberPaint);

			canvas.drawLine(0, calRowMidTop, viewWidth, calRowMidTop, lightLinePaint);
			canvas.drawText(genderLabel, measureLabelX, genderLabelY, labelPaint);
			canvas.drawText(genderText, valueX, genderRowY, numberPaint);

			canvas.drawLine(0, calRowTop, viewWidth, calRowTop, darkLinePaint);
			canvas.drawText(unitsLabel, measureLabelX, unitsLabelY, labelPaint);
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
				calBoxBottom = calBoxTop + (int) Math.round(tapSlopY * 6.0);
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
				int upperBoxY = calRowMidTop + (int) Math.round(tapSlopY * 6.0);
				// A box is scale * 6 tall. If it would run past the bottom of the view when placed
				// at its row line, it is moved up so its bottom sits exactly at height.
				if (upperBoxY <= height) {
					upperBoxY = calRowMidTop;
				} else {
					upperBoxY = height - (int) Math.round(tapSlopY * 6.0);
				}
				genderTop = upperBoxY;
				genderBottom = genderTop + (int) Math.round(tapSlopY * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				canvas.drawRect(measureLabelX, genderTop + shadeStrokePx, (float) columnRight,
						genderBottom + shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(measureLabelX - shadeStrokePx, genderTop, columnRight + shadeStrokePx,
						genderBottom + 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(measureLabelX - 2 * shadeStrokePx, genderTop - shadeStrokePx,
						columnRight + 2 * shadeStrokePx, genderBottom + 3 * shadeStrokePx,
						shadeStrokePaint);
				canvas.drawRect(measureLabelX - shadeStrokePx / 2, genderTop,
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
				int upperBoxY = heightBoxY + (int) Math.round(tapSlopY * 6.0);
				if (upperBoxY <= height) {
					upperBoxY = heightBoxY;
				} else {
					upperBoxY = height - (int) Math.round(tapSlopY * 6.0);
				}
				heightBoxTop = upperBoxY;
				heightBoxBottom = heightBoxTop + (int) Math.round(tapSlopY * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				canvas.drawRect(measureLabelX, heightBoxTop + shadeStrokePx, (float) columnRight,
						heightBoxBottom + shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(measureLabelX - shadeStrokePx, heightBoxTop, columnRight + shadeStrokePx,
						heightBoxBottom + 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(measureLabelX - 2 * shadeStrokePx, heightBoxTop - shadeStrokePx,
						columnRight + 2 * shadeStrokePx, heightBoxBottom + 3 * shadeStrokePx,
						shadeStrokePaint);
				canvas.drawRect(measureLabelX - shadeStrokePx / 2, heightBoxTop,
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
				int upperBoxY = stepsRowMidTop + (int) Math.round(tapSlopY * 6.0);

				if (upperBoxY <= height) {
					upperBoxY = stepsRowMidTop;
				} else {
					upperBoxY = height - (int) Math.round(tapSlopY * 6.0);
				}
				distBoxTop = upperBoxY;
				distBoxBottom = distBoxTop + (int) Math.round(tapSlopY * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				canvas.drawRect(measureLabelX, distBoxTop + shadeStrokePx, (float) columnRight,
						distBoxBottom + shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(measureLabelX - shadeStrokePx, distBoxTop, columnRight + shadeStrokePx,
						distBoxBottom + 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(measureLabelX - 2 * shadeStrokePx, distBoxTop - shadeStrokePx,
						columnRight + 2 * shadeStrokePx, distBoxBottom + 3 * shadeStrokePx,
						shadeStrokePaint);
				canvas.drawRect(measureLabelX - shadeStrokePx / 2, distBoxTop,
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
				int upperBoxY = ageBoxY + (int) Math.round(tapSlopY * 6.0);
				if (upperBoxY <= height) {
					upperBoxY = ageBoxY;
				} else {
					upperBoxY = height - (int) Math.round(tapSlopY * 6.0);
				}
				ageTop = upperBoxY;
				ageBottom = ageTop + (int) Math.round(tapSlopY * 6.0);
				Paint shadeStrokePaint = new Paint();
				shadeStrokePaint.setColor(Color.rgb(150, 150, 150));
				shadeStrokePaint.setStyle(Paint.Style.STROKE);
				int shadeStrokePx = (int) Math.ceil(0.003125 * (baseWidth + density)) * 2;
				shadeStrokePaint.setStrokeWidth(shadeStrokePx);
				shadeStrokePaint.setAntiAlias(true);
				canvas.drawRect(measureLabelX, ageTop + shadeStrokePx, (float) columnRight, ageBottom
						+ shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(200, 200, 200));
				canvas.drawRect(measureLabelX - shadeStrokePx, ageTop, columnRight + shadeStrokePx, ageBottom
						+ 2 * shadeStrokePx, shadeStrokePaint);
				shadeStrokePaint.setColor(Color.rgb(225, 225, 225));
				canvas.drawRect(measureLabelX - 2 * shadeStrokePx, ageTop - shadeStrokePx, columnRight + 2
						* shadeStrokePx, ageBottom + 3 * shadeStrokePx, shadeStrokePaint);
				canvas.drawRect(measureLabelX - shadeStrokePx / 2, ageTop, columnRight + shadeStrokePx / 2,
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

            c.drawLine(gridLeftX, dividerY1, gridRightX, dividerY1, lightLinePaint);
            c.drawLine(gridLeftX, gridY2, gridRightX, gridY2, lightLinePaint);
            c.drawLine(gridLeftX, gridY3, gridRightX, gridY3, lightLinePaint);
            c.drawLine(gridLeftX, gridY4, gridRightX, gridY4, lightLinePaint);
            c.drawLine(gridLeftX, gridY5, gridRightX, gridY5, lightLinePaint);
            c.drawLine(gridLeftX, gridY6, gridRightX, gridY6, lightLinePaint);
            c.drawLine(gridLeftX, gridY7, gridRightX, gridY7, lightLinePaint);
            c.drawLine(gridLeftX, dividerY7, gridRightX, dividerY7, lightLinePaint);

            p.setColor(Color.rgb(192,192,192));
            c.drawRoundRect(trackRect, cornerRadius, cornerRadius, p);
            p.setColor(Color.rgb(0,155,248));
            c.drawRoundRect(plusBoxRect, cornerRadius, cornerRadius, p);

            // An even stroke width keeps the frame lines centred on whole pixels.
            p.setStrokeWidth(frameStrokeWidth % 2 != 0 ? frameStrokeWidth + 1 : frameStrokeWidth);
            // Drawn in the background colour, so these lines cut gaps through whatever is under
            // them.
            p.setColor(Color.rgb(250, 250, 250));
            c.drawLine(frameLeftX, frameY, frameRightX, frameY, p);
            c.drawLine(tickLeftX, frameY, tickRightX, frameY, p);
            c.drawLine(frameMidX, frameTopY, frameMidX, frameBottomY, p);

            // pointX and pointValues must hold at least plotPointCount entries.
            final float[] y = new float[plotPointCount];
            float y0 = dividerY1;
            // The +1 counts both edge lines, so the plot height includes them.
            final int PLOT_BOTTOM = dividerY1 - dividerY7 + 1;
            // Pixels per data unit. dataLimit is the least range the chart spans, so small data is
            // not stretched to full height.
            double yMaxPosition = PLOT_BOTTOM / Math.max(dataMax, dataLimit);

            for (int i = 0; i < plotPointCount; i++) {
                // Subtracts from the bottom line because canvas y grows downward, and offsets by
                // axisMin.
                y[i] = y0 - (float)(yMaxPosition * (pointValues[i] - axisMin));
            }
            p.setColor(Color.rgb(75,75,75));

            // Joins neighbouring samples, so fewer than two samples draw no line.
            for (int i = 0; i < plotPointCount - 1; i++) {
                c.drawLine(pointX[i], y[i], pointX[i + 1], y[i + 1], p);

            }
            // The 1.0E-6 floor keeps a pointCount of 0 or 1 from dividing by zero. With 301 plot
            // pixels and 11 points each unit is 30 pixels.
            final float SLOPE = (float) (PLOT_BOTTOM - 1) / (float) Math.max(1.0E-6, pointCount - 1);

            // Bands are painted in order, so a later band covers an earlier one where they
            // overlap.
            if (bandDrawn1){
                p.setColor(Color.rgb(254,20,47));
                c.drawRect(legendLeft, valueToY(bandTop1 ,SLOPE), legendRight, valueToY(bandBottom1 ,SLOPE),p);		}
            if (bandDrawn2){
                p.setColor(Color.rgb(250,150,52));
                c.drawRect(legendLeft, valueToY(bandTop2 ,SLOPE), legendRight, valueToY(band2Bottom ,SLOPE),p);		}
            if (bandDrawn3){
                p.setColor(Color.rgb(242,232,75));
                c.drawRect(legendLeft, valueToY(bandTop3 ,SLOPE), legendRight, valueToY(band3Bottom ,SLOPE),p);		}
            if (bandDrawn4){
                p.setColor(Color.rgb(171,224,94));
                c.drawRect(legendLeft, valueToY(bandTop4 ,SLOPE), legendRight, valueToY(band4Bottom ,SLOPE),p);		}
            if (bandDrawn5){
                p.setColor(Color.rgb(0,213,81));
                c.drawRect(legendLeft, valueToY(bandTop5 ,SLOPE), legendRight, valueToY(bandBottom5 ,SLOPE),p);		}
            if (bandDrawn6){
                p.setColor(Color.rgb(0,251,252));
                c.drawRect(legendLeft, valueToY(bandTop6 ,SLOPE), legendRight, valueToY(bandBottom6 ,SLOPE),p);		}
            if (bandDrawn7){
                p.setColor(Color.rgb(58,98,232));
                c.drawRect(legendLeft, valueToY(bandTop7 ,SLOPE), legendRight, valueToY(bandBottom7 ,SLOPE),p);		}
            if (bandDrawn8){
                p.setColor(Color.rgb(24,27,218));
                c.drawRect(legendLeft, valueToY(bandTop8 ,SLOPE), legendRight, valueToY(bandBottom8 ,SLOPE),p);		}
            if (bandDrawn9){
                p.setColor(Color.rgb(11,7,127));
                c.drawRect(legendLeft, valueToY(bandTop9 ,SLOPE), legendRight, valueToY(band9Bottom ,SLOPE),p);		}

        }

        // Maps a legend value to a y position on the chart.
        public float valueToY(float v,float s){
            // legendTop maps to dividerY1, and each unit above it moves s pixels up, as canvas y
            // grows downward.
            return (dividerY1-(v-legendTop)*s);
        }

        double axisMin;
        int legendTop;
        float legendLeft,legendRight;
        float band2Bottom, band3Bottom, band4Bottom, band9Bottom;
        boolean bandDrawn1,bandDrawn2,bandDrawn3,bandDrawn4,bandDrawn5,bandDrawn6,bandDrawn7,bandDrawn8,bandDrawn9;
        int gridRightX, gridLeftX, frameStrokeWidth, frameLeftX, frameRightX, frameTopY, frameBottomY, frameMidX, tickLeftX, tickRightX, valueLabelX, frameY, textBaselineOffset;
        String averageLabel;
        RectF trackRect,plusBoxRect;
        NumberFormat numberFormat;
        float[] pointX;
        double[] pointValues;
        int plotPointCount;


        public double metFromSpeed(double s) {

            // In mode 0 the line bends at 3.5: 3 gives 3.30 and 4 gives 4.88. Mode 1 is a single
            // line, and any other mode always returns 1.
            return (activityMode == 0? (s < 3.5? 0.7663 * s + 1.0: 2.642 * s + -5.69): (activityMode == 1? 1.53 * s + 1: 1));    }


        // 2.236936292 converts metres per second to miles per hour.
        public double speedMph(){
            // A cadence under 0.5 is returned unchanged rather than turned into a speed. Otherwise
            // 0.75 times 2 gives 1.5 per second, which comes out as 3.36 mph.
            return(cadence<0.5? cadence: stepLength*stepsPerSecond*2.236936292);    }


        // Harris-Benedict basal metabolic rate in its imperial form.
        public double basalMetabolicRate(){

            // Weight is converted to pounds and height to inches. For gender 0 at 70 kg, 175 cm
            // and age 30 this gives about 1695.
            return(gender==0? ((66+(6.2*(weightKg*2.20462))+(12.7*(heightCm/2.54))) - (6.76*age)): ((655.1+(4.35*(weightKg*2.20462))+(4.7*(heightCm/2.54))) - (4.7*age)));		    }


        public double caloriesBurned(){

            double b, m1;
            // Each call also stores the current speed in lastSpeedMph.
            m1=metFromSpeed(speedMphNow=speedMph());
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

            this.sampleAccelX = event.values[0];
            this.sampleAccelY = event.values[1];
            this.sampleAccelZ = event.values[2];
            this.sampleAccelMag = Math.sqrt(this.sampleAccelX * this.sampleAccelX + this.sampleAccelY * this.sampleAccelY + this.sampleAccelZ * this.sampleAccelZ);
            this.windowAccelX.add(this.sampleAccelX);
            this.windowAccelY.add(this.sampleAccelY);
            this.windowAccelZ.add(this.sampleAccelZ);
            this.windowAccelMag.add(this.sampleAccelMag);

            if (this.windowSampleCount > 0) {
                // Sensor timestamps are in nanoseconds; dividing by 1E06 gives milliseconds, the
                // unit of every window constant below.
                this.newestSampleMs = event.timestamp / 1E06;
                this.windowTimesMs.add(this.newestSampleMs);

                this.windowSampleCount++;

                // Process every full window of seven 33 ms steps.
                while (this.newestSampleMs - this.firstTime >= 231.0) {

                    // interpolateSeries needs a sample at or after firstTime + 231. The loop condition guarantees
                    // this because the newest sample is newestSampleMs.
                    this.resampledWindow = this.interpolateSeries(this.windowTimesMs, this.windowAccelX, this.windowAccelY, this.windowAccelZ, this.windowAccelMag);
                    // resetHistory must run right after interpolateSeries, since it seeds the next window from
                    // resampledWindow[*][7]. After a long sensor gap the loop repeats with only two samples
                    // and fills each extra window by linear interpolation.
                    this.resetHistory();

                    analysisStartMs = System.nanoTime() / 1000000L;
                    int phaseIndex = lp;

                    try {
                        // If mMFile.analyzeWindow throws, the previous resultArr is reused, so it must already hold at
                        // least seven entries.
                        resultArr = mMFile.analyzeWindow(resampledWindow, phaseIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Capping stepsPerSecond at 4.5 keeps interval below at or above 444 ms.
                    stepsPerSecond = resultArr[0] < 4.5 ? resultArr[0] : 4.5;
                    cadence = resultArr[1];
                    activityMode = (int) resultArr[2];
                    stepLength = calorieBurn(stepsPerSecond, activityMode);
                    caloriesPerHour = caloriesBurned();
                    // 0.00231 / 36 equals 0.231 s / 3600 s, so a per-hour value times this is its
                    // share over one 231 ms window.
                    notWalking = System.nanoTime() / 1000000L - lastTick > 500L || !heldStill || sensitivity == 0.005;
                    if (notWalking) mActiveMinutes += restingCalPerHour * 0.00231 / 36.0;
                    else mActiveMinutes += caloriesPerHour * 0.00231 / 36.0;
                    // Once sessionSampleCount reaches 2500, the five series go through decimateHalf, the count drops to
                    // 1250 and the stride decimateFactor doubles. From then on only every decimateFactor-th window
                    // calls recordSample. decimateFactor must stay nonzero.
                    if (sessionSampleCount >= 2500 && tick % decimateFactor == 0L) {
                        decimateHalf(bufferA);
                        decimateHalf(sessionCadence);
                        decimateHalf(bufferC);
                        decimateHalf(bufferD);
                        decimateHalf(bufferE);
                        sessionSampleCount = 1250;
                        decimateFactor *= 2;
                        // Reached after five doublings if decimateFactor starts at 2.
                        if (decimateFactor >= 64)
                        {
                            saveHourSteps(todayDayText, hour, (int) Math.round((stepCount - accumulated) * 2.0), angleB);
                            distanceTotal += (int) Math.round(stepCount * 2.0);
                            resetSession(false); resetDistance();
                        }
                        recordSample();
                        sessionSampleCount++;
                    } else if (sessionSampleCount < 2500 && tick % decimateFactor == 0L) {
                        recordSample();
                        sessionSampleCount++;
                    }
                    tick++;
                    // Outside the range 1.0 to 2.0, only resultArr[6] decides the correction.
                    if (accelX <= 2.0 && accelX >= 1.0) {
                        // Re-estimate offset and mode when the fitted result agrees with the current phase.
                        if (!(cadence < 0.5 && resultArr[4] > 2.0)
                                && ((phaseIndex >= 20 && resultArr[3] < 0.0 || phaseIndex <= 6 && resultArr[3] > 0.0
                                || phaseIndex == 0 && resultArr[3] == 0.0) && mMFile.frameDistance(0, phaseIndex) == resultArr[4]
                                || phaseIndex < 20 && phaseIndex > 6 && (phaseIndex == 13 && resultArr[3] == 0.0
                                || phaseIndex < 13 && resultArr[3] < 0.0 || phaseIndex > 13 && resultArr[3] > 0.0)
                                && mMFile.frameDistance(13, phaseIndex) == resultArr[4])) {
                            double[] doubles = computeCorrection(phaseIndex);
                            resultArr[3] = doubles[0]; resultArr[4] = doubles[1];
                        }
                        if (resultArr[4] > 3.0 && gateLevel < 0 && resultArr[3] > 0.0 && stepsPerSecond > 1.599 && cadence > 0.9243
                                && (resultArr[4] == 6.0 && mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.5
                                || resultArr[4] == 5.0 && (mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.51455
                                || stepsPerSecond > 1.951 && cadence > 1.7493 && mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.50505)
                                || resultArr[4] == 4.0 && (mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.53745
                                || stepsPerSecond > 1.951 && cadence > 1.7493 && mMFile.stepFrequencies[2] > (mMFile.stepFrequencies[1] + mMFile.stepFrequencies[0]) * 0.50505))) {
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
                    sensitivity = (!demo && liveViewActive && !countingPaused) ? estimateLowRate() : 0.005;
                    // Timers start on the first window with stepCount at zero. When startDelayElapsed and heldStill
                    // first both hold, the first 121 entries of the four mMFile arrays are
                    // overwritten with entry 121.
                    if (stepCount == 0.0) { if (!stillTimerStarted) { stillTimerStarted = true; stillTimerStartMs = System.nanoTime() / 1000000L; lastMotionMs = stillTimerStartMs; } if (!startDelayElapsed && System.nanoTime() / 1000000L - stillTimerStartMs > 2150L) startDelayElapsed = true; if (!heldStill && !(heldStill = hasBeenStill())) sensitivity = 0.005; if (!startupSettled && startDelayElapsed && heldStill) { startupSettled = true; redrawNeeded = false; sensitivity = 0.005; double clr0 = mMFile.xSamples[121], clr1 = mMFile.ySamples[121], clr2 = mMFile.zSamples[121], clr3 = mMFile.signalSamples[121]; for (int i = 0; i < 121; i++) { mMFile.xSamples[i] = clr0; mMFile.ySamples[i] = clr1; mMFile.zSamples[i] = clr2; mMFile.signalSamples[i] = clr3; } } }
                    startMs += (long) gateLevel;
                    // This copies the newest livePointCount entries, which end at index 185, and needs
                    // livePointCount at most 186.
                    System.arraycopy(mMFile.signalSamples, 186 - livePointCount, accelChartSamples, 0, livePointCount);
                    accelRange = (accelSampleStats = computeMinMax(accelChartSamples))[2];
                    // minAccelRange is a floor on the range, so a flat signal cannot produce a huge scale.
                    accelPixelsPerUnit = accelPlotHeight / Math.max(minAccelRange, accelRange);
                    accelChartMin = accelSampleStats[0];
                    accelChartMax = (accelRange < minAccelRange ? accelChartMin + minAccelRange : accelSampleStats[1]);
                    accelChartMid = (accelChartMin + accelChartMax) * 0.5;
                    // All chart buffer and path updates happen under the surfaceHolder lock, so a reader
                    // holding that lock sees complete paths. 1.609344 converts miles to
                    // kilometres, 100 converts metres to centimetres and 39.370078 converts metres
                    // to inches. meterLevelTop and thresholdMarkTop are clamped to the range meterTopY to meterBottomY.
                    synchronized (surfaceHolder) { System.arraycopy(metricChartValues, 1, metricChartValues, 0, livePointCount - 1); if (showCalPerHour) { metricChartValues[livePointCount - 1] = notWalking ? restingCalPerHour : caloriesPerHour; } else if (showFrequency) { metricChartValues[livePointCount - 1] = notWalking ? 0.0 : stepsPerSecond; } else if (showVelocity) { if (unitSystem == 0) { metricChartValues[livePointCount - 1] = notWalking ? 0.0 : speedMphNow * 1.609344; } else { metricChartValues[livePointCount - 1] = notWalking ? 0.0 : speedMphNow; } } else { if (unitSystem == 0) { metricChartValues[livePointCount - 1] = notWalking ? 0.0 : stepLength * 100.0; } else { metricChartValues[livePointCount - 1] = notWalking ? 0.0 : stepLength * 39.370078; } } lastMaxStat = (historyStats = computeMinMax(metricChartValues))[1]; metricPixelsPerUnit = metricPlotHeight / Math.max(minMetricMax, lastMaxStat); liveMetricValue = metricChartValues[livePointCount - 1]; metricChartMax = (lastMaxStat < minMetricMax ? minMetricMax : lastMaxStat); metricChartMid = (metricChartMax + 0) * 0.5; statChartPath = new Path(); accelChartPath = new Path(); statChartPath.moveTo(plotOriginX, metricBaselineY); accelChartPath.moveTo(plotOriginX, accelBaselineY); for (int i = 0; i < livePointCount; i++) { metricPointYs[i] = (float) metricBaselineY - (float) (metricPixelsPerUnit * metricChartValues[i]); accelPointYs[i] = (float) accelBaselineY - (float) (accelPixelsPerUnit * (accelChartSamples[i] - accelChartMin)); statChartPath.lineTo(livePointXs[i], metricPointYs[i]); accelChartPath.lineTo(livePointXs[i], accelPointYs[i]); } liveValueY = (int) metricPointYs[livePointCount - 1] + textCenterOffset; liveValueTop = liveValueY - fontSizePx; liveValueBottom = liveValueY + smallGapPx; statChartPath.lineTo(livePointXs[livePointCount - 1], metricBaselineY); statChartPath.lineTo(plotOriginX, metricBaselineY); statChartPath.close(); accelChartPath.lineTo(livePointXs[livePointCount - 1], accelBaselineY); accelChartPath.lineTo(plotOriginX, accelBaselineY); accelChartPath.close(); meterLevelTop = Math.max(Math.min(meterBottomY - (int) Math.round(((sensitivity / 2.0) * meterSpanPx)), meterBottomY), meterTopY) - meterHalfWidth; thresholdMarkTop = Math.max(Math.min(meterBottomY - (int) Math.round(((currentScale / 2.0) * meterSpanPx)), meterBottomY), meterTopY); thresholdMarkBottom = thresholdMarkTop + thresholdMarkHeight; }
                    // This is an 18-value sliding history with the newest at index 17.
                    System.arraycopy(recentCadences, 1, recentCadences, 0, 17);
                    recentCadences[17] = stepsPerSecond;
                    dialStep = mMFile.standardDeviation(recentCadences);
                    // Resynchronize the step timer when the interval changes.
                    int interval = (int) (2000.0 / stepsPerSecond);
                    if (interval != cycleDuration) { long now = System.nanoTime() / 1000000L;
                        if (gateLevel > 0 && interval > cycleDuration) { if (resultArr[4] > 3.0 && resultArr[5] < 0.2 && resultArr[5] >= 0.12 && resultArr[6] == 0.0) { startMs += (long) gateLevel; } }
                        // This keeps the same fraction of the cycle. With cycleDuration = 1000 and 2300 ms
                        // elapsed, the phase is 300, so a new interval of 800 gives startMs = now -
                        // 240. cycleDuration must be nonzero.
                        startMs = now - (int) ((interval * ((now - startMs) % cycleDuration)) / (double) cycleDuration); cycleDuration = interval; }
                }
            } else { this.firstTime = event.timestamp / 1E06; this.windowTimesMs.add(this.firstTime); windowSampleCount++;
            }
            advanceIfMoving();
        }
    }

    /**
     * The movement test the service runs on each sample: while the window shows walking, the
     * figure advances and counts its steps. Returns whether it did.
     */
    public boolean advanceIfMoving() {
        if ((cadence > 0.2 && sensitivity > currentScale) || (cadence > 0.15 && stepsPerSecond < 0.7 && cadence < 0.4 && !(sensitivity < threshold*0.66666666))) {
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
     * Estimates the phase from the position returned by mMFile.indexOfMax in the newest segment of mMFile.signalSamples. It returns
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
        // This switches to the position half a cycle away when mMFile.frameDistance rates it below 7.
        if (phaseOffset < 13) { int alt = phaseOffset + 13; if (mMFile.frameDistance(alt, phase) < 7) { phaseOffset = alt; } }
        else if (phaseOffset >= 13) { int alt = phaseOffset - 13; if (mMFile.frameDistance(alt, phase) < 7) { phaseOffset = alt; } }
        int correctedMode = mMFile.frameDistance(phaseOffset, phase);
        double correctionOffset;
        // Phases wrap around at 26, so neighbours across the wrap count as the other direction.
        boolean closer = (phase == 0 && phaseOffset >= 20) || (phase <= 1 && phaseOffset >= 21) || (phase <= 2 && phaseOffset >= 22) || (phase <= 3 && phaseOffset >= 23) || (phase <= 4 && phaseOffset >= 24) || (phase <= 5 && phaseOffset == 25);
        if (phase == phaseOffset) correctionOffset = 0.0;
        else if ((phase < phaseOffset && !closer) || (phase >= 20 && phaseOffset == 0) || (phase >= 21 && phaseOffset <= 1) || (phase >= 22 && phaseOffset <= 2) || (phase >= 23 && phaseOffset <= 3) || (phase >= 24 && phaseOffset <= 4) || (phase == 25 && phaseOffset <= 5)) correctionOffset = -step;
        else correctionOffset = step / 2.0;
        return new double[]{correctionOffset, correctedMode};
    }

    /**
     * Returns true only after the level of the last 16 entries of mMFile.signalSamples has stayed below threshold for more
     * than 2150 ms. Any reading at or above threshold restarts that wait.
     */
    public boolean hasBeenStill()
    {
        double threshold = this.threshold;
        double[] frameArr = new double[16];
        System.arraycopy(mMFile.signalSamples, 170, frameArr, 0, 16);
        double result = mMFile.standardDeviation(frameArr);
        if (result >= threshold) { lastMotionMs = System.nanoTime() / 1000000L; }
        else { if (System.nanoTime() / 1000000L - lastMotionMs > 2150L) { return true; } }
        return false;
    }

    /**
     * This keeps the last interpolated sample and the newest raw sample, so the next window starts
     * exactly 231 ms after the previous one.
     */
    public void resetHistory()
    {
        double lastSampleTime = resampledWindow[0][7];
        double lastX = resampledWindow[1][7];
        double lastY = resampledWindow[2][7];
        double lastZ = resampledWindow[3][7];
        double lastMag = resampledWindow[4][7];
        double trf = this.newestSampleMs;
        this.windowTimesMs.clear();
        this.windowAccelX.clear();
        this.windowAccelY.clear();
        this.windowAccelZ.clear();
        this.windowAccelMag.clear();

        this.windowTimesMs.add(lastSampleTime);
        this.windowAccelX.add(lastX);
        this.windowAccelY.add(lastY);
        this.windowAccelZ.add(lastZ);
        this.windowAccelMag.add(lastMag);

        this.windowTimesMs.add(trf);
        this.windowAccelX.add(this.sampleAccelX);
        this.windowAccelY.add(this.sampleAccelY);
        this.windowAccelZ.add(this.sampleAccelZ);
        this.windowAccelMag.add(this.sampleAccelMag);

        // Setting windowSampleCount to 2 keeps later events out of the first-sample branch.
        this.windowSampleCount = 2;
        this.firstTime = lastSampleTime;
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
        double[] uniformTimes = new double[8];
        double[] uniformX = new double[8];
        double[] uniformY = new double[8];
        double[] uniformZ = new double[8];
        double[] uniformMag = new double[8];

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

            uniformX[i] = trx[j] + (trx[next] - trx[j]) * frac;
            uniformY[i] = try_[j] + (try_[next] - try_[j]) * frac;
            uniformZ[i] = trz[j] + (trz[next] - trz[j]) * frac;
            uniformMag[i] = trm[j] + (trm[next] - trm[j]) * frac;
            uniformTimes[i] = target;
        }

        return new double[][]{uniformTimes, uniformX, uniformY, uniformZ, uniformMag};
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
		double d_dp_dark=MainActivity.dpiY;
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
			restingCalPerHour=(int)Math.round((dailyAverage/24)* 1.07663 * 100000)/100000.;
			speed=rateFactor(age);
			calorieRate=speed*heightCm*scale_factor*0.0003423875827436658;
			// Mode flags are changed only while holding the holder lock, as in the other
			// state-restoring methods of this class.
			synchronized (holder) {
				demo=demo_before_profile;
				updateFlags();
				liveViewActive=true;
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
		liveViewActive=true;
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
			final GregorianCalendar chosenDayCalendar=new GregorianCalendar();
			chosenDayCalendar.set(year,month,day);
			d=chosenDayCalendar.getTime();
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
		saveHourSteps(todayDayText, hour, (int)Math.round(delta*2.), angleB);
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
		final GregorianCalendar hourCalendar=new GregorianCalendar();
		// With AM_PM forced to 0, hour acts as hour of day; for example, 14 gives "14:00 - 15:00".
		// d is taken before the one-hour add, so it keeps the start.
		hourCalendar.set(GregorianCalendar.AM_PM, 0);
		hourCalendar.set(GregorianCalendar.HOUR,hour);
		hourCalendar.set(GregorianCalendar.MINUTE,0);
		final Date d=hourCalendar.getTime();
		  final Locale locale=Locale.getDefault();
		  String loc_str=locale.toString();
		  final String[] ldmy={"az","bn","bs","gl","gu","hy","is","ka","kk","km","kn","lo","mk","mr","my","no","pa","sq","te","uz"};
		  final String[] ymd={"eu","mn","si","ta"};
		  final String[] mdy={"ky","ml","ne","tl","ur"};
		  final Locale loc=new Locale("en", "US");
		  for (int i=0;i<20;i++) {
			  if (loc_str.startsWith(ldmy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  hourCalendar.add(Calendar.HOUR,1);
				  return date_format.format(d)+ " - "+ date_format.format(hourCalendar.getTime());
			  }
			  
		  }
		  for (int i=0;i<4;i++) {
			  if (loc_str.startsWith(ymd[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  hourCalendar.add(Calendar.HOUR,1);
				  return date_format.format(d)+ " - "+date_format.format(hourCalendar.getTime());
			  }
			  
			  
		  } 
		  for (int i=0;i<5;i++) {
			  if (loc_str.startsWith(mdy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  hourCalendar.add(Calendar.HOUR,1);
				  return date_format.format(d)+" - "+ date_format.format(hourCalendar.getTime());	
			  }
	 	  
		  }
		  hourCalendar.add(Calendar.HOUR,1);
	      DateFormat time_format = DateFormat.getTimeInstance(DateFormat.SHORT);
	      return time_format.format(d)+" - "+time_format.format(hourCalendar.getTime());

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
	liveViewActive=true;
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
			liveViewActive=true;
			drawPending=false;
			doneFlag=true;
		}


	}
	

	
	public void loadAvatar() {
		
		synchronized(holder) {
			demo=demo_before_avatar;
			updateFlags();
			liveViewActive=true;
			drawPending=false;
			// The pending choice is committed. Numbers below 15 select the blue set, and 0 means
			// no avatar.
			avatar_num=avatar_num_temp;
			avatar_blue=(avatar_num<15)?true:false;
			avatar_present=(avatar_num>0)?true:false;
		try {
			// A missing asset is only printed, and the previous bitmap stays in avatar.
			avatarInput=new BufferedInputStream(getResources().getAssets().open("testing_avatar_"+avatar_num+".png"));
			avatarBitmap=BitmapFactory.decodeStream(avatarInput);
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
            		  SimpleDateFormat nowYearFormat = new SimpleDateFormat(dateY, new Locale("en", "US"));
            			String nowYearText = nowYearFormat.format(now.getTime());            		
            		  SimpleDateFormat nowMonthFormat = new SimpleDateFormat(dateM, new Locale("en", "US"));
            		  String nowMonthText = nowMonthFormat.format(now.getTime());
            		  nowMonthText = nowMonthText.substring(5,7);		
            		  // In the current month, today is marked even when it has no file yet.
            		  if (nowYearText.equals(dY) && nowMonthText.equals(dM)) {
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
			int row = (int) Math.floor(offset / gridRowHeight) + 2;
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
								+ formatFullValue(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatFullValue(this.summaryStats[4], summaryDataType);
						// The period label always gets one less than the span passed to
						// loadStatistics, here 899 for 900.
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
								+ formatFullValue(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatFullValue(this.summaryStats[4], summaryDataType);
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
								+ formatFullValue(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatFullValue(this.summaryStats[4], summaryDataType);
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
								+ formatFullValue(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatFullValue(this.summaryStats[4], summaryDataType);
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
								+ formatFullValue(this.summaryStats[4], summaryDataType)
								: mBView.this.getContext().getString(R.string.ActivityAverage) + " "
								+ formatFullValue(this.summaryStats[4], summaryDataType);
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
								plotSeriesB[slot] = restingCalPerHour;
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
							baseTime = (System.nanoTime() - sessionStartNanos) / 1000000000L;
							summaryFirstStat = mActiveMinutes;
							// The live second stat is kept halved and is doubled here for display.
							summarySecondStat = Math.round(stepCount * 2.0);
							summaryThirdStat = calories;
							// This stays true while the live arrays are copied and drawn, and it
							// is cleared after the chart is loaded.
							liveDataLoading = true;
							int sampleStep = this.decimateFactor;
							int sampleCount = this.sessionSampleCount;
							// With no live samples no plot arrays are built.
							if (sampleCount > 0) {
								// Only the first sampleCount entries of each live array are used,
								// copied before plotting.
								double[] secondCopy = new double[sampleCount];
								System.arraycopy(sessionCadence, 0, secondCopy, 0, sampleCount);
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
									plotSeriesB[slot] = restingCalPerHour;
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
							baseTime = (System.nanoTime() - sessionStartNanos) / 1000000000L;
							summaryFirstStat = mActiveMinutes;
							summarySecondStat = Math.round(stepCount * 2.0);
							summaryThirdStat = calories;
							liveDataLoading = true;
							int sampleStep = this.decimateFactor;
							int sampleCount = this.sessionSampleCount;
							if (sampleCount > 0) {
								double[] secondCopy = new double[sampleCount];
								System.arraycopy(sessionCadence, 0, secondCopy, 0, sampleCount);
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
	

		
		double restingCalPerHour;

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
									double gc=Double.parseDouble(temp[2])+restingCalPerHour*(24-(Math.max(0,Math.min(24,(s/3600)))));
									retVal[1] = retVal[1]+gc;
									
									if (type==6 && waarde==0){ waarde=restingCalPerHour;}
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
				retVal[1]=retVal[1]+restingCalPerHour*24;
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
						if (type==2){ retVal[c+5]=restingCalPerHour*24;}
						else if (type==6) {retVal[c+5]=restingCalPerHour;}
						else {retVal[c+5]=0.0;}
					}
				}
				// Gemiddelde bepalen
				if (o > 0) {
					retVal[4] = retVal[4] / o;
				}
				else {
					if (type==2){ retVal[4]=restingCalPerHour*24;}
					else if (type==6) {retVal[4]=restingCalPerHour;}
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
					int groupStart=l*m; int groupEnd=l*m+l;
					int q=0;
					double w=0;
					// Waardes van de groep optellen en aantal ingevulde waardes tellen
					for (int d=groupStart;d<groupEnd;d++) {
						if (waardes[d]!=-1.0) { w=w+waardes[d]; q++;}
						else if (type ==2) { w=w+24*restingCalPerHour;}
					}
					// Values of types above 4 are averaged over the filled days, and other types
					// are summed. For type 2, empty days have already added 24*restingCalPerHour to the
					// sum.
					if (q!=0){ if (type>4){ w=w/q;} retVal[4]=retVal[4]+w; retVal[m+5]=w; o++;}
					else { // Standaard waarde of restingCalPerHour invullen
						if (type==2){ retVal[m+5]=24*restingCalPerHour*l;}
						else if (type==6) { retVal[m+5]=restingCalPerHour;}
						else {retVal[m+5]=0;}
					}
				}
				// Gemiddelde bepalen
				if (o > 0) {
					retVal[4] = retVal[4] / o;
				}
				else {
					if (type==2){ retVal[4]=restingCalPerHour*24*l;}
					else if (type==6) {retVal[4]=restingCalPerHour;}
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
            mSessionMinutes = (currentTimeCalc - sessionStartNanos) / 1000000000L;

            // Runs before the fields below are zeroed, so the save sees the finished session's
            // counters.
            saveSession(save);

            sessionStartNanos = System.nanoTime();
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
            sessionCadence = new double[2500];
            bufferC = new double[2500];
            bufferD = new double[2500];
            bufferE = new double[2500];
            sessionSampleCount = 0;
            decimateFactor = 1;
        }

        public void processState() {
            boolean saveAndReset = displayMode == 0;
            boolean showDetail = displayMode == 1;

            if (saveAndReset) {
                // Stores twice the steps since accumulated, rounded, e.g. stepCount 120.4 and
                // accumulated 20.0 give 200.8, stored as 201. This must run before resetSession,
                // which zeroes stepCount.
                saveHourSteps(todayDayText, hour, (int) Math.round((stepCount - accumulated) * 2.0d), angleB);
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

                    FileWriter monthFileWriter = new FileWriter(calFile, true);
                    sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
                    d = new GregorianCalendar().getTime();
                    String currentDay = sdf.format(d);
                    // Characters 8 and 9 are the day of the month.
                    currentDay = currentDay.substring(8, 10);

                    String IOtemp = currentDay+"_0_0_0_0_0_0_0_0";
                    monthFileWriter.write(IOtemp + lineSep);
                    monthFileWriter.close();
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
            metricPixelsPerUnit = (double) widthPx / maxValue;
        }


        /**
         * Source priority is frequency, then cal per hour, then calories, then default. Copying
         * first keeps later writes to the history from changing the result.
         */
        public double[] scaleDetailBuffer() {
            double[] detailSamples = new double[sampleCount];
            double[] sourceHistory = new double[2500];
            if ( showFrequency ) {
                System.arraycopy(sessionCadence, 0, sourceHistory, 0, 2500);
            } else if ( showCalPerHour ) {
                System.arraycopy(bufferD, 0, sourceHistory, 0, 2500);
            } else
            if ( showVelocity ) {
                System.arraycopy(bufferA, 0, sourceHistory, 0, 2500);
            } else {
                System.arraycopy(bufferE, 0, sourceHistory, 0, 2500);
            }
            // Before the history fills, the latest samples are right-aligned and the left is
            // zero-padded. For example, sampleCount 400 and tick 150 copy slots 0..149 into
            // 250..399, while tick 600 copies slots 200..599.
            if (tick <= 2500L) {
                // Buffer not yet full: right-align the samples recorded so far
                int count = Math.max(0, (int) Math.min(sampleCount, tick));
                System.arraycopy(sourceHistory, (int) Math.max(0L, tick - sampleCount), detailSamples, sampleCount - count, count);
            } else {
                // Only for factors 2..31 with historyIndex between 1250 and 2500.
                if (decimateFactor < 32 && decimateFactor > 1 && sessionSampleCount > 1249
                        && sessionSampleCount < 2501) {
                    // Stretch the latest samples so that each fills decimateFactor slots
                    int step = sampleCount / decimateFactor;
                    int first = sessionSampleCount - step;
                    for(int i = 0; i < step; i++) {
                        detailSamples[i * decimateFactor] = sourceHistory[first + i];
                        for (int j = 1; j < decimateFactor; j++) {
                            detailSamples[(i * decimateFactor) + j] = sourceHistory[first + i];
                        }
                    }
                    return detailSamples;
                }
                // Otherwise every slot shows the most recent sample, with the index clamped to
                // 0..2499.
                double last = sourceHistory[Math.min(2500 - 1, Math.max(0, sessionSampleCount - 1))];
                for (int i = 0; i < sampleCount; ++i) {
                    detailSamples[i] = last;
                }
            }
            return detailSamples;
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
		double[] pixelMapCopy;
		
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
					// A sample whose date value and step value are both zero takes restingCalPerHour, not
					// the scaled value.
					if (dateValues[i] == 0 && steps[i] == 0)
					{
						returnArray[i] = restingCalPerHour;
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
			// field averages. pointValues and yPositions must hold at least plotPointCount entries.
			System.arraycopy(tempSummaryArray, 2, pointValues, 0, plotPointCount);
			sampleStats = computeMinMax(pointValues);
			dataLimit = sampleStats[2];
			

			//divide the screen up into sections, based on the range covered by the data
			pixelsPerUnit = pointCount/(Math.max(dataMax, dataLimit));
			
			axisMin = sampleStats[0];
			
			// Screen y grows downward, so larger values are drawn higher, measured up from
			// legendTop.
			for (int i = 0; i < plotPointCount; i++)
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
				band4Bottom = Math.max(bandTop4, bandTop5);
			}

			if (axisMax > value + band3)
			{
				bandDrawn3 = true;
				bandTop3 = Math.max(viewTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value + band5 - axisMin)));
				bandTop3 = Math.min(legendTop, bandTop3);
				
				band3Bottom = Math.max(bandTop3, bandTop4);
			}
			
			if (axisMax > value + band5)
			{
				bandDrawn2 = true;
				bandTop2 = Math.max(viewTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value + band10 - axisMin)));
				bandTop2 = Math.min(legendTop, bandTop2);
				
				band2Bottom = Math.max(bandTop2, bandTop3);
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
				
				band9Bottom = legendTop;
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
			double lowerSample, sampleDelta, tempFloat;
			int sourceLength = sourceArray.length;
			increment =  sourceLength/10000.0;
			for (i = 0; i < 10000; i++)
			{
				//move 'increments' elements in the source array
				currentPos = (double) i * increment;
				startPos = currentPos;
				floorDouble = Math.floor(startPos);
				ceilDouble = floorDouble + 1.0;
				// Interpolation runs only while a next source element exists. From the last source
				// element on, the rest is filled with that element. A one-element source fills
				// everything with it. An empty source reaches index -1 and throws.
				if ((int)floorDouble < sourceLength - 1)
				{
					lowerSample = sourceArray[(int) floorDouble];
					sampleDelta = sourceArray[(int) ceilDouble]
							- sourceArray[(int) floorDouble] ;
					tempFloat = lowerSample + sampleDelta
							* (currentPos - floorDouble);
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
			double lowerSample, sampleDelta, tempFloat;
			int sourceLength = sourceArray.length;
			increment =  sourceLength/100.0;
			for (i = 0; i < 100; i++)
			{
				//move 'increments' elements in the source array
				currentPos = (double) i * increment;
				startPos = currentPos;
				floorDouble = Math.floor(startPos);
				ceilDouble = floorDouble + 1.0;
				// With 50 source values the increment is 0.5, so entry 3 lies halfway between
				// source[1] and source[2]. From entry 98 on, the result holds source[49]. With a
				// source longer than 100, points between samples are skipped, not averaged.
				if ((int)floorDouble < sourceLength - 1)
				{
					lowerSample = sourceArray[(int) floorDouble];
					sampleDelta = sourceArray[(int) ceilDouble]
							- sourceArray[(int) floorDouble] ;
					tempFloat = lowerSample + sampleDelta
							* (currentPos - floorDouble);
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
			
			double mult = arrayLength/100.0;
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
			double mean = 0.0, fieldMean;
			for (int i = 0; i < 100; i++)
			{
				mean += getField[i];
			}
			fieldMean = mean/100.0;
			
			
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
				value = fieldMean * factor;
				// A flag of 1 means the mean was chosen and 0 means the most common value.
				// updateDisplay labels these as Average and MostCommon.
				pushFloat = 1.0;
			}
			
			//use the mean when the most common value differs too much from it
			tempDistance = fieldMean * factor;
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
			
			double mult = arrayLength/100.0;
			int currentField = 0;
			double currentData = 0.0;
			int dataCount = 0;
			
			//saturated once more than 23 values in one field differ from the baseline
			saturated = false;
			double dmay = 0.0;
			int differingCount = 0;
			// Outside "cal" mode, values are compared against 0.
			if (mode.equals("cal")) dmay = restingCalPerHour;
			
			for (int i = 0; i < arrayLength; i++)
			{
				
				intArray[i] = (int) Math.round(input[i] * factor);
				
				
				
				// Same field rule as buildHistogramSummary. The element that opens a new field
				// resets differingCount and is not itself counted toward saturation.
				if (i >= (int)(currentField * mult) && i < (int)((currentField+1) * mult))
				{
					if (saturated == false && input[i] != dmay)
					{
						differingCount += 1;
						// Once set, saturated stays true for the rest of the call, because the
						// check above is skipped. It needs more than 23 differing values inside a
						// single field.
						if (differingCount > 23) saturated = true;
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
					differingCount = 0;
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
			double mean = 0.0, fieldMean;
			for (int i = 0; i < 100; i++)
			{
				mean += getField[i];
			}
			fieldMean = mean/100.0;
			
			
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
				value = fieldMean * factor;
				pushFloat = 1.0;
			}
			
			//use the mean when the most common value differs too much from it
			tempDistance = fieldMean * factor;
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
			// pixelMap needs at least 10000 entries and pixelMapCopy room for 10000.
			System.arraycopy(pixelMap, 0, pixelMapCopy, 0, 10000);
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
        double stepsPerSecond;
        long sessionStartNanos;
        long currentTimeCalc;
        double[] bufferA; // velocity
         // cadence
        double[] bufferC;
        double[] bufferD; // calories
        double[] bufferE; // step length
        int sessionSampleCount;
        double[] stepLengthHistory;
        double[] velocityHistory;
        int savedSampleCount;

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
            int thirdBlockStart = bLength * 2;

            double[] speedBlock = new double[bLength];
            double[] frequencyBlock = new double[bLength];
            double[] modeBlock = new double[bLength];

            baseTime = historyValues[hlength];
            summaryFirstStat = historyValues[hlength + 1];
            summarySecondStat = historyValues[hlength + 2];
            summaryThirdStat = historyValues[hlength + 3];
            mAveCal = historyValues[hlength + 4];
            mAveMET = historyValues[hlength + 5];
            mAveAccel = historyValues[hlength + 6];
            mAveHR = historyValues[hlength + 7];

            System.arraycopy(historyValues, 0, speedBlock, 0, bLength);
            System.arraycopy(historyValues, bLength, frequencyBlock, 0, bLength);
            System.arraycopy(historyValues, thirdBlockStart, modeBlock, 0, bLength);

            // These defaults stay zero-filled if prefix matches none of the branches, and are
            // still drawn.
            double plotSamples[] = new double[10000];
            double histogramSummary[] = new double[102];

            if (prefix.equals("frequency")) {

                plotSamples = resample10000(frequencyBlock);

                // Series shorter than 100 samples go through resample100 before the summary is
                // built. Longer ones are summarised as they are.
                if (bLength < 100) {
                    histogramSummary = buildHistogramSummary(resample100(frequencyBlock), prefix);
                } else {
                    histogramSummary = buildHistogramSummary(frequencyBlock, prefix);
                }

            } else if (prefix.equals("velocity")) {

                if (unitSystem == 0) {

                    double seriesValues[] = new double[bLength];

                    // miles to kilometres
                    for (int b = 0; b < bLength; b++) {
                        // Example: 3 mph is stored as 4.828 km/h.
                        seriesValues[b] = speedBlock[b] * 1.609344;
                    }

                    plotSamples = resample10000(seriesValues);
                    if (bLength < 100) {
                        histogramSummary = buildHistogramSummary(resample100(seriesValues), prefix);
                    } else {
                        histogramSummary = buildHistogramSummary(seriesValues, prefix);
                    }

                } else {
                    plotSamples = resample10000(speedBlock);
                    if (bLength < 100) {
                        histogramSummary = buildHistogramSummary(resample100(speedBlock), prefix);
                    } else {
                        histogramSummary = buildHistogramSummary(speedBlock, prefix);
                    }
                }

            } else if (prefix.equals("steplength")) {
                // Step length is derived from blocks C and B rather than read directly.
                double seriesValues[] = computeWeighted(modeBlock, frequencyBlock);
                double stepLengthValues[] = new double[bLength];

                if (unitSystem == 0) {
                    for (int cmIndex = 0; cmIndex < bLength; cmIndex++) {
                        // Example: 0.75 m becomes 75 cm, or about 29.5 in for the other unit
                        // system.
                        stepLengthValues[cmIndex] = seriesValues[cmIndex] / 0.01; // metres to centimetres
                    }

                } else {

                    for (int inchIndex = 0; inchIndex < bLength; inchIndex++) {
                        stepLengthValues[inchIndex] = seriesValues[inchIndex] / 0.0254; // metres to inches
                    }
                }

                plotSamples = resample10000(stepLengthValues);

                if (bLength < 100) {
                    histogramSummary = buildHistogramSummary(resample100(stepLengthValues), prefix);
                } else {
                    histogramSummary = buildHistogramSummary(stepLengthValues, prefix);
                }

            } else if (prefix.equals("cal")) {

                double seriesValues[] = scaleSamples(modeBlock, speedBlock);

                plotSamples = resample10000(seriesValues);
                if (seriesValues.length < 100) {
                    histogramSummary = buildHistogramSummary(resample100(seriesValues), prefix);
                } else {
                    histogramSummary = buildHistogramSummary(seriesValues, prefix);
                }

            }

            // The first summary value is read before updateDisplay, and that value is what
            // renderPixels receives.
            final double old = histogramSummary[0];
            updateDisplay(histogramSummary, prefix);
            renderPixels(plotSamples, old, prefix);

            baseDate = parseTimeStamp();

            timeLabelCalendar = new GregorianCalendar();

        }


        public void stopRecording() {
            displayMode = 0;

            currentTimeCalc = System.nanoTime();
            // Integer division truncates elapsed nanoseconds to whole seconds, so 125.9 s becomes
            // 125.
            mSessionMinutes = (currentTimeCalc - sessionStartNanos) / 1000000000L;

            baseTime = mSessionMinutes;

            summaryFirstStat = mActiveMinutes;
            // Strides are doubled into steps and rounded. For example, 50.3 strides gives 101
            // steps.
            summarySecondStat = Math.round(stepCount * 2.0);
            summaryThirdStat = calories;

            // The sample count is kept as the number of recorded entries in each buffer.
            savedSampleCount = sessionSampleCount;

            // An empty recording skips drawing, and only the timestamp below is updated.
            if (sessionSampleCount > 0) {

                double calorieValues[] = new double[sessionSampleCount];
                System.arraycopy(bufferD, 0, calorieValues, 0, sessionSampleCount);

                double calorieSamples[] = resample10000(calorieValues);

                double calorieSummary[];

                if (calorieValues.length < 100) {
                    // This path always draws the calorie series, whatever series is selected.
                    calorieSummary = buildHistogramSummary(resample100(calorieValues), "cal");
                } else {
                    calorieSummary = buildHistogramSummary(calorieValues, "cal");
                }

                final double old = calorieSummary[0];
                updateDisplay(calorieSummary, "cal");
                renderPixels(calorieSamples, old, "cal");

            }

            timeLabelCalendar = new GregorianCalendar();
            baseDate = timeLabelCalendar.getTime();

        }

        public void saveRecording(String metricName) {

            displayMode = 0;
            currentTimeCalc = System.nanoTime();
            mSessionMinutes = (currentTimeCalc - sessionStartNanos) / 1000000000L;

            baseTime = mSessionMinutes;
            summaryFirstStat = mActiveMinutes;
            summarySecondStat = Math.round(stepCount * 2.0);
            summaryThirdStat = calories;

            savedSampleCount = sessionSampleCount;

            // With no samples, nothing is drawn but the totals and timestamp are still updated.
            if (sessionSampleCount > 0) {

                double plotSamples[] = new double[10000];
                double histogramSummary[] = new double[102];

                if (metricName.equals("frequency")) {

                    double seriesValues[] = new double[sessionSampleCount];
                    System.arraycopy(sessionCadence, 0, seriesValues, 0, sessionSampleCount);

                    plotSamples = resample10000(seriesValues);

                    if (seriesValues.length < 100) {
                        histogramSummary = buildHistogramSummary(resample100(seriesValues), metricName);
                    } else {
                        histogramSummary = buildHistogramSummary(seriesValues, metricName);
                    }

                } else if (metricName.equals("velocity")) {

                    double seriesValues[] = new double[sessionSampleCount];
                    System.arraycopy(bufferA, 0, seriesValues, 0, sessionSampleCount);

                    if (unitSystem == 0) {

                        // miles to kilometres
                        for (int b = 0; b < sessionSampleCount; b++) {
                            seriesValues[b] = seriesValues[b] * 1.609344;
                        }

                        plotSamples = resample10000(seriesValues);

                        if (sessionSampleCount < 100) {
                            histogramSummary = buildHistogramSummary(resample100(seriesValues), metricName);
                        } else {
                            histogramSummary = buildHistogramSummary(seriesValues, metricName);
                        }

                    } else {

                        plotSamples = resample10000(seriesValues);

                        if (sessionSampleCount < 100) {
                            histogramSummary = buildHistogramSummary(resample100(seriesValues), metricName);
                        } else {
                            histogramSummary = buildHistogramSummary(seriesValues, metricName);
                        }

                    }

                } else if (metricName.equals("steplength")) {

                    double seriesValues[] = new double[sessionSampleCount];
                    System.arraycopy(bufferE, 0, seriesValues, 0, sessionSampleCount);

                    double stepLengthValues[] = new double[sessionSampleCount];

                    if (unitSystem == 0) {
                        for (int cmIndex = 0; cmIndex < sessionSampleCount; cmIndex++) {
                            stepLengthValues[cmIndex] = seriesValues[cmIndex] / 0.01; // metres to centimetres
                        }

                    } else {

                        for (int inchIndex = 0; inchIndex < sessionSampleCount; inchIndex++) {
                            stepLengthValues[inchIndex] = seriesValues[inchIndex] / 0.0254; // metres to inches
                        }
                    }

                    plotSamples = resample10000(stepLengthValues);

                    if (sessionSampleCount < 100) {
                        histogramSummary = buildHistogramSummary(resample100(stepLengthValues), metricName);
                    } else {
                        histogramSummary = buildHistogramSummary(stepLengthValues, metricName);
                    }

                } else if (metricName.equals("cal")) {

                    double seriesValues[] = new double[sessionSampleCount];
                    System.arraycopy(bufferD, 0, seriesValues, 0, sessionSampleCount);

                    plotSamples = resample10000(seriesValues);

                    if (sessionSampleCount < 100) {
                        histogramSummary = buildHistogramSummary(resample100(seriesValues), metricName);
                    } else {
                        histogramSummary = buildHistogramSummary(seriesValues, metricName);
                    }

                }

                final double old = histogramSummary[0];
                updateDisplay(histogramSummary, metricName);
                renderPixels(plotSamples, old, metricName);

            }

            timeLabelCalendar = new GregorianCalendar();
            baseDate = timeLabelCalendar.getTime();

        }


        public void restoreDayState(String seriesName, String year, String month, String day, boolean isAdd) {
            displayMode = 2;

            double storedTotals[] = readStoredValues(year, month, day);

            // Stored values are added to the running totals only on the first adding call after
            // bootUpComplete is set, and the flag is then cleared. Later calls, including adding
            // ones, overwrite the totals with the stored values.
            if (isAdd && liveDataLoading) {

                baseTime += storedTotals[0];
                summaryFirstStat += storedTotals[1];
                summarySecondStat += storedTotals[2];

                summaryThirdStat += storedTotals[3];
                liveDataLoading = false;
            } else {
                baseTime = storedTotals[0];
                summaryFirstStat = storedTotals[1];
                summarySecondStat = storedTotals[2];

                summaryThirdStat = storedTotals[3];

            }

            double remainingSeconds;

            if (isAdd) {
                SimpleDateFormat nowStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", new Locale("en", "US"));
                String nowStamp = nowStampFormat.format(new GregorianCalendar().getTime());

                // The fixed pattern puts the hour at characters 11-12, the minute at 14-15 and the
                // second from 17 on. The US locale keeps the digits parseable by parseInt. For
                // example, 14:30:15 gives 50400 + 1800 + 15 = 52215 seconds.
                int hourPartSeconds = Integer.parseInt(nowStamp.substring(11, 13)) * 3600;

                int minuteOfHour = Integer.parseInt(nowStamp.substring(14, 16));
                int secondOfMinute = Integer.parseInt(nowStamp.substring(17));

                // seconds elapsed today
                double secondsOfDay = hourPartSeconds + minuteOfHour * 60 + secondOfMinute;

                remainingSeconds = secondsOfDay - baseTime;

            } else {

                // When not adding, the remainder of a full 86400-second day after baseTime is
                // counted.
                remainingSeconds = 86400.0 - baseTime;

            }

            // The remaining time is clamped to between 0 and one day.
            remainingSeconds = Math.max(0.0, remainingSeconds);

            remainingSeconds = Math.min(86400.0, remainingSeconds);

            // resting calories for the remaining time, at most one day
            summaryFirstStat += Math.min(Math.max(0.0, remainingSeconds / 3600.0 * restingCalPerHour), restingCalPerHour * 24.0);

            double seriesPixelMap[] = new double[10000];
            double seriesSummary[] = new double[102];

            // These series are drawn as stored, with no unit conversion. A null history leaves
            // zero-filled buffers.
            if (seriesName.equals("cal")) {
                if (plotSeriesB != null) {
                    seriesPixelMap = resample10000(plotSeriesB);
                    seriesSummary = buildBaselineSummary(plotSeriesB, seriesName);
                }

            } else if (seriesName.equals("velocity")) {
                if (velocityHistory != null) {

                    seriesPixelMap = resample10000(velocityHistory);
                    seriesSummary = buildBaselineSummary(velocityHistory, seriesName);
                }
            } else if (seriesName.equals("steplength")) {

                if (stepLengthHistory != null) {
                    seriesPixelMap = resample10000(stepLengthHistory);
                    seriesSummary = buildBaselineSummary(stepLengthHistory, seriesName);
                }

            } else if (seriesName.equals("frequency")) {

                if (plotSeriesA != null) {
                    seriesPixelMap = resample10000(plotSeriesA);
                    seriesSummary = buildBaselineSummary(plotSeriesA, seriesName);
                }

            }

            final double old = seriesSummary[0];
            updateDisplay(seriesSummary, seriesName);
            renderPixels(seriesPixelMap, old, seriesName);

        }


        public void loadSeries(String p) {

            displayMode = 2;

            double[] seriesPixelMap = new double[10000];
            double[] seriesSummary = new double[102];

            if (p.equals("frequency")) {

                if (plotSeriesA != null) {
                    seriesPixelMap = resample10000(plotSeriesA);
                    seriesSummary = buildBaselineSummary(plotSeriesA, p);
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

                        seriesPixelMap = resample10000(correctedHistVel);
                        seriesSummary = buildBaselineSummary(correctedHistVel, p);

                    } else {
                        seriesPixelMap = resample10000(velocityHistory);
                        seriesSummary = buildBaselineSummary(velocityHistory, p);
                    }

                }
            } else if (p.equals("steplength")) {

                // Step length of any length other than 2500 is skipped, so zero-filled buffers are
                // drawn.
                if (stepLengthHistory != null && stepLengthHistory.length == 2500) {

                    double correctedStepLength[] = new double[2500];

                    if (unitSystem == 0) {
                        for (int cmIndex = 0; cmIndex < 2500; cmIndex++) {
                            correctedStepLength[cmIndex] = stepLengthHistory[cmIndex] / 0.01; // metres to centimetres
                        }

                    } else {

                        for (int inchIndex = 0; inchIndex < 2500; inchIndex++) {
                            correctedStepLength[inchIndex] = stepLengthHistory[inchIndex] / 0.0254; // metres to inches
                        }
                    }

                    seriesPixelMap = resample10000(correctedStepLength);
                    seriesSummary = buildBaselineSummary(correctedStepLength, p);

                }
            } else if (p.equals("cal")) {
                if (plotSeriesB != null) {

                    seriesPixelMap = resample10000(plotSeriesB);
                    seriesSummary = buildBaselineSummary(plotSeriesB, p);
                }
            }

            final double old = seriesSummary[0];
            updateDisplay(seriesSummary, p);
            renderPixels(seriesPixelMap, old, p);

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
            mSessionMinutes = (currentTimeCalc - sessionStartNanos) / 1000000000L;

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
            // rate slpCff. sessionSampleCount is not advanced here and must be below the buffer length.
            if (notWalking) {
                bufferA[sessionSampleCount] = 0.0;
                sessionCadence[sessionSampleCount] = 0.0;
                bufferC[sessionSampleCount] = 0.0;
                bufferE[sessionSampleCount] = 0.0;
                bufferD[sessionSampleCount] = restingCalPerHour;
            } else {
                bufferA[sessionSampleCount] = speedMphNow;
                sessionCadence[sessionSampleCount] = stepsPerSecond;
                bufferC[sessionSampleCount] = activityMode;
                bufferE[sessionSampleCount] = stepLength;
                bufferD[sessionSampleCount] = caloriesPerHour;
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
            int count = sessionSampleCount;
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
                    System.arraycopy(sessionCadence, 0, accel, 0, count);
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
                                if (c != '\n') {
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
    

        Calendar timeLabelCalendar;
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
            Date parsedTime = null;
            // The fixed en-US locale makes the parse independent of the device locale.
            SimpleDateFormat stampTimeFormat=new SimpleDateFormat("HH_mm_ss",new Locale("en","US"));
            try {
                parsedTime = stampTimeFormat.parse(timeString);
            } catch (Exception e) {}
            return parsedTime;
        }

        public double averageNonBaseline(double[] values) {
            double nonBaselineSum = 0.0;
            int count = 0;


            for (double val : values) {
                // Entries equal to restingCalPerHour are skipped. An empty array, or one where every entry
                // is skipped, returns restingCalPerHour.
                if (val != restingCalPerHour) {
                    nonBaselineSum += val;
                    count++;
               }



            }
            if (count != 0)
                return nonBaselineSum / count;

            return restingCalPerHour;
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
                // timeLabelCalendar is shared and reset from baseDate on each call, so both must be set
                // first.
                timeLabelCalendar.setTime(baseDate);
            // horLine runs on a 0..9999 scale: 9999 labels baseDate itself, and 0 labels baseDate
            // minus baseTime seconds. For example, baseTime 3600 and horLine 4999 give
            // 5000*3600/9999 ≈ 1800.18, so the label is 1800 seconds back.
            double linesFromEnd = 9999 - horLine;
            double sessionSecondsBack = baseTime * linesFromEnd / 9999.0;
            int roundedTime = (int)Math.round(sessionSecondsBack);
            timeLabelCalendar.add(Calendar.SECOND, -roundedTime);

            Date labelTime=timeLabelCalendar.getTime();
            // 24-hour labels use a fixed en-US pattern; otherwise the device's medium time format
            // is used.
            if (use24HourFormat == true ){
                    SimpleDateFormat sessionTimeFormat=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                 return sessionTimeFormat.format(labelTime);
            }
            return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(labelTime);
            }
            else if (displayMode == 1) {
                timeLabelCalendar.setTime(baseDate);
                // Same scaling as mode 0.
                double minutes = 9999 - horLine;
                double recordingSecondsBack = baseTime * minutes / 9999.0;
                int decimalTime = (int)Math.round(recordingSecondsBack);
                timeLabelCalendar.add(Calendar.SECOND, -decimalTime);
                Date labelTime=timeLabelCalendar.getTime();
                if (use24HourFormat == true ){
                    SimpleDateFormat recordingTimeFormat=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                    return recordingTimeFormat.format(labelTime);
                }
                return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(labelTime);
            }
            else if (displayMode == 2) {
                // Counts back from the last second of today by the scaled bin width
                Calendar dayEndCalendar=new GregorianCalendar();
                dayEndCalendar.set(Calendar.HOUR_OF_DAY,23);
                dayEndCalendar.set(Calendar.MINUTE,59);
                dayEndCalendar.set(Calendar.SECOND,59);
                // The full span is 2500*binWidth seconds, rounded before the horLine scaling. For
                // example, binWidth 1.0 and horLine 0 step back 2500 seconds, to 23:18:19.
                double binsSec = 2500.0*secondsPerSlot;
                int binsInt = (int)Math.round(binsSec);
                double backDecimal = (9999 - horLine) * binsInt;
                double daySecondsBack = backDecimal/9999.0;
                int daySecondsBackRounded = (int)Math.round(daySecondsBack);
                dayEndCalendar.add(Calendar.SECOND, -daySecondsBackRounded);
                Date labelTime=dayEndCalendar.getTime();
                if (use24HourFormat == true ){
                    SimpleDateFormat dayTimeFormat=new SimpleDateFormat("HH:mm:ss",new Locale("en","US"));
                    return dayTimeFormat.format(labelTime);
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
            double nonZeroSum = 0.0;
            int count = 0;
            for (double val : values) {
                if (val != 0) {
                    nonZeroSum += val;
                    count++;
                }
            }
            // Zeros are skipped, and an empty or all-zero array gives 0.0.
            return count != 0 ? (nonZeroSum / count) : 0.0;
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
            double activityMultiplier;
            if (isRunning) {
                activityMultiplier = 1.53;
                activityMultiplier *= speedmPh;
                activityMultiplier += 1.0;
            }  else {
                if (speedmPh < 3.5) {
                    activityMultiplier = 0.7663;
                    activityMultiplier *= speedmPh;
                    activityMultiplier += 1.0;
                } else {
                    activityMultiplier = 2.642;
                    activityMultiplier *= speedmPh;
                    activityMultiplier -= 5.69;
                }
            }
            // dailyAverage/24 is the hourly rate scaled by the activity multiplier; dividing by
            // 3600 below makes it per second.
            double totalJoulesNormal = (dailyAverage/24.0) * activityMultiplier;
            // Steps divided by stride, used below as active seconds.
            double caloriesSpent = stepsInterval / stride;
            double joulesSpent = totalJoulesNormal * caloriesSpent / 3600.0;
            // With the values the caller passes (minute and second), this is seconds into the
            // current hour minus active seconds, floored at zero. For example, 1800 steps at
            // stride 1.8 give 1000 active seconds. At 30:00 into the hour, the other 800 seconds
            // count at restingCalPerHour/3600 per second.
            double caloriesSpentWalking = Math.max(0.0, (double)currentHour * 60.0 + (double)currentMinute - caloriesSpent);
            joulesSpent += restingCalPerHour * caloriesSpentWalking / 3600.0;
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
                double activityMultiplier = 1.0;
                boolean isRunning=(userStride > 2.495);
                double speedrate = calorieBurn(userStride, isRunning ? 1 : 0);
                double speedmPh = speedrate * userStride * 2.236936292; // mPh
                double totalJoulesNormal = 0.0;
                double totalJoulesWalking = 0.0;

                if (isRunning) {
                    activityMultiplier = 1.53;
                    activityMultiplier *= speedmPh;
                    activityMultiplier += 1.0;
                }  else {
                    if (speedmPh < 3.5) {
                        activityMultiplier = 0.7663;
                        activityMultiplier *= speedmPh;
                        activityMultiplier += 1.0;
                    } else {
                        activityMultiplier = 2.642;
                        activityMultiplier *= speedmPh;
                        activityMultiplier -= 5.69;
                    }
                }

                totalJoulesNormal = (dailyAverage/24.0) * activityMultiplier;
                totalJoulesWalking = steps / userStride;
                totalJoulesWalking *= totalJoulesNormal;
                totalJoulesWalking /= 3600.0;

                // The hour is taken as 3600 seconds: active seconds at the activity rate, the rest
                // at restingCalPerHour per hour. With no steps the result is exactly restingCalPerHour, the value
                // loadHourlyData uses for empty hours.
                double totalJoulesResting = restingCalPerHour * Math.max(0.0, 3600.0 - steps / userStride);
                totalJoulesResting /= 3600.0;
                double totalJoules = totalJoulesWalking + totalJoulesResting;
                return totalJoules;
            }
            return 0.0;

        }
        public String formatDateLabel(int horLine) {
            Calendar labelCalendar=new GregorianCalendar();
            // A custom date replaces today unless dateLocked is set. month is zero-based as
            // Calendar expects, and the time of day stays the current one.
            if (date_set && ! date_moved)
                labelCalendar.set(year, month,day);
            Locale labelLocale=new Locale("en","US");
            // The explicit-format flags from detectLocaleFormat win, checked day-month-year first;
            // otherwise the device's medium date format is used.
            if (useDayMonthYear || useYearMonthDay || useMonthDayYear) {

                DateFormat explicitDateFormat;
                if (useDayMonthYear)
                    explicitDateFormat=new SimpleDateFormat("dd/MM/yyyy",labelLocale);
                else if (useYearMonthDay)
                    explicitDateFormat=new SimpleDateFormat("yyyy/MM/dd",labelLocale);
                else // MonthDayYear
                    explicitDateFormat=new SimpleDateFormat("MM/dd/yyyy",labelLocale);

                // Mode 3 has seven labels, with horLine 6 being today. Mode 4 has thirty, with
                // horLine 29 being today.
                if (displayMode==3) {
                    labelCalendar.add(Calendar.DATE, -(6-horLine));
                    Date forthisday=labelCalendar.getTime();
                return explicitDateFormat.format(forthisday);
                }
                else if (displayMode==4) {
                    labelCalendar.add(Calendar.DATE, -(29-horLine));
                    Date monthday=labelCalendar.getTime();
                    return explicitDateFormat.format(monthday);
                }
                else if (displayMode==5) {
                    // Mode 5 labels seven-day ranges that end 7*(11-horLine) days back, so horLine
                    // 11 covers six days ago through today.
                    labelCalendar.add(Calendar.DATE, -7*(11-horLine));
                    Date weekday=labelCalendar.getTime();
                    String rangeEndText=explicitDateFormat.format(weekday);
                    labelCalendar.add(Calendar.DATE,-6);
                    Date rangeStartDate=labelCalendar.getTime();
                    return explicitDateFormat.format(rangeStartDate)+" - "+rangeEndText;
                }
                else if (displayMode==6) {
                    // Modes 6 and 7 label 30-day ranges, stepping back 30 days per line; mode 6
                    // has 12 lines and mode 7 has thirty.
                    labelCalendar.add(Calendar.DATE, -30*(11-horLine));
                    Date weekday=labelCalendar.getTime();
                    String rangeEndText=explicitDateFormat.format(weekday);
                    labelCalendar.add(Calendar.DATE, -29);
                    Date rangeStartDate=labelCalendar.getTime();
                    return explicitDateFormat.format(rangeStartDate)+" - "+rangeEndText;
                }
                else if (displayMode==7) {
                    labelCalendar.add(Calendar.DATE,-30*(29-horLine));
                    Date weekday=labelCalendar.getTime();
                    String rangeEndText=explicitDateFormat.format(weekday);
                    labelCalendar.add(Calendar.DATE, -29);
                    Date rangeStartDate=labelCalendar.getTime();
                    return explicitDateFormat.format(rangeStartDate)+" - "+rangeEndText;
                }
            }

            if (displayMode==3) {
                labelCalendar.add(Calendar.DATE, -(6-horLine));
                Date forthisday=labelCalendar.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(forthisday);
            }
            else if (displayMode==4) {
                labelCalendar.add(Calendar.DATE, -(29-horLine));
                Date monthday=labelCalendar.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(monthday);
            }
            else if (displayMode==5) {
                labelCalendar.add(Calendar.DATE, -7*(11-horLine));
                Date weekday=labelCalendar.getTime();
                String rangeEndText=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelCalendar.add(Calendar.DATE,-6);
                Date rangeStartDate=labelCalendar.getTime();

                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(rangeStartDate)+" - "+rangeEndText;
            }
            else if (displayMode==6) {
                labelCalendar.add(Calendar.DATE, -30*(11-horLine));
                Date weekday=labelCalendar.getTime();
                String rangeEndText=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelCalendar.add(Calendar.DATE, -29);
                Date rangeStartDate=labelCalendar.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(rangeStartDate)+" - "+rangeEndText;
            }
            else if (displayMode==7) {
                labelCalendar.add(Calendar.DATE,-30*(29-horLine));
                Date weekday=labelCalendar.getTime();
                String rangeEndText=DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekday);
                labelCalendar.add(Calendar.DATE, -29);
                Date rangeStartDate=labelCalendar.getTime();
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(rangeStartDate)+" - "+rangeEndText;
            }

            // Other modes get an empty label.
            return "";
        }

        public void detectLocaleFormat() {
            // Each list is matched by prefix against the full locale string, and the first
            // matching list decides. This method only sets flags to true, so it never undoes an
            // earlier match.
            String localeName = Locale.getDefault().toString();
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
                if (localeName.startsWith(asd)) {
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
                if (localeName.startsWith(bas)) {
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
                if (localeName.startsWith(dad)) {
                    useMonthDayYear = true;
                    use24HourFormat = true;
                }
            }
        }

        public double[] loadHourlyData(int metric) {
            // There are thirty slots, but only indices 0 to 23 are ever written; the rest stay 0.
            double[] hourValues = new double[30];
            Locale usLocale = new Locale("en","US");
            // The fixed en-US dd/MM/yyyy pattern puts the day at 0-2, the month at 3-5 and the
            // year from 6 on, which the substrings rely on. The file read is
            // filesDir/year/month/s_month_year.txt.
            String selectedDateText = new SimpleDateFormat("dd/MM/yyyy", usLocale).format(selectedDate.getTime());
            String monthDigits = selectedDateText.substring(3,5);
            String yearDigits = selectedDateText.substring(6);
            String dayDigits = selectedDateText.substring(0,2);
            File stepLogDir;
            BufferedReader sensorReader = null;
            stepLogDir = new File(mContext.getFilesDir() + File.separator + yearDigits + File.separator + monthDigits);
            try {
                if (stepLogDir.exists()) {
                    String stepLogName = "s_" + monthDigits + "_" + yearDigits + ".txt";
                    File stepLogFile = new File(stepLogDir, stepLogName);
                    if (stepLogFile.exists()) {
                        sensorReader = new BufferedReader(new FileReader(stepLogFile));
                        String logLine;
                        while ((logLine = sensorReader.readLine()) != null) {
                            // Each line is day_hour_steps_stride, and the stride is parsed only
                            // when metric is not 0. A later line for the same day and hour
                            // overwrites an earlier one. A malformed line ends the read but keeps
                            // the hours already filled.
                            String[] logFields = logLine.split("_");
                            boolean isSelectedDay = dayDigits.equals(logFields[0]);
                            if (isSelectedDay) {
                                int loggedHour = Integer.parseInt(logFields[1]);
                                int hind = 23 - loggedHour;
                                // Clamping keeps an out-of-range hour in the file inside indices
                                // 0..23.
                                hind = Math.max(0, hind);
                                hind = Math.min(23, hind);
                                int steps = Integer.parseInt(logFields[2]);
                                if (metric == 0)
                                    hourValues[hind] = steps;  // steps
                                else {
                                    double stride = Double.parseDouble(logFields[3]);
                                    double computationValue = computeHourValue(steps, stride, metric);
                                    hourValues[hind] = computationValue;
                                }
                            }
                        }
                    }
                }
            } catch (Exception logReadError) {
                logReadError.printStackTrace();
            } finally {
                try {
                    if (sensorReader != null)
                        sensorReader.close();
                } catch (Exception logReadError) {
                    logReadError.printStackTrace();
                }
            }
            if (metric == 3) { // empty hours are filled with the resting value
                Calendar nowCalendar = new GregorianCalendar();
                if (nowCalendar.get(Calendar.DATE) == selectedDate.get(Calendar.DATE) &&
                        nowCalendar.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
                        nowCalendar.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) {
                        // determine current hour and minute
                    int clockHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                    int clockMinute = nowCalendar.get(Calendar.MINUTE);
                    int clockSecond = nowCalendar.get(Calendar.SECOND);

                        // Only today's past hours are filled with the resting value. A zero there
                        // means no line was found for that hour.
                        for (int pastHour = 0; pastHour < clockHour; pastHour++) {
                            int i = 23 - pastHour;
                            if (hourValues[i] == 0)
                                hourValues[i] = restingCalPerHour;
                        }
                    // Hours are stored newest first at index 23 - hour, so 14:xx lands in index 9.
                    // Hours after the current one stay 0.
                    int h = 23 - clockHour;
                    // An hour holding exactly restingCalPerHour counts as having no steps, the same as 0.
                    if (hourValues[h] != 0 && hourValues[h] != restingCalPerHour) { // current hour
                        int steps = 0;
                        double stride = 1.8;
                        try {
                            if (stepLogDir.exists()) {
                                String stepLogName = "s_" + monthDigits + "_" + yearDigits + ".txt";
                                File stepLogFile = new File(stepLogDir, stepLogName);
                                if (stepLogFile.exists()) {
                                    sensorReader = new BufferedReader(new FileReader(stepLogFile));
                                    String logLine;
                                    while ((logLine = sensorReader.readLine()) != null) {
                                        String[] logFields = logLine.split("_");
                                        boolean isSelectedDay = dayDigits.equals(logFields[0]);
                                        if (isSelectedDay && clockHour == Integer.parseInt(logFields[1])) {
                                            steps = Integer.parseInt(logFields[2]);
                                            stride = Double.parseDouble(logFields[3]);
                                        }
                                    }
                                }
                            }
                        } catch (Exception logReadError) {
                            logReadError.printStackTrace();
                        } finally {
                            try {
                                if (sensorReader != null)
                                    sensorReader.close();
                            } catch (Exception logReadError) {
                                logReadError.printStackTrace();
                            }
                        }
                        // The first pass stored a full-hour value for this hour. The file is read
                        // again for this hour's raw steps and stride, so the hour is recomputed
                        // only up to now. Minute and second are passed in the hour and minute
                        // slots, so computeCalories works with the seconds elapsed in the current
                        // hour.
                        hourValues[h] = computeCalories(steps, stride, clockMinute, clockSecond);
                    } else {
                        // Seconds elapsed in the current hour. At 14:30:00 this is 1800, which
                        // gives half of restingCalPerHour.
                        double caloriesSpentWalking = (double)clockMinute * 60.0 + (double)clockSecond; // total time
                        hourValues[h] = restingCalPerHour * caloriesSpentWalking / 3600.0; // calories spent just resting
                    }
                } else {
                    // On days other than today, every hour without data gets the resting value.
                    for (int dayHour = 0; dayHour < 24; dayHour++) {
                        int i = 23 - dayHour;
                        if (hourValues[i] == 0)
                            hourValues[i] = restingCalPerHour;
                    }
                }
            }

            return hourValues;
        }

        public void saveGoal() {
            try {
                File profileDir = mContext.getFilesDir();
                if (! profileDir.exists())
                    profileDir.mkdirs();
                File profileTextFile = new File(profileDir,"profile.txt");
                // Deleting first makes the append-mode writer start from an empty file, so the
                // profile holds one line of nine comma-separated fields.
                if (profileTextFile.exists()) 
                    profileTextFile.delete();
                FileWriter profileOut = new FileWriter(profileTextFile,true);

                NumberFormat profileNumberFormat = NumberFormat.getNumberInstance(new Locale("en","US"));
                profileNumberFormat.setGroupingUsed(true);
                profileNumberFormat.setRoundingMode(RoundingMode.HALF_UP);
                profileNumberFormat.setMaximumFractionDigits(1);
                // With at most three integer digits, grouping never shows, so no comma lands
                // inside a field. A value of 1234.56 is written as "234.6". The fraction rounds
                // half up to one digit, so 172.25 gives "172.3".
                profileNumberFormat.setMaximumIntegerDigits(3);
                profileOut.write(unitSystem + "," + gender + "," + profileNumberFormat.format(heightCm) + "," + profileNumberFormat.format(weightKg) + "," + age + "," + saved_zoom_level + "," + sync_spinner_sel_position + "," + avatar_num + "," + goalSteps);
                profileOut.close();
            } catch (Exception profileWriteError) {profileWriteError.printStackTrace();}

            // Immediately reflect new goal in user display
            synchronized (holder) {
            demo = false;
            liveViewActive = true;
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
                                double baseline = restingCalPerHour * duration / 3600.0;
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
                        values[i] = restingCalPerHour * 24.0;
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
                    sum += this.restingCalPerHour;
                }
                double seconds = second + minute * 60;
                result = sum + this.restingCalPerHour * seconds / 3600.0;
            } else {
                result = this.restingCalPerHour * 24.0;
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
                liveViewActive = true;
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
