/*
 * Handles the rate now button. It marks the app as rated, which stops RatePromptTask from
 * prompting, closes the dialog, and opens this app's store page with a market URI view intent.
 */
package com.norvivex.blackscreenoflife;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

final class RateNowClickListener implements DialogInterface.OnClickListener {
    /** 
     * Click listener for the rate now button.
     */
    final MainActivity mainActivity;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mark app as rated...
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(mainActivity.getString(R.string.prefAppAlreadyRated), true);
        editor.apply();
        // The flag is applied before the store is opened, so it stays stored even if starting the
        // activity throws.
        dialog.dismiss();

        // Start the activity...
        String appPackageName = mainActivity.getPackageName();
        // The page is chosen by the running package name rather than a fixed id.
        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }
    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    RateNowClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
