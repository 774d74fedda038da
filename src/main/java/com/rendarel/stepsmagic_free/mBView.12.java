package com.rendarel.stepsmagic_free;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.text.NumberFormat;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Holds layout positions and the current settings values. Each of the five boolean flags opens
	 * one choice box in drawMeasurements.
	 */
	class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {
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
		double baseWidth = ScreenInfo.baseWidth;
		double density = ScreenInfo.density;
		int textSize;
		int strokeBase;
		int height;
		int viewWidth;
		NumberFormat stepsFormat;
		NumberFormat caloriesFormat;
		int textHeight;
		Paint gridPaint2;
		Paint gridPaint3;
		Paint backgroundPaint;
		Paint labelPaint;
		int age;
		double heightCm;
		int gender;
		double weightKg;
		int unitSystem;
		double scale;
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
		int rowHeight;
		int ageBoxY;
		int ageRowY;
		int ageLabelY;
		int stepsRowMidTop;
		int heightBoxY;
		int calRowMidTop;
		int calRowTop;
		boolean calUpArmed;
		int boxLeft;
		int boxRight;
		boolean clearedB;
		boolean calAdjustArmed;
		boolean clearedD;
		boolean clearedE;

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
			int weightRowY = ageRowY - (int) Math.round(rowHeight * 1 / 5.0);
			int heightRowY = ageRowY - (int) Math.round(rowHeight * 2 / 5.0);
			int genderRowY = ageRowY - (int) Math.round(rowHeight * 3 / 5.0);
			int unitsRowY = ageRowY - (int) Math.round(rowHeight * 4 / 5.0);
			// Labels use their own baseline, ageLabelY, but step up by the same amounts, so each
			// label stays paired with its value. Example: rowHeight 500 puts weight 100 px and
			// units 400 px above age.
			int weightLabelY = ageLabelY - (int) Math.round(rowHeight * 1 / 5.0);
			int heightLabelY = ageLabelY - (int) Math.round(rowHeight * 2 / 5.0);
			int genderLabelY = ageLabelY - (int) Math.round(rowHeight * 3 / 5.0);
			int unitsLabelY = ageLabelY - (int) Math.round(rowHeight * 4 / 5.0);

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
			if (calUpArmed) {
				calBoxTop = calRowTop;
				calBoxBottom = calBoxTop + (int) Math.round(scale * 6.0);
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
			if (clearedB) {
				int myTextX;
				// Keep the box on screen
				int upperBoxY = calRowMidTop + (int) Math.round(scale * 6.0);
				// A box is scale * 6 tall. If it would run past the bottom of the view when placed
				// at its row line, it is moved up so its bottom sits exactly at height.
				if (upperBoxY <= height) {
					upperBoxY = calRowMidTop;
				} else {
					upperBoxY = height - (int) Math.round(scale * 6.0);
				}
				genderTop = upperBoxY;
				genderBottom = genderTop + (int) Math.round(scale * 6.0);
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

			if (calAdjustArmed) {
				int upperBoxY = heightBoxY + (int) Math.round(scale * 6.0);
				if (upperBoxY <= height) {
					upperBoxY = heightBoxY;
				} else {
					upperBoxY = height - (int) Math.round(scale * 6.0);
				}
				heightBoxTop = upperBoxY;
				heightBoxBottom = heightBoxTop + (int) Math.round(scale * 6.0);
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

			if (clearedD) {
				int upperBoxY = stepsRowMidTop + (int) Math.round(scale * 6.0);

				if (upperBoxY <= height) {
					upperBoxY = stepsRowMidTop;
				} else {
					upperBoxY = height - (int) Math.round(scale * 6.0);
				}
				distBoxTop = upperBoxY;
				distBoxBottom = distBoxTop + (int) Math.round(scale * 6.0);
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

			if (clearedE) {
				int upperBoxY = ageBoxY + (int) Math.round(scale * 6.0);
				if (upperBoxY <= height) {
					upperBoxY = ageBoxY;
				} else {
					upperBoxY = height - (int) Math.round(scale * 6.0);
				}
				ageTop = upperBoxY;
				ageBottom = ageTop + (int) Math.round(scale * 6.0);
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
	}

}
