package com.rendarel.stepsmagic_free;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEventListener;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {
        Paint dotPaint, gridPaint2;
        /**
         * Primitive copies taken when the thread is built; later changes to the MainActivity
         * fields do not reach them.
         */
        int height, viewWidth, contentWidth = MainActivity.pixels, lineOriginX, lineEndX1, lineEndX2, lineEndX3,
                lineEndY1, lineEndY2, lineEndY3, originY, textSize, smallTextSize, titleX, titleY,
                labelInset, rowHeight2, strokeBase, centerX, boxTop2, boxLeft2, boxBottom2, boxRight2,
                cardTop, cardBottom, cardLeft, cardRight;
        double iconSize;
        String label;
        double baseWidth = MainActivity.backBitmap, density = MainActivity.running;
        boolean doneFlag;
        float cornerRadius, buttonX, buttonY;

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
    }
}
