// Stand-in for the ExoMedia library (not served here): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

/** Told when playback fails; returns true when the error was handled. */
public interface OnErrorListener {
    boolean onError(Exception e);
}
