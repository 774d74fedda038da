package com.rendarel.stepsmagic_free;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.hardware.SensorEventListener;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.text.NumberFormat;

class mBView extends SurfaceView implements SurfaceHolder.Callback
{
    class mBThread extends Thread implements View.OnTouchListener, SensorEventListener {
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
        boolean endLabelAlignNormal;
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
                if (endLabelAlignNormal) {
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
    }
}
