package com.rendarel.stepsmagic_free;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

class mBView extends SurfaceView implements SurfaceHolder.Callback  {

    class mBThread extends Thread implements SensorEventListener,View.OnTouchListener {

        double g12 = mF03.g05;
        int g14;
        int g15;
        int g25;
        int g64;
        int g65;

        String g72;


        Paint gu120;

        int gu235;

        int gu451;
        int gu452;
        int gu453;
        int gu454;
        int gu455;
        int gu456;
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
        int gu537;
        int gu571;
        int gu572;
        int gu573;
        int gu574;
        int gu647;

        // Draws the history panel background, axis lines, captions and grid lines.
        public void m023(Canvas canvas){
            Paint paint = new Paint();
            paint.setColor(Color.rgb(250,250,250));
            // Only one of the two backgrounds is drawn. The `gu537 > 2` block below is the exact
            // complement, so the grey band and the extra rows switch together.
            if(gu537 < 3) {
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
            if(gu235 == 0) {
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

            if(gu537 > 2) {
                int stepsY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520);
                int activeTimeY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 2);
                int distanceY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 7);
                int caloriesY = (int) Math.round(0.5 * ( g64 + gu521)) - (int) Math.round(gu520 * 8);
                canvas.drawText(getContext().getString(R.string.CaloriesTotal) + "   " + g72, g65 / 2, caloriesY + gu647, paint);
                if(gu235 == 0)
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

    }



}
