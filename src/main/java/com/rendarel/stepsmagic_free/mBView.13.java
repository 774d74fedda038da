package com.rendarel.stepsmagic_free;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEventListener;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.text.NumberFormat;

class mBView
        extends SurfaceView
        implements SurfaceHolder.Callback {

    // Drawing thread: draws the history chart and works out speed, MET and calorie figures.
    class mBThread
            extends Thread
            implements SensorEventListener, View.OnTouchListener {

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
                c.drawRect(barLeft3, valueToY(bandBaseY ,SLOPE), barRight3, valueToY(barEnd9 ,SLOPE),p);		}
            if (bandDrawn2){
                p.setColor(Color.rgb(250,150,52));
                c.drawRect(barLeft3, valueToY(bandY1 ,SLOPE), barRight3, valueToY(bandY9 ,SLOPE),p);		}
            if (bandDrawn3){
                p.setColor(Color.rgb(242,232,75));
                c.drawRect(barLeft3, valueToY(bandY2 ,SLOPE), barRight3, valueToY(bandY10 ,SLOPE),p);		}
            if (bandDrawn4){
                p.setColor(Color.rgb(171,224,94));
                c.drawRect(barLeft3, valueToY(bandY3 ,SLOPE), barRight3, valueToY(bandY11 ,SLOPE),p);		}
            if (bandDrawn5){
                p.setColor(Color.rgb(0,213,81));
                c.drawRect(barLeft3, valueToY(bandY4 ,SLOPE), barRight3, valueToY(bandY12 ,SLOPE),p);		}
            if (bandDrawn6){
                p.setColor(Color.rgb(0,251,252));
                c.drawRect(barLeft3, valueToY(bandY5 ,SLOPE), barRight3, valueToY(bandY13 ,SLOPE),p);		}
            if (bandDrawn7){
                p.setColor(Color.rgb(58,98,232));
                c.drawRect(barLeft3, valueToY(bandY6 ,SLOPE), barRight3, valueToY(bandY14 ,SLOPE),p);		}
            if (bandDrawn8){
                p.setColor(Color.rgb(24,27,218));
                c.drawRect(barLeft3, valueToY(bandY7 ,SLOPE), barRight3, valueToY(bandY15 ,SLOPE),p);		}
            if (bandDrawn9){
                p.setColor(Color.rgb(11,7,127));
                c.drawRect(barLeft3, valueToY(bandY8 ,SLOPE), barRight3, valueToY(bandY16 ,SLOPE),p);		}

        }

        // Maps a legend value to a y position on the chart.
        public float valueToY(float v,float s){
            // legendTop maps to dividerY1, and each unit above it moves s pixels.
            return (dividerY1+(v-legendTop)*s);
        }

        int contentWidth=MainActivity.pixels;
        double density=MainActivity.density;
        double axisMax,axisMin,barHeight;
        int legendTop;
        float barLeft3,barRight3;
        float bandBaseY,bandY1,bandY2,bandY3,bandY4,bandY5,bandY6,bandY7,bandY8,bandY9,bandY10,bandY11,bandY12,bandY13,bandY14,bandY15,bandY16,barEnd9;
        boolean bandDrawn1,bandDrawn2,bandDrawn3,bandDrawn4,bandDrawn5,bandDrawn6,bandDrawn7,bandDrawn8,bandDrawn9;
        int activityMode,strokeBase,gridRightX,gridLeftX,viewWidth,frameStrokeWidth,frameLeftX,frameRightX,frameTopY,frameBottomY,frameMidX,pointCount,height,originY,lineOriginX,lineEndX1,lineEndX2,lineEndX3,lineEndY1,lineEndY2,lineEndY3,dividerY1,gridY2,gridY3,gridY4,gridY5,gridY6,gridY7,dividerY7,tickLeftX,tickRightX,valueLabelX,frameY,textBaselineOffset,titleX,titleY,textSize,smallTextSize;
        double cadence,cadence2,weightKg,stepLength,lastSpeedMph,heightCm,dailyAverage;
        String averageLabel;
        RectF trackRect,barRect2;
        int gender,age;
        float cornerRadius;
        NumberFormat numberFormat;
        Paint gridPaint2;
        float[] pointX;
        double[] pointValues;
        double dataLimit,dataMax;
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
            m1=metFromSpeed(lastSpeedMph=speedMph());
            b=dailyAverage;

            // Divides the daily figure into an hourly one and scales it by MET, so 1680 with a MET
            // of 3.3 gives 231.
            return((b/24)*m1);    }
    }
}
