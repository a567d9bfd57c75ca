/*
 * Shows the current group's approval types in a list that the user can manage: enable or disable
 * types, delete them, add new ones and open a type's process screen. getApprovalTypes sends the
 * user id and group id, stores the parsed list in approveTypes and either refreshes the adapter or
 * builds it through setListView. A status change goes through setApproveTypeStatus, and on success
 * it posts "event_approve_type_change" on RxBus. The subscriber registered in onCreate hears that
 * event and patches approveTypes in place, so edits made here and on other screens reach the list
 * the same way. Item taps and setting taps both arrive in onClick, which reads the ApproveType
 * from the view's tag.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.ApproveTypeAdapter;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.PopMenuItem;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rxbus.RxBus;
import org.lanvavo.dingwork.view.MenuAttendanceBottomView;

import rx.functions.Action1;

import com.brirobex.commonview.dialog.ConfirmDialog;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class ApproveTypeManagerActivity extends BaseCompatActivity implements
        View.OnClickListener {
    private TextView title;
    private ImageButton back, right;
    private ProgressBar progressbar;
    private RecyclerView recyclerView;
    private View emptytxt;
    private String entry, chat_targetId;
    private boolean fromgroup = false;
    private Group groupinfo;
    private SimpleUser user;
    private int chat_type, from;
    private ApproveTypeAdapter approveTypeAdapter;
    /**
     * Holds the last list from the server and is then edited in place by the event subscriber; the
     * adapter receives this same reference.
     */
    private List<ApproveType> approveTypes;
    /**
     * Set when a row's setting button is tapped and read later by setApproveTypeStatus and its
     * success callback, so the menu acts on the row tapped most recently.
     */
    private ApproveType sel_approveType;
    private View addimg;
    /**
     * Keeps the requested status so the success callback can apply it to sel_approveType and
     * choose the toast.
     */
    private String set_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_type_activity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager
                .setOrientation(LinearLayoutManager.VERTICAL);
        // recyclerView is assigned only in findView, so this line depends on the base class having
        // called findView by this point.
        recyclerView.setLayoutManager(linearLayoutManager);

        mRxManager.on("event_approve_type_change", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Patches the list for one changed type rather than reloading, unless no image can
                // be found for it.
                if (o instanceof ApproveType){
                    ApproveType changedApproveType = (ApproveType)o;
                    // Events from other screens may carry no image, so one is copied from an
                    // existing entry that shares the same a_id. This lookup matches on a_id, while
                    // the placement below matches on getId.
                    if (changedApproveType.getImg()==null){
                        for (ApproveType approveType : approveTypes) {
                            if (approveType.getA_id().equals(changedApproveType.getA_id())){
                                changedApproveType.setImg(approveType.getImg());
                            }
                        }
                    }
                    if (changedApproveType.getImg()==null){
                        // No entry with that a_id supplied an image, so the whole list is fetched
                        // again instead.
                        getApprovalTypes();
                    }else {
                        boolean hasIt = false;
                        int count = 0;
                        Iterator<ApproveType> it = approveTypes.iterator();
                        // count ends at the index of the match. For example, with ids [5, 7, 9]
                        // and a change for 7, count is 1 at the break; status "3" removes that
                        // entry, leaving [5, 9].
                        while (it.hasNext()){
                            ApproveType approveType = it.next();
                            if (approveType.getId().equals(changedApproveType.getId())) {
                                hasIt = true;
                                if ("3".equals(changedApproveType.getStatus())){
                                    it.remove();
                                }
                                break;
                            }
                            count++;
                        }
                        // A deleted entry has already been removed above, so it is not set back;
                        // an unmatched id is treated as new and put at the top.
                        if (hasIt) {
                            if (!"3".equals(changedApproveType.getStatus()))
                                approveTypes.set(count, changedApproveType);
                        } else {
                            approveTypes.add(0, changedApproveType);
                        }
                        // The adapter shares approveTypes, so notifying is enough; if the list was
                        // empty at first load no adapter exists yet, and setListView builds it.
                        if (approveTypeAdapter != null) {
                            approveTypeAdapter.notifyDataSetChanged();
                        } else {
                            setListView();
                        }
                    }
                }
            }
        });
        // The first load runs after the subscriber is registered, so events that arrive during the
        // request are still handled.
        getApprovalTypes();
    }

    private void getApprovalTypes(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", getCurrentUser().getId());
        // Every request here is scoped to the group passed in the "groupinfo" extra.
        map.put("tid",groupinfo.getGroup_id());
        getDataFromServer("https://approval.example/app/Adminsetting/index", map,
                new HttpCallback() {

                    @Override
                    public Object parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new NewResult(jsonObject,
                                ApproveType.class);
                    }

                    @Override
                    public void onSuccess(HttpRequest httpRequest,
                                          NetResponse netResponse) {
                        approveTypes = ((NewResult) netResponse)
                                .getDatas();
                        // An existing adapter is given the new list reference, because the
                        // response creates a new list object.
                        if (approveTypeAdapter != null) {
                            approveTypeAdapter.setApprovetypes(approveTypes);
                            approveTypeAdapter.notifyDataSetChanged();
                        } else {
                            setListView();
                        }
                        // The add button appears only after a successful load.
                        addimg.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onFailure(HttpRequest httpRequest,
                                          NetResponse netResponse) {
                        // Shows the message sent back by the server.
                        ToastUtil.showToast(mContext,
                                netResponse.getMsg());
                    }

                    @Override
                    public void onNetFailure(HttpRequest httpRequest) {
                        super.onNetFailure(httpRequest);
                    }

                    @Override
                    public void onBefore() {
                        progressbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter() {
                        progressbar.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * An adapter is created only for a non-empty list; otherwise the empty view is shown and the
     * adapter stays null, so a later load or event calls this again.
     */
    private void setListView() {
        if (approveTypes != null && approveTypes.size() != 0) {
            approveTypeAdapter = new ApproveTypeAdapter(mContext, approveTypes);
            approveTypeAdapter.setHasSetting(true);
            // This activity is the listener for both the setting button and the whole row, and
            // onClick tells them apart by view id.
            approveTypeAdapter.setSetting_clickListener(this);
            approveTypeAdapter.setItemclicklistener(this);
            recyclerView.setAdapter(approveTypeAdapter);
            emptytxt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptytxt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true marks the back key as handled after closing the screen.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptytxt = findViewById(R.id.emptytxt);
        addimg = findViewById(R.id.addimg);
    }

    @Override
    protected void getExras() {
        // groupinfo is required by every request and every launched screen; from falls back to 3
        // when the extra is absent.
        entry = mIntent.getStringExtra("entry");
        fromgroup = mIntent.getBooleanExtra("fromgroup", false);
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        user = mIntent.getParcelableExtra("user");
        chat_type = mIntent.getIntExtra("chat_type", 0);
        chat_targetId = mIntent.getStringExtra("chat_targetId");
        from = mIntent.getIntExtra("from", 3);
    }

    @Override
    protected void setListener() {
        right.setVisibility(View.GONE);
        back.setOnClickListener(this);
        addimg.setOnClickListener(this);
        title.setText("审批管理");
    }

    /**
     * The requests in this activity pass their own HttpCallback, so these base-class hooks have
     * nothing to do.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult baseResult) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;

            case R.id.addimg:
                // The group is forwarded so the add screen works on the same group.
                Intent addapprove = new Intent(mContext, ApproveTitleListActivity.class);
                addapprove.putExtra("groupinfo", groupinfo);
                startActivity(addapprove);
                break;
            case R.id.setting:
                // The tag must hold the row's ApproveType; it is kept for the menu action chosen
                // later.
                sel_approveType = (ApproveType) v.getTag();
                // Status "0" counts as enabled here, so the menu offers only disable; any other
                // status offers enable and delete.
                showMenus("0".equals(sel_approveType.getStatus()));
                break;
            case R.id.item_layout:
                ApproveType itemtype = (ApproveType) v.getTag();
                Intent intent_item = new Intent(mContext, ApproveProcessActivity.class);
                intent_item.putExtra("groupinfo",groupinfo);
                intent_item.putExtra("approveType",itemtype);
                startActivity(intent_item);
                break;
        }
    }

    /**
     * Builds the bottom menu from text labels; the chosen label comes back in the callback's
     * "typeTxt" field and is matched by doMenuAction.
     */
    private void showMenus(boolean pause){
        ArrayList<PopMenuItem> items = new ArrayList<PopMenuItem>();
        if (pause){
            items.add(new PopMenuItem("停用", "#444444"));
        }else {
            items.add(new PopMenuItem("启用", "#444444"));
            items.add(new PopMenuItem("删除", "#444444"));
        }

        MenuAttendanceBottomView menu = new MenuAttendanceBottomView(
                ApproveTypeManagerActivity.this, "", items);
        menu.setIsTurnOff("on");
        menu.setCancelColor(Color.DKGRAY);
        menu.setOnShareBtnClickListener(new MenuAttendanceBottomView.OnShareBtnClickListener() {
            @Override
            public void onShareBtnCLick(JSONObject json) {
                if (json != null) {
                    String value = null;
                    try {
                        // If "typeTxt" is missing, value stays null and doMenuAction matches
                        // nothing, so no request is sent.
                        value = json.getString("typeTxt");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 执行相应操作
                    doMenuAction(value);
                }
            }
        });
        menu.show();
    }

    /**
     * Maps labels to status codes: enable sends "0", disable sends "2", and delete asks for
     * confirmation before sending "3".
     */
    private void doMenuAction(String sel){
        if ("启用".equals(sel)){
            setApproveTypeStatus("0");
        }else if ("停用".equals(sel)) {
            setApproveTypeStatus("2");
        }else if ("删除".equals(sel)){
            // Deleting cannot be undone from this screen, so it goes through a confirm dialog
            // rather than straight to the request.
            del_dialog();
        }
    }

    private void setApproveTypeStatus(String status){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", getCurrentUser().getId());
        map.put("tid", groupinfo.getGroup_id());
        map.put("s_id", sel_approveType.getId());
        map.put("status",status);
        // The status is stored in a field because the anonymous callback below reads it after the
        // response arrives.
        set_status = status;
        getDataFromServer("https://approval.example/app/Adminsetting/update", map,
                new HttpCallback() {

                    @Override
                    public Object parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new NewBaseResult(jsonObject);
                    }

                    @Override
                    public void onSuccess(HttpRequest httpRequest,
                                          NetResponse netResponse) {
                        // Updating the object itself also updates the same object inside
                        // approveTypes, because the list holds that reference.
                        sel_approveType.setStatus(set_status);
                        // Status "3" gets no toast; its visible effect is the row being removed by
                        // the event handler.
                        if ("2".equals(set_status)) {
                            ToastUtil.showToast(mContext,
                                    "停用成功");
                        } else if ("0".equals(set_status)) {
                            ToastUtil.showToast(mContext,
                                    "启用成功");
                        }
                        // The handler in onCreate receives this same object, still carrying its
                        // image, so it either replaces it at its index or removes it when the
                        // status is "3".
                        RxBus.getInstance().post("event_approve_type_change", sel_approveType);
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onFailure(HttpRequest httpRequest,
                                          NetResponse netResponse) {
                        ToastUtil.showToast(mContext,
                                netResponse.getMsg());
                    }

                    @Override
                    public void onNetFailure(HttpRequest httpRequest) {
                        super.onNetFailure(httpRequest);
                    }

                    @Override
                    public void onBefore() {
                        // A blocking progress dialog stops the user from starting another status
                        // change before this one finishes.
                        showProgressDialog("请稍候");
                    }

                    @Override
                    public void onAfter() {
                        cancelProgressDialog();
                    }

                });
    }

    private void del_dialog() {
        // The two ARGB colours style the dialog's buttons; the last argument supplies the listener
        // defined below.
        ConfirmDialog dialog = new ConfirmDialog(
                this,
                "删除后，该审批流程中的发起者将不能发起这个审批，确定要删除吗？",
                null,
                "取消",
                "确定", 0xff8a8a8a, 0xff2dc4b9,
                false, commonDialogInterface);
        dialog.show();
    }

    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {

        @Override
        public void sel_button_2() {
            // Confirm sends status "3", which deletes the type on the server and, once the event
            // is posted, removes it from the list.
            setApproveTypeStatus("3");
        }

        // The cancel button only closes the dialog.
        @Override
        public void sel_button_1() {
        }
    };
}
