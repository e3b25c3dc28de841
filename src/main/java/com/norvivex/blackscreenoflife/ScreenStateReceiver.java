/*
 * Reacts to screen on and off broadcasts for the service, cancelling pending callbacks first in
 * both cases. Screen off also stops sensor updates, shows the warning and removes the overlay.
 * Screen on registers the service again as the listener for its sensor at normal delay. Any other
 * action is ignored.
 */
package com.norvivex.blackscreenoflife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

final class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * This is the receiver for the screen state.
     */
    final ScreenOffService service;
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // getAction must not be null here, since equals is called on it.
        boolean isScreenOn = action.equals(Intent.ACTION_SCREEN_ON);
        boolean isScreenOff = action.equals(Intent.ACTION_SCREEN_OFF);
        if (isScreenOff) {
            // The screen is off!
            this.service.cancelPendingCallbacks();
            // With this and the registration below, the service only gets sensor events between a
            // screen-on and the next screen-off.
            this.service.sensorManager.unregisterListener(this.service);
            this.service.showWarning();
            // Hide the overlay...
            this.service.removeOverlay();
        } else if (isScreenOn) {
            // The screen is on!
            this.service.cancelPendingCallbacks();
            this.service.sensorManager.registerListener(this.service, this.service.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    /**
     * Constructor of the class.
     * @param service A reference to the service.
     */
    ScreenStateReceiver(ScreenOffService service) {
        super();
        this.service = service;
    }
}
