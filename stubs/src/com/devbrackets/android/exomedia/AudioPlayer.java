// Stand-in for the ExoMedia library (not served here): only the members this app calls.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

/**
 * Plays audio from a Uri. Here it hands on to the platform MediaPlayer. The listeners may be set
 * before or after prepareAsync(); they are read when the player calls back.
 */
public class AudioPlayer {
    private final Context context;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private float playbackSpeed = 1f;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompletionListener seekCompletionListener;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekCompletionListener != null) {
                    seekCompletionListener.onSeekComplete();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                return errorListener != null
                        && errorListener.onError(new Exception("MediaPlayer error " + what + ", " + extra));
            }
        });
    }

    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void setDataSource(Uri uri) {
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
    }

    public void prepareAsync() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
    }

    /** Returns false where the platform cannot change the speed (before Android 6.0). */
    public boolean setPlaybackSpeed(float speed) {
        // The library's default ExoPlayer-backed player can change the speed on these versions
        // too; this stub answers like the library's platform-player fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        playbackSpeed = speed;
        if (prepared) {
            applySpeed();
        }
        return true;
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean wasPlaying = mediaPlayer.isPlaying();
            // Only the speed is set; the player keeps its other settings (pitch and the like).
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
            // Setting a speed starts a paused player; keep it paused.
            if (!wasPlaying) {
                mediaPlayer.pause();
            }
        }
    }

    public void start() {
        // A start() before preparing is dropped here, whereas the library's ExoPlayer-backed
        // player remembers it and begins playing once prepared.
        if (!prepared) return;
        mediaPlayer.start();
        if (playbackSpeed != 1f) {
            applySpeed();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void reset() {
        prepared = false;
        mediaPlayer.reset();
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long milliSeconds) {
        if (prepared) {
            mediaPlayer.seekTo((int) milliSeconds);
        }
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        seekCompletionListener = listener;
    }
}
