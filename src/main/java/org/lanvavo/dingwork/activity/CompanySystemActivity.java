/*
 * This activity shows a work group's rule pictures in a pull-to-refresh list and lets the user
 * search, view, add and delete them. The list request (id 329) fills ruleImages, and fillFilesList
 * hands that list to the adapter and broadcasts the count. The search box filters ruleImages into
 * searchList, and row clicks and long clicks read their position through searchList, which is
 * refilled from ruleImages whenever no search is active. Adding runs from a name input to the
 * picture picker, then onActivityResult, dealImages, editImage, the OSS upload and add_rules (id
 * 328), whose success reloads the list. Deleting runs from a long press through a permission check
 * and a confirm dialog to remove_rules (id 350), whose reply also removes the row locally.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photo.PhotosActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanySysAdapter;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.RuleImage;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CompanySystemActivity extends BaseCompatActivity {

    private TextView title;
    private ImageButton back;
    private ImageButton right;
    /**
     * Container of the list; it is hidden while the rule name input is shown and restored when the
     * input closes.
     */
    private View showlistlay;
    private Group groupinfo;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    private TextView emptyView;
    private View emptyLayoutView;
    private EditText exittxt;
    private View sendstatuslay;
    private ImageView sendstatusimg;
    private TextView sendstatustxt;
    private AlertDialog dlg;
    /**
     * Work group id from the launching intent; it is sent as workgroup_id in the list and add
     * requests and in the count broadcast.
     */
    private String groupid;
    /**
     * Role string checked with BaseUtil.isManager; managers may delete any rule, and other users
     * only rules they posted.
     */
    private String role;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private CompanySysAdapter fileAdapter;
    private RuleImage selFile;
    private ArrayList<RuleImage> allFilesList = new ArrayList<RuleImage>();
    private ArrayList<RuleImage> searchFilesList = new ArrayList<RuleImage>();
    /**
     * True while the search text is non-empty; it decides whether row positions index the filtered
     * searchList or a searchList refilled from ruleImages.
     */
    private boolean isSearchStatus = false;
    /**
     * Runs the delayed task that hides the upload status banner after a successful add.
     */
    private Handler mHandler = new Handler();
    private boolean fileCanDelete = false;
    /**
     * Image views from the adapter, taken in the same order as searchList so each view pairs with
     * the rule at the same index for the viewer animation.
     */
    private ArrayList<ImageView> allImageView = new ArrayList<ImageView>();
    /**
     * List the adapter shows after a search or a delete; click and long-click positions are looked
     * up in it.
     */
    private ArrayList<RuleImage> searchList = new ArrayList<RuleImage>();
    /**
     * Position of the last long-pressed row, -1 until the first long press; the delete reply reads
     * it to remove the same row locally.
     */
    private int delPosition = -1;

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        showlistlay = findViewById(R.id.showlistlay);
        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);//进度
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        emptyView = (TextView)findViewById(R.id.emptyview);
        emptyLayoutView = (View)findViewById(R.id.empty_layout);
        // The empty layout is the default empty view; SearchDataChange swaps in the no-match text
        // when a search finds nothing.
        mRecyclerView.setEmptyView(emptyLayoutView);
        exittxt = (EditText) findViewById(R.id.exittxt);
        sendstatuslay = (View) findViewById(R.id.sendstatuslay);
        sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
        sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);
        // The name input views are looked up here too, although their fields are declared further
        // down.
        inputlayout = (View)findViewById(R.id.inputlayout);
        inputname = (EditText)findViewById(R.id.inputname);
        nextstep = (TextView)findViewById(R.id.nextstep);
    }

    @Override
    protected void getExras() {
        // Reads the group object, the group id and the role under the keys "groupinfo", "groupid"
        // and "role".
        groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
        groupid = mIntent.getStringExtra("groupid");
        role = mIntent.getStringExtra("role");
    }

    /**
     * No request has a case here, so nothing runs before a response is handled.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void setListener() {
        title.setText("制度");
        right.setImageResource(R.drawable.chat_add);
        // Loading more is turned off because the whole list comes back from one request; there is
        // no paging.
        mRecyclerView.setLoadingMoreEnabled(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the name input is open, back closes it and restores the list and title;
                // otherwise the activity finishes. onKeyBack does the same for the hardware key.
                if(inputlayout.getVisibility() == View.VISIBLE) {
                    inputlayout.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                    showlistlay.setVisibility(View.VISIBLE);
                    title.setText("制度");
                }else {
                    finish();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenGroupAddFileBtnClick();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Pulling down sends the list request again; onLoadMore only ends the indicator, since
        // loading more is disabled.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getRulesList();
            }

            @Override
            public void onLoadMore() {
                mRecyclerView.loadmoreComplete();
            }
        });
        nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The name is trimmed first, so a name of only spaces is rejected with a toast and
               // the picker opens only for a name that isNull accepts.
               String namestr = inputname.getText().toString().trim();
                if(isNull(namestr)){
                    ToastUtil.showToast(mContext,"请输入制度名称！");
                }else {
                    showPopupMenu();
                }
            }
        });

        exittxt.addTextChangedListener(watcher);
        // The search bar starts collapsed to zero size; fillFilesList gives it its full height
        // once at least one rule exists.
        findViewById(R.id.app_bar).setLayoutParams(new CoordinatorLayout.LayoutParams(0, 0));
    }

    /**
     * Filters the list on every change of the search text; the before and after hooks do nothing.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            SearchDataChange(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Matches by String.contains on the title or the poster nickname, so the match is case
     * sensitive. Empty text matches every rule and clears isSearchStatus. Example: titles "Leave"
     * and "Travel" with text "Lea" leave only the first in searchList. It needs ruleImages and
     * fileAdapter, both set by the first list response.
     */
    private void SearchDataChange(String str) {
        //搜索关键字是否为空
        if (str.isEmpty()) {
            isSearchStatus = false;
        } else {
            isSearchStatus = true;
        }

        searchList.clear();
        for (int i = 0; i < ruleImages.size(); i++) {
            RuleImage file = ruleImages.get(i);
            String name = file.getTitle();
            String extra = file.getUserNick();
            if (name.contains(str) || extra.contains(str)) {
                searchList.add(file);
            }
        }

        // With no match, the "no search content" text replaces the empty layout as the list's
        // empty view. With matches, the empty layout is restored. Either way the adapter shows
        // searchList.
        if (searchList.size() == 0) {
            emptyView.setText(R.string.nosearch_content);
            mRecyclerView.setEmptyView(emptyView);
            emptyLayoutView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setEmptyView(emptyLayoutView);
            emptyView.setVisibility(View.GONE);
        }
        fileAdapter.setFilesList(searchList);
        fileAdapter.notifyDataSetChanged();


    }

    private View inputlayout;
    private EditText inputname;
    private TextView nextstep;

    // 打开图片选择页
    private void showPopupMenu() {
        Intent intent = new Intent(mappContext, PhotosActivity.class);
        intent.putExtra("maxselnum",1);
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Builds one ImageInfos per shown row, pairing image view i with the image string of
     * searchList entry i, then opens the viewer at the tapped position. Without a search,
     * searchList is first refilled from ruleImages so its indexes match the rows.
     */
    private void setSelFile(int position) {

        if (!isSearchStatus) {
            searchList.clear();
            searchList.addAll(ruleImages);
        }

        imageInfoses.clear();
        allImageView = fileAdapter.getAllImageView();
        for (int i = 0; i < searchList.size(); i++) {
            ImageInfos imageInfos = getImageInfos(allImageView.get(i), searchList.get(i).getImage_str(), "");
            imageInfoses.add(imageInfos);
        }
        startToShowPicAnimationActivity(position, imageInfoses);
    }

    /**
     * Reused between openings; setSelFile clears it before filling it again.
     */
    ArrayList<ImageInfos> imageInfoses = new ArrayList<ImageInfos>();

    /**
     * Returns true so the long press is consumed and the row's click listener does not run as
     * well.
     */
    @SuppressWarnings("unchecked")
    private boolean doWhenFileItemLongClick(View v, final int position) {

        // The position is recorded before the dialog opens, because the delete reply uses it after
        // the dialog is gone.
        delPosition = position;
        if (!isSearchStatus) {
            searchList.clear();
            searchList.addAll(ruleImages);
        }

        final String fileId = searchList.get(position).getId();
        // 是否是管理员
        if (!BaseUtil.isManager(role)) {
            // 获取自己
            String id = getCurrentUser().getId();
            // A non-manager may delete a rule only when its postUID equals the current user's id;
            // otherwise a dialog reports the missing permission.
            if (searchList.get(position).getPostUID().equals(id)) {
                listdialog(fileId);
            } else {
                showAskDialog("没有权限删除该文件");
            }

        } else {
            listdialog(fileId);
        }

        return true;
    }

    // 添加按钮点击时显示制度名称输入
    private void doWhenGroupAddFileBtnClick() {
        right.setVisibility(View.INVISIBLE);
        inputlayout.setVisibility(View.VISIBLE);
        showlistlay.setVisibility(View.GONE);
        title.setText("设置制度名称");
    }

    /**
     * Null until the first list response; each response replaces it with the new list.
     */
    ArrayList<RuleImage> ruleImages;

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 329:
                // Ends the pull-to-refresh indicator. The adapter then gets the new ruleImages
                // list directly, not a copy, or its matches while a search is on.
                mRecyclerView.refreshSuccess();
                progressbar.setVisibility(View.GONE);
                // The unchecked cast relies on getRulesList parsing its reply into an MResult of
                // RuleImage.
                MResult<RuleImage> mResult = (MResult<RuleImage>) result;
                ruleImages = mResult.getObjects();
                fillFilesList();
                break;
            case 350:
                progressbar.setVisibility(View.GONE);

                // Without a search, positions index the full list, so the rule is removed from
                // ruleImages by index. During a search, the rule is removed from ruleImages as an
                // object and from searchList by index. Example: two matches and position 1 deleted
                // leaves one match; if none remain, every rule is shown again.
                if (!isSearchStatus) {
                    //非搜索状态
                    if (delPosition != -1)
                        ruleImages.remove(delPosition);
                    searchList.clear();
                    searchList.addAll(ruleImages);
                } else {
                    //搜索状态
                    if (delPosition != -1) {
                        RuleImage ruleImage = searchList.get(delPosition);
                        ruleImages.remove(ruleImage);//（删除全局中的个体）
                        searchList.remove(delPosition);
                        if (searchList.size() == 0) {
                            searchList.clear();
                            searchList.addAll(ruleImages);
                        }
                    }

                }

                fileAdapter.setFilesList(searchList);
                fileAdapter.notifyDataSetChanged();
                break;
            case 328:
                // Shows the success banner, which hides itself after 1500 ms, then reloads so the
                // new rule appears.
                setSendingStatus("success");
                ToastUtil.showToast(mContext,"添加成功！");
                getRulesList();
                break;
        }

    }


    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 328:

                break;
        }
    }


    /**
     * The first call creates the adapter with both row listeners; later calls only give it the new
     * list.
     */
    private void fillFilesList() {
        if (fileAdapter == null) {
            fileAdapter = new CompanySysAdapter(this, itemClicklistener,itemLongClickListener);
            fileAdapter.setFilesList(ruleImages);
            mRecyclerView.setAdapter(fileAdapter);
        } else {
            fileAdapter.setFilesList(ruleImages);
            fileAdapter.notifyDataSetChanged();
        }
        // While a search is on, the new list is filtered again, so the rows shown and the clicks
        // index the same searchList.
        if (isSearchStatus) {
            SearchDataChange(exittxt.getText().toString());
        }

        // The search bar is shown only when there are rules; its height comes from the
        // search_lay_h dimension.
        if(ruleImages.isEmpty()){
            findViewById(R.id.app_bar).setLayoutParams(new CoordinatorLayout.LayoutParams(0, 0));
        }else {
            findViewById(R.id.app_bar).setLayoutParams(new CoordinatorLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_lay_h)));
        }
        // Every list load ends by broadcasting the current rule count.
        send_depart_num();
    }

    /**
     * Sends a local broadcast with action rulenum carrying the rule count and the group id; the
     * count is 0 while ruleImages is still null.
     */
    private void send_depart_num(){
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.company.rulenum");
        int ss=0;
        if(ruleImages!=null)ss=ruleImages.size();
        intent.putExtra("num", ss);
        intent.putExtra("workgroup_id", groupid);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }


    /**
     * The row position is the Integer stored on the row view under the tag key R.id.index.
     */
    View.OnClickListener itemClicklistener = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.index);
            doWhenFileItemClick(v, position);
        }
    };
    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag(R.id.index);
            return doWhenFileItemLongClick(v, position);
        }
    };

    /**
     * A tap opens the picture viewer at that row.
     */
    private void doWhenFileItemClick(View v, int position) {

        setSelFile(position);
    }


    /**
     * Shows the progress bar and posts token, rules_id and v to remove_rules; id 350 routes the
     * reply to the delete case in callBackForServerSucess.
     */
    private void doWhenFileDeleteClick(String fid) {
        progressbar.setVisibility(View.VISIBLE);
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=remove_rules");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("rules_id", fid);
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(350, url, params) {
            @Override
            public Object parse(JSONObject json)
                    throws DataParseException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }


    /**
     * Request code tying the picker's reply to the add flow.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case PIC_SEL_REQUEST_CODE:
                right.setVisibility(View.VISIBLE);
                inputlayout.setVisibility(View.GONE);
                showlistlay.setVisibility(View.VISIBLE);
                title.setText("制度");

                boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
                ArrayList<Uri> result = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                dealImages(result, sendOrigin);
                break;

            default:
                break;
        }
    }

    /**
     * Each URI becomes a file path: a file scheme gives its path directly, and any other scheme is
     * looked up in the MediaStore DATA column. A null or empty list does nothing.
     */
    private void dealImages(List<Uri> uris, boolean sendOrigin) {
        if (uris == null || uris.size() == 0)
            return;
        for (Uri uri : uris) {
            String filePath = "";
            if (uri.getScheme().startsWith("file")) {
                filePath = uri.getEncodedPath();
                editImage(filePath, sendOrigin);
            } else {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
                cursor.close();
                editImage(filePath, sendOrigin);
            }

        }
    }

    /**
     * Path of the last file handed to the upload; the upload success callback reads it to measure
     * the file size.
     */
    String tempPath;
    /**
     * With sendOrigin the original file is uploaded; otherwise the path of a scaled copy from
     * ImageUtils.getScaledImage is uploaded.
     */
    private void editImage(String filePath, boolean sendOrigin) {
        if (sendOrigin) {
            tempPath = filePath;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, filePath);//压缩图片
        }
        sendOssFile_reply_img(tempPath);
    }

    /**
     * Without network it only shows a toast. Otherwise the file is uploaded under the "rules/"
     * prefix, and on success the object key, the file size and the name typed at that moment are
     * sent to add_rules.
     */
    private void sendOssFile_reply_img(final String imageUrl) {
        if (!hasNetWork()) {
            ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
            return;
        }
        showProgressDialog(R.string.uploading);
        sendFileToOss("rules/", imageUrl, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log_w("send file ok");
                cancelProgressDialog();
                String img_url = request.getObjectKey();
                FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://" + tempPath));
                long size = fileMessage.getSize();
                String name  = inputname.getText().toString();
                addCompanyRules(name,img_url,size);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                cancelProgressDialog();
                // The toast is posted with runOnUiThread so it is shown from the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    log_w("clientExcepion =" + clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    // 服务异常
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }

    /**
     * description：删除文件的dialog
     */
    protected void listdialog(final String id) {
        // The dlg field is shared with showAskDialog, so it always holds the most recently opened
        // dialog.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style); // 添加动画
        window.setContentView(R.layout.dialog_my2);
        // 为按钮添加事件
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("确定删除该制度？");
        TextView btnoksure = (TextView) window.findViewById(R.id.cancel);
        btnoksure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView btncancel = (TextView) window.findViewById(R.id.ok);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                doWhenFileDeleteClick(id);
            }
        });
    }

    /**
     * Hides the status banner; setSendingStatus posts it 1500 ms after a success.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setSendingStatus("");
        }
    };

    /**
     * "fail", "sending" and "success" each style and show the banner; any other value, including
     * an empty string, hides it. Only "success" schedules the automatic hide.
     */
    private void setSendingStatus(String status) {
        if ("fail".equals(status)) {
            sendstatuslay.setBackgroundColor(0xffffadad);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
            sendstatusimg.setVisibility(View.VISIBLE);
            sendstatustxt.setText("上传失败");
        } else if ("sending".equals(status)) {
            sendstatuslay.setBackgroundColor(0xffff9310);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setVisibility(View.GONE);
            sendstatustxt.setText("上传文件...");
        } else if ("success".equals(status)) {
            sendstatuslay.setBackgroundColor(0xff12b594);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
            sendstatusimg.setVisibility(View.VISIBLE);
            sendstatustxt.setText("上传成功");
            mHandler.postDelayed(runnable, 1500);
        } else {
            sendstatuslay.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onKeyBack() {
        if(inputlayout.getVisibility() == View.VISIBLE) {
            inputlayout.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
            showlistlay.setVisibility(View.VISIBLE);
            title.setText("制度");
        }else {
            finish();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        log_w("onDestroy  ---");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companysystem);

        getRulesList();

        mFilter = new IntentFilter("org.lanvavo.dingwork.update_workgroup_rules");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    /**
     * Reloads when the broadcast carries a workgroup_id that isNull accepts; the id is not
     * compared with groupid, so an update for any group reloads this list.
     */
    private void handleEvent(Intent event) {
        if ("org.lanvavo.dingwork.update_workgroup_rules".equals(event.getAction())) {
            String groupId = event.getStringExtra("workgroup_id");
            if(!isNull(groupId)) {
                getRulesList();
            }
        }}

    /**
     * Posts token, workgroup_id and v to get_rules_list under id 329, and each returned item is
     * parsed into a RuleImage.
     */
    public void getRulesList() {
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_rules_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", groupid);
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(329, url, params) {
            @Override
            public Object parse(JSONObject json)
                    throws DataParseException {
                return new MResult<RuleImage>(json) {
                    @Override
                    public RuleImage parse(JSONObject json)
                            throws DataParseException {
                        return new RuleImage(json);
                    }
                };
            }
        });
    }

    /**
     * The size is sent as a decimal string, for example 20480 becomes "20480"; id 328 routes the
     * reply to the add case.
     */
    public void addCompanyRules(String title,String imgstr,long size) {
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_rules");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", groupid);
        params.put("title", title);
        params.put("images", imgstr);
        params.put("file_size", ""+size);
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(328, url, params) {
            @Override
            public Object parse(JSONObject json)
                    throws DataParseException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
        }
    }

    @Override
    public void showAskDialog(String msg) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style); // 添加动画
        window.setContentView(R.layout.dialog_ok);
        TextView m = (TextView) window.findViewById(R.id.msg);
        m.setText(msg);
        TextView b = (TextView) window.findViewById(R.id.ok);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
}
