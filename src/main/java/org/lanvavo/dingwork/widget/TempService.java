/*
 * Handles a single widget action per start: onStartCommand reads the "action" string extra,
 * performs the matching step, then stops the service. Most actions first check the
 * "automaticlogin" preference. When that value is empty or "off", they open the app's launcher
 * screen through gotoApp instead of the requested screen. The list-item action unpacks the Bundle
 * of a clicked entry and picks a detail screen from its "category" string. Shortcut actions, and
 * list clicks that pass the extras checks, report an "android_widget" analytics event with an
 * "entry" value. The refresh action only starts a reload.
 */
package org.lanvavo.dingwork.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity2;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.activity.ReportListActivity2;
import org.lanvavo.dingwork.activity.SelGroupActivity;
import org.lanvavo.dingwork.activity.SelMemberFragmentActivity;
import org.lanvavo.dingwork.activity.SendTaskActivityNew;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.attendance.AttendanceManagementActivity;
import org.lanvavo.dingwork.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingwork.crm.AddCustomerActivity;
import org.lanvavo.dingwork.crm.CRMActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 临时服务
 */
public class TempService extends Service {
    @Override
    public void onCreate() {
        Log.i("service", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.w("service", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("service", "onBind");
        return null;
    }

    /**
     * Every path that returns calls stopSelf first, so the service does its one job per start and
     * does not keep running. The return value is always 0.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The command comes from the "action" extra, not from intent.getAction(), so callers must
        // put the action string there. An action matching no branch falls through to stopSelf with
        // no event.
        String action = intent.getStringExtra("action");
        Log.i("service", "onStartCommand" + "  action =" + action);

        // Shared by the branches below. Each branch that logs puts one "entry" value into it and
        // sends it with the event.
        Map<String, String> map = new HashMap<String, String>();
        if ("org.lanvavo.dingwork.action.APPWIDGET_CREATE_CALL".equals(action)) {
            String automaticlogin = PreferenceUtil.getString2(TempService.this,
                    "automaticlogin");
            // A missing or "off" automatic-login value counts as logged out, and any other
            // non-empty value counts as logged in. The report, task, sign and refresh branches
            // repeat the same test.
            boolean negtive = TextUtils.isEmpty(automaticlogin)
                    || "off".equals(automaticlogin);
            if (negtive) {
                gotoApp();
            } else {
                // Call shortcut, logged in: opens SelMemberFragmentActivity with list_type and
                // choiceType 1, hide_noactive true, and both from_widget and from_widget_call set
                // to true.
                Intent mIntent = new Intent(TempService.this,
                        SelMemberFragmentActivity.class);
                mIntent.putExtra("list_type", 1);
                mIntent.putExtra("choiceType", 1);
                mIntent.putExtra("titlestr", "选择轻呼对象");
                mIntent.putExtra("hide_noactive", true);
                mIntent.putExtra("from_widget_call", true);
                mIntent.putExtra("from_widget", true);
                // A service has no activity task of its own, so NEW_TASK is needed to start an
                // activity from it. CLEAR_TOP removes activities above an existing instance of the
                // target. Most launches in this service add the same pair.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
            // The event is sent for both outcomes of the login check. The report, task and sign
            // branches below do the same with their own entry values.
            map.put("entry", "light_call");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",
                    map);
        } else if ("org.lanvavo.dingwork.action.APPWIDGET_CREATE_REPORT".equals(action)) {
            String automaticlogin = PreferenceUtil.getString2(TempService.this,
                    "automaticlogin");
            boolean negtive = TextUtils.isEmpty(automaticlogin)
                    || "off".equals(automaticlogin);
            if (negtive) {
                gotoApp();
            } else {
                // The report shortcut reuses the group picker and marks itself only with fromtype
                // "report". The sign shortcut below opens the same activity with boolean extras
                // instead.
                Intent mIntent = new Intent(TempService.this, SelGroupActivity.class);
                mIntent.putExtra("fromtype", "report");
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);

            }
            map.put("entry", "workreport");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",
                    map);
        } else if ("org.lanvavo.dingwork.action.APPWIDGET_CREATE_TASK".equals(action)) {
            String automaticlogin = PreferenceUtil.getString2(TempService.this,
                    "automaticlogin");
            boolean negtive = TextUtils.isEmpty(automaticlogin)
                    || "off".equals(automaticlogin);
            if (negtive) {
                gotoApp();
            } else {
                // The task shortcut sets sendtota true and fills the recipient extras from the
                // signed-in user's own userId, nickName and userAvatar preferences.
                Intent mIntent = new Intent(TempService.this, SendTaskActivityNew.class);
                mIntent.putExtra("entry", "10");
                mIntent.putExtra("sendtota", true);
                mIntent.putExtra("sendtouserid",
                        PreferenceUtil.getString2(TempService.this, "userId"));
                mIntent.putExtra("sendtousername",
                        PreferenceUtil.getString2(TempService.this, "nickName"));
                mIntent.putExtra("sendtouseravatar",
                        PreferenceUtil.getString2(TempService.this, "userAvatar"));

                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
            map.put("entry", "task");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",
                    map);
        } else if ("org.lanvavo.dingwork.action.APPWIDGET_CREATE_SIGN".equals(action)) {
            String automaticlogin = PreferenceUtil.getString2(TempService.this,
                    "automaticlogin");
            boolean negtive = TextUtils.isEmpty(automaticlogin)
                    || "off".equals(automaticlogin);
            if (negtive) {
                gotoApp();
            } else {
                Intent mIntent = new Intent(TempService.this, SelGroupActivity.class);
                mIntent.putExtra("from_widget_sign", true);
                mIntent.putExtra("from_widget", true);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
            map.put("entry", "workgroup_sign");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",
                    map);
        } else if ("org.lanvavo.dingwork.action.APPWIDGET_JUMP_LOGO".equals(action)) {
            // The logo action skips the login check and always opens the launcher screen.
            gotoApp();
            map.put("entry", "others");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",
                    map);
        } else if ("org.lanvavo.dingwork.action.APPWIDGET_REFRESH_MANUAL".equals(action)) {
            String automaticlogin = PreferenceUtil.getString2(TempService.this,
                    "automaticlogin");
            boolean negtive = TextUtils.isEmpty(automaticlogin) || "off".equals(automaticlogin);
            // Logged out, only a toast is shown. Neither outcome of the refresh branch sends an
            // analytics event.
            if (negtive) {
                ToastUtil.showToast(TempService.this, "登陆后，才可同步数据");
            } else {
                WorksRemoteViews workView = new WorksRemoteViews(TempService.this);
                // Puts a fresh WorksRemoteViews into its loading state, then calls
                // getTodayWork(true) on the application object. The cast requires the application
                // class to be DingdingApplication.
                workView.loading();
                ((DingdingApplication) getApplicationContext()).getTodayWork(true);
            }
        } else if ("org.lanvavo.dingwork.action.APPWIDGET_JUMP_LISTITEM".equals(action)) {
            // 各个活动
            Bundle bundle = intent.getExtras();
            // A click with no extras opens nothing. This path stops the service and returns before
            // the analytics event.
            if (null == bundle) {
                stopSelf();
                return 0;
            }
            // Every value is optional. The int and long reads default to 0, the boolean reads to
            // false, and the string reads to null.
            String category = bundle.getString("category");
            int targetId = bundle.getInt("id", 0);
            long work_create_time = bundle.getLong("work_creattime", 0);
            boolean is_multiwork = bundle.getBoolean("bmultiwork");
            int multi_task_id = bundle.getInt("multi_task_id", 0);
            String workcontent = bundle.getString("workcontent");
            String workgroup_id = bundle.getString("workgroup_id");
            String teamId = bundle.getString("team_id");
            boolean is_multi_report = bundle.getBoolean("bmultireport");
            String period_summary_name = bundle.getString("period_summary_name");
            // A click needs an id or a creation time unless its category is "18". Example:
            // category "8" with id 0 and work_creattime 0 stops here with no event. Category "18"
            // with both values 0 continues, and its non-customer_manager path passes "0" as the
            // id.
            if (targetId == 0 && work_create_time == 0
                    && !category.equals("18")) {
                stopSelf();
                return 0;
            }
            Intent detailItent = null;
            // Categories are plain strings compared with equals, and each one selects a single
            // screen. Ids go out as int to the approve, report and GongGaoInfoActivity screens,
            // and as String to the note, OKR and vote screens.
            if ("6".equals(category)) {
                detailItent = new Intent(TempService.this,
                        ApproveDetailNewActivity.class);
                detailItent.putExtra("approve_id", targetId);
                detailItent.putExtra("work_creattime", work_create_time);
                // copy_from_uid is added only for a positive multi_task_id and is sent as a
                // String, so 42 becomes "42". A value of 0 or less leaves the extra absent. The
                // report branch below follows the same rule.
                if (multi_task_id > 0)
                    detailItent.putExtra("copy_from_uid", String.valueOf(multi_task_id));
                detailItent.putExtra("from_widget", true);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailItent);
            } else if ("7".equals(category)) {
                // With bmultireport true, the id is ignored and ReportListActivity2 opens as a
                // list with multi_wait_report set. Otherwise the single report opens by report_id.
                if (is_multi_report) {
                    detailItent = new Intent(TempService.this, ReportListActivity2.class);
                    detailItent.putExtra("titlestr", "新的汇报");
                    detailItent.putExtra("multi_wait_report", true);
                    detailItent.putExtra("type", 1);
                    detailItent.putExtra("from_widget", true);
                    detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(detailItent);
                } else {
                    detailItent = new Intent(TempService.this,
                            ReportInfoNewActivity.class);
                    detailItent.putExtra("report_id", targetId);
                    detailItent.putExtra("work_creattime", work_create_time);
                    if (multi_task_id > 0)
                        detailItent.putExtra("copy_from_uid", String.valueOf(multi_task_id));
                    detailItent.putExtra("from_widget", true);
                    detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(detailItent);
                }
            } else if ("8".equals(category)) {
                // The note and OKR screens both also get entry "1", and the note screen
                // additionally gets type "3".
                detailItent = new Intent(TempService.this, NoteActivity.class);
                detailItent.putExtra("entry", "1");
                detailItent.putExtra("nId", String.valueOf(targetId));
                detailItent.putExtra("type", "3");
                detailItent.putExtra("work_creattime", work_create_time);

                detailItent.putExtra("from_widget", true);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailItent);
            } else if ("11".equals(category)) {
                detailItent = new Intent(TempService.this,
                        OKRInfoActivity.class);
                detailItent.putExtra("entry", "1");
                detailItent.putExtra("okr_id", String.valueOf(targetId));
                detailItent.putExtra("work_creattime", work_create_time);

                detailItent.putExtra("from_widget", true);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailItent);
            } else if ("12".equals(category)) {
                Intent mVoteIntent = new Intent(TempService.this, TouPiaoActivity.class);
                mVoteIntent.putExtra("vote_id", String.valueOf(targetId));
                mVoteIntent.putExtra("work_creattime", work_create_time);

                mVoteIntent.putExtra("from_widget", true);
                mVoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mVoteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mVoteIntent);
            } else if ("9".equals(category)) {
                // GongGaoInfoActivity receives workgroup_id under the key "groupid", together with
                // the int id.
                detailItent = new Intent(TempService.this,
                        GongGaoInfoActivity.class);
                detailItent.putExtra("id", targetId);
                detailItent.putExtra("groupid", workgroup_id);
                detailItent.putExtra("work_creattime", work_create_time);
                detailItent.putExtra("from_widget", true);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailItent);
            } else if ("16".equals(category)) {    //跳转到出勤界面
                // Unlike the other detail screens, the two attendance screens get no from_widget
                // or work_creattime extras. Here the id is sent as a String, with sign_type 10.
                detailItent = new Intent(TempService.this, AttendanceManagementActivity.class);
                detailItent.putExtra("id", String.valueOf(targetId));
                detailItent.putExtra("sign_type", 10);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailItent);
            } else if ("17".equals(category)) {    //跳转到签到详细界面
                // This category sends its own analytics event before opening. Its extras are
                // remapped: targetId goes out as team_id, the bundle's team_id as group_id, and
                // workgroup_id as schedule_id.
                BaseUtil.setUmengEvent(TempService.this, "480_kaoqin_jinru");
                detailItent = new Intent(TempService.this, AttendanceSignActionActivity.class);
                detailItent.putExtra("team_id", String.valueOf(targetId));
                detailItent.putExtra("group_id", teamId);
                detailItent.putExtra("schedule_id", workgroup_id);
                detailItent.putExtra("from", 0);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailItent);
            } else if ("18".equals(category)) {
                // Category "18" splits on period_summary_name, and a null name takes the
                // company/personal path below. For "customer_manager", the customer_manager_v3_red
                // preference is set to true before opening anything.
                if (period_summary_name != null && period_summary_name.equals("customer_manager")) {
                    PreferenceUtil.putBoolean2(this, "customer_manager_v3_red", true);
                    String userId = PreferenceUtil.getString2(TempService.this, "userId");
                    // The company flag is stored per user under the userId followed by
                    // "hascompany", so userId "u1" reads the key "u1hascompany". When the flag is
                    // true, the add-customer screen opens directly. Otherwise the CRM screen opens
                    // with the add_customer title and "person" as an argument.
                    boolean hascompany = PreferenceUtil.getBoolean2(TempService.this, userId + "hascompany");
                    if (hascompany) {
                        AddCustomerActivity.startActionFromService(this, null, "today");
                    } else {
                        CRMActivity.startActionFromservie(this, null, getResources().getString(R.string.add_customer), "today", "1", "person", "");
                    }
                } else {
                    String userId = PreferenceUtil.getString2(TempService.this, "userId");
                    // If the user's company group is found in the local group list, the company
                    // CRM view opens with that group. Otherwise the personal view opens with a
                    // null group. Both pass targetId as a String.
                    Group group = GroupListDBClient.get(TempService.this).getCompany(userId);
                    if (group != null) {
                        CRMActivity.startActionFromservie(this, group, getResources().getString(R.string.customer_company), "1", "2", "company", String.valueOf(targetId));
                    } else {
                        CRMActivity.startActionFromservie(this, null, getResources().getString(R.string.customer_mine), "1", "2", "person", String.valueOf(targetId));
                    }
                }
            } else {
                // Any other category ends here, including a null one. Multiwork entries with a
                // positive id open MultiworkListActivity2 keyed by multi_task_id, not targetId. An
                // id of 0 or less opens MultiworkListActivity with load_db true and the creation
                // time. Example: bmultiwork true, id 0 and work_creattime 1500 passes the early
                // check through the time and opens MultiworkListActivity.
                if (is_multiwork) {
                    if (targetId > 0) {
                        Intent intent1 = new Intent(TempService.this, MultiworkListActivity2.class);
                        intent1.putExtra("multi_work_id", String.valueOf(multi_task_id));
                        intent1.putExtra("workcontent", workcontent);
                        intent1.putExtra("from_widget", true);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                    } else {
                        detailItent = new Intent(TempService.this,
                                MultiworkListActivity.class);
                        detailItent.putExtra("work_creattime", work_create_time);
                        detailItent.putExtra("load_db", true);

                        detailItent.putExtra("from_widget", true);
                        detailItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        detailItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(detailItent);
                    }
                } else {
                    // Entries that are not multiwork open task details through
                    // TaskInfoNewActivity's static starter, with the id as a String.
                    TaskInfoNewActivity.startActionService(TempService.this, String.valueOf(targetId), true);
                }
            }
            // List clicks share the "others" entry value with the logo action, so the event does
            // not tell the two apart.
            map.put("entry", "others");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",
                    map);
        }
        // Reached by every branch that did not return early, including unmatched actions.
        stopSelf();
        return 0;
    }

    /**
     * Opens this package's launcher activity. The launch intent's flags are replaced by NEW_TASK
     * and RESET_TASK_IF_NEEDED, which is needed when starting from a service. If the package has
     * no launch intent, getLaunchIntentForPackage returns null and the resulting exception is
     * ignored, so nothing opens.
     */
    private void gotoApp() {

        try {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage("org.lanvavo.dingwork");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);

        } catch (Exception e) {
        }
    }
}
