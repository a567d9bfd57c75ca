// Stand-in for the ExoMedia library (not served here): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

/** Told when the media has played to its end. */
public interface OnCompletionListener {
    void onCompletion();
}
