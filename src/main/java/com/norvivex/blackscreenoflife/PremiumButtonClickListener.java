/*
 * Shows a thanks dialog when the premium button is clicked; it starts no purchase and changes no
 * stored state.
 */
package com.norvivex.blackscreenoflife;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class PremiumButtonClickListener implements View.OnClickListener {
    /** 
     * Click listener for the premium button.
     */
    final MainActivity mainActivity;
    @Override
    public final void onClick(View v) {
        /*
         * Since we already own premium, just show a nice dialog...
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        // The single positive button gets a ThanksDialogDismissListener, which only dismisses the
        // dialog; the calls chain because each builder method returns the builder.
        builder.setMessage(R.string.dialogThanksPremiumMessage).setPositiveButton(R.string.dialogThanksPremiumButton, new ThanksDialogDismissListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    PremiumButtonClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
