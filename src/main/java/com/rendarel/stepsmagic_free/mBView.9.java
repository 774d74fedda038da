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

class mBView extends SurfaceView implements SurfaceHolder.Callback
{	
	class mBThread extends Thread implements SensorEventListener, View.OnTouchListener
	{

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
							
			if (needsActivityPermission || isBatteryOptimized || hasStoragePermission)
			{				
				/*
				 * Draw the help line when any of the three flags is set.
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
			float left = graphLeft - edgeMargin / 4.0f;
			float right = graphRight + edgeMargin / 4.0f;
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
		
		int contentWidth = MainActivity.pixels;
		double density = MainActivity.density;
		int textSize, smallTextSize, strokeBase, height, viewWidth;
		int gridY5, titleLineY, titleY, gridY6, dividerY7, gridY7;
		int originY, graphLeft, graphRight, dayCount;
		int axisX, branchX1, branchX2, branchX3, sideMargin;
		int lineEndY1, lineEndY2, lineEndY3;
		float touchX, edgeMargin;
		Paint gridPaint2, gridPaint3;
		NumberFormat stepsFormat;
		
		int goalSteps;
		boolean needsActivityPermission, isBatteryOptimized, hasStoragePermission;
	}
				
}
