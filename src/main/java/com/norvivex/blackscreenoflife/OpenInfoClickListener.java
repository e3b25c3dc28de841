/*
 * Opens InfoActivity when the info button is clicked, using an explicit intent aimed at that
 * class. The main activity is not finished, so it stays beneath the new screen.
 */
package com.norvivex.blackscreenoflife;

import android.content.Intent;
import android.view.View;

final class OpenInfoClickListener implements View.OnClickListener {
    /**
     * Click listener for the info button.
     */
    final MainActivity mainActivity;
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(mainActivity, InfoActivity.class);
        mainActivity.startActivity(intent);
        return;
    }

    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    OpenInfoClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
