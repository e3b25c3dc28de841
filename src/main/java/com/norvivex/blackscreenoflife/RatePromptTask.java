/*
 * Decides off the UI thread whether to show the rate dialog, then shows it on the UI thread.
 * Nothing happens once the app is rated. The first run only records a first-enabled date. Later
 * runs prompt once at least 5 days have passed since that date and the dialog has no last-shown
 * date or one at least 3 days old. The decision passes from doInBackground to onPostExecute
 * through shouldShowRatePrompt.
 */
package com.norvivex.blackscreenoflife;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

public final class RatePromptTask extends AsyncTask {
    final MainActivity mainActivity;
    @Override
    protected final Object doInBackground(Object[] params) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (!settings.getBoolean(this.context.getString(R.string.prefAppAlreadyRated), false)) {
            String firstEnabledDate = settings.getString(this.context.getString(R.string.prefFirstEnabledDate), null);
            // The first run only stores today's date and returns without prompting, so the
            // earliest prompt comes on a later run.
            if (firstEnabledDate == null) {
                // App wasn't enabled before, so just store the current date for now.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(mainActivity.getString(R.string.prefFirstEnabledDate), AppUtils.currentDate());
                editor.apply();
            } else {
                // For example, if daysBetween reports 5 for the stored first date, the last-shown
                // check follows; if it reports 4, nothing is shown.
                if (AppUtils.daysBetween(AppUtils.currentDate(), firstEnabledDate) >= 5) {
                    // 5 days passed since the app was first enabled, so we should prompt the user to rate the app...
                    String rateDialogLastShownDate = settings.getString(this.context.getString(R.string.prefRateDialogLastShownDate), null);
                    // A null last-shown date means no later click has been stored yet, so the
                    // prompt is due at once. After a later click it comes back once daysBetween
                    // reports 3 or more.
                    if (rateDialogLastShownDate == null || AppUtils.daysBetween(AppUtils.currentDate(), rateDialogLastShownDate) >= 3) {
                        // The rate dialog wasn't shown in the last 3 days...
                        shouldShowRatePrompt = true;
                    }
                }
            }
        }
        // The decision travels in shouldShowRatePrompt rather than in the return value.
        return null;
    }
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (shouldShowRatePrompt) {
            // Show the rate dialog...
            MainActivity.showRateDialog(mainActivity);
        }
    }

    public RatePromptTask(MainActivity mainActivity, Context context) {
        this.mainActivity = mainActivity;
        this.context = context;
    }

    private Context context;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI
     * thread.
     */
    private boolean shouldShowRatePrompt = false;
}
