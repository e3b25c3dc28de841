/*
 * Reacts to audio focus changes for the service. A permanent loss makes it abandon focus through
 * the service's AudioManager, and every other change is ignored.
 */
package com.norvivex.blackscreenoflife;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * This is the listener for audio focus.
     */
    final ScreenOffService service;
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Only a permanent loss gives up the focus
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Abandoning with this same listener object releases the request made with it,
                // while the transient and duck cases leave that request in place.
                this.service.audioManager.abandonAudioFocus(this);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
        return;
    }
    /**
     * Constructor of the class.
     * @param service A reference to the service.
     */
    AudioFocusListener(ScreenOffService service) {
        this.service = service;
    }
}
