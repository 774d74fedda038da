package com.rendarel.stepsmagic_free;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.text.NumberFormat;

class mBView extends SurfaceView implements SurfaceHolder.Callback {

    
    class mBThread extends Thread implements SensorEventListener, View.OnTouchListener{

        NumberFormat numberFormat2;

        int unitSystem;
        
        /**
         * Each branch sets the fraction digits on the shared formatter, because a previous call
         * leaves its own setting behind. Types other than 1 to 4 give "".
         */
        public String formatKilo(double aValue, int aType){
		    if (aType == 1){
	    		numberFormat2.setMaximumFractionDigits(0);
	    		// Divides by 60 and by 1000, so 120000 gives "2k".
	    		return numberFormat2.format(aValue/60./1000.)+"k";
	    	} else if (aType == 2 || aType == 3){
	    		numberFormat2.setMaximumFractionDigits(0);
	    		return numberFormat2.format(aValue/1000.)+"k";
	    	} else if (aType == 4){
	    		numberFormat2.setMaximumFractionDigits(1);
	    		if (unitSystem == 0){
	    			return numberFormat2.format(aValue/1000.)+"k";
	    		} else {
	    			// Converts by 1.609344 first, so 16093.44 gives "10k".
	    			return numberFormat2.format(aValue/1.609344/1000.)+"k";	    			
	    		}	    		
	    	} else
	    		return "";
        }
             
        public String formatValue2(double aValue2, int aType){
		    if (aType == 1){
	    		// Rounds after dividing by 60, so 90 becomes 2. The million check applies to this
	    		// rounded result.
	    		int ival = (int) Math.round(aValue2/60.);
	    		if (ival<1000*1000){
		    		numberFormat2.setMaximumFractionDigits(0);
		    		return numberFormat2.format(ival);
		    	} else {
		    		numberFormat2.setMaximumFractionDigits(1);
		    		return numberFormat2.format(ival/1000000.)+"M";		    		
		    	} 
	    	} else if (aType == 2){
	    		numberFormat2.setMaximumFractionDigits(1);
		    	if (aValue2 < 1000*1000)
		    		return numberFormat2.format(aValue2);
		    	else
		    		return numberFormat2.format(aValue2/1000000.)+"M";
	    	} else if (aType == 3){
	    		if (aValue2<1000*1000){
	    			numberFormat2.setMaximumFractionDigits(0);
		    		return numberFormat2.format(aValue2);
		    	} else {
		    		numberFormat2.setMaximumFractionDigits(1);
		    		return numberFormat2.format(aValue2/1000000.)+"M";
		    	} 
	    	} else if (aType == 4){
	    		
	    		numberFormat2.setMaximumFractionDigits(1);
	    		// any unitSystem other than 0 converts by 1.609344 per mile
	    		if (unitSystem == 0){
	    			if (aValue2>=1000*1000)
		    			return numberFormat2.format(aValue2/1000000.)+"M";
	    			else
	    				return numberFormat2.format(aValue2);
	    		} else {
	    			// Converts before the million check, so the threshold applies to the converted
	    			// value.
	    			aValue2 = aValue2/1.6093440;
	    			if (aValue2>=1000*1000)
		    			return numberFormat2.format(aValue2/1000000.)+"M";
	    			else
	    				return numberFormat2.format(aValue2);
	    		}
	    		
	    	} else if (aType == 5) {
	    		numberFormat2.setMaximumFractionDigits(1);
	    		// Multiplies when unitSystem is 0, the inverse of type 4, so 10 gives 16.1.
	    		if (unitSystem == 0)
	    			return numberFormat2.format(aValue2*1.609344);
	    		else 
	    			return numberFormat2.format(aValue2);
	    		
	    	} else if (aType == 6) {
	    		// One decimal below 1000, whole numbers from 1000 up.
	    		if (aValue2<1000){
		    		numberFormat2.setMaximumFractionDigits(1);
		    	}  else {
		    		numberFormat2.setMaximumFractionDigits(0);
		    	} 
	    		return numberFormat2.format(aValue2);
	    	} else if (aType == 7) {
	    		numberFormat2.setMaximumFractionDigits(2);
	    		return numberFormat2.format(aValue2);

	    	} else if (aType == 8) {
	    		// For unitSystem 0, 1.8 gives 180. Otherwise it also divides by 2.54 and gives
	    		// 70.9.
	    		numberFormat2.setMaximumFractionDigits(1);
	    		if (unitSystem == 0)
	    			return numberFormat2.format(aValue2*100);
	    		else
	    			return numberFormat2.format(aValue2*100/2.54);
	    		
	    	} else {
		    	return "";
	    	}
		}
    }
     
}
