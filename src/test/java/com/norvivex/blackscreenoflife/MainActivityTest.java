package com.norvivex.blackscreenoflife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Default preferences of the application, the same store the activity writes.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Host.bindPlayBilling();
        preferences = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // AsyncTask work then runs at once on the calling thread, so its results land without a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Declares the sensor first; without it the activity shows only the fallback screen.
     */
    private MainActivity launch() {
        Host.declareProximitySensor();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the message of the latest dialog; RatePromptTest reuses it, and it throws
     * NullPointerException if no dialog has been shown.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Sends a down and an up at the same point with zero event times, then drains the main looper
     * so any click work the view posts runs.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replaces the whole running-service list: true lists only ScreenOffService, false empties it.
     */
    private static void setServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(Host.app(), ScreenOffService.class);
        shadowOf((ActivityManager) Host.app().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    @Test
    public void mainScreenWithSensorWritesDefaultsOnce() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoadingAd).getVisibility());
        assertEquals("Watch an ad", ((TextView) activity.findViewById(R.id.buttonWatchAd)).getText().toString());
        // The read falls back to true, so false proves the first run wrote the flag.
        assertFalse(preferences.getBoolean("prefIsFirstRun", true));
        assertTrue(preferences.getBoolean("prefWarningSound", false));
        // 0 differs from the -1 fallback, so a default was written, not merely left absent.
        assertEquals(0, preferences.getLong("prefScreenOffTime", -1));
    }

    @Test
    public void mainScreenWithoutSensorShowsOnlyTheFallback() {
        // No sensor is declared here, unlike launch().
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fallback layout has no status image, and prefIsFirstRun still reads its true
        // fallback, so first-run defaults were not written.
        assertNull(activity.findViewById(R.id.imageViewStatus));
        assertTrue(preferences.getBoolean("prefIsFirstRun", true));
    }

    @Test
    public void tapOnTheStatusImageTogglesTheService() {
        MainActivity activity = launch();
        View status = activity.statusImage;
        // Clears services started during launch, so the reads below see only what the taps start.
        shadowOf(Host.app()).clearStartedServices();
        // A transparent corner of the round icon is no button.
        tap(status, 1, 1);
        assertNull(shadowOf(Host.app()).getNextStartedService());

        // A tap at the centre, with the service not listed as running, starts it and shows the
        // first-enable dialog.
        tap(status, status.getWidth() / 2f, status.getHeight() / 2f);
        assertEquals(ScreenOffService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        Dialog firstEnable = ShadowDialog.getLatestDialog();
        assertEquals(Host.app().getString(R.string.dialogFirstEnableMessage), dialogMessage());
        // The rate check ran and stored the first enable.
        assertEquals(AppUtils.currentDate(), preferences.getString("prefFirstEnabledDate", null));

        // The icon follows the faked list, not the start above, so the list is set before
        // updateStatusIcon reads it.
        setServiceRunning(true);
        activity.updateStatusIcon();
        assertEquals(R.drawable.ic_status_enabled, shadowOf(activity.statusImage.getDrawable()).getCreatedFromResId());
        // With the service listed as running, the same tap stops it instead.
        tap(status, status.getWidth() / 2f, status.getHeight() / 2f);
        assertEquals(ScreenOffService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());

        setServiceRunning(false);
        // A second enable shows no new dialog, since the latest is still the first-enable one, and
        // the icon reads disabled because the list was emptied.
        tap(status, status.getWidth() / 2f, status.getHeight() / 2f);
        assertSame(firstEnable, ShadowDialog.getLatestDialog());
        assertEquals(R.drawable.ic_status_disabled, shadowOf(activity.statusImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void watchingAnAdResetsTheAppState() {
        // Seeds a set ad flag and a used screen-off time that the ad flow must clear.
        preferences.edit().putBoolean("prefAppFlag", true).putLong("prefScreenOffTime", 5000).commit();
        MainActivity activity = launch();
        // The click swaps to the loading layout at once; the rest of the flow runs only when the
        // main looper is drained.
        activity.findViewById(R.id.buttonWatchAd).performClick();
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());

        // Once the posted work runs, the main layout returns, and the flag and the screen-off time
        // are reset, with 0 rather than the -1 fallback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertFalse(preferences.getBoolean("prefAppFlag", true));
        assertEquals(0, preferences.getLong("prefScreenOffTime", -1));
    }

    @Test
    public void adLoadErrorsResetTheAppStateOnlyWhenNotTheNetwork() {
        preferences.edit().putBoolean("prefAppFlag", true).commit();
        MainActivity activity = launch();
        // Built directly on the activity, so error codes can be fed in without an ad server.
        MainAdListener adListener = new MainAdListener(activity);

        // A network error shows only the internet message; the flag seeded before launch stays
        // true.
        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        assertEquals(Host.app().getString(R.string.dialogAdInternetErrorMessage), dialogMessage());
        assertTrue(preferences.getBoolean("prefAppFlag", false));

        // Any other code, here no fill, shows the general message, clears the flag and returns to
        // the main layout.
        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(Host.app().getString(R.string.dialogAdErrorMessage), dialogMessage());
        assertFalse(preferences.getBoolean("prefAppFlag", true));
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }

    @Test
    public void premiumReadsAsUnpaidFromPlayBilling() throws InterruptedException {
        // A stored premium flag makes the button read Premium, and its click shows the thanks
        // dialog instead of the ad flow.
        AppUtils.storePremium(Host.app(), true);
        MainActivity activity = launch();
        TextView button = activity.findViewById(R.id.buttonWatchAd);
        assertEquals("Premium", button.getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(Host.app().getString(R.string.dialogThanksPremiumMessage), dialogMessage());

        Host.idleUntil(() -> !AppUtils.isPremium(Host.app()));
        assertFalse(activity.premium);
    }

    @Test
    public void stopExtraStopsTheService() {
        Host.declareProximitySensor();
        // The extra stops the service during setup, and the icon then reads disabled.
        Intent intent = new Intent(Host.app(), MainActivity.class).putExtra("intentStopBSoL", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(ScreenOffService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_status_disabled, shadowOf(activity.statusImage.getDrawable()).getCreatedFromResId());
    }
}
