package com.rendarel.stepsmagic_free;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

class mBView extends SurfaceView implements SurfaceHolder.Callback 
{
	class mBThread extends Thread implements SensorEventListener,
	android.view.View.OnTouchListener
	{
		double dataMax;
		//height used to scale the data range to pixels
		int pointCount;
		//top limit for the band y positions
		int viewTop;
		
		float[] yPositions;
		double[] pointValues;
		
		//y locations of the top and bottom of each data band
		float bandTop1, bandTop2, bandTop3, bandTop4, bandTop5,
		bandTop6, bandTop7, bandTop8, bandTop9,
		bandBottom1, bandBottom2, bandBottom3, bandBottom4, bandBottom5,
		bandBottom6, bandBottom7, bandBottom8, bandBottom9;
		
		double midValue, axisMin, axisMax;
		
		NumberFormat numberFormat;
		String averageLabel;
		
		int unitSystem;
		
		int sampleCount4; //number of plotted points
		
		boolean bandDrawn6, bandDrawn7, bandDrawn8, bandDrawn9,
		bandDrawn1, bandDrawn2, bandDrawn3, bandDrawn4,
		bandDrawn5;
		
		double[] sampleStats;
		
		//values copied in for the pixel map
		double[] Y1B;
		
		boolean hasMonthData;
		
		int displayMode;
		
		double dailyAverage;
		
		boolean saturated;
		
		//bottom limit for the band y positions
		int legendTop;
		
		double dataLimit;
		double pixelsPerUnit;
		
		double baseline2;
				
		double calorieRate;
		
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
					returnArray[i] = calorieRate * clampRatio(variance[i], (int)dateValues[i]);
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
				bandBottom4 = Math.max(bandTop4, bandTop5);
			}

			if (axisMax > value + band3)
			{
				bandDrawn3 = true;
				bandTop3 = Math.max(viewTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value + band5 - axisMin)));
				bandTop3 = Math.min(legendTop, bandTop3);
				
				bandBottom3 = Math.max(bandTop3, bandTop4);
			}
			
			if (axisMax > value + band5)
			{
				bandDrawn2 = true;
				bandTop2 = Math.max(viewTop, (float) legendTop - 
						(float) (pixelsPerUnit * (value + band10 - axisMin)));
				bandTop2 = Math.min(legendTop, bandTop2);
				
				bandBottom2 = Math.max(bandTop2, bandTop3);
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
				
				bandBottom9 = legendTop;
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
	}
	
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
		
}
