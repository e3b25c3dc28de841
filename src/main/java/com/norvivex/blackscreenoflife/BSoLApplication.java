/*
 * Configures Calligraphy once, when the process starts and before any activity exists, so every
 * activity whose context is wrapped gets the bundled DejaVu Sans font.
 */
package com.norvivex.blackscreenoflife;

import android.app.Application;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets Calligraphy's default font, which the activities' wrapped contexts apply.
 */
public class BSoLApplication extends Application {
    /** This source has no release ad unit, so the ad SDK's test unit is used. */
    static boolean isRelease = false;
    /** The font copy in assets, used by Calligraphy and by the service's overlay. */
    static final String FONT_PATH = "fonts/DejaVuSans.ttf";

    @Override
    public void onCreate() {
        super.onCreate();
        // setFontAttrId lets a view's fontPath attribute choose a font other than this default.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(FONT_PATH)
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
