/*
 * Runs one attendance punch per start: it gets a location fix, loads the attendance group's
 * detail, picks the punch slot that applies now, checks the place (and Wi-Fi for automatic
 * punches), then posts the punch. Control passes from onStartCommand through handleActionFoo to
 * get_loc_M, resumes in the location receiver registered in onCreate, then follows the server
 * replies routed by request id in OnTaskExecuteListener: id 430 goes to doWhenGetSignDetailParse
 * and freshSignInfoView, and id 398 goes to doWhenSignPunchDone. Per-run state lives in fields
 * reset at the start of each run. Every ending path goes through endPunchSign, which clears
 * isStart, stops the service and reports completion of automatic punches over EventBus.
 */
package org.lanvavo.dingwork.service;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.attendance.AttErrorDialogActivity;
import org.lanvavo.dingwork.attendance.AttSignSuccessDialogActivity;
import org.lanvavo.dingwork.attendance.AttendanceSignDetailEntity;
import org.lanvavo.dingwork.attendance.AttendanceSignDetailLocationEntity;
import org.lanvavo.dingwork.attendance.FirstAttSignSuccessDialogActivity;
import org.lanvavo.dingwork.attendance.Wifi;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetRequestWorker;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtil;

/**
 * 在后台完成定位、获取打卡详情并发送打卡请求的服务。
 */
public class PunchSignService extends Service {
    /**
     * Intent extras carry the user id, the attendance group (task) id and the schedule id in that
     * order; handleActionFoo stores them in userid, taskid and scheduleId.
     */
    private static final String EXTRA_PARAM1 = "org.lanvavo.dingwork.service.extra.PARAM1";
    private static final String TAG = "PunchSignService 自动打卡";
    private static final String ACTION_FOO = "org.lanvavo.dingwork.service.action.FOO";//普通打卡入口
    private static final String ACTION_CHAT_TIPS = "org.lanvavo.dingwork.service.action.ChatPunch";//在聊天消息中点击打卡提示触发
    private static final String EXTRA_PARAM2 = "org.lanvavo.dingwork.service.extra.PARAM2";
    private static final String EXTRA_PARAM3 = "org.lanvavo.dingwork.service.extra.PARAM3";
    /**
     * Indexed by the failure code given to doPunchFailed: 0 photo required, 1 out of range, 2
     * server or parse failure, 3 network failure, 4 location failure, 5 day finished, 6 rule
     * expired, 7 already punched. Codes outside 0..7, such as -1, end the run without a toast.
     */
    private String[] fileMsgs = new String[]{"需要添加照片备注才能打卡哟~",
            "打卡失败，不在考勤范围内",
            "打卡失败",
            "网络好像出问题了，请检查网络设置",
            "定位失败，您可能禁止了盯盯应用的定位权限，请在安全设置中开启",
            "今日考勤已结束",
            "该打卡规则已过期",
            "您已经打过卡了"};
    private BroadcastReceiver mReceiver;
    private String userid;
    private String taskid;
    private String scheduleId;
    private AttendanceSignDetailEntity signDetailInfo;
    /**
     * isStart is true from handleActionFoo until endPunchSign and blocks overlapping runs;
     * isChatTipsPunch is set from the intent action of each run.
     */
    private boolean isChatTipsPunch, isStart;
    /**
     * Copied from the intent only when a run actually starts, so a rejected request cannot change
     * the flag of the run in progress.
     */
    private boolean isAutoPunch;//是否是自动打卡
    private Position position;
    private int loc_status;
    private AlertDialog progressDialog;
    private NetRequestWorker netWorker;
    private String wifiName, wifiCode;
    //时间规则
    private final String WORKSTART = "0";//上班卡
    private final String WORKEND = "1";//下班卡
    private final String WORKFREE = "2";//自由工时卡
    //状态
    private final String PUNCHEMPTY = "0";// 打卡记录
    private final String PUNCHNORMAL = "1";// 打卡记录
    private final String PUNCHELATE = "2";// 打卡记录
    private final String PUNCHEARLY = "3";// 打卡记录
    private final String TYPENULL = "-1";// 打卡记录
    /**
     * Filled only for chat-tip starts and reset to null for ordinary starts, so a previous run's
     * detail id cannot steer slot selection.
     */
    private String detailId, requreTime, workDate;//打卡消息带过来的打卡记录信息
    /**
     * Ensures that only the first successful location broadcast of a run requests the group
     * detail; later fixes only refresh position.
     */
    private boolean isGetDetail = false;

    public PunchSignService() {
    }

    /**
     * 启动普通打卡。
     */
    public static void startActionFoo(Context context, String user_id, String task_id, String param3) {
        // No isautopunch extra is set, so onStartCommand treats this as a manual punch.
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_FOO);
        intent.putExtra(EXTRA_PARAM1, user_id);
        intent.putExtra(EXTRA_PARAM2, task_id);
        intent.putExtra(EXTRA_PARAM3, param3);
        context.startService(intent);
    }

    /**
     * The isautopunch extra is read in onStartCommand before the busy check, so it also decides
     * how a rejected request is reported.
     */
    public static void startActionFoo(Context context, String user_id, String task_id, String param3, boolean isAutoPunch) {
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_FOO);
        intent.putExtra(EXTRA_PARAM1, user_id);
        intent.putExtra(EXTRA_PARAM2, task_id);
        intent.putExtra(EXTRA_PARAM3, param3);
        intent.putExtra("isautopunch", isAutoPunch);
        context.startService(intent);
    }

    /**
     * 从聊天消息中的打卡提示发起打卡。
     *
     * @param user_id      用户id
     * @param task_id      考勤组id
     */
    public static void startChatPunchTips(Context context, String user_id, String task_id, String param3, String record_id, String require_time, String work_date) {
        // The three extra fields let freshSignInfoView prefer the punch log whose id equals
        // record_id.
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_CHAT_TIPS);
        intent.putExtra(EXTRA_PARAM1, user_id);
        intent.putExtra(EXTRA_PARAM2, task_id);
        intent.putExtra(EXTRA_PARAM3, param3);
        intent.putExtra("detail_id", record_id);
        intent.putExtra("require_time", require_time);
        intent.putExtra("work_date", work_date);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand");
        // A null intent carries no action or ids, so no run is started for it.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        boolean autoPunch = intent.getBooleanExtra("isautopunch", false);
        // Requests arriving during a run are not queued: an automatic one receives an EventBus
        // JSON with punchDelay set to 5 so its sender can retry, and a manual one gets a toast.
        if (isStart) {
            if (autoPunch) {//正在打卡时，通知自动打卡延后再试
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("punchDelay", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(jsonObject);
            } else {
                ToastUtil.showToast(getApplicationContext(), "正在打卡，请稍后再试");
            }
        } else {
            isAutoPunch = autoPunch;
            onHandleIntent(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called directly on the thread running onStartCommand. An action other than the two known
     * ones does nothing and leaves isStart false.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Same string as ACTION_CHAT_TIPS.
            if ("org.lanvavo.dingwork.service.action.ChatPunch".equals(action)) {
                isChatTipsPunch = true;
            } else {
                isChatTipsPunch = false;
            }
            if (ACTION_FOO.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                final String param3 = intent.getStringExtra(EXTRA_PARAM3);
                detailId = null;
                requreTime = null;
                workDate = null;
                handleActionFoo(param1, param2, param3);
            } else if (ACTION_CHAT_TIPS.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                final String param3 = intent.getStringExtra(EXTRA_PARAM3);
                detailId = intent.getStringExtra("detail_id");
                requreTime = intent.getStringExtra("require_time");
                workDate = intent.getStringExtra("work_date");
                handleActionFoo(param1, param2, param3);
            }
        }
    }

    /**
     * Sets the ids and isStart before any asynchronous step, and clears isGetDetail so this run's
     * first location fix triggers the detail request.
     */
    private void handleActionFoo(String user_id, String task_id, String param3) {
        taskid = task_id;
        userid = user_id;
        scheduleId = param3;
        isStart = true;
        isGetDetail = false;
        get_loc_M();
    }

    /**
     * Clears the results of any earlier run so later steps cannot read a stale entity, punch slot
     * or position. Without fine location permission the run ends at once with code 4; otherwise
     * the application is asked to locate, and the run continues when the receiver registered in
     * onCreate gets a location broadcast.
     */
    private void get_loc_M() {
        signDetailInfo = null;
        currentPunch = null;
        position = null;
        showProgressdialog(getApplicationContext());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            doPunchFailed(4);
        } else {
            ((DingdingApplication) this.getApplicationContext()).nowgetlocation();
            loc_status = 1;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered for the whole service lifetime and removed in onDestroy.
        IntentFilter filter = new IntentFilter("org.lanvavo.dingwork.location");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if ("org.lanvavo.dingwork.location".equals(intent.getAction())) {
                    final boolean suc = intent.getBooleanExtra("success", false);
                    Logger.logDebug(TAG, "org.lanvavo.dingwork.location suc =" + suc);
                    // On success the position is read from the application; repeated fixes only
                    // overwrite position, which the scope check and punch request read later. A
                    // failure broadcast ends the run with code 4 whatever stage it is in.
                    if (suc) {
                        position = ((DingdingApplication) getApplicationContext()).getPosition();
                        if (!isGetDetail) {
                            getSignDetail(userid, taskid);
                            isGetDetail = true;
                        }
                    } else {
                        doPunchFailed(4);
                    }
                }
            }
        };
        registerReceiver(mReceiver, filter);
    }

    /**
     * One worker is created lazily and reused for both the detail request and the punch request,
     * and its listener dispatches replies by request id.
     */
    private void getDataFromServer2(HttpRequest request) {
        if (netWorker == null) {
            netWorker = new NetRequestWorker(PunchSignService.this, 5);
            netWorker.setListener(new OnTaskExecuteListener());
        }
        netWorker.submit(request);
    }

    /**
     * 打卡签到
     */
    private void sendPunchDataToServer() {
        // Ends the run with code 4 if no fix has arrived since get_loc_M cleared position.
        if (position == null) {
            doPunchFailed(4);
            return;
        }
        // Refreshes wifiName and wifiCode so the mac and ssid fields describe the current
        // connection; both are empty when Wi-Fi or location is off.
        getCurWifiInfo();
        Logger.logDebug(TAG, "sendPunchDataToServer");
        HashMap<String, String> mDataSet = new HashMap<String, String>();
        // BaseUtil.setSignCommonData fills the shared fields for this path first; the puts that
        // follow add or override request-specific values.
        mDataSet = BaseUtil.setSignCommonData(mDataSet, "settings/schedule/punch");
        mDataSet.put("user_id", userid);
        User user = DingdingApplication.getInstance().getCurrentUser();
        if (user != null) {
            mDataSet.put("nickname", user.getNickname());
            mDataSet.put("avatar", user.getAvatar());
        }
        mDataSet.put("httptype", "attendance");
        mDataSet.put("device_id", DeviceIdUtil.getDeviceId2(DingdingApplication.getmAppContext()));
        // Falls back to the site name when the location name is null or empty, so caption is never
        // an empty location name while a site name exists.
        mDataSet.put("caption", isNull(position.getLocationName()) ? position.getSitename() : position.getLocationName());
        mDataSet.put("address", position.getSitename());
        mDataSet.put("latitude", position.getLat());
        mDataSet.put("longitude", position.getLng());
        mDataSet.put("task_id", taskid);
        mDataSet.put("mac", wifiCode);
        mDataSet.put("ssid", wifiName);
        mDataSet.put("images", "");
        mDataSet.put("remark", "");
        // Id 398 makes OnTaskExecuteListener route the reply to doWhenSignPunchDone.
        HttpRequest request = new HttpRequest(398,
                "http://attendance.example/settings/schedule/punch", mDataSet) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        };
        getDataFromServer2(request);
    }

    /**
     * Only success and failure callbacks act; a failure of either request ends the run with code
     * 3.
     */
    private class OnTaskExecuteListener implements NetRequestWorker.NetRequestListener {

        @Override
        public void onPreExecute(NetRequestWorker task, HttpRequest request) {
        }

        @Override
        public void onPostExecute(NetRequestWorker task, HttpRequest request) {
        }

        @Override
        public void onExecuteSuccess(NetRequestWorker task, HttpRequest request, Object object) {
            BaseResult result = (BaseResult) object;
            int cmdId = request.getId();
            // Request ids are the only link between a reply and its handler, so they must match
            // the ids used when building the requests.
            switch (cmdId) {
                case 398://发送打卡信息到服务器
                    doWhenSignPunchDone(request, result.getJsonString());
                    break;
                case 430://获取打卡组信息
                    doWhenGetSignDetailParse(result.getJsonString());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onExecuteFailed(NetRequestWorker task, HttpRequest request, int errorCode) {
            doPunchFailed(3);
        }
    }

    /**
     * errcode 0 means success; any other errcode, or JSON missing errcode or holding malformed
     * data, ends the run with code 2. Ranking fields are read only when data.is_first is true and
     * otherwise keep their defaults of empty strings and rank 0.
     */
    private void doWhenSignPunchDone(HttpRequest request, String resultJsonString) {//打卡签到
        Logger.logDebug(TAG, "doWhenSignPunchDone" + resultJsonString);
        try {
            JSONObject json = new JSONObject(resultJsonString);
            int errcode = json.getInt("errcode");
            if (errcode == 0) {
                String top_one_avatar = "";
                String top_one_nickname = "";
                String top_one_user_id = "";
                int rank = 0;
                String schedule_create_time = "";
                String task_id = "";
                boolean is_first = false;
                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("is_first")) {
                        is_first = data.getBoolean("is_first");
                    }
                    if (is_first) {
                        if (data.has("rank")) {
                            rank = data.getInt("rank");
                        }
                        if (data.has("schedule_create_time")) {
                            schedule_create_time = data.getString("schedule_create_time");
                        }
                        // Only the first entry of top_one is used; an empty array leaves the
                        // top-one fields empty.
                        if (data.has("top_one") && data.getJSONArray("top_one").length() > 0) {
                            JSONArray jsonArray = data.getJSONArray("top_one");
                            JSONObject topOne = jsonArray.getJSONObject(0);
                            if (topOne.has("avatar")) {
                                top_one_avatar = topOne.getString("avatar");
                            }
                            if (topOne.has("nickname")) {
                                top_one_nickname = topOne.getString("nickname");
                            }
                            if (topOne.has("user_id")) {
                                top_one_user_id = topOne.getString("user_id");
                            }
                        }
                        // The task id comes from the parameters of the request that was sent, not
                        // from the reply.
                        task_id = request.getParams().get("task_id");
                    }
                }
                doPunchSuccess(is_first, rank, top_one_avatar, top_one_nickname, top_one_user_id, task_id, schedule_create_time);
            } else {
                doPunchFailed(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            doPunchFailed(2);
        }
    }

    private void getSignDetail(String param1, String param2) {// 获取打卡详情
        Logger.logDebug(TAG, "getSignDetail: 请求打卡详情");
        HashMap<String, String> mDataSet = new HashMap<String, String>();
        mDataSet = BaseUtil.setSignCommonData(mDataSet, "settings/schedule/taskDetail");
        mDataSet.put("user_id", param1);
        mDataSet.put("task_id", param2);
        HttpRequest request = new HttpRequest(430,
                "http://attendance.example/settings/schedule/taskDetail", mDataSet) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject json)
                            throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer2(request);
    }

    /**
     * Checks run in order: errcode, data object, deleted flag, enabled flag, membership. Each
     * rejection opens the error dialog, which already ends the run through show_dialog, then hides
     * progress and broadcasts that the group can no longer be used. A missing schedule_deleted,
     * schedule_enabled or participant_status key throws JSONException and gives code 2.
     */
    private void doWhenGetSignDetailParse(String resultJsonString) { // 获取打卡详情
        Logger.logDebug(TAG, "doWhenGetSignDetailParse: " + resultJsonString);
        try {
            JSONObject json = new JSONObject(resultJsonString);
            int errcode = json.getInt("errcode");
            if (errcode == 0) {
                if (!json.has("data") || !(json.get("data") instanceof JSONObject)) {
                    doPunchFailed(2);
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                String schedule_deleted = data.getString("schedule_deleted");
                if ("1".equals(schedule_deleted)) {
                    show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员删除，将不再支持考勤打卡，仅可查看历史考勤记录");
                    hideProgressdialog();
                    sendDelBrodcast();
                    return;
                }
                String enabled = data.getString("schedule_enabled");
                if ("0".equals(enabled)) {
                    show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员停用，停用期间将不再支持考勤打卡，仅可查看历史考勤记录");
                    hideProgressdialog();
                    sendDelBrodcast();
                    return;
                }
                int participant_status = data.getInt("participant_status");
                if (participant_status == 0) {
                    show_dialog(DingdingApplication.getmAppContext(), "您已被管理员移出该考勤组，将不再支持考勤打卡，仅可查看历史考勤记录");
                    hideProgressdialog();
                    sendDelBrodcast();
                    return;
                }
                // Any exception from the Gson mapping, or from the slot selection, checks and
                // request building inside freshSignInfoView, becomes failure code 2.
                Gson gson = new Gson();
                try {
                    signDetailInfo = gson.fromJson(data.toString(), AttendanceSignDetailEntity.class);
                    freshSignInfoView(signDetailInfo);
                } catch (Exception e) {
                    doPunchFailed(2);
                }
            } else {
                doPunchFailed(2);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            doPunchFailed(2);
        }
    }

    /**
     * Slot chosen by freshSignInfoView; doPunchSuccess reads its type for the success dialog.
     */
    private AttendanceSignDetailEntity.PunchLogs currentPunch;
    /**
     * Passed to the success dialogs; 4 is also used internally to mean no further punch today and
     * turns into failure code 5.
     */
    private int signStatus = 1;//0外勤，1正常，2迟到，3早退

    /**
     * Repeats the group checks on the mapped entity, then picks the slot, derives signStatus and
     * applies the rules that can stop the punch before the scope check.
     */
    private void freshSignInfoView(AttendanceSignDetailEntity entity) {
        if ("1".equals(entity.getSchedule_deleted())) {
            show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员删除，将不再支持考勤打卡，仅可查看历史考勤记录");
            hideProgressdialog();
            sendDelBrodcast();
            return;
        }
        String enabled = entity.getSchedule_enabled();
        if ("0".equals(enabled)) {
            show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员停用，停用期间将不再支持考勤打卡，仅可查看历史考勤记录");
            hideProgressdialog();
            sendDelBrodcast();
            return;
        }
        int participant_status = entity.getParticipant_status();
        if (participant_status == 0) {
            show_dialog(DingdingApplication.getmAppContext(), "您已被管理员移出该考勤组，将不再支持考勤打卡，仅可查看历史考勤记录");
            hideProgressdialog();
            sendDelBrodcast();
            return;
        }
        List<AttendanceSignDetailEntity.PunchLogs> list1 = entity.getList();
        long time = System.currentTimeMillis();
        currentPunch = null;
        // Every log is visited. A log matching detailId or of free type is assigned whenever met,
        // so a later such log overrides an earlier pick; the time rules apply only while nothing
        // is chosen, so the first log meeting one wins. Example: start log A at 09:00 and end log
        // B at 18:00, now 12:00: A's time has passed, but if A's next time 18:00 is still ahead
        // and A's status is "0", A is chosen; if A's status is "1", B is chosen because 12:00 is
        // before 18:00.
        for (int i = 0; i < list1.size(); i++) {
            AttendanceSignDetailEntity.PunchLogs punchLog = list1.get(i);
            //优先级 1、自由工时卡 2、指定detail_id的卡 3、离打卡时间最近的卡
            if (detailId != null && detailId.equals(punchLog.getId())) {
                //优先选择传入的detail_id
                currentPunch = punchLog;
            }
            if (WORKFREE.equals(punchLog.getType())) {
                currentPunch = punchLog;
            }
            if (currentPunch == null) {
                // The required instant is built from the entity's work_time plus a space plus the
                // log's require_time and converted to milliseconds by BaseUtil.TransLongTime.
                if (time <= BaseUtil.TransLongTime(entity.getWork_time() + " " + punchLog.getRequire_time())) {//离打卡时间最近
                    currentPunch = punchLog;
                } else if (TYPENULL.equals(punchLog.getNext_type())) {//已经下班
                    currentPunch = punchLog;
                } else if (!isNull(punchLog.getNext_time())) {//未打卡，有下一卡
                    if (time < BaseUtil.TransLongTime(punchLog.getNext_time())) {//下一打卡还未开始
                        if (PUNCHEMPTY.equals(punchLog.getStatus())) {//当前为未打卡卡
                            currentPunch = punchLog;
                        }
                    }
                }
            }
        }
        // Automatic punches are allowed only for a start-type slot within one hour either side of
        // its required time; otherwise the run ends silently with code -1. Example: required
        // 09:00, now 10:05 is 65 minutes away, so the run stops.
        if (isAutoPunch) {
            if (!WORKSTART.equals(currentPunch.getType())) {//自动打卡只有上班卡
                doPunchFailed(-1);
                return;
            } else {
                //超过一个小时
                if (Math.abs(time - BaseUtil.TransLongTime(entity.getWork_time() + " " + currentPunch.getRequire_time())) > 60 * 60 * 1000) {
                    doPunchFailed(-1);
                    return;
                }
            }
        }
        // A photo flag of "1" needs a photo this service cannot take, so the run ends with code 0.
        if (PUNCHNORMAL.equals(currentPunch.getPhoto())) { // photo 为 1 时必须添加照片
            doPunchFailed(0);
        } else {
            // signStatus starts at 0 and is set only in the cases below. Example: an end slot
            // required at 18:00, punched at 17:30, gives 3; a start slot required at 09:00, still
            // unpunched at 09:10, gives 2; a slot whose time has passed, already punched, with a
            // following punch, stays 0.
            signStatus = 0;
            if (WORKFREE.equals(currentPunch.getType())) {//自由工时卡
                signStatus = 1;
            } else {
                if (time <= BaseUtil.TransLongTime(entity.getWork_time() + " " + currentPunch.getRequire_time())) {//工时未到
                    if (WORKSTART.equals(currentPunch.getType())) {//上班卡
                        signStatus = 1;
                    } else if (WORKEND.equals(currentPunch.getType())) {//如果工时没到，下班，状态为早退
                        signStatus = 3;
                    }
                } else if (PUNCHEMPTY.equals(currentPunch.getStatus())) {// 未打卡，且工时已过
                    if (WORKSTART.equals(currentPunch.getType())) {//上班卡 迟到
                        signStatus = 2;
                    } else if (WORKEND.equals(currentPunch.getType())) {//下班卡 正常签到
                        signStatus = 1;
                    }
                } else if (TYPENULL.equals(currentPunch.getNext_type())) {//下班已经没有打卡记录
                    signStatus = 4;
                    if (WORKSTART.equals(currentPunch.getType())) {
                    } else if (WORKEND.equals(currentPunch.getType())) {
                    }
                }
            }
            // No later punch exists and the chosen slot's time has passed, so the day counts as
            // finished (code 5).
            if (signStatus == 4) {
                doPunchFailed(5);
                return;
            }
            // Chat-tip punches refuse status 0 with code 6.
            if (isChatTipsPunch && signStatus == 0) {//从打卡消息点击进来，当前不能打外勤卡
                doPunchFailed(6);
                return;
            }
            // Chat-tip punches refuse a slot that is no longer unpunched with code 7.
            if (isChatTipsPunch && !PUNCHEMPTY.equals(currentPunch.getStatus())) {//从打卡消息点击进来，当前不能再打卡了
                doPunchFailed(7);
                return;
            }
            // Only a slot that passes the place check is sent; otherwise code 1.
            if (isInSignPunchScop(currentPunch)) {
                sendPunchDataToServer();
            } else {
                doPunchFailed(1);
            }
        }
    }

    /**
     * The shown time is the current clock formatted as HH:mm, not the server's record. First
     * punches get the dialog with rank and top-one fields, others the plain one; both receive
     * signStatus and the slot type. The refresh broadcast is sent before endPunchSign stops the
     * service.
     */
    private void doPunchSuccess(boolean is_first, int rank, String top_one_avatar,
                                String top_one_nickname, String top_one_user_id, String task_id, String schedule_create_time) {
        Logger.logDebug(TAG, "打卡成功" + signDetailInfo.getSchedule_caption());
        hideProgressdialog();
        if (is_first) {//是否是首次打卡
            FirstAttSignSuccessDialogActivity.startAction(getApplicationContext(), BaseUtil.getTimeStrFormat("HH:mm"),
                    signDetailInfo.getSchedule_caption(), signStatus, rank, top_one_avatar, top_one_nickname, top_one_user_id, task_id, schedule_create_time, currentPunch.getType());
        } else {
            AttSignSuccessDialogActivity.startAction(getApplicationContext(), BaseUtil.getTimeStrFormat("HH:mm"),
                    signDetailInfo.getSchedule_caption(), signStatus, currentPunch.getType());
        }
        sendPunchBrodcast();//打卡成功通知打卡页面刷新数据
        endPunchSign(-2);
    }

    /**
     * Every ending path calls this, so isStart is always cleared and stopSelf is requested;
     * onDestroy then unregisters the receiver. last_state is only logged, and automatic runs post
     * an EventBus JSON with autopunch set to done.
     */
    private void endPunchSign(int last_state) {
        isStart = false;
        stopSelf();
        if (isAutoPunch) {//通知本次自动打卡结束
            Logger.logError(TAG, "自动打卡结束" + last_state);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("autopunch", "done");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(jsonObject);
        }
    }

    /**
     * Hides progress first, shows the toast for codes 0..7 only, then ends the run.
     */
    private void doPunchFailed(int last_state) {
        hideProgressdialog();
        if (last_state < fileMsgs.length && last_state >= 0) {
            ToastUtil.showToast(DingdingApplication.getmAppContext(), fileMsgs[last_state]);
        }
        endPunchSign(last_state);
    }

    /**
     * A slot with free_address 1 is accepted without any check. For automatic punches with a known
     * BSSID and a location list, Wi-Fi passes when any configured mac equals the current BSSID
     * ignoring case. The position check then accepts the first location within scope times 100
     * metres; scope defaults to 3, so 300 metres. Example: scope "5" and a distance of 420 m pass
     * because 420 <= 500.
     */
    private boolean isInSignPunchScop(AttendanceSignDetailEntity.PunchLogs punchLog) {
        if (1 == punchLog.getFree_address()) {
            return true;
        }
        List<AttendanceSignDetailLocationEntity> signLacations = punchLog.getLocation();
        boolean wifiOk = true;
        if (isAutoPunch) {
            getCurWifiInfo();
            if (!isNull(wifiCode)) {
                if (!(signLacations == null)) {
                    wifiOk = false;
                    for (AttendanceSignDetailLocationEntity lacation : signLacations) {
                        List<Wifi> wifi_list = lacation.getWifi();
                        if (wifi_list != null && !wifi_list.isEmpty()) {
                            for (Wifi wifi : wifi_list) {
                                if (!isNull(wifi.mac)) {
                                    if (wifi.mac.equalsIgnoreCase(wifiCode)) {
                                        wifiOk = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!wifiOk) {
                return false;
            }
        }
        // With no configured locations, only a free-address slot can pass.
        if (signLacations == null) {
            return false;
        }
        for (AttendanceSignDetailLocationEntity lacation : signLacations) {
            LatLng point = null;
            try {
                point = new LatLng(Double.parseDouble(lacation.getLatitude()), Double.parseDouble(lacation.getLongitude()));
            } catch (Exception e) {
            }
            // A location whose coordinates fail to parse is treated as in range.
            if (point == null) {
                return true;
            }
            if (position != null) {
                // The stored position keeps latitude and longitude as strings, so they are parsed
                // here; a non-numeric value throws out of this method.
                LatLng point_2 = new LatLng(Double.valueOf(position.getLat()), Double.valueOf(position.getLng()));
                float distance = AMapUtils.calculateLineDistance(point_2, point);
                int scope = 3;//单位100米
                if (!isNull(lacation.getScope())) {
                    try {
                        // A non-numeric scope keeps the 300 m default.
                        scope = Integer.parseInt(lacation.getScope());
                    } catch (Exception e) {
                    }
                }
                if (distance <= scope * 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets wifiName and wifiCode for both the punch request and the automatic Wi-Fi check. The
     * SSID is stored as Android returns it, which may include quotes, and the BSSID is upper-cased
     * to compare with configured macs.
     */
    public void getCurWifiInfo() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled() && BaseUtil.getLocationEnable(this)) {// 是否打开Wifi设置&&获取定位状态
            WifiInfo wifiinfor = wifiManager.getConnectionInfo();
            wifiName = isNull(wifiinfor.getSSID()) ? "" : (wifiinfor.getSSID());// ssid ->identify as wifi name.
            String bssid = wifiinfor.getBSSID();
            wifiCode = isNull(bssid) ? "" : bssid.toUpperCase();
        } else {
            wifiName = wifiCode = "";
        }
    }

    /**
     * Treats null and the empty string alike.
     */
    private boolean isNull(String st) {
        return st == null || st.isEmpty();
    }

    /**
     * Removes the location receiver added in onCreate once stopSelf takes effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy: 打卡结束");
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    /**
     * Progress belongs to whichever activity is on top, so it is hidden there whether it is a
     * BaseActivity or a BaseFragmentActivity.
     */
    private void hideProgressdialog() {
        if (ActivityRegistry.getTopActivity() instanceof BaseActivity) {
            ((BaseActivity) ActivityRegistry.getTopActivity()).cancelProgressDialog();
        } else if (ActivityRegistry.getTopActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) ActivityRegistry.getTopActivity()).cancelProgressDialog();
        }
    }

    private boolean showProgressdialog(Context context) {
        if (ActivityRegistry.getTopActivity() instanceof BaseActivity) {
            ((BaseActivity) ActivityRegistry.getTopActivity()).showProgressDialog("", false);
        } else if (isAutoPunch && ActivityRegistry.getTopActivity() instanceof FirstPageActivity) {
            if (!((FirstPageActivity) ActivityRegistry.getTopActivity()).isTodoProgrssbarVisable()) {
                ((FirstPageActivity) ActivityRegistry.getTopActivity()).showProgressDialog("", true);
            }
        } else if (ActivityRegistry.getTopActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) ActivityRegistry.getTopActivity()).showProgressDialog("", true);
        }
        return true;
    }

    private void show_dialog(Context context, String message) {
        // A new-task flag is needed because the activity starts from a service context; the run
        // then ends with code -3 before the caller hides progress.
        startActivity(new Intent(context, AttErrorDialogActivity.class).putExtra("message", message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        endPunchSign(-3);
    }

    private void sendDelBrodcast() {//通知打卡组已删除或不可用
        // Local broadcast carrying the task id so open screens can react to the unusable group.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("org.lanvavo.dingwork.sign.del");
        intent.putExtra("id", taskid);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendPunchBrodcast() {//打卡成功通知打卡页面刷新数据
        // Local broadcast carrying the task id so the attendance page can reload after a
        // successful punch.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("org.lanvavo.dingwork.sign.success");
        intent.putExtra("id", taskid);
        broadcastManager.sendBroadcast(intent);
    }
}
