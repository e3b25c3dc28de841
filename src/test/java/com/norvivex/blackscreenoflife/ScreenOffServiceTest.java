/*
 * Drives ScreenOffService with a fake proximity sensor, a playable notification sound and overlay
 * permission. It checks the black layer, the wake-lock path without overlays, the watch-ad overlay
 * and the warning sound. setUp registers the sensor, gives the default notification ringtone a 100
 * ms media entry, counts each MediaPlayer created as one warning, grants overlays and starts the
 * service. proximity() feeds a reading, then moves the main looper past the black-screen delay.
 */
package com.norvivex.blackscreenoflife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffServiceTest {
    private Sensor proximity;
    private ScreenOffService service;
    /**
     * One per MediaPlayer created, which the tests read as warning sounds played.
     */
    private int warnings;

    @Before
    public void setUp() {
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 5 acts as far and 0 as near.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf((SensorManager) Host.app().getSystemService(android.content.Context.SENSOR_SERVICE)).addSensor(proximity);
        // The shadow player fails on a data source with no registered media info; this entry lasts
        // 100 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> warnings++);
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.setupService(ScreenOffService.class);
    }

    private void proximity(float value) {
        // Calls the listener directly, then advances the clock by BLACK_SCREEN_DELAY_MILLIS so
        // delayed work on the main looper runs.
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{value}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScreenOffService.BLACK_SCREEN_DELAY_MILLIS));
    }

    private static void screen(String action) {
        // Sent to the application, so receivers the service registered get it once the looper is
        // idled.
        Host.app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearBlacksOutAndFarRemovesTheLayerAndFillsTheAdGate() {
        proximity(0);
        assertNotNull(service.blackLayout);
        assertTrue(service.blackLayout.isAttachedToWindow());
        assertNull(service.overlayView);

        // Backdates the start by the free allowance, so the far reading finds it used up and sets
        // the ad flag.
        service.screenOffTimeMillis = System.currentTimeMillis() - AppUtils.FREE_SCREEN_OFF_MILLIS;
        proximity(5);
        assertNull(service.blackLayout);
        assertTrue(AppUtils.isAppFlagSet(Host.app()));
    }

    @Test
    public void withoutOverlaysNearHoldsTheWakeLock() {
        // Without overlay permission, a near reading holds the wake lock instead of drawing, and
        // far releases it.
        ShadowSettings.setCanDrawOverlays(false);
        proximity(0);
        assertNull(service.blackLayout);
        assertTrue(service.wakeLock.isHeld());
        proximity(5);
        assertFalse(service.wakeLock.isHeld());
    }

    @Test
    public void needsAdShowsTheWatchAdOverlayWhoseButtonOpensTheAd() {
        // A set ad flag makes a near reading show the watch-ad overlay, not the black layer.
        AppUtils.setAppFlag(Host.app(), true);
        proximity(0);
        assertNull(service.blackLayout);
        View overlay = service.overlayView;
        // The click removes the overlay and starts MainActivity; the test then launches that
        // started intent.
        overlay.findViewById(R.id.buttonWatchAd).performClick();
        assertNull(service.overlayView);
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // The main screen opens on the ad flow.
        Host.bindPlayBilling();
        Host.declareProximitySensor();
        // create() alone is enough for the started intent to open the loading layout.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).create().get();
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void screenOffWarnsOncePerIntervalUntilScreenOn() {
        // Screen off plays one warning at once and another after each WARNING_INTERVAL_MILLIS;
        // screen on stops them, so three more intervals add none.
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, warnings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScreenOffService.WARNING_INTERVAL_MILLIS));
        assertEquals(2, warnings);
        screen(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ScreenOffService.WARNING_INTERVAL_MILLIS));
        assertEquals(2, warnings);
    }

    @Test
    public void withTheWarningSoundOffTheOverlayWarnsInstead() {
        // With the sound off, a near reading adds a timer view to the overlay, and screen off
        // plays nothing.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("prefWarningSound", false).commit();
        proximity(0);
        assertNotNull(service.blackLayout);
        assertNotNull(service.overlayView.findViewById(R.id.imageViewTimer));
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, warnings);
    }
}
