/*
 * Click handler installed once premium is owned. It does nothing and returns true, so the click
 * counts as handled.
 */
package com.norvivex.blackscreenoflife;

import android.preference.Preference;

final class BuyPremiumClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    BuyPremiumClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
