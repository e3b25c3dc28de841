/*
 * Starts the purchase setup when the premium preference is clicked, by calling
 * SettingsActivity.setupPurchaseHelper. It returns true to mark the click as handled, so no
 * default preference action follows.
 */
package com.norvivex.blackscreenoflife;

import android.preference.Preference;

final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener{
    /**
     * This is the listener for the preference.
     */
    final SettingsActivity settingsActivity;
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.setupPurchaseHelper(settingsActivity);
        return true;
    }

    /**
     * Constructor of the class.
     * @param settingsActivity A reference to the settings activity.
     */
    SettingsPreferenceClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
}
