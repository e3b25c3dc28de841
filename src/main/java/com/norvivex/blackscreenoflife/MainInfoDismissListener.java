/*
 * Closes the info dialog when its button is pressed, whatever button index arrives in which. It
 * changes no other state.
 */
package com.norvivex.blackscreenoflife;

import android.content.DialogInterface;

final class MainInfoDismissListener implements DialogInterface.OnClickListener {
    /**
     * Click listener for the dismiss button of the info dialog.
     */
    final MainActivity mainActivity;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    MainInfoDismissListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
