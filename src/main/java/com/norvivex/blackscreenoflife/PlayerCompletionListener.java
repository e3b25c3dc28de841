/*
 * Cleans up after a MediaPlayer finishes. It abandons the audio focus held by the given focus
 * listener through the service's AudioManager, then resets and releases the player.
 */
package com.norvivex.blackscreenoflife;

import android.media.AudioManager;
import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * This is the listener for the completion of playback.
     */
    final ScreenOffService service;
    final AudioManager.OnAudioFocusChangeListener focusListener;
    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.service.audioManager.abandonAudioFocus(this.focusListener);
        // reset returns the player to idle before release frees it, and the player must not be
        // used after this callback.
        mp.reset();
        mp.release();
    }

    /**
     * Constructor of the class.
     * @param service A reference to the service.
     * @param focusListener The audio focus listener to abandon.
     */
    PlayerCompletionListener(ScreenOffService service, AudioManager.OnAudioFocusChangeListener focusListener) {
        this.service = service;
        this.focusListener = focusListener;
    }
}
