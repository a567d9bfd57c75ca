/*
 * Signals the end of playback as a singleton: startPlayTips wakes and brightens the screen, then
 * plays a bundled sound if the music stream volume is above zero, or else starts a repeating
 * vibration. If a Handler has been set, a task posted 3 seconds later cancels the vibration and
 * releases the wake lock, so setHandler must come first for that cleanup to happen. stopPlayTips
 * only stops the sound. Any exception during setup is caught and ignored, leaving the call silent.
 */
package org.lanvavo.dingwork.qyxy;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;

/**
 * 播放停止时的提示音或振动
 */
public class SchoolPlayStopTipUtil {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built object.
     */
    private volatile static SchoolPlayStopTipUtil sInstance;
    private static PowerManager.WakeLock sCpuWakeLock;

    // 响一声停顿一声
    private static final long[] sVibratePattern = new long[] {
        500, 500
    };
    /**
     * Kept so the delayed task can cancel the vibration it started.
     */
    private Vibrator mVibrator;
    /**
     * Created once and reused across calls.
     */
    private MediaPlayer mMediaPlayer;

    private Handler handler;

    private SchoolPlayStopTipUtil(){}
    public static SchoolPlayStopTipUtil getInstance(){
        if(sInstance == null){
            synchronized (SchoolPlayStopTipUtil.class){
                if(sInstance == null){
                    sInstance = new SchoolPlayStopTipUtil();
                }
            }
        }

        return sInstance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void startPlayTips(){
        try {
            // 获取临时唤醒锁，点亮屏幕
            PowerManager pm = (PowerManager) DingdingApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "myalarm");

            sCpuWakeLock.acquire();
            Uri alert = Uri.parse(("android.resource://" + DingdingApplication.getInstance().getPackageName()) + "/" + R.raw.bless_radio);
            AudioManager audioManager = (AudioManager) DingdingApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // Reads the volume of stream 3, which is STREAM_MUSIC, not the ringer mode; zero
            // volume switches to vibration.
            int ringerMode = audioManager.getStreamVolume(3);
            if (ringerMode!=0) {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                // Reset returns a reused player to its idle state, so a new data source can be set
                // each call.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(DingdingApplication.getmAppContext(), alert);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } else {
                mVibrator = (Vibrator) DingdingApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                // Repeat index 0 loops the pattern, wait 500 ms then vibrate 500 ms, until cancel
                // is called.
                mVibrator.vibrate(sVibratePattern, 0);
            }
        } catch (Exception e) {
        }
        if(handler != null){
            // Captures the lock taken by this call, since a later call may replace the static
            // field before the task runs.
            final PowerManager.WakeLock wakeLock = sCpuWakeLock;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVibrator != null) {
                        mVibrator.cancel();
                    }
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // Clears the static field only if it still holds this call's lock, so an older
                    // task does not drop a newer lock.
                    if (sCpuWakeLock == wakeLock) {
                        sCpuWakeLock=null;
                    }
                }
            },3000);
        }
    }

    /**
     * Does not cancel vibration or release the wake lock; that is left to the delayed task.
     */
    public void stopPlayTips(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
        }
    }
}
