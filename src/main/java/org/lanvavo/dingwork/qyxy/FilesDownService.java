/*
 * Bound service that enqueues OkDownload tasks for lesson files and reacts to their completion.
 * Callers reach it through MyBinder, which builds a task per QyxyFile and enqueues it with the one
 * shared downloadListener. Each file downloads under a ".temp" name. On completion, the listener
 * renames the file to its final name, marks its database row finished, and checks whether every
 * file of the lesson is done, broadcasting locally when so. Progress and end events also go to
 * whichever FileProgressListener was last set through the binder.
 */
package org.lanvavo.dingwork.qyxy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brirobex.filemanager.FileUtils2;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.lanvavo.dingwork.entity.QyxyFile;
import org.lanvavo.dingwork.entity.QyxyLesson;

import xtom.frame.util.FileUtil;

public class FilesDownService extends Service {

    /**
     * Set through MyBinder.setFileProgressListener. While it is null, events are handled here
     * only.
     */
    private FileDownUtil.FileProgressListener fileProgressListener;

    public FilesDownService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /****************层层赋值直接调OkDownload的api*******************/

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder works on this same service instance and
        // its shared listener.
        return new MyBinder();
    }



    /**
     * One listener serves every task enqueued or attached here, so per-task data such as the total
     * length travels on the task itself.
     */
    private DownloadListener4WithSpeed downloadListener = new DownloadListener4WithSpeed() {

        @Override public void taskStart(DownloadTask task) {
        }

        @Override
        public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaders) {
        }

        @Override public void connectEnd(DownloadTask task, int blockIndex, int responseCode,
                                         Map<String, List<String>> responseHeaders) {
        }

        @Override
        public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint,
                              Listener4SpeedAssistExtend.Listener4SpeedModel model) {

            // progress casts this tag back to Long, so it relies on infoReady having run first for
            // the same task.
            task.setTag(info.getTotalLength());//记录文件大小
        }

        @Override public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset,
                                            SpeedCalculator blockSpeed) {
        }

        // Called at most once per 300 ms, the interval set when the task was built in addDownTask.
        @Override public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
            Log.w("mlp","progress currentOffset ="+currentOffset +", totalBytes ="+((Long) task
                    .getTag()).longValue()
                    +",fileProgressListener="+ fileProgressListener);

            if(fileProgressListener!=null){
                fileProgressListener.onprogress(task, currentOffset, taskSpeed);
            }
        }


        @Override public void blockEnd(DownloadTask task, int blockIndex,
                                          BlockInfo blockInfo, SpeedCalculator blockSpeed) {
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
            // Only a completed download updates the database. Cancelled or failed ends just reach
            // the outside listener below.
            if (cause == EndCause.COMPLETED){
                File localFile = task.getFile();
                String completepath = localFile.getAbsolutePath()+"";
                if(completepath.endsWith(".temp")){
                    // Example: "/x/intro.mp4.temp" loses its last 5 characters and is renamed to
                    // "/x/intro.mp4".
                    completepath = completepath.substring(0,completepath.length()-5);//去掉.temp，改名为原先名
                    localFile.renameTo(new File(completepath));
                }
                Log.w("mlp","taskEnd "+" rp="+localFile.getAbsolutePath());
                // The row is found by the task URL, which addDownTask took from the file's
                // webpath. If several rows share a URL, findFirst returns the first.
                QyxyFile qyxyFile = LitePal.where("webpath = ?",task.getUrl()).findFirst(QyxyFile.class);
                qyxyFile.setFinish(1);
                qyxyFile.save();

                //下载完了，查一下，文件在下载本课时是否全部下载完成
                checkAllComplete(qyxyFile);
            }
            // Forwarded for every end cause. In the completed case, this happens after the
            // database update and lesson check.
            if(fileProgressListener!=null){
                fileProgressListener.taskEnd(task,cause,realCause,taskSpeed);
            }
        }
    };


    private void checkAllComplete(QyxyFile qyxyFile){
        // The true flag loads associations, so getFile_list is filled. A single file with finish 0
        // stops the loop, and an empty list counts as complete. When complete, downfinish is set
        // to 1 and a local broadcast carries the parent id under "lesson_id".
        QyxyLesson qyxyLesson = LitePal.where("cid = ?",qyxyFile.getParentId()).findFirst(QyxyLesson.class, true);
        boolean isall = true;
        for(QyxyFile file:qyxyLesson.getFile_list()){
            if(file.getFinish()==0){
                isall = false;
                break;
            }
        }
        if(isall){
            qyxyLesson.setDownfinish(1);
            qyxyLesson.save();

            Log.w("mlp","send org.lanvavo.dingwork.FilesDown.lesson.completed");
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent mIntent = new Intent("org.lanvavo.dingwork.FilesDown.lesson.completed");
            mIntent.putExtra("lesson_id",qyxyFile.getParentId());
            mLocalBroadcastManager.sendBroadcast(mIntent);
        }
    }

    public class MyBinder extends Binder {
        public MyBinder() {
        }

        public FilesDownService getService() {
            return FilesDownService.this;
        }


        public void addDownTask(QyxyFile file) {
            final String path = FileUtil.getQyxyPath(getApplicationContext(),file.getParentId());
            String file_name = file.getFile_name();
            String type = file.getType();
            String name_ext = FileUtils2.getExtension(file_name);
            String name_web = FileUtils2.getExtension(file.getWebpath());
            // When the extensions differ, the URL's extension string, as FileUtils2.getExtension
            // returns it, is appended to the name.
            if (!name_ext.equals(name_web)) {//文件名的扩展名与下载地址的不同时，补上下载地址的扩展名
                file_name += name_web;
            }
            // getName keeps only the last path component, so any directory parts in the stored
            // name are dropped.
            file_name = new File(file_name).getName();
            String temp_name = file_name + ".temp";
            final File f = new File(path);

            // local_path is set before any download starts, and file.save below persists it on
            // both branches.
            file.setLocal_path(path + file_name);

            // Entries of type "url" get no task and are marked finished at once, so taskEnd never
            // fires for them.
            if("url".equals(type)){
                file.setFinish(1);
            }else {
                // The task writes into directory f under temp_name, and taskEnd strips ".temp"
                // once it completes.
                new DownloadTask.Builder(file.getWebpath(), f)
                        .setFilename(temp_name).setMinIntervalMillisCallbackProcess(300).build()
                        .enqueue(downloadListener);
            }
            file.save();
        }
        public void addDownTasks(List<QyxyFile> datas){
            if(datas == null)
                return;
            // Starts false for an empty list, so no check runs and datas.get(0) below is reached
            // only with at least one element.
            boolean allUrl = !datas.isEmpty();
            for(QyxyFile file:datas){
                addDownTask(file);
                if(!"url".equals(file.getType())){
                    allUrl = false;
                }
            }
            // url entries never reach taskEnd, so a list made only of url entries triggers the lesson
            // check here. Otherwise, lesson completion depends on some download's taskEnd.
            if(allUrl){//全部为url条目时没有下载回调，直接检查本课时是否全部完成
                QyxyFile qyxyFile = datas.get(0);
                checkAllComplete(qyxyFile);
            }
        }
        public void startDownTask(DownloadTask task) {
            // Enqueues a task the caller already holds, using the shared listener so completion
            // still updates the database.
            task.enqueue(downloadListener);
        }

        public void stopDownTask(DownloadTask task) {
            // After cancel, taskEnd receives a non-COMPLETED cause, so the file's finish flag
            // stays unchanged.
            task.cancel();
        }

        public void attatchTask(DownloadTask task){
            // Swaps a task's current listener for the shared one, so its later progress and end
            // reach this service.
            task.replaceListener(downloadListener);
        }
        public void setFileProgressListener(FileDownUtil.FileProgressListener fileProgressListener) {
            Log.w("mlp","FilesDownService setFileProgressListener");
            FilesDownService.this.fileProgressListener = fileProgressListener;
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
