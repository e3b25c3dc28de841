/*
 * Closes the thanks dialog built by PremiumButtonClickListener when its button is pressed. The
 * creating listener is kept as a field, and no other state changes.
 */
package com.norvivex.blackscreenoflife;

import android.content.DialogInterface;

final class ThanksDialogDismissListener implements DialogInterface.OnClickListener {
    /** 
     * Click listener for the button of the thanks dialog.
     */
    final PremiumButtonClickListener premiumButtonClickListener;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Constructor of the class.
     * @param premiumButtonClickListener A reference to the premium button click listener which created this one.
     */
    ThanksDialogDismissListener(PremiumButtonClickListener premiumButtonClickListener) {
        this.premiumButtonClickListener = premiumButtonClickListener;
    }
}
