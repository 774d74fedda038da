package com.rendarel.stepsmagic_free;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.text.NumberFormat;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

	class mBThread extends Thread implements SensorEventListener, View.OnTouchListener  {

		// Var
		int contentWidth = MainActivity.pixels;
		/**
		 * Both fields are read once, when the thread object is created. Later changes to
		 * MainActivity are not seen here.
		 */
		double density = MainActivity.running;
		int textSize, strokeBase, goalStrokeWidth;
		int height, viewWidth;

		// Paint and style data
		Paint gridPaint2;
		Paint gridPaint3;
		Paint dotPaint;
		Paint backgroundPaint;
		Paint labelPaint;

		int unitSystem, labelInset;

		int centerX;
		Paint connectorPaint;

		int axisX, branchX1, branchX2, branchX3;
		int originY, lineEndY1, lineEndY2, lineEndY3, titleY, distanceBarIndex, iconColumnRight;
		double barHeight;
		int dividerY1, gridY2, gridY3, gridY4, gridY5, gridY6, gridY7, dividerY7, dividerY8;

		// Value format
		NumberFormat numberFormat2;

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
			String s_walk4 = getContext().getString(R.string.Walking3);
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
			c.drawCircle(xOutCircle, yLvls[distanceBarIndex-2], blueRadius, p);
			p.setStyle(Paint.Style.FILL);
			c.drawCircle(centerX, yLvls[distanceBarIndex-2], selectBlueRadius, p);

			// Dots for the levels that are not selected
			for (int cl = 2; cl <=nTarget; cl++) {
				if (cl != distanceBarIndex) {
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

	}

}
