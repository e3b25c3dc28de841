package com.norvivex.blackscreenoflife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Host.bindPlayBilling();
        preferences = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    @Test
    public void mainScreenWithSensorWritesDefaultsOnce() {
        Host.declareProximitySensor();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoadingAd).getVisibility());
        assertEquals("Watch an ad", ((TextView) activity.findViewById(R.id.buttonWatchAd)).getText().toString());
        assertFalse(preferences.getBoolean("prefIsFirstRun", true));
        assertTrue(preferences.getBoolean("prefWarningSound", false));
        assertEquals(0, preferences.getLong("prefScreenOffTime", -1));
    }

    @Test
    public void mainScreenWithoutSensorShowsOnlyTheFallback() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.findViewById(R.id.imageViewStatus));
        assertTrue(preferences.getBoolean("prefIsFirstRun", true));
    }
}
