package com.rendarel.stepsmagic_free;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

	class mBThread extends Thread implements SensorEventListener,
			View.OnTouchListener {
		
		private Context mContext;
		double baseline2;
		boolean dateLocked, hasCustomDate;
		int day, month, year;

		// Periode in dagen, type is de kolom uit de regel die per dag wordt bewaard
		public double[] loadStatistics(String[] date,int periode,int type){
			// 0-3: totalen, 4: gemiddelde, vanaf 5: waarde per dag of per groep
			double [] retVal=new double[35];
			double[] waardes=new double[periode];
			for (int c=0;c<waardes.length;c++){ waardes[c]= -1.0;} // -1.0 = geen gegevens voor die dag
			int o=0; // Teller voor aantal gevonden dagen
			BufferedReader br=null;
			// Einddatum bepalen
			int eindJaar=Integer.parseInt(date[0]);
			int eindMaand=Integer.parseInt(date[1]);
			int eindDag=Integer.parseInt(date[2]);
			// Startdatum bepalen
			Calendar cal=new GregorianCalendar();
			cal.set(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]));
			// Going back periode-1 days makes the range periode days long, counting both ends.
			cal.add(Calendar.DATE, -(periode-1)); // Van einddatum periode-1 dagen teruggaan
			// The fixed US locale keeps the digits at the offsets read by substring below.
			SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd",new Locale("en","US"));
			String strStartdatum=df.format(cal.getTime());
			int startJaar=Integer.parseInt(strStartdatum.substring(0,4));
			int startMaand=Integer.parseInt(strStartdatum.substring(5,7));
			int startDag=Integer.parseInt(strStartdatum.substring(8));
			
			// Folders are named year/month, and files m_month_year.txt, with the month
			// zero-padded.
			File directory=new File(mContext.getFilesDir() + File.separator + date[0]+ File.separator + date[1]);
			try {
				// Kijken of map bestaat
				if (directory.exists()) {
					// Bestand bepalen
					String fileName="m_"+date[1]+"_"+date[0]+".txt";
					File file= new File(directory,fileName);
					if (file.exists()){
						br= new BufferedReader(new FileReader(file));
						boolean endReached=false;
						int prevMon = Integer.parseInt(date[1]);
						int prevYear = Integer.parseInt(date[0]);
						while (o<waardes.length && !endReached ) {
							String line = br.readLine();
							while (line!=null) {
								String [] temp=line.split("_"); 
								int lineval= Integer.parseInt(temp[0]);
								if (isDateInRange(lineval,prevMon,prevYear,eindJaar,eindMaand,eindDag,startJaar,startMaand,startDag)==true){
									double s= Double.parseDouble(temp[1]);
									if (s>0){
										// Detectie al beschikbare gegevens
										int i=dayIndex(prevYear,prevMon,lineval,eindJaar,eindMaand,eindDag,startJaar,startMaand,periode);
										// Only the first line seen for a day is counted, and later
										// lines for the same day are skipped. -1.0 marks a day
										// that is still empty.
										if (waardes[i]==-1.0){	
											// Beschikbare waarde opnemen in totaal en per dag
											retVal[0]= retVal[0] + s;
											retVal[2]= retVal[2] + Double.parseDouble(temp[3]);
											retVal[3]= retVal[3] + Double.parseDouble(temp[4]);
											double waarde=Double.parseDouble(temp[type]);
											
											// Uren zonder meting worden aangevuld met de baseline
											double gc=Double.parseDouble(temp[2])+baseline2*(24-(Math.max(0,Math.min(24,(s/3600)))));
											retVal[1] = retVal[1]+gc;
											
											if (type==6 && waarde==0){ waarde=baseline2;}
											if (type==2){ waarde=gc;}
											
											waardes[i]= waarde;
											o++;
											// This leaves only the line loop. The outer loop then
											// stops because o has reached periode.
											if (waardes.length==o){ break;}
										}
									}
								}// Einde controle op vallen binnen range van datums
								// In de eindmaand alleen lezen tot en met de einddag
								if (lineval>=eindDag && prevMon==eindMaand && prevYear==eindJaar) { break;}
								line = br.readLine();
							} // einde while om alle regels te lezen
						
							// Bij de maand van de startdatum stoppen
							if (prevMon==startMaand && prevYear==startJaar) { endReached=true; break;}
							// Vorige maand met een bestand zoeken
							br.close();
							br=null;
							while (br==null && !endReached) {
								prevMon=prevMon-1;
								if (prevMon<01) {
									prevMon=12;
									prevYear=prevYear-1;
								} // Einde correctie voor omzetting naar vorige maand
								cal.set(prevYear, prevMon-1, 1);
								String strDatum=df.format(cal.getTime());
								String jaar=strDatum.substring(0,4);
								String maand=strDatum.substring(5,7);
								directory=new File(mContext.getFilesDir() + File.separator + jaar+ File.separator + maand);
								// Kijken of map bestaat
								if (directory.exists()) {
									// Bestand bepalen
									fileName="m_"+maand+"_"+jaar+".txt";
									file= new File(directory,fileName);
									if (file.exists()){
										 br= new BufferedReader(new FileReader(file));
									}
								}
								// Ends the search when no file exists from here down to the start
								// month.
								if (br==null && prevMon==startMaand && prevYear==startJaar) { endReached=true;}
							}
						} // Einde while over alle maanden
					}
				}
			}
			catch (Exception e) 
			{
				// A parse or read error stops the scan. Days read so far are kept, and the rest
				// are filled below.
				e.printStackTrace();
			}
			finally {
				if (null!=br){try { br.close();} catch (Exception e) {e.printStackTrace();}}
			}
			// Ontbrekende dagen aanvullen met baseline
			while (o<waardes.length) {
				retVal[1]=retVal[1]+baseline2*24;
				o++;
			}
			// Per dag
			if (periode==7 || periode==30) {
				o=0; // Teller voor aantal ingevulde dagen
				for (int c=0; c<periode;c++){
					// Totaliseren en opslaan in waarde voor label
					if (waardes[c]!=-1.0){
						retVal[4]=retVal[4]+waardes[c];
						retVal[c+5]=waardes[c]; // Waardes vanaf positie 5
						o++;
					}
					else {
						if (type==2){ retVal[c+5]=baseline2*24;}
						else if (type==6) {retVal[c+5]=baseline2;}
						else {retVal[c+5]=0.0;}
					}
				}
				// Gemiddelde bepalen
				if (o > 0) {
					retVal[4] = retVal[4] / o;
				}
				else {
					if (type==2){ retVal[4]=baseline2*24;}
					else if (type==6) {retVal[4]=baseline2;}
					else {retVal[4]=0.0;}
				}
			}
			// Per groep van dagen
			else if (periode==84 || periode==360 || periode==900) {
				// Opdelen in 12 groepen, of in 30 groepen bij 900 dagen
				int b=12; if (periode==900){ b=30;} int l=periode/b;
				o=0; // Teller voor aantal ingevulde groepen
				for (int m=0;m<b;m++) {
					// Group 0 covers the most recent l days, because day indices count back from
					// the end date.
					int o1=l*m; int o2=l*m+l;
					int q=0;
					double w=0;
					// Waardes van de groep optellen en aantal ingevulde waardes tellen
					for (int d=o1;d<o2;d++) {
						if (waardes[d]!=-1.0) { w=w+waardes[d]; q++;}
						else if (type ==2) { w=w+24*baseline2;}
					}
					// Values of types above 4 are averaged over the filled days, and other types
					// are summed. For type 2, empty days have already added 24*baseline2 to the
					// sum.
					if (q!=0){ if (type>4){ w=w/q;} retVal[4]=retVal[4]+w; retVal[m+5]=w; o++;}
					else { // Standaard waarde of baseline2 invullen
						if (type==2){ retVal[m+5]=24*baseline2*l;}
						else if (type==6) { retVal[m+5]=baseline2;}
						else {retVal[m+5]=0;}
					}
				}
				// Gemiddelde bepalen
				if (o > 0) {
					retVal[4] = retVal[4] / o;
				}
				else {
					if (type==2){ retVal[4]=baseline2*24*l;}
					else if (type==6) {retVal[4]=baseline2;}
					else {retVal[4]=0.0;}
				}
			}
			return retVal;
	
		}
		
		// Van gegeven datum naar index van totaal
		public int dayIndex(int trackdagjaar,int trackdagmaand,int trackdagdag,int maxjaar,int maxmaand, int maxdag, int minjaar, int minmaand,int periode ){
			int retVal=0;
			// Voor de maximum datum 0 pakken, dus alleen berekenen indien verschillend
			if (trackdagdag!=maxdag||trackdagmaand!=maxmaand||trackdagjaar!=maxjaar){
				Calendar calendar = new GregorianCalendar();
				
				// Dagen berekenen voor volledige jaren voor het laatste jaar
				int j=trackdagjaar; int m=trackdagmaand;
				while (j<maxjaar){
					while (m<13) {
						calendar.set(j,m-1,1);
						int actualDaysInThatMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
						if (m==trackdagmaand && j==trackdagjaar) { actualDaysInThatMonth=actualDaysInThatMonth-trackdagdag+1;} // Alleen resterende dagen van de eerste maand
						retVal=retVal+actualDaysInThatMonth;
						m++;
					} 
					m=1;
					j=j+1;
				} // Einde periode exclusief laatste jaar
				// Dagen tellen voor de maanden van het laatste jaar tot de laatste maand
				while (m<maxmaand){
					calendar.set(j,m-1,1);
					int actualDaysInThatMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
					if (m==trackdagmaand && j==trackdagjaar) { actualDaysInThatMonth=actualDaysInThatMonth-trackdagdag+1;} // Alleen resterende dagen van de eerste maand
					retVal=retVal+actualDaysInThatMonth;
					m++;
				}
				// Dagen uit laatste maand toevoegen
				int d=trackdagdag;
				if (trackdagmaand<maxmaand || trackdagjaar<maxjaar){ d=1;}
				// For example, from day 30 of a 31-day month to day 2 of the next month gives
				// (31-30+1) + (2-1) = 3.
				retVal=retVal+(maxdag-d);
			} // Einde if voor berekenen aantal dagen om index te bepalen
			
			// Mogelijke overflow eruit filteren
			retVal=Math.min(periode-1,Math.max(0,retVal));
			
			return retVal;
		}
		
		// Bepalen of datum valt in datum-range
		public boolean isDateInRange(int datumPositief,int datumMaand,int datumJaar,int maxjaar,int maxmaand, int maxdag, int minjaar, int minmaand, int mindag){
			GregorianCalendar maxdate=new GregorianCalendar(maxjaar, maxmaand-1, maxdag); // Maanden in Java beginnen bij 0
			GregorianCalendar mindate=new GregorianCalendar(minjaar, minmaand-1, mindag);
			GregorianCalendar date=new GregorianCalendar(datumJaar, datumMaand-1, datumPositief);
			
			boolean retVal=false;
			// Both ends are inclusive. All three calendars are built from a date only, so they
			// compare at midnight.
			if (date.compareTo(mindate)>=0 && date.compareTo(maxdate)<=0) {
				retVal= true;
			}
			return retVal;
		}
		
		// Jaar en maand ophalen
		public String [] getDayAndMonth(){
			String maand;
			String jaar;
			if (hasCustomDate){
				jaar= Integer.toString(year);
				// month is zero-based, so 1 is added and the result is padded to two digits to
				// match the folder names.
				maand= Integer.toString(month+1);
				if (month+1<10){ maand= "0"+maand;}
			}
			else {
				Locale l = new Locale("en", "US");
				SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy",l);
				Date date = new GregorianCalendar().getTime();
				String Datum=sdf.format(date);
				maand=Datum.substring(3,5);
				jaar=Datum.substring(6);
			}
			String [] retVal=new String[] { jaar, maand};
			return retVal;
		}
		
		// Voor ophalen jaar, maand en dag
		public String [] getDayMonthYear(){
			String dag=""; String maand=""; String jaar="";
			// dateLocked forces today's date even when a custom date is set.
			if (!hasCustomDate||dateLocked){
				Locale l = new Locale("en", "US");
				SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy",l);
				Date date = new GregorianCalendar().getTime();
				String Datum=sdf.format(date);
				maand=Datum.substring(3,5);
				jaar=Datum.substring(6);
				dag=Datum.substring(0, 2);
			}
			else {
				jaar= Integer.toString(year);
				maand= Integer.toString(month+1);
				if (month+1<10){ maand= "0"+maand;}
				dag= Integer.toString(day);
				if (day<10){ dag="0"+dag;}
			}
			String [] retVal=new String[3];
			retVal[0]= jaar; retVal[1]= maand; retVal[2]= dag;
			return retVal;
		}
		
		// Gemiddelde van vier reeksen over het deel dat bij de positie hoort
		public double[] averageOverRange(double [] list1,double [] list2,double [] list3,double [] list4,int frompos,int topos,int numberOfStats,int endpos){
			// Maps a position onto a stats index. With numberOfStats 11 and endpos 100, scale is
			// 0.1, so an offset of 25 averages index 2 only.
			double scale= (double) (numberOfStats-1)/endpos;
			int from=Math.min(numberOfStats-1,Math.max(0,(int)((topos-frompos)*scale)));
			int to=Math.min(numberOfStats-1,Math.max(from,(int)((topos+1-frompos)*scale)));
			double a=0; double b=0; double c=0; double d=0; int o=0;
			for (int i=from; i<=to; i++){
				a=a+list1[i];
				b=b+list2[i];
				c=c+list3[i];
				d=d+list4[i];
				o=o+1;
			}
			double[] retVal=new double[]{0,0,0,0};
			if (o>0){
				retVal[0]=a/o;
				retVal[1]=b/o;
				retVal[2]=c/o;
				retVal[3]=d/o;
			}
			return retVal;
			
		}
		
		public double estimateValue(int trackind,int baseLine){
			double retVal=0; 
			// Onder 1250 direct omrekenen
			if (trackind<1250){	retVal=(0.231*trackind); return retVal;}
			else {
				// Tries multipliers 1, 2, 4 and so on up to 128, and returns the first result
				// within 10% of baseLine. With trackind 2000 and baseLine 1800, the tries give
				// 462, 924 and then 1848, which is accepted.
				for (int i=1; i<=128; i*=2){
					// Verdubbelen per stap
					retVal=0.231*trackind*i;
					// Nieuwe waarde afzetten tegen baseline: minder dan 10% afwijking wordt geaccepteerd
					if (baseLine>0){
						double s=Math.abs(retVal-baseLine)/baseLine;
						if (s<0.1){
							return retVal;
						}
					}
				}
			}
			// Reached when baseLine is not positive or no multiplier lands within 10%.
			return 0;
		}
	
	}
}
