/*
 * Runs a background service that plays course audio through one of two players and records AAC
 * audio, and reports its state through notifications, local broadcasts and preference values.
 * Playlist items go through setPlaylist, playNext and playPrevious into playVideo, which drives
 * the exomedia AudioPlayer. Single URLs ending in .aac, .m4a or .amr go from playAudio to playFile
 * and the platform MediaPlayer, and http sources there are fetched through a caching proxy. The
 * useVideoPlayer flag, set by whichever of the two ran last, picks the player that isPlaying,
 * pause, resume, seek and the progress timer act on. Clients bind and call AudioBinder;
 * notification buttons and float-view broadcasts come back through onStartCommand and
 * handleFloatAction.
 */
package com.brirobex.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.FloatPlayManager;
import org.lanvavo.dingwork.R;

import xtom.frame.util.FileUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.MiuiChecker;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;

/**
 * Implements CacheListener so the proxy cache server can report download percent for http sources
 * that playFile registers. onCreate must run before any binder call, because it builds both
 * players, the play guard and the receivers.
 */
public class AudioService extends Service implements CacheListener {
    /**
     * Built in onCreate, but onBind hands out a fresh AudioBinder each time. Every binder reaches
     * the same service fields, so either one works the same way.
     */
    private AudioBinder binder;
    /**
     * Exomedia player used for playlist items and for any URL that playAudio does not send to
     * MediaPlayer. It is nulled in onDestroy, so later getters fall back to false or 0.
     */
    private com.devbrackets.android.exomedia.AudioPlayer videoPlayer;
    /**
     * Platform player used only by playFile, for sources ending in .aac, .m4a or .amr.
     */
    private MediaPlayer mediaPlayer;
    private AacRecorder recorder;
    private ArrayList<AudioItem> playList;
    /**
     * Index into playList of the current item. Notification and getter code checks it against the
     * list size before use.
     */
    private int playIndex;
    /**
     * Last known play position in milliseconds. It is refreshed by getPosition while playing, by
     * seekToPercent and by savePlayState, and restored from preferences.
     */
    private long position;
    /**
     * Playback speed applied to the exomedia player. playAudio resets it to 1, and
     * restorePlayState turns a stored 0 into 1.
     */
    private float playbackRate;
    /**
     * Set from the "forrecording" start extra; the shown code only logs it.
     */
    private boolean forRecording = false;
    /**
     * Volatile because the recorder thread's loop reads it while main-thread calls such as
     * stopRecordingFile clear it to end that loop.
     */
    private volatile boolean recording;
    private String recordPath;
    /**
     * Advanced by 100 on each recorder-thread tick. lastSecond holds the whole second last shown
     * in the recording notification.
     */
    private int recordedMillis = 0;
    private int lastSecond = 0;
    /**
     * The progress timer and its task are always cancelled and nulled together, so at most one
     * progress task ticks at a time.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    private PendingIntent contentIntent;
    /**
     * Separate ids for the recording foreground notification, the normal play notification and the
     * media-style play notification. Close and destroy cancel the two play ids.
     */
    private int foregroundId = 100;
    private int playNotificationId = 200;
    private int mediaNotificationId = 95;
    /**
     * Set through setNotifyIntent. When false, recording ticks skip the recording notification.
     */
    private boolean notifyEnabled = true;
    private boolean active = true;
    private ScreenStateMonitor screenMonitor;
    private IntentFilter filter;
    private BroadcastReceiver floatControlReceiver;
    private DisplayImageOptions displayOptions;
    private String sourceUrl;
    private long mediaDuration;
    private String mediaTitle;
    private int mediaType;
    /**
     * canPlay is checked before playFile, playVideo and resumePlayback start anything, and release
     * is called in onDestroy.
     */
    private PlayPermissionChecker playGuard;
    /**
     * True after playVideo and false after playFile. It decides which player every state query and
     * control acts on.
     */
    private boolean useVideoPlayer;
    /**
     * Percent, from 0 to 100, that onPrepared seeks to when no explicit seek time was given.
     * seekToPercent stores it when the duration is not known yet.
     */
    private float pendingSeekPercent;
    /**
     * Static, so it is shared across service instances. It is acquired on the first recording and
     * released only in onDestroy.
     */
    static PowerManager.WakeLock wakeLock;
    private AudioController.PlayStatusListener statusListener;
    private PlaybackCallback callback;
    private CacheProgressListener cacheListener;
    /**
     * Builder for the recording notification only. It is reused so later ticks change just the
     * text.
     */
    private NotificationCompat.Builder notificationBuilder;
    final String channelId = "channel_id_10";
    final String channelName = "课程播放";
    /**
     * True from playVideo's prepareAsync until that player is prepared or reports an error.
     * hasStarted exposes it so toggle and seek logic can treat a preparing player as active.
     */
    boolean playStarted = false;

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        if(cacheListener!=null) {
            cacheListener.onCacheProgress(percentsAvailable);
        }
        Logger.logWarn("hint","onCacheAvailable percentsAvailable= "+percentsAvailable);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("audioservice","oncreate forrecording ="+forRecording);
        videoPlayer = new com.devbrackets.android.exomedia.AudioPlayer(this);
        mediaPlayer = new MediaPlayer();
        binder = new AudioBinder();
        playGuard = new PlayPermissionChecker(this);
        filter = new IntentFilter("org.lanvavo.dingwork.float.close");
        filter.addAction("org.lanvavo.dingwork.float.pause");
        filter.addAction("org.lanvavo.dingwork.float.play");
        floatControlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleFloatAction(intent);
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // handleFloatAction. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(floatControlReceiver,filter);
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.startMonitoring(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Logger.logDebug("audioservice","onScreenOn");
                // When the screen comes back on during playback, the play notification is rebuilt
                // from the current item.
                if(isPlaying()) {
                    showPlayNotify(true);
                }
            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onUserPresent() {

            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if(recording) {
            try {
                stopRecordingFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("audioservice","onDestroy");
        if(recorder!=null) {
            recorder.stopRecording();
        }
        recording = false;
        playGuard.release();
        super.onDestroy();
        if(wakeLock!=null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // Removes this service from the proxy's listeners so no cache callbacks arrive after
        // destruction.
        ProxyServerHolder.getProxy(getApplicationContext()).unregisterCacheListener(this);
        if(videoPlayer!=null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(screenMonitor!=null) {
            screenMonitor.stopMonitoring();
        }
        //save play state
        PreferenceUtil.putBoolean2(this,"audio_isPlaying",false);
        broadcastSchoolPlayStatus(false);
        stopForeground(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(playNotificationId);
        nm.cancel(mediaNotificationId);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(floatControlReceiver);
        FloatPlayManager.getInstance().closeFloatView(this);
        PreferenceUtil.putBoolean2(this,"show_school_play_float",false);
    }

    /**
     * Helper for starting the service with one of the TYPE_ action strings that onStartCommand
     * understands.
     */
    public static void startWithAction(Context context, String action) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service. Nothing is read from it
        // then.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        forRecording = intent.getBooleanExtra("forrecording",false);
        Logger.logDebug("audioservice","onStartCommand forrecording ="+forRecording);
        // The stop_record extra is handled before and apart from the action, so one intent can
        // both stop recording and change playback.
        if(intent!=null && intent.getBooleanExtra("stop_record",false)) {
            try {
                stopRecordingFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(intent!=null && intent.getAction()!=null) {
            String action = intent.getAction();
            int actionType = -1;
            switch (action) {
                case "TYPE_START_PAUSE" :
                    actionType = 2;
                    break;
                case "TYPE_NEXT" :
                    actionType = 1;
                    break;
                case "TYPE_PRE" :
                    actionType = 0;
                    break;
                case "TYPE_CLOSE" :
                    actionType = 3;
                    break;
            }
            switch (actionType) {
                case 0:
                    break;
                case 1 :
                    playNext();
                    break;
                case 2 :
                    // Resumes only when the player is neither playing nor still preparing. For
                    // example, while exomedia is preparing, playStarted is true, so the pause
                    // branch runs instead of starting a second time.
                    if (!isPlaying() && !hasStarted()) {
                        resumePlayback();
                        broadcastResume();
                        if (statusListener != null) {
                            statusListener.updatePlayStatus("resume");
                        }
                    } else {
                        pausePlayback();
                        broadcastPause();
                        if (statusListener != null) {
                            statusListener.updatePlayStatus("pause");
                        }
                    }
                    break;
                case 3 :
                    // Close tears everything down and stops the service. The status listener is
                    // told afterwards with "close".
                    closePlayback();
                    if (statusListener != null) {
                        statusListener.updatePlayStatus("close");
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles the float-view controls. Unlike the notification path in onStartCommand, it does not
     * notify statusListener.
     */
    private void handleFloatAction(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.float.close".equals(action)) {
            closePlayback();
        } else if ("org.lanvavo.dingwork.float.pause".equals(action)) {
            pausePlayback();
            broadcastPause();
        } else if ("org.lanvavo.dingwork.float.play".equals(action)) {
            resumePlayback();
            broadcastResume();
        }
    }

    /**
     * The order matters. savePlayState runs while playList and the player position are still
     * valid, stopPlayback then resets the players, and playList is cleared last. With playList
     * null, a later togglePlayback in video mode rebuilds the list from the saved preferences.
     */
    private void closePlayback() {
        broadcastStop();
        savePlayState();
        PreferenceUtil.putBoolean2(this,"audio_isPlaying",false);
        stopPlayback();
        stopForeground(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(playNotificationId);
        nm.cancel(mediaNotificationId);
        broadcastSchoolPlayStatus(false);
        stopSelf();
        //remove info
        playList = null;
        FloatPlayManager.getInstance().closeFloatView(this);
        PreferenceUtil.putBoolean2(this,"show_school_play_float",false);
    }

    /**
     * Persists every item's toJson form as a JSON array, plus the index, the position and the
     * rate, under the audio_now* preference keys. It does nothing when playList is null.
     */
    private void savePlayState() {
        if(playList!=null) {
            JSONArray jsonArray = new JSONArray();
            for (AudioItem audioItem:playList) {
                JSONObject audioJSON = audioItem.toJson();
                jsonArray.put(audioJSON);
            }
            PreferenceUtil.putString2(this,"audio_nowplayinfos",jsonArray.toString());
            PreferenceUtil.putInt2(this, "audio_nowplayindex", playIndex);
            // The position is always read from the exomedia player. After onDestroy has nulled it,
            // 0 is stored instead.
            if (videoPlayer!=null)
            {
                position = videoPlayer.getCurrentPosition();
                PreferenceUtil.putLong2(this, "audio_nowplaytime", position);
            } else
                PreferenceUtil.putLong2(this, "audio_nowplaytime", 0L);
            PreferenceUtil.putFloat2(this, "audio_nowrate", playbackRate);
        }
    }

    /**
     * Reverses savePlayState. playList is always replaced with a new list first, so it ends up
     * empty when nothing was saved, and partly filled if a JSON error stops the loop.
     */
    private void restorePlayState() {
        // restore play info
        try {
            playList = new ArrayList<>();
            String playInfoString = PreferenceUtil.getString2(this, "audio_nowplayinfos");
            if(TextUtils.isEmpty(playInfoString)){
                return;
            }
            JSONArray jsonArray = new JSONArray(playInfoString);

            if(jsonArray.length()>0) {
                int len = jsonArray.length();
                for(int i=0;i<len;i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    AudioItem newItem = new AudioItem(jo);
                    playList.add(newItem);
                }
            }
            playIndex = PreferenceUtil.getInt2(this, "audio_nowplayindex");
            position = PreferenceUtil.getLong2(this, "audio_nowplaytime");
            playbackRate = PreferenceUtil.getFloat2(this, "audio_nowrate");
            if (playbackRate==0)
                playbackRate = 1;
        } catch (JSONException e) {
            return;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return new AudioBinder();
    }

    /**
     * Expects playList to be set. It returns false when the current item is the last one; for
     * example, with 3 items and index 2, 2 + 1 >= 3. Otherwise it stops playback, moves the index
     * forward, resets position to 0 and tells the callback before starting the new item.
     */
    public boolean playNext() {
        if (playIndex + 1 >= playList.size()) {
            return false;
        }

        stopPlayback();

        playIndex += 1;
        position = 0;

        if (callback != null) {
            callback.onTrackChanged(playIndex, position);
        }
        // An item with an empty path is skipped by moving on again. The callback still hears about
        // each index passed over.
        if(TextUtils.isEmpty(playList.get(playIndex).getPath())) {
            playNext();
        }else {
            playVideo(playList.get(playIndex).getPath(), 0L);
        }
        return true;
    }

    /**
     * Creates the AAC file and starts the recorder. The counters are reset and recording is set
     * true before the counter thread starts, because that thread's loop exits at once while
     * recording is false.
     */
    private void startRecordingFile() throws Exception {
        File file = FileUtil.getAacRecordFile(getApplicationContext());
        recordPath = file.getAbsolutePath();
        recorder = new AacRecorder(recordPath);
        recorder.startRecording2();
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A full wake lock keeps the screen and CPU awake during recording. It is taken only
            // if none is held yet.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "mediaservice");
            wakeLock.acquire();
        }
        recording = true;
        recordedMillis = 0;
        lastSecond = 0;
        new Thread(recordRunnable).start();
    }

    /**
     * Returns the recorded file's length in bytes. Clearing recording ends the counter thread's
     * loop, which then sends one final message with what 2.
     */
    private long stopRecordingFile() throws IOException {
        recorder.stopRecording();
        clearRecording();
        recording = false;
        File file = new File(recordPath);
        long s = file.length();
        Logger.logWarn("AudioService","length = "+s);
        return s;
    }

    /**
     * Plays through MediaPlayer. Before starting, it removes the play notifications and the float
     * view, and this path never posts a play notification itself. Http sources are played through
     * the proxy URL with asynchronous preparation, and other sources are prepared synchronously.
     */
    private void playFile(String source, long seekTime) {
        useVideoPlayer = false;
        if (videoPlayer.isPlaying() || mediaPlayer.isPlaying()) {
            stopPlayback();
        }
        mediaPlayer.reset();

        //clear status bar
        stopForeground(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(playNotificationId);
        nm.cancel(mediaNotificationId);
        FloatPlayManager.getInstance().closeFloatView(this);
        PreferenceUtil.putBoolean2(this,"show_school_play_float",false);

        // The guard is checked after the reset and notification cleanup, so a refused play still
        // leaves everything stopped.
        if (!playGuard.canPlay()) return;

        try {
            mediaPlayer.setOnCompletionListener(completionListener);
            // startsWith("http") also matches https URLs, so both go through the caching proxy.
            if (source.startsWith("http")) {
                checkCached(source);
                HttpProxyCacheServer proxy = ProxyServerHolder.getProxy(getApplicationContext());
                proxy.registerCacheListener(this,source);
                String proxyUrl = proxy.getProxyUrl(source);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        playStarted = false;
                        long totalTime = mediaPlayer.getDuration();
                        Logger.logDebug("hint", "mlp_0524 onPrepared dur=" + totalTime + ",wait_seek_percent=" +
                                pendingSeekPercent + ",seektime=" + seekTime);
                        // An explicit seekTime takes priority over pendingSeekPercent, and both
                        // are in milliseconds after conversion.
                        if (seekTime > 0) {
                            mediaPlayer.seekTo((int) seekTime);
                            mediaPlayer.start();
                            startProgressTimer();
                            broadcastPlayStatus();
                        } else {
                            if (pendingSeekPercent > 0) {
                                // For example, a duration of 200000 ms and a pending percent of 25
                                // give a seek to 50000 ms.
                                long percentTime = (long) (totalTime * pendingSeekPercent / 100);
                                mediaPlayer.seekTo((int) percentTime);
                                mediaPlayer.start();
                                startProgressTimer();
                                broadcastPlayStatus();
                            } else {
                                mediaPlayer.start();
                                startProgressTimer();
                                broadcastPlayStatus();
                            }
                        }
                    }
                });
            } else {
                mediaPlayer.setDataSource(source);
                mediaPlayer.prepare();
                Logger.logDebug("hint","mlp_0524 701 prepare");
                // For a local file with a seek, start is deferred to seekCompleteListener, so
                // playback begins at the target position rather than at 0.
                if(seekTime > 0) {
                    mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                    mediaPlayer.seekTo((int) seekTime);
                }else {
                    mediaPlayer.start();
                    startProgressTimer();
                    broadcastPlayStatus();
                }
            }
        } catch (IOException e) {
            Logger.logError("hint", "onPrepared mp.error()");
            if(callback != null) {
                callback.onCompleted();
            }
        }
    }

    /**
     * Reports 100 percent right away when the proxy already holds the whole source.
     */
    private void checkCached(String source) {
        boolean fullyCached = ProxyServerHolder.getProxy(getApplicationContext()).isCached(source);
        if (fullyCached) {
            if (cacheListener != null) {
                cacheListener.onCacheProgress(100);
            }
        }
        if (fullyCached) {
            Logger.logWarn("hint", "fullyCached");
        }
    }

    /**
     * Plays through the exomedia player. The play notification is posted at the end of this call,
     * before preparation finishes; everything after prepareAsync is driven by the listeners set
     * below.
     */
    private void playVideo(String source, long seektime) {
        useVideoPlayer = true;
        if (videoPlayer.isPlaying() || mediaPlayer.isPlaying()) {
            stopPlayback();
        }
        videoPlayer.reset();

        if (!playGuard.canPlay()) return;

        Logger.logDebug("hint", "mlp_0524 startPlayer path=" + source + ",nowrate=" + playbackRate);
        videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri uri = Uri.parse(source);
        videoPlayer.setDataSource(uri);
        videoPlayer.setPlaybackSpeed(playbackRate);
        // Marks the preparing window that onStartCommand's toggle and seekToSecond check through
        // hasStarted.
        playStarted = true;
        videoPlayer.prepareAsync();
        if (statusListener != null) {
            statusListener.updatePlayStatus("firstStart");
        }

        videoPlayer.setOnCompletionListener(videoCompletionListener);
        videoPlayer.setOnErrorListener(new com.devbrackets.android.exomedia.listener.OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                Logger.logDebug("hint", "mlp_0524 onError e=" + e);
                playStarted = false;
                return false;
            }
        });
        videoPlayer.setOnSeekCompletionListener(new com.devbrackets.android.exomedia.listener.OnSeekCompletionListener() {
            @Override
            public void onSeekComplete() {
                if (statusListener != null) {
                    statusListener.updatePlayStatus("onSeekComplete");
                }
            }
        });
        videoPlayer.setOnPreparedListener(new com.devbrackets.android.exomedia.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                playStarted = false;
                long totalTime = videoPlayer.getDuration();
                Logger.logDebug("hint", "mlp_0524 onPrepared dur=" + totalTime + ",wait_seek_percent=" +
                        pendingSeekPercent + ",seektime=" + seektime);
                // seektime is in milliseconds; for example, setPlaylist with pos 30000 resumes at
                // 30 s.
                if (seektime > 0) {
                    videoPlayer.seekTo(seektime);
                    videoPlayer.start();
                    startProgressTimer();
                    broadcastPlayStatus();
                } else {
                    if (pendingSeekPercent > 0) {
                        // For example, a duration of 600000 ms and a pending percent of 10 give a
                        // seek to 60000 ms.
                        long percentTime = (long) (totalTime * pendingSeekPercent / 100);
                        videoPlayer.seekTo(percentTime);
                        videoPlayer.start();
                        startProgressTimer();
                        broadcastPlayStatus();
                    } else {
                        videoPlayer.start();
                        startProgressTimer();
                        broadcastPlayStatus();
                    }
                }
                // "prepared" is sent after start, so listeners see a player that is already
                // playing.
                if (statusListener != null) {
                    statusListener.updatePlayStatus("prepared");
                }


            }
        });
        showPlayNotify(true);
    }

    /**
     * Replaces any running timer with one that ticks every 1000 ms, starting at once, on the
     * Timer's own thread. Each tick reports whole seconds; for example, a position of 65400 ms is
     * reported as 65.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // The flag is read on each tick, so switching players between ticks changes which
                // player is sampled.
                if (useVideoPlayer) {
                    if (videoPlayer == null) return;
                    if (!videoPlayer.isPlaying()) return;
                    if (callback != null) {
                        callback.onProgress(videoPlayer.getCurrentPosition() / 1000);
                    }
                } else
                {
                    if (mediaPlayer == null) return;
                    if (!mediaPlayer.isPlaying()) return;
                    if (callback != null) {
                        callback.onProgress(mediaPlayer.getCurrentPosition() / 1000);
                    }
                }
            }
        };
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * Asks only the player selected by useVideoPlayer. It returns false when that player has been
     * released.
     */
    public boolean isPlaying() {
        if (useVideoPlayer) {
            if (videoPlayer != null) {
                return videoPlayer.isPlaying();
            }
        } else {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    public boolean hasStarted() {
        return playStarted;
    }

    /**
     * Stops and resets both players whatever the flag says, and cancels the progress timer. The
     * players stay usable for the next setDataSource.
     */
    public void stopPlayback() {
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer.reset();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

    }

    /**
     * Cancels the timer so progress callbacks stop while paused. showPlayNotify(false) then
     * switches the notification to the play icon and saves the item's progress.
     */
    public void pausePlayback() {
        if (useVideoPlayer) {
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        showPlayNotify(false);
    }

    /**
     * Does nothing when the guard refuses. Otherwise it restarts the selected player, applying
     * playbackRate again on the exomedia one, then restarts progress ticks and the notification.
     */
    public void resumePlayback() {
        if (!playGuard.canPlay()) return;

        if (useVideoPlayer) {
            if (videoPlayer != null) {
                videoPlayer.setPlaybackSpeed(playbackRate);
                videoPlayer.start();
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
        startProgressTimer();
        broadcastPlayStatus();
        showPlayNotify(true);
    }

    /**
     * The builder is created once. The first call makes the service foreground under foregroundId,
     * and later calls post it again as the foreground notification under the same id with new
     * text. The recording channel
     * "channel_id_12" is separate from the play channels.
     */
    private void showRecordNotification(String text) {
        String channelId = "channel_id_12";
        String channelName = "系统消息";
        int iconId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.statusbar_icon_new : R.drawable.small_appicon;
        if(notificationBuilder == null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 在API>=26的时候创建NotificationChannel
                NotificationChannel channel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel); // 需要创建这个channelID
            }
            notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(iconId)
                    .setWhen(System.currentTimeMillis())
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.small_appicon_128);
                notificationBuilder.setLargeIcon(largeIcon);
            }

            notificationBuilder.setContentTitle("盯盯正在后台录音");
            notificationBuilder.setContentText(text);
            notificationBuilder.setContentIntent(contentIntent);
            android.app.Notification noti = notificationBuilder.build();
            startForeground(foregroundId, noti);
        }else {
            notificationBuilder.setContentText(text);
            android.app.Notification noti = notificationBuilder.build();
            startForeground(foregroundId, noti);
        }

    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setStatusListener(AudioController.PlayStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Receives recorder-thread messages. Every message goes to the callback together with
     * recordPath. For what 1, the notification is updated only when the whole second advances by
     * exactly 1; for example, arg1 moving from 0 to 1 at 1000 ms sets lastSecond to 1 and shows
     * that time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(callback != null) {
                callback.onMessage(msg,recordPath);
            }
            if (msg.what == 1) {
                int nowSec = msg.arg1;
                if (nowSec - lastSecond == 1) {
                    lastSecond = nowSec;
                    if(recording && notifyEnabled) {
                        showRecordNotification(ParamUtil.formatSeconds(lastSecond));
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * arg1 carries whole seconds recorded so far; for example, 2300 ms gives 2.
     */
    private void sendProgressMessage(int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = recordedMillis / 1000;
        handler.sendMessage(msg);
    }

    /**
     * Sets whether recording ticks show a notification and which intent that notification opens.
     * The intent is used only when the builder is first created.
     */
    public void setNotifyIntent(boolean enable, PendingIntent contentIntent) {
        notifyEnabled = enable;
        this.contentIntent = contentIntent;
    }

    /**
     * Client-facing API. Most methods act on the player chosen by useVideoPlayer, and several
     * forward to service methods of the same name.
     */
    public class AudioBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }

        public MediaPlayer getMediaPlayer() {
            return mediaPlayer;
        }

        public com.devbrackets.android.exomedia.AudioPlayer getVideoPlayer() {
            return videoPlayer;
        }

        /**
         * Returns milliseconds from the active player, or 0 once it has been released.
         */
        public long getDuration() {
            if (useVideoPlayer) {
                if (videoPlayer != null) {
                    return videoPlayer.getDuration();
                }
            } else {
                if (mediaPlayer != null) {
                    return mediaPlayer.getDuration();
                }
            }
            return 0;
        }

        /**
         * Removes the play notifications and the float view even if a recording is already
         * running. It returns the new file path, or null when already recording or when starting
         * fails. A failure also posts what 1000, so the callback's onMessage sees it.
         */
        public String startRecording(String sourceUrl, long duration, String title, int type) {
            stopForeground(true);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(playNotificationId);
            nm.cancel(mediaNotificationId);
            FloatPlayManager.getInstance().closeFloatView(AudioService.this);
            PreferenceUtil.putBoolean2(AudioService.this,"show_school_play_float",false);
            try {
                if (!isRecording()) {
                    stopPlayback();
                    startRecordingFile();
                    // The source metadata is stored only after the recorder has started.
                    AudioService.this.sourceUrl = sourceUrl;
                    AudioService.this.mediaDuration = duration;
                    AudioService.this.mediaTitle = title;
                    AudioService.this.mediaType = type;
                    return recordPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1000);
            }
            return null;
        }

        /**
         * Returns the recorded byte length, or 0 if stopping throws.
         */
        public long stopRecording() {
            try {
                return stopRecordingFile();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * second is converted to milliseconds. The extension check looks at the end of the whole
         * URL, so a URL with a query string after .m4a goes to playVideo. The rate is reset to 1
         * even when url is empty.
         */
        public void playAudio(String url, int second) {
            if (recording) {
                stopRecording();
            }
            playbackRate = 1;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.endsWith(".aac") || url.endsWith(".m4a") || url.endsWith(".amr")) {
                playFile(url, second * 1000L);
            } else {
                playVideo(url, second * 1000L);
            }
        }

        /**
         * Before switching lists, saves the progress of the item that is playing now, if it has a
         * cid. It then replaces the list, index, position and rate, stops any recording, and plays
         * item index from pos milliseconds.
         */
        public void setPlaylist(ArrayList<AudioItem> playlist, int index, long pos, float rate) {
            if (playList != null && playList.size() > 0)
            {
                if (playIndex >= 0 && playIndex < playList.size())
                {
                    JSONObject jobj2 = playList.get(playIndex).getData();
                    String cid="";
                    try {
                        cid = jobj2.getString("cid");
                    }catch (JSONException e)
                    {}
                    if (!TextUtils.isEmpty(cid))  // Save old item progress state before playing new item
                        saveProgress(cid);
                }

            }
            playList = playlist;
            playIndex = index;
            position = pos;
            playbackRate = rate;
            if (recording) {
                stopRecording();
            }
            if (playList!=null&&playList.size()>0) {
                playVideo(playList.get(playIndex).getPath(), pos);
            }
        }

        public boolean playNext() {
            return AudioService.this.playNext();
        }

        /**
         * Returns false at the first item. Unlike playNext, it does not skip items with empty
         * paths.
         */
        public boolean playPrevious() {
            if (playIndex <= 0) return false;

            stopPlayback();

            playIndex -= 1;
            position = 0;

            if (callback != null) {
                callback.onTrackChanged(playIndex, position);
            }
            if (playList!=null&&playList.size()>0) {
                playVideo(playList.get(playIndex).getPath(), 0L);
            }
            return true;
        }

        public void stopPlayback() {
            AudioService.this.stopPlayback();
        }

        public void pausePlayback() {
            AudioService.this.pausePlayback();
        }

        /**
         * Never pauses. In MediaPlayer mode it resumes. In exomedia mode it resumes, or, after
         * closePlayback has cleared the list, reloads the saved list and replays the saved item
         * from the saved position.
         */
        public void togglePlayback() {
            if (!useVideoPlayer) {
                AudioService.this.resumePlayback();
            } else
            {
                if (playList==null) {
                    // restorePlayState always leaves a list in place. An empty list makes
                    // setPlaylist start nothing.
                    restorePlayState();
                    if (playList!=null)
                        setPlaylist(playList,playIndex,position,playbackRate);
                } else
                    AudioService.this.resumePlayback();
            }
        }

        public void setPendingSeekPercent(float percent) {
            pendingSeekPercent = percent;
        }

        public boolean isRecording() {
            return recording;
        }

        /**
         * The cached position is refreshed only while the player is playing. When paused it
         * returns the last stored value, such as the one written by seekToPercent or
         * savePlayState.
         */
        public long getPosition() {
            if (useVideoPlayer) {
                if (videoPlayer != null) {
                    if (videoPlayer.isPlaying())
                        position = videoPlayer.getCurrentPosition();
                }
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    position = mediaPlayer.getCurrentPosition();
            }
            return position;
        }

        /**
         * Has no effect in MediaPlayer mode, and the rate is stored only when the exomedia player
         * exists.
         */
        public void setPlaybackRate(float rate) {
            if (useVideoPlayer) {
                if (videoPlayer != null) {
                    playbackRate = rate;
                    videoPlayer.setPlaybackSpeed(playbackRate);
                }
            }
        }

        /**
         * Example: a duration of 300000 ms and 50 percent give a seek to 150000 ms. When the
         * duration is not known yet (0 or less), the percent is kept for onPrepared instead. It is
         * ignored in MediaPlayer mode.
         */
        public void seekToPercent(float percent) {
            if (useVideoPlayer) {
                if (videoPlayer != null) {
                    long totalTime = videoPlayer.getDuration();
                    if (totalTime > 0) {
                        long seekTime = (int) (totalTime * percent / 100);
                        videoPlayer.seekTo(seekTime);
                        position = (int) seekTime;
                    } else {
                        setPendingSeekPercent(percent);
                    }
                }
            }
        }

        /**
         * Returns null for a missing or empty list; otherwise the item at playIndex.
         */
        public AudioItem getCurrentAudio() {

            if (playList==null) {
                return null;
            }
            if (playList.size()==0) return null;
            return playList.get(playIndex);
        }

        /**
         * Seeks only when the player is playing or still preparing; a paused or stopped player
         * ignores the call.
         */
        public void seekToSecond(int second) {
            if(useVideoPlayer) {
                if (videoPlayer != null) {
                    if(videoPlayer.isPlaying() || hasStarted()) {
                        long millis = second * 1000;
                        videoPlayer.seekTo(millis);
                    }
                }
            }else {
                if(mediaPlayer != null) {
                    if(mediaPlayer.isPlaying() || hasStarted()) {
                        mediaPlayer.seekTo(second * 1000);
                    }
                }
            }
        }
    }

    /**
     * Used only for local files opened with a seek, so playback starts once the seek has finished.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Logger.logWarn("hint","onSeekCompleteListener");
            mediaPlayer.start();
            startProgressTimer();
            broadcastPlayStatus();
        }
    };

    /**
     * Carries no extras. Receivers are expected to query the binder for details.
     */
    private void broadcastPlayStatus() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent i = new Intent();
        i.setAction("org.lanvavo.dingwork.play.status");
        localBroadcastManager.sendBroadcast(i);
    }

    public void broadcastPause() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent i = new Intent();
        i.setAction("org.lanvavo.dingwork.play.Pause");
        localBroadcastManager.sendBroadcast(i);
    }

    public void broadcastResume() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent i = new Intent();
        i.setAction("org.lanvavo.dingwork.play.Resume");
        localBroadcastManager.sendBroadcast(i);
    }

    public void broadcastStop() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent i = new Intent();
        i.setAction("org.lanvavo.dingwork.play.Stop");
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * The "playing" extra mirrors the audio_isPlaying preference written alongside it.
     */
    public void broadcastSchoolPlayStatus(boolean isPlaying) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent i = new Intent();
        i.setAction("org.lanvavo.dingwork.school.play.status");
        i.putExtra("playing",isPlaying);
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * For the exomedia player it only notifies the callback; the player is not reset here.
     */
    private com.devbrackets.android.exomedia.listener.OnCompletionListener videoCompletionListener = new com.devbrackets.android.exomedia.listener.OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (callback != null) {
                callback.onCompleted();
            }
        }
    };
    /**
     * The MediaPlayer is reset before the callback runs, so it is ready for a new data source.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.reset();
            if(callback != null) {
                callback.onCompleted();
            }
        }
    };

    /**
     * Counts about 100 ms per loop. The count advances by a fixed 100 per pass instead of by
     * measured time. When recording turns false, one final what 2 message reports the total.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            while (recording) {
                recordedMillis += 100;
                sendProgressMessage(1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sendProgressMessage(2);
        }
    };

    /**
     * onProgress receives the whole seconds computed by the progress timer.
     */
    public interface PlaybackCallback {
        void onCompleted();
        void onTrackChanged(int currentIndex, long position);
        void onProgress(long millis);
        void onMessage(Message msg,String recordPath);
    }

    /**
     * Remembers the last requested state so the image-load callback can rebuild the notification
     * the same way.
     */
    private boolean notifyPlaying = false;
    /**
     * Rebuilds the play notification from the current item and also records the play flag, cover
     * path, web URL and float flag in preferences. It returns early with no list. The cover is
     * taken from the disk cache if present; otherwise it loads in the background and
     * imageLoadListener calls this method again.
     */
    public void showPlayNotify(boolean isPlaying) {
        if (playList == null || playList.size() == 0) {
            Logger.logDebug("hint","mlp_0524 showPalyNotify audioInfos == null ");
            return;
        }

        Logger.logDebug("hint", "mlp_0524 showPalyNotify isPlaying  = " + isPlaying);
        PreferenceUtil.putBoolean2(this,"audio_isPlaying",isPlaying);
        broadcastSchoolPlayStatus(isPlaying);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 在API>=26的时候创建NotificationChannel
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.setVibrationPattern(new long[]{0});
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel); // 需要创建这个channelID
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.small_appicon)
            .setWhen(System.currentTimeMillis())
            .setVibrate(new long[]{0})
            .setSound(null)
            .setOnlyAlertOnce(true)
            .setAutoCancel(false);
        // The layout is chosen by MiuiChecker.isMiuiProperty.
        RemoteViews rv = new RemoteViews(getPackageName(), (MiuiChecker.isMiuiProperty() ? R.layout.audio_notification_play_mi : R.layout.audio_notification_play));
        builder.setContent(rv);
        notifyPlaying = isPlaying;

        Bitmap icon = null;
        String position = "";
        AudioItem audioInfo= null;
        if (playIndex>=0&&playIndex<playList.size())
        {
            audioInfo = playList.get(playIndex);
            JSONObject jobj = audioInfo.getData();
            position = audioInfo.getTitle();
            rv.setTextViewText(R.id.music_notification_title, audioInfo.getTitle());

            String path = null;
            String courseId = null;
            try {
                path = jobj.getString("img");
                courseId = jobj.getString("cid");
            }catch (JSONException e) {}
            if (!TextUtils.isEmpty(path))
            {
                // On a cache hit the bitmap is loaded synchronously; on a miss the default image
                // is shown until the load completes.
                if (com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(path, ImageLoader.getInstance().getDiskCache()) != null) {
                    icon = ImageLoader.getInstance().loadImageSync(path);
                } else {
                    if (displayOptions == null)
                        displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
                    ImageLoader.getInstance().loadImage(path, displayOptions, imageLoadListener);
                }
            }
            // Stored so other screens can show the current cover and open its page.
            PreferenceUtil.putString2(this,"school_play_covepath",path);
            PreferenceUtil.putString2(this,"school_play_weburl",audioInfo.getWebUrl());


            // Pausing saves the item's percentage progress under its cid.
            if (!isPlaying) {
                if (!TextUtils.isEmpty(courseId))
                    saveProgress(courseId);
            }
        }
        if (icon != null) {
            rv.setImageViewBitmap(R.id.musicimg, icon);
        } else {
            rv.setImageViewResource(R.id.musicimg, R.drawable.audio_niti_default);
        }

        if (isPlaying) {
            rv.setImageViewResource(R.id.pauseimg, R.drawable.audio_status_pause);
        } else {
            rv.setImageViewResource(R.id.pauseimg, R.drawable.audio_status_start);
        }
        // Distinct request codes 1 and 3 keep the two PendingIntents apart. Intents that differ
        // only in extras would otherwise be matched and overwritten by FLAG_UPDATE_CURRENT.
        rv.setOnClickPendingIntent(R.id.pauseimg, createStatusBarIntent(this,"TYPE_START_PAUSE", 1));
        rv.setOnClickPendingIntent(R.id.closeimg, createStatusBarIntent(this,"TYPE_CLOSE", 3));
        Intent notificationIntent = new Intent("com.brirobex.audio.lay");
        notificationIntent.putExtra("weburl", audioInfo.getWebUrl());
        try {
            String type = audioInfo.getData().getString("audio_type");
            notificationIntent.putExtra("courseType", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AudioService.this,
                4, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        android.app.Notification noti = builder.build();
        // On MIUI V8 or later with API 26 or higher, the media-style notification replaces the
        // RemoteViews one.
        if(MiuiChecker.isMiuiBySdk() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MiuiChecker.isMiuiV8OrAbove()) {
            showMediaNotification(icon,isPlaying, position, pendingIntent);
        }else {
            startForeground(playNotificationId, noti);
        }

        final Context appContext = getApplicationContext();
        // Posted to the main looper so the float view's status image is changed on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FloatPlayManager.getInstance().setStatusImg(appContext);
            }
        });
        // The float view is turned off when the play source is "RadioStation" and on otherwise.
        if("RadioStation".equals(PreferenceUtil.getString2(this, "playaudioSource"))){
            PreferenceUtil.putBoolean2(this,"show_school_play_float",false);
        }else {
            PreferenceUtil.putBoolean2(this,"show_school_play_float",true);
        }
    }


    /**
     * Stores the position as a percent of the duration under haveplay_<userId>_<cid>. For example,
     * 90000 of 360000 ms gives "25.0". A zero duration makes the percent Infinity or NaN, and both
     * fail the range check, so nothing is written. Positions under 1 s are also skipped.
     */
    private void saveProgress(String courseId) {
        long currentPosition = 0;
        long totalTime = 0;
        if (useVideoPlayer)
        {
            if (videoPlayer != null) {
                currentPosition = videoPlayer.getCurrentPosition();
                totalTime = videoPlayer.getDuration();
            }
        } else
        {
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
                totalTime = mediaPlayer.getDuration();
            }
        }
        int currentSecond = (int) (currentPosition / 1000);
        float totalPoint = currentPosition * 100.0F / totalTime;
        if (currentSecond>0&&totalPoint<=100&&totalPoint>0) {
            JSONObject logPlay = new JSONObject();
            try {
                logPlay.put("cid", courseId);
                logPlay.put("progress", String.valueOf(totalPoint));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String record = logPlay.toString();
            String userId = PreferenceUtil.getString2(this, "userId");
            PreferenceUtil.putString2(this, "haveplay_" + userId + "_" + courseId, record);
        }
    }

    /**
     * Builds a broadcast aimed at NotificationStatusBarReceiver, with the action type stored under
     * "extra". code is the request code that keeps each action's intent separate.
     */
    private static PendingIntent createStatusBarIntent(Context context, String type, int code)
    {
        Intent iStatusBar = new Intent();
        iStatusBar.setComponent(new ComponentName(context,
                NotificationStatusBarReceiver.class));
        iStatusBar.setAction("com.brirobex.audio.statusbar");
        iStatusBar.putExtra("extra", type);
        PendingIntent pIntentStatusBar = PendingIntent.getBroadcast(
                context, code, iStatusBar, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntentStatusBar;
    }
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

        }

        // The cover is now in the disk cache, so the rebuilt notification loads it synchronously.
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            showPlayNotify(notifyPlaying);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * Uses platform NotificationChannel and MediaStyle, so it is called only on API 26 and higher.
     * Action 0 toggles play and pause and action 1 closes; both are shown in the compact view. A
     * loaded cover is used as both the large and the small icon.
     */
    public void showMediaNotification(Bitmap img, boolean isPlaying, String position, PendingIntent openPendingIntent) {
        Log.i("devtag", "showMediaNotification");
        String chId = "channel_id_13";
        String chName = "锁屏播放";
        NotificationChannel channel = new NotificationChannel(chId, chName, NotificationManager.IMPORTANCE_HIGH);
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null, null);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        int icon = R.drawable.small_appicon;
        android.app.Notification.Builder builder = new android.app.Notification.Builder(this, chId)
                .setOnlyAlertOnce(true);
        if (img == null) {
            builder.setSmallIcon(icon);
        } else {
            builder.setLargeIcon(img);
            builder.setSmallIcon(Icon.createWithBitmap(img));
        }


        builder.setContentTitle(position);
        builder.setContentIntent(openPendingIntent);

        builder.setPriority(android.app.Notification.PRIORITY_MAX);
        builder.setActions(new android.app.Notification.Action.Builder(Icon.createWithResource(this,(isPlaying?R.drawable.audio_status_pause:R.drawable.audio_status_start)),"1",createStatusBarIntent(this,"TYPE_START_PAUSE", 1)).build(),
                new android.app.Notification.Action.Builder(Icon.createWithResource(this,R.drawable.audio_close_noti),"2",createStatusBarIntent(this,"TYPE_CLOSE", 3)).build());
        android.app.Notification.MediaStyle mediaStyle = new android.app.Notification.MediaStyle();
        mediaStyle.setShowActionsInCompactView(0, 1
        );
        builder.setStyle(mediaStyle);

        android.app.Notification notification = builder.build();
        // Posted as foreground under mediaNotificationId, which close and destroy cancel along
        // with playNotificationId.
        startForeground(mediaNotificationId, notification);
    }

    private void clearRecording() {
    }



    /**
     * Receives cache percentages from 0 to 100, from both onCacheAvailable and checkCached.
     */
    public interface CacheProgressListener {
        void onCacheProgress(int progress);
    }
}
