/*
 * Lists the stored QyxyFile rows that share one parentId and drives their downloads through
 * FileDownUtil. getDownFiles loads the rows from LitePal and asks OkDownload's StatusUtil for the
 * status and breakpoint of each unfinished file. It then either starts the download service, which
 * ends that scan, or attaches the task; filllist then shows the list through FilesDowningAdapter.
 * A local broadcast sent when the service binds repeats the scan and the refresh. Progress and end
 * callbacks find the matching file by URL, update its FileProgress and redraw only that row, and
 * tapping a row opens a finished file or starts or stops its task.
 */
package org.lanvavo.dingwork.qyxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.filemanager.MimeTypes;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.entity.QyxyFile;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class FilesDowningActivity extends BaseCompatActivity {
    private ImageButton back;
    private Button right;
    private TextView title;
    protected RecyclerView mRecyclerView;
    private FilesDowningAdapter adapter;

    private String parentId;
    private String titlestr;
    private List<QyxyFile> qyxyFiles;

    private FileDownUtil fileDownUtil;
    //1:启动了service
    //2:绑定了service
    private int servicestatus = 0;
    /**
     * Set to true at the start of every getDownFiles scan and cleared once a task is attached;
     * onCreate reads it together with servicestatus to decide whether to fill the list at once.
     */
    private boolean allfinished = false;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qyxy_filesdown);
        fileDownUtil = FileDownUtil.getInstance(mappContext);

        // handleEvent checks this same action string, so the service's bind broadcast has to use
        // exactly this value.
        mFilter = new IntentFilter("org.lanvavo.dingwork.FilesDownService.bind");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registered on the application context's LocalBroadcastManager and unregistered in
        // onDestroy with the same receiver object.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        // If the scan only started the service (servicestatus 1), the tasks it skipped are
        // attached later, when the bind broadcast reaches handleEvent.
        getDownFiles();
        if (servicestatus == 2) {
            filllist();
        } else {
            if (allfinished) {
                filllist();
            }
        }
    }

    private void handleEvent(Intent intent) {
        // On bind, marks the service bound and hooks up the progress listener before rescanning,
        // so the files skipped by the earlier break get their tasks attached and the rows are
        // refreshed.
        if ("org.lanvavo.dingwork.FilesDownService.bind".equals(intent.getAction())) {
            servicestatus = 2;
            fileDownUtil.setFileProgressListener(fileProgressListener);
            getDownFiles();
            filllist();
        }
    }

    private void getDownFiles(){
        // Each call replaces qyxyFiles with freshly loaded objects, so FileProgress values held on
        // the previous objects are not carried over; filllist hands the new list to the adapter.
        qyxyFiles = LitePal.where("parentId = ?",parentId).find(QyxyFile.class);
        allfinished = true;
        if (qyxyFiles!=null&&qyxyFiles.size()>0){
            for (QyxyFile file : qyxyFiles) {
                // Rows already marked finished get no DownloadTask and no status lookup.
                if (file.getFinish()==1){
                    log_w("FINISH File: " + file.getFile_name());
                    continue;
                }
                String qyxyPath = FileUtil.getQyxyPath(getApplicationContext(), file.getParentId());
                // The task is built from the web path, the parentId folder and the file name plus
                // ".temp" (for example "a.pdf" becomes "a.pdf.temp"). The click listener builds it
                // the same way, so StatusUtil finds the same download record.
                String temp = file.getFile_name()+".temp";
                File dirs = new File(qyxyPath);
                DownloadTask task = new DownloadTask.Builder(file.getWebpath(), dirs)
                        .setFilename(temp).setMinIntervalMillisCallbackProcess(300).build();
                StatusUtil.Status status =
                        StatusUtil.getStatus(task);
                BreakpointInfo breakpointInfo =
                        StatusUtil.getCurrentInfo(task);
                // The status is kept as its enum ordinal on the row.
                file.setStatus(status.ordinal());
                file.setBreakpointInfo(breakpointInfo);
                if (breakpointInfo != null) {
                    log_w("status :" + status + ", BreakpointInfo now:" + breakpointInfo.getTotalOffset() + ", total:" + breakpointInfo.getTotalLength());
                } else {
                    log_w("status :" + status);
                }
                // A task that OkDownload reports as complete is marked finished on the in-memory
                // row, so the adapter draws it as done.
                if (status == StatusUtil.Status.COMPLETED){
                    file.setFinish(1);
                }else {
                    // An idle or pending task that has a saved breakpoint gets a FileProgress
                    // filled from the stored offset and length, with the "已暂停" label. The row then
                    // shows partial progress before any callback arrives.
                    if ((status == StatusUtil.Status.IDLE ||status == StatusUtil.Status.PENDING) && breakpointInfo != null) {
                        file.setFileProgress(new FileProgress(breakpointInfo.getTotalOffset(), breakpointInfo.getTotalLength(), "已暂停"));
                    }
                }
                if (status != StatusUtil.Status.COMPLETED) {
                    // The binder check happens only while servicestatus is still 0, which means on
                    // the first non-completed file of the first scan.
                    if (servicestatus == 0) {
                        if (!fileDownUtil.hasBinder()) {
                            servicestatus = 1;
                            fileDownUtil.startService(mappContext);
                            // Leaving the loop here means the remaining files get no status,
                            // progress or task until the bind broadcast triggers another scan.
                            break;
                        }else {
                            servicestatus = 2;
                            Log.w("mlp", "setFileProgressListener");
                            fileDownUtil.setFileProgressListener(fileProgressListener);
                        }
                    }
                    // Every file whose task is not complete is attached to FileDownUtil, and any
                    // attached task marks the list as not all finished.
                    fileDownUtil.attatchTask(task);
                    allfinished = false;
                }
            }
        }
    }

    private void filllist(){
        // The first call sets the layout manager and creates the adapter. Later calls swap in the
        // newly loaded list and redraw every row.
        if (adapter==null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new FilesDowningAdapter(qyxyFiles);
            adapter.setInfoOnClickListener(infoOnClickListener);
            mRecyclerView.setAdapter(adapter);
        }else {
            adapter.setQyxyFiles(qyxyFiles);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (broadcastManager!=null&&mReceiver!=null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        // Detaching the listener stops service callbacks from reaching this activity's list and
        // adapter after it is destroyed.
        fileDownUtil.setFileProgressListener(null);
        fileProgressListener = null;
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
    }

    @Override
    protected void getExras() {
        // parentId is the key both for the LitePal query and for the download folder path.
        parentId = mIntent.getStringExtra("parentId");
        titlestr = mIntent.getStringExtra("titlestr");
    }

    @Override
    protected void setListener() {
        title.setText(titlestr);
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Receives progress and end events from FileDownUtil once setFileProgressListener has been
     * called in getDownFiles or handleEvent.
     */
    private FileDownUtil.FileProgressListener fileProgressListener = new FileDownUtil.FileProgressListener() {
        @Override
        public void onprogress(DownloadTask task, long currentOffset,
                               SpeedCalculator taskSpeed) {
            // The task tag is cast to Long and unboxed as the total length in bytes.
            Long totalLength = (Long) task.getTag();
            long totalBytes = totalLength;
            String url = task.getUrl();
            int position = 0;
            // Linear search by URL. The adapter holds this same list object, so the counter equals
            // the adapter position of the matched row.
            for (QyxyFile file : qyxyFiles) {
                if (file.getWebpath().equals(url)){
                    FileProgress fileProgress = file.getFileProgress();
                    if (fileProgress!=null) {
                        fileProgress.setTotalLength(totalLength);
                        fileProgress.setCurrentLength(currentOffset);
                        fileProgress.setSpeed(taskSpeed.speed());
                    }else {
                        file.setFileProgress(new FileProgress(currentOffset, totalLength, taskSpeed.speed()));
                    }
                    if (adapter!=null){
                        // A non-empty payload sends the redraw to the adapter's three-argument
                        // onBindViewHolder, which refreshes only the speed, size and progress
                        // views.
                        adapter.notifyItemChanged(position,position);
                    }
                    break;
                }
                position++;
            }
            Log.w("mlp","fileProgressListener progress"
                    + " url="+url+""
                    + ",currentOffset =" + currentOffset
                    + ", totalBytes =" + totalBytes );
        }

        @Override
        public void taskEnd(DownloadTask task,
                            EndCause cause, Exception e, SpeedCalculator taskSpeed) {
            String url = task.getUrl();
            Log.w("mlp","fileProgressListener taskEnd url =" + url +", cause ="+cause);
            int position = 0;
            for (QyxyFile file : qyxyFiles) {
                if (file.getWebpath().equals(url)){
                    // A COMPLETED cause marks the file finished. Any other cause keeps the last
                    // offsets and only changes the speed text to the "已暂停" label.
                    if (cause== EndCause.COMPLETED){
                        file.setFinish(1);
                    }else {
                        FileProgress fileProgress = file.getFileProgress();
                        if (fileProgress!=null) {
                            fileProgress.setSpeed("已暂停");
                        }
                    }
                    if (adapter!=null){
                        adapter.notifyItemChanged(position,position);
                    }
                    break;
                }
                position++;
            }
        }
    };

    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log_w("onClick 111");
            // The tag is the QyxyFile that the adapter stored on the row's info view during a full
            // bind.
            QyxyFile file = (QyxyFile) v.getTag();
            if (file.getFinish()==1){
                openFile(file);
            }
            String qyxyPath = FileUtil.getQyxyPath(getApplicationContext(), file.getParentId());
            String temp = file.getFile_name()+".temp";
            File dirs = new File(qyxyPath);
            // Built exactly as in getDownFiles so that StatusUtil looks up the same task.
            DownloadTask task = new DownloadTask.Builder(file.getWebpath(), dirs)
                    .setFilename(temp).setMinIntervalMillisCallbackProcess(300).build();
            StatusUtil.Status status =
                    StatusUtil.getStatus(task);
            log_w("onClick 222");
            // Idle or pending starts the download, and running stops it and shows the "已暂停" label.
            // Any other status leaves the task and the row unchanged.
            if (status == StatusUtil.Status.IDLE
                    ||status == StatusUtil.Status.PENDING) {
                fileDownUtil.startTask(task);
            } else if (status == StatusUtil.Status.RUNNING) {
                fileDownUtil.stopTask(task);
                if (file.getFileProgress() != null) {
                    file.getFileProgress().setSpeed("已暂停");
                }
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    private void openFile(QyxyFile qyxyFile){
        String type = qyxyFile.getType();
        // Files of type "url" open their web path in CommonWebActivity instead of an external app.
        if ("url".equals(type)){
            String webpath = qyxyFile.getWebpath();
            Intent intent = new Intent(mappContext, CommonWebActivity.class);
            intent.putExtra("weburl", webpath);
            startActivity(intent);
        }else {
            // The MIME type is derived from the local path and is used both for the query and for
            // each per-app intent.
            String type1 = MimeTypes.getMimeType(qyxyFile.getLocal_path());//文件的类型MimeType
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            String local_path = qyxyFile.getLocal_path();
            Uri contentUri = Uri.fromFile(new File(local_path));
            openIntent.setDataAndType(contentUri, type1);//关键是设置Uri数据和mime类型，android系统会根据intent来搜索一个合适的activity
            // Lists every activity that can view this URI with this MIME type; if none are found,
            // nothing happens.
            List<ResolveInfo> resolveInfoList= getPackageManager().queryIntentActivities(openIntent, 0);//获取匹配的以后对应的activity列表

            if(!resolveInfoList.isEmpty()){
                List<Intent> intentList=new ArrayList<>();
                for(ResolveInfo resolveInfo :resolveInfoList){
                    Intent intent =new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, type1);
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    String packageName = activityInfo.packageName;
                    // Any package whose name contains this app's package name is left out of the
                    // chooser.
                    if (packageName.contains("org.lanvavo.dingwork")){//过滤本应用
                        continue;
                    }
                    intent.setPackage(packageName);
                    intentList.add(intent);
                }
                if(intentList.size()!=0){
                    // The first remaining intent becomes the chooser's target and the rest go in
                    // EXTRA_INITIAL_INTENTS, so each app appears once. The toast covers the case
                    // where every handler was filtered out.
                    Intent chooserIntent=Intent.createChooser(intentList.remove(0),"选择打开方式");
                    chooserIntent .putExtra(Intent. EXTRA_INITIAL_INTENTS, intentList .toArray(new Parcelable[] {}));
                    startActivity(chooserIntent );
                }else{
                    ToastUtil.showToast(this,"没有可选程序");
                }
            }
        }
    }
}
