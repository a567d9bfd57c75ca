// Stand-in for the ExoMedia library (not served here): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

/** Told when the media is prepared and can start. */
public interface OnPreparedListener {
    void onPrepared();
}
