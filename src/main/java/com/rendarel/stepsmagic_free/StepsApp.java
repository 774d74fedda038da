package com.rendarel.stepsmagic_free;

import android.app.Application;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The application: holds what the view thread copies when it is built, the display sizes and the
 * nine fields of profile.txt, for the activity and for a service started without it.
 */
public class StepsApp extends Application {

    /** Screen height and width in px, horizontal and vertical dpi, px taken off the height. */
    static int g02, g03;
    static double g04, g05;
    static int g06;

    /** profile.txt in file order: units, gender, height cm, weight kg, age, sensitivity level,
     * sync position, avatar, daily goal. */
    static int g07 = 0, g08 = 0;
    static double g09 = 175.0, g10 = 70.0;
    static int g11 = 30, g12 = 5, g13 = 0, g14 = 0, g21 = 5000;

    /** The app is in front; the step-counter service (StepCounterService2) is in use. */
    static boolean viewActive, useCache;

    @Override
    public void onCreate() {
        super.onCreate();
        readDisplay(getResources().getDisplayMetrics());
        readProfile(new File(getFilesDir(), "profile.txt"));
    }

    static void readDisplay(DisplayMetrics metrics) {
        g02 = metrics.heightPixels;
        g03 = metrics.widthPixels;
        g04 = metrics.xdpi;
        g05 = metrics.ydpi;
        // The theme is full screen, so no bar takes part of the height.
        g06 = 0;
    }

    /** Reads the last line of the profile; a missing or short file keeps the defaults. */
    static void readProfile(File file) {
        if (!file.exists()) return;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line, last = null;
            while ((line = reader.readLine()) != null) last = line;
            if (last == null) return;
            String[] f = last.split(",");
            if (f.length < 9) return;
            g07 = Integer.parseInt(f[0].trim());
            g08 = Integer.parseInt(f[1].trim());
            g09 = Double.parseDouble(f[2].trim());
            g10 = Double.parseDouble(f[3].trim());
            g11 = Integer.parseInt(f[4].trim());
            g12 = Integer.parseInt(f[5].trim());
            g13 = Integer.parseInt(f[6].trim());
            g14 = Integer.parseInt(f[7].trim());
            g21 = Integer.parseInt(f[8].trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
