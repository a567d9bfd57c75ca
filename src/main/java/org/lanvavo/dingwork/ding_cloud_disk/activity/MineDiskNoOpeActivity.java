/*
 * Shows the root listing of the current user's personal disk and lets the user do one of three
 * things: pick a file from it to upload into a target folder and disk passed in by the caller,
 * open a subfolder, or go to a local-file picker. On create it sends request 487. The response
 * refills folderOrFileBeans, drops entries of type "2" and rebuilds the list. Choosing a file
 * opens a confirm dialog that checks free space before sending request 492. A successful upload
 * posts EventBus events "1" and "3", and for a disk type other than "0" sends a chat notice to the
 * matching local group.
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
import java.util.Iterator;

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
 * 首页我的盘 无权限
 */
public class MineDiskNoOpeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView recyclerview;

    /**
     * Shared by the adapter and the 487 callback: the callback clears and refills this same list,
     * and the adapter built in initCourseRv reads it.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<FolderOrFileBean>();
    MineDiskNoMomoryRvAdapter mineDiskNoMomoryRvAdapter;

    boolean selectUpload;
    /**
     * 上传到哪个文件夹的id  0为根目录
     */
    String uploadFolderId = "0";
    /**
     * 上传到哪个磁盘的类型
     */
    String uploadDiskType = "0";
    /**
     * 上传到哪个磁盘的id
     */
    String uploadDiskId = "";
    /**
     * The entry last tapped in the list; the confirm dialog and the 492 response both read it, so
     * the size and objectkey in the chat notice come from whichever entry was tapped most
     * recently.
     */
    private FolderOrFileBean uploadFolderOrFileBean;
    /**
     * Quota values passed in through the intent; the confirm step rejects a file whose getSizeLong
     * exceeds capacity minus used.
     */
    long capacity;
    long used;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the view fields used right after it are
        // only assigned in findView, which this class never calls itself.
        setContentView(R.layout.activity_mine_disk_no_memory);
        super.onCreate(savedInstanceState);
        button_title_right.setVisibility(View.GONE);

        text_title.setText("个人盯盘");
        initCourseRv();
        // The adapter exists, empty, before the request is sent, and stays empty until the 487
        // response refills the list.
        getMyDingDiskList();

        // Registered here and unregistered in onDestroy, so events arrive for the whole life of
        // the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean eventBusBean) {
        // Any EventBusBean with id "1" finishes the activity, including the one this class posts
        // after its own successful upload; other ids are ignored.
        if ("1".equals(eventBusBean.id)) {
            finish();
        }
    }

    /**
     * 获取我的盯盘列表
     */
    private void getMyDingDiskList() {
        // Always requests the root folder (id "0") of the current user's personal disk (disk_type
        // "0", disk_id set to the user id), independent of the upload target fields.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", getCurrentUser().getId());
        map.put("id", "0");
        map.put("disk_type", "0");
        map.put("disk_id", getCurrentUser().getId());
        // Request id 487 ties this call to the progress dialog handling and to the list parsing in
        // callBackForServerData.
        getDataFromServer(new HttpRequest(487, "https://disk.example/app/dingpan/directoryDetailv2", map) {

            @Override
            public BaseResult parse(JSONObject jobj) throws DataParseException {
                return new BaseResult(jobj);
            }
        });
    }

    /**
     * Builds a new adapter over folderOrFileBeans and attaches the click listener;
     * refreshDingDiskDetails calls it again after each listing, so the adapter and listener are
     * replaced rather than notified.
     */
    private void initCourseRv() {
        /**
         * 目录结构
         */
        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        mineDiskNoMomoryRvAdapter = new MineDiskNoMomoryRvAdapter(this, folderOrFileBeans);
        recyclerview.setAdapter(mineDiskNoMomoryRvAdapter);
        mineDiskNoMomoryRvAdapter.setOnItemClickSomeThingListener(new MineDiskNoMomoryRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                // Position 0 is treated as a fixed local-file row, so list entries are offset by
                // one: tapping position 3 reads folderOrFileBeans.get(2). The local-file screen
                // gets the same upload target and quota so it can upload to the same place.
                if (position == 0) {
                    //选择本地文件
                    MineDiskNoOpeActivity.this.startActivity(new Intent(MineDiskNoOpeActivity.this, NoUploadFileActivity
                            .class).putExtra("selectUpload", true)
                            .putExtra("uploadFolderId", uploadFolderId)
                            .putExtra("uploadDiskType", uploadDiskType)
                            .putExtra("uploadDiskId", uploadDiskId).putExtra("capacity", capacity).putExtra("used", used));
                } else {
                    uploadFolderOrFileBean = folderOrFileBeans.get(position - 1);
                    // Type "0" entries are handled as files to upload, and type "1" entries as
                    // folders, which open FolderContentNoOpeActivity with the folder's name and id
                    // plus the unchanged upload target and quota; any other type left in the list
                    // does nothing when tapped.
                    if ("0".equals(uploadFolderOrFileBean.getType())) {
                        //选择文件上传
                        String name = uploadFolderOrFileBean.getName();

                        // The entry's name is passed to the dialog; only the confirm callback can
                        // start an upload, and closing the dialog does nothing.
                        final CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(
                                MineDiskNoOpeActivity.this, name);
                        cloudDiskWarnDialog.setContent("确定将文件上传至盯盘？");
                        cloudDiskWarnDialog.setConfirmText("上传");
                        cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickConfirmListener() {
                                // Free-space check: with capacity 100 and used 80, a file of size
                                // 30 fails because 30 > 20, while one of size 20 passes since the
                                // test is strict.
                                if (uploadFolderOrFileBean.getSizeLong() > (capacity - used)) {
                                    ToastUtil.showToast(MineDiskNoOpeActivity.this, "盯盘已满，上传失败");
                                    return;
                                }
                                uploadToDingDisk(uploadFolderOrFileBean.getId(), uploadFolderOrFileBean.getName());
                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }
                        });
                    } else if ("1".equals(uploadFolderOrFileBean.getType())) {
                        //点击的是文件夹
                        MineDiskNoOpeActivity.this.startActivity(new Intent(MineDiskNoOpeActivity.this, FolderContentNoOpeActivity
                                .class)
                                .putExtra("folderName", uploadFolderOrFileBean.getName())
                                .putExtra("folderId", uploadFolderOrFileBean.getId())
                                .putExtra("uploadFolderId", uploadFolderId)
                                .putExtra("uploadDiskType", uploadDiskType)
                                .putExtra("uploadDiskId", uploadDiskId).putExtra("capacity", capacity).putExtra("used", used));
                    }
                }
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
        // If the intent lacks an extra, getStringExtra returns null and replaces the "0" and ""
        // defaults above, and capacity and used fall back to 0, so every file with a positive size
        // then fails the free-space check.
        selectUpload = mIntent.getBooleanExtra("selectUpload", false);
        uploadFolderId = mIntent.getStringExtra("uploadFolderId");
        uploadDiskType = mIntent.getStringExtra("uploadDiskType");
        uploadDiskId = mIntent.getStringExtra("uploadDiskId");
        capacity = mIntent.getLongExtra("capacity", 0);
        used = mIntent.getLongExtra("used", 0);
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
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest requestBean) {
        // Requests 487 and 492 each show a progress dialog here that callAfterDataBack cancels;
        // other ids show nothing.
        switch (requestBean.getId()) {
            case 487:
                showProgressDialog("请稍后");
                break;
            case 492:
                showProgressDialog("正在上传");
                break;
            default:
                break;
        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest requestBean) {
        switch (requestBean.getId()) {
            case 487:
                cancelProgressDialog();
                break;
            case 492:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest requestBean, String JsonStr) {
        switch (requestBean.getId()) {
            case 487:
                try {
                    JSONObject jsonObject = new JSONObject(JsonStr);
                    // getInt throws JSONException when errcode is missing or not numeric; that is
                    // caught below and leaves the list unchanged.
                    int errcode = jsonObject.getInt("errcode");
                    //errcode为0，返回数组
                    if (errcode == 0) {
                        // The list is replaced only when errcode is 0 and data is present;
                        // otherwise the previous entries and adapter stay as they were.
                        if (!jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            int length = dataArray.length();
                            // Cleared only after getJSONArray succeeds, so a data value that is
                            // not an array leaves the old list in place. If building an entry
                            // throws midway, the list keeps the entries added so far and
                            // refreshDingDiskDetails is skipped.
                            folderOrFileBeans.clear();
                            for (int i = 0; i < length; i++) {
                                folderOrFileBeans.add(new FolderOrFileBean(dataArray.getJSONObject(i)));
                            }
                            //删除掉type ==2的
                            if (folderOrFileBeans.size() > 0) {
                                Iterator iterator = folderOrFileBeans.iterator();
                                while (iterator.hasNext()) {
                                    FolderOrFileBean folderOrFileBean = (FolderOrFileBean) iterator.next();
                                    String type = folderOrFileBean.getType();
                                    if ("2".equals(type)) {
                                        iterator.remove();
                                    }
                                }
                            }
                            // Rebuilds the adapter over the filtered list.
                            refreshDingDiskDetails();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DataParseException parseException) {
                    parseException.printStackTrace();
                }
                break;
            case 492:
                try {
                    JSONObject jsonObject = new JSONObject(JsonStr);
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 0) {
                        // Posting "1" finishes this activity through onMessageEvent; "3" follows
                        // for other subscribers.
                        EventBus.getDefault().post(new EventBusBean("1"));
                        ToastUtil.showToast(MineDiskNoOpeActivity.this, "上传成功");
                        EventBus.getDefault().post(new EventBusBean("3"));
                        // Taken from the request's own parameters, which hold the uploadDiskType
                        // that was sent.
                        String disk_type = requestBean.getParams().get("disk_type");
                        //非（个人盘）上传的聊天提醒
                        if (!"0".equals(disk_type)) {
                            // Personal-disk uploads (disk_type "0") send no chat notice. Other
                            // uploads need a data object, and name and file_id fall back to the
                            // values sent in the request when the response lacks them.
                            if (!jsonObject.isNull("data")) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                String filename_body;
                                if (!dataObj.isNull("name")) {
                                    filename_body = dataObj.getString("name");
                                } else {
                                    filename_body = requestBean.getParams().get("name");
                                }
                                String file_id_body;
                                if (!dataObj.isNull("file_id")) {
                                    file_id_body = dataObj.getString("file_id");
                                } else {
                                    file_id_body = requestBean.getParams().get("file_id");
                                }
                                // Size and objectkey come from uploadFolderOrFileBean, not from
                                // the response.
                                String file_size_body = "" + uploadFolderOrFileBean.getSizeLong();
                                String file_objectkey_body = uploadFolderOrFileBean.getObjectkey();
                                String disk_id_body = requestBean.getParams().get("disk_id");

                                sendDingDiskTips(getCurrentUser().getNickname() + "上传了文件",
                                        filename_body, disk_id_body, disk_type,
                                        file_id_body, file_objectkey_body, file_size_body);

                            }
                        }

                    } else {
                        // A non-zero errcode shows the server's msg, or a default when msg is null
                        // or missing.
                        ToastUtil.showToast(MineDiskNoOpeActivity.this, jsonObject.isNull("msg") ? "保存失败，请重试" : jsonObject
                                .getString("msg"));
                    }
                } catch (JSONException e) {
                    // A JSONException, such as a missing errcode, is only logged and shows no
                    // toast.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest requestBean, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest requestBean, BaseResult baseResult) {

    }

    /**
     * 上传到盯盘
     */
    private void uploadToDingDisk(String file_id, String filename) {
        // file_id is the chosen entry's id; the target folder, disk type and disk id come from the
        // intent extras, and type is fixed at "0".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", getCurrentUser().getId());
        map.put("file_id", file_id);
        map.put("parent_id", uploadFolderId);
        map.put("name", filename);
        map.put("disk_type", uploadDiskType);
        map.put("disk_id", uploadDiskId);
        map.put("content", "上传文件：" + filename);
        map.put("type", "0");
        // Request id 492 routes the response to the upload branch of callBackForServerData.
        getDataFromServer(new HttpRequest(492, "https://disk.example/app/dingpan/uploadDingpan", map) {

            @Override
            public BaseResult parse(JSONObject jobj) throws DataParseException {
                return new BaseResult(jobj);
            }
        });
    }

    /**
     * 发送盯盘提醒
     *
     * @param title               标题
     * @param content             内容
     * @param disk_id_body        磁盘id
     * @param disk_type_body      磁盘类型
     * @param file_id_body        文件id
     * @param file_objectkey_body 文件objectkey
     * @param file_size_body      文件大小
     */
    private void sendDingDiskTips(String title, String content, String disk_id_body, String disk_type_body, String
            file_id_body, String file_objectkey_body, String file_size_body) {
        //判断是否同一个工作群 是则提醒
        Group group = GroupListDBClient.get(mContext).select(disk_id_body, getCurrentUser().getId());
        // The notice is sent only if the local group table has a row for this disk id and the
        // current user; otherwise nothing is sent and no error is shown.
        if (null != group) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", title);
                jsonObject.put("filename", content);
                jsonObject.put("disk_id", disk_id_body);
                jsonObject.put("disk_type", disk_type_body);
                jsonObject.put("file_id", file_id_body);
                jsonObject.put("file_objectkey", file_objectkey_body);
                jsonObject.put("file_size", file_size_body);
            } catch (JSONException e) {
                // A failed put is only logged; the message is still built from whatever fields
                // were added before it.
                e.printStackTrace();
            }

            // The JSON is wrapped in a DingDiskMessageContent together with the "[盯盘]" string and
            // forwarded to the found group under the current user's username.
            DingDiskMessageContent dingDiskMessageContent = DingDiskMessageContent.obtain("[盯盘]", jsonObject
                    .toString());
            //发送
            new ForwardOrShareMessagecontent(mContext).onMessageForwardOrShare
                    (dingDiskMessageContent, group, getCurrentUser().getUsername());
        }
    }

    /**
     * Only reruns initCourseRv, which replaces the adapter so the new contents of
     * folderOrFileBeans are shown.
     */
    private void refreshDingDiskDetails() {
        initCourseRv();
    }


}
