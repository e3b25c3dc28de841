/*
 * Positive-button handler for the premium thanks dialog. It only dismisses the dialog and ignores
 * which button was pressed.
 */
package com.norvivex.blackscreenoflife;

import android.content.DialogInterface;

final class ThanksDismissListener implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;

    ThanksDismissListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
