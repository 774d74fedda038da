/*
 * Renders the main screen once under Robolectric with native graphics and saves the picture, to be
 * looked at rather than asserted. The test stands in for the system surface: BitmapHolder hands
 * out canvases over one bitmap, and both holder fields of the thread are pointed at it before the
 * view's surface callbacks run. After a second of real time the activity is paused and the surface
 * destroyed, and only then is the bitmap compressed to PNG.
 */
package com.rendarel.stepsmagic_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric and does the host's part: the surface appears as a bitmap,
 * the thread draws into it, and what the screen shows is written to target/screen.png.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    /** A surface whose canvas draws into a bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        final Bitmap bitmap;

        BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Each lock gives a new canvas over the same bitmap, so every frame drawn accumulates in
         * it; posting does nothing because nothing else displays it.
         */
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * The frame is the bitmap's size, the same size later passed to surfaceChanged.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public boolean isCreating() { return false; }
        /**
         * There is no real Surface behind this holder; callers get null.
         */
        @Override public Surface getSurface() { return null; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mBView view = (mBView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Sized from the display metrics StepsApp read for the configured w411dp-h891dp-xxhdpi
        // device, so the picture covers the whole screen.
        BitmapHolder surface = new BitmapHolder(Bitmap.createBitmap(StepsApp.displayWidthPx, StepsApp.displayHeightPx, Bitmap.Config.ARGB_8888));
        mBView.mBThread thread = mBView.getThread();
        thread.holder = thread.surfaceHolder = surface;

        view.surfaceCreated(surface);
        view.surfaceChanged(surface, PixelFormat.RGBA_8888, StepsApp.displayWidthPx, StepsApp.displayHeightPx);
        // Real time for the drawing thread to render frames into the bitmap.
        Thread.sleep(1000);
        // Pausing first runs MainActivity.onPause, which calls doPause on the thread before the
        // surface is destroyed.
        controller.pause();
        view.surfaceDestroyed(surface);

        // Relative to the working directory, which under Maven is the project folder.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            surface.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
