/*
 * Puts a full-screen text overlay on top of everything for one token. It quits when the token is
 * outdated and otherwise removes any old overlay. It then inflates either the watch-ad layout or
 * the warning layout, depending on needsAd, applies the service typeface and adds the view as a
 * system alert window. Half a second later it starts the three-step timer animation. The view is
 * created and added while overlayLock is held, the same lock TimerAnimationRunnable takes before
 * reading overlayView.
 */
package com.norvivex.blackscreenoflife;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

final class OverlayAddRunnable implements Runnable {
    /**
     * This is the runnable which adds the overlay to the window manager.
     */
    final ScreenOffService service;
    @Override
    public final void run() {
        // First, check if this is still the latest overlay...
        boolean currentTokenMatches;
        synchronized (this.service.tokenLock) {
            currentTokenMatches = (this.token == this.service.currentToken);
        }
        // An outdated token means a newer request has replaced this one, so the current overlay is
        // neither removed nor replaced.
        if (!currentTokenMatches) return;

        // Remove the overlay so we can add a new one...
        this.service.removeOverlay();
        // Initialize overlay's view...
        LayoutInflater inflater = (LayoutInflater)this.service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Create an overlay...
        synchronized (this.service.overlayLock) {
            // Bind view to overlay...
            if (this.service.needsAd) {
                // Inflating with a null parent gives a view with no layout parent, which the
                // window manager then holds once it is added.
                this.service.overlayView = inflater.inflate(R.layout.overlay_need_to_watch_ad, null);
                // bindWatchAdButton is called only after overlayView already holds the new view.
                this.service.bindWatchAdButton();
            } else {
                this.service.overlayView = inflater.inflate(R.layout.overlay_warning, null);
            }
            // Associate the label with the custom font...
            TextView label = (TextView)this.service.overlayView.findViewById(R.id.textView);
            // Both layouts need a TextView with id textView; otherwise findViewById returns null
            // and setTypeface throws.
            label.setTypeface(this.service.typeface);
            // Define layout parameters for overlay...
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                0,
                PixelFormat.TRANSLUCENT);
            // Add overlay to the window manager...
            final WindowManager windowManager = (WindowManager)this.service.getSystemService(Context.WINDOW_SERVICE);
            // With flags 0 this window stays focusable and touchable, unlike the black layer, so
            // taps reach the overlay's views.
            windowManager.addView(this.service.overlayView, params);
        }
        // Start animating the timer icon...
        new Handler().postDelayed(new TimerAnimationRunnable(this.service, 1), 500);
    }
    /**
     * Creates a runnable which adds the overlay to the window manager.
     * @param service A reference to the service.
     * @param token The overlay token.
     */
    public OverlayAddRunnable(ScreenOffService service, int token) {
        this.service = service;
        this.token = token;
    }
    private int token;
}
