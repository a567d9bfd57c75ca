/*
 * Shows one remote file and lets the user download it, open it in another app, or unzip it if it
 * is an archive. onCreate reads the intent extras, fills the header, then asks for storage
 * permission before prepareFile picks the starting state from the given local path or the
 * WebFileDb record. The shared state field drives both the button's action in onClick and what
 * updateProgressUi shows. A download writes to a ".temp" file through the okdownload listener,
 * which renames it and marks the record done when the task completes. Archives are unpacked on a
 * background task and announced by local broadcast.
 */
package com.brirobex.filemanager.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeHelper;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.LoadingDialog2;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.MimeTypes;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.ZipUtils;
import com.brirobex.filemanager.model.WebFileRecord;
import com.brirobex.filemanager.database.WebFileDb;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Activity behind the file-info screen; it owns at most one active DownloadTask, which finish()
 * cancels whenever the screen closes.
 */
public class DdFileInfoActivity extends BaseActivity implements View.OnClickListener {
    // 状态 0未下载 1已下载 2下载中 3暂停状态  4失败状态
    private static final int STATE_NOT_DOWNLOAD = 0;
    private static final int STATE_DOWNLOADED = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_FINISH_ACTIVITY = 5;
    private static final int STATE_TRANSFER_DOWNLOADING = 6;

    /**
     * Local broadcast action sent by broadcastDownloadSuccess; receivers get "local_path",
     * "web_path" and, when present, the caller's "message" parcelable.
     */
    private static final String ACTION_FILE_DOWNLOAD_SUCCESS = "org.lanvavo.dingwork.filedownload.success";//文件下载成功后发送的 action

    private String userId;
    /**
     * Current STATE_* value; updateProgressUi and onClick both switch on it, so it must be set
     * before either is called.
     */
    private int state;

    private int extraState = 0;

    private TextView titleView;
    private ImageButton backButton;
    private ImageView fileTypeImage;
    private TextView fileNameView;
    private ProgressBar progressBar;

    private TextView hintView;
    private Button downloadButton;


    /**
     * Remote URL the download uses and the key WebFileDb records are looked up and saved by.
     */
    private String webPath;// 远程文件路径

    private String fileName;
    private long fileSize;
    private String fileSizeStr;//文件大小（已格式化描述）

    /**
     * Local copy of the file; prepareFile may replace it with the path from the database record,
     * and startDownload sets it to the chosen target path.
     */
    private String localPath;// 手机本地文件路径

    private String folderPath;
    /**
     * Optional parcelable from the intent; when non-null it is forwarded in the success broadcast
     * and also turns that broadcast on.
     */
    private Parcelable message;
    /**
     * Second switch for sending the success broadcast even when no message was passed.
     */
    private boolean needCompleteBroadcast;


    /**
     * Task created by prepareFile (resume) or startDownload (new download); kept so finish() can
     * cancel it.
     */
    private DownloadTask downloadTask;
    /**
     * Progress dialog created by UnzipTask.onPreExecute and dismissed in onUnzipFinished, shared
     * through the activity field.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * Listener for every download this screen starts; only infoReady, progress and taskEnd do any
     * work.
     */
    private DownloadListener4WithSpeed downloadListener = new DownloadListener4WithSpeed() {

        // Total length reported by infoReady; progress divides by it, so it is 0 until the
        // breakpoint info arrives.
        private long totalBytes;
        private String sizeText;

        @Override
        public void taskStart(DownloadTask task) {
        }

        @Override
        public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

        }

        @Override
        public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            // Arrives before progress callbacks, so later percentages are computed against the
            // real total.
            totalBytes = info.getTotalLength();
            sizeText = Util.humanReadableBytes(totalBytes, true);
        }

        @Override
        public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, SpeedCalculator speed) {
            // The 100L makes the product a long before dividing, so large offsets cannot overflow
            // an int; for example 2,500 of 10,000 bytes gives 25, and a zero total gives 0 instead
            // of dividing by zero.
            int percent = totalBytes > 0 ? (int) (100L * currentOffset / totalBytes) : 0;
            Log.w("mlp", "progress currentOffset =" + currentOffset + ", totalBytes =" + totalBytes);
            updateProgressUi(percent);
        }

        @Override
        public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
        }

        // Handles only COMPLETED and ERROR; any other end cause leaves state and the UI as they
        // were.
        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
            if (cause == EndCause.COMPLETED) {
                state = STATE_DOWNLOADED;
                File resultFile = task.getFile();
                long fileLength = resultFile.length();
                String absolutePath = resultFile.getAbsolutePath();
                // Downloads are written under a ".temp" name; cutting its five characters and
                // renaming gives the final name, e.g. "a.pdf.temp" becomes "a.pdf".
                if (absolutePath.endsWith(".temp")) {
                    absolutePath = absolutePath.substring(0, absolutePath.length() - 5);
                    resultFile.renameTo(new File(absolutePath));//重命名
                }
                Log.w("mlp", "taskEnd  rp=" + absolutePath);
                //记录保存
                WebFileRecord newRecord = new WebFileRecord(webPath, absolutePath,
                        fileLength, fileName, "", userId, 1, "", 0L, 0, 1);
                // Saves the finished record with the renamed path and real size; its last argument
                // is 1, while the record written when the download started used 0, and prepareFile
                // branches on getDownFinish() being 1 or 0.
                WebFileDb.getInstance(getApplicationContext()).saveFile(newRecord);

                updateProgressUi(100);
                FileTransferManager manager = FileTransferManager.getInstance(getApplicationContext());
                ArrayList<String> arr = new ArrayList<>();
                arr.add(new File(absolutePath).getName());
                // Only the final file name, not the full path, is handed to FileTransferManager
                // for this user.
                manager.recordFiles(arr, userId);
                if (message != null || needCompleteBroadcast) {
                    // Passes the path that still ends in ".temp"; broadcastDownloadSuccess strips
                    // that suffix before putting it in the intent.
                    broadcastDownloadSuccess(resultFile.getAbsolutePath());
                }
            } else if (cause == EndCause.ERROR){
                state = STATE_ERROR;
                updateProgressUi(0);
                ToastUtil.showToast(DdFileInfoActivity.this, "文件不存在或已失效!");
            }

        }
    };
    /**
     * Maps the FileTypeHelper type code of a name to its icon drawable, falling back to the
     * generic icon for any unmatched code; public and static so it needs no activity state.
     */
    public static int fileTypeImageId(String fileName) {
        int fileTypeImageId;
        if (FileTypeHelper.getFileType(fileName) == 7) {
            fileTypeImageId = R.drawable.file_video;
        } else if (FileTypeHelper.getFileType(fileName) == 6) {
            fileTypeImageId = R.drawable.file_mp3;
        } else if (FileTypeHelper.getFileType(fileName) == 1) {
            fileTypeImageId = R.drawable.file_word;
        } else if (FileTypeHelper.getFileType(fileName) == 2) {
            fileTypeImageId = R.drawable.file_excel;
        } else if (FileTypeHelper.getFileType(fileName) == 4) {
            fileTypeImageId = R.drawable.file_pdf;
        } else if (FileTypeHelper.getFileType(fileName) == 3) {
            fileTypeImageId = R.drawable.file_ppt;
        } else if (FileTypeHelper.getFileType(fileName) == 8) {
            fileTypeImageId = R.drawable.file_txt;
        } else if (FileTypeHelper.getFileType(fileName) == 9) {
            fileTypeImageId = R.drawable.file_img;
        } else if (FileTypeHelper.getFileType(fileName) == 10) {
            fileTypeImageId = R.drawable.icon_file_zip;
        } else {
            fileTypeImageId = R.drawable.file_other;
        }
        return fileTypeImageId;
    }


    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(0xfffdfdfd);
            int visibility = setStatusBarDarkFont(256, true);
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity_fileinfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        readIntentExtras();
        bindViews();
        bindListeners();
        showFileInfo();

        // Request code 101 tells onRequestPermissionsResult to run prepareFile on grant, or close
        // the screen on denial.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            prepareFile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reads all input from the launching intent; only "file_size" has a default (0) and
     * "need_complete_broadcast" defaults to false.
     */
    protected void readIntentExtras() {
        webPath = getIntent().getStringExtra("web_path");
        localPath = getIntent().getStringExtra("local_path");
        fileName = getIntent().getStringExtra("file_name");
        fileSize = getIntent().getLongExtra("file_size", 0);
        fileSizeStr = getIntent().getStringExtra("file_size_str");
        userId = getIntent().getStringExtra("myuid");
        folderPath = getIntent().getStringExtra("fileFolderPath");
        message = getIntent().getParcelableExtra("message");
        needCompleteBroadcast = getIntent().getBooleanExtra("need_complete_broadcast", false);

        // Builds the size label from the byte count only when the caller did not send one and the
        // count is positive.
        if (TextUtils.isEmpty(fileSizeStr) && fileSize > 0) {
            fileSizeStr = FileUtils2.formatFileSize(fileSize);
        }
    }


    protected void bindViews() {
        fileTypeImage = (ImageView) findViewById(R.id.rc_ac_iv_file_type_image);
        fileNameView = (TextView) findViewById(R.id.rc_ac_tv_file_name);
        hintView = (TextView) findViewById(R.id.rc_ac_hint);
        downloadButton = (Button) findViewById(R.id.rc_ac_btn_download_button);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        backButton = (ImageButton) findViewById(R.id.button_title_left);
        titleView = (TextView) findViewById(R.id.text_title);
    }


    protected void bindListeners() {
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Uses the intent's file name for the icon, the body label and the title bar.
     */
    private void showFileInfo() {
        int fileTypeImageId = fileTypeImageId(this.fileName);
        fileTypeImage.setImageResource(fileTypeImageId);
        fileNameView.setText(this.fileName);
        titleView.setText(this.fileName);
    }

    /**
     * Chooses the start state in priority order: an existing file at the given local path, then a
     * finished WebFileDb record whose file still exists, then an unfinished record that is
     * resumed, otherwise not downloaded.
     */
    private void prepareFile() {
        if (!TextUtils.isEmpty(localPath)) {
            if (localPath.startsWith("file://")) {
                localPath = localPath.substring("file://".length());
            }
            File file = new File(localPath);
            if (file.exists()) {
                state = STATE_DOWNLOADED;
                updateProgressUi(0);
                return;
            }
        }

        // localPath为空 或 文件不存在
        WebFileRecord record = WebFileDb.getInstance(getApplicationContext()).findByPath(webPath);
        if (record != null) {
            // A finished record whose file has been deleted falls through; since its flag is not
            // 0, the screen ends up in the not-downloaded state.
            if (record.getDownFinish() == 1) {
                File file = new File(record.getLocalPath());
                if (file.exists()) {
                    state = STATE_DOWNLOADED;
                    localPath = file.getAbsolutePath();
                    updateProgressUi(0);
                    // Unlike the local-path branch above, a hit through the database record also
                    // sends the success broadcast.
                    if (message != null || needCompleteBroadcast) {
                        broadcastDownloadSuccess(localPath);
                    }
                    return;
                }
            }
            // An unfinished record is resumed by rebuilding the task against the same ".temp" file
            // the earlier download wrote, so okdownload can continue into it.
            if (record.getDownFinish() == 0) {
                localPath = record.getLocalPath();
                state = STATE_LOADING;
                String dirPath = FileUtils2.getParentPath(localPath);
                String filename = FileUtils2.getFileName(localPath) + ".temp";
                File par = new File(dirPath);
                downloadTask = new DownloadTask.Builder(webPath, par).setFilename(filename).setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).build();
                downloadTask.enqueue(downloadListener);
                updateProgressUi(0);
                return;
            }
        }

        // 文件尚未下载
        state = STATE_NOT_DOWNLOAD;
        updateProgressUi(0);
    }

    /**
     * Single entry point used by onClick and the permission callback to start a download.
     */
    private void beginDownload() {
        startDownload();
    }

    /**
     * Picks a free target file in the user's work directory, starts the task on its ".temp" name,
     * and records the download as unfinished.
     */
    private void startDownload() {
        String baseDir = FileUtils2.getDingWorkDir(DdFileInfoActivity.this, userId);
        //如果存在文件, 还需要判断多次, 直到找到不存在的文件名为止
        if (TextUtils.isEmpty(fileName)) {
            int i = webPath.lastIndexOf("/");
            fileName = webPath.substring(i+1);
        }
        String baseName = new File(fileName).getName();
        String name = baseName;
        String ext1 = FileUtils2.getExtension(name);
        String ext2 = FileUtils2.getExtension(webPath);
        // When the name's extension differs from the URL's, the URL's extension is appended so the
        // saved file carries it.
        if (!ext1.equals(ext2)) {
            name += ext2;
        }
        File file = new File(baseDir, name);
        // On a clash, numbered names are tried from 1 to 9999, e.g. "plan.pdf" then "plan(1).pdf",
        // "plan(2).pdf"; the first free one wins, and if all exist the original path is kept.
        if (file.exists()) {
            //如果文件已存在则拆分出后缀, 再循环直到找到可用的文件位置
            String fbody = baseName;
            String fext = "";
            int lastDotIdx = baseName.lastIndexOf('.');
            // A dot at index 0 (a name like ".cfg") is not treated as an extension start, so the
            // whole name becomes the body.
            if (lastDotIdx > 0) {
                fbody = baseName.substring(0, lastDotIdx);
                fext = baseName.substring(lastDotIdx);
            }
            if (!fext.equals(ext2)) {
                fext += ext2;
            }
            for (int i = 1; i < 10000; ++i) {
                name = fbody + "(" + i + ")" + fext;
                File candidate = new File(baseDir, name);
                if (!candidate.exists()) {
                    file = candidate;
                    break;
                }
            }
        }
        String path = file.getAbsolutePath();

        String parentPath = FileUtils2.getParentPath(path);
        String filename = FileUtils2.getFileName(path) + ".temp";
        File par = new File(parentPath);
        downloadTask = new DownloadTask.Builder(webPath, par).setFilename(filename).setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).build();

        downloadTask.enqueue(downloadListener);

        // Set after enqueue but before any UI call, so the next updateProgressUi shows the
        // progress bar.
        state = STATE_LOADING;

        localPath = path;
        // Writes the unfinished record first (size 0, last argument 0), which lets prepareFile
        // resume it if the screen is reopened before completion.
        WebFileRecord newRecord = new WebFileRecord(webPath, path, 0L, this.fileName, "", userId, 1, "", 0L, 0,0);
        WebFileDb.getInstance(getApplicationContext()).saveFile(newRecord);
    }


    @Override
    public void onClick(View view) {
        if (view == downloadButton) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                switch (state) {
                    case STATE_NOT_DOWNLOAD:
                    case STATE_LOADING:
                    case STATE_PAUSE:
                    case STATE_ERROR:
                    case STATE_FINISH_ACTIVITY:
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        beginDownload();
                        break;
                    case STATE_DOWNLOADED:
                    case STATE_TRANSFER_DOWNLOADING:
                        openFile(localPath);
                        break;
                }
            }
        } else if (view == backButton) {
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 comes from the download button and repeats the same state switch as onClick
        // once permission is granted.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (state) {
                    case STATE_NOT_DOWNLOAD:
                    case STATE_LOADING:
                    case STATE_PAUSE:
                    case STATE_ERROR:
                    case STATE_FINISH_ACTIVITY:
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        beginDownload();
                        break;
                    case STATE_DOWNLOADED:
                    case STATE_TRANSFER_DOWNLOADING:
                         openFile(localPath);
                        break;
                }
            } else {
                ToastUtil.showToast(this, "您现在禁止了瞳瞳的文件读取权限，请在安全设置中开启!");
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareFile();
            } else {
                ToastUtil.showToast(this, "您现在禁止了瞳瞳的文件读取权限，请在安全设置中开启!");
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Redraws the button, hint and progress bar from the current state; the progress argument is
     * only used while loading.
     */
    private void updateProgressUi(int progress) {
        switch (state) {
            case STATE_NOT_DOWNLOAD:
                downloadButton.setText("下载 (" + fileSizeStr + ")");
                hintView.setText("请下载后预览文件");
                break;
            case STATE_PAUSE:
            case STATE_ERROR:
            case STATE_FINISH_ACTIVITY:
                hintView.setText("请下载后预览文件");
                downloadButton.setText("下载 (" + fileSizeStr + ")");
                downloadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_DOWNLOADED:
                downloadButton.setVisibility(View.VISIBLE);

                // Archives offer extraction instead of opening; with a target folder the label
                // names it after the file minus its last four characters, e.g. "docs.zip" shows
                // "docs".
                if (FileTypeHelper.getFileType(fileName) == 10) {
                    if (TextUtils.isEmpty(folderPath)) {
                        downloadButton.setText("解压到“本地文件”");
                        hintView.setText("");
                    } else {
                        downloadButton.setText("解压到“" + fileName.substring(0, fileName.length() - 4) + "”");
                        hintView.setText("");
                    }
                } else {
                    downloadButton.setText("其他应用打开");
                    hintView.setText("瞳瞳无法预览此文件，请使用“其他应用打开”");
                }
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                hintView.setText("请下载后预览文件");
                downloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                break;
            default:
                break;
        }
    }


    /**
     * Announces the opened path by local broadcast first, then unzips archives or offers a chooser
     * of viewer apps for everything else.
     */
    private void openFile(String filePath) {

        Intent intent = new Intent();
        intent.setAction("com.example.filebox.recentOpenFileInfo");
        intent.putExtra("fileSavePath", filePath);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (FileTypeHelper.getFileType(FileUtils2.getFileName(filePath)) == 10) {
            unzipFile(filePath);
        } else {

            // The MIME type comes from the file name, and the intent carries a file Uri.
            String mimetype = MimeTypes.getMimeType(FileUtils2.getFileName(filePath));
            Intent newintent = new Intent(Intent.ACTION_VIEW);
            newintent.setDataAndType(Uri.fromFile(new File(filePath)), mimetype);

            // If no app can handle the intent nothing further happens; the toast below only covers
            // the case where every handler was filtered out.
            List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(newintent, 0);
            if (!resolveInfo.isEmpty()) {
                List<Intent> targettedShareIntents = new ArrayList<>();

                for (ResolveInfo info : resolveInfo) {
                    Intent targetedShare = new Intent(Intent.ACTION_VIEW);
                    targetedShare.setDataAndType(Uri.fromFile(new File(filePath)), mimetype);
                    ActivityInfo activityInfo = info.activityInfo;
                    // Handlers from packages matching this name are skipped, so this app family is
                    // not offered as a viewer.
                    if (activityInfo.packageName.contains("com.example.filebox")) {
                        continue;
                    }

                    targetedShare.setPackage(activityInfo.packageName);
                    targettedShareIntents.add(targetedShare);
                }
                if (targettedShareIntents.size() == 0) {
                    ToastUtil.showToast(DdFileInfoActivity.this, "没有可选程序");
                    return;
                }

                // The first remaining intent becomes the chooser's main target and the rest are
                // added as extra initial choices.
                Intent chooserIntent = Intent.createChooser(targettedShareIntents.remove(0), "选择打开方式");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targettedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        }

    }

    private void unzipFile(String filePath) {
        new UnzipTask(filePath).execute();
    }

    /**
     * Unpacks the archive off the main thread, then reports the result on the UI thread after a
     * short delay.
     */
    private class UnzipTask extends AsyncTask<Void, Void, Boolean> {
        String outputFolder;
        String zipPath;

        public UnzipTask(String filePath) {
            this.zipPath = filePath;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog2(DdFileInfoActivity.this, "解压缩中");
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            boolean succ = false;
            // Reads the user id from preferences rather than the activity field, which this local
            // variable shadows.
            String userId = PreferenceUtil.getString2(DdFileInfoActivity.this, "userId");
            if (TextUtils.isEmpty(folderPath)) {
                outputFolder = FileUtils2.getDingWorkDir(DdFileInfoActivity.this, userId);
            } else {
                outputFolder = folderPath;
            }
            // Target folder is named after the file minus its last four characters, e.g.
            // "docs.zip" becomes "docs", made unique by uniqueFolderName.
            String targetFolder = uniqueFolderName(outputFolder, new File(fileName.substring(0, fileName.length() - 4)).getName(), 0);
            File zipFile = new File(zipPath);


            try {
                // Any IOException leaves succ false, which onUnzipFinished reports as a failed
                // extraction.
                ZipUtils.unzip(zipFile, targetFolder);
                succ = true;
            } catch (IOException e){
                Log.e("解压失败", "openFile: "+e.toString() );
            }

            return succ;
        }

        /**
         * Recursively tries base+name+"/", then base+name+"(1)/", "(2)/" and so on until a path
         * that does not exist is found.
         */
        private String uniqueFolderName(String base, String name, int num) {
            String s;
            if (num > 0) {
                s = base + name + "(" + num + ")/";
            } else {
                s = base + name + "/";
            }
            if (new File(s).exists()) {
                return uniqueFolderName(base, name, num + 1);
            } else {
                return s;
            }
        }

        @Override
        protected void onPostExecute(Boolean succ) {
            onUnzipFinished(succ);
        }

        /**
         * Waits 500 ms through a post on a view before closing the dialog and acting on the
         * result.
         */
        protected void onUnzipFinished(final Boolean suc) {
            //延时500毫秒
            fileNameView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    if (suc) {
                        ToastUtil.showToast(DdFileInfoActivity.this, "解压成功");

                        Intent intent = new Intent();
                        intent.setAction("org.lanvavo.dingwork.unzip_success");//发送广播
                        // Sends the parent output folder, not the numbered subfolder, and marks it
                        // as the local folder only when no folder was given.
                        intent.putExtra("fileFolderPath", outputFolder);
                        if (TextUtils.isEmpty(folderPath))
                            intent.putExtra("isOpenLocalFile", "true");
                        LocalBroadcastManager.getInstance(DdFileInfoActivity.this).sendBroadcast(intent);
                        // Closing after success also runs finish(), which cancels any stored
                        // download task.
                        DdFileInfoActivity.this.finish();
                    } else {
                        ToastUtil.showToast(DdFileInfoActivity.this, "解压失败");
                    }


                }
            }, 500);
        }
    }


    // 通过本地广播发送文件下载成功事件
    private void broadcastDownloadSuccess(String filepath) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(ACTION_FILE_DOWNLOAD_SUCCESS);
        if (message != null) {
            intent.putExtra("message", message);
        }
        if (filepath.endsWith(".temp")) {
            intent.putExtra("local_path", filepath.substring(0, filepath.length() - 5));
        } else {
            intent.putExtra("local_path", filepath);
        }
        intent.putExtra("web_path", webPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
        if (downloadTask != null) {
            Log.w("mlp", "task.cancel() ");
            downloadTask.cancel();
        }
        overridePendingTransition(R.anim.left_in_file, R.anim.right_out_file);
    }
}
