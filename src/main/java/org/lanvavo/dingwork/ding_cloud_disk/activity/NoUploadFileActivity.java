/*
 * Browses one local folder of the app's file store and lets the user open, send, upload, rename,
 * delete, zip or import files there. initData lists the folder's entries plus records from
 * SentFileDb, sorts them newest first with folders ahead of files, and hands that list to
 * NoUploadRvAdapter, whose click callbacks drive the dialogs and follow-up screens. Each subfolder
 * opens a new instance of this same activity with every mode flag forwarded, and picks travel back
 * up through request code 31. Instances coordinate through EventBus ids, a local unzip broadcast,
 * and the shared SelectCompressFile selection, which is stamped with the newest instance's open
 * time.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileRecord;
import com.brirobex.filemanager.DateUtils2;
import com.brirobex.filemanager.FileInfo2;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.LoadingDialog2;
import com.brirobex.filemanager.ZipUtils;
import com.brirobex.filemanager.database.SentFileDb;
import com.brirobex.photo.PhotosActivity;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.NoUploadRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.SelectCompressFile;
import org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileService;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CalendarUtil;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.util.ImageUtils;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class NoUploadFileActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView noUploadRv;
    private LinearLayout empty_layout;
    private LinearLayout selectFileNumLl;
    private TextView selectFileTempTv;
    private TextView selectFileNumTv;
    private TextView selectFileNumComfirmTv;
    private View shadeView;
    private LoadingDialog2 fileCompressingDialog;

    /**
     * Entries shown in the list; the same list object is passed to NoUploadRvAdapter, so initData
     * clears and refills it in place, and deleteFile removes from it before notifying the adapter.
     */
    private ArrayList<FileInfo2> files;
    /**
     * When true, tapping a file picks it for sending or uploading instead of opening it;
     * sentFriend then chooses between returning the file as a result and uploading it to the disk.
     */
    boolean selectUpload;
    boolean sentFriend;
    /**
     * These defaults only last until getExras, which assigns the raw string extras, so a caller
     * that omits them leaves these fields null.
     */
    String uploadFolderId = "0";
    String uploadDiskType = "0";
    String uploadDiskId = "";

    FileInfo2 uploadFile;
    /**
     * Disk quota in bytes passed by the caller; the upload confirm rejects a file larger than
     * capacity minus used.
     */
    long capacity;
    long used;
    private CloudDiskManagerDialog cloudDiskManagerDialog;
    /**
     * When false, a file picked for sending is returned at once without the confirm dialog;
     * getExras defaults it to true.
     */
    boolean isShowDialog;
    boolean isApproveSelectFile;
    NoUploadRvAdapter noUploadRvAdapter;
    /**
     * File chosen for sending to a contact, kept here until SelOneActivity returns under request
     * code 10.
     */
    FileInfo2 sendFile;
    /**
     * Current year, refreshed by initData and passed to DateUtils2 when each entry's time label is
     * formatted.
     */
    private int year;
    String folderPath;  // 当前文件夹的路径
    String folderName;  //  当前文件夹名称
    static final int CTEARW_FOLDER = 101;
    static final int RENAME_FOLDER = 102;
    static final int PIC_SEL_REQUEST_CODE = 110;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    boolean isSelectFileCompress = false;
    /**
     * Creation time of this instance; it is compared with the time stored in SelectCompressFile to
     * decide which instance of the compress picker owns the shared selection.
     */
    long openTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_no_upload_file);

        // Read directly from the intent here because the entry animation must be chosen before
        // super.onCreate; getExras reads the same extra again later.
        isSelectFileCompress = getIntent().getBooleanExtra("isSelectFileCompress", false);

        if (isSelectFileCompress) {
            // 进入动画
            overridePendingTransition(R.anim.bottom_in, R.anim.none);
        }
        // The code after this call reads view fields and extras fields without assigning them
        // here, so they must already be filled during super.onCreate.
        super.onCreate(savedInstanceState);

        // Every new instance overwrites the stored open time, so after nesting into subfolders
        // only the most recently opened instance matches it.
        openTime = System.currentTimeMillis(); // 当前时间
        // 记录时间戳，用以处理点击确定后 关闭事件总线重复完成
        SelectCompressFile.setActivityOpenTime(openTime);

        // At the root no folderName extra is passed, so the title falls back to an empty string
        // instead of null.
        if (TextUtils.isEmpty(folderName)) {
            folderName = "";
            text_title.setText(folderName);
        } else {
            text_title.setText(folderName);
        }


        // The selection bar with the counter shows only in approval mode or compress mode; in
        // upload-pick mode the title's right button is also hidden, since its menu is not offered
        // while picking.
        button_title_right.setText("");
        button_title_right.setVisibility(View.VISIBLE);
        if (selectUpload) {
            button_title_right.setVisibility(View.GONE);

            if (isApproveSelectFile) { // 审批仅从手机选择
                selectFileNumLl.setVisibility(View.VISIBLE);
            } else {
                selectFileNumLl.setVisibility(View.GONE);
            }
        } else { // 非选择上传
            if (isApproveSelectFile) { // 审批仅从手机选择
                button_title_right.setVisibility(View.GONE);
                selectFileNumLl.setVisibility(View.VISIBLE);
            } else {
                // Compress mode replaces the title and hides the left back button, so this screen
                // is left through the right button, the confirm text or the back key.
                if (isSelectFileCompress) {
                    text_title.setText("");
                    button_title_right.setText("");
                    selectFileNumComfirmTv.setText("");
                    button_title_left.setVisibility(View.GONE);
                    selectFileNumLl.setVisibility(View.VISIBLE);
                } else {
                    selectFileNumLl.setVisibility(View.GONE);
                }
            }
        }
        // Listing the folder needs storage access; without it the load waits for
        // onRequestPermissionsResult under request code 100.
        if (ContextCompat.checkSelfPermission(this, //文件读写权限
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            initData();
        }
        // Registered after the first load so that later unzip broadcasts can reload this instance;
        // onDestroy unregisters it together with the EventBus subscription.
        mFilter = new IntentFilter("org.lanvavo.dingwork.unzip_success");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mFilter);
        EventBus.getDefault().register(this);

    }

    /**
     * Reloads only when the broadcast names this instance's own folder, so other stacked instances
     * showing other folders ignore it.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.unzip_success".equals(action)) {
            String fileFolderPath = intent.getStringExtra("fileFolderPath");
            if (folderPath.equals(fileFolderPath)) {
                initData();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only the instance that last stamped the shared open time clears the compress selection,
        // so closing an older instance leaves a newer instance's picks intact.
        if (openTime == SelectCompressFile.getActivityOpenTime()) {
            SelectCompressFile.clearData();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Event ids handled here: 1 and 8 close every registered instance; 9 closes compress-mode
     * instances with the slide-out animation; 10 starts zipping in the newest compress instance
     * and closes the others; 11 reloads a non-compress instance showing the named folder.
     */
    @Subscribe
    public void onMessageEvent(EventBusBean event) {
        if ("1".equals(event.id)) {
            finish();
        } else if ("8".equals(event.id)) {
            finish();
        } else if ("9".equals(event.id)) {
            if (!isSelectFileCompress) {
                return;
            }
            finish();
            // 结束动画
            overridePendingTransition(R.anim.none, R.anim.bottom_out);

        } else if ("10".equals(event.id)) {
            if (!isSelectFileCompress) {
                return;
            }

            // With nested compress instances, for example a root picker and a subfolder picker,
            // only the subfolder one matches the stored time, so it writes the zip while the root
            // one just finishes.
            if (openTime == SelectCompressFile.getActivityOpenTime()) {
                zipFile();
            } else {
                finish();
            }

        } else if ("11".equals(event.id)) {
            if (folderPath.equals(event.activity) && !isSelectFileCompress) {
                initData();
            }
        }
    }


    private void zipFile() {
        new CompressTask().execute();
    }

    /**
     * Zips every file in the SelectCompressFile selection into a new archive inside folderPath on
     * a background thread, then reports back on the main thread.
     */
    private class CompressTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            fileCompressingDialog = new LoadingDialog2(mContext, "");
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            // Stays false unless the whole loop completes; any exception, or a failure while
            // finishing or closing the stream, leaves or sets it to false.
            boolean isSuccess = false;
            ZipOutputStream out = null;
            try {
                File rootFile = new File(folderPath);
                if (!rootFile.exists()) {
                    rootFile.mkdirs();
                }
                // Base name built from the current month and day plus three random characters;
                // getZipPath then adds a counter if that name is taken.
                String prefix = "" + CalendarUtil.getCurrentDayMonthStr() + CalendarUtil.getCurrentDayDay() + CalendarUtil.getRandomString(3);

                // Only the bare file name is returned; it is then resolved against rootFile when
                // the output stream is opened.
                String zipFileName = getZipPath(folderPath, prefix, 0);

                out = new ZipOutputStream(new FileOutputStream(new File(rootFile, zipFileName)));

                for (int i = 0; i < SelectCompressFile.getSelectFiles().size(); i++) {
                    // Each entry is added by its parent directory, with a trailing separator, and
                    // its own name, which is the form ZipUtils.addToZip takes.
                    File fileItem = new File(SelectCompressFile.getSelectFiles().get(i).getPath());
                    String path = fileItem.getParent() + File.separator;
                    String name = fileItem.getName();
                    ZipUtils.addToZip(path, name, out);
                }

                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.finish();
                        out.close();
                    } catch (IOException e) {
                        isSuccess = false;
                        e.printStackTrace();
                    }

                }
            }

            return isSuccess;
        }

        /**
         * Recursively probes name.zip, then name(1).zip, name(2).zip and so on until a name is
         * free; for example, if name.zip and name(1).zip exist, the third call returns
         * name(2).zip. The path is joined without a separator, so the check relies on path ending
         * in one, as openFolder supplies.
         */
        private String getZipPath(String path, String name, int num) {
            String zipName = "";
            if (num > 0) {
                zipName = name + "(" + num + ").zip";
            } else {
                zipName = name + ".zip";
            }
            String tempPath = path + zipName;
            File file = new File(tempPath);
            if (file.exists()) { // 一直检测下一个文件名
                return getZipPath(path, name, ++num);
            } else {
                return zipName;
            }
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            // The dialog dismissal, the toast and the finish all run after a 500 ms delay posted
            // on the title view.
            text_title.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fileCompressingDialog.dismiss();
                    if (isSuccess) {
                        ToastUtil.showToast(mContext, "");
                        // Event 11 carries this folder path so the normal browsing instance of the
                        // same folder reloads and lists the new archive.
                        EventBus.getDefault().post(new EventBusBean("11", folderPath));
                    } else {
                        ToastUtil.showToast(mContext, "");
                    }
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.bottom_out);

                }
            }, 500);

        }
    }

    /**
     * Rebuilds the list: picks the user's root folder when no path was passed, adds each folder
     * entry except names ending in .mlpeng or .temp, appends a file for every record returned by
     * SentFileDb, then sorts, groups and rebinds the adapter.
     */
    private void initData() {
        String userId = PreferenceUtil.getString2(this, "userId");
        if (TextUtils.isEmpty(folderPath)) {
            folderPath = FileUtils2.getDingWorkDir(this, userId);
        }
        File root = new File(folderPath);
        File[] files = root.listFiles();
        year = CalendarUtil.getCurrentDayYear();
        // The existing list is cleared rather than replaced, because the adapter may still hold a
        // reference to it.
        if (this.files == null) {
            this.files = new ArrayList<FileInfo2>();
        } else {
            this.files.clear();
        }
        // listFiles returns null when the path is missing or not a directory, which leaves only
        // the database records to show.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (fileName.endsWith(".mlpeng") || fileName.endsWith(".temp")) {
                    continue;
                }
                addFileToList(files[i]);
            }
        }


        SentFileDb sentFileDb = SentFileDb.getInstance(getApplicationContext(), userId);
        ArrayList<FileRecord> records = sentFileDb.queryFiles(false, userId);
        if (records != null && records.size() > 0) {
            for (FileRecord fileR : records) {
                // A record whose file no longer exists still gets an entry; File then reports zero
                // for both its length and its modified time.
                File file = new File(fileR.getPath());
                addFileToList(file);
            }
        }

        // Sorting first and then splitting keeps time order within each group, so folders appear
        // newest first, followed by files newest first.
        sortFromTime();
        distinctionFolderAndFile();

        initCourseRv();
    }

    /**
     * 分离文件与文件夹
     */

    private void distinctionFolderAndFile() {
        // Non-folder entries are pulled out through the iterator, which avoids a concurrent
        // modification error, and are appended after the remaining folders in the same order they
        // had.
        List<FileInfo2> fileList = new ArrayList<>();
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            FileInfo2 info = (FileInfo2) iterator.next();
            if (!info.isDirectory()) {
                fileList.add(info);
                iterator.remove();
            }
        }
        files.addAll(fileList);
    }

    /**
     * 按更新时间降序
     */
    private void sortFromTime() {
        Collections.sort(files, new Comparator<FileInfo2>() {
            @Override
            public int compare(FileInfo2 lhs, FileInfo2 rhs) {
                // Descending by time: comparing an entry at 100 with one at 300 gives 300 - 100 =
                // 200, a positive result, so the entry at 100 sorts after the one at 300.
                long second = rhs.getTime() - lhs.getTime();
                if (second > 0) {
                    return 1;
                }
                return second < 0 ? -1 : 0;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Matches the request code used in onCreate; other codes go to the base class.
        if (requestCode == 100) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                initData();
            } else {
                //用户不同意，向用户展示该权限作用
                ToastUtil.showToast(this, "您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Builds one list entry from a file; a folder's size is the total returned by
     * FileUtils.getFolderSize, which is computed at load time for every folder shown.
     */
    private void addFileToList(File file) {
        FileInfo2 info = new FileInfo2();
        info.setName(file.getName());
        info.setPath(file.getAbsolutePath());
        long lastModified = file.lastModified();
        info.setTime(lastModified);
        String time = DateUtils2.formatDateRelative(lastModified, String.valueOf(year));
        info.setTimeStr(time);
        info.setDirectory(file.isDirectory());
        String fileSizeStr = ""; //文件大小
        if (file.isDirectory()) {
            long folderSize = FileUtils.getFolderSize(file);
            fileSizeStr = FileUtils2.formatFileSize(folderSize);
            info.setFileSizeStr(fileSizeStr);
            info.setFileSize(folderSize);
        } else {
            long length = file.length();
            fileSizeStr = FileUtils2.formatFileSize(length);
            info.setFileSizeStr(fileSizeStr);
            info.setFileSize(length);
        }

        files.add(info);
    }

    /**
     * Inserts before the first entry with an older time, keeping a newest-first list sorted; for
     * times 500, 300, 100 and a new entry at 400, position stops at 1. Equal times go after
     * existing ones.
     */
    public void addToListSortByTime(List<FileInfo2> files, FileInfo2 info) {
        if (files.size() == 0) {
            files.add(info);
            return;
        }
        int position = 0;
        for (FileInfo2 file : files) {
            if (info.getTime() > file.getTime()) {
                break;
            }
            position++;
        }
        files.add(position, info);
    }


    /**
     * Creates a new adapter on every call and attaches the click callbacks; an empty list instead
     * shows the empty layout, and the selection counter is refreshed in both cases.
     */
    private void initCourseRv() {
        if (files == null || files.size() == 0) {
            noUploadRv.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
            noUploadRv.setVisibility(View.VISIBLE);
            noUploadRv.setLayoutManager(new LinearLayoutManager(this));
            noUploadRvAdapter = new NoUploadRvAdapter(this, files, selectUpload, isApproveSelectFile, isSelectFileCompress);

            noUploadRv.setAdapter(noUploadRvAdapter);
            noUploadRvAdapter.setOnItemClickSomeThingListener(new NoUploadRvAdapter.OnItemClickSomeThingListener() {
                @Override
                public void clickItemListener(final int position) {
                    if (files.get(position).isDirectory()) {
                        openFolder(position);
                    } else {
                        // In pick mode a file is either returned to the caller (sentFriend) or
                        // uploaded to the disk; outside pick mode it is opened through
                        // FileTransferManager.
                        if (selectUpload) {
                            if (sentFriend) {
                                uploadFile = files.get(position);
                                if (!isShowDialog) {
                                    sentFriend();
                                    finish();
                                } else {
                                    // The entry is read again inside the confirm callback using
                                    // the captured position, so it is taken from the list as it
                                    // stands when the user confirms.
                                    final CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(NoUploadFileActivity.this, uploadFile.getName());
                                    dialog.setContent("确定发送此文件？");
                                    dialog.setConfirmText("");
                                    dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                        @Override
                                        public void dialogClickConfirmListener() {
                                            uploadFile = files.get(position);
                                            sentFriend();
                                            finish();
                                        }

                                        @Override
                                        public void dialogClickCloseListener() {

                                        }
                                    });
                                }
                            } else {
                                uploadFile = files.get(position);
                                final CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(NoUploadFileActivity.this, uploadFile.getName());
                                dialog.setContent("确定将文件上传至盯盘？");
                                dialog.setConfirmText("");
                                dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickConfirmListener() {
                                        uploadFile = files.get(position);
                                        // Quota check in bytes: with capacity 1000 and used 900, a
                                        // 200-byte file exceeds the 100 left and is refused before
                                        // any network check.
                                        if (uploadFile.getFileSize() > capacity - used) {
                                            ToastUtil.showToast(NoUploadFileActivity.this, "盯盘已满，上传失败");
                                            return;
                                        }
                                        if (hasNetWork()) {
                                            uploadFileToOSS(uploadFile.getPath());
                                        } else {
                                            ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
                                        }
                                    }

                                    @Override
                                    public void dialogClickCloseListener() {

                                    }
                                });
                            }
                        } else {
                            FileTransferManager.openFileInfo(mContext, null, files.get(position).getPath(), files.get(position).getName(), files.get(position).getFileSize(), null, getCurrentUser().getId(), folderPath);
                        }
                    }
                }

                @Override
                public void clickItemOpeListener(final int position) {
                    // Folders get a two-item menu (rename as type 1, delete); files get a
                    // three-item menu, or four items when the type is 10, where the extra third
                    // item renames the file as type 0 and the fourth deletes it.
                    if (files.get(position).isDirectory()) {
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(mContext, 2, files.get(position).getName());
                        cloudDiskManagerDialog.setText1("");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2("");
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickItem1Listener() {
                                renameFileOrFolder(position, "1");
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem2Listener() {
                                deleteFile(position);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem3Listener() {

                            }

                            @Override
                            public void dialogClickItem4Listener() {

                            }

                            @Override
                            public void dialogClickItem5Listener() {

                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }
                        });
                    } else {
                        final FileInfo2 fileInfo2 = files.get(position); //  文件
                        if (fileInfo2.getType() == 10) {
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(NoUploadFileActivity.this, 4, files.get(position).getName());
                            cloudDiskManagerDialog.setText3("");
                            cloudDiskManagerDialog.setText4("");
                            cloudDiskManagerDialog.setText3Color(R.color.gray44);
                            cloudDiskManagerDialog.setText4Color(R.color.gray44);
                        } else {
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(NoUploadFileActivity.this, 3, files.get(position).getName());
                            cloudDiskManagerDialog.setText3("");
                        }
                        cloudDiskManagerDialog.setText1("");
                        cloudDiskManagerDialog.setText2("上传至团队/企业/个人盯盘");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickItem1Listener() {
                                if (TextUtils.isEmpty(files.get(position).getPath())) {
                                    ToastUtil.showToast(mappContext, "文件读取错误，请退出重试!");
                                } else {
                                    // Kept in a field because the contact choice arrives later in
                                    // onActivityResult under request code 10.
                                    sendFile = files.get(position);
                                    Intent intent = new Intent(mContext, SelOneActivity.class);
                                    startActivityForResult(intent, 10);
                                }

                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem2Listener() {
                                uploadFileToDisk(position);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem3Listener() {
                                if (fileInfo2.getType() == 10) {
                                    renameFileOrFolder(position, "0");
                                    cloudDiskManagerDialog.dismiss();
                                } else {
                                    cloudDiskManagerDialog.dismiss();
                                    deleteFile(position);
                                }
                            }

                            @Override
                            public void dialogClickItem4Listener() {
                                cloudDiskManagerDialog.dismiss();
                                deleteFile(position);
                            }

                            @Override
                            public void dialogClickItem5Listener() {

                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }
                        });
                    }
                }

                @Override
                public void clickItemSelectBtListener() {
                    if (isApproveSelectFile) { // 仅从手机上选择
                        getSelectApproveFileNum();
                    } else {
                        if (isSelectFileCompress) {
                            selectCompressFileNum();
                        }
                    }
                }
            });
        }
        // Runs even when the list is empty, so the counter and shade reflect selections made in
        // other instances.
        if (isApproveSelectFile) { // 仅从手机上选择
            getSelectApproveFileNum();
        } else {
            if (isSelectFileCompress) {
                selectCompressFileNum();
            }
        }
    }

    /**
     * Opens the subfolder in a new instance of this activity with every mode flag, disk target and
     * quota copied over; the trailing slash is needed because paths are later built by plain
     * string concatenation. Request code 31 lets a pick made deeper in the tree be relayed back
     * up.
     */
    private void openFolder(int position) {
        Intent intent = new Intent(NoUploadFileActivity.this, NoUploadFileActivity.class);
        intent.putExtra("folderPath", (files.get(position).getPath() + "/"));
        intent.putExtra("folderName", files.get(position).getName());
        intent.putExtra("selectUpload", selectUpload);
        intent.putExtra("sentFriend", sentFriend);
        intent.putExtra("uploadFolderId", uploadFolderId);
        intent.putExtra("uploadDiskType", uploadDiskType);
        intent.putExtra("uploadDiskId", uploadDiskId);
        intent.putExtra("capacity", capacity);
        intent.putExtra("used", used);
        intent.putExtra("isShowDialog", isShowDialog);
        intent.putExtra("isApproveSelectFile", isApproveSelectFile);
        intent.putExtra("isSelectFileCompress", isSelectFileCompress);
        startActivityForResult(intent, 31);

    }

    /**
     * Hands the file's size, path and name to the catalog screen, which handles choosing the
     * target disk; no result is expected back.
     */
    private void uploadFileToDisk(int position) {
        Intent intent = new Intent(NoUploadFileActivity.this, UploadDiskCatalogActivity.class);
        intent.putExtra("hasMine", true);
        intent.putExtra("fromLocal", true);
        intent.putExtra("fileSize", files.get(position).getFileSize());
        intent.putExtra("filePath", files.get(position).getPath());
        intent.putExtra("fileName", files.get(position).getName());
        startActivity(intent);
    }

    /**
     * Only sets the result; each caller calls finish afterwards so the picked file reaches the
     * opener.
     */
    private void sentFriend() {
        Intent intent = new Intent();
        intent.putExtra("fileName", uploadFile.getName());
        intent.putExtra("fileSize", uploadFile.getFileSize());
        intent.putExtra("isLocalFile", true);
        intent.putExtra("filePath", uploadFile.getPath());
        setResult(RESULT_OK, intent);
    }


    /**
     * The folder path and old name let the rename screen locate the entry; the list is rebuilt
     * from disk when it returns under RENAME_FOLDER.
     */
    private void renameFileOrFolder(int position, String type) {
        Intent intent = new Intent(mContext, FolderReNameActivity.class);
        intent.putExtra("fileFolderPath", folderPath);
        intent.putExtra("oldName", files.get(position).getName());
        intent.putExtra("type", type);  //  类型(0: 文件; 1: 文件夹)
        startActivityForResult(intent, RENAME_FOLDER);

    }

    private void deleteFile(final int position) {
        final CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(NoUploadFileActivity.this, null);
        dialog.setContent("删除后无法恢复\n请确认操作");
        dialog.setConfirmText("");
        dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
            @Override
            public void dialogClickConfirmListener() {
                // The captured position is used when the user confirms, and the entry is removed
                // from the list only after the disk delete succeeds, which keeps list and adapter
                // in step.
                File file = new File(files.get(position).getPath());
                if (!file.exists()) {
                    System.out.println("删除文件失败: 文件不存在！");
                    return;
                } else {
                    if (file.isDirectory()) {
                        if (FileUtils.deleteDirectory(files.get(position).getPath())) {
                            ToastUtil.showToast(NoUploadFileActivity.this, "");
                            files.remove(position);
                            noUploadRvAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(NoUploadFileActivity.this, "");
                        }
                    } else {
                        if (file.delete()) {
                            ToastUtil.showToast(NoUploadFileActivity.this, "");
                            files.remove(position);
                            noUploadRvAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(NoUploadFileActivity.this, "");
                        }
                    }
                    // Once the last entry is gone the list view is swapped for the empty layout,
                    // matching what initCourseRv shows for an empty folder.
                    if (files == null || files.size() == 0) {
                        noUploadRv.setVisibility(View.GONE);
                        empty_layout.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void dialogClickCloseListener() {

            }
        });
    }

    /**
     * The approval count is the sum of three static selection lists kept by
     * SelectSentFileActivity; for example 2 + 1 + 0 shows 3. At zero the count is hidden and the
     * shade view is shown over the confirm area.
     */
    private void getSelectApproveFileNum() {
        int filesize = SelectSentFileActivity.selectFiles.size();
        int recentLocalSize = SelectSentFileActivity.selectRecentLocalFiles.size();
        int localSize = SelectSentFileActivity.selectLocalFiles.size();
        int allFileNum = filesize + recentLocalSize + localSize;

        if (allFileNum > 0) {
            selectFileTempTv.setVisibility(View.VISIBLE);
            selectFileNumTv.setVisibility(View.VISIBLE);
            selectFileNumTv.setText(allFileNum + "");
            shadeView.setVisibility(View.GONE);

        } else {
            selectFileNumTv.setText("");
            selectFileTempTv.setVisibility(View.INVISIBLE);
            selectFileNumTv.setVisibility(View.INVISIBLE);
            shadeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same display rule as the approval counter, but the count comes from the shared
     * SelectCompressFile selection.
     */
    private void selectCompressFileNum() {
        int allFileNum = SelectCompressFile.getSelectFiles().size();

        if (allFileNum > 0) {
            selectFileTempTv.setVisibility(View.VISIBLE);
            selectFileNumTv.setVisibility(View.VISIBLE);
            selectFileNumTv.setText(allFileNum + "");
            shadeView.setVisibility(View.GONE);

        } else {
            selectFileNumTv.setText("");
            selectFileTempTv.setVisibility(View.INVISIBLE);
            selectFileNumTv.setVisibility(View.INVISIBLE);
            shadeView.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without data is ignored, including a cancelled child that set no intent, so
        // no branch below needs to null-check data.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 10:

                Group group = data.getParcelableExtra("selgroup");
                SimpleUser simpleUser = data.getParcelableExtra("seluser");
                if (simpleUser != null) {
                    Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("targetId", simpleUser.getClient_id()).appendQueryParameter("title", simpleUser.getNickname()).build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (sendFile.getPath() != null) {
                        intent.putExtra("send_file_path", sendFile.getPath());
                        intent.putExtra("fromNoUploadSendFriend", true);
                    }
                    startActivity(intent);
                }

                if (group != null) {
                    Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                            .appendQueryParameter("targetId", group.getGroup_id()).appendQueryParameter("title", group.getNickname()).build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (sendFile.getPath() != null) {
                        intent.putExtra("send_file_path", sendFile.getPath());
                        intent.putExtra("fromNoUploadSendFriend", true);
                    }
                    startActivity(intent);
                }
                break;
            case RENAME_FOLDER:
                initData();
                break;
            case 31:
                // In approval or compress mode, returning from a subfolder only refreshes the
                // counter; in the other modes the child's file result is copied into this
                // activity's result and this level finishes too, so the pick climbs every nested
                // level back to the first opener.
                if (isApproveSelectFile) {
                    getSelectApproveFileNum();
                } else if (isSelectFileCompress) {
                    selectCompressFileNum();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("fileObjectKey", data.getStringExtra("fileObjectKey"));
                    intent.putExtra("fileName", data.getStringExtra("fileName"));
                    intent.putExtra("fileId", data.getStringExtra("fileId"));
                    intent.putExtra("fileSize", data.getLongExtra("fileSize", 0));
                    intent.putExtra("isLocalFile", data.getBooleanExtra("isLocalFile", false));
                    intent.putExtra("filePath", data.getStringExtra("filePath"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // Creating a folder or renaming an entry changes the directory on disk, so both reload
            // the list.
            case CTEARW_FOLDER:
                initData();
                break;
            case PIC_SEL_REQUEST_CODE:
                boolean mIsOriginalPhoto = data.getBooleanExtra("sendOrigin", false);
                // The photo picker returns Uris under this standard result key together with a
                // flag for sending originals.
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                dealImages(uris, mIsOriginalPhoto);
                break;
            default:
                break;
        }
    }

    /**
     * Builds an object key from the prefix dingpan/, a time string, 18 random characters, an
     * underscore, the user id and the file extension, then starts UploadFileService with the
     * upload details in a bundle.
     */
    public void uploadFileToOSS(String uploadFilePath) {
        String fileSequ = "";
        // An extension is taken only when the last dot comes after the last slash; /a/file.pdf
        // gives .pdf, while /a/b.c/file gives none.
        if (uploadFilePath.lastIndexOf(".") > uploadFilePath.lastIndexOf("/")) {
            fileSequ = uploadFilePath.trim().substring(uploadFilePath.lastIndexOf("."));
        }
        String user_id = getCurrentUser().getId();
        String nowdaytimestr = BaseUtil.getnowdaytimestrForOss();
        String randomString = BaseUtil.getRandomString(18);
        String objectKey = "dingpan/" + nowdaytimestr + randomString + "_" + user_id + fileSequ;

        Intent uploadIntent = new Intent(DingdingApplication.getmAppContext(), UploadFileService.class);

        Bundle bundle = new Bundle();

        bundle.putString("filePath", uploadFilePath);
        bundle.putString("user_id", user_id);
        bundle.putString("objectKey", objectKey);
        // Size and the other numeric values are sent as strings because the whole request is
        // passed as string bundle entries.
        bundle.putString("size", String.valueOf(uploadFile.getFileSize()));
        bundle.putString("type", "0");
        bundle.putString("parent_id", uploadFolderId);
        bundle.putString("name", uploadFile.getName());
        bundle.putString("disk_type", uploadDiskType);
        bundle.putString("disk_id", uploadDiskId);
        bundle.putString("content", "" + uploadFile.getName());
        bundle.putString("upload_time", String.valueOf(System.currentTimeMillis()));
        uploadIntent.putExtra("data", bundle);
        DingdingApplication.getmAppContext().startService(uploadIntent);
        // Event 1 finishes every registered instance of this activity, closing the whole folder
        // stack once the upload has started.
        EventBus.getDefault().post(new EventBusBean("1"));
        ToastUtil.showToast(this, "文件上传中，请在传输列表中查看");
    }

    @Override
    protected boolean onKeyBack() {
        if (isApproveSelectFile) { // 审批仅从手机选择
            Intent intent = new Intent();
            intent.putExtra("isSelectLocalFile", true);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else {
            if (isSelectFileCompress) {
                finish();
                // 结束动画
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerData(HttpRequest httpRequest, String s) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        noUploadRv = (RecyclerView) findViewById(R.id.noUploadRv);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
        selectFileNumLl = (LinearLayout) findViewById(R.id.selectFileNumLl);
        selectFileTempTv = (TextView) findViewById(R.id.selectFileTempTv);
        selectFileNumTv = (TextView) findViewById(R.id.selectFileNumTv);
        selectFileNumComfirmTv = (TextView) findViewById(R.id.selectFileNumComfirmTv);
        shadeView = findViewById(R.id.shadeView);
    }

    @Override
    protected void getExras() {
        // Reads the mode flags, disk target, quota and folder from the launching intent; the
        // string extras become null when absent, and isShowDialog defaults to true.
        selectUpload = mIntent.getBooleanExtra("selectUpload", false);
        sentFriend = mIntent.getBooleanExtra("sentFriend", false);
        uploadFolderId = mIntent.getStringExtra("uploadFolderId");
        uploadDiskType = mIntent.getStringExtra("uploadDiskType");
        uploadDiskId = mIntent.getStringExtra("uploadDiskId");
        capacity = mIntent.getLongExtra("capacity", 0);
        used = mIntent.getLongExtra("used", 0);
        isShowDialog = mIntent.getBooleanExtra("isShowDialog", true);
        isApproveSelectFile = mIntent.getBooleanExtra("isApproveSelectFile", false);
        isSelectFileCompress = mIntent.getBooleanExtra("isSelectFileCompress", false);
        folderPath = mIntent.getStringExtra("folderPath");
        folderName = mIntent.getStringExtra("folderName");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        selectFileNumComfirmTv.setOnClickListener(this);
        shadeView.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
    }

    /**
     * The left button mirrors the back key in approval mode by returning isSelectLocalFile; the
     * confirm text posts 8 for approval or 10 for compress, which every open instance receives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                if (isApproveSelectFile) { // 审批仅从手机选择
                    Intent intent = new Intent();
                    intent.putExtra("isSelectLocalFile", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.selectFileNumComfirmTv:
                if (isApproveSelectFile) { // 仅从手机上选择
                    EventBus.getDefault().post(new EventBusBean("8"));
                } else {
                    if (isSelectFileCompress) {
                        EventBus.getDefault().post(new EventBusBean("10"));
                    }
                }
                break;
            case R.id.button_title_right:
                if (isSelectFileCompress) {
                    // In compress mode the right button posts event 9, which closes every
                    // compress-mode instance at once.
                    EventBus.getDefault().post(new EventBusBean("9"));
                } else {
                    cloudDiskManagerDialog = new CloudDiskManagerDialog(this, 3, "");
                    cloudDiskManagerDialog.setText1("");
                    cloudDiskManagerDialog.setText2("");
                    cloudDiskManagerDialog.setText3("");
                    cloudDiskManagerDialog.setText1Color(R.color.gray44);
                    cloudDiskManagerDialog.setText2Color(R.color.gray44);
                    cloudDiskManagerDialog.setText3Color(R.color.gray44);


                    cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickItem1Listener() {
                            selPhotos();
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickItem2Listener() {
                            // Opens a compress-mode picker over this same folder, passing only the
                            // folder and the compress flag, so it does not inherit upload or
                            // approval settings.
                            Intent intent = new Intent(NoUploadFileActivity.this, NoUploadFileActivity.class);
                            intent.putExtra("folderPath", folderPath);
                            intent.putExtra("folderName", folderName);
                            intent.putExtra("isSelectFileCompress", true);
                            startActivity(intent);
                            // 进入动画
                            overridePendingTransition(R.anim.bottom_in, R.anim.none);
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickItem3Listener() {
                            Intent intent = new Intent(mContext, CreateNewFolderActivity.class);
                            intent.putExtra("folderPath", folderPath);
                            startActivityForResult(intent, CTEARW_FOLDER);
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickItem4Listener() {

                        }

                        @Override
                        public void dialogClickItem5Listener() {

                        }

                        @Override
                        public void dialogClickCloseListener() {

                        }
                    });
                }
                break;
            default:
        }
    }

    /**
     * The picked images arrive in onActivityResult under PIC_SEL_REQUEST_CODE and are copied into
     * this folder.
     */
    private void selPhotos() {
        Intent it = new Intent(mappContext, PhotosActivity.class);
        it.putExtra("sendstr", "");
        startActivityForResult(it, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Turns each Uri into a file path: file Uris use their encoded path, other Uris are resolved
     * through the MediaStore data column; the paths are then copied into the folder.
     */
    private void dealImages(List<Uri> uris, boolean mIsOriginalPhoto) {
        if (uris == null || uris.size() == 0) {
            return;
        }
        ArrayList<String> imgs = new ArrayList<>();
        for (Uri uri : uris) {
            Cursor c;
            String fileName;
            String imgPath = "";
            if (uri.getScheme().startsWith("file")) {
                fileName = uri.getEncodedPath();
                imgPath = getPath(fileName, mIsOriginalPhoto);
            } else {
                String[] pojo = {MediaStore.Images.Media.DATA};
                c = this.getContentResolver().query(uri, pojo, null, null,
                        null);
                // Only the first row is read, since each Uri is expected to name a single image.
                int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                c.moveToFirst();
                fileName = c.getString(columnIndex);
                c.close();
                imgPath = getPath(fileName, mIsOriginalPhoto);
            }
            imgs.add(imgPath);
        }
        copyPics(imgs);
    }

    /**
     * When originals are not requested, the path returned by ImageUtils.getScaledImage is used in
     * place of the picked file.
     */
    private String getPath(String fileName, boolean mIsOriginalPhoto) {
        String imgPath;
        if (!mIsOriginalPhoto) {
            imgPath = ImageUtils.getScaledImage(mappContext, fileName);
        } else {
            imgPath = fileName;
        }
        return imgPath;
    }

    private void copyPics(ArrayList<String> imgs) {
        if (imgs.size() > 0) {
            for (int i = 0; i < imgs.size(); i++) {
                File file = new File(imgs.get(i));
                String newPath = folderPath+ file.getName();
                // A picture already sitting at the target path, or a source that no longer exists,
                // is skipped; the list is reloaded once after the whole batch.
                if (!newPath.equals(imgs.get(i)) && file.exists()) {
                    FileUtils.copyFile(imgs.get(i), newPath, false);
                }
            }
            initData();
        }
    }
}
