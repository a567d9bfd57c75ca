/*
 * Runs audio recording and playback for bound clients through MyBinder. Recording starts an AAC
 * recorder plus a worker thread that posts a tick to recordHandler every 100 ms. The handler
 * forwards each tick to the registered AudioRecordCallback and, once per elapsed second, refreshes
 * an ongoing foreground notification when notifications are enabled. Playback plays a local path
 * directly, or an http URL through the app's caching proxy, holding audio focus and reporting the
 * position each second from a Timer. Recording can be stopped from the binder, a local broadcast,
 * the notification's stop button, unbind or destroy. A full wake lock is held from creation until
 * destruction.
 */
package org.lanvavo.dingwork.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.brirobex.audio.AacRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.UICheckMethod;

import xtom.frame.util.FileUtil;
import xtom.frame.util.Logger;

public class AudioService extends Service implements CacheListener {
    private MediaPlayer mPlayer;// 声音播放
    private Timer mTimer;
    private TimerTask mTimerTask;
    private MyBinder mBinder;
    /**
     * Milliseconds recorded so far. The recorder thread adds 100 per tick, and each start resets
     * it to 0.
     */
    private int time = 0;
    /**
     * Last whole second shown for the current recording. Each tick is compared with it so the
     * notification changes once per second; stopNotifyStatus resets it to 0.
     */
    private int audiodDration = 0;
    private String noteID;
    private long work_creattime;
    /**
     * Volatile because the recorder thread polls it to decide when to stop, while other threads
     * clear it.
     */
    private volatile boolean isRecording;
    private String voiceFilePath;
    private AacRecorder voaac;
    private AudioManager mAudioManager;
    private String entry;
    private int type;
    /**
     * Static, so it belongs to the class: acquired in onCreate, then released and set to null in
     * onDestroy.
     */
    static PowerManager.WakeLock sCpuWakeLock;
    private AudioRecordCallback callback;
    private NotificationCompat.Builder mBuilder;
    /**
     * Incremented after each recording, so the next recording's notification gets a fresh id and
     * the finish notification posted under the old id stays.
     */
    private int notifyID = 100;
    private boolean isShowNotify = false;
    private RemoteViews contentView;
    private BroadcastReceiver mReceiver;
    private OnCacheListener onCacheListener;

    /**
     * Only a permanent focus loss stops playback; transient losses leave the player running.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // 失去音频焦点时停止播放
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stop_audio_player();
            }

        }
    };

    /**
     * Created on the thread that constructs the service, so ticks sent from the recorder thread
     * are handled there. what is 0 for a tick, 1 once recording ends, and 1000 when starting
     * fails. arg1 carries whole seconds.
     */
    private Handler recordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (callback != null) {
                callback.recordProgress(msg, voiceFilePath);
            }

            if (msg.what == 0) {
                // Advances only when the seconds value is exactly one more than the last shown.
                // For example, ticks at time 900 and then 1000 give arg1 0 and then 1, so 1 - 0 ==
                // 1 sets audiodDration to 1 and refreshes the notification once. The other ticks
                // within that second give a difference of 0.
                if (msg.arg1 - audiodDration == 1) {
                    audiodDration = msg.arg1;

                    if (isRecording) {
                        if (isShowNotify) {
                            showNotifyStatus(BaseUtil.getTimeString(audiodDration));
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }

    };

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("audioservice", "oncreate");
        mPlayer = new MediaPlayer();
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "mediaservice");
        // Acquired without a timeout, so it stays held until onDestroy releases it.
        sCpuWakeLock.acquire();
        mBinder = new MyBinder();
        // Lets other components stop a background recording by sending the local broadcast
        // registered below; it shows a toast only if a recording was running.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mBinder.isRecording()) {
                    mBinder.stopRecord();
                    Toast.makeText(getApplicationContext(), "后台录音已经停止！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("org.lanvavo.dingwork.stopaudio"));
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // An active recording is stopped when clients unbind.
        if (isRecording) {
            try {
                stop_record();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("audioservice", "onDestroy");
        DingdingApplication.getProxy(AudioService.this).unregisterCacheListener(this);
        if (voaac != null) {
            voaac.stopRecording();
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        isRecording = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();

        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }

    }

    /**
     * 请求Audio Focus
     */
    public boolean requestAudioFocus() {
        // Requests focus for music playback. startPlayer goes on playing whatever this returns.
        int result = mAudioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set by the notification's stop button, whose PendingIntent sends this service a start
        // command carrying this extra.
        if (intent != null && intent.getBooleanExtra("stop_record", false)) {
            try {
                stop_record();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }

        public MediaPlayer getMediaPlayer() {
            return mPlayer;
        }

        /***
         * 开始 录音
         *
         * @return 录音文件路径, 已在录音或失败时为null
         */
        public String startRecord(String noteID2, long creatTime, String entry2, int pos_type) {
            try {
                if (!isRecording()) {
                    start_record();
                    noteID = noteID2;
                    work_creattime = creatTime;
                    entry = entry2;
                    type = pos_type;
                    return voiceFilePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                recordHandler.sendEmptyMessage(1000);
            }
            return null;
        }

        /**
         * Returns the recorded file's length in bytes. It returns 0 if stopping throws, for
         * example when no recording was ever started and voaac is still null.
         */
        public long stopRecord() {
            try {
                return stop_record();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * 开始 播放音频
         */
        public void startPlayMedia(final String fileUrl) {

            startPlayer(fileUrl);
        }

        public void stopPlayMedia() {
            stop_audio_player();
        }

        /**
         * seek播放位置
         *
         * @param position 秒
         */
        public void seekMediaPlayer(int position) {
            // Ignored unless the player is playing. The position in seconds becomes milliseconds,
            // so 5 seeks to 5000.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.seekTo(position * 1000);
            }
        }

        public boolean isRecording() {
            return isRecording;
        }

        public void setOnCacheListener(OnCacheListener listener) {
            onCacheListener = listener;
        }
    }


    /**
     * Called by the caching proxy for the URL registered in startPlayer; the percentage is passed
     * on to the listener.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if (onCacheListener != null) {
            onCacheListener.getCacheProgress(percentsAvailable);
        }
        Logger.logWarn("hint", "onCacheAvailable percentsAvailable= " + percentsAvailable);
    }

    /**
     * 开始录音
     */
    private void start_record() throws Exception {
        // Each start gets a new file path before the recorder is created. time is reset and
        // isRecording is set before the thread starts, so its loop counts from zero and does not
        // exit at once.
        voiceFilePath = FileUtil.getAacRecordFile(getApplicationContext()).getAbsolutePath();
        voaac = new AacRecorder(voiceFilePath);
        voaac.startRecording2();// 开始录音
        isRecording = true;
        time = 0;
        new Thread(recoderRunnable).start();

    }

    /**
     * 停止录音
     *
     * @return 录音文件长度
     */
    private long stop_record() throws IOException {
        // Needs an earlier start_record, because voaac is set there. Clearing isRecording ends the
        // recorder thread's loop, which then sends the what=1 message.
        voaac.stopRecording();
        stopNotifyStatus();
        isRecording = false;
        File file = new File(voiceFilePath);
        long length = file.length();
        Logger.logWarn("AudioService", "length = " + length);
        return length;
    }

    /**
     * 开始播放
     */
    private void startPlayer(final String filePath) {
        try {
            // A playing track is stopped (reset and focus abandoned); an idle player is just
            // reset. Either way the player returns to the idle state that setDataSource requires.
            if (mPlayer.isPlaying()) {
                stop_audio_player();
            } else {
                mPlayer.reset();
            }
            requestAudioFocus();
            mPlayer.setOnCompletionListener(listener);
            // Remote URLs go through the shared caching proxy and prepare asynchronously, starting
            // in onPrepared. Local paths prepare and start on the calling thread.
            if (filePath.startsWith("http")) {
                checkCachedState(filePath);
                HttpProxyCacheServer proxy = DingdingApplication.getProxy(AudioService.this);
                proxy.registerCacheListener(this, filePath);
                String proxyUrl = proxy.getProxyUrl(filePath);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(proxyUrl);
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Logger.logDebug("hint", "onPrepared mp.start()");
                        mPlayer.start();
                        initPlayerTimer();

                    }
                });

            } else {
                mPlayer.setDataSource(filePath);
                mPlayer.prepare();
                mPlayer.start();
                initPlayerTimer();
            }
        } catch (IOException e) {
            Logger.logError("hint", "onPrepared mp.error()");
            if (callback != null) {
                callback.onMediaPlayComplete();
            }
        }
    }

    private void checkCachedState(final String url) {
        // When the proxy already holds the whole file, progress 100 is reported before playback
        // starts.
        boolean fullyCached = DingdingApplication.getProxy(this).isCached(url);
        if (fullyCached) {//此音频已被缓存
            if (onCacheListener != null) {
                onCacheListener.getCacheProgress(100);
            }
        }
        if (fullyCached) Logger.logWarn("hint", "fullyCached");
    }

    /**
     * Replaces any earlier timer so only one reports at a time. It runs every 1000 ms on the
     * Timer's own thread and reports the position in whole seconds, so 12345 ms gives 12.
     */
    private void initPlayerTimer() {

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    if (callback != null) {
                        callback.updateMediaPlayTime(mPlayer.getCurrentPosition() / 1000);
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Used on focus loss and by stopPlayMedia. The progress timer keeps running but reports
     * nothing while the player is not playing.
     */
    private void stop_audio_player() {

        if (mPlayer != null) {
            mPlayer.reset();
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(focusChangeListener);
        }
    }


    /**
     * When a track ends, the player is reset, focus is given up and the callback is told.
     */
    private OnCompletionListener listener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.reset();
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(focusChangeListener);
            }
            if (callback != null) {
                callback.onMediaPlayComplete();
            }

        }
    };

    /**
     * Each pass adds 100 ms, sends a tick, then sleeps 100 ms, so after 10 passes time is 1000 and
     * the tick carries 1 second. Elapsed time is counted from passes, not read from a clock.
     */
    private Runnable recoderRunnable = new Runnable() {

        @Override
        public void run() {
            while (isRecording) {
                time += 100;
                sendMsg(0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            sendMsg(1);
        }
    };

    // 显示到通知栏
    private void showNotifyStatus(String time) {

        // With no builder, this builds the custom notification, wires its stop button to this
        // service and its body to NoteActivity, and puts the service in the foreground. Later
        // calls only change the time text and re-post under the same id.
        int smallIcon = BaseUtil.getSmallIcon();

        if (mBuilder == null) {
            mBuilder = BaseUtil.getONotificationBuidler(getApplicationContext())
                    .setSmallIcon(smallIcon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false);
            // The large icon is set only below API 21 or from API 26 on.
            if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 26) {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_appicon_128));
            }
            contentView = new RemoteViews(getPackageName(), UICheckMethod.isMIUI() ? R.layout.notification_always_show_miui_record_layout : R.layout.notification_always_show_record_layout);
            contentView.setTextViewText(R.id.time_status, time);
            mBuilder.setContent(contentView);
            //点击
            Intent intent = new Intent(getApplicationContext(), AudioService.class);
            intent.putExtra("stop_record", true);
            // The two PendingIntents use different request codes.
            PendingIntent stopRecorderPendingIntent = PendingIntent.getService(this, R.drawable.icon_report, intent, 0);
            contentView.setOnClickPendingIntent(R.id.end_record, stopRecorderPendingIntent);

            Intent TextNoteIntent = new Intent(getApplicationContext(), NoteActivity.class);
            TextNoteIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            PendingIntent openNotePendingIntent = PendingIntent.getActivity(this, R.drawable.icon_approve2, TextNoteIntent, 0);
            contentView.setOnClickPendingIntent(R.id.content_layout, openNotePendingIntent);

            Notification n = mBuilder.build();
            startForeground(notifyID, n);
        } else {
            contentView.setTextViewText(R.id.time_status, time);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification n = mBuilder.build();
            mNotificationManager.notify(notifyID, n);

        }
    }

    /**
     * 获取完成时的Notification
     */
    public Notification getFinishNotification() {
        Intent intent = new Intent(this, NoteActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        return BaseUtil.getONotificationBuidler(this)
                .setContentTitle("盯盯正在后台录音")
                .setContentText("录音完成")
                .setSmallIcon(R.drawable.small_appicon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_appicon_128))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    private void stopNotifyStatus() {
        // Removes the ongoing notification and takes the service out of the foreground before the
        // finish notification is posted.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notifyID);
        stopForeground(true);
        // Only a recording that showed its notification gets the finish notification.
        if (mBuilder != null) {
            mNotificationManager.notify(notifyID, getFinishNotification());
        }
        notifyID++;
        // Clearing the builder makes the next showNotifyStatus rebuild it and call startForeground
        // again. Resetting audiodDration lets the next recording's first second pass the one-step
        // check.
        mBuilder = null;
        audiodDration = 0;
    }

    public void setAudioRecordCallBack(AudioRecordCallback callback) {
        this.callback = callback;
    }

    public interface AudioRecordCallback {

        void recordProgress(Message msg, String audiofilePath);

        void updateMediaPlayTime(int time);

        void onMediaPlayComplete();
    }

    private void sendMsg(int what) {
        Message msg = recordHandler.obtainMessage();
        msg.what = what;
        // Whole seconds, so a time of 2300 gives 2.
        msg.arg1 = time / 1000;
        recordHandler.sendMessage(msg);
    }

    /**
     * Read on each second's tick; while it is false no recording notification is shown.
     */
    public void setShowNotify(boolean is_show) {
        isShowNotify = is_show;
    }

    public interface OnCacheListener {
        void getCacheProgress(int cacheProgress);
    }
}
