/*
 * Shows the black screen for one scheduled request. It acts only if its token still equals the
 * service's current token and no ad is owed. It then records the off time and covers the display
 * with a black overlay window, or holds the wake lock when overlays are not permitted. Finally it
 * restarts the music watch thread. A runnable whose token is outdated does nothing, so a newer
 * request voids older queued ones without unposting them.
 */
package com.norvivex.blackscreenoflife;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.widget.LinearLayout;

final class BlackScreenRunnable implements Runnable {
    /**
     * This is the runnable which displays the black screen.
     */
    final ScreenOffService service;
    @Override
    public final void run() {
        boolean currentTokenMatches;
        // currentToken is read under tokenLock because other code changes it; this runnable
        // compares it with the token it was created with.
        synchronized (this.service.tokenLock) {
            currentTokenMatches = (this.token == this.service.currentToken);
        }
        // needsAd blocks the whole step, including the off time, the black layer and the music
        // watch restart.
        if (currentTokenMatches && !this.service.needsAd) {
            // Store the time when the screen got turned off...
            this.service.screenOffTimeMillis = System.currentTimeMillis();

            // Without permission to draw overlays the black layer cannot be added, so the else
            // branch falls back to holding the wake lock.
            if (AppUtils.canDrawOverlays(this.service)) {
                // Remove the previous black layout if one exists...
                this.service.removeBlackLayout();
                // Add a black layer to the screen...
                synchronized (this.service.blackLayerLock) {
                    // The view is stored on the service rather than in a local, so later code that
                    // reads service.blackLayout finds the layer added here.
                    this.service.blackLayout = new LinearLayout(this.service);
                    this.service.blackLayout.setBackgroundColor(Color.BLACK);
                    int layerWidth = 1024;
                    int layerHeight = 1024;
                    int flags =
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        layerWidth,
                        layerHeight,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        flags,
                        PixelFormat.TRANSLUCENT);
                    // A window brightness of 0 asks for the lowest backlight while this window is
                    // shown, on top of drawing black.
                    params.screenBrightness = 0;
                    WindowManager windowManager = (WindowManager)this.service.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.addView(this.service.blackLayout, params);
                    // When the warning is not allowed, the overlay is added at once,
                    // synchronously, with this same token and while blackLayerLock is still held,
                    // instead of being posted.
                    if(!AppUtils.isWarningAllowed(this.service)) {
                        // Add the overlay to cover the screen...
                        new OverlayAddRunnable(this.service, this.token).run();
                    }
                }
            } else {
                // We can't display the black screen, acquire the wake lock instead...
                if (!this.service.wakeLock.isHeld()) this.service.wakeLock.acquire();
            }
            // Start to watch over the media player...
            this.service.resetMusicWatch();
            // The previous watcher is interrupted before a new one is made, so only the latest
            // thread keeps polling; an interrupt makes MusicWatchThread return.
            if (this.service.musicWatchThread != null) this.service.musicWatchThread.interrupt();
            this.service.musicWatchThread = new MusicWatchThread(this.service);
            this.service.musicWatchThread.start();
        }
        return;
    }

    /**
     * Creates a runnable which displays the {@code blackLayout} layer.
     * @param service A reference to the service.
     * @param token The token.
     */
    public BlackScreenRunnable(ScreenOffService service, int token) {
        this.service = service;
        this.token = token;
    }
    private int token;
}
