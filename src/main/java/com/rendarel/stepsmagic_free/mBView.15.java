package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

class mBView extends SurfaceView implements SurfaceHolder.Callback {



	class mBThread extends Thread implements SensorEventListener,  View.OnTouchListener {

		float long_size_stroke;
		double maximum_accumulated;
		double d_dp_dark=DisplayParams.dpi;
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
		int age;
		int goal_steps;
		double height;
		int gender;
		double speed;
		double scale_factor;
		double KClockLoss;
		double scale;
		double scale_target;
		double accumulated;
		double angleB;
		double delta;
		String record_day;
		String record_hour;
		Bitmap avatar;
		boolean avatar_present;
		boolean avatar_blue;
		int avatar_num;
		int avatar_num_temp;
		int sync_spinner_sel_position;
		double weight;
		int unit_system;
		double bmr;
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
		boolean active;
		int saved_zoom_level;
		boolean demo_before_zoom;
		boolean demo_before_avatar;
		boolean avatarScreenDone;
		boolean isRtl;
		int graph_selection;
		boolean chartsLoaded;
		double[] columns_chart_A;
		double[] columns_chart_B;
		double[] columns_chart_C;
		double[] columns_chart_D;
		String[] labels_graph;
		String units_graph;
		boolean demo_before_graph;
		boolean graphTouchFlag;
		boolean graphMoveFlag;
		boolean graphZoomFlag;
		boolean graphSelectFlag;
		boolean graphScrollFlag;
		boolean graphPressFlag;
		boolean graphSwipeFlag;
		boolean graphTapFlag;
		boolean graphHoldFlag;
		NumberFormat numberFormat;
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
		double hourly_bmr;
		int graph_spec_column;
		int graph_curve;
		boolean customScaleDrag;
		boolean dayChanged;
		String graph_date_to;
		String graph_date_from;
		Calendar calendar2;
		double[] rangeValues;
		public SurfaceHolder    holder;
		private Context         mContext;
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
				profile_writer.write(unit_system+","+gender+","+format.format(height)+","+format.format(weight)+","+age+","+saved_zoom_level+","+sync_spinner_sel_position+","+avatar_num+","+goal_steps);
				profile_writer.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Write failures are only printed. The derived values below are recomputed from the
			// in-memory fields anyway. scale_factor and speed must be set before KClockLoss, which
			// multiplies them.
			scale_factor=getScaleFactor(gender);
			bmr=basalMetabolicRate();

			// Daily BMR is spread over 24 hours, scaled and rounded to 5 decimals; for example, a
			// bmr of 1680 gives 70 * 1.07663 = 75.3641.
			hourly_bmr=(int)Math.round((bmr/24)* 1.07663 * 100000)/100000.;
			speed=speedFor(age);
			KClockLoss=speed*height*scale_factor*0.0003423875827436658;
			// Mode flags are changed only while holding the holder lock, as in the other
			// state-restoring methods of this class.
			synchronized (holder) {
				demo=demo_before_profile;
				updateFlags();
				active=true;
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
		profile_writer.write(unit_system+","+gender+","+format.format(height)+","+format.format(weight)+","+age+","+saved_zoom_level+","+sync_spinner_sel_position+","+avatar_num+","+goal_steps);
		profile_writer.close();
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	setScaleForZoom();
	synchronized (holder) {
		demo=demo_before_zoom;
		updateFlags();
		active=true;
		zoomPending=false;
	}

	
}

public void setScaleForZoom() {
	
	// Only levels 2 to 9 change scale; any other level keeps the current scale. Level 2 alone
	// turns on zoom_deltaY_mode_var, although it shares 0.5 with level 7.
	if (saved_zoom_level==2) {
		zoom_deltaY_mode_var=true;
		scale=0.5;
	}
	
	else if (saved_zoom_level==3) {
		zoom_deltaY_mode_var=false;
		scale=1.5;
	}
	else if (saved_zoom_level==4) {
		zoom_deltaY_mode_var=false;
		scale=1.25;
	}
	else if (saved_zoom_level==5) {
		zoom_deltaY_mode_var=false;
		scale=1.00;
	}
	else if (saved_zoom_level==6) {
		zoom_deltaY_mode_var=false;
		scale=0.75;
	}
	else if (saved_zoom_level==7) {
		zoom_deltaY_mode_var=false;
		scale=0.5;
	}
	else if (saved_zoom_level==8) {
		zoom_deltaY_mode_var=false;
		scale=0.12;
	}
	else if (saved_zoom_level==9) {
		zoom_deltaY_mode_var=false;
		scale=0.10;
	}
	// The target is snapped to the current scale, so no transition is pending.
	scale_target=scale;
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
			final GregorianCalendar calendar1=new GregorianCalendar();
			calendar1.set(year,month,day);
			d=calendar1.getTime();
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
		calendar2.add(Calendar.DATE,-days);
		final Date date=calendar2.getTime();
		if (days!=0) {
		  calendar2.add(Calendar.DATE,days);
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
		this.calendar2=new GregorianCalendar();
		
		dayChanged=false;
		isRtl=isRtlLocale();
		// The pending delta is recorded (doubled and rounded) before being cleared. Clearing it
		// first would store 0.
		accumulated+=delta;
		appendRecord(record_day, record_hour, (int)Math.round(delta*2.), angleB);
		delta=0;
		// graph_curve 0 means hourly, 1 means 7 days and 2 means 30 days. Other values keep the
		// previous rangeValues.
		if (graph_curve==0) {
			rangeValues=loadHourlyData(graph_spec_column);
		}
		else if (graph_curve==1) {
			rangeValues=computeDailyValues(graph_spec_column, 7);
		}
		else if (graph_curve==2) {
			rangeValues=computeDailyValues(graph_spec_column, 30);
		}		
		graph_date_to=formatDateOffset(0);
		if (graph_curve==1) {
			// 6 and 29 days back give inclusive 7- and 30-day ranges ending today. For the hourly
			// curve, graph_date_from keeps its old value.
			graph_date_from=formatDateOffset(6);			
		}
		else if (graph_curve==2) {
			graph_date_from=formatDateOffset(29);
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
		final GregorianCalendar calendar1=new GregorianCalendar();
		// With AM_PM forced to 0, hour acts as hour of day; for example, 14 gives "14:00 - 15:00".
		// d is taken before the one-hour add, so it keeps the start.
		calendar1.set(GregorianCalendar.AM_PM, 0);
		calendar1.set(GregorianCalendar.HOUR,hour);
		calendar1.set(GregorianCalendar.MINUTE,0);
		final Date d=calendar1.getTime();
		  final Locale locale=Locale.getDefault();
		  String loc_str=locale.toString();
		  final String[] ldmy={"az","bn","bs","gl","gu","hy","is","ka","kk","km","kn","lo","mk","mr","my","no","pa","sq","te","uz"};
		  final String[] ymd={"eu","mn","si","ta"};
		  final String[] mdy={"ky","ml","ne","tl","ur"};
		  final Locale loc=new Locale("en", "US");
		  for (int i=0;i<20;i++) {
			  if (loc_str.startsWith(ldmy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  calendar1.add(Calendar.HOUR,1);
				  return date_format.format(d)+ " - "+ date_format.format(calendar1.getTime());
			  }
			  
		  }
		  for (int i=0;i<4;i++) {
			  if (loc_str.startsWith(ymd[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  calendar1.add(Calendar.HOUR,1);
				  return date_format.format(d)+ " - "+date_format.format(calendar1.getTime());
			  }
			  
			  
		  } 
		  for (int i=0;i<5;i++) {
			  if (loc_str.startsWith(mdy[i])) {
				  SimpleDateFormat date_format = new SimpleDateFormat("HH:mm",loc);
				  calendar1.add(Calendar.HOUR,1);
				  return date_format.format(d)+" - "+ date_format.format(calendar1.getTime());	
			  }
	 	  
		  }
		  calendar1.add(Calendar.HOUR,1);
	      DateFormat time_format = DateFormat.getTimeInstance(DateFormat.SHORT);
	      return time_format.format(d)+" - "+time_format.format(calendar1.getTime());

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
		labels_graph=getDateTimeLabels();
		units_graph=getContext().getString(R.string.CalPerH);
		graph_selection=0;
		
		
		// Whole numbers are shown once the maximum reaches 1000, otherwise one decimal.
		numberFormat.setMaximumFractionDigits((maximum_accumulated>=1000)?0:1);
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
	active=true;
	thresholdsFlag=false;
	graphTouchFlag=false;
	graphMoveFlag=false;
	graphZoomFlag=false;
	graphSelectFlag=false;
	graphScrollFlag=false;
	graphPressFlag=false;
	graphTapFlag=false;
	graphHoldFlag=false;
	graphSwipeFlag=false;
	customScaleDrag=false;
	date_set=false;
	date_moved=false;
	// Selection state and cached chart columns are cleared. chartsLoaded false means they are
	// loaded again on next use.
	entries=new ArrayList<String>();
	position_in_list=0;
	tmp_position=0;
	selected_day=0;
	position_in_list2=0;
	columns_chart_A=null;
	columns_chart_B=null;
	columns_chart_C=null;
	columns_chart_D=null;
	chartsLoaded=false;
	
}
	
	

}

	public void markDone() {
		
		synchronized(holder) {
			
			demo=demo_before_avatar;
			updateFlags();
			active=true;
			drawPending=false;
			avatarScreenDone=true;
		}


	}
	

	
	public void loadAvatar() {
		
		synchronized(holder) {
			demo=demo_before_avatar;
			updateFlags();
			active=true;
			drawPending=false;
			// The pending choice is committed. Numbers below 15 select the blue set, and 0 means
			// no avatar.
			avatar_num=avatar_num_temp;
			avatar_blue=(avatar_num<15)?true:false;
			avatar_present=(avatar_num>0)?true:false;
		try {
			// A missing asset is only printed, and the previous bitmap stays in avatar.
			avatarInput=new BufferedInputStream(getResources().getAssets().open("testing_avatar_"+avatar_num+".png"));
			avatar=BitmapFactory.decodeStream(avatarInput);
		}  catch (IOException e) {
			e.printStackTrace();
		}
		}

	}
	
	
	
	
	}
}
