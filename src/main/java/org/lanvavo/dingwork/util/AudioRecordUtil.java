/*
 * Records and plays voice clips through a bound AudioService and shows a popup window while
 * recording. The constructor binds the service. When the connection arrives, the binder is stored
 * and a progress callback is registered, and every recording and playback call goes through that
 * binder. startRecord shows the popup, and any dismissal of it stops the recording and passes the
 * length to the upload task. The service reports progress, completion and errors back through
 * handlerProgressMessage, which notifies the completion listener. destroy closes the popup and
 * unbinds the service.
 */
package org.lanvavo.dingwork.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import java.io.IOException;

import org.lanvavo.dingwork.AppendPutFileTask;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.service.AudioService;
import org.lanvavo.dingwork.view.AudioRecordWindowView;

import xtom.frame.util.ToastUtil;

public class AudioRecordUtil {
    public void setCompleteListener(AudioRecordComplete completeListener){
        this.completeListener=completeListener;
    }

    /**
     * The context must be an Activity, since it is cast to one. Binding is asynchronous, so the
     * binder stays null, and startRecord does nothing, until onServiceConnected has run.
     */
    public AudioRecordUtil(Context mContext) {
        Intent intent = new Intent(mContext, AudioService.class);
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        this.mContext = mContext;
        this.mActivity=(Activity) mContext;
    }

    private long maac_start_time;
    private Context mContext;
    private Activity mActivity;
    private String myuid;
    private String pre_type;
    /**
     * A second call skips unbinding, because mContext is cleared after the first unbind.
     */
    public void destroy(){

        if (null != mPlayWindow && mPlayWindow.isShowing()) {
            mPlayWindow.interDissmiss();
        }
        if(mContext!=null){
            mContext.unbindService(conn);
        }
        mContext=null;
    }
    public void stopRecord(){
        if (null != mPlayWindow && mPlayWindow.isShowing()) {
            mPlayWindow.dimiss();
        }
    }
    /**
     * Stops the service recording directly first, then closes the popup with interDissmiss rather
     * than the dimiss that stopRecord uses.
     */
    public void stopIntermain(){
        stop_record();
        if (null != mPlayWindow && mPlayWindow.isShowing()) {
            mPlayWindow.interDissmiss();
        }
    }
    private String voiceFilePath;
    private String voiceLength;
    private AudioRecordWindowView mPlayWindow;

    /**
     * Does nothing until the service is bound. It also returns early while a popup is still
     * showing, so at most one recording window is open at a time.
     */
    public void startRecord(final Activity activity, View v) {
        if (mRecordAudioBinder != null) {
            if (null != mPlayWindow && mPlayWindow.isShowing()) {
                return;
            }
            mPlayWindow = new AudioRecordWindowView(activity, v);
            // However the popup closes, the service recording is stopped and the status bar is set
            // back to white on the UI thread.
            mPlayWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    stop_record();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatusBarWhite(activity);
                        }
                    });
                }
            });
            // The service returns the path of the file it records into. Null means recording did
            // not start, so the popup is closed instead of shown.
            voiceFilePath=mRecordAudioBinder.startRecord("",0,"",0);
            if (voiceFilePath == null) {
                mPlayWindow.dimiss();
            } else {
                mPlayWindow.show();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatusBarGray(activity);
                    }
                });
            }
        }
    }
    /**
     * Integer.MIN_VALUE read as an ARGB colour is 0x80000000, black at half opacity. This method
     * passes false to BaseUtil.setStatusBarDarkFont where setStatusBarWhite passes true. Both
     * methods act only on API 23 and above.
     */
    protected void setStatusBarGray(Activity activity) {
        /**状态栏灰色*/
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setStatusBarColor(Integer.MIN_VALUE);
            int uiOptions;
            int operation = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions = BaseUtil.setStatusBarDarkFont(activity, operation, false);
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
    protected void setStatusBarWhite(Activity activity) {
        /**状态栏白色*/
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setStatusBarColor(Color.WHITE);
            int uiOptions;
            int operation = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions = BaseUtil.setStatusBarDarkFont(activity, operation, true);
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
    /**
     * The upload name joins the prefix, the current time in milliseconds, 18 random characters
     * from BaseUtil, an underscore, the user id and the local file's extension. voiceFilePath must
     * contain a dot, since lastIndexOf returns -1 otherwise and substring(-1) throws.
     * appendPutFileTask must have been set beforehand.
     */
    private void uploadAudioFile(){
        maac_start_time = System.currentTimeMillis();
        int filetype_index = voiceFilePath.lastIndexOf('.');
        String filetype = voiceFilePath.substring(filetype_index);
        String uploadFileName = pre_type + maac_start_time + BaseUtil.getRandomString(18) + "_" + myuid + filetype;
        appendPutFileTask.init();
        appendPutFileTask.setVoiceInfo(uploadFileName,voiceFilePath);
        appendPutFileTask.start();
    }

    public void doWhenServiceBind(){
    }
    private void stop_record() {
        if (mRecordAudioBinder != null) {
            // The length the service returns on stopping is handed to the upload task's stop, if a
            // task was set.
            long audio_time_length = mRecordAudioBinder.stopRecord();
            if(appendPutFileTask!=null){
                appendPutFileTask.stop(audio_time_length);
            }
        }
    }
    public View getRecordView(){
        if(mPlayWindow!=null){
            return mPlayWindow.getContentView();
        }else{
            return null;
        }
    }
    private AudioService.MyBinder mRecordAudioBinder;
    /**
     * onServiceConnected registers mCallback if one was set and the default progressCallback
     * otherwise. A callback set after the connection arrives is stored but never registered.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRecordAudioBinder = (AudioService.MyBinder) service;
            mRecordAudioBinder.getService().setAudioRecordCallBack(mCallback==null?new progressCallback():mCallback);
            doWhenServiceBind();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private AppendPutFileTask appendPutFileTask;
    private AudioService.AudioRecordCallback mCallback;

    private void handlerProgressMessage(final Message msg, final String path){

        // msg.what 0 is a progress tick, 1 the end of a recording and 1000 a recording error.
        // msg.arg1 carries the recorded time, which case 0 formats for display and case 1 keeps as
        // the length.
        switch (msg.what) {
            case 0:
                this.voiceFilePath=path;
                mPlayWindow.onRecording(BaseUtil.getTimeString(msg.arg1));
                break;
            case 1:
                int time ;
                // The file's real length comes from preparing it in the service's player.
                // getDuration is in milliseconds and is cut to whole seconds, so an 800 ms file
                // gives 0 and is rejected like an empty recording. A file that fails to open also
                // gives 0.
                MediaPlayer mediaPlayer=mRecordAudioBinder.getMediaPlayer();
                if(mediaPlayer!=null){
                    try {
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        time = mediaPlayer.getDuration()/1000;
                        // reset returns the shared player to idle so it can take a new data source
                        // on the next check or playback.
                        mediaPlayer.reset();
                    } catch (IOException e) {
                        time = 0;
                        mediaPlayer.reset();
                        e.printStackTrace();
                    }
                }else{
                    // 无法获取播放器时不检查文件时长
                    time = 1;
                }
                // 限制最短录音时间为1秒钟
                if (msg.arg1 == 0||time==0) {
                    ToastUtil.showToast(mContext, "录音时间太短!");
                } else {
                    // The stored length is msg.arg1 as text. The measured duration above only
                    // decides whether the recording is accepted.
                    this.voiceFilePath=path;
                    this.voiceLength=String.valueOf(msg.arg1);
                    if(completeListener!=null){
                        completeListener.onRecordComplete(voiceFilePath,voiceLength);
                    }
                    new AudioInfo(voiceLength, voiceFilePath);
                }
                break;
            case 1000:     //录音出错——比如提示权限问题
                mPlayWindow.onStop();
                if (mPlayWindow.isShowing()) {
                    mPlayWindow.dimiss();
                }
                ToastUtil.showToast(mContext, "录音失败，请检查录音权限");
                break;
            default:
                break;
        }
    }
    private AudioRecordComplete completeListener;
    /**
     * Default callback, used when none was supplied through setAudioRecordCallback. It ignores
     * playback time updates.
     */
    private class progressCallback implements AudioService.AudioRecordCallback {

        @Override
        public void recordProgress(Message msg, String path) {
            handlerProgressMessage(msg,path);
        }

        @Override
        public void onMediaPlayComplete() {
            if(completeListener!=null){
                completeListener.onPlayComplete();
            }
            // Clearing the field lets the next startRecord build a fresh window instead of
            // returning early.
            if (null != mPlayWindow) {
                mPlayWindow.dimiss();
                mPlayWindow = null;
            }
        }

        @Override
        public void updateMediaPlayTime(int progress) {
        }
    }
    public void setAppendPutFileTask(AppendPutFileTask appendPutFileTask){
        this.appendPutFileTask = appendPutFileTask;
    }
    public void setMyuid(String myuid){
        this.myuid = myuid;
    }
    public void setPre_type(String pre_type) {
        this.pre_type = pre_type;
    }
    public void setAudioRecordCallback(AudioService.AudioRecordCallback mCallback) {
        this.mCallback = mCallback;
    }
    /**
     * The binder is used without a null check, so this must only be called after the service
     * connection has arrived. The seek to this_position is issued after playback of url is
     * started.
     */
    public void start_audio_player(int this_position,String url) {
        mRecordAudioBinder.startPlayMedia(url);
        mRecordAudioBinder.seekMediaPlayer(this_position);
    }

    public void stop_audio_player() {
        if(mRecordAudioBinder!=null){
            mRecordAudioBinder.stopPlayMedia();
        }

    }
    public interface AudioRecordComplete{
        void onRecordComplete(String voicefilename,String voicelength);
        void onPlayComplete();
    }
}
