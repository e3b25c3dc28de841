/*
 * Launches SettingsActivity with an explicit intent when the settings button is clicked. The main
 * activity is not finished, so going back returns to it.
 */
package com.norvivex.blackscreenoflife;

import android.content.Intent;
import android.view.View;

final class OpenSettingsClickListener implements View.OnClickListener {
    /**
     * Click listener for the settings button.
     */
    final MainActivity mainActivity;
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(mainActivity, SettingsActivity.class);
        mainActivity.startActivity(intent);
        return;
    }

    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    OpenSettingsClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
