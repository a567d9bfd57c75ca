/*
 * Searches the current cloud-disk folder, or the recycle list, by keyword and shows the matching
 * folders, files and links. From each result the user can open, rename, delete, restore, send or
 * upload it. A search posts the keyword with the disk and folder ids. callBackForServerData,
 * routed by request id, rebuilds folderOrFileBeans and hands the list to the adapter, whose click
 * callbacks index back into it by position. Which operations a result's menu offers depends on
 * isCollectionDepot, isMineDisk, the item type, adminFlag and expiration. Successful rename,
 * delete and restore post EventBusBean("3") on the default EventBus.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileTransferManager;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ActiveWebActivity;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.SearchDiskFileRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.schoolCollege.listener.TextWatcherImp;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Description: 搜索网盘目录文件
 */
public class SearchDiskFileActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchDiskFileEt;
    private ImageView searchDiskFileDeleteIv;
    private TextView searchDiskFileCancelTv;
    private RecyclerView searchDiskFileRv;

    /**
     * Disk and starting-folder ids read from the launching intent in getExras. Both go into every
     * request and are forwarded to the screens opened from here.
     */
    String diskId;
    String folderId;
    /**
     * Sent with every request. In deleteFile the value "0" selects the delete endpoint (request id
     * 494) instead of addRecycle (716).
     */
    String diskType;
    /**
     * "0" disables folder rename and delete on shared disks, and limits file deletion to files
     * whose uid matches the current user.
     */
    String adminFlag;
    /**
     * "0" greys out and disables folder rename. Delete is not affected by it.
     */
    String expiration;
    /**
     * Chooses the menu layout: personal-disk files get send, upload and delete with no permission
     * checks, while other disks get send and delete gated by adminFlag.
     */
    boolean isMineDisk;
    /**
     * When true the screen works on the recycle list: search uses recycleSearch, every item's menu
     * offers only restore and delete, and delete always uses the delete endpoint.
     */
    boolean isCollectionDepot;
    /**
     * Current search results. Adapter positions are used as indexes into this list, so every
     * change to it is followed by setDatas or notifyDataSetChanged.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();
    SearchDiskFileRvAdapter searchDiskFileRvAdapter;
    private LinearLayout empty_layout;
    /**
     * Item picked for sending. It is stored before SelOneActivity starts and read in
     * onActivityResult when a recipient comes back with request code 10.
     */
    private FolderOrFileBean sendFolderOrFileBean;
    /**
     * Item last chosen for delete or restore. deleteFile copies it into pendingDeletes, while the
     * restore reply (719) reads this field directly when the response arrives.
     */
    private FolderOrFileBean deleteFolderOrFileBean;
    /**
     * Maps each in-flight delete request to the bean confirmed for it. The 494/716 reply removes
     * the entry and drops that bean from the list.
     */
    private HashMap<HttpRequest, FolderOrFileBean> pendingDeletes = new HashMap<>();
    /**
     * Holds the menu currently shown so its listeners can dismiss it. Each tap on an item's
     * operation button replaces it with a new dialog.
     */
    private CloudDiskManagerDialog cloudDiskManagerDialog;
    /**
     * Request code for FolderReNameActivity, 0x66 (102). The recipient picker uses 10, so the two
     * results never collide.
     */
    static final int RENAME_FOLDER = 0x66;
    /**
     * Last trimmed query, set in goSearch. It is reused by the rename refresh and passed to the
     * adapter with each result set.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_search_disk_file);
        super.onCreate(savedInstanceState);
        // searchDiskFileEt must already be bound by findView here. The filter caps the query at 20
        // characters and truncates longer typed or pasted text.
        searchDiskFileEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The adapter starts with an empty keyword and no data; rows appear only after a search
        // reply.
        initRv();
    }

    /**
     * Wires the result list and both adapter callbacks: clickItemOpeListener builds an operation
     * menu for an item, and clickItemListener opens it. Both read folderOrFileBeans at the
     * reported position, so the list must match what the adapter shows.
     */
    private void initRv() {
        searchDiskFileRv.setLayoutManager(new LinearLayoutManager(this));
        searchDiskFileRvAdapter = new SearchDiskFileRvAdapter(this, keyword);
        searchDiskFileRv.setAdapter(searchDiskFileRvAdapter);

        searchDiskFileRvAdapter.setOnItemClickSomeThingListener(new SearchDiskFileRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemOpeListener(int position) {
                // Declared final so the nested dialog listeners capture this exact item. Later
                // actions use it instead of looking the position up again.
                final FolderOrFileBean folderOrFileBean = folderOrFileBeans.get(position);

                // In recycle mode every item, whatever its type, gets the same two-item menu:
                // restore and delete.
                if (isCollectionDepot) {
                    cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 2, folderOrFileBean.getName());
                    cloudDiskManagerDialog.setText1("恢复");
                    cloudDiskManagerDialog.setText2("删除");
                    cloudDiskManagerDialog.setText1Color(R.color.gray44);
                    cloudDiskManagerDialog.setText2Color(R.color.gray44);

                    cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListenerOverrideMethod() {

                        @Override
                        public void dialogClickItem1Listener() {
                            //恢复
                            deleteFolderOrFileBean = folderOrFileBean;
                            // deleteFolderOrFileBean is set first so the 719 reply knows which row
                            // to drop.
                            recover(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickItem2Listener() {
                            // The menu is dismissed, then a confirmation dialog must be confirmed
                            // before anything is deleted. Closing it does nothing.
                            cloudDiskManagerDialog.dismiss();
                            //删除警告
                            CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                            cloudDiskWarnDialog.setContent("请确认操作");
                            cloudDiskWarnDialog.setConfirmText("删除");
                            cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                @Override
                                public void dialogClickConfirmListener() {
                                    deleteFolderOrFileBean = folderOrFileBean;
                                    // Only the confirm button sends the request; deleteFile
                                    // records this bean against the request it creates.
                                    deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                                }

                                @Override
                                public void dialogClickCloseListener() {

                                }
                            });
                        }
                    });
                    // Stops recycle items from also reaching the type-based menus below.
                    return;
                }

                // Type "1" is a folder (it opens as a folder in clickItemListener). Folders can
                // only be renamed or deleted, never sent or uploaded.
                if ("1".equals(folderOrFileBean.getType())) {
                    if (isMineDisk) {
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 2, folderOrFileBean.getName());
                        cloudDiskManagerDialog.setText1("重命名");
                        // Items drawn in grayAA are exactly those whose click handler does
                        // nothing. Here rename is disabled when expiration is "0", while delete
                        // stays active.
                        if ("0".equals(expiration)) {
                            cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                        } else {
                            cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        }
                        cloudDiskManagerDialog.setText2("删除");
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {

                            @Override
                            public void dialogClickItem1Listener() {
                                //重命名
                                if ("0".equals(expiration)) {

                                } else {
                                    // Opens FolderReNameActivity for a result. Success returns to
                                    // onActivityResult under RENAME_FOLDER.
                                    renameFolderOrFile(folderOrFileBean, "1");
                                    cloudDiskManagerDialog.dismiss();
                                }
                            }

                            @Override
                            public void dialogClickItem2Listener() {
                                cloudDiskManagerDialog.dismiss();
                                //删除警告
                                CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                                cloudDiskWarnDialog.setContent("请确认操作");
                                cloudDiskWarnDialog.setConfirmText("删除");
                                cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickConfirmListener() {
                                        deleteFolderOrFileBean = folderOrFileBean;
                                        deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                                    }

                                    @Override
                                    public void dialogClickCloseListener() {

                                    }
                                });
                            }

                            // Items 3 to 5 and close have no action in a two-item menu.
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
                        if ("1".equals(folderOrFileBean.getType())) {
                            cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 2, folderOrFileBean.getName());
                            cloudDiskManagerDialog.setText1("重命名");
                            cloudDiskManagerDialog.setText2("删除");
                            // Non-admins see both items grey. Admins lose only rename, and only
                            // when expiration is "0".
                            if ("0".equals(adminFlag)) {
                                //不是管理员，就不能重命名和删除
                                cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                                cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                            } else {
                                if ("0".equals(expiration)) {
                                    cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                                } else {
                                    cloudDiskManagerDialog.setText1Color(R.color.gray44);
                                }
                                cloudDiskManagerDialog.setText2Color(R.color.gray44);
                            }

                            cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {

                                @Override
                                public void dialogClickItem1Listener() {
                                    //重命名
                                    if ("0".equals(adminFlag)) {

                                    } else {
                                        if ("0".equals(expiration)) {

                                        } else {
                                            renameFolderOrFile(folderOrFileBean, "1");
                                            cloudDiskManagerDialog.dismiss();
                                        }

                                    }
                                }

                                @Override
                                public void dialogClickItem2Listener() {
                                    // For non-admins the tap starts nothing and leaves the menu
                                    // open.
                                    if ("0".equals(adminFlag)) {
                                        //不是管理员，就不能重命名和删除
                                    } else {
                                        cloudDiskManagerDialog.dismiss();
                                        //删除警告
                                        CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                                        cloudDiskWarnDialog.setContent("请确认操作");
                                        cloudDiskWarnDialog.setConfirmText("删除");
                                        cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                            @Override
                                            public void dialogClickConfirmListener() {
                                                deleteFolderOrFileBean = folderOrFileBean;
                                                deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                                            }

                                            @Override
                                            public void dialogClickCloseListener() {

                                            }
                                        });
                                    }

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
                        }
                    }
                } else {
                    //我的网盘和团队或者企业网盘操作展现不一样
                    if (isMineDisk) {
                        // Built with 3 and given three texts: send, upload to a team or enterprise
                        // disk, and delete. On the personal disk none of them is
                        // permission-checked.
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 3, folderOrFileBean.getName());
                        cloudDiskManagerDialog.setText1("发送");
                        cloudDiskManagerDialog.setText2("上传至团队/企业盯盘");
                        cloudDiskManagerDialog.setText3("删除");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickItem1Listener() {
                                //发送
                                sendFolderOrFileBean = folderOrFileBean;
                                // Request code 10 routes the picker's answer to the send branch of
                                // onActivityResult, which reads sendFolderOrFileBean saved just
                                // above.
                                Intent intent = new Intent(mContext, SelOneActivity.class);
                                startActivityForResult(intent, 10);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem2Listener() {
                                //上传至网盘
                                Intent intent = new Intent(SearchDiskFileActivity.this, UploadDiskCatalogActivity.class);
                                // hasMine false plus the file's id, name, size and object key
                                // describe the file to copy. Nothing is awaited back from
                                // UploadDiskCatalogActivity.
                                intent.putExtra("hasMine", false);
                                intent.putExtra("fileId", folderOrFileBean.getId());
                                intent.putExtra("fileName", folderOrFileBean.getName());
                                intent.putExtra("fileSize", folderOrFileBean.getSizeLong());
                                intent.putExtra("fileObjectKey", folderOrFileBean.getObjectkey());
                                startActivity(intent);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem3Listener() {
                                cloudDiskManagerDialog.dismiss();
                                //删除警告
                                CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                                cloudDiskWarnDialog.setContent("请确认操作");
                                cloudDiskWarnDialog.setConfirmText("删除");
                                cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickConfirmListener() {
                                        deleteFolderOrFileBean = folderOrFileBean;
                                        deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                                    }

                                    @Override
                                    public void dialogClickCloseListener() {

                                    }
                                });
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
                        // Shared-disk files get send and delete only. Send is always active, and
                        // delete depends on admin rights or ownership.
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 2, folderOrFileBean.getName());
                        cloudDiskManagerDialog.setText1("发送");
                        cloudDiskManagerDialog.setText2("删除");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);

                        // Non-admins may delete only their own files. For example, current user id
                        // "42" with uid "42" gives gray44, while uid "7" gives grayAA. Admins
                        // always get gray44.
                        if ("0".equals(adminFlag)) {
                            if (getCurrentUser().getId().equals(folderOrFileBean.getUid())) {
                                cloudDiskManagerDialog.setText2Color(R.color.gray44);
                            } else {
                                cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                            }
                        } else {
                            cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        }

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickItem1Listener() {
                                //发送
                                sendFolderOrFileBean = folderOrFileBean;
                                Intent intent = new Intent(mContext, SelOneActivity.class);
                                startActivityForResult(intent, 10);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickItem2Listener() {
                                // Same ownership check as the colour above. A non-owning non-admin
                                // returns early with the menu still open, while owners and admins
                                // go on to the confirmation dialog.
                                if ("0".equals(adminFlag)) {
                                    if (getCurrentUser().getId().equals(folderOrFileBean.getUid())) {
                                        //删除警告
                                    } else {
                                        //不是自己的文件不能删除
                                        return;
                                    }
                                }
                                cloudDiskManagerDialog.dismiss();
                                //删除警告
                                CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                                cloudDiskWarnDialog.setContent("请确认操作");
                                cloudDiskWarnDialog.setConfirmText("删除");
                                cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickConfirmListener() {
                                        deleteFolderOrFileBean = folderOrFileBean;
                                        deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                                    }

                                    @Override
                                    public void dialogClickCloseListener() {

                                    }
                                });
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
                    }
                }
            }

            @Override
            public void clickItemListener(int position) {
                //点击item该干啥干啥
                FolderOrFileBean folderOrFileBean = folderOrFileBeans.get(position);
                // Opens by type: "1" replaces this screen with the folder's detail view, "0" hands
                // the file to FileTransferManager, and "2" opens a web page. Any other type is
                // ignored.
                if ("1".equals(folderOrFileBean.getType())) {
                    Intent intentActive = new Intent(SearchDiskFileActivity.this, DingCloudDiskDetailsActivity.class);
                    intentActive.putExtra("diskName", folderOrFileBean.getName());
                    // Capacity, used, expiration and end date are sent as zero or empty strings.
                    // Only the name, ids, disk kind and flags come from real state.
                    intentActive.putExtra("capacity", 0);
                    intentActive.putExtra("used", 0);
                    intentActive.putExtra("expiration", "");
                    intentActive.putExtra("end_data", "");
                    intentActive.putExtra("diskId", diskId);
                    intentActive.putExtra("folderId", folderOrFileBean.getId());
                    intentActive.putExtra("diskType", diskType);
                    intentActive.putExtra("adminFlag", adminFlag);
                    intentActive.putExtra("isMineDisk", isMineDisk);
                    intentActive.putExtra("isCollectionDepot", isCollectionDepot);
                    startActivity(intentActive);
                    // finish() removes this search screen from the back stack, so leaving the
                    // folder view does not return here.
                    SearchDiskFileActivity.this.finish();
                    rightInLeftOut();
                } else if ("0".equals(folderOrFileBean.getType())) {
                    // The path is a fixed base address followed by the object key; for example,
                    // key "a/b.pdf" is appended directly after the base.
                    String path = "https://files.example/" + folderOrFileBean.getObjectkey();
                    log_i("----------------------------web_path:" + path);
                    // Passes the path, the display name, getSizeLong and the current user id, with
                    // the other two arguments null.
                    FileTransferManager.openFileInfo(SearchDiskFileActivity.this, path, null, folderOrFileBean.getName(), folderOrFileBean.getSizeLong(), null, getCurrentUser().getId());
                } else if ("2".equals(folderOrFileBean.getType())) {
                    Intent intentArticle = new Intent(mContext, ActiveWebActivity.class);
                    // For type "2" the object key holds the page address itself, and the title
                    // comes from getTitle rather than getName.
                    intentArticle.putExtra("weburl", folderOrFileBean.getObjectkey());
                    intentArticle.putExtra("title", folderOrFileBean.getTitle());
                    startActivity(intentArticle);
                }
            }
        });
    }

    /**
     * Sends the old name, the item id as renameFolderId, the parent id as folderId, and the disk
     * kind and id. type is passed through unchanged; every caller here passes "1".
     */
    private void renameFolderOrFile(FolderOrFileBean folderOrFileBean, String type) {
        Intent intentDir = new Intent(this, FolderReNameActivity.class);
        intentDir.putExtra("oldName", folderOrFileBean.getName());
        intentDir.putExtra("renameFolderId", folderOrFileBean.getId());
        intentDir.putExtra("folderId", folderOrFileBean.getParent_id());
        intentDir.putExtra("diskType", diskType);
        intentDir.putExtra("diskId", diskId);
        intentDir.putExtra("type", type);
        startActivityForResult(intentDir, RENAME_FOLDER);
    }

    /**
     * Posts the keyword to recycleSearch (request id 720) in recycle mode, or to fuzzySearchv2
     * (524) otherwise. Both parse into BaseResult, and the replies are handled by id in
     * callBackForServerData.
     */
    private void searchDiskFile(String keyword) {
        String url = "";
        if (isCollectionDepot) {
            url = "https://clouddisk.example/app/dingpan/recycleSearch";
        } else {
            url = "https://clouddisk.example/app/dingpan/fuzzySearchv2";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        // A folder id of "-2" is sent as "0": folderId "-2" gives parent_id "0", while "15" is
        // sent unchanged.
        params.put("parent_id", "-2".equals(folderId) ? "0" : folderId);
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        params.put("keywords", keyword);
        HttpRequest request;
        if (isCollectionDepot) {
            request = new HttpRequest(720, url, params) {
                @Override
                public BaseResult parse(JSONObject resp) throws
                        DataParseException {
                    return new BaseResult(resp);
                }
            };
        } else {
            request = new HttpRequest(524, url, params) {
                @Override
                public BaseResult parse(JSONObject resp) throws
                        DataParseException {
                    return new BaseResult(resp);
                }
            };
        }
        // The progress dialog for ids 524 and 720 is shown in callBeforeDataBack and removed in
        // callAfterDataBack.
        getDataFromServer(request);
    }

    /**
     * Asks the server to restore a recycled item under parentId. parent_id is sent without the
     * "-2" mapping, no request-to-bean entry is kept, and the 719 reply removes
     * deleteFolderOrFileBean.
     */
    private void recover(String parentId, String fileId) {
        String url = "https://clouddisk.example/app/dingpan/recover";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("parent_id", parentId);
        params.put("file_id", fileId);
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        HttpRequest request = new HttpRequest(719, url, params) {
            @Override
            public BaseResult parse(JSONObject resp) throws
                    DataParseException {
                return new BaseResult(resp);
            }
        };
        getDataFromServer(request);
    }

    private void deleteFile(String parentId, String fileId) {
        String url = "";
        // Recycle mode, or diskType "0", uses the delete endpoint; every other case moves the item
        // to the recycle list. For example, diskType "1" outside recycle mode calls addRecycle.
        if (isCollectionDepot || "0".equals(diskType)) {
            url = "https://clouddisk.example/app/dingpan/delete";
        } else {
            url = "https://clouddisk.example/app/dingpan/addRecycle";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("file_id", fileId);
        // Same "-2" to "0" mapping as the search: parentId "-2" is sent as "0", and any other
        // value is sent as is.
        params.put("parent_id", "-2".equals(parentId) ? "0" : parentId);
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        HttpRequest request;
        // Same condition as the URL choice, so 494 always pairs with delete and 716 with
        // addRecycle. Both replies are handled alike.
        if (isCollectionDepot || "0".equals(diskType)) {
            request = new HttpRequest(494, url, params) {
                @Override
                public BaseResult parse(JSONObject resp) throws
                        DataParseException {
                    return new BaseResult(resp);
                }
            };
        } else {
            request = new HttpRequest(716, url, params) {
                @Override
                public BaseResult parse(JSONObject resp) throws
                        DataParseException {
                    return new BaseResult(resp);
                }
            };
        }
        // Saved before sending, so the reply removes the bean confirmed for this request even if
        // deleteFolderOrFileBean has since been set by another delete.
        pendingDeletes.put(request, deleteFolderOrFileBean);
        getDataFromServer(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful rename repeats the last search with the stored keyword so the new name
        // shows, then posts EventBusBean("3").
        if (requestCode == RENAME_FOLDER && resultCode == RESULT_OK) {
            searchDiskFile(keyword);
            EventBus.getDefault().post(new EventBusBean("3"));
        } else if (requestCode == 10 && data != null) { // 接收人已经选好
            Group group = data.getParcelableExtra("selgroup");
            SimpleUser user = data.getParcelableExtra("seluser");
            if (user != null) {
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation")
                        .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                        .appendQueryParameter("targetId", user.getClient_id())//聊天窗口的id，单聊为聊天用户id，群聊为群id
                        .appendQueryParameter("title", user.getNickname())//聊天窗口的Title
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // Sending needs an object key and a size above zero. For example, a size of 0
                // shows the not-supported toast and opens no chat.
                if (sendFolderOrFileBean.getObjectkey() != null && sendFolderOrFileBean.getSizeLong() > 0) {
                    intent.putExtra("sendFileObjectKey", sendFolderOrFileBean.getObjectkey());
                    intent.putExtra("sendFileId", sendFolderOrFileBean.getId());
                    intent.putExtra("sendFileSize", sendFolderOrFileBean.getSizeLong());
                    intent.putExtra("sendFileName", sendFolderOrFileBean.getName());
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mContext, "所选文件暂不支持发送");
                }
            }
            // Checked separately from user, so if both extras were present two conversations would
            // be started.
            if (group != null) {
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation")
                        .appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", group.getGroup_id())//聊天窗口的id，单聊为聊天用户id，群聊为群id
                        .appendQueryParameter("title", group.getNickname())//聊天窗口的Title
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                if (sendFolderOrFileBean.getObjectkey() != null && sendFolderOrFileBean.getSizeLong() > 0) {
                    intent.putExtra("sendFileObjectKey", sendFolderOrFileBean.getObjectkey());
                    intent.putExtra("sendFileId", sendFolderOrFileBean.getId());
                    intent.putExtra("sendFileSize", sendFolderOrFileBean.getSizeLong());
                    intent.putExtra("sendFileName", sendFolderOrFileBean.getName());
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mContext, "所选文件暂不支持发送");
                }
            }
        }
    }

    @Override
    protected void findView() {
        // Binds every view the other methods use. onCreate, initRv, setListener and the reply
        // handler all dereference these fields.
        searchDiskFileEt = (EditText) findViewById(R.id.searchDiskFileEt);
        searchDiskFileDeleteIv = (ImageView) findViewById(R.id.searchDiskFileDeleteIv);
        searchDiskFileCancelTv = (TextView) findViewById(R.id.searchDiskFileCancelTv);
        searchDiskFileRv = (RecyclerView) findViewById(R.id.searchDiskFileRv);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras() {
        // Missing string extras stay null. Both booleans default to false, which gives a shared,
        // non-recycle disk.
        diskId = mIntent.getStringExtra("diskId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        adminFlag = mIntent.getStringExtra("adminFlag");
        expiration = mIntent.getStringExtra("expiration");
        isMineDisk = mIntent.getBooleanExtra("isMineDisk", false);
        isCollectionDepot = mIntent.getBooleanExtra("isCollectionDepot", false);
    }

    @Override
    protected void setListener() {
        // The cancel text closes the screen, and the clear icon empties the query, which in turn
        // fires afterTextChanged.
        searchDiskFileCancelTv.setOnClickListener(this);
        searchDiskFileDeleteIv.setOnClickListener(this);
        searchDiskFileEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search and is consumed with true.
                // Other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 点击搜索
                    goSearch();
                    return true;
                }
                return false;
            }
        });

        searchDiskFileEt.addTextChangedListener(new TextWatcherImp() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon, empty view and list but keeps
                // folderOrFileBeans. Typing again only shows the clear icon; results reappear with
                // the next search reply.
                if (TextUtils.isEmpty(searchDiskFileEt.getText().toString().toString())) {
                    searchDiskFileDeleteIv.setVisibility(View.GONE);
                    empty_layout.setVisibility(View.GONE);
                    searchDiskFileRv.setVisibility(View.GONE);
                } else {
                    searchDiskFileDeleteIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Cancel finishes the activity, and the clear icon only empties the field.
        if (view == searchDiskFileCancelTv) {
            finish();
        } else if (view == searchDiskFileDeleteIv) {
            searchDiskFileEt.setText("");
        }
    }

    /**
     * Trims the input, stores it in keyword and searches; for example, "  report " searches
     * "report". Whitespace-only input trims to empty, shows a toast and sends nothing, and keyword
     * is then "".
     */
    private void goSearch() {
        String searchText = searchDiskFileEt.getText().toString().trim();
        keyword = searchText;
        if (TextUtils.isEmpty(searchText)) {
            ToastUtil.showToast(this, "请输入搜索内容！");
            return;
        }
        searchDiskFile(searchText);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Search and restore show a progress dialog. Deletes (494, 716) run without one.
        switch (request.getId()) {
            case 524:
            case 720:
                showProgressDialog("正在搜索");
                break;

            case 719:
                showProgressDialog("正在恢复");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Cancels the dialog only for the ids that showed one in callBeforeDataBack.
        switch (request.getId()) {
            case 524:
            case 720:
            case 719:
                cancelProgressDialog();
                break;
        }

    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        // Routes replies by the id given when each HttpRequest was built.
        switch (request.getId()) {
            case 524:
            case 720:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A nonzero errcode is ignored, and the screen keeps its current state.
                    if (jsonObject.getInt("errcode") == 0) {
                        // A data field that is JSON null, or whose string isNull accepts, leaves
                        // the previous results and visibility untouched.
                        if (jsonObject.isNull("data") || isNull(jsonObject.getString("data"))) {

                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int jsonArrayLength = jsonArray.length();
                            // The list is cleared only once a result array is present, then
                            // refilled in server order.
                            folderOrFileBeans.clear();
                            for (int i = 0; i < jsonArrayLength; i++) {
                                JSONObject child = jsonArray.getJSONObject(i);
                                // The bean constructor may throw DataParseException, which is
                                // caught below. Beans added before the failure stay in the list,
                                // but the adapter is not given the new data.
                                FolderOrFileBean folderOrFileBean = new FolderOrFileBean(child);
                                folderOrFileBeans.add(folderOrFileBean);
                            }
                            // An empty array shows empty_layout instead of the list and leaves the
                            // adapter's data as it was.
                            if (folderOrFileBeans.size() <= 0) {
                                empty_layout.setVisibility(View.VISIBLE);
                                searchDiskFileRv.setVisibility(View.GONE);
                            } else {
                                empty_layout.setVisibility(View.GONE);
                                searchDiskFileRv.setVisibility(View.VISIBLE);
                                searchDiskFileRvAdapter.setDatas(folderOrFileBeans, keyword);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DataParseException e) {
                    e.printStackTrace();
                }
                break;

            case 494:
            case 716:
                // Removed before parsing, so the map entry goes away whether the reply succeeds,
                // reports an error or fails to parse.
                FolderOrFileBean deletedBean = pendingDeletes.remove(request);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("errcode") == 0) {
                        // Removes the item saved for this request when the delete was confirmed.
                        folderOrFileBeans.remove(deletedBean);
                        // ArrayList.remove matches by equals. A null or absent bean leaves the
                        // list unchanged, but the adapter is still refreshed.
                        searchDiskFileRvAdapter.notifyDataSetChanged();

                        // Posted only after the local list is updated, and only on errcode 0.
                        EventBus.getDefault().post(new EventBusBean("3"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 719:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("errcode") == 0) {
                        // Removes whatever deleteFolderOrFileBean holds when the reply arrives.
                        // That is the restored item unless a delete was confirmed in between.
                        folderOrFileBeans.remove(deleteFolderOrFileBean);
                        searchDiskFileRvAdapter.notifyDataSetChanged();

                        EventBus.getDefault().post(new EventBusBean("3"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Left empty; all reply handling is in callBackForServerData.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult obj) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult obj) {

    }

    /**
     * Both key hooks return false, with no extra handling in this screen.
     */
    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
