/*
 * Turns touches on the status image into a toggle of the service. It hit-tests against the image's
 * pixels, so only the opaque parts of the picture act as a button. The down event is claimed so
 * that the up event is delivered. On the up event the view's drawing cache is turned into a
 * bitmap, and the alpha at the touch point decides.
 */
package com.norvivex.blackscreenoflife;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class MainTouchListener implements View.OnTouchListener {
    /**
     * Touch listener for the screen area.
     */
    final MainActivity mainActivity;
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        int eventAction = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // User pressed button, do nothing...
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                // The drawing cache is enabled only long enough to build the bitmap, then disabled
                // again.
                mainActivity.statusImage.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(mainActivity.statusImage.getDrawingCache());
                mainActivity.statusImage.setDrawingCacheEnabled(false);
                // A point outside the bitmap, such as a finger released past its right edge at x
                // equal to the width, skips the toggle instead of making getPixel throw.
                if (x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                    int pixel = bitmap.getPixel(x, y);
                    // Any alpha above 0 counts, so even faint edges of the button toggle the
                    // service, while fully transparent pixels do not.
                    if (Color.alpha(pixel) > 0) {
                        // Button was pressed
                        MainActivity.toggleService(mainActivity);
                    }
                }
                break;
            default:
                // We don't need any other states
                break;
        }
        // Returns true only for ACTION_DOWN; claiming the down event is what makes the view
        // receive the rest of the gesture, including ACTION_UP.
        return handled;
    }
    /**
     * Constructs a listener for touch events on the screen area.
     * @param mainActivity A reference to the main activity.
     */
    MainTouchListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
