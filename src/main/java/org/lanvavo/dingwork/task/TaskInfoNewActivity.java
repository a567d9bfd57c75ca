/*
 * Shows a task's detail as an H5 page inside the shared web container and turns the page's
 * requests into native work. The page address is built from the task id in the launch intent, and
 * a local broadcast receiver reloads or swaps the page when other screens report changes to that
 * task. Requests from the page arrive through otherMothdForH5: some open native screens for
 * reporting, delay, acceptance or replies, and others apply finish, delete, accept or reject
 * results to local storage, alarms and change broadcasts. On creation, pending system chat notices
 * about this task are also deleted.
 */
package org.lanvavo.dingwork.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.SendApproveNewActivity;
import org.lanvavo.dingwork.activity.TaskInfoMessageListsActivity;
import org.lanvavo.dingwork.activity.TaskInfoSummaryActivity;
import org.lanvavo.dingwork.activity.TaskSettingActivity;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.ActivityRegistry;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtil;

/**
 * 新版任务详情
 */

public class TaskInfoNewActivity extends CommonWebActivity {
    /**
     * Id of the task on screen; it is compared against ids in incoming broadcasts and is replaced
     * when a recurring task moves on to its next instance.
     */
    private String work_id;
    /**
     * Read from the launch intent and passed on to child screens and to every change broadcast
     * sent from here.
     */
    private boolean from_today;

    /**
     * Request codes for child screens; onActivityResult ignores the code and reloads on RESULT_OK
     * whichever screen returned.
     */
    private final int REPLAY_RESULT = 21;
    private final int ADD_SCHEDULE_RESULT = 22;

    /**
     * Read from the launch intent and forwarded to the reply screen and to intents built through
     * addParamsToIntent.
     */
    private boolean from_message_list;

    /**
     * Each launcher puts the id under "work_id", which getExras reads back to build the page
     * address, and sets "refreshable" for the web container.
     */
    public static void startAction(Context context, String work_id) {
        Intent intent = new Intent(context, TaskInfoNewActivity.class);
        intent.putExtra("work_id", work_id);
        intent.putExtra("refreshable", true);
        context.startActivity(intent);
    }

    public static void startAction(Context context, String work_id, boolean from_today) {
        Intent intent = new Intent(context, TaskInfoNewActivity.class);
        intent.putExtra("work_id", work_id);
        intent.putExtra("from_today", from_today);
        intent.putExtra("refreshable", true);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service;
     * CLEAR_TOP brings an existing instance to the top instead of stacking another.
     */
    public static void startActionService(Context context, String work_id, boolean from_widget) {
        Intent intent = new Intent(context, TaskInfoNewActivity.class);
        intent.putExtra("work_id", work_id);
        intent.putExtra("from_widget", from_widget);
        intent.putExtra("refreshable", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns at once when work_id is still null or empty, so it only clears notices if the id
        // has been read by this point.
        clearunreadnum_all();

        /* 事件过滤 */
        mFilter = new IntentFilter("org.lanvavo.dingwork.work.send.sucess");
        // All eight actions are local broadcasts; handleEvent decides per action whether the
        // current task is affected.
        mFilter.addAction("org.lanvavo.dingwork.work.msg.change");
        mFilter.addAction("org.lanvavo.dingwork.easemob.newtask");
        mFilter.addAction("org.lanvavo.dingwork.work.change");
        mFilter.addAction("org.lanvavo.dingwork.newworksend");
        mFilter.addAction("org.lanvavo.dingwork.changedworks");
        mFilter.addAction("org.lanvavo.dingwork.h5SendTaskDelayApprove");//发送延期审批表
        mFilter.addAction("org.lanvavo.dingwork.freshdetail.repeattask"); // 刷新重复周期任务详情

        mReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts from this app process arrive;
        // it must be paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver2, mFilter);
    }

    @Override
    protected void getExras() {
        super.getExras();
        // The address is set only for a non-empty id; otherwise url keeps whatever the parent
        // class set.
        work_id = getIntent().getStringExtra("work_id");
        from_today = getIntent().getBooleanExtra("from_today", false);

        if (!TextUtils.isEmpty(work_id)) {
            url = "http://web.taskapp.example/dingtoutiao/taskv3/task.html?id=" + work_id;
        }

        // Read after the URL is built; it does not affect the address.
        from_message_list = getIntent().getBooleanExtra("from_message_list", false);
    }

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    protected BroadcastReceiver mReceiver2;

    @Override
    protected void findView() {
        super.findView();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the receiver would keep a reference to a destroyed activity and keep
        // reloading its web view.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so a report, delay, check or reply screen that finishes
        // with RESULT_OK makes the page refresh.
        if (resultCode == Activity.RESULT_OK) {
            h5ReloadUrl();
        }
    }

    // 刷新页面
    public void h5ReloadUrl() {
        // The page reloads itself through the "h5ReloadUrl" bridge handler, and only when
        // isFinish() returns true; otherwise the call is skipped.
        if (isFinish()) {
            webView.callHandler("h5ReloadUrl", new Object[]{}, null);
        }
    }

    @Override
    public void otherMothdForH5(String actionNow, JSONObject jsonData) {
        super.otherMothdForH5(actionNow, jsonData);

        // The parent handles its own actions first; these two names are routed to the local
        // handlers, and any other name is left to the parent.
        if (TextUtils.equals("h5TaskTurnNewActivity", actionNow)) {
            handleTaskNewActivity(jsonData);
            return;
        }
        if (TextUtils.equals("h5TaskHandleAction", actionNow)) {
            handleTaskAction(jsonData);
            return;
        }
    }

    /* 通知事件 */
    private void handleEvent(Intent intent) {
        // Broadcasts whose action matches no branch are ignored.
        String action = intent.getAction();
        Logger.logDebug("ddjs", "TaskinfoNew action ==>" + action);

        if ("org.lanvavo.dingwork.easemob.newtask".equals(action)) {
            h5ReloadUrl();
        } else if ("org.lanvavo.dingwork.freshdetail.repeattask".equals(action)) { // 重复任务直接更新到下个任务
            // A recurring task that rolls over sends its old id as "task_id" and the next instance
            // as "son_task_id".
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Example: viewing id "100", data {"task_id":"100","son_task_id":"101"} sets
                    // work_id to "101" and loads task.html?id=101; a missing key throws
                    // JSONException, which is printed and the page stays put.
                    if (TextUtils.equals(work_id, jsonObject.getString("task_id"))) { // 正在查看的跟上层任务一致，则更新到子任务
                        if (!TextUtils.isEmpty(jsonObject.getString("son_task_id"))) {
                            // 加载详情
                            work_id = jsonObject.getString("son_task_id");
                            url = "http://web.taskapp.example/dingtoutiao/taskv3/task.html?id=" + jsonObject.getString("son_task_id");
                            loadUrl(url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("org.lanvavo.dingwork.work.msg.change".equals(action) ||
                "org.lanvavo.dingwork.work.send.sucess".equals(action)
                ) { // 有新的留言或回复

            h5ReloadUrl();
        } else if ("org.lanvavo.dingwork.work.change".equals(action)) {
            // For this action the task comes as a parcelable, and only a matching id triggers a
            // reload.
            WorkDetail workDetail = intent.getParcelableExtra("work_detail");
            if (workDetail != null) {
                // 相同任务
                if (TextUtils.equals(work_id, workDetail.getId())) {
                    h5ReloadUrl();
                }
            }
        } else if ("org.lanvavo.dingwork.newworksend".equals(action) || "org.lanvavo.dingwork.changedworks".equals(action)) {
            // The local variable shadows the field, so this.work_id is the id on screen and
            // work_id is the broadcast's id.
            String work_id = intent.getStringExtra("task_id");
            if (TextUtils.equals(this.work_id, work_id)) {
                h5ReloadUrl();
            }
            // 通过H5发送整个延期审批表
        } else if ("org.lanvavo.dingwork.h5SendTaskDelayApprove".equals(action)) {
            // A delay approval sent from the page reloads only when it names the task on screen.
            String new_work_id = intent.getStringExtra("task_id");
            if (TextUtils.equals(work_id, new_work_id)) {
                h5ReloadUrl();
            }
        }
    }

    /**
     * Set to true by del_msgs once matching notices have been deleted.
     */
    private boolean msgcleaned = false;

    // 任务相关操作(删除、完成、等...)
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void handleTaskAction(JSONObject jsonObject) {
        // Any exception, such as invalid JSON in "taskDetail" or "resultStr" or a missing current
        // user, ends the method silently, and steps already done stay done.
        try {
            String actionNew = getJsonString(jsonObject, "actionNew");
            String taskDetail = getJsonString(jsonObject, "taskDetail");
            String taskId = getJsonString(jsonObject, "taskId");

            JSONObject taskDetailJson = new JSONObject(taskDetail);

            WorkDetail work_detail = new WorkDetail(taskDetailJson);

            String self_uid = getCurrentUser().getId();

            String resultStr = getJsonString(jsonObject, "resultStr");
            JSONObject resultJson = new JSONObject(resultStr);
            BaseResult baseResult = new BaseResult(resultJson);
            // The server time from the page's request result is passed on as the deal time in the
            // change broadcasts.
            String current_time = baseResult.getCurrent_time();

            // Maps the page's action name to a case number; an unknown name stays -1 and matches
            // no case, so nothing happens.
            int actionType = -1;

            if ("finish".equals(actionNew)) {
                actionType = 0;
            } else if ("delete".equals(actionNew)) {
                actionType = 1;
            } else if ("accept".equals(actionNew)) {
                actionType = 2;
            } else if ("reject".equals(actionNew)) {
                actionType = 3;
            } else if ("remind".equals(actionNew)) {
                actionType = 4;
            }

            switch (actionType) {
                case 0:
                    String work_tv_who = work_detail.getpost_uid();
                    String work_tv_doer_id = work_detail.getdo_uid();

                    // Both roles are judged against the signed-in user; the same person can be
                    // poster and doer.
                    boolean is_post = self_uid.equals(work_tv_who);

                    boolean is_do = self_uid.equals(work_tv_doer_id);

                    // A poster finishing sends a broadcast with finish=true; anyone else sends
                    // status "8" instead.
                    if (is_post) {
                        send_change_brodcast(work_id, current_time, true, false, null, work_detail);
                    } else {
                        send_change_brodcast2(work_id, current_time, "8");
                    }

                    // The toast appears only for the doer who did not post the task.
                    if (!is_post) {
                        // 如果不是发布者，则需要设置等待验收
                        if (is_do) {
                            ToastUtil.showToast(getApplicationContext(), "成功提交任务，等待验收!");
                        }
                    }

                    // Status "9" is stored only when the user both posted and does the task,
                    // otherwise "8"; this uses the field work_id, not the page's taskId.
                    getApplicationContext().saveworkstatus(work_id, is_post && is_do ? "9" : "8");
                    break;
                case 1:
                    // The success dialog is shown before any local cleanup, so a failure later in
                    // this case still leaves the dialog shown.
                    success_dialog("删除成功!");

                    WorkDBClient dbClient = WorkDBClient.get(this, getCurrentUser().getId());

                    String parent_id = getJsonString(jsonObject, "parentId");

                    // With no parent id only this task is removed; with one, every task under that
                    // parent is removed.
                    if (TextUtils.isEmpty(parent_id)) {
                        dbClient.delete(taskId, getCurrentUser().getId());
                        // Integer.parseInt throws on a non-numeric id, which skips the rest of
                        // this branch through the outer catch.
                        int work_id_int = Integer.parseInt(taskId);
                        if (work_id_int > 0) {
                            dbClient.delete_sent(work_id_int, "2", self_uid);
                        }

                        send_change_brodcast(taskId, current_time, false, true, null, work_detail);

                        // The caller gets RESULT_OK with "delete" and "workid" so it can drop the
                        // task from its own list.
                        mIntent.putExtra("delete", true);
                        mIntent.putExtra("workid", taskId);
                        setResult(Activity.RESULT_OK, mIntent);

                        getApplicationContext().removetaskafter(taskId);

                        getApplicationContext().canceloneAlarm(taskId, "-1");
                    } else {
                        // For a subtask the whole family under the parent id is removed from the
                        // database and the sent records.
                        dbClient.deleteAll(parent_id, getCurrentUser().getId());
                        int parent_id_int = Integer.parseInt(parent_id);
                        if (parent_id_int > 0) {
                            dbClient.delete_sent_all(parent_id_int, "2", self_uid);
                        }

                        // Matching screens are first copied into a separate list and finished in a
                        // second loop, so the registry's list is not walked while screens are
                        // being finished.
                        List<Activity> activitys = ActivityRegistry.getActivities();

                        List<Activity> taskNewActivitys = new ArrayList<>();

                        for (Activity activity : activitys) {
                            if (activity instanceof TaskInfoNewActivity) {
                                taskNewActivitys.add(activity);
                            }
                        }
                        // 关闭所有的TaskNowActibity
                        for (Activity taskNewActivity : taskNewActivitys) {
                            // This includes the current screen, since it is also a
                            // TaskInfoNewActivity.
                            taskNewActivity.finish();
                        }

                        // The change broadcast names the parent id, so listeners drop the whole
                        // family.
                        send_change_brodcast(parent_id, current_time, false, true, null, work_detail);
                    }

                    break;
                case 2:
                    // Accepting sets status "1" and cancels the alarm kind "10" for this task.
                    send_change_brodcast2(work_id, current_time, "1");
                    getApplicationContext().saveworkstatus(work_id, "1");
                    getApplicationContext().canceloneAlarm(work_id, "10");
                    break;
                case 3:
                    // Rejecting sets status "3" and cancels alarms with kind "-1", the same kind
                    // the delete path uses.
                    send_change_brodcast2(work_id, current_time, "3");
                    getApplicationContext().saveworkstatus(work_id, "3");
                    getApplicationContext().canceloneAlarm(work_id, "-1");
                    success_dialog("已忽略");
                    break;
                case 4:
                    // A reminder only confirms to the user; no local state changes.
                    success_dialog("发送成功");
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    // 跳转任务相关页面
    private void handleTaskNewActivity(JSONObject jsonObject) {
        try {
            // A null actionNew makes the string switch throw, and the catch below swallows it, so
            // nothing opens.
            String actionNew = getJsonString(jsonObject, "actionNew");
            String taskId = getJsonString(jsonObject, "taskId");
            String endTime = getJsonString(jsonObject, "endTime"); // 延期申请
            String taskDetail = getJsonString(jsonObject, "taskDetail");

            JSONObject taskDetailJson = new JSONObject(taskDetail);

            WorkDetail workDetail = new WorkDetail(taskDetailJson);

            // 发起者昵称
            String post_nickname = workDetail.getpost_nickname();

            // 执行人UID
            String do_uid = workDetail.getdo_uid();

            // 执行人昵称
            String do_nickname = workDetail.getdo_nickname();

            boolean uf = false;
            int ccIndex = 0;

            switch (actionNew) {
                // Types 100 and 200 open the summary screen as a progress report to the poster or
                // as a check of the doer's work.
                case "addSummery": // 任务汇报
                    Intent rep_intent = new Intent(this, TaskInfoSummaryActivity.class);
                    rep_intent.putExtra("work_id", taskId);
                    rep_intent.putExtra("type", 100);
                    rep_intent.putExtra("targetname", post_nickname);
                    rep_intent.putExtra("from", getJsonString(jsonObject, "from"));

                    rep_intent.putExtra("from_today", from_today);
                    rep_intent.putExtra("workdetail", workDetail);
                    startActivityForResult(rep_intent, ADD_SCHEDULE_RESULT);
                    break;
                case "applyDelaytask": // 任务延期申请

                    // Type 10 opens a delay request; the end time comes from the page.
                    Intent intent = new Intent(mContext, SendApproveNewActivity.class);
                    intent.putExtra("approve_type", 10);
                    intent.putExtra("title", "延期申请");
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("end_time", endTime);

                    // The task's poster becomes the approver; a saved note name is preferred, with
                    // the poster's nickname as fallback.
                    String post_uid = workDetail.getpost_uid();

                    String post_name = getApplicationContext().getnote_name(post_uid);

                    if (isNull(post_name)) {
                        post_name = workDetail.getpost_nickname();
                    }

                    intent.putExtra("approve_uid", post_uid);
                    intent.putExtra("approve_name", post_name);

                    // The poster is dropped from the CC list so the approver is not also copied;
                    // the loop stops at the first match, so ccIndex is that entry's position.
                    ArrayList<Ccpersion> ccpersions = workDetail.getcc_arr();

                    if (ccpersions != null && ccpersions.size() > 0) {
                        for (Ccpersion persion : ccpersions) {
                            if (post_uid.equals(persion.getId())) {
                                uf = true;
                                break;
                            }

                            ccIndex++;
                        }
                    }

                    // Example: CC list [A, P, B] with poster P stops with ccIndex 1, and removing
                    // it leaves [A, B]; when the list is null uf stays false, so remove is never
                    // reached.
                    if (uf) {
                        ccpersions.remove(ccIndex);
                    }

                    // The CC extra is added only when someone is left after the poster is removed.
                    if (ccpersions != null && ccpersions.size() > 0) {
                        intent.putParcelableArrayListExtra("ccpersions", ccpersions);
                    }
                    startActivity(intent);

                    break;
                case "delaytask": // 任务延期
                    // Mode 3 opens the settings screen for a direct delay; the full task and its
                    // CC list go along.
                    Intent delay_intent = new Intent(this, TaskSettingActivity.class);
                    delay_intent.putExtra("work_detail", workDetail);
                    ArrayList<Ccpersion> delay_ccpersions = workDetail.getcc_arr();
                    if (delay_ccpersions != null && delay_ccpersions.size() > 0) {
                        delay_intent.putParcelableArrayListExtra("ccpersions", delay_ccpersions);
                    }
                    delay_intent.putExtra("mode", 3);
                    startActivityForResult(delay_intent, ADD_SCHEDULE_RESULT);
                    break;
                case "checktask": // 任务验收
                    // Acceptance goes back to the summary screen with type 200 and the doer's
                    // nickname as the target.
                    Intent check_intent = new Intent(this, TaskInfoSummaryActivity.class);
                    check_intent.putExtra("work_id", taskId);
                    check_intent.putExtra("type", 200);
                    check_intent.putExtra("targetname", do_nickname);
                    startActivityForResult(check_intent, ADD_SCHEDULE_RESULT);
                    break;
                case "addMessageReply": // 留言回复
                    // The reply screen gets the doer's id and nickname and both entry flags; its
                    // own request code still leads to the same reload on RESULT_OK.
                    Intent reply_intent = new Intent(this, TaskInfoMessageListsActivity.class);
                    reply_intent.putExtra("work_id", taskId);
                    reply_intent.putExtra("work_detail", workDetail);
                    reply_intent.putExtra("do_uid", do_uid);
                    reply_intent.putExtra("do_nickname", do_nickname);

                    reply_intent.putExtra("from_today", from_today);
                    reply_intent.putExtra("from_message_list", from_message_list);

                    startActivityForResult(reply_intent, REPLAY_RESULT);
                    break;
                case "delayList":
                    // The delay history is another H5 page, filtered by the task id through
                    // relation_id.
                    Intent delay_list_intent = new Intent(mContext, ApproveDetailNewActivity.class);
                    delay_list_intent.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("delay_record.html") + "?relation_id=" + taskId);
                    startActivity(delay_list_intent);

                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void addParamsToIntent(Intent intent) {
        // Both entry flags go on the intent passed in, so screens opened through the parent carry
        // the same context.
        intent.putExtra("from_message_list", from_message_list);
        intent.putExtra("from_today", from_today);
    }

    private void send_change_brodcast(String work_id, String dealtime,
                                      boolean isfinish, boolean isdelete, String content, WorkDetail workDetail) {
        // Listeners match on "changedwork_id" and read "finish" and "delete" to tell a completion
        // from a removal.
        Intent mIntent = new Intent();
        mIntent.setAction("org.lanvavo.dingwork.work.change");
        mIntent.putExtra("changedwork_id", work_id);
        // Deal time and content are added only when non-null; the finish and delete flags are
        // always set.
        if (dealtime != null) {
            mIntent.putExtra("deal_time", dealtime);
        }
        mIntent.putExtra("finish", isfinish);
        mIntent.putExtra("delete", isdelete);
        if (workDetail != null) {
            mIntent.putExtra("multi_task_id", workDetail.getmulti_task_id());
        }

        mIntent.putExtra("from_today", from_today);

        if (content != null) {
            mIntent.putExtra("workcontent", content);
        }
        // The start time is the begin time when one is set, otherwise the creation time.
        if (workDetail != null) {
            String begin_time = workDetail.getBegin_time();
            String create_time = workDetail.getcreate_time();
            if (!isNull(begin_time)) {
                mIntent.putExtra("start_time", begin_time);
            } else {
                mIntent.putExtra("start_time", create_time);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }

    @Override
    public void setRightImabtn(ImageView imgbtn, String str) {
        super.setRightImabtn(imgbtn, str);

        // The button's width is set to wrap its content before the icon is chosen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgbtn.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        imgbtn.setLayoutParams(layoutParams);

        // Only "task_delete" and "task_reply" change the icon; any other value keeps the parent's
        // image, and the button is shown either way.
        if ("task_delete".equals(str)) {
            imgbtn.setImageResource(R.drawable.task_title_right_delete);
        } else if ("task_reply".equals(str)) {
            imgbtn.setImageResource(R.drawable.task_title_right_reply);
        }

        imgbtn.setVisibility(View.VISIBLE);
    }

    private void clearunreadnum_all() {
        // Without a task id there is nothing to match, so no query is made.
        if (isNull(work_id)) {
            return;
        }

        // The callback keeps only task notices for this task that are not replies, deletes them
        // together, then broadcasts once.
        RongIMClient.ResultCallback<List<Message>> resultCallback = new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {

                if (messages != null && messages.size() > 0) {
                    MessageContent messageContent;
                    List<Integer> msgids = new ArrayList<>();
                    JSONObject jsonObject;
                    String massage_category;
                    for (Message message : messages) {
                        messageContent = message.getContent();
                        jsonObject = null;
                        // Only text messages carry the extra JSON; other content, or an extra that
                        // does not parse, leaves jsonObject null and the message is skipped.
                        if (messageContent instanceof TextMessage) {
                            String str = ((TextMessage) messageContent).getExtra();
                            try {
                                jsonObject = new JSONObject(str);
                            } catch (Exception ignored) {
                            }
                        }

                        if (jsonObject == null) {
                            continue;
                        }

                        // A non-zero integer category is used as text; otherwise the string form
                        // is read, so both 2 and "2" count as a task notice.
                        Integer int_massage_category = BaseUtil.jsonget_int(jsonObject,
                                "category");
                        if (int_massage_category != 0) {
                            massage_category = String
                                    .valueOf(int_massage_category);
                        } else {
                            massage_category = BaseUtil.jsonget_str(jsonObject,
                                    "category");
                        }

                        if ("2".equals(massage_category)) {
                            // 工作类型
                            String msg_workid = BaseUtil.jsonget_str(jsonObject,
                                    "workid");

                            // Reply notices are kept even when they belong to this task.
                            if ("1".equals(BaseUtil.jsonget_str(jsonObject,
                                    "is_reply"))) {
                                continue;
                            }

                            // Calls equals on the field, which is non-null here because the method
                            // returned early on an empty id.
                            if (work_id.equals(msg_workid)) {
                                msgids.add(message.getMessageId());
                            }
                        }
                    }

                    // Deletion and the broadcast happen only when at least one notice matched; the
                    // boxed ids are copied into the int array deleteMessages takes.
                    if (msgids.size() > 0) {
                        int[] ids = new int[msgids.size()];
                        int i = 0;
                        for (Integer msgid : msgids) {
                            ids[i] = msgid;
                            i++;
                        }
                        del_msgs(ids);

                        send_change_brodcast3();
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        };
        // Only the latest 200 messages of the SYSTEM conversation "task_message" are checked;
        // older notices for this task are not cleared.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, resultCallback);
    }

    private void del_msgs(int[] ids) {

        // The null callback means the result of the deletion is not checked here.
        RongIM.getInstance().deleteMessages(ids, null);

        // Set after deleteMessages is called, not after it succeeds.
        msgcleaned = true;
    }

    private void send_change_brodcast3() {
        Intent mIntent = new Intent();
        mIntent.setAction("org.lanvavo.dingwork.work.msg.change");

        mIntent.putExtra("from_today", from_today);

        try {
            // The id is sent as an int; a non-numeric work_id leaves the extra out, but the
            // broadcast is still sent.
            mIntent.putExtra("clean_work_id", Integer.parseInt(work_id));
        } catch (Exception ignored) {
        }

        // The same action is in this screen's own filter, so if the receiver is registered by
        // then, handleEvent also reloads the page.
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }

    private void send_change_brodcast2(String work_id, String dealtime,
                                       String work_tv_action) {
        // Unlike send_change_brodcast, this carries the new task status and no finish or delete
        // flags, and it adds the deal time even when it is null.
        Intent mIntent = new Intent();
        mIntent.setAction("org.lanvavo.dingwork.work.change");
        mIntent.putExtra("changedwork_id", work_id);
        mIntent.putExtra("deal_time", dealtime);
        mIntent.putExtra("task_status", work_tv_action);

        mIntent.putExtra("from_today", from_today);

        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }
}
