package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The nested thread reads from this view's context for its directories and label strings.
 */
class mBView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Thread, sensor listener and touch listener in one object, so the sensor, touch and drawing
	 * code share these fields without passing them around.
	 */
	class mBThread extends Thread implements SensorEventListener, View.OnTouchListener {
		/**
		 * After loadEntries, index 0 holds the current time string, then today's file names
		 * newest-first by name, then six range labels from Today to 30 months.
		 */
		List<String> entries;
	
		Calendar calendar;
		int entryA;
		int entryB;

		boolean hasCustomDate;
		boolean dateLocked;
		private Context mContext;

		public String formatLabel(String labelString) {
			String sReading = labelString;
			// Only indices more than six below entryA are reformatted; six is also the number of
			// range labels loadEntries appends at the end.
			if (entryB < entryA-6) {
				// Index 0, which loadEntries fills with the current time, is left as is unless a
				// custom date is set and not locked.
				if (!(entryB == 0 && (!hasCustomDate||dateLocked))) {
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
            // With a missing or empty folder, entries keeps whatever it held before, which may be
            // null.
            if (dirY.exists()) {
            	String [] list = dirY.list();        			
            	if (list.length>0) {
	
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
            }    
			
		}	
	}
}
