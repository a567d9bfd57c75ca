/*
 * Keeps one process-wide handle on the bound FilesDownService and sends download requests through
 * its binder. Once connected, each request method forwards straight to the binder. Before that, it
 * stores its argument and a pending-action code, then binds. When the connection arrives,
 * onServiceConnected replays the stored action and hands over any stored progress listener. Only
 * one deferred action is held, so a second request made before the connection arrives replaces the
 * first. destroy unbinds and stops the service, then clears the singleton so the next getInstance
 * builds a fresh instance.
 */
package org.lanvavo.dingwork.qyxy;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.util.List;

import org.lanvavo.dingwork.entity.QyxyFile;

import xtom.frame.util.Logger;

public class FileDownUtil {
    private FilesDownService.MyBinder mRecordAudioBinder;
    private Context mContext;
    /**
     * Shared instance. getInstance creates it on the first call only, so the Context passed on
     * later calls is ignored.
     */
    private static FileDownUtil mAudioRecordUtil = null;
    /**
     * Holds the pending action as one of the BIND_ constants, or 0 when nothing waits.
     * doWhenServiceBind reads it and then resets it.
     */
    private int dowhenbind=0;
    private final int BIND_ADD_TASK = 1;          //binder还没过来时，存一个任务，连接建立后再执行
    private final int BIND_ADD_TASKS = 2;
    private final int BIND_STOP_TASK = 3;
    private final int BIND_START_TASK = 4;
    /**
     * Arguments saved for the deferred action. On replay, only the one matching dowhenbind is
     * used.
     */
    private QyxyFile addqyxyFile;
    private List<QyxyFile> addqyxyFiles;
    private DownloadTask to_start_task,to_stop_task;
    private String nowaudioSource;
    private boolean server_started = false;
    private FileProgressListener fileProgressListener;
    /**
     * unbindService proceeds only while this is 0, and destroy sets it to 0 before unbinding.
     */
    private int bind_flag = 0;
    public static interface FileProgressListener{
        public void onprogress(DownloadTask task, long currentOffset, SpeedCalculator info);
        public void taskEnd(DownloadTask task, EndCause cause, Exception exception, SpeedCalculator model);
    }


    public static FileDownUtil getInstance(Context ct){
        if(mAudioRecordUtil==null){
            mAudioRecordUtil=new FileDownUtil(ct);
        }
        return mAudioRecordUtil;
    }
    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later through
     * conn, not from this call.
     */
    public void startService(Context ct){
        Intent i = new Intent(ct,FilesDownService.class);
        ct.bindService(i,conn,Context.BIND_AUTO_CREATE);
        Logger.logDebug("FileDownUtil", "bindService");
        server_started = true;
    }
    /**
     * destroy在释放用完service后调用
     */
    public void destroy(){
        if(mContext!=null) {
            try {
                // Any exception from unbinding is swallowed. The singleton below is cleared even
                // when mContext was already null.
                bind_flag = 0;
                unbindService();
                mContext = null;
            }catch(Exception e){

            }
        }
        mAudioRecordUtil = null;
    }
    private void unbindService(){
        if(bind_flag!=0){
            return;
        }
        if(mContext!=null) {
            // Unbinding drops this connection and stopService stops the service. The binder is
            // nulled so later requests rebind rather than reuse the old one.
            mContext.unbindService(conn);
            Intent i = new Intent(mContext, FilesDownService.class);
            mContext.stopService(i);
            mRecordAudioBinder = null;
        }
    }
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder gone, the next request goes through the deferred-bind path again.
            mRecordAudioBinder =null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because FilesDownService.onBind returns a MyBinder. The listener is
            // pushed before the replay, so a task enqueued by the replay already has it in place.
            mRecordAudioBinder =(FilesDownService.MyBinder)service;
            mRecordAudioBinder.getService();
            if(null!=fileProgressListener) {
                mRecordAudioBinder.setFileProgressListener(fileProgressListener);
            }

            doWhenServiceBind();
            sendBroadcast();                                //告诉activity，service已经准备好了
            Logger.logDebug("FileDownUtil", "onServiceConnected");
        }

    };
    /**
     * Replays the action saved while unbound. By now the binder is set, so the called method
     * forwards directly instead of deferring again. Resetting dowhenbind afterwards stops a later
     * reconnection from repeating it.
     */
    public void doWhenServiceBind(){
        if(dowhenbind==BIND_ADD_TASK){
            addTask(addqyxyFile);
        }else if(dowhenbind==BIND_ADD_TASKS){
            addTasks(addqyxyFiles);
        }else if(dowhenbind==BIND_STOP_TASK){
            stopTask(to_stop_task);
        }else if(dowhenbind==BIND_START_TASK){
            startTask(to_start_task);
        }
        dowhenbind=0;
    }
    /**
     * Returns false on both paths, so the result does not show whether the file was handed over or
     * queued. For example, if this is called before binding, the file waits in addqyxyFile and
     * addDownTask runs only from onServiceConnected.
     */
    public boolean addTask(QyxyFile qyxyFile) {
        if(mRecordAudioBinder!=null){
            mRecordAudioBinder.addDownTask(qyxyFile);
        }else if(mRecordAudioBinder==null){   //如果连接service还没建立，那就建立连接，不过把当时的参数param保存起来
            dowhenbind = BIND_ADD_TASK;
            this.addqyxyFile = qyxyFile;
            startService(mContext);
        }
        return false;
    }

    public boolean addTasks(List<QyxyFile> qyxyFiles){
        if(mRecordAudioBinder!=null){
            mRecordAudioBinder.addDownTasks(qyxyFiles);
        }else if(mRecordAudioBinder==null){   //如果连接service还没建立，那就建立连接，不过把当时的参数param保存起来
            dowhenbind = BIND_ADD_TASKS;
            this.addqyxyFiles = qyxyFiles;
            startService(mContext);
        }
        return false;
    }
    /**
     * Same deferral as addTask. A task saved here is enqueued with the service's shared listener
     * once bound.
     */
    public boolean startTask(DownloadTask task) {
        if(mRecordAudioBinder!=null){
            mRecordAudioBinder.startDownTask(task);
        }else if(mRecordAudioBinder==null){   //如果连接service还没建立，那就建立连接，不过把当时的参数param保存起来
            dowhenbind = BIND_START_TASK;
            this.to_start_task = task;
            startService(mContext);
        }
        return false;
    }
    public boolean stopTask(DownloadTask task) {
        if(mRecordAudioBinder!=null){
            mRecordAudioBinder.stopDownTask(task);
        }else if(mRecordAudioBinder==null){   //如果连接service还没建立，那就建立连接，不过把当时的参数param保存起来
            dowhenbind = BIND_STOP_TASK;
            this.to_stop_task = task;
            startService(mContext);
        }
        return false;
    }

    /**
     * 给task附课监听器，用于进度
     * @param task
     */
    public void attatchTask(DownloadTask task){
        // When not bound, the call does nothing; unlike the other task methods, nothing is stored
        // for replay.
        if(null!=mRecordAudioBinder) {
            mRecordAudioBinder.attatchTask(task);
        }
    }

    public void setFileProgressListener(FileProgressListener fileProgressListener) {
        // The listener is pushed here only when already bound. Otherwise onServiceConnected pushes
        // the stored listener once the connection arrives.
        this.fileProgressListener = fileProgressListener;
        // Not bound here means the field alone is set, and onServiceConnected passes it on later.
        if(null!= mRecordAudioBinder) {
            mRecordAudioBinder.setFileProgressListener(fileProgressListener);
        }
    }

    /**
     * 返回当前的down服务是否已连接
     * @return true已连接
     */
    public boolean hasBinder(){
        return (mRecordAudioBinder!=null);
    }

    /**
     * 检查这个服务是否在运行中
     * @param ctx
     * @param calssName 完整的类名
     * @return
     */
    public static boolean isServiceRunning(Context ctx,String calssName){
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are inspected. The match uses the fully qualified
        // class name, so a short name never matches.
        List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(100);
        if(lists.size()<=0){
            return false;
        }
        for(ActivityManager.RunningServiceInfo info:lists){
            if(info.service.getClassName().equals(calssName)){
                return true;
            }
        }
        return false;
    }

    private void sendBroadcast(){
        // Built on the stored application context. Receivers registered with LocalBroadcastManager
        // for this action learn that the binder is usable.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent mIntent = new Intent("org.lanvavo.dingwork.FilesDownService.bind");
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }


    public FileDownUtil(Context context){
        // The application context is kept instead of the caller's, so the singleton does not hold
        // on to an activity.
        mContext=context.getApplicationContext();
    }

}
