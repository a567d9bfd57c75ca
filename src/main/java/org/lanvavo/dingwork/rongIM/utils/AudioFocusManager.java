/*
 * Requests and releases transient audio focus on the ring stream, with itself as the focus
 * listener.
 */
package org.lanvavo.dingwork.rongIM.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager mAudioManager;

    public AudioFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        // Uses the ring stream with transient gain, so another app's playback is expected to
        // resume once focus is abandoned.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_RING,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus(){
        // Releases focus for this same listener, so it must be called on the instance that made
        // the request.
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }
}
