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
    static int displayHeightPx, displayWidthPx;
    static double dpiX, dpiY;
    static int heightInsetPx;

    /** profile.txt in file order: units, gender, height cm, weight kg, age, sensitivity level,
     * sync position, avatar, daily goal. */
    static int profileUnits = 0, profileGender = 0;
    static double profileHeightCm = 175.0, profileWeightKg = 70.0;
    static int profileAge = 30, profileSensitivity = 5, profileSyncPosition = 0, profileAvatar = 0, profileStepGoal = 5000;

    /** The app is in front; the step-counter service (StepCounterService2) is in use. */
    static boolean viewActive, stepCounterInUse;

    @Override
    public void onCreate() {
        super.onCreate();
        readDisplay(getResources().getDisplayMetrics());
        readProfile(new File(getFilesDir(), "profile.txt"));
    }

    static void readDisplay(DisplayMetrics metrics) {
        displayHeightPx = metrics.heightPixels;
        displayWidthPx = metrics.widthPixels;
        dpiX = metrics.xdpi;
        dpiY = metrics.ydpi;
        // The theme is full screen, so no bar takes part of the height.
        heightInsetPx = 0;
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
            profileUnits = Integer.parseInt(f[0].trim());
            profileGender = Integer.parseInt(f[1].trim());
            profileHeightCm = Double.parseDouble(f[2].trim());
            profileWeightKg = Double.parseDouble(f[3].trim());
            profileAge = Integer.parseInt(f[4].trim());
            profileSensitivity = Integer.parseInt(f[5].trim());
            profileSyncPosition = Integer.parseInt(f[6].trim());
            profileAvatar = Integer.parseInt(f[7].trim());
            profileStepGoal = Integer.parseInt(f[8].trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
