/*
 * Starts the ad flow when the watch ad button is clicked, by calling watchAd on the main activity,
 * the same method MainAdListener calls once an ad has loaded.
 */
package com.norvivex.blackscreenoflife;

import android.view.View;

final class MainClickListener implements View.OnClickListener {
    /**
     * This is the listener for the watch ad button.
     */
    final MainActivity mainActivity;
    @Override
    public final void onClick(View v) {
        mainActivity.watchAd();
    }
    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    MainClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
