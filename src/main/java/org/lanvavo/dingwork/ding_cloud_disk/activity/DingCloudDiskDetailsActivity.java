/*
 * Shows one folder of a cloud disk, or that disk's recycle bin, as a list, and runs the per-item
 * and "管理" action menus for it. onCreate builds the adapter and calls getMyDingDiskList. Each
 * server reply comes back through callBackForServerData, which routes on the request id. A
 * successful list reply refills folderOrFileBeans, rebuilds the adapter and then requests the
 * power record (490). That record overwrites power, capacity, used, expiration and end_data, and
 * these fields decide which menu items are greyed out or refused. Delete dialogs store the target
 * bean in deleteFolderOrFileBean before sending 494 or 716, and the success branch removes that
 * bean. EventBus events "3" and "7" reload the list or the power record.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.DateUtils2;
import com.brirobex.filemanager.FileInfo2;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.FileTypeHelper;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.photo.PhotosActivity;
import com.google.gson.Gson;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ActiveWebActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.DingCloudDiskDetailsRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileService;
import org.lanvavo.dingwork.entity.DiskPower;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Implements View.OnClickListener for the title buttons and the add-capacity button. The
 * BaseActivity hooks (findView, getExras, setListener and the server callbacks) are overridden
 * below.
 */
public class DingCloudDiskDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView dingCloudDiskDetailsRv;
    private TextView diskDetailsAddMemoryBt;
    private LinearLayout empty_layout;
    private RelativeLayout diskDetailsAddMemoryRl;
    /**
     * Current calendar year, read once in onCreate and passed to DateUtils2.formatDateRelative for
     * each uploaded file's time string.
     */
    private int year;
    /**
     * Holds whichever action dialog was built most recently; each menu replaces it. The click
     * listeners read this field rather than a local, so they dismiss the latest dialog.
     */
    private CloudDiskManagerDialog cloudDiskManagerDialog;

    /**
     * All but the sendFile* fields come from intent extras in getExras, and expiration and
     * end_data are later overwritten by the 490 reply. The sendFile* fields keep the file chosen
     * for "发送" while SelOneActivity runs, so onActivityResult request 10 can attach it.
     */
    String diskName, diskId, diskType, adminFlag, folderId, expiration, end_data,
            sendFileObjectKey, sendFileId, sendFileName;
    /**
     * capacity and used default to 0 from the extras and are refreshed by the 490 reply. The
     * upload handlers treat capacity <= 0 as "not loaded yet" and capacity - used <= 0 as "full".
     */
    long capacity, used, sendFileSize;
    /**
     * When true, finish opens FirstPageActivity if no instance of it is registered.
     */
    boolean fromShare;
    /**
     * Chooses between the personal-disk menus and the team/enterprise menus, both in the title
     * "管理" dialog and in the per-item dialogs.
     */
    boolean isMineDisk;
    //true:回收站，false：正常文件列表
    boolean isCollectionDepot = false;
    //true:显示进度条，false：不显示进度条
    boolean isShowNetDialog = true;
    /**
     * Backing list handed to the adapter. Each successful list reply clears and refills it, and
     * delete replies remove single entries from it.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();
    /**
     * Rebuilt by every initCourseRv call, so it always wraps folderOrFileBeans with the capacity
     * figures current at that moment.
     */
    DingCloudDiskDetailsRvAdapter dingCloudDiskDetailsRvAdapter;
    //新建文件夹
    static final int CTEARW_FOLDER = 101;
    //重命名
    static final int RENAME_FOLDER = 102;
    //set privilege
    static final int SET_PRICILEGE = 103;
    //上传圖片
    static final int PIC_SEL_REQUEST_CODE = 110;
    /**
     * Empty until the first 490 reply arrives. While it is empty the non-personal "管理" menu
     * refuses to open and shows a loading toast.
     */
    String power = "";
    /**
     * Set by the delete confirm dialogs just before the request is sent. The 494/716 success
     * branch removes exactly this bean from the list.
     */
    FolderOrFileBean deleteFolderOrFileBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate. The lines after super.onCreate read
        // text_title and diskName, which only findView and getExras assign, so they rely on those
        // having run inside super.onCreate.
        setContentView(R.layout.activity_ding_cloud_disk_details);
        super.onCreate(savedInstanceState);
        // Blank or null names become "" so the length and substring checks below never see null.
        if (TextUtils.isEmpty(diskName)) diskName = "";
        text_title.setText(diskName);
        // Folder id "-2" marks the synthetic recycle-bin entry. Reaching this screen with that id
        // forces recycle-bin mode even when the isCollectionDepot extra was false.
        if ("-2".equals(folderId)) isCollectionDepot = true;
        if (isCollectionDepot) {
            // In recycle-bin mode the "管理" button is hidden, so upload, new folder and the other
            // management actions cannot start from here.
            button_title_right.setVisibility(View.INVISIBLE);
        } else {
            button_title_right.setText("管理");
            button_title_right.setVisibility(View.VISIBLE);
        }

        // Hidden at first. The list reply shows it again only when the empty layout is displayed.
        title_bottom_line.setVisibility(View.GONE);
        //（标题文字最后两位为盯盘 ---->添加扩容按钮   其他 --->显示  添加扩容按钮）
        if (diskName.length() >= 2) {
            if ("盯盘".equals(diskName.substring(diskName.length() - 2))) {
                diskDetailsAddMemoryRl.setVisibility(View.VISIBLE);
            } else {
                diskDetailsAddMemoryRl.setVisibility(View.VISIBLE);
            }
        } else {
            diskDetailsAddMemoryRl.setVisibility(View.VISIBLE);
        }
        // Read once. A screen left open across a new year keeps the old year for relative date
        // strings.
        year = Calendar.getInstance().get(Calendar.YEAR);
        // The first adapter is built with the capacity figures from the extras, before any server
        // reply.
        initCourseRv();
        // The first load passes true, so callBeforeDataBack shows a progress dialog for the list
        // request and for the power request that follows.
        getMyDingDiskList(true);

        // Registered after the first request is sent and unregistered in onDestroy, so events only
        // arrive while this screen exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean bean) {
        // Event id "3" reloads the list without a progress dialog, but is skipped when its
        // activity field is "1". That is the tag this class puts on the events it posts after a
        // delete or a recycle-bin clear. Event id "7" only refetches the power record.
        log_w("-----------------------onMessageEvent");
        if ("3".equals(bean.id) && !"1".equals(bean.activity))
            getMyDingDiskList(false);
        if ("7".equals(bean.id)) getDingpanPower();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy pairs with the register call in onCreate and keeps the bus
        // from holding a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    //获取盯盘权限 490
    private void getDingpanPower() {
        // Request 490 sends the user, disk id and disk type. Its reply in callBackForServerData
        // updates power, capacity, used, expiration and end_data, and pushes the progress figures
        // into the adapter.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("disk_id", diskId);
        params.put("disk_type", diskType);
        // The parse override only wraps the JSON; the actual handling of this reply happens in
        // callBackForServerData case 490.
        getDataFromServer(new HttpRequest(490, "https://api.cloud-disk.example/app/dingpan/power", params) {
            @Override
            public BaseResult parse(JSONObject rjobj) throws DataParseException {
                return new BaseResult(rjobj);
            }
        });
    }


    //获取盯盘列表
    private void getMyDingDiskList(boolean isShowNetDialog) {
        // Stored on the field because callBeforeDataBack reads it when this request starts. The
        // chained 490 request reads the same value later.
        this.isShowNetDialog = isShowNetDialog;
        //回收站 717.普通文件夹 487
        String url = isCollectionDepot ? "https://api.cloud-disk.example/app/dingpan/recycleDetail" : "https://api.cloud-disk.example/app/dingpan/directoryDetailv2";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        //最外层父节点为0
        String id1 = "-2".equals(folderId) ? "0" : folderId;
        params.put("id", id1);
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);

        // The request id must match the URL chosen above, because the reply handlers and the
        // progress-dialog switches route only on this id.
        getDataFromServer(new HttpRequest(isCollectionDepot ? 717 : 487, url, params) {
            @Override
            public BaseResult parse(JSONObject rjobj) throws DataParseException {
                return new BaseResult(rjobj);
            }
        });

    }

    //删除文件  494
    private void deleteFile(String parent_id, String file_id) {
        //文件加入回收站 716.真正删除 494
        String url;
        // Deletes made inside the recycle bin, or on disk type "0", go to the real delete endpoint
        // (494). Every other delete moves the item into the recycle bin (716). For example, a file
        // on disk type "2" outside the bin is sent as 716.
        if (isCollectionDepot || "0".equals(diskType)) {
            url = "https://api.cloud-disk.example/app/dingpan/delete";
        } else {
            url = "https://api.cloud-disk.example/app/dingpan/addRecycle";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("file_id", file_id);
        //最外层父节点为0
        params.put("parent_id", "-2".equals(parent_id) ? "0" : parent_id);
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);

        // The condition repeats the URL choice above so that the id and the URL cannot disagree.
        // Both ids land in the same success branch.
        getDataFromServer(new HttpRequest((isCollectionDepot || "0".equals(diskType)) ? 494 : 716, url, params) {
            @Override
            public BaseResult parse(JSONObject rjobj) throws DataParseException {
                return new BaseResult(rjobj);
            }
        });

    }

    //清空回收站
    private void deleteRecycle() {
        // Request 718 sends only the user and disk identifiers, so it applies to the recycle bin
        // of the whole disk, not to one folder.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        getDataFromServer(new HttpRequest(718, "https://api.cloud-disk.example/app/dingpan/deleteRecycle", params) {
            @Override
            public BaseResult parse(JSONObject rjobj) throws DataParseException {
                return new BaseResult(rjobj);
            }
        });
    }

    /**
     * Restores one item from the recycle bin. It is reached only from the recycle-bin item dialog,
     * with this screen's folderId as parent_id.
     */
    private void recover(String parent_id, String file_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        //最外层父节点为0
        params.put("parent_id", "-2".equals(parent_id) ? "0" : parent_id);
        params.put("file_id", file_id);
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);

        // The reply is handled in callBackForServerData case 719, which removes
        // deleteFolderOrFileBean and posts an id "3" event.
        getDataFromServer(new HttpRequest(719, "https://api.cloud-disk.example/app/dingpan/recover", params) {
            @Override
            public BaseResult parse(JSONObject rjobj) throws DataParseException {
                return new BaseResult(rjobj);
            }
        });
    }

    /**
     * 选择要上传的图片
     */
    private void selPhotos() {
        // The picker's result returns as PIC_SEL_REQUEST_CODE and is handled in onActivityResult,
        // which passes the URIs on to dealImages.
        Intent intent = new Intent(mappContext, PhotosActivity.class);
        // Sets the label text for the picker's confirm action.
        intent.putExtra("sendstr", "上传");
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        // Replaces the default transition with a bottom-in animation for the picker.
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    //处理图片
    private void dealImages(List<Uri> ls, boolean sendOrigin) {
        // A null or empty selection does nothing: no upload starts and no toast appears.
        if (ls != null && ls.size() != 0) {
            ArrayList<String> paths = new ArrayList<String>();
            for (Uri u : ls) {
                String path;
                // file: URIs already carry a filesystem path. Other schemes are resolved through
                // the content resolver's "_data" column.
                if (u.getScheme().startsWith("file")) {
                    path = getPath(u.getEncodedPath(), sendOrigin);
                } else {
                    String[] pro = {"_data"};
                    // Only the "_data" column is requested. The path is read from the first row,
                    // and the cursor is closed afterwards.
                    Cursor cursor = getContentResolver().query(u, pro, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    cursor.moveToFirst();

                    // Each resolved path goes through getPath, so when sendOrigin is false the
                    // scaled copy's path is what gets uploaded.
                    path = getPath(cursor.getString(columnIndex), sendOrigin);
                    cursor.close();
                }
                paths.add(path);
            }
            // Paths are collected first and handed to uploadPics together, so the "uploading"
            // toast appears once for the whole batch.
            uploadPics(paths);
        }
    }

    /**
     * Returns the path unchanged when origin is true. Otherwise it returns the path that
     * ImageUtils.getScaledImage produces for it.
     */
    private String getPath(String path, boolean origin) {
        if (!origin) {
            path = ImageUtils.getScaledImage(mappContext, path);
        }
        return path;
    }

    /**
     * A null list does nothing. An empty list starts no uploads but still shows the toast.
     */
    private void uploadPics(ArrayList<String> paths) {
        if (paths != null) {
            for (int position = 0; position < paths.size(); position++) {
                // Each path starts its own upload service request. The list is not refreshed here;
                // progress is tracked elsewhere, as the toast says.
                uploadFileToOSS(paths.get(position));
                log_i("上传图片：pos：" + position + "图片地址：" + paths.get(position));
            }
            ToastUtil.showToast(this, "文件上传中，请在传输列表中查看");
        }
    }

    /**
     * 上传文件到阿里云
     *
     * @param file_abs_path
     */
    public void uploadFileToOSS(String file_abs_path) {
        // The FileInfo2 object is filled from the local File mainly to read its name and size back
        // out. Only those two values, plus the path and derived key, go into the service bundle.
        File local = new File(file_abs_path);
        FileInfo2 fileInfo = new FileInfo2();
        fileInfo.setName(local.getName());
        fileInfo.setPath(local.getAbsolutePath());
        long time = local.lastModified();

        fileInfo.setTime(time);
        // The relative time string is computed against the year stored in onCreate.
        fileInfo.setTimeStr(DateUtils2.formatDateRelative(time, String.valueOf(year)));
        long fileSize = local.length();
        fileInfo.setFileSizeStr(FileUtils2.formatFileSize(fileSize));//文件大小
        fileInfo.setFileSize(fileSize);//长度
        fileInfo.setDirectory(local.isDirectory());
        String postfix = "";
        // An extension is taken only when the last dot comes after the last slash.
        // "/sdcard/a/b.jpg" has its dot at index 11 and its slash at 9, giving ".jpg".
        // "/sdcard/a.b/c" has its dot at 9 and its slash at 11, giving "".
        if (file_abs_path.lastIndexOf(".") > file_abs_path.lastIndexOf("/")) {
            postfix = file_abs_path.trim().substring(file_abs_path.lastIndexOf("."));//含有.
        }
        // The key is "dingpan/", then the time string from BaseUtil, then 18 random characters,
        // "_", the user id and the extension. Together these make the key unique per upload and
        // per user.
        String objectKey = "dingpan/" + BaseUtil.getnowdaytimestrForOss() + BaseUtil.getRandomString(18) + "_" + getCurrentUser().getId() + postfix;
        // The service is started through the application context, so it is not tied to this
        // activity's lifetime.
        Intent startIntent = new Intent(DingdingApplication.getmAppContext(), UploadFileService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", file_abs_path);
        bundle.putString("user_id", getCurrentUser().getId());
        bundle.putString("objectKey", objectKey);
        bundle.putString("size", String.valueOf(fileInfo.getFileSize()));//文件大小
        // Marks the upload as a file rather than a folder.
        bundle.putString("type", "0");//1:文件夹；0:文件
        // The current folder becomes the parent of the uploaded file.
        bundle.putString("parent_id", folderId);
        bundle.putString("name", fileInfo.getName());//文件名称

        bundle.putString("disk_type", diskType);
        bundle.putString("disk_id", diskId);
        bundle.putString("content", "上传文件：" + fileInfo.getName());//操作内容用
        // Upload time is sent as milliseconds since the epoch, converted to a string.
        bundle.putString("upload_time", System.currentTimeMillis() + "");//毫秒为单位
        // All values travel inside one Bundle stored under the "data" extra; UploadFileService
        // reads it from there.
        startIntent.putExtra("data", bundle);
        DingdingApplication.getmAppContext().startService(startIntent);
    }

    /**
     * 初始化
     */
    private void initCourseRv() {
        // Builds a fresh adapter each call: once in onCreate, and again after every non-empty list
        // reply. The current capacity, used, expiration and end_data values are captured at that
        // moment.
        dingCloudDiskDetailsRv.setLayoutManager(new LinearLayoutManager(this));
        // The boolean tells the adapter whether this screen's title is exactly "个人盯盘".
        dingCloudDiskDetailsRvAdapter = new DingCloudDiskDetailsRvAdapter(this, folderOrFileBeans,
                "个人盯盘".equals(diskName), capacity, used, expiration, end_data);
        dingCloudDiskDetailsRv.setAdapter(dingCloudDiskDetailsRvAdapter);
        // The listener routes adapter events. Row taps open folders, web entries or files. The
        // "more" button builds a CloudDiskManagerDialog whose items depend on recycle-bin mode,
        // isMineDisk, the item type, adminFlag, expiration and file type.
        dingCloudDiskDetailsRvAdapter.setOnItemClickSomeThingListener(new DingCloudDiskDetailsRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(String key_type, String folderName, String theFodlerId, String fileObjectKey, String fileName, long fileSize) {
                // key_type "1" opens a child folder screen, and "3" opens a web page whose URL is
                // stored in fileObjectKey. Every other type is treated as a stored file.
                if ("1".equals(key_type)) {//1:folder
                    openFolder(folderName, theFodlerId);
                } else {
                    if ("3".equals(key_type)) {//进入网页
                        Intent intent = new Intent(mContext, ActiveWebActivity.class);
                        intent.putExtra("weburl", fileObjectKey);
                        intent.putExtra("title", fileName);
                        startActivity(intent);
                        return;
                    }
                    // Builds the download URL by appending the object key to the file host prefix.
                    // FileTransferManager then opens it with the name, size and current user id.
                    String web_path = "https://disk-files.example/" + fileObjectKey;
                    log_i("----------------------------web_path:" + web_path);
                    FileTransferManager.openFileInfo(DingCloudDiskDetailsActivity.this, web_path, null, fileName, fileSize, null, getCurrentUser().getId());
                }
            }

            //搜索
            @Override
            public void clickSearchListener() {
                searchFile();
            }

            //未同步
            @Override
            public void clickNoUploadListener() {
                Intent intent = new Intent(DingCloudDiskDetailsActivity.this, NoUploadFileActivity.class);
                startActivity(intent);
            }

            @Override
            public void clickMoreOpeListener(final int position, final String keytype, final String folderName, final String theFodlerId, final String fileObjectKey, final String fileId, final String fileName, final String fileUid, final long fileSize) {

                //回收站
                if (isCollectionDepot) {
                    cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 2, folderName);
                    cloudDiskManagerDialog.setText1("恢复");
                    cloudDiskManagerDialog.setText2("删除");
                    cloudDiskManagerDialog.setText1Color(R.color.gray44);
                    cloudDiskManagerDialog.setText2Color(R.color.gray44);
                    cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListenerOverrideMethod() {
                        @Override
                        public void dialogClickItem1Listener() {
                            // The recover request goes out directly, with no confirm dialog.
                            recover(folderId, "1".equals(keytype) ? theFodlerId : fileId);
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickItem2Listener() {
                            // Delete in the recycle bin goes through a confirm dialog. Because
                            // isCollectionDepot is true here, deleteFile picks the real delete
                            // endpoint (494).
                            deleteRecycleDialog(position, "1".equals(keytype) ? theFodlerId : fileId);
                            cloudDiskManagerDialog.dismiss();
                        }
                    });
                    return;
                }

                // Folder on the personal disk. When expiration is "0", rename is greyed out and
                // its click returns early; delete is always allowed.
                if ("1".equals(keytype)) {
                    if (DingCloudDiskDetailsActivity.this.isMineDisk) {//文件夹
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 2, folderName);
                        cloudDiskManagerDialog.setText1("重命名");
                        if ("0".equals(expiration)) cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                        else cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2("删除");
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListenerOverrideMethod() {
                            @Override
                            public void dialogClickItem1Listener() {
                                if ("0".equals(expiration)) return;
                                renameFolderOrFile(folderName, theFodlerId, "1");
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem2Listener() {
                                cloudDiskManagerDialog.dismiss();
                                // The dialog is dismissed before the confirm dialog is built, so
                                // the two do not overlap.
                                deleteFolderDialog(position, theFodlerId);
                            }
                        });

                    } else {
                        //-2：回收站  其他：普通文件夹
                        if ("-2".equals(theFodlerId)) {
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 1, folderName);
                            cloudDiskManagerDialog.setText1("清空回收站");
                            cloudDiskManagerDialog.setText1Color(R.color.gray44);
                            cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListenerOverrideMethod() {
                                @Override
                                public void dialogClickItem1Listener() {
                                    clearRecycleDialog();
                                    cloudDiskManagerDialog.dismiss();
                                }
                            });
                        } else {
                            // Normal folder on a team/enterprise disk. With adminFlag "0" both
                            // items are greyed out and both handlers do nothing.
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 2, folderName);
                            cloudDiskManagerDialog.setText1("重命名");
                            cloudDiskManagerDialog.setText2("删除");
                            if ("0".equals(adminFlag)) {
                                cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                                cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                            } else {
                                // For admins, rename is also blocked while expiration is "0", but
                                // delete stays available.
                                if ("0".equals(expiration)) cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                                else cloudDiskManagerDialog.setText1Color(R.color.gray44);
                                cloudDiskManagerDialog.setText2Color(R.color.gray44);
                            }
                            cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListenerOverrideMethod() {
                                @Override
                                public void dialogClickItem1Listener() {
                                    // These checks repeat the colour rules, so a greyed item does
                                    // nothing and its dialog stays open.
                                    if (!"0".equals(adminFlag)) {
                                        if ("0".equals(expiration)) return;
                                        renameFolderOrFile(folderName, theFodlerId, "1");
                                        cloudDiskManagerDialog.dismiss();
                                    }
                                }

                                @Override
                                public void dialogClickItem2Listener() {
                                    if (!"0".equals(adminFlag)) {
                                        cloudDiskManagerDialog.dismiss();
                                        deleteFolderDialog(position, theFodlerId);
                                    }
                                }
                            });
                        }
                    }
                } else {//文件或者收藏的网页
                    // File or saved web page on the personal disk. File type 10 gets a four-item
                    // dialog with rename as item 3 and delete as item 4. Other types get three
                    // items with delete as item 3. Items 1 and 2 are always "发送" and "上传至团队/企业盯盘".
                    if (DingCloudDiskDetailsActivity.this.isMineDisk) {
                        //文件类型为10时可以在此重命名
                        if (FileTypeHelper.getFileType(fileName) == 10) {
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 4, fileName);
                            cloudDiskManagerDialog.setText3("重命名");
                            cloudDiskManagerDialog.setText3Color(R.color.gray44);
                            cloudDiskManagerDialog.setText4("删除");
                            cloudDiskManagerDialog.setText4Color(R.color.gray44);
                        } else {
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 3, fileName);
                            cloudDiskManagerDialog.setText3("删除");
                            cloudDiskManagerDialog.setText3Color(R.color.gray44);
                        }
                        cloudDiskManagerDialog.setText1("发送");
                        cloudDiskManagerDialog.setText2("上传至团队/企业盯盘");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListenerOverrideMethod() {
                            @Override
                            public void dialogClickItem1Listener() {
                                // The file details are stored on fields because the target chat is
                                // picked in SelOneActivity. They are read back in onActivityResult
                                // request 10.
                                sendFileObjectKey = fileObjectKey;
                                sendFileId = fileId;
                                sendFileSize = fileSize;
                                sendFileName = fileName;
                                Intent intent = new Intent(mContext, SelOneActivity.class);
                                startActivityForResult(intent, 10);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem2Listener() {
                                // Uploading to a team disk opens UploadDiskCatalogActivity with
                                // the file's id, name, size and object key.
                                mineFileUploadToTeamDisk(fileId, fileName, fileSize, fileObjectKey);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem3Listener() {
                                cloudDiskManagerDialog.dismiss();
                                // Item 3 means rename for type 10 and delete for every other type,
                                // so the type is checked again here to match the layout built
                                // above.
                                if (FileTypeHelper.getFileType(fileName) == 10) {
                                    renameFolderOrFile(fileName, fileId, "0");
                                } else {
                                    deleteFileDialog(position, fileId);
                                }
                            }

                            @Override
                            public void dialogClickItem4Listener() {
                                cloudDiskManagerDialog.dismiss();
                                deleteFileDialog(position, fileId);
                            }
                        });
                    } else {
                        //文件类型为10时可以在此重命名
                        if (FileTypeHelper.getFileType(fileName) == 10) {
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 3, fileName);
                            cloudDiskManagerDialog.setText2("重命名");
                            cloudDiskManagerDialog.setText3("删除");
                            if ("0".equals(adminFlag) && !getCurrentUser().getId().equals(fileUid)) {
                                cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                                cloudDiskManagerDialog.setText3Color(R.color.grayAA);
                            } else {
                                cloudDiskManagerDialog.setText2Color(R.color.gray44);
                                cloudDiskManagerDialog.setText3Color(R.color.gray44);
                            }

                        } else {
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 2, fileName);
                            cloudDiskManagerDialog.setText2("删除");
                            if ("0".equals(adminFlag) && !getCurrentUser().getId().equals(fileUid)) {
                                cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                            } else cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        }
                        // "发送" is never greyed out, whatever the user's role.
                        cloudDiskManagerDialog.setText1("发送");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListenerOverrideMethod() {
                            @Override
                            public void dialogClickItem1Listener() {
                                sendFileObjectKey = fileObjectKey;
                                sendFileId = fileId;
                                sendFileSize = fileSize;
                                sendFileName = fileName;
                                Intent intent = new Intent(mContext, SelOneActivity.class);
                                startActivityForResult(intent, 10);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem2Listener() {
                                // The same rule as the colours: admins and the file's uploader may
                                // act, and anyone else's click is ignored. Type 10 maps item 2 to
                                // rename, and other types map it to delete.
                                if (!"0".equals(adminFlag) || getCurrentUser().getId().equals(fileUid)) {
                                    cloudDiskManagerDialog.dismiss();
                                    if (FileTypeHelper.getFileType(fileName) == 10) {
                                        renameFolderOrFile(fileName, fileId, "0");
                                    } else {
                                        deleteFileDialog(position, fileId);
                                    }
                                }
                            }

                            @Override
                            public void dialogClickItem3Listener() {
                                // Item 3 exists only in the type-10 layout, where it is always
                                // delete.
                                if (!"0".equals(adminFlag) || getCurrentUser().getId().equals(fileUid)) {
                                    cloudDiskManagerDialog.dismiss();
                                    deleteFileDialog(position, fileId);
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * 打开文件夹
     *
     * @param folderName
     * @param theFodlerId
     */
    private void openFolder(String folderName, String theFodlerId) {
        //1:folder
        Intent intent = new Intent(DingCloudDiskDetailsActivity.this, DingCloudDiskDetailsActivity.class);
        // The child folder opens as a new instance of this same activity. It inherits the disk id,
        // type, admin flag, mode flags and the latest capacity figures, so entering the "-2" row
        // opens the recycle bin.
        intent.putExtra("diskName", folderName);
        intent.putExtra("capacity", capacity);
        intent.putExtra("used", used);
        intent.putExtra("expiration", expiration);
        intent.putExtra("end_data", end_data);
        intent.putExtra("diskId", diskId);
        intent.putExtra("folderId", theFodlerId);
        intent.putExtra("diskType", diskType);
        intent.putExtra("adminFlag", adminFlag);
        intent.putExtra("isMineDisk", isMineDisk);
        // Carries recycle-bin mode down, so folders opened inside the bin keep the recover/delete
        // menus.
        intent.putExtra("isCollectionDepot", isCollectionDepot);
        startActivity(intent);
    }

    /**
     * 查找文件
     */
    private void searchFile() {
        // The search screen gets the same disk context as this folder, including expiration and
        // the mode flags, so it can apply the same menu rules.
        Intent intent = new Intent(mContext, SearchDiskFileActivity.class);
        intent.putExtra("diskId", diskId);
        intent.putExtra("diskType", diskType);
        intent.putExtra("adminFlag", adminFlag);
        intent.putExtra("folderId", folderId);
        intent.putExtra("expiration", expiration);
        intent.putExtra("isMineDisk", isMineDisk);
        intent.putExtra("isCollectionDepot", isCollectionDepot);
        startActivity(intent);
    }

    /**
     * 文件 上传至团队/企业 盯盘
     *
     * @param fileId
     * @param fileName
     * @param fileSize
     * @param fileObjectKey
     */
    private void mineFileUploadToTeamDisk(String fileId, String fileName, long fileSize, String fileObjectKey) {
        Intent intent = new Intent(this, UploadDiskCatalogActivity.class);
        // Passes hasMine false to UploadDiskCatalogActivity along with the file details.
        intent.putExtra("hasMine", false);
        intent.putExtra("fileId", fileId);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("fileObjectKey", fileObjectKey);
        startActivity(intent);
    }

    /**
     * 清空回收站
     */
    private void clearRecycleDialog() {
        // Building the warn dialog is the whole confirmation step. Only the confirm callback sends
        // request 718, and closing the dialog does nothing.
        CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(this, null);
        dialog.setContent("清空后，文件将无法找回" + "\n" + "请确认操作");
        dialog.setConfirmText("确认");
        dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
            @Override
            public void dialogClickConfirmListener() {
                //清空回收站
                deleteRecycle();
            }

            @Override
            public void dialogClickCloseListener() {

            }
        });
    }

    /**
     * 删除文件Dialog
     *
     * @param position
     * @param fileId
     */
    private void deleteFileDialog(final int position, final String fileId) {
        // Used for files on both disk kinds. On confirm it stores the bean at position - 1 for
        // removal on success, then deletes with this screen's folderId as parent.
        CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(this, null);
        dialog.setContent("请确认操作");
        dialog.setConfirmText("删除");
        dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
            @Override
            public void dialogClickConfirmListener() {
                // The adapter position is treated as one past the list index, so position 3
                // removes folderOrFileBeans index 2. This lookup happens only on confirm, against
                // the list as it stands then.
                deleteFolderOrFileBean = folderOrFileBeans.get(position - 1);
                deleteFile(folderId, fileId);
            }

            @Override
            public void dialogClickCloseListener() {

            }
        });
    }

    /**
     * 删除回收站的文件Dialog
     *
     * @param position
     * @param fileId
     */
    private void deleteRecycleDialog(final int position, final String fileId) {
        // Same flow as deleteFileDialog. Because it is only reached in recycle-bin mode,
        // deleteFile sends the real delete (494).
        CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(this, null);
        dialog.setContent("请确认操作");
        dialog.setConfirmText("删除");
        dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
            @Override
            public void dialogClickConfirmListener() {
                deleteFolderOrFileBean = folderOrFileBeans.get(position - 1);
                deleteFile(folderId, fileId);
            }

            @Override
            public void dialogClickCloseListener() {

            }
        });
    }

    /**
     * 删除文件夹Dialog
     *
     * @param position
     * @param theFodlerId
     */
    private void deleteFolderDialog(final int position, final String theFodlerId) {
        // Folder variant of the same confirm flow. The folder id is passed as file_id, with this
        // screen's folderId as parent.
        CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(this, null);
        dialog.setContent("请确认操作");
        dialog.setConfirmText("删除");
        dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
            @Override
            public void dialogClickConfirmListener() {
                deleteFolderOrFileBean = folderOrFileBeans.get(position - 1);
                deleteFile(folderId, theFodlerId);
            }

            @Override
            public void dialogClickCloseListener() {

            }
        });
    }

    /**
     * 重命名文件或者文件夹
     *
     * @param oldName
     * @param renameFolderId
     * @param type           0：文件 1：文件夹
     */
    private void renameFolderOrFile(String oldName, String renameFolderId, String type) {
        // type "0" renames a file and "1" renames a folder. A RESULT_OK return reloads the list
        // through onActivityResult.
        Intent intent = new Intent(this, FolderReNameActivity.class);
        intent.putExtra("oldName", oldName);
        intent.putExtra("renameFolderId", renameFolderId);
        intent.putExtra("folderId", folderId);
        intent.putExtra("diskType", diskType);
        intent.putExtra("diskId", diskId);
        intent.putExtra("type", type);
        startActivityForResult(intent, RENAME_FOLDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Creating a folder and renaming both reload the list with a progress dialog. Changing
        // privileges only refetches the power record.
        if (requestCode == CTEARW_FOLDER && resultCode == RESULT_OK) {
            getMyDingDiskList(true);
        } else if (requestCode == RENAME_FOLDER && resultCode == RESULT_OK) {
            getMyDingDiskList(true);
        } else if (requestCode == SET_PRICILEGE && resultCode == RESULT_OK) {
            getDingpanPower();
        } else if (requestCode == PIC_SEL_REQUEST_CODE && resultCode == RESULT_OK) {
            //上传图片
            boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
            ArrayList<Uri> ls = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
            dealImages(ls, sendOrigin);
        } else if (requestCode == 10 && data != null) {
            //发送文件给选择的群组或联系人
            Group group = data.getParcelableExtra("selgroup");
            SimpleUser user = data.getParcelableExtra("seluser");
            Uri uri;
            if (user != null) {
                // Builds a view URI for a private conversation under this app's package, with the
                // chosen user's client id as targetId and their nickname as title.
                uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                        .appendQueryParameter("targetId", user.getClient_id()).appendQueryParameter("title", user.getNickname())
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The file is attached only when an object key was stored and the size is
                // positive. Otherwise the user sees "所选文件暂不支持发送" and no chat opens.
                if (sendFileObjectKey != null && sendFileSize > 0) {
                    intent.putExtra("sendFileObjectKey", sendFileObjectKey);
                    intent.putExtra("sendFileId", sendFileId);
                    intent.putExtra("sendFileSize", sendFileSize);
                    intent.putExtra("sendFileName", sendFileName);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mContext, "所选文件暂不支持发送");
                }
            }
            if (group != null) {
                // Same as the user branch, but uses the group conversation type, the group id and
                // the group's nickname.
                uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", group.getGroup_id()).appendQueryParameter("title", group.getNickname())
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (sendFileObjectKey != null && sendFileSize > 0) {
                    intent.putExtra("sendFileObjectKey", sendFileObjectKey);
                    intent.putExtra("sendFileId", sendFileId);
                    intent.putExtra("sendFileSize", sendFileSize);
                    intent.putExtra("sendFileName", sendFileName);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mContext, "所选文件暂不支持发送");
                }
            }
        }
    }

    @Override
    protected void findView() {
        // Binds the title bar, list, add-capacity row and button, and empty-state layout. onCreate
        // depends on these being assigned before it sets the title and visibility.
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        dingCloudDiskDetailsRv = (RecyclerView) findViewById(R.id.dingCloudDiskDetailsRv);
        diskDetailsAddMemoryBt = (TextView) findViewById(R.id.diskDetailsAddMemoryBt);
        diskDetailsAddMemoryRl = (RelativeLayout) findViewById(R.id.diskDetailsAddMemoryRl);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras() {
        // String extras stay null when absent. onCreate replaces only a null diskName; the other
        // strings are compared with "x".equals(...) so null is tolerated.
        diskName = mIntent.getStringExtra("diskName");
        // Missing capacity and used become 0, which keeps the upload actions showing "正在加载数据"
        // until a 490 reply supplies real values.
        capacity = mIntent.getLongExtra("capacity", 0);
        used = mIntent.getLongExtra("used", 0);
        expiration = mIntent.getStringExtra("expiration");
        end_data = mIntent.getStringExtra("end_data");
        diskId = mIntent.getStringExtra("diskId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        adminFlag = mIntent.getStringExtra("adminFlag");
        isMineDisk = mIntent.getBooleanExtra("isMineDisk", false);
        fromShare = mIntent.getBooleanExtra("fromShare", false);
        // Reading this extra lets recycle-bin mode pass down through openFolder. onCreate can
        // still switch it on afterwards when folderId is "-2".
        isCollectionDepot = mIntent.getBooleanExtra("isCollectionDepot", false);
    }

    @Override
    public void finish() {
        //如果是被分享的人点击了分享的连接，并且栈中之前没有应用则跳转到应用首页
        if (fromShare && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
            startActivity(new Intent(mContext, FirstPageActivity.class));
        }
        super.finish();
    }

    @Override
    protected void setListener() {
        // Only these three views get this click handler; list rows are handled through the adapter
        // listener set in initCourseRv.
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        diskDetailsAddMemoryBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            //管理
            case R.id.button_title_right:
                //判断是否是个人网盘====true：个人网盘
                if (isMineDisk) {
                    cloudDiskManagerDialog = new CloudDiskManagerDialog(this, 4, "管理");
                    cloudDiskManagerDialog.setText1("上传图片");
                    cloudDiskManagerDialog.setText2("上传文件");
                    cloudDiskManagerDialog.setText3("新建文件夹");
                    cloudDiskManagerDialog.setText4("盯盘扩容");
                    if ("0".equals(expiration)) {
                        cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                        cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                        cloudDiskManagerDialog.setText3Color(R.color.grayAA);
                    } else {
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        cloudDiskManagerDialog.setText3Color(R.color.gray44);
                    }
                    cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickItem1Listener() {
                            if (!"0".equals(expiration)) {
                                // Upload is refused while capacity is still 0 or less, treated as
                                // "not loaded yet", and again when nothing is left. With capacity
                                // 1024 and used 1024, 1024 - 1024 = 0 and the "盯盘已满!" toast
                                // appears.
                                if (capacity <= 0) {
                                    ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "正在加载数据，请稍候!");
                                    return;
                                }
                                if ((capacity - used) <= 0) {
                                    ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "盯盘已满!");
                                    return;
                                }
                                selPhotos();
                                cloudDiskManagerDialog.dismiss();
                            }
                        }

                        @Override
                        public void dialogClickItem2Listener() {
                            if (!"0".equals(expiration)) {
                                if (capacity <= 0) {
                                    ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "正在加载数据，请稍候!");
                                    return;
                                }
                                if ((capacity - used) <= 0) {
                                    ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "盯盘已满!");
                                    return;
                                }
                                // File upload on the personal disk opens NoUploadFileActivity in
                                // select mode, passing the target folder, disk and capacity
                                // figures.
                                Intent intent = new Intent(DingCloudDiskDetailsActivity.this, NoUploadFileActivity.class);
                                intent.putExtra("selectUpload", true);
                                intent.putExtra("uploadFolderId", folderId);
                                intent.putExtra("uploadDiskType", diskType);
                                intent.putExtra("uploadDiskId", diskId);
                                intent.putExtra("capacity", capacity);
                                intent.putExtra("used", used);
                                startActivity(intent);
                                cloudDiskManagerDialog.dismiss();
                            }
                        }

                        @Override
                        public void dialogClickItem3Listener() {
                            if (!"0".equals(expiration)) {
                                Intent intent = new Intent(DingCloudDiskDetailsActivity.this, CreateNewFolderActivity.class);
                                intent.putExtra("folderId", folderId);
                                intent.putExtra("diskType", diskType);
                                intent.putExtra("diskId", diskId);
                                // Started for a result so that CTEARW_FOLDER with RESULT_OK
                                // reloads the list.
                                startActivityForResult(intent, CTEARW_FOLDER);
                                cloudDiskManagerDialog.dismiss();
                            }
                        }

                        @Override
                        public void dialogClickItem4Listener() {
                            Intent intent = new Intent(DingCloudDiskDetailsActivity.this, DiskAddMemoryNewActivity.class);
                            intent.putExtra("diskType", diskType);
                            intent.putExtra("diskId", diskId);
                            intent.putExtra("expiration", expiration);
                            intent.putExtra("end_data", end_data);
                            startActivity(intent);
                            cloudDiskManagerDialog.dismiss();
                        }

                        // This listener interface has a fifth callback that the four-item menu
                        // does not use, so it is left empty.
                        @Override
                        public void dialogClickItem5Listener() {

                        }

                        @Override
                        public void dialogClickCloseListener() {

                        }
                    });

                } else {//网盘
                    // The team/enterprise menu needs power from the 490 reply, so it does not open
                    // until that reply has arrived.
                    if (TextUtils.isEmpty(power)) {
                        ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "正在加载数据，请稍候!");
                        return;
                    }
                    // Six items: upload image, upload file, new folder, privileges, expand
                    // capacity and log. Expand capacity is always enabled. With adminFlag "0", new
                    // folder, privileges and log are greyed out.
                    cloudDiskManagerDialog = new CloudDiskManagerDialog(this, 6, "管理");
                    cloudDiskManagerDialog.setText1("上传图片");
                    cloudDiskManagerDialog.setText2("上传文件");
                    cloudDiskManagerDialog.setText3("新建文件夹");
                    cloudDiskManagerDialog.setText4("权限设置");
                    cloudDiskManagerDialog.setText5("盯盘扩容");
                    cloudDiskManagerDialog.setText6("盯盘日志");

                    cloudDiskManagerDialog.setText5Color(R.color.gray44);
                    if ("0".equals(adminFlag)) {
                        cloudDiskManagerDialog.setText3Color(R.color.grayAA);
                        cloudDiskManagerDialog.setText4Color(R.color.grayAA);
                        cloudDiskManagerDialog.setText6Color(R.color.grayAA);
                    } else {
                        if ("0".equals(expiration)) cloudDiskManagerDialog.setText3Color(R.color.grayAA);
                        else cloudDiskManagerDialog.setText3Color(R.color.gray44);
                        cloudDiskManagerDialog.setText4Color(R.color.gray44);
                        cloudDiskManagerDialog.setText6Color(R.color.gray44);
                    }

                    // The upload items follow power. When power is "0", only a user whose
                    // adminFlag is not "0" can upload, and only while expiration is not "0". With
                    // any other power value, only expiration matters.
                    if ("0".equals(power)) {
                        if ("0".equals(adminFlag)) {
                            cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                        } else {
                            if ("0".equals(expiration)) {
                                cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                                cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                            } else {
                                cloudDiskManagerDialog.setText1Color(R.color.gray44);
                                cloudDiskManagerDialog.setText2Color(R.color.gray44);
                            }
                        }
                    } else {
                        if ("0".equals(expiration)) {
                            cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                        } else {
                            cloudDiskManagerDialog.setText1Color(R.color.gray44);
                            cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        }
                    }
                    cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickItem1Listener() {
                            // Each upload handler repeats the colour rules: first the loading
                            // check, then power, adminFlag and expiration, then the full-disk
                            // check. A greyed item returns without dismissing the dialog.
                            if (capacity <= 0) {
                                ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "正在加载数据，请稍候!");
                                return;
                            }
                            if ("0".equals(power)) {
                                if (!"0".equals(adminFlag)) {
                                    if ("0".equals(expiration)) return;
                                    if ((capacity - used) <= 0) {
                                        ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "盯盘已满!");
                                        return;
                                    }
                                    selPhotos();
                                    cloudDiskManagerDialog.dismiss();
                                }
                            } else {
                                if ("0".equals(expiration)) return;
                                if ((capacity - used) <= 0) {
                                    ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "盯盘已满!");
                                    return;
                                }
                                selPhotos();
                                cloudDiskManagerDialog.dismiss();
                            }
                        }

                        @Override
                        public void dialogClickItem2Listener() {
                            if (capacity <= 0) {
                                ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "正在加载数据，请稍候!");
                                return;
                            }
                            if ("0".equals(power)) {
                                if (!"0".equals(adminFlag)) {
                                    if ("0".equals(expiration)) return;
                                    if ((capacity - used) <= 0) {
                                        ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "盯盘已满!");
                                        return;
                                    }
                                    // Team/enterprise file upload opens MineDiskNoOpeActivity
                                    // instead of NoUploadFileActivity, with the same select-mode
                                    // extras.
                                    Intent intent = new Intent(DingCloudDiskDetailsActivity.this, MineDiskNoOpeActivity.class);
                                    intent.putExtra("selectUpload", true);
                                    intent.putExtra("uploadFolderId", folderId);
                                    intent.putExtra("uploadDiskType", diskType);
                                    intent.putExtra("uploadDiskId", diskId);
                                    intent.putExtra("capacity", capacity);
                                    intent.putExtra("used", used);
                                    startActivity(intent);
                                    cloudDiskManagerDialog.dismiss();
                                }
                            } else {
                                if ("0".equals(expiration)) return;
                                if ((capacity - used) <= 0) {
                                    ToastUtil.showToast(DingCloudDiskDetailsActivity.this, "盯盘已满!");
                                    return;
                                }
                                Intent intent = new Intent(DingCloudDiskDetailsActivity.this, MineDiskNoOpeActivity.class);
                                intent.putExtra("selectUpload", true);
                                intent.putExtra("uploadFolderId", folderId);
                                intent.putExtra("uploadDiskType", diskType);
                                intent.putExtra("uploadDiskId", diskId);
                                intent.putExtra("capacity", capacity);
                                intent.putExtra("used", used);
                                startActivity(intent);
                                cloudDiskManagerDialog.dismiss();
                            }
                        }

                        @Override
                        public void dialogClickItem3Listener() {
                            // New folder needs adminFlag other than "0" and expiration other than
                            // "0". The result returns as CTEARW_FOLDER and triggers a reload.
                            if (!"0".equals(adminFlag)) {
                                if ("0".equals(expiration)) return;
                                Intent intent = new Intent(DingCloudDiskDetailsActivity.this, CreateNewFolderActivity.class);
                                intent.putExtra("folderId", folderId);
                                intent.putExtra("diskType", diskType);
                                intent.putExtra("diskId", diskId);
                                startActivityForResult(intent, CTEARW_FOLDER);
                                cloudDiskManagerDialog.dismiss();
                            }
                        }

                        @Override
                        public void dialogClickItem4Listener() {
                            // Privilege settings are open to anyone whose adminFlag is not "0".
                            // They receive the current power value, and SET_PRICILEGE with
                            // RESULT_OK refetches it.
                            if (!"0".equals(adminFlag)) {
                                Intent intent = new Intent(DingCloudDiskDetailsActivity.this, PrivilegeManagerActivity.class);
                                //管理权限
                                intent.putExtra("diskId", diskId);
                                intent.putExtra("power", power);
                                startActivityForResult(intent, SET_PRICILEGE);

                                cloudDiskManagerDialog.dismiss();
                            }
                        }

                        @Override
                        public void dialogClickItem5Listener() {
                            Intent intent = new Intent(DingCloudDiskDetailsActivity.this, DiskAddMemoryNewActivity.class);
                            intent.putExtra("diskType", diskType);
                            intent.putExtra("diskId", diskId);
                            intent.putExtra("expiration", expiration);
                            intent.putExtra("end_data", end_data);
                            startActivity(intent);
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickCloseListener() {

                        }
                    });
                    // The sixth item has its own listener interface, registered separately from
                    // the five-item one above.
                    cloudDiskManagerDialog.setOnDialogClickListener6(new CloudDiskManagerDialog.OnDialogClickListener6() {

                        @Override
                        public void dialogClickItem6Listener() {
                            // The log screen is open only when adminFlag is not "0", which matches
                            // the greyed colour set above.
                            if (!"0".equals(adminFlag)) {
                                //跳转盯盘日志界面
                                Intent intent = new Intent(DingCloudDiskDetailsActivity.this, DiskLogActivity.class);
                                intent.putExtra("diskId", diskId);
                                intent.putExtra("diskType", diskType);
                                startActivity(intent);
                                cloudDiskManagerDialog.dismiss();
                            }
                        }
                    });
                }

                break;
            //个人盯盘加内存
            case R.id.diskDetailsAddMemoryBt:
                // The add-capacity row opens the same screen as the "盯盘扩容" menu items, with the
                // disk and expiry details.
                Intent intent = new Intent(DingCloudDiskDetailsActivity.this, DiskAddMemoryNewActivity.class);
                intent.putExtra("diskType", diskType);
                intent.putExtra("diskId", diskId);
                intent.putExtra("expiration", expiration);
                intent.putExtra("end_data", end_data);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest req, String result) {
        // Routes every reply by the request id it was sent with, so each id here must match the
        // one used where the request is built.
        switch (req.getId()) {
            //文件目录/回收站列表
            case 487:
            case 717:
                try {
                    JSONObject jobj = new JSONObject(result);
                    // Only errcode 0 is handled. On any other code, or a null data field, the
                    // list, its visibility and power all stay as they were, and no power request
                    // follows.
                    if (jobj.getInt("errcode") == 0) {
                        if (jobj.isNull("data") || isNull(jobj.getString("data")))
                            return;
                        JSONArray jArr = jobj.getJSONArray("data");

                        int length2 = jArr.length();
                        // The list is cleared only after data is known to be present, so a reply
                        // without data keeps the previous contents on screen.
                        folderOrFileBeans.clear();
                        for (int i = 0; i < length2; i++) {
                            folderOrFileBeans.add(new FolderOrFileBean(jArr.getJSONObject(i)));
                        }
                        //非个人盯盘的根目录，管理员显示回收站文件夹
                        if (!isMineDisk && "0".equals(folderId) && ("1".equals(adminFlag) || "2".equals(adminFlag))) {
                            folderOrFileBeans.add(0, new FolderOrFileBean("-2", "", "", 0, "1", "回收站", "", "", 0));
                        }
                        // An empty list on a personal disk whose name ends in "盯盘" keeps the list
                        // view visible and hides the empty layout. Any other empty folder shows
                        // the empty layout and the title line instead.
                        if (folderOrFileBeans.size() <= 0) {
                            //最上层
                            if (isMineDisk && diskName.length() >= 2 && "盯盘".equals(diskName.substring(diskName.length() - 2))) {
                                title_bottom_line.setVisibility(View.GONE);
                                empty_layout.setVisibility(View.GONE);
                                dingCloudDiskDetailsRv.setVisibility(View.VISIBLE);
                            } else {
                                title_bottom_line.setVisibility(View.VISIBLE);
                                empty_layout.setVisibility(View.VISIBLE);
                                dingCloudDiskDetailsRv.setVisibility(View.GONE);
                            }
                        } else {
                            title_bottom_line.setVisibility(View.GONE);
                            empty_layout.setVisibility(View.GONE);
                            dingCloudDiskDetailsRv.setVisibility(View.VISIBLE);
                            // A non-empty reply rebuilds the adapter around the refilled list. The
                            // empty branch keeps the existing adapter without rebuilding it.
                            initCourseRv();
                        }
                        //获取盯盘权限
                        getDingpanPower();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DataParseException e) {
                    e.printStackTrace();
                }
                break;
            //删除文件或文件夹/加入回收站
            case 494:
            case 716:
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("errcode") == 0) {
                        // Removes the bean recorded by the confirm dialog, notifies the adapter,
                        // and switches to the empty layout if nothing is left.
                        folderOrFileBeans.remove(deleteFolderOrFileBean);
                        dingCloudDiskDetailsRvAdapter.notifyDataSetChanged();
                        if (folderOrFileBeans.size() <= 0) {
                            title_bottom_line.setVisibility(View.VISIBLE);
                            empty_layout.setVisibility(View.VISIBLE);
                            dingCloudDiskDetailsRv.setVisibility(View.GONE);
                        }
                        getDingpanPower();
                        // Tags the event with "1" so that this class's own onMessageEvent, in this
                        // or any parent-folder screen, skips the reload while other subscribers
                        // still receive it.
                        EventBus.getDefault().post(new EventBusBean("3", "1"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //恢复
            case 719:
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("errcode") == 0) {
                        folderOrFileBeans.remove(deleteFolderOrFileBean);
                        dingCloudDiskDetailsRvAdapter.notifyDataSetChanged();
                        if (folderOrFileBeans.size() <= 0) {
                            title_bottom_line.setVisibility(View.VISIBLE);
                            empty_layout.setVisibility(View.VISIBLE);
                            dingCloudDiskDetailsRv.setVisibility(View.GONE);
                        }
                        // Posted with only the id, so other screens learn that restored items have
                        // returned to their folders.
                        EventBus.getDefault().post(new EventBusBean("3"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //清空回收站
            case 718:
                // A 718 response with errcode 0 shows the success toast, then refreshes the usage
                // figures and notifies other screens with ("3", "1").
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("errcode") == 0) {
                        ToastUtil.showToast(mContext, "清空回收站成功！");
                        getDingpanPower();
                        //删除成功更新盯盘信息
                        EventBus.getDefault().post(new EventBusBean("3", "1"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //盯盘权限
            case 490:
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("errcode") == 0) {
                        if (!jobj.isNull("data")) {
                            // The data field is parsed with Gson into DiskPower, and these five
                            // fields are replaced together.
                            DiskPower diskCover = new Gson().fromJson(jobj.getString("data"), DiskPower.class);
                            power = diskCover.getPower();
                            capacity = diskCover.getCapacity();
                            used = diskCover.getUsed();
                            expiration = diskCover.getExpiration();
                            end_data = diskCover.getEndDate();
                            log_i(diskCover.toString());
                            // Pushes the new figures into the existing adapter instead of
                            // rebuilding it. The null check covers the case where no adapter
                            // exists yet.
                            if (dingCloudDiskDetailsRvAdapter != null)
                                dingCloudDiskDetailsRvAdapter.setTitleProgress(capacity, used, expiration, end_data);
                            log_i("-------------------------power:" + power);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        // List and power requests show a progress dialog only when the last getMyDingDiskList call
        // asked for one. Delete, recycle, clear and recover always show their own message.
        switch (req.getId()) {
            //文件目录/回收站列表
            case 487:
            case 717:
                if (isShowNetDialog) showProgressDialog("请稍后");
                break;
            //删除文件或文件夹
            case 494:
                showProgressDialog("正在删除，请稍后");
                break;
            //获取权限
            case 490:
                if (isShowNetDialog) showProgressDialog("请稍后");
                break;
            //文件加入回收站
            case 716:
                showProgressDialog("正在删除，请稍后");
                break;
            //清空回收站
            case 718:
                showProgressDialog("正在清空，请稍后");
                break;
            //恢复
            case 719:
                showProgressDialog("正在恢复，请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        // Every request id that opened a progress dialog above closes it here once its reply has
        // been handled.
        switch (req.getId()) {
            //文件目录/回收站列表
            case 487:
            case 717:
                cancelProgressDialog();
                break;
            //删除文件或文件夹
            case 494:
                cancelProgressDialog();
                break;
            //获取权限
            case 490:
                cancelProgressDialog();
                break;
            //文件加入回收站
            case 716:
                cancelProgressDialog();
                break;
            //清空回收站
            case 718:
                cancelProgressDialog();
                break;
            //恢复
            case 719:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
