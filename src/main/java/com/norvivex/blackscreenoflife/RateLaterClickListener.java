/*
 * Handles the later button of the rate dialog. It closes the dialog and stores today's date as the
 * last shown date, which RatePromptTask uses to wait at least three days before prompting again.
 */
package com.norvivex.blackscreenoflife;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class RateLaterClickListener implements DialogInterface.OnClickListener {
    /** 
     * Click listener for the rate later button.
     */
    final MainActivity mainActivity;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Update the last shown date...
        dialog.dismiss();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor editor = settings.edit();
        // The already-rated flag is left untouched, so the prompt can come back later.
        editor.putString(mainActivity.getString(R.string.prefRateDialogLastShownDate), AppUtils.currentDate());
        editor.apply();
    }
    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    RateLaterClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
