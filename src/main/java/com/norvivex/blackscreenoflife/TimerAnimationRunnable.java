/*
 * Animates the timer icon in the overlay in three frames, half a second apart. Each step sets one
 * drawable and posts the next step, and step 3 ends the chain. OverlayAddRunnable starts the chain
 * at step 1.
 */
package com.norvivex.blackscreenoflife;

import android.os.Handler;
import android.widget.ImageView;

final class TimerAnimationRunnable implements Runnable {
    /**
     * This is the logic for the timer animation.
     */
    final ScreenOffService service;
    @Override
    public final void run() {
        // overlayLock is held while overlayView is read and updated. If overlayView is null or has
        // no imageViewTimer, no next step is posted and the chain stops.
        synchronized (service.overlayLock) {
            if (service.overlayView != null) {
                ImageView timerImageView = (ImageView)service.overlayView.findViewById(R.id.imageViewTimer);
                if (timerImageView != null) {
                    // We have an overlay!
                    switch (this.step) {
                        // Counting from the overlay being added, step 1 runs at 500 ms, step 2 at
                        // 1000 ms and step 3 at 1500 ms.
                        case 1:
                            timerImageView.setBackgroundResource(R.drawable.timer1);
                            new Handler().postDelayed(new TimerAnimationRunnable(service, 2), 500);
                            break;
                        case 2:
                            timerImageView.setBackgroundResource(R.drawable.timer2);
                            new Handler().postDelayed(new TimerAnimationRunnable(service, 3), 500);
                            break;
                        // Any step other than 1, 2 or 3 draws nothing and posts nothing.
                        case 3:
                            timerImageView.setBackgroundResource(R.drawable.timer3);
                            break;
                    }
                }
            }
            return;
        }
    }
    /**
     * Constructs an animation runnable with the given service.
     * @param service A reference to the service.
     * @param step The animation step, starting from one.
     */
    public TimerAnimationRunnable(ScreenOffService service, int step) {
        this.service = service;
        this.step = step;
    }
    int step;
}
