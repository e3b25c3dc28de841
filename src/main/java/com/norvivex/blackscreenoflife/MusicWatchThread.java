/*
 * Polls the audio manager every 10 seconds for as long as the service's wake lock is held. It
 * tracks whether music has played and when the current silence began. Once music has played and
 * then stayed silent for at least 30 seconds, it removes the overlay and shows the warning.
 * Interrupting the thread ends it.
 */
package com.norvivex.blackscreenoflife;

final class MusicWatchThread extends Thread {
    /**
     * This is the thread which watches the playback of music.
     * When music was playing and has stopped for 30 seconds, the warning will be displayed.
     */
    final ScreenOffService service;
    boolean musicWasActive;
    long silenceStartMillis;

    @Override
    public final void run() {
        try {
            // The condition is checked only between sleeps, so the thread can outlive the released
            // lock by up to 10 seconds.
            while (this.service.wakeLock.isHeld()) {
                Thread.sleep(10000); // Check music state every 10 seconds
                if (this.service.audioManager.isMusicActive()) {
                    musicWasActive = true;
                    // A value of -1 marks that no silence is in progress, so music playing again
                    // restarts the count.
                    silenceStartMillis = -1;
                } else {
                    if(silenceStartMillis < 0) {
                        silenceStartMillis = System.currentTimeMillis();
                    }
                    long silenceTime = System.currentTimeMillis() - silenceStartMillis;
                    // The first silent poll sets the start, and the next three see 10, 20 and 30
                    // s, so the fourth silent poll warns. The start is not reset afterwards, so
                    // every later silent poll warns again.
                    if (musicWasActive && silenceTime >= 30000) {
                        // 30 seconds pause, warn the user now...
                        this.service.removeOverlay();
                        this.service.showWarning();
                    }
                }
            }
        } catch (InterruptedException e) {
            // Thread was interrupted, just abort silently...
            return;
        }
    }
    /**
     * Constructor of the class.
     * @param service A reference to the service.
     */
    MusicWatchThread(ScreenOffService service) {
        super();
        this.service = service;
        this.musicWasActive = false;
        this.silenceStartMillis = -1;
    }
}
