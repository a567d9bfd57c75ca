// Stand-in for the ExoMedia library (not served here): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

/** Told when a seek has finished. */
public interface OnSeekCompletionListener {
    void onSeekComplete();
}
