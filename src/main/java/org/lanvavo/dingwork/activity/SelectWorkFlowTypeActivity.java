/*
 * Shows a four-column grid of workflow types (attendance plus approval kinds) and opens the screen
 * for the tapped one. onCreate builds and sorts a fixed App list, then runs getMyAdminGroupTask,
 * which fills groupIds with the current user's admin groups off the main thread. When the task
 * finishes, removeExpireGroup drops ids listed in the "expireGroupId" preference and only then
 * builds the grid adapter, so the adapter always sees the filtered list. A tap is routed by the
 * isBuy extra and the remaining groupIds, and then this screen closes with a slide-out animation.
 */
package org.lanvavo.dingwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.WorkFolwTypeAdapter;
import org.lanvavo.dingwork.approve.activity.ApproveProcessActivity;
import org.lanvavo.dingwork.approve.data.ApproveTitle;
import org.lanvavo.dingwork.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.App;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class SelectWorkFlowTypeActivity extends BaseActivity {

    private RecyclerView selectWorkFlowRcv;
    ArrayList<App> apps = new ArrayList<>();
    ArrayList<String> groupIds = new ArrayList<>();
    int isAdmin;
    int isBuy;
    private RelativeLayout rootView;
    private View view2;
    int needBuyGroupId;

    /**
     * Packs the three ints that getExras reads back; a caller that omits needBuyGroupId gets -1
     * there.
     */
    public static void startAction(Context context, int isAdmin, int isBuy, int needBuyGroupId) {
        Intent intent = new Intent(context, SelectWorkFlowTypeActivity.class);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("isBuy", isBuy);
        intent.putExtra("needBuyGroupId", needBuyGroupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_workfolw_type);
        super.onCreate(savedInstanceState);
        initData();
        // The grid is only built from this task's onPostExecute, so no tile can be tapped before
        // groupIds is filled and filtered.
        new getMyAdminGroupTask().execute();
    }

    /**
     * The preference holds ids joined by '-', for example "12-34" gives ["12","34"]; each id in
     * groupIds matching any of them is removed through the iterator, which avoids a
     * ConcurrentModificationException while looping.
     */
    private void removeExpireGroup() {
        String expireGroupId = PreferenceUtil.getString2(this, "expireGroupId");
        if (!TextUtils.isEmpty(expireGroupId)) {
            String[] expireGroupIdArray = expireGroupId.split("-");
            if (expireGroupIdArray.length > 0) {
                if (groupIds != null && groupIds.size() > 0) {
                    for (Iterator<String> iterator = groupIds.iterator(); iterator.hasNext(); ) {
                        String groupId2Gpay = iterator.next();
                        for (int i = 0; i < expireGroupIdArray.length; i++) {
                            if (groupId2Gpay.equals(expireGroupIdArray[i])) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Runs whether or not anything was removed, including when the preference is empty.
        initRecyclerView();
    }

    private void initData() {
        apps.add(new App("考勤", "6", "attendance"));
        apps.add(new App("请假", "1", "qingjia"));
        apps.add(new App("出差", "4", "chuchai"));
        apps.add(new App("加班", "2", "jiaban"));
        apps.add(new App("换班", "3", "huanban"));
        apps.add(new App("采购", "5", "caigou"));
        apps.add(new App("请款", "6", "qingkuan"));
        apps.add(new App("报销", "7", "baoxiao"));
        apps.add(new App("办公用品申请", "8", "baogong"));
        apps.add(new App("用章申请", "9", "yongzhang"));
        apps.add(new App("自由类型", "10", "zy"));

        // The list is built in this fixed order and then reordered by getOrder, so display order
        // comes from the comparator.
        sortDatas(apps);
    }

    private void sortDatas(ArrayList<App> apps2) {
        Collections.sort(apps2, new Comparator<App>() {

            @Override
            public int compare(App next, App o) {
                // Returns 1 when the first order is larger and -1 otherwise, giving ascending
                // getOrder; it never returns 0.
                return next.getOrder() > o.getOrder() ? 1 : -1;
            }
        });
    }

    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        selectWorkFlowRcv.setLayoutManager(gridLayoutManager);
        WorkFolwTypeAdapter workFolwTypeAdapter = new WorkFolwTypeAdapter(mContext, apps,
                isAdmin, isBuy, groupIds);
        selectWorkFlowRcv.setAdapter(workFolwTypeAdapter);
        workFolwTypeAdapter.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped App is read from the view's tag under R.id.TAG.
                App app = (App) v.getTag(R.id.TAG);
                // With isBuy 1, any item opens while at least one admin group survived filtering;
                // with none left, only attendance opens and other items return early without
                // closing the screen.
                if (isBuy == 1) {
                    if (groupIds.size() > 0) {
                        clickItem(app);
                    } else if (!"attendance".equals(app.getUrl())) {
                        return;
                    } else {
                        clickItem(app);
                    }
                } else {
                    // Without isBuy 1, attendance still opens, but every approval item shows a web
                    // intro page instead, carrying the stored group for needBuyGroupId and the
                    // current user.
                    if ("attendance".equals(app.getUrl())) {
                        clickItem(app);
                    } else {
                        Intent intent = new Intent(mContext, CommonWebActivity.class);
                        intent.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?from=market");
                        intent.putExtra("groupinfo", GroupListDBClient.get(mContext).select(String.valueOf(needBuyGroupId), DingdingApplication.getInstance().getCurrentUser().getId()));
                        mContext.startActivity(intent);
                    }
                }
                // Reached on every path except the early return above.
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.bottom_out);
            }
        });
    }

    /**
     * The App's url key picks the target: attendance opens the type chooser, each approval key
     * opens ApproveProcessActivity with an ApproveTitle built from its approve id and name; an
     * unlisted key opens nothing.
     */
    private void clickItem(App App) {
        switch (App.getUrl()) {
            case "attendance":
                startActivity(new Intent(SelectWorkFlowTypeActivity.this, AttendanceTypeChooseActivity.class));
                break;
            case "qingjia":
            case "chuchai":
            case "jiaban":
            case "huanban":
            case "caigou":
            case "qingkuan":
            case "baogong":
            case "baoxiao":
            case "yongzhang":
            case "zy":
                ApproveTitle title = new ApproveTitle(App.getApprove_id(), App.getApp_name());
                Intent intent = new Intent(mContext, ApproveProcessActivity.class);
                intent.putExtra("approveTitle", title);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        this.finish();
        // Uses the same exit animation as tapping view2.
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the status bar is made transparent (color 0) and the layout-stable
            // flag is combined with the dark-font setting; older versions keep the base behaviour.
            getWindow().setStatusBarColor(0);
            int decorViewStatus = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            getWindow().getDecorView().setSystemUiVisibility(decorViewStatus);
        } else {
            super.setStatusBar();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void findView() {
        selectWorkFlowRcv = (RecyclerView) findViewById(R.id.selectWorkFlowRcv);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        view2 = findViewById(R.id.view2);
    }

    @Override
    protected void getExras() {
        // Missing extras fall back to 0, so a missing isBuy takes the non-buy branch in the click
        // handler.
        isAdmin = mIntent.getIntExtra("isAdmin", 0);
        isBuy = mIntent.getIntExtra("isBuy", 0);
        needBuyGroupId = mIntent.getIntExtra("needBuyGroupId", -1);
    }

    @Override
    protected void setListener() {
        // Tapping view2 closes the screen the same way as the back key.
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
            }
        });
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult fromJson) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult fromJson) {

    }


    /**
     * onPreExecute reads the user id on the main thread, doInBackground queries both databases and
     * rewrites the shared groupIds field, and onPostExecute hands off to removeExpireGroup.
     */
    private class getMyAdminGroupTask extends AsyncTask<Void, Void, ArrayList<String>> {

        private String myuid;

        @Override
        protected void onPreExecute() {
            myuid = getCurrentUser().getId();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> dingdingIds = AllUserDBClient.get(mContext, myuid).getAdminGroupId2(myuid);
            // Logged before the clear below, so this prints the list's previous content.
            Log.i(TAG, "groupIds: " + groupIds);
            ArrayList<Group> group_lists = GroupListDBClient.get(mappContext).select_somegroup(myuid, dingdingIds);
            // Clearing first keeps a repeated run from adding duplicate ids.
            groupIds.clear();
            // A null result leaves groupIds empty, which limits isBuy 1 users to attendance.
            if (group_lists != null) {
                for (int i = 0; i < group_lists.size(); i++) {
                    groupIds.add(group_lists.get(i).getGroup_id());
                }
            }
            // The field itself is returned, so the result and the shared list are the same object.
            return groupIds;
        }

        @Override
        protected void onPostExecute(ArrayList<String> groupIds) {
            // The parameter is not used; removeExpireGroup works on the groupIds field directly.
            removeExpireGroup();
        }
    }
}
