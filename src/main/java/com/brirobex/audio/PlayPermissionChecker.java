package com.brirobex.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for audio focus before the service plays. Playback is refused while another
 * app (a call, for instance) holds the focus; release gives the focus back.
 */
public class PlayPermissionChecker {
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public PlayPermissionChecker(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean canPlay() {
        if (audioManager == null) {
            return true;
        }
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void release() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
