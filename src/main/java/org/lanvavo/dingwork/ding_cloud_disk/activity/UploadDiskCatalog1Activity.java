/*
 * Lets the user pick a destination folder on a personal or shared cloud disk, then stores a file
 * there in one of three ways: it hands a local file to a background upload service, or it asks the
 * server to add or forward a friend's file. Each folder level is its own instance of this screen,
 * and tapping a folder starts a new instance with the same extras plus a new folder id and name.
 * On creation it requests the folder's contents and, for a disk that is not the user's own, the
 * upload permission; replies come back by request id into callBackForServerData. Confirm checks
 * permission and free space before it chooses an upload path. Cancelling, or a successful upload,
 * posts an EventBus event with id "2", and every registered instance answers by finishing.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.UploadDiskCatalogRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileService;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.util.ToastUtil;

/**
 * 上传文件时选择上传位置（钉盘、个人云盘）
 */

public class UploadDiskCatalog1Activity extends BaseActivity implements View.OnClickListener{

    private FrameLayout title;
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title, confirmBt;
    private ImageView title_bottom_line;
    private RecyclerView recyclerview;

    /**
     * Rows shown in the list. Only entries of type "1" from the folder reply are kept, and item
     * clicks index into this same list.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();
    UploadDiskCatalogRvAdapter uploadDiskCatalogRvAdapter;

    /**目录名称*/
    String diskName;
    /**钉盘id*/
    String diskId;
    /**目录id*/
    String folderId;
    /**空间总量*/
    long capacity;
    /**已使用的空间*/
    long used;
    /**到期时间*/
    String expiration;
    /**盘类型（0：个人云盘）*/
    String diskType;
    String adminFlag;//是否为管理员（0：否）

    /**上传权限（0：仅管理员可上传）*/
    String power = "";

    /**是否是自己的钉盘*/
    boolean isMineDisk;
    /**文件id*/
    String fileId;
    /**文件名*/
    String fileName;

    /**是否是本地文件*/
    boolean fromLocal;
    /**文件大小*/
    long fileSize;
    /**文件路径*/
    String filePath;
    /**文件OSS服务器上地址*/
    String fileObjectKey;

    /**是否是保存的朋友文件至自己的钉盘（否则是上传至自己的目录）*/
    boolean isSaveFriendLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the lines after it already use views and
        // extras, so those must be filled in by the time super.onCreate returns.
        setContentView(R.layout.activity_upload_disk_catalog1);
        super.onCreate(savedInstanceState);

        button_title_right.setText("取消");
        text_title.setText(diskName);

        // The permission query runs only for a disk that is not the user's own. Its reply is the
        // only place power is set, and confirm on any disk type other than "0" waits for it.
        if(!isMineDisk){
            //查询钉盘权限
            getDingpanPower();
        }

        //查询目录详情
        getMyDingDiskList();

        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean msg){
        log_w("-----------------------onMessageEvent");
        // Id "2" is posted on cancel and after each successful upload path. Every folder level
        // registers here, so one post finishes all open instances, including the one that posted
        // it.
        if ("2".equals(msg.id)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a finished instance no longer receives the
        // close event.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 查询钉盘权限
     */
    private void getDingpanPower(){
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", getCurrentUser().getId());
        param.put("disk_id", diskId);
        param.put("disk_type", diskType);

        // Request id 490 routes the reply to the power branch of callBackForServerData and to the
        // progress-dialog handling for that id.
        getDataFromServer(new HttpRequest(490, "https://pan.cloud-disk.example/app/dingpan/power", param) {
            @Override
            public BaseResult parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });
    }

    /**
     * 查询目录详情
     */
    private void getMyDingDiskList(){
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", getCurrentUser().getId());
        param.put("id", folderId);
        param.put("disk_type", diskType);
        param.put("disk_id", diskId);

        // Request id 487 returns the entries inside folderId, which parseDingDiskDetails turns
        // into list rows.
        getDataFromServer(new HttpRequest(487, "https://pan.cloud-disk.example/app/dingpan/directoryDetailv2", param) {
            @Override
            public BaseResult parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });
    }

    private void initCourseRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);

        uploadDiskCatalogRvAdapter = new UploadDiskCatalogRvAdapter(this, folderOrFileBeans);
        recyclerview.setAdapter(uploadDiskCatalogRvAdapter);

        // A tap opens the tapped folder as a new instance of this screen. Every extra is copied,
        // so the file to upload and the disk quota travel down each level; only diskName and
        // folderId change.
        uploadDiskCatalogRvAdapter.setOnItemClickSomeThingListener(new UploadDiskCatalogRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                //进入子目录
                Intent intent = new Intent(UploadDiskCatalog1Activity.this, UploadDiskCatalog1Activity.class);
                intent.putExtra("diskName", folderOrFileBeans.get(position).getName());
                intent.putExtra("capacity", capacity);
                intent.putExtra("used", used);
                intent.putExtra("expiration", expiration);
                intent.putExtra("diskId", diskId);
                intent.putExtra("folderId", folderOrFileBeans.get(position).getId());//目录ID
                intent.putExtra("diskType", diskType);
                intent.putExtra("adminFlag", adminFlag);
                intent.putExtra("isMineDisk", isMineDisk);
                intent.putExtra("fileId", fileId);
                intent.putExtra("fileName", fileName);
                intent.putExtra("fromLocal", fromLocal);
                intent.putExtra("fileSize", fileSize);
                intent.putExtra("filePath", filePath);
                intent.putExtra("fileObjectKey", fileObjectKey);
                intent.putExtra("isSaveFriendLocal", isSaveFriendLocal);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void findView() {
        button_title_left        = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right       = (Button)      findViewById(R.id.button_title_right);
        text_title               = (TextView)    findViewById(R.id.text_title);
        title_bottom_line        = (ImageView)   findViewById(R.id.title_bottom_line);
        title                    = (FrameLayout) findViewById(R.id.title);
        recyclerview             = (RecyclerView)findViewById(R.id.recyclerview);
        confirmBt                = (TextView)    findViewById(R.id.confirmBt);
    }

    @Override
    protected void getExras() {
        diskName = mIntent.getStringExtra("diskName");
        capacity = mIntent.getLongExtra("capacity", 0);
        used = mIntent.getLongExtra("used", 0);
        expiration = mIntent.getStringExtra("expiration");
        diskId = mIntent.getStringExtra("diskId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        adminFlag = mIntent.getStringExtra("adminFlag");
        fileId = mIntent.getStringExtra("fileId");
        fileName = mIntent.getStringExtra("fileName");
        isMineDisk = mIntent.getBooleanExtra("isMineDisk", false);
        fromLocal = mIntent.getBooleanExtra("fromLocal", false);
        isSaveFriendLocal = mIntent.getBooleanExtra("isSaveFriendLocal", false);
        fileSize = mIntent.getLongExtra("fileSize", 0);
        filePath = mIntent.getStringExtra("filePath");
        fileObjectKey = mIntent.getStringExtra("fileObjectKey");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        confirmBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBt://确认上传
                //个人云盘直接跳过判断，其他钉盘权限判断
                if(!"0".equals(diskType)){

                    // power stays empty until the 490 reply sets it, so an empty value means the
                    // check cannot be made yet, not that upload is allowed.
                    if(TextUtils.isEmpty(power)){
                        ToastUtil.showToast(this, "正在加载数据，请稍候!");
                        return;
                    }

                    // Only the combination of admin-only upload and a non-admin user blocks here.
                    // For example, power "0" with adminFlag "1" passes, and so does any power
                    // other than "0".
                    if("0".equals(power) && "0".equals(adminFlag)){
                        ToastUtil.showToast(this,"此盯盘仅管理员可上传文件");
                        return;
                    }
                }

                // Quota check with the values passed in extras. For example, capacity 1000, used
                // 900 and fileSize 150 gives 150 > 100, so the upload is refused. If capacity and
                // used were absent they default to 0, and any file larger than zero is refused.
                if(fileSize > capacity - used){
                    ToastUtil.showToast(this, "盯盘已满，上传失败");
                    return;
                }

                if(fromLocal){//本地文件
                    if(!hasNetWork()){
                        ToastUtil.showToast(mappContext,"网络好像出问题了，请检查网络设置");
                        return;
                    }

                    //上传文件到OSS服务器
                    uploadFileToOSS(filePath);
                }else{//朋友的文件
                    // isSaveFriendLocal picks between two requests: 488 creates a new entry from
                    // the friend's object key and size, and 492 forwards the existing file by its
                    // id.
                    if(isSaveFriendLocal){
                        //保存朋友的文件到我的钉盘
                        saveToDingDisk();
                    }else{
                        //转发朋友的文件到我的钉盘
                        uploadToDingDisk();
                    }
                }
                break;
            case R.id.button_title_right://取消
                // Closes this and every parent folder screen through onMessageEvent, whereas the
                // left button closes only the current level.
                EventBus.getDefault().post(new EventBusBean("2"));
                break;
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    /**
     * 上传—上传文件至OSS服务器
     *
     * @param filePath 本地文件路径
     */
    public void uploadFileToOSS(String filePath){
        String fileEndName = "";
        // The extension is taken only when the last dot comes after the last slash. For example,
        // "/sdcard/docs/report.pdf" gives ".pdf", while "/sdcard/v1.2/readme" gives none because
        // its dot sits inside a directory name.
        if(filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
            fileEndName = filePath.trim().substring(filePath.lastIndexOf("."));
        }
        // The key joins the "dingpan/" prefix, a time string, 18 random characters, an underscore,
        // the user id and the extension. The random part keeps two uploads of the same file by the
        // same user from sharing a key.
        String objectkey = "dingpan/" + BaseUtil.getnowdaytimestrForOss()
                + BaseUtil.getRandomString(18) + "_"
                + getCurrentUser().getId() + fileEndName;

        // The service is started from the application context so the upload can go on after this
        // screen and its parents close below. All upload fields travel in one bundle under the
        // "data" extra.
        Intent intent = new Intent(DingdingApplication.getmAppContext(), UploadFileService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("user_id", getCurrentUser().getId());
        bundle.putString("objectKey", objectkey);
        bundle.putString("size", String.valueOf(fileSize));
        bundle.putString("type", "0");//0文件
        bundle.putString("parent_id", folderId);
        bundle.putString("name", fileName);
        bundle.putString("disk_type", diskType);
        bundle.putString("disk_id", diskId);
        bundle.putString("content", "上传文件："+fileName);
        bundle.putString("upload_time", String.valueOf(System.currentTimeMillis()));
        intent.putExtra("data", bundle);
        DingdingApplication.getmAppContext().startService(intent);

        // The screens close right after handing off the file, without waiting for the upload to
        // finish; progress is left to the transfer list.
        ToastUtil.showToast(this, "文件上传中，请在传输列表中查看");
        EventBus.getDefault().post(new EventBusBean("2"));
    }

    /**
     * 发送钉盘tip消息
     */
    private void sendDingDiskTips(String content, String fileName, String disk_id, String disk_type, String file_id, String file_objectkey, String size){
        // The tip is sent only when a local group record matches the disk id for the current user;
        // otherwise the method does nothing.
        Group group = GroupListDBClient.get(mContext).select(disk_id, getCurrentUser().getId());
        if(group != null){
            //发送钉盘tips消息
            JSONObject json = new JSONObject();
            try{
                json.put("title", content);
                json.put("filename", fileName);
                json.put("disk_id", disk_id);
                json.put("disk_type", disk_type);
                json.put("file_id", file_id);
                json.put("file_objectkey", file_objectkey);
                json.put("file_size", size);
            }catch (JSONException e){
                // A failed put is only logged, so the message is still sent with whatever fields
                // were added before the failure.
                e.printStackTrace();
            }
            DingDiskMessageContent msgcont = DingDiskMessageContent.obtain("[盯盘]", json.toString());
            ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(mContext);
            forwardOrShareMessagecontent.onMessageForwardOrShare(msgcont, group, getCurrentUser().getUsername());
        }
    }

    /**
     * 转发朋友的钉盘文件至我的钉盘（上传）
     *
     */
    private void uploadToDingDisk(){
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id",getCurrentUser().getId());
        // The friend's file is referenced by fileId alone. Unlike saveToDingDisk, no object key or
        // size is sent.
        param.put("file_id", fileId);
        param.put("parent_id",folderId);
        param.put("name", fileName);
        param.put("disk_type",diskType);
        param.put("disk_id",diskId);
        param.put("content", "上传文件："+fileName);
        param.put("type", "0");

        getDataFromServer(new HttpRequest(492, "https://pan.cloud-disk.example/app/dingpan/uploadDingpan", param) {
            @Override
            public BaseResult parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });
    }

    /**
     * 保存朋友的钉盘文件至我的钉盘
     */
    private void saveToDingDisk() {
        HashMap<String, String> param = new HashMap<>();
        // Sends the friend's stored object key and size so the server can create a new entry in
        // folderId that points at that stored object.
        param.put("objectkey", fileObjectKey);
        param.put("user_id", getCurrentUser().getId());
        param.put("size", fileSize + "");
        param.put("type", "0");//0文件
        param.put("parent_id", folderId);
        param.put("name", fileName);
        param.put("disk_type", diskType);
        param.put("disk_id", diskId);
        param.put("content", "上传文件："+fileName);

        getDataFromServer(new HttpRequest(488, "https://pan.cloud-disk.example/app/dingpan/add", param) {
            @Override
            public BaseResult parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Replies for this screen are read from the raw string in callBackForServerData, so this hook
     * and the failure hook below have no work.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        // Dispatches on the id each request was built with; an id not listed here is ignored.
        switch (request.getId()){
            /**查询钉盘详情**/
            case 487:
                parseDingDiskDetails(result, request);
                break;
            case 488: {//保存朋友的钉盘文件至我的钉盘
                try {
                    JSONObject jo = new JSONObject(result);
                    // getInt throws if errcode is missing, and the catch only logs, so in that
                    // case the user sees no toast.
                    if (jo.getInt("errcode") == 0) {
                        ToastUtil.showToast(UploadDiskCatalog1Activity.this, "上传成功");
                        EventBus.getDefault().post(new EventBusBean("2"));
                        // Group tips go out only for shared disks; the personal disk type "0" has
                        // no group to notify.
                        if(!"0".equals(diskType)){
                            sendDingDiskTips(getCurrentUser().getNickname() + "上传了文件",fileName, diskId, diskType, fileId, fileObjectKey, fileSize+"");
                        }
                    } else {
                        ToastUtil.showToast(UploadDiskCatalog1Activity.this, !jo.isNull("msg") ? jo.getString("msg") : "保存失败，请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 490: {//查询钉盘权限
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("errcode") == 0) {
                        if (!jo.isNull("data")) {
                            JSONObject data = jo.getJSONObject("data");
                            // If errcode is non-zero or data.power is absent, power stays empty
                            // and confirm keeps reporting that data is loading.
                            if (!data.isNull("power")) {
                                power = data.getString("power");
                            }
                            log_i("-------------------------power:" + power);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 492: {//转发朋友的钉盘文件至我的钉盘（上传）
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("errcode") == 0) {
                        ToastUtil.showToast(UploadDiskCatalog1Activity.this, "上传成功");
                        EventBus.getDefault().post(new EventBusBean("2"));
                        // The tip needs the reply's data object. Without it the tip is skipped,
                        // but the success toast and the close event have already happened.
                        if(!"0".equals(diskType) && !jo.isNull("data")){
                            JSONObject data = jo.getJSONObject("data");
                            //返回数据缺少时取请求参数中的值
                            String newFileName = !data.isNull("name") ? data.getString("name")
                                    : request.getParams().get("name");
                            String newFileId = !data.isNull("file_id") ? data.getString("file_id")
                                    : request.getParams().get("file_id");
                            sendDingDiskTips(getCurrentUser().getNickname() + "上传了文件", newFileName, diskId, diskType, newFileId, fileObjectKey, fileSize+"");
                        }
                    } else {
                        // Shows the server's msg when present, otherwise a generic failure text.
                        // No close event is posted, so the screens stay open for a retry.
                        ToastUtil.showToast(UploadDiskCatalog1Activity.this, !jo.isNull("msg") ? jo.getString("msg") : "保存失败，请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 处理已收到的钉盘详情数据
     *
     * @param result 返回数据
     * @param request 请求
     */
    private void parseDingDiskDetails(String result, HttpRequest request){
        // Only the 487 reply is parsed here, matching the single call site in
        // callBackForServerData.
        if (request.getId() == 487) {
            try {
                JSONObject jo = new JSONObject(result);
                if (jo.getInt("errcode") == 0) {
                    if (!jo.isNull("data") && !isNull(jo.getString("data"))){
                        JSONArray jsonArr = jo.getJSONArray("data");
                        int size = jsonArr.length();
                        // Entries are parsed into a temporary list first, so an exception midway
                        // leaves the current rows untouched.
                        ArrayList<FolderOrFileBean> newData = new ArrayList<>();
                        for (int i=0; i<size; i++) {
                            FolderOrFileBean folderOrFileBean = new FolderOrFileBean(jsonArr.getJSONObject(i));
                            newData.add(folderOrFileBean);
                        }
                        folderOrFileBeans.clear();
                        for (int i=0; i<newData.size(); i++){
                            // Only type "1" entries are kept as destinations. For example, a reply
                            // with types "1", "0", "1" yields two rows.
                            if("1".equals(newData.get(i).getType())){//上传的文件只能上传到文件夹
                                folderOrFileBeans.add(newData.get(i));
                            }
                        }

                        refreshDingDiskDetails();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (DataParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshDingDiskDetails() {
        // Builds a fresh layout manager and adapter over the same list each time a folder reply
        // arrives, and attaches the click listener again.
        initCourseRv();
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Each of the four request ids shows a dialog here, and callAfterDataBack cancels it for
        // the same ids. A new request id must be added to both switches, or its dialog is never
        // shown or never dismissed.
        switch (request.getId()){
            case 488://保存朋友的钉盘文件至我的钉盘
                showProgressDialog("正在上传");
                break;
            case 490://查询钉盘权限
                showProgressDialog("请稍后");
                break;
            case 487://查询钉盘详情
                showProgressDialog("请稍后");
                break;
            case 492://转发朋友的钉盘文件至我的钉盘（上传）
                showProgressDialog("正在上传");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Mirrors callBeforeDataBack so every dialog shown for a request is cancelled once its
        // reply, successful or not, has been handled.
        switch (request.getId()){
            case 488://保存朋友的钉盘文件至我的钉盘
                cancelProgressDialog();
                break;
            case 490://查询钉盘权限
                cancelProgressDialog();
                break;
            case 487://查询钉盘详情
                cancelProgressDialog();
                break;
            case 492://转发朋友的钉盘文件至我的钉盘（上传）
                cancelProgressDialog();
                break;
        }
    }
}
