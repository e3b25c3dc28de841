/*
 * Handles the never button of the rate dialog. It stores the already-rated flag in the default
 * shared preferences, which stops RatePromptTask from prompting again, then closes the dialog.
 */
package com.norvivex.blackscreenoflife;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class NeverRateClickListener implements DialogInterface.OnClickListener {
    /** 
     * Click listener for the never rate button.
     */
    final MainActivity mainActivity;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mark app as rated...
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(mainActivity.getString(R.string.prefAppAlreadyRated), true);
        // apply writes to disk asynchronously, so the click does not wait for storage.
        editor.apply();
        dialog.dismiss();
    }
    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    NeverRateClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
