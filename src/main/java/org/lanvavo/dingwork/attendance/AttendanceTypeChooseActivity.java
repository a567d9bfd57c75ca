/*
 * Shows the screen for choosing an attendance rule type: a list of four built-in rule types,
 * followed by the team's saved schedule templates fetched from the server. List taps (handled
 * elsewhere) and the add button both arrive as `AttendanceRuleEntity` events on the main thread. A
 * "click" event opens `AttendanceManagementActivity` with the rule type and the chosen team. A
 * "delete" event asks for confirmation, sends a delete request and, on success, drops the entry
 * from the list. Server replies come back through `callBackForServerData`, keyed by request id:
 * 429 for loading templates and 431 for deleting one. `allRulesList` is the single list shared
 * with the adapter, so every change to it is followed by a `notifyDataSetChanged` call.
 */
package org.lanvavo.dingwork.attendance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guideview.GuideBuilder;
import com.guideview.GuideView;
import com.guideview.HighlightOptions;
import com.guideview.HighlightShape;
import com.guideview.options.TargetViewOptions;
import com.guideview.options.TipViewOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AddTeamActivity;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.CreatTeamNameActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 考勤规则
 */
public class AttendanceTypeChooseActivity extends BaseCompatActivity {

    private ImageButton back;
    private TextView title;
    private RecyclerView rulesList;
    private AttendanceRuleAdapter ruleAdapter;
    /**
     * Backing list handed to the adapter by reference. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same object.
     */
    private List<AttendanceRuleEntity> allRulesList = new ArrayList<>();
    /**
     * Team id from the intent. When null, `chooseSignGroup` works out the team from the local
     * group table instead of using `selgroup`.
     */
    private String groupid;
    private GroupListDBClient mGroupClient;
    private Group selgroup;
    private MyNewDialog nogroupdialog;
    private View titleLine;
    private AlertDialog dlg;
    /**
     * Entry awaiting deletion. It is set when a "delete" event arrives and read later by `delete`
     * and `deleteTempletDone`.
     */
    private AttendanceRuleEntity deleteAttendanceRule;
    private TextView addbtn;
    /**
     * Defaults to 1 when the intent has no "count_before" extra. It is passed on incremented by
     * one, so the default becomes 2 in the next screen.
     */
    private int countBefore;
    private GuideBuilder guideViewHelper;
    /**
     * Stays false while the guide overlay is showing. It is set true once the overlay is
     * dismissed, and only then does a click inside the highlight area trigger the add action.
     */
    private boolean isguideover;
    private RelativeLayout mPCDownloadNowRl;
    private TextView mPCDownloadNowTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `rulesList` and `groupid` are used below without being assigned in this method, so they
        // must already be filled by `findView` and `getExras` by this point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_type_choose);
        // Built-in entries are placed first so the list is usable before the server reply arrives.
        // `getRulesData` then rebuilds the list with the templates appended.
        initAllRulesList();
        ruleAdapter = new AttendanceRuleAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AttendanceTypeChooseActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rulesList.setLayoutManager(linearLayoutManager);
        ruleAdapter.setDataList(allRulesList);
        rulesList.setAdapter(ruleAdapter);
        mGroupClient = GroupListDBClient.get(this);
        // Registration is needed before any rule event can reach `Envent`, including the one
        // posted by the add button. It is undone in `onDestroy`.
        EventBus.getDefault().register(this);
        if (!isNull(groupid)) {
            selgroup = GroupListDBClient.get(this).select(groupid, getLoginUser().getId());
        }
        // The reply is handled asynchronously in `doWhenGetScheduleTemplatesDone`.
        getRulesData();
        if (mIntent.getBooleanExtra("fromtoday",false)){
            BaseUtil.setUmengEvent(mappContext,"743_kaoqintype");
        }
    }

    /**
     * Clears first, so calling this again after a server reload never duplicates the four built-in
     * entries. Ids 1, 2 and 3 are the fixed types, and id 0 (the last entry) is the custom type.
     */
    private void initAllRulesList(){
        allRulesList.clear();
        AttendanceRuleEntity bangongshi=new AttendanceRuleEntity(1, "办公室考勤", "适用于固定时间及地点上下班考勤的企业，如朝九晚五的IT、银行、教育等行业。", "0", 0);
        allRulesList.add(bangongshi);
        allRulesList.add(new AttendanceRuleEntity(2, "外勤自由打卡考勤", "适用于没有固定时间地点考勤的企业，如销售、督导等。", "1", 0));
        AttendanceRuleEntity tanxingbiaoxin=new AttendanceRuleEntity(3, "弹性上下班考勤打卡", "不限打卡时间次数，设置固定位置，适用于不限时间打卡的公司，如：IT、交通、餐饮等。", "2", 0);
        allRulesList.add(tanxingbiaoxin);
        // Id 0 with "-1" is the custom entry, the same values the add button posts.
        allRulesList.add(new AttendanceRuleEntity(0, "自定义考勤", "所有考勤规则可以自己定义设置", "-1", 0));
    }

    @Override
    protected void onDestroy() {
        // Unregister
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        rulesList = (RecyclerView) findViewById(R.id.att_rules_list);
        addbtn = findViewById(R.id.add_new_rule);
        titleLine = findViewById(R.id.title_bottom_line);
        mPCDownloadNowRl = findViewById(R.id.download_now_rl);
        mPCDownloadNowTv = findViewById(R.id.download_now_tv);
    }

    @Override
    protected void getExras() {
        groupid = getIntent().getStringExtra("groupid");
        // 1 is used when the caller does not send this extra.
        countBefore = getIntent().getIntExtra("count_before", 1);
    }

    @Override
    protected void setListener() {

        title.setText("设置考勤");
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addbtnClick();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLine.setVisibility(View.GONE);
        mPCDownloadNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommonWebActivity.class);
                // Opens the PC download page inside the app's web screen.
                intent.putExtra("weburl", "http://web.worktool.example/news/pcdetail.html?type=2");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Posts a "click" event with id 0 instead of calling `chooseSignGroup` directly, so the add
     * button and the custom list entry follow the same path through `Envent`.
     */
    private void addbtnClick() {
        BaseUtil.setUmengEvent(mappContext, "743_addkaoqintype");
        AttendanceRuleEntity entity = new AttendanceRuleEntity(0, "", "", "-1",0);
        entity.setActionType("click");
        EventBus.getDefault().post(entity);

    }

    private MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {
        @Override
        public void confirmmydialog() {
            // Confirm goes to team creation, passing 3 as the number of teams that can be created.
            MobclickAgent.onEvent(mappContext, "743_createteam");
            Intent intent = new Intent(mappContext, CreatTeamNameActivity.class);
            intent.putExtra("cancreatnum", 3);
            startActivity(intent);
        }

        @Override
        public void cancelmydialog() {
            // Cancel goes to joining an existing team instead.
            Intent intent = new Intent(mappContext, AddTeamActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 规则的响应
     * @param entity
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Envent(AttendanceRuleEntity entity) {
        // Any action type other than "click" or "delete" is ignored.
        if (entity == null) return;
        if ("click".equals(entity.getActionType())) {
            // The entity id doubles as the rule type passed on as "rule_type". For example, the
            // add button's id 0 opens the custom rule setup.
            chooseSignGroup(entity.getId());
        } else if ("delete".equals(entity.getActionType())) {
            // Stored here because the actual request is only sent after the user confirms in the
            // dialog.
            deleteAttendanceRule = entity;
            deletedialog();
        }
    }

    private void chooseSignGroup(int ruleType) {
        String uid = getLoginUser().getId();
        mGroupClient.isEmpty(uid);
        // Without a team id, the number of the user's locally stored groups decides "isNew". No
        // groups gives 0 and no group info. Exactly one group gives 1 and passes that group. More
        // than one gives 2 and no group info, leaving the choice to the next screen.
        if (isNull(groupid)) {
            ArrayList<Group> grlist = GroupListDBClient.get(mContext).select(getLoginUser().getId());
            if (grlist == null || grlist.size() == 0) {
                Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
                intent.putExtra("sign_type", 0);
                intent.putExtra("count_before", countBefore + 1);
                intent.putExtra("rule_type", ruleType);
                intent.putExtra("isNew", 0);
                startActivity(intent);
            } else if (grlist != null && grlist.size() == 1) {
                Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
                intent.putExtra("groupinfo", grlist.get(0));
                intent.putExtra("sign_type", 0);
                intent.putExtra("count_before", countBefore + 1);
                intent.putExtra("rule_type", ruleType);
                intent.putExtra("isNew", 1);
                startActivity(intent);
            } else if (grlist != null && grlist.size() > 1) {
                Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
                intent.putExtra("sign_type", 0);
                intent.putExtra("count_before", countBefore + 1);
                intent.putExtra("rule_type", ruleType);
                intent.putExtra("isNew", 2);
                startActivity(intent);
            }
        } else {
            // With a team id, the group looked up in `onCreate` is passed, and no "isNew" extra is
            // set.
            Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
            intent.putExtra("groupinfo", selgroup);
            intent.putExtra("sign_type", 0);
            intent.putExtra("count_before", countBefore + 1);
            intent.putExtra("rule_type", ruleType);
            startActivity(intent);
        }
    }


    @Override
    public void callBackForServerData(HttpRequest hr, String str) {
        int id = hr.getId();
        // Replies with any other request id are ignored here.
        switch (id) {
            case 429:
                doWhenGetScheduleTemplatesDone(str);
                break;
            case 431:
                doWhenDelScheduleTemplatesDone(str);
                break;
        }
    }

    private void doWhenDelScheduleTemplatesDone(String str) {
        try {
            JSONObject jo = new JSONObject(str);
            int errcode = jo.getInt("errcode");
            // Only errcode 0 removes the entry locally. A server error shows the server's message.
            // A reply that cannot be parsed shows a generic "delete failed" toast, and the list
            // stays unchanged.
            if (errcode == 0) {
                deleteTempletDone();
            } else {
                ToastUtil.showToast(mContext, jo.getString("errmsg"));
            }
        } catch (Exception e) {
            ToastUtil.showToast(mContext, "删除失败");
        }
    }

    private void getRulesData() {
        String url = addWebSignService("settings/schedule/templates");
        HashMap<String, String> map = setSignCommonData(new HashMap<String, String>(), "settings/schedule/templates");
        map.put("user_id", getLoginUser().getId());
        // `groupid` may be null here when no team was given.
        map.put("team_id", groupid);
        HttpRequest hr = new HttpRequest(429, url, map) {
            @Override
            public Object parse(JSONObject object) throws DataParseException {
                MResult<BaseResult> cr = new MResult<BaseResult>(object) {
                    @Override
                    public BaseResult parse(JSONObject object) throws DataParseException {
                        return new BaseResult(object);
                    }
                };
                return cr;
            }
        };
        getDataFromServer(hr);
    }

    private void doWhenGetScheduleTemplatesDone(String str) {
        try {
            JSONObject obj = new JSONObject(str);
            int errcode = obj.getInt("errcode");
            if (errcode == 0) {
                // A non-zero errcode, or a missing or non-array "data", leaves the current list
                // untouched and shows nothing.
                if (obj.has("data") && obj.get("data") instanceof JSONArray) {
                    JSONArray jarr = obj.getJSONArray("data");
                    // The list is rebuilt before appending, so templates from an earlier load are
                    // not duplicated after the built-in entries.
                    initAllRulesList();
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj = jarr.getJSONObject(i);
                        // Server templates use the six-argument constructor with an empty string
                        // in the fourth slot. The "id" field arrives as a string, so a non-numeric
                        // value throws and lands in the catch below.
                        allRulesList.add(new AttendanceRuleEntity(Integer.parseInt(jobj.getString("id")), jobj.getString("type"), jobj.getString("address"), "", jobj.getInt("power"), jobj.getInt("red")));
                    }
                    ruleAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any parse failure, including one partway through the array, the list falls back
            // to the four built-in entries only, dropping any templates already appended.
            initAllRulesList();
            ruleAdapter.notifyDataSetChanged();
            ToastUtil.showToast(mContext, "获取考勤模板失败");
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest hr, BaseResult obj) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest hr, BaseResult obj) {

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
    protected void callBeforeDataBack(HttpRequest hr) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest hr) {

    }

    private void deletedialog() {
        dlg = new AlertDialog.Builder(AttendanceTypeChooseActivity.this).create();
        dlg.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window content is replaced. `AlertDialog` installs its
        // own layout when first shown, which would otherwise overwrite `dialog_my4`.
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);  //设置窗口弹出动画
        window.setContentView(R.layout.dialog_my4);
        //初始化控件

        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("删除后此模板不显示在该团队考勤组模板列表中");
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = window.findViewById(R.id.ok);
        ok.setText("删除");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The dialog is dismissed before the request is sent, so the dialog cannot send a
                // second request for the same entry.
                delete();
            }
        });
    }

    private void delete() {
        HashMap<String, String> p = BaseUtil.setSignCommonData(new HashMap<String, String>(), "settings/schedule/delTemplate");
        p.put("user_id", getLoginUser().getId());
        // Depends on `deleteAttendanceRule`, which `Envent` set before opening the dialog.
        p.put("template_id", String.valueOf(deleteAttendanceRule.getId()));
        HttpRequest quest = new HttpRequest(431, "https://kaoqin.worktool.example/settings/schedule/delTemplate", p) {
            @Override
            public Object parse(JSONObject object) throws DataParseException {
                MResult<BaseResult> cr = new MResult<BaseResult>(object) {
                    @Override
                    public BaseResult parse(JSONObject object) throws DataParseException {
                        return new BaseResult(object);
                    }
                };
                return cr;
            }
        };
        getDataFromServer(quest);
    }

    private void deleteTempletDone() {
        ToastUtil.showToast(mContext, "删除成功");
        // Removes the entity stored when the delete was requested; `List.remove` compares entries
        // with `equals`.
        allRulesList.remove(deleteAttendanceRule);
        ruleAdapter.notifyDataSetChanged();
    }

    private void showGuideDialog() {
        int[] loc = new int[2];
        rulesList.getLocationOnScreen(loc);
        HighlightOptions highlightOptions = new HighlightOptions();
        // Needs at least one laid-out row, because `getChildAt(0)` is null on an empty or
        // not-yet-drawn list. A row 100 px tall gives a 300 px highlight, covering three rows.
        highlightOptions.height = rulesList.getChildAt(0).getHeight() * 3;
        highlightOptions.width = rulesList.getWidth() - BaseUtil.dip2px(this, 20.0F);
        highlightOptions.marginLeft = BaseUtil.dip2px(this, rulesList.getLeft() + 10);
        // The top margin is the list's on-screen y position, so the highlight starts at the first
        // row.
        highlightOptions.marginTop = loc[1];
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View childView = LayoutInflater.from(mContext).inflate(R.layout.guide_mode_layout, decorView, false);
        ImageView imgpoint = (ImageView) childView.findViewById(R.id.img);
        imgpoint.setImageResource(R.drawable.guide_attsign_moban);
        TipViewOptions tipViewOptions = new TipViewOptions(childView, 10);

        ViewGroup addview = (ViewGroup) getWindow().getDecorView();
        View viewadd = LayoutInflater.from(mContext).inflate(R.layout.guide_mode_layout, addview, false);
        ImageView imgadd = (ImageView) viewadd.findViewById(R.id.img);
        imgadd.setImageResource(R.drawable.guide_attsign_add);
        TargetViewOptions targetViewOptions = new TargetViewOptions(viewadd,10);
        isguideover = false;
        guideViewHelper = new GuideBuilder(mContext).setHighlight(highlightOptions, tipViewOptions)
                .setTarget(addbtn,targetViewOptions)
                .setShape(HighlightShape.Rectangle)
                .enableDefaults().setOnGuideListener(new GuideView.OnGuideListener() {
                    @Override
                    public void dismiss() {
                        isguideover = true;
                    }

                    @Override
                    public void areaClick(boolean insidearea) {
                        // A click inside the highlight only acts once `dismiss` has set
                        // `isguideover`, so the same tap that closes the guide does not also add a
                        // rule.
                        if (insidearea){
                            if (isguideover){
                                addbtnClick();
                            }
                        }
                    }
                });
        guideViewHelper.show();
    }
}
