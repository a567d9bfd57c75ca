/*
 * Shows the contents of one folder from the user's own disk and lets the user pick a file to copy
 * into a separately chosen upload destination. Extras give the folder to list, the destination
 * (folder id, disk type, disk id) and the capacity and used amounts. onCreate sends listing
 * request 487, and its callback fills folderOrFileBeans and rebuilds the list. Tapping a folder
 * opens a new instance of this screen one level deeper with the same destination, tapping a file
 * leads to upload request 492, and the first row hands off to NoUploadFileActivity. A successful
 * upload posts an EventBus event with id "1", and each registered instance of this screen answers
 * it by finishing.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.MineDiskNoMomoryRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * <p/>
 * 描述：备份到盯盘，文件夹详情  页面
 */
public class FolderContentNoOpeActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private android.widget.ImageView title_bottom_line;
    private android.widget.FrameLayout title;

    /**
     * Folder shown by this screen: folderId is sent as the id of the listing request, and
     * folderName becomes the title.
     */
    String folderName;
    String folderId;
    /**
     * Upload destination, passed unchanged to every deeper instance and to NoUploadFileActivity;
     * getExras overwrites these initial values with the extras, so each becomes null when its
     * extra is missing.
     */
    String uploadFolderId = "0";
    String uploadDiskType = "0";
    String uploadDiskId = "";

    /**
     * Capacity and used amount from the extras, 0 when absent; their difference is the free space
     * checked before an upload, so with both at 0 any file of positive size is refused.
     */
    long capacity;
    long used;

    private RecyclerView recyclerview;

    /**
     * Filled only by the 487 callback, which clears it first so that reloading a folder does not
     * duplicate rows.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();
    /**
     * The file row last tapped; it stays set after the dialog so the 492 callback can read its
     * size and object key when building the group message.
     */
    private FolderOrFileBean uploadFolderOrFileBean;
    MineDiskNoMomoryRvAdapter folderContentNoMomoryRvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the lines that follow use
        // button_title_right, text_title and folderName without assigning them here, so all three
        // have to be set by the time super returns.
        setContentView(R.layout.activity_mine_disk_no_memory);
        super.onCreate(savedInstanceState);

        button_title_right.setVisibility(View.GONE);

        text_title.setText(folderName);

        getMyDingDiskList();
        // Paired with the unregister in onDestroy so that a destroyed screen stops receiving
        // events.
        EventBus.getDefault().register(FolderContentNoOpeActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(FolderContentNoOpeActivity.this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean event) {
        // Id "1" is the upload-success signal posted from the 492 callback, so an upload made at
        // any nesting level closes each registered instance of this screen.
        if ("1".equals(event.id)) {
            finish();
        }
    }

    private void initCourseRv() {
        // Runs again after every successful listing, so a new layout manager and adapter replace
        // the old ones instead of the old adapter being notified.
        recyclerview.setLayoutManager(new LinearLayoutManager(FolderContentNoOpeActivity.this));
        // 创建Adapter，并指定数据集
        folderContentNoMomoryRvAdapter = new MineDiskNoMomoryRvAdapter(this, folderOrFileBeans);
        // 设置Adapter
        recyclerview.setAdapter(folderContentNoMomoryRvAdapter);

        folderContentNoMomoryRvAdapter.setOnItemClickSomeThingListener(new MineDiskNoMomoryRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                // Row 0 is the adapter's fixed "本地文件" entry, so list rows start at position 1.
                if (position == 0) {
                    FolderContentNoOpeActivity.this.startActivity(new Intent(FolderContentNoOpeActivity.this, NoUploadFileActivity.class)
                            .putExtra("selectUpload", true)
                            .putExtra("uploadFolderId", uploadFolderId)
                            .putExtra("uploadDiskType", uploadDiskType)
                            .putExtra("uploadDiskId", uploadDiskId).putExtra("capacity", capacity).putExtra("used", used));
                    return;
                }
                // Offset by one to skip the fixed first row; position 3 reads index 2 of
                // folderOrFileBeans.
                uploadFolderOrFileBean = folderOrFileBeans.get(position - 1);

                // Type "0" rows take the upload path and type "1" rows open a deeper folder; any
                // other type does nothing.
                if ("0".equals(uploadFolderOrFileBean.getType())) {
                    // The confirm dialog is titled with the file name; only its confirm handler
                    // leads to an upload, and close does nothing.
                    CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(FolderContentNoOpeActivity.this, uploadFolderOrFileBean.getName());
                    dialog.setContent("确定将文件上传至盯盘？");
                    dialog.setConfirmText("上传");
                    dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickConfirmListener() {
                            // Free space is capacity - used; with capacity 1000 and used 900, a
                            // file of size 150 is refused because 150 > 100, while a file of size
                            // 100 passes.
                            if (uploadFolderOrFileBean.getSizeLong() > capacity - used) {
                                ToastUtil.showToast(FolderContentNoOpeActivity.this, "盯盘已满，上传失败");
                                return;
                            }
                            uploadToDingDisk(uploadFolderOrFileBean.getId(), uploadFolderOrFileBean.getName());
                        }

                        @Override
                        public void dialogClickCloseListener() {

                        }
                    });
                } else if ("1".equals(uploadFolderOrFileBean.getType())) {

                    // Drills into the tapped folder by starting another instance of this activity
                    // with that folder's name and id, forwarding the destination and capacity
                    // figures unchanged.
                    FolderContentNoOpeActivity.this.startActivity(new Intent(FolderContentNoOpeActivity.this, FolderContentNoOpeActivity.class)
                            .putExtra("folderName", uploadFolderOrFileBean.getName())
                            .putExtra("folderId", uploadFolderOrFileBean.getId())
                            .putExtra("uploadFolderId", uploadFolderId)
                            .putExtra("uploadDiskType", uploadDiskType)
                            .putExtra("uploadDiskId", uploadDiskId)
                            .putExtra("capacity", capacity)
                            .putExtra("used", used)
                    );

                }
            }
        });
    }

    /**
     * Sends upload request 492, asking the server to place file f_id under uploadFolderId on the
     * destination disk; the reply arrives in callBackForServerData, which reads this request's
     * params back to decide on a group message.
     */
    private void uploadToDingDisk(String f_id, String fileName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("file_id", f_id);
        params.put("parent_id", uploadFolderId);
        params.put("name", fileName);
        params.put("disk_type", uploadDiskType);
        params.put("disk_id", uploadDiskId);
        params.put("content", "上传文件：" + fileName);
        // The same "0" value that marked this row as an uploadable file in the click handler.
        params.put("type", "0");
        getDataFromServer(new HttpRequest(492, "https://disk.server.example/app/dingpan/uploadDingpan", params) {
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        });
    }

    /**
     * Always lists folderId with disk_type "0" and the current user's id as disk_id, whatever the
     * upload destination is, so browsing stays in the user's own listing while uploads go to the
     * destination.
     */
    private void getMyDingDiskList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("id", folderId);
        params.put("disk_type", "0");
        params.put("disk_id", getCurrentUser().getId());
        getDataFromServer(new HttpRequest(487, "https://disk.server.example/app/dingpan/directoryDetailv2", params) {
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        });
    }


    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    protected void getExras() {
        // getStringExtra returns null for a missing extra, which replaces the field defaults; the
        // long extras fall back to 0.
        folderName = mIntent.getStringExtra("folderName");
        folderId = mIntent.getStringExtra("folderId");
        uploadFolderId = mIntent.getStringExtra("uploadFolderId");
        uploadDiskType = mIntent.getStringExtra("uploadDiskType");
        uploadDiskId = mIntent.getStringExtra("uploadDiskId");
        capacity = mIntent.getLongExtra("capacity", 0);
        used = mIntent.getLongExtra("used", 0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_title_left) {
            finish();

        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json_str) {
        // Dispatches on the id given when each request was built: 487 for the listing and 492 for
        // the upload.
        switch (request.getId()) {
            case 487:
                try {
                    JSONObject json = new JSONObject(json_str);
                    if (json.getInt("errcode") == 0) {
                        // A null data field, or one that isNull rejects, leaves the current list
                        // and adapter untouched.
                        if (!json.isNull("data") && !isNull(json.getString("data"))) {

                            JSONArray dingdisk_jarray = json.getJSONArray("data");
                            int size = dingdisk_jarray.length();
                            if (folderOrFileBeans.size() != 0) {
                                folderOrFileBeans.clear();
                            }
                            for (int i = 0; i < size; i++) {
                                JSONObject dingdisk_obj = dingdisk_jarray.getJSONObject(i);
                                FolderOrFileBean folderOrFileBean = new FolderOrFileBean(dingdisk_obj);
                                folderOrFileBeans.add(folderOrFileBean);
                            }

                            refreshDingDiskDetails();
                        }
                    }
                } catch (JSONException e) {
                    // A bad row ends the loop early, leaving the rows parsed so far in the list
                    // without calling refreshDingDiskDetails.
                    e.printStackTrace();
                } catch (DataParseException e) {
                    e.printStackTrace();
                }

                break;
            case 492:
                try {
                    JSONObject json = new JSONObject(json_str);
                    if (json.getInt("errcode") == 0) {
                        // Each registered instance of this screen, this one included, finishes on
                        // this event; finish does not stop this method, so the toast and group
                        // message below still run.
                        EventBus.getDefault().post(new EventBusBean("1"));//传递上传成功的信号
                        ToastUtil.showToast(FolderContentNoOpeActivity.this, "上传成功");
                        EventBus.getDefault().post(new EventBusBean("3"));

                        // The disk type is read back from the sent params, so the check reflects
                        // the destination actually used; type "0" sends no group message.
                        String dingDiskType = request.getParams().get("disk_type");
                        if (!"0".equals(dingDiskType)) {
                            if (!json.isNull("data")) {
                                JSONObject fileObject = json.getJSONObject("data");
                                String fileName = "";
                                String fileId = "";
                                // The name and file_id returned by the server take priority, and
                                // the values sent in the request are the fallback when the
                                // response lacks them.
                                if (!fileObject.isNull("name")) {
                                    fileName = fileObject.getString("name");
                                } else {
                                    fileName = request.getParams().get("name");
                                }

                                if (!fileObject.isNull("file_id")) {
                                    fileId = fileObject.getString("file_id");
                                } else {
                                    fileId = request.getParams().get("file_id");
                                }

                                // Size and object key come from the tapped row, not from the
                                // response.
                                String fileSize = uploadFolderOrFileBean.getSizeLong() + "";
                                String objectKey = uploadFolderOrFileBean.getObjectkey();

                                // The destination disk_id from the request is passed as gid, the
                                // group to notify.
                                String dingDiskId = request.getParams().get("disk_id");
                                sendDingDiskTips(getCurrentUser().getNickname() + "上传了文件", fileName, dingDiskId, dingDiskType, fileId, objectKey, fileSize);
                            }
                        }

                    } else {
                        // On failure the toast shows the server's msg when present, otherwise a
                        // fixed retry text; JSON errors are only printed.
                        String error = "";
                        if (!json.isNull("msg")) {
                            error = json.getString("msg");
                        } else {
                            error = "保存失败，请重试";
                        }
                        ToastUtil.showToast(this, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Only rebuilds the list through initCourseRv.
     */
    private void refreshDingDiskDetails() {
        initCourseRv();

    }

    /**
     * Looks gid up as a locally stored group of the current user and sends nothing when none is
     * found. The body is a JSON string with the title, the file name, gid under disk_id, the
     * disk_id argument (the file id from the caller) under file_id, the object key and the size.
     * It is wrapped as a DingDiskMessageContent and forwarded to that group under the current
     * user's username.
     */
    private void sendDingDiskTips(String title, String fileName, String gid, String disk_type, String disk_id, String file_objectkey, String file_size) {
        Group group = GroupListDBClient.get(mContext).select(gid, getCurrentUser().getId());
        if (group != null) {//群组信息存在才发消息
            JSONObject json_result = new JSONObject();
            try {
                json_result.put("title", title);
                json_result.put("filename", fileName);
                json_result.put("disk_id", gid);
                json_result.put("disk_type", disk_type);
                json_result.put("file_id", disk_id);
                json_result.put("file_objectkey", file_objectkey);
                json_result.put("file_size", file_size);
            } catch (JSONException e) {
                // If a put throws, the keys after it are missing, but the message is still sent
                // with whatever was added.
                e.printStackTrace();
            }
            String jsonstr = json_result.toString();
            DingDiskMessageContent sdmc = DingDiskMessageContent.obtain("[盯盘]", jsonstr);
            ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(mContext);
            forwardOrShareMessagecontent.onMessageForwardOrShare(sdmc, group, getCurrentUser().getUsername());
        }
    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Each request shows its own progress text before it runs, and callAfterDataBack closes it
        // for the same two ids.
        switch (request.getId()) {
            case 492:
                showProgressDialog("正在上传");
                break;
            case 487:
                showProgressDialog("请稍后");
                break;

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 492:
                cancelProgressDialog();
                break;
            case 487:

                cancelProgressDialog();
                break;

        }
    }
}
