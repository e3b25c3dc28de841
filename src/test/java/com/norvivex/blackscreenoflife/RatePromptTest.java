package com.norvivex.blackscreenoflife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private SharedPreferences preferences;
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.bindPlayBilling();
        Host.declareProximitySensor();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        preferences = PreferenceManager.getDefaultSharedPreferences(Host.app());
        preferences.edit().putBoolean("prefIsFirstEnabled", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * LocalDate.toString gives yyyy-MM-dd text, the form that the date preferences hold.
     */
    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).toString();
    }

    /** Enables the service as the status tap does, and returns the rate dialog if it shows. */
    private AlertDialog enable() {
        Dialog before = ShadowDialog.getLatestDialog();
        MainActivity.toggleService(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is new since the call and still showing, so an older or at
        // once dismissed dialog gives null; the cast expects a support AlertDialog.
        return latest != before && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** Enables the service and picks a button of the rate dialog that shows. */
    private void click(int button) {
        // enable() returns null when no dialog shows, so this throws NullPointerException unless
        // the rate rule fires.
        enable().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptRules() {
        // A first enable 4 days ago is too soon and 5 is enough; then a last showing 2 days ago
        // still blocks the prompt, while 3 days ago lets it show.
        preferences.edit().putString("prefFirstEnabledDate", daysAgo(4)).commit();
        assertEquals(null, enable());
        preferences.edit().putString("prefFirstEnabledDate", daysAgo(5)).commit();
        preferences.edit().putString("prefRateDialogLastShownDate", daysAgo(2)).commit();
        assertEquals(null, enable());
        preferences.edit().putString("prefRateDialogLastShownDate", daysAgo(3)).commit();
        AlertDialog dialog = enable();
        assertEquals(Host.app().getString(R.string.dialogRateMessage), MainActivityTest.dialogMessage());
        // Dismissed so it no longer counts as showing; prefAppAlreadyRated true then blocks the
        // prompt even though both dates pass.
        dialog.dismiss();
        preferences.edit().putBoolean("prefAppAlreadyRated", true).commit();
        assertEquals(null, enable());
    }

    @Test
    public void rateButtonsStoreTheChoice() {
        // 30 days clears the wait after the first enable, and no last-shown date is stored yet.
        preferences.edit().putString("prefFirstEnabledDate", daysAgo(30)).commit();
        // Neutral records today as the last showing and leaves the rated flag false.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(AppUtils.currentDate(), preferences.getString("prefRateDialogLastShownDate", null));
        assertFalse(preferences.getBoolean("prefAppAlreadyRated", false));

        // Removing the last-shown date lets the prompt show again at once.
        preferences.edit().remove("prefRateDialogLastShownDate").commit();
        // Negative marks the app as rated.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(preferences.getBoolean("prefAppAlreadyRated", false));

        preferences.edit().putBoolean("prefAppAlreadyRated", false).commit();
        // Positive marks it rated and opens this package's store page.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(preferences.getBoolean("prefAppAlreadyRated", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.norvivex.blackscreenoflife", store.getDataString());
    }
}
