/*
 * Keeps one shared controller that drives playback and recording through a bound AudioService.
 * When the binder is connected, each public action calls it directly. Otherwise the action stores
 * its arguments and a code in pendingAction and binds; onServiceConnected then installs the
 * callback and listener, and dispatchPendingAction replays the stored call. stateFlags records
 * whether recording or playback is in use, and unbindPlaybackService unbinds and stops the service
 * only when both bits are clear. Service events come back through PlaybackServiceCallback, which
 * updates the views, the listeners, the sleep timer and the cached position and duration.
 */
package com.brirobex.audio;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class AudioController {
    /**
     * The shared controller, created lazily by getInstance and cleared by onCompleted.
     */
    private static AudioController instance;

    private Context appContext;
    private CompletionListener completionListener;
    private PlayStatusListener statusListener;
    private AudioService.AudioBinder serviceBinder;
    private AudioService.PlaybackCallback serviceCallback;
    private AudioPlayerView playerView;
    private AudioRecorderView recorderView;
    private String currentUrl;
    private String recordPath;
    private String recordDuration;
    private String currentTitle;
    /**
     * Start or seek point handed to the service on the next play or seek; progress and
     * track-change callbacks also update it.
     */
    private int position;
    private String playSource;
    private int maxTime;
    private PendingIntent contentIntent;
    private boolean foregroundEnabled = false;
    private ArrayList<AudioItem> playList;
    private int playIndex;
    private float playSpeed;
    private int autoStopSeconds;
    /**
     * Action code stored while a bind is in progress, 0 meaning none; bindPlaybackService reads it
     * and dispatchPendingAction resets it after replaying.
     */
    private int pendingAction = 0;
    private final int actionPlaySingle = 1;
    private final int actionPlayList = 2;
    private final int actionStop = 3;
    private final int actionSeek = 4;
    private final int actionPlay = 5;
    private final int actionPrevious = 6;
    private final int actionNext = 7;
    private final int actionVolume = 8;
    private final int actionSpeed = 9;
    private final int actionRecord = 100;
    /**
     * Value from setSpeed kept while a play request waits for the service; it is handed to
     * setPendingSeekPercent just before that play runs.
     */
    private float pendingRate;
    /**
     * Set once a bind has been issued, after which the getters return defaults instead of binding
     * again.
     */
    private boolean bindRequested = false;
    /**
     * Last duration read from the service, returned by getDuration while a rebind is under way.
     */
    private long cachedPosition;
    /**
     * Duration kept after a track completes, so the getters still have a value once
     * playbackFinished is set.
     */
    private long lastDuration;
    private boolean playbackFinished = false;
    /**
     * Bit set of flagRecording and flagPlaying; recording while playing gives 3, and stopping
     * playback clears bit 2 to leave 1, so the service stays bound.
     */
    private int stateFlags = 0;
    private final int flagRecording = 1;
    private final int flagPlaying = 2;
    private float pendingVolume;
    /**
     * Positive means pause once sleepDeadline passes; -1 means pause when a track completes; 0
     * turns the timer off.
     */
    private int sleepMinutes;
    private long sleepDeadline;

    public interface CompletionListener {
        void onPlayComplete();

        void onRecordComplete(String path, String duration);
    }

    public interface PlayStatusListener {
        void updateMediaPlayTime(int time);

        void updatePlayStatus(String status);

        void onPlayComplete();
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setPlayStatusListener(PlayStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Creates the controller on the first call; later calls ignore the context and return the same
     * object until onCompleted clears it.
     */
    public static AudioController getInstance(Context context) {
        if (instance == null) {
            instance = new AudioController(context);
        }
        return instance;
    }

    /**
     * Keeps only the application context, not the caller's context.
     */
    public AudioController(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Callers set pendingAction before calling this, because a pending recording adds the
     * "forrecording" extra; BIND_AUTO_CREATE starts the service if it is not running.
     */
    public void bindPlaybackService(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        if (pendingAction == actionRecord) {
            intent.putExtra("forrecording", true);
        }
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.logDebug("AudioUtil", "bindService");
        bindRequested = true;
    }

    /**
     * Full teardown: stops both activities and clears the flags first so the unbind is not
     * skipped, then drops the context and the instance; exceptions are swallowed, and a later
     * getInstance builds a new controller.
     */
    public void onCompleted() {
        if (appContext != null) {
            try {
                if (serviceBinder != null) {
                    serviceBinder.stopPlayback();
                    serviceBinder.stopRecording();
                }
                stateFlags = 0;
                unbindPlaybackService();
                appContext = null;
            } catch (Exception ignore) {
            }

        }
        instance = null;
    }

    /**
     * Does nothing while any flag is set; otherwise it unbinds, stops the service, drops the
     * binder, stores a not-playing preference and sends both broadcasts.
     */
    private void unbindPlaybackService() {
        if (stateFlags != 0) {
            return;
        }
        if (appContext != null) {
            appContext.unbindService(serviceConnection);
            Intent intent = new Intent(appContext, AudioService.class);
            appContext.stopService(intent);
            serviceBinder = null;
            PreferenceUtil.putBoolean2(appContext, "audio_isPlaying", false);
            broadcastPlayStatus(false);
        }
        broadcastStatus();
    }

    /**
     * Sends a local, in-app broadcast with a "playing" extra; does nothing after the context is
     * cleared.
     */
    public void broadcastPlayStatus(boolean isPlaying) {
        // 发广播
        if (appContext == null) {
            return;
        }
        LocalBroadcastManager localBroadcastManager =  LocalBroadcastManager.getInstance(appContext);
        Intent intent1 = new Intent();
        // 设置intent的Action属性
        intent1.setAction("org.lanvavo.dingwork.school.play.status");
        intent1.putExtra("playing", isPlaying);
        localBroadcastManager.sendBroadcast(intent1);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Install the callback and listener before replaying, so service events raised by the
            // replayed action reach this controller; a preset serviceCallback replaces the default
            // PlaybackServiceCallback.
            serviceBinder = (AudioService.AudioBinder) service;
            AudioService s = serviceBinder.getService();
            s.setPlaybackCallback(serviceCallback == null ? new PlaybackServiceCallback() : serviceCallback);
            if (statusListener != null) {
                s.setStatusListener(statusListener);
            }
            s.setNotifyIntent(foregroundEnabled, contentIntent);
            dispatchPendingAction();
            Logger.logDebug("AudioUtil", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder gone, the next action takes its queue-and-bind path.
            serviceBinder = null;
        }
    };

    //开始录音
    public void startRecording(AudioRecorderView recorderView) {
        // Set before the bound check, so the bit also holds while the bind is pending and an
        // unbind in between leaves the service running.
        stateFlags |= flagRecording;
        if (serviceBinder != null) {
            // A visible recorder view is taken to mean a recording is already shown, so a second
            // start is ignored.
            if (recorderView != null && recorderView.getVisibility() == View.VISIBLE) {
                return;
            }
            this.recorderView = recorderView;
            if (statusListener != null) {
                statusListener.updatePlayStatus("stop");
            }
            // The service returns the new file's path, or null when recording could not start, in
            // which case the view is hidden.
            recordPath = serviceBinder.startRecording("", 0L, "", 0);
            if (recordPath == null) {
                recorderView.setVisibility(View.GONE);
            } else {
                recorderView.setVisibility(View.VISIBLE);
            }
            recorderView.setOnStopClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopRecording();
                }
            });
        } else {
            // Keep the view and bind; dispatchPendingAction calls startRecording again once the
            // service is connected.
            this.recorderView = recorderView;
            pendingAction = actionRecord;
            bindPlaybackService(appContext);
        }
    }

    //停止录音
    public void stopRecording() {
        if (serviceBinder != null) {
            serviceBinder.stopRecording();
        }
    }

    public boolean isRecording() {
        if (serviceBinder != null) {
            return serviceBinder.isRecording();
        }
        return false;
    }

    public void setSleepTimer(int minutes) {
        sleepMinutes = minutes;
        if (minutes > 0) {
            // Only positive values set a deadline, for example 15 minutes gives now plus 900000
            // ms; 0 and -1 leave the old deadline in place.
            sleepDeadline = System.currentTimeMillis() + minutes * 60 * 1000;
        }
    }

    public int getSleepMinutes() {
        return sleepMinutes;
    }

    private void checkSleepTimer() {
        // Called on each progress tick, so expiry takes effect at the next tick; pause clears the
        // timer, so it fires once.
        if (sleepMinutes > 0 && sleepDeadline <= System.currentTimeMillis()) {
            pause();
        }
    }

    private boolean handleSleepExpired() {
        if (sleepMinutes == -1) {
            pause();
        }
        // Reports whether the completion pause was taken.
        return sleepMinutes == -1;
    }

    public void clearSleepTimer() {
        sleepMinutes = 0;
        sleepDeadline = 0;
    }

    /**
     * Message codes from the service: 1000 means recording failed, 2 means recording finished, and
     * 1 is a progress tick with elapsed seconds in arg1.
     */
    private void onMessage(Message message, String recordPath) {
        switch (message.what) {
            case 1000:
                recorderView.reset();
                if (recorderView != null && recorderView.getVisibility() == View.VISIBLE) {
                    recorderView.setVisibility(View.GONE);
                }
                ToastUtil.showToast(appContext, "录音失败，请检查录音权限");
                // Clear the recording bit so a later unbind is not held back.
                stateFlags &= ~flagRecording;
                break;
            case 2:
                if (serviceBinder == null) {
                    break;
                }
                // Measures the saved file itself: prepare reads it and getDuration gives
                // milliseconds; 800 ms becomes 0 seconds, so the clip counts as too short even
                // when arg1 is 1. An IOException leaves playtime at 0.
                MediaPlayer mediaplayer = new MediaPlayer();
                int playtime = 0;
                try {
                    mediaplayer.setDataSource(recordPath);
                    mediaplayer.prepare();
                    playtime = mediaplayer.getDuration() / 1000;
                    mediaplayer.reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaplayer.release();
                // A too-short clip is reported to the listener with a null path and duration "0".
                if (message.arg1 == 0 || playtime == 0) {
                    ToastUtil.showToast(appContext, "录音时间太短");
                    this.recordPath = null;
                    this.recordDuration = "0";
                } else {
                    this.recordPath = recordPath;
                    recordDuration = String.valueOf(message.arg1);
                }
                if (completionListener != null) {
                    completionListener.onRecordComplete(this.recordPath, recordDuration);
                }
                if (recorderView != null) {
                    recorderView.setVisibility(View.GONE);
                }
                stateFlags &= ~flagRecording;
                // The unbind goes ahead only if playback is not also in use.
                unbindPlaybackService();
                break;
            case 1:
                this.recordPath = recordPath;
                recorderView.setTimeText(formatTime(message.arg1));
                // With autoStopSeconds above 0 the recording stops once the elapsed seconds reach
                // it.
                if (autoStopSeconds > 0 && message.arg1 >= autoStopSeconds) {
                    stopRecording();
                }
                break;
        }
    }

    public void stopPlayback() {
        if (statusListener != null) {
            statusListener.updatePlayStatus("stop");
        }
        if (serviceBinder != null) {
            serviceBinder.stopPlayback();
            stateFlags &= ~flagPlaying;
            unbindPlaybackService();
        } else {
            // When unbound, binds so the stop runs after connecting; that run then clears the bit
            // and unbinds.
            pendingAction = actionStop;
            bindPlaybackService(appContext);
        }
    }

    /**
     * 关闭播放器
     */
    public void closePlayer() {
        // Same steps as stopPlayback, but it reports "close" to the listener.
        if (statusListener != null) {
            statusListener.updatePlayStatus("close");
        }
        if (serviceBinder != null) {
            serviceBinder.stopPlayback();
            stateFlags &= ~flagPlaying;
            unbindPlaybackService();
        } else {
            pendingAction = actionStop;
            bindPlaybackService(appContext);
        }
    }

    /**
     * Runs from onServiceConnected with the binder set, so each replayed method takes its bound
     * branch; both fields are reset afterwards so a request is replayed only once.
     */
    public void dispatchPendingAction() {
        if (pendingAction == actionPlaySingle) {
            // pendingRate is above 0 only when setSpeed arrived while this play request was
            // waiting.
            if (pendingRate > 0) {
                serviceBinder.setPendingSeekPercent(pendingRate);
            }
            playAudio(playerView, currentUrl, currentTitle, position, maxTime, playSource);
        } else if (pendingAction == actionPlayList) {
            if (pendingRate > 0) {
                serviceBinder.setPendingSeekPercent(pendingRate);
            }
            playListAt(playList, playIndex, playSpeed, playSource, position);
        } else if (pendingAction == actionStop) {
            stopPlayback();
        } else if (pendingAction == actionSeek) {
            seekTo(position);
        } else if (pendingAction == actionPlay) {
            resume();
        } else if (pendingAction == actionPrevious) {
            playPrevious();
        } else if (pendingAction == actionNext) {
            playNext();
        } else if (pendingAction == actionVolume) {
            setVolume(pendingVolume);
        } else if (pendingAction == actionSpeed) {
            setSpeed(pendingRateChange);
        } else if (pendingAction == actionRecord) {
            startRecording(recorderView);
        }
        pendingAction = 0;
        pendingRate = 0;
    }

    /**
     * 3725 seconds gives "1:02:05"; 125 gives "00:02:05", with hours fixed at "00" below 3600.
     */
    private String formatTime(int second) {
        if (second >= 3600) {
            return String.format("%d:%02d:%02d", second / 3600, second % 3600 / 60, second %
                    60);
        } else {
            return String.format("00:%02d:%02d", second % 3600 / 60, second % 60);
        }
    }

    //是否开启前台运行
    public void setForeground(boolean enable, PendingIntent intent) {
        // Stored only; onServiceConnected passes them to the service, so a change while bound
        // applies from the next connection.
        foregroundEnabled = enable;
        contentIntent = intent;
    }

    //点击开始播放
    public void playAudio(AudioPlayerView v, String url, String title, int time, int maxTime,
                          String source) {
        if (v != null) {
            v.setNowTime(time);
        }
        playSource = source;
        // Saved to preferences each time, with a null or empty source stored as "".
        if (appContext != null) {
            if (!TextUtils.isEmpty(source)) {
                PreferenceUtil.putString2(appContext, "playaudioSource", source);
            } else {
                PreferenceUtil.putString2(appContext, "playaudioSource", "");
            }
        }
        // Set before binding, so an unbind during the wait leaves the service running.
        stateFlags |= flagPlaying;
        if (serviceBinder != null) {
            // Bound but with no view, it returns without starting playback.
            if (v == null) {
                return;
            }
            playerView = v;
            currentUrl = url;
            currentTitle = title;
            position = time;
            this.maxTime = maxTime;
            playSpeed = 1.0f;
            // Handlers are attached before the service call, so the view's controls work as soon
            // as playback begins.
            v.reset();
            v.setVisibility(View.VISIBLE);
            v.setMaxTime(maxTime);
            v.setOnCloseClickListener(closeClickListener);
            v.settooglelisner(playPauseListener);
            v.setSeekBarChangedCallback(seekListener);
            serviceBinder.playAudio(url, position);
            if (statusListener != null) {
                statusListener.updatePlayStatus("start");
            }
        } else {
            // Keep every argument; dispatchPendingAction calls playAudio again with the same
            // values.
            playerView = v;
            currentUrl = url;
            currentTitle = title;
            this.maxTime = maxTime;
            position = time;
            playSpeed = 1.0f;
            pendingAction = actionPlaySingle;
            bindPlaybackService(appContext);
        }
    }

    public void playList(ArrayList<AudioItem> list, int index, float speed, String source) {
        playListAt(list, index, speed, source, 0L);
    }

    public void playListAt(ArrayList<AudioItem> list, int index, float speed, String source, long
            seekMillis) {
        // A null or empty list is ignored and no flag is set.
        if (list == null || list.size() == 0) {
            return;
        }
        stateFlags |= flagPlaying;
        if (appContext != null) {
            if (!TextUtils.isEmpty(source)) {
                PreferenceUtil.putString2(appContext, "playaudioSource", source);
            } else {
                PreferenceUtil.putString2(appContext, "playaudioSource", "");
            }
        }
        playSource = source;
        // A new list clears the finished state, so resume and the getters go back to the service.
        playbackFinished = false;
        position = (int) seekMillis;
        cachedPosition = 0;
        if (serviceBinder != null) {
            playList = list;
            playIndex = index;
            playSpeed = speed;
            // index must be valid for the list, or get throws IndexOutOfBoundsException.
            currentUrl = playList.get(playIndex).getUrl();
            currentTitle = playList.get(playIndex).getTitle();
            serviceBinder.setPlaylist(playList, playIndex, seekMillis, playSpeed);
        } else {
            playList = list;
            playIndex = index;
            playSpeed = speed;
            pendingAction = actionPlayList;
            bindPlaybackService(appContext);
        }
    }

    /**
     * Index and position return to 0 after the stop, so the next list play or seek starts from the
     * first item.
     */
    public void stopAndReset() {
        stopPlayback();
        playIndex = 0;
        position = 0;
    }

    /**
     * The value goes to the binder's setPlaybackRate and is also kept in pendingVolume, which a
     * replay after binding uses.
     */
    public void setVolume(float v) {
        if (serviceBinder != null) {
            pendingVolume = v;
            serviceBinder.setPlaybackRate(v);
        } else {
            pendingAction = actionVolume;
            pendingVolume = v;
            bindPlaybackService(appContext);
        }
    }

    /**
     * When unbound, only the listener is told and the timer cleared; no action is queued.
     */
    public void pause() {
        if (serviceBinder != null) {
            serviceBinder.pausePlayback();
        }
        if (statusListener != null) {
            statusListener.updatePlayStatus("pause");
        }
        // Any pause, manual or timed, cancels the sleep timer.
        clearSleepTimer();
    }

    /**
     * When bound, togglePlayback switches the state. When unbound and the last track finished, it
     * returns without binding or reporting "play"; otherwise the resume is queued.
     */
    public void resume() {
        if (serviceBinder != null) {
            serviceBinder.togglePlayback();
        } else if (serviceBinder == null) {
            if (playbackFinished) {
                return;
            }
            pendingAction = actionPlay;
            bindPlaybackService(appContext);
        }
        if (statusListener != null) {
            statusListener.updatePlayStatus("play");
        }
    }

    public void seekTo(int time) {
        // Restarts the current list item at the given time, so playList and playIndex must already
        // be set by playListAt.
        if (serviceBinder != null) {
            if (serviceBinder != null) {
                serviceBinder.stopPlayback();
            }
            currentUrl = playList.get(playIndex).getUrl();
            currentTitle = playList.get(playIndex).getTitle();
            position = time;
            serviceBinder.playAudio(currentUrl, time);
        } else if (serviceBinder == null) {
            pendingAction = actionSeek;
            position = time;
            bindPlaybackService(appContext);
        }
    }

    public void setSpeed(float speed) {
        // When bound, the value goes to the binder's seekToPercent. When unbound, it rides along
        // with a waiting play request if there is one; otherwise it is queued on its own in
        // pendingRateChange.
        if (serviceBinder != null) {
            serviceBinder.seekToPercent(speed);
        } else {
            // while a play request is waiting for the service, keep the value for it
            if (pendingAction == actionPlaySingle || pendingAction == actionPlayList) {
                pendingRate = speed;
            } else if (serviceBinder == null) {
                pendingAction = actionSpeed;
                pendingRateChange = speed;
                bindPlaybackService(appContext);
            }
        }
    }

    /**
     * Only stored; it takes effect on the next replayed play or seek.
     */
    public void setCurrentPosition(int time) {
        position = time;
    }

    /**
     * Returns null while unbound; if the service is still running, it binds once so later calls
     * can return the item.
     */
    public AudioItem getCurrentItem() {
        if (serviceBinder != null) {
            return serviceBinder.getCurrentAudio();
        }
        if (bindRequested) {
            return null;
        }
        if (isServiceRunning(appContext, "com.brirobex.audio.AudioService")) {
            bindPlaybackService(appContext);
        }
        return null;
    }

    /**
     * Always returns false; when bound without a list, nothing happens.
     */
    public boolean playPrevious() {
        if (serviceBinder != null && playList != null) {
            serviceBinder.playPrevious();
        } else if (serviceBinder == null) {
            pendingAction = actionPrevious;
            bindPlaybackService(appContext);
        }
        return false;
    }

    public boolean playNext() {
        if (serviceBinder != null && playList != null) {
            serviceBinder.playNext();
        } else if (serviceBinder == null) {
            pendingAction = actionNext;
            bindPlaybackService(appContext);
        }
        return false;
    }

    /**
     * Playback counts as active if either the MediaPlayer or the second player reports playing.
     */
    public boolean isPlaying() {
        if (serviceBinder != null) {
            MediaPlayer player = serviceBinder.getMediaPlayer();
            if (player != null && player.isPlaying()) {
                return true;
            }
            com.devbrackets.android.exomedia.AudioPlayer videoPlayer = serviceBinder.getVideoPlayer();
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When bound, the service's duration is read and cached. When unbound, it falls back to the
     * duration saved at completion, then 0 while a bind is pending, then the cached value while
     * rebinding to a running service.
     */
    public long getDuration() {
        if (serviceBinder != null) {
            long duration = serviceBinder.getDuration();
            cachedPosition = duration;
            lastDuration = duration;
            return cachedPosition;
        }
        if (playbackFinished) {
            return lastDuration;
        }
        if (bindRequested) {
            return 0;
        }
        if (isServiceRunning(appContext, "com.brirobex.audio.AudioService")) {
            bindPlaybackService(appContext);
            return cachedPosition;
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (serviceBinder != null) {
            return serviceBinder.getPosition();
        }
        if (playbackFinished) {
            return lastDuration;
        }
        if (bindRequested) {
            return 0;
        }
        if (isServiceRunning(appContext, "com.brirobex.audio.AudioService")) {
            bindPlaybackService(appContext);
        }
        return 0;
    }

    /**
     * Sends an action with no extras, using appContext.
     */
    private void broadcastStatus() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance
                (appContext);
        Intent intent1 = new Intent();
        // 设置intent的Action属性
        intent1.setAction("org.lanvavo.dingwork.play.status");
        localBroadcastManager.sendBroadcast(intent1);
    }

    public static boolean isServiceRunning(Context context, String serviceName) { // 获得
        // ActivityManager服务的对象
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); // 获得正在运行的Service列表
        // Looks through at most 100 running services for an exact class-name match.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
        if (runningService.size() <= 0) {
            return false;
        }
        // 判断Service是否处于运行状态
        for (ActivityManager.RunningServiceInfo serviceInfo : runningService) {
            if (serviceInfo.service.getClassName().equals(serviceName))
                return true;
        }
        return false;
    }

    /**
     * Default service callback, which routes service events back into this controller's state and
     * views.
     */
    private class PlaybackServiceCallback implements AudioService.PlaybackCallback {
        @Override
        public void onMessage(Message message, String recordPath) {
            AudioController.this.onMessage(message, recordPath);
        }

        @Override
        public void onCompleted() {
            // Notify both listeners and hide the views, save the final duration, and mark the
            // track finished so the getters return lastDuration; a -1 sleep setting then pauses.
            if (completionListener != null) {
                completionListener.onPlayComplete();
            }
            if (statusListener != null) {
                statusListener.onPlayComplete();
                statusListener.updatePlayStatus("finish");
            }
            if (recorderView != null) {
                recorderView.setVisibility(View.GONE);
            }
            if (playerView != null) {
                playerView.setVisibility(View.GONE);
            }
            if (serviceBinder != null) {
                lastDuration = serviceBinder.getDuration();
            }
            playbackFinished = true;
            handleSleepExpired();
        }

        @Override
        public void onProgress(long time) {
            if (playerView != null) {
                playerView.updateProgress((int) time);
            }
            if (statusListener != null) {
                statusListener.updateMediaPlayTime((int) time);
            }
            //当前播放时间大于标记的  播放完成
            if (playList != null && playIndex < playList.size()) {
                int endTime = playList.get(playIndex).getEndTime();
                if (time > endTime && endTime > 0) {
                    stopAndReset();
                }
            }
            position = (int) time * 1000;
            // The sleep deadline is checked on every progress tick.
            checkSleepTimer();
        }

        @Override
        public void onTrackChanged(int index, long time) {
            // Keeps the index in step with the service, so seekTo and the end-marker check use the
            // current item.
            playIndex = index;
            position = (int) time;
        }
    }

    /**
     * Calls the binder directly; it is attached only from playAudio's bound branch.
     */
    private AudioPlayerView.SeekBarCallback seekListener = new AudioPlayerView.SeekBarCallback() {
        @Override
        public void onSeek(int num) {
            serviceBinder.seekToSecond(num);
        }
    };

    /**
     * Hides and resets the view before closing the player.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playerView.setVisibility(View.GONE);
            playerView.reset();
            closePlayer();
        }
    };

    /**
     * Checked resumes and unchecked pauses; the pause also clears the sleep timer.
     */
    private CompoundButton.OnCheckedChangeListener playPauseListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton bv, boolean isChecked) {
            if (isChecked) {
                resume();
            } else {
                pause();
            }
        }
    };
    /**
     * Speed held for a replayed actionSpeed.
     */
    float pendingRateChange;
}
