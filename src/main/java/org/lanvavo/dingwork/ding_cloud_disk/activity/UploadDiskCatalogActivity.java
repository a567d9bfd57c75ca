/*
 * Lets the user pick a destination disk (personal, company or team) for a file, then forwards the
 * file and the disk details to UploadDiskCatalog1Activity. onCreate may show the protocol screen,
 * then sends list request 486. callBackForServerData passes the raw JSON to parseMyDingDiskList,
 * which builds dingDiskList and calls refreshDingDisk to show the sections and wire their item
 * clicks. Request 490 checks upload power for the disk held in inDingDisk and, if the server
 * denies it, falls back to a role lookup in the local database. The screen finishes itself when an
 * EventBus event with id "2" or "6" arrives.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.CompanyCloudDiskLvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.DingDiskList;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.widget.NoScrollListView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class UploadDiskCatalogActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private TextView companyDiskTitle;
    private NoScrollListView companyDiskLv;
    private TextView teamDiskTitle;
    private NoScrollListView teamDiskLv;
    private ImageView mineDiskImg;
    private TextView memoryTv;
    private TextView memoryEndTimeTv;
    private TextView memoryValidityTimeTv;
    private LinearLayout memoryLl;
    private ImageView mineDiskLine;
    private RelativeLayout mineDiskTitleRl;
    private RelativeLayout mineDiskRl;

    /**
     * Stays null until a list response with errcode 0 and non-empty data is parsed; onClick checks
     * for null before reading the personal disk.
     */
    private DingDiskList dingDiskList;
    /**
     * Disk most recently tapped in the company or team list. The 490 response handler reads it, so
     * it must already point at the disk the power request was sent for.
     */
    private DingDiskList.DiskListBean inDingDisk;
    /**
     * Read from the launching intent and false when absent; decides whether refreshDingDisk shows
     * the personal section.
     */
    boolean hasMine;

    boolean fromLocal;//是否是本地文件上传到ding盘
    boolean isSaveFriendLocal;//是否是朋友空间文件保存到本地
    /**
     * These file fields are filled once in getExras and passed unchanged in every intent that
     * opens UploadDiskCatalog1Activity.
     */
    String fileId;
    String fileName;
    long fileSize;
    String fileObjectKey;
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the title views are used right after it
        // returns, so they must be bound by then; findView is the only method here that binds
        // them.
        setContentView(R.layout.activity_upload_disk_catalog);
        super.onCreate(savedInstanceState);
        text_title.setText("盯盘");
        button_title_right.setVisibility(View.GONE);
        title_bottom_line.setVisibility(View.GONE);

        // An empty or "0" flag means the protocol was not accepted, so the protocol screen opens
        // on top; the list request below is still sent either way.
        String isAgreeProtocol = PreferenceUtil.getString2(this, "isAgreeDingDiskProtocol");
        if (TextUtils.isEmpty(isAgreeProtocol) || "0".equals(isAgreeProtocol)) {
            Intent intent = new Intent(this, DingCloudDiskProtocolActivity.class);
            intent.putExtra("fromSelectOrUpload", true);
            startActivity(intent);
        }
        getMyDingDiskList();

        // Paired with the unregister call in onDestroy, so events are received only while this
        // activity is alive.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean eventBusBean) {
        log_w("-----------------------onMessageEvent");
        // Ids "2" and "6" both close this screen; any other id is ignored.
        if ("2".equals(eventBusBean.id)) {
            finish();
        }else if ("6".equals(eventBusBean.id)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 获取盯盘列表
     */
    private void getMyDingDiskList() {
        // The list is requested only for the current user; no other parameter is sent.
        HashMap<String, String> parames = new HashMap<>();
        parames.put("user_id", getCurrentUser().getId());

        // Id 486 links this request to its handlers in callBeforeDataBack, callAfterDataBack and
        // callBackForServerData. parse only wraps the JSON in a BaseResult; the list itself is
        // read from the raw string.
        HttpRequest request = new HttpRequest(486,
                "https://pan.example/app/dingpan/list"
                , parames) {
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(request);

    }


    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        companyDiskTitle = (TextView) findViewById(R.id.companyDiskTitle);
        companyDiskLv = (NoScrollListView) findViewById(R.id.companyDiskLv);
        teamDiskTitle = (TextView) findViewById(R.id.teamDiskTitle);
        teamDiskLv = (NoScrollListView) findViewById(R.id.teamDiskLv);
        mineDiskImg = (ImageView) findViewById(R.id.mineDiskImg);
        memoryTv = (TextView) findViewById(R.id.memoryTv);
        memoryEndTimeTv = (TextView) findViewById(R.id.memoryEndTimeTv);
        memoryValidityTimeTv = (TextView) findViewById(R.id.memoryValidityTimeTv);
        memoryLl = (LinearLayout) findViewById(R.id.memoryLl);
        mineDiskLine = (ImageView) findViewById(R.id.mineDiskLine);
        mineDiskTitleRl = (RelativeLayout) findViewById(R.id.mineDiskTitleRl);
        mineDiskRl = (RelativeLayout) findViewById(R.id.mineDiskRl);
    }

    @Override
    protected void getExras() {
        // Every extra has a fallback: false for booleans, null for strings, and 0 for fileSize.
        hasMine = mIntent.getBooleanExtra("hasMine", false);
        fromLocal = mIntent.getBooleanExtra("fromLocal", false);
        isSaveFriendLocal = mIntent.getBooleanExtra("isSaveFriendLocal", false);
        fileId = mIntent.getStringExtra("fileId");
        fileName = mIntent.getStringExtra("fileName");
        filePath = mIntent.getStringExtra("filePath");
        fileObjectKey = mIntent.getStringExtra("fileObjectKey");
        fileSize = mIntent.getLongExtra("fileSize", 0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        mineDiskRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the personal disk row are registered in setListener; company
        // and team rows use item-click listeners set in refreshDingDisk.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.mineDiskRl:
                // Null when the list request has not answered yet, failed to parse, or returned a
                // nonzero errcode.
                if (dingDiskList == null) {
                    ToastUtil.showToast(UploadDiskCatalogActivity.this, "盯盘列表获取失败");
                } else if ((dingDiskList.getPersonal().getCapacity() - dingDiskList.getPersonal().getUsed()) <= 0) {
                    ToastUtil.showToast(UploadDiskCatalogActivity.this, "盯盘已满！");
                }else {
                    Intent intent = new Intent(this, UploadDiskCatalog1Activity.class);
                    intent.putExtra("diskName", "个人盯盘");
                    intent.putExtra("capacity", dingDiskList.getPersonal().getCapacity());
                    intent.putExtra("used", dingDiskList.getPersonal().getUsed());
                    intent.putExtra("expiration", dingDiskList.getPersonal().getExpiration());
                    // For the personal disk, the disk id sent on is the current user's id.
                    // folderId "0" is the value every branch here passes.
                    intent.putExtra("diskId", getCurrentUser().getId());
                    intent.putExtra("folderId", "0");
                    intent.putExtra("diskType", dingDiskList.getPersonal().getGroup_type());
                    intent.putExtra("isMineDisk", true);
                    intent.putExtra("fromLocal", fromLocal);
                    intent.putExtra("fileId", fileId);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("fileSize", fileSize);
                    intent.putExtra("fileObjectKey", fileObjectKey);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("isSaveFriendLocal", isSaveFriendLocal);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json) {
        // Responses are routed by request id; ids other than 486 and 490 are ignored.
        switch (request.getId()){
            case 486:
                parseMyDingDiskList(json,request);
                break;
            case 490://获取Dingpan用户组权限（单个）
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // A nonzero errcode or a null data field ends handling with no message to the
                    // user.
                    if (jsonObj.getInt("errcode") == 0) {
                        if (!jsonObj.isNull("data")) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            // Power is true only when the power field is the string "1"; a missing
                            // power field is treated as "0".
                            boolean Power = ("1".equals(!data.isNull("power") ? data.getString("power") : "0")) ? true : false;
                            if (Power){
                                // Capacity and used come from this power response, not from the
                                // list entry, and each falls back to 0 when missing.
                                long capacity = (!data.isNull("capacity") ? data.getLong("capacity") : 0);
                                long used = (!data.isNull("used") ? data.getLong("used") : 0);
                                Intent intent = new Intent(UploadDiskCatalogActivity.this, UploadDiskCatalog1Activity.class);
                                intent.putExtra("diskName", inDingDisk.getGroup_name() + "盯盘");
                                intent.putExtra("capacity", capacity);
                                intent.putExtra("used", used);
                                intent.putExtra("expiration", inDingDisk.getExpiration());
                                intent.putExtra("diskId", inDingDisk.getId());
                                intent.putExtra("folderId", "0");
                                intent.putExtra("diskType", inDingDisk.getGroup_type());
                                intent.putExtra("adminFlag", inDingDisk.getAdmin_flag());
                                intent.putExtra("isMineDisk", false);
                                intent.putExtra("fileId", fileId);
                                intent.putExtra("fileName", fileName);
                                intent.putExtra("fromLocal", fromLocal);
                                intent.putExtra("fileSize", fileSize);
                                intent.putExtra("fileObjectKey", fileObjectKey);
                                intent.putExtra("filePath", filePath);
                                intent.putExtra("isSaveFriendLocal", isSaveFriendLocal);
                                startActivity(intent);
                            }else {
                                // 按本地角色判断用户是否为管理员
                                String my_user_id = getCurrentUser().getId();
                                // The local group table for the user supplies the parent chain.
                                // addParentGroupId collects the disk's group id and every ancestor
                                // id, and the highest role the user has across that chain decides
                                // whether BaseUtil.isManager allows the upload.
                                ArrayList<Group> v2_groups = GroupListDBClient.get(mappContext)
                                        .select(my_user_id);
                                ArrayList<String> group_id_arr = new ArrayList<String>();
                                addParentGroupId(v2_groups, group_id_arr, inDingDisk.getId());
                                if (BaseUtil.isManager(AllUserDBClient
                                        .get(mContext, my_user_id)
                                        .get_max_role(my_user_id, group_id_arr,
                                                my_user_id))){
                                    long capacity = (!data.isNull("capacity") ? data.getLong("capacity") : 0);
                                    long used = (!data.isNull("used") ? data.getLong("used") : 0);
                                    Intent intent = new Intent(UploadDiskCatalogActivity.this, UploadDiskCatalog1Activity.class);
                                    intent.putExtra("diskName", inDingDisk.getGroup_name() + "盯盘");
                                    intent.putExtra("capacity", capacity);
                                    intent.putExtra("used", used);
                                    intent.putExtra("expiration", inDingDisk.getExpiration());
                                    intent.putExtra("diskId", inDingDisk.getId());
                                    intent.putExtra("folderId", "0");
                                    intent.putExtra("diskType", inDingDisk.getGroup_type());
                                    intent.putExtra("adminFlag", inDingDisk.getAdmin_flag());
                                    intent.putExtra("isMineDisk", false);
                                    intent.putExtra("fileId", fileId);
                                    intent.putExtra("fileName", fileName);
                                    intent.putExtra("fromLocal", fromLocal);
                                    intent.putExtra("fileSize", fileSize);
                                    intent.putExtra("fileObjectKey", fileObjectKey);
                                    intent.putExtra("filePath", filePath);
                                    intent.putExtra("isSaveFriendLocal", isSaveFriendLocal);
                                    startActivity(intent);
                                }else {
                                    ToastUtil.showToast(UploadDiskCatalogActivity.this, "无上传权限");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the user sees no toast on this path.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Both requests show the same waiting dialog, and callAfterDataBack closes it for the same
        // two ids.
        switch (request.getId()){
            case 486:
                showProgressDialog("请稍后");
                break;
            case 490:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()){
            case 486:
                cancelProgressDialog();
                break;
            case 490:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }


    /**
     * 从指定分组开始，依次向上收集分组及其所有父分组的id
     */
    private void addParentGroupId(ArrayList<Group> arrayList, ArrayList<String> arr,
                                  String groupId) {
        // A null or empty group list adds nothing, so the chain stays empty.
        if (arrayList == null || arrayList.size() == 0)
            return;
        String id = null;
        // Linear search for the first group whose id equals groupId. Its id is added and its
        // parent id is kept for the next step; if nothing matches, id stays null.
        for (Group group : arrayList) {
            if (group.getGroup_id().equals(groupId)) {
                arr.add(group.getGroup_id());
                id = group.getParent_id();
                break;
            }
        }
        // Recursion stops when the parent id fails the isNull check or equals "0". Example: groups
        // A (parent "0"), B (parent A), C (parent B); starting from C gives [C, B, A].
        if (!isNull(id) && !"0".equals(id))
            addParentGroupId(arrayList, arr, id);

    }


    /**
     * 解析盯盘列表
     */
    private void parseMyDingDiskList(String json, HttpRequest request) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // The list is built only for errcode 0 with a data field that is neither JSON null nor
            // rejected by isNull; otherwise dingDiskList keeps its previous value and nothing is
            // redrawn.
            if (jsonObj.getInt("errcode") == 0) {
                if (!jsonObj.isNull("data") && !isNull(jsonObj.getString("data"))) {
                    JSONObject data = jsonObj.getJSONObject("data");
                    // The DingDiskList constructor may throw DataParseException; it is caught
                    // below and shows the same failure toast.
                    dingDiskList = new DingDiskList(data);
                    refreshDingDisk();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Same message as the null check in onClick, so a parse failure and a missing list
            // look alike to the user.
            ToastUtil.showToast(UploadDiskCatalogActivity.this, "盯盘列表获取失败");
        } catch (DataParseException e) {
            e.printStackTrace();
            ToastUtil.showToast(UploadDiskCatalogActivity.this, "盯盘列表获取失败");
        }
    }

    /**
     * Called only right after dingDiskList is assigned, so the personal branch can read it
     * directly. Each call replaces the list adapters and click listeners.
     */
    private void refreshDingDisk() {
        if (hasMine) {
            mineDiskTitleRl.setVisibility(View.VISIBLE);
            mineDiskRl.setVisibility(View.VISIBLE);
            // Shown as used/capacity, each value formatted by FileUtils2.formatFileSize.
            memoryTv.setText(FileUtils2.formatFileSize(dingDiskList.getPersonal().getUsed())
                    + "/" + FileUtils2.formatFileSize(dingDiskList.getPersonal().getCapacity()));
            //个人盯盘过期时间
            if (TextUtils.isEmpty(dingDiskList.getPersonal().getExpiration())) {
                // When expiration is empty, end_date (if present) is shown instead. When
                // expiration is "0", the expired text is shown. Any other value is shown as a
                // count of days left, so "5" reads "5天后到期".
                memoryEndTimeTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(dingDiskList.getPersonal().getEnd_date())) {
                    memoryValidityTimeTv.setVisibility(View.GONE);
                } else {
                    memoryValidityTimeTv.setVisibility(View.VISIBLE);
                    memoryValidityTimeTv.setText("有效期至" + dingDiskList.getPersonal().getEnd_date());
                }
            } else {
                if ("0".equals(dingDiskList.getPersonal().getExpiration())) {
                    memoryEndTimeTv.setVisibility(View.VISIBLE);
                    memoryEndTimeTv.setText("扩容已过期");
                    memoryValidityTimeTv.setVisibility(View.GONE);
                } else {
                    memoryEndTimeTv.setVisibility(View.VISIBLE);
                    memoryEndTimeTv.setText(dingDiskList.getPersonal().getExpiration() + "天后到期");
                    memoryValidityTimeTv.setVisibility(View.GONE);
                }
            }
        } else {
            mineDiskTitleRl.setVisibility(View.GONE);
            mineDiskRl.setVisibility(View.GONE);
        }

        // Company and team sections are hidden when their lists are empty, so only sections that
        // have disks appear.
        if (dingDiskList != null) {
            if (dingDiskList.getCompany().size() > 0) {
                companyDiskTitle.setVisibility(View.VISIBLE);
                companyDiskLv.setVisibility(View.VISIBLE);
                // A new adapter is built from the parsed company list on every refresh.
                companyDiskLv.setAdapter(new CompanyCloudDiskLvAdapter(this, dingDiskList.getCompany()));
                companyDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position maps straight into the same list the adapter was built
                        // from; the tapped disk is stored in inDingDisk.
                        inDingDisk = dingDiskList.getCompany().get(position);
                        // Upload needs authority "1" first; only then is free space (capacity
                        // minus used) checked, and disks with no free space are refused.
                        if ("1".equals(inDingDisk.getAuthority())) {
                            if ((inDingDisk.getCapacity() - inDingDisk.getUsed()) <= 0) {
                                ToastUtil.showToast(UploadDiskCatalogActivity.this, "盯盘已满！");
                            } else {
                                Intent intent = new Intent(UploadDiskCatalogActivity.this, UploadDiskCatalog1Activity.class);
                                intent.putExtra("diskName", inDingDisk.getGroup_name() + "盯盘");
                                // For company disks, capacity and used are taken from the list
                                // entry, not fetched again.
                                intent.putExtra("capacity", inDingDisk.getCapacity());
                                intent.putExtra("used", inDingDisk.getUsed());
                                intent.putExtra("expiration", inDingDisk.getExpiration());
                                intent.putExtra("diskId", inDingDisk.getId());
                                intent.putExtra("folderId", "0");
                                intent.putExtra("diskType", inDingDisk.getGroup_type());
                                intent.putExtra("adminFlag", inDingDisk.getAdmin_flag());
                                intent.putExtra("isMineDisk", false);
                                intent.putExtra("fileId", fileId);
                                intent.putExtra("fileName", fileName);
                                intent.putExtra("fromLocal", fromLocal);
                                intent.putExtra("fileSize", fileSize);
                                intent.putExtra("fileObjectKey", fileObjectKey);
                                intent.putExtra("filePath", filePath);
                                intent.putExtra("isSaveFriendLocal", isSaveFriendLocal);
                                startActivity(intent);
                            }
                        } else {
                            ToastUtil.showToast(UploadDiskCatalogActivity.this, "无上传权限");
                        }
                    }
                });
            } else {
                companyDiskTitle.setVisibility(View.GONE);
                companyDiskLv.setVisibility(View.GONE);
            }

            // Works the same as the company section, using the team list, its own adapter and its
            // own click listener.
            if (dingDiskList.getTeam().size() > 0) {
                teamDiskLv.setVisibility(View.VISIBLE);
                teamDiskTitle.setVisibility(View.VISIBLE);
                teamDiskLv.setAdapter(new CompanyCloudDiskLvAdapter(this, dingDiskList.getTeam()));
                teamDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Replaces inDingDisk with the tapped team disk, so a later 490 response
                        // would refer to this disk.
                        inDingDisk = dingDiskList.getTeam().get(position);
                        if ("1".equals(inDingDisk.getAuthority())) {
                            if ((inDingDisk.getCapacity() - inDingDisk.getUsed()) <= 0) {
                                ToastUtil.showToast(UploadDiskCatalogActivity.this, "盯盘已满！");
                            } else {
                                Intent intent = new Intent(UploadDiskCatalogActivity.this, UploadDiskCatalog1Activity.class);
                                intent.putExtra("diskName", inDingDisk.getGroup_name() + "盯盘");
                                intent.putExtra("capacity", inDingDisk.getCapacity());
                                intent.putExtra("used", inDingDisk.getUsed());
                                intent.putExtra("expiration", inDingDisk.getExpiration());
                                intent.putExtra("diskId", inDingDisk.getId());
                                intent.putExtra("folderId", "0");
                                intent.putExtra("diskType", inDingDisk.getGroup_type());
                                intent.putExtra("adminFlag", inDingDisk.getAdmin_flag());
                                intent.putExtra("isMineDisk", false);
                                intent.putExtra("fileId", fileId);
                                intent.putExtra("fileName", fileName);
                                intent.putExtra("fromLocal", fromLocal);
                                intent.putExtra("fileSize", fileSize);
                                intent.putExtra("fileObjectKey", fileObjectKey);
                                intent.putExtra("filePath", filePath);
                                intent.putExtra("isSaveFriendLocal", isSaveFriendLocal);
                                startActivity(intent);
                            }
                        } else {
                            ToastUtil.showToast(UploadDiskCatalogActivity.this, "无上传权限");
                        }
                    }
                });
            } else {
                teamDiskLv.setVisibility(View.GONE);
                teamDiskTitle.setVisibility(View.GONE);
            }


        }
    }


    /**
     * 获取Dingpan用户组权限  单个
     *
     */
    private void getDingpanPower(String disk_id, String group_type) {
        // Sends request 490 with the user id, disk id and disk type. Its response handler builds
        // the next intent from inDingDisk, so inDingDisk must be the disk whose id is passed here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("disk_id", disk_id);
        params.put("disk_type", group_type);

        // Uses the same wrapping parse as the list request; the power result is read from the raw
        // JSON in callBackForServerData.
        HttpRequest request = new HttpRequest(490,
                "https://pan.example/app/dingpan/power", params) {
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(request);
    }
}
