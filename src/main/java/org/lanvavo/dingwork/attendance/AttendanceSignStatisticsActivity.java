/*
 * Shows attendance sign statistics on one screen, in three modes chosen by the entry extra: 0
 * lists every attendance group, 1 lists one group's members, and 2 lists one person's sign
 * records. Launch extras are read into fields, and setListener then wires up the title bar, the
 * date bar and the list and calls setContentType, which picks the request for the current mode;
 * the date bar calls it again for every new range. Group and single-schedule member replies arrive
 * as raw strings in callBackForServerData and are routed by request id to a parser, while the
 * all-schedules member request uses its own callback. Both member paths fill allMySigns, and
 * getListData flattens it into statisticsData under the checked status filter for the current
 * adapter to show.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ExportSignActivity;
import org.lanvavo.dingwork.activity.QianDaoTraceActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.PhotoInfo;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * Keeps one shared result list, statisticsData, and up to three adapters that are created lazily;
 * only the adapter for the current entry mode is set on the list view.
 */
public class AttendanceSignStatisticsActivity extends BaseCompatActivity {

    private ImageButton back;
    private TextView title;
    private int groupid;
    private XRecyclerView dataListView;
    private RadioGroup headerRadioGroup;
    private AttendanceSignStatisticsAllGroupsAdapter allGroupsAdapter;
    private AttendanceSignStatisticsSelGroupAdapter selGroupAdapter;
    private AttendanceSignStatisticsMyLogsAdapter myLogsAdapter;
    private List<AttendanceSignStatisticsEntity> statisticsData = new ArrayList<AttendanceSignStatisticsEntity>();
    //公司排班ID
    private int teamid, id;
    private int entry;
    private TextView guiji, export;
    private RadioButton lateRadioButton, earlyRadioButton, emptyRadioButton, allRadioButton;
    private AttendanceSignStatisticsTopDateLayout topdateLayout;
    private int topDateType;
    private String topDateStartStr, topDateEndStr;
    private String teamNameStr;
    private String titleStr;
    private int signStatus = 0;
    private int userStatus;
    private View titleLayout;
    private View headerViewLayout;
    private String userAvatar;
    private boolean showMyAllSigns;
    private List<AttendanceSignStatisticsEntity> breakStatisticsDataList = new ArrayList<>();
    private List<AttendanceSignStatisticsEntity> emptyStatisticsDataList = new ArrayList<>();
    private List<AttendanceSignStatisticsEntity> outgingStatisticsDataList = new ArrayList<>();
    private List<AttendanceSignStatisticsEntity> lateStatisticsDataList = new ArrayList<>();
    private List<AttendanceSignStatisticsEntity> earlyStatisticsDataList = new ArrayList<>();
    private List<AttendanceSignGroup> allMySigns;
    private int lateNum, earlyNum, emptyNum;
    private ProgressBar progressBar;

    /**
     * Full launch form: besides the ids, the filter and the user status, it passes the date type,
     * the date range and the team name, so the date bar and the export screen start from them. tid
     * is stored under groupid and schedule_id under teamid.
     */
    public static void startAction(Context mActivity, int entry, int id, int tid, int schedule_id, String title, int sign_status, int typeId, String startTime, String endTime, String avater, int userStatus,String teamname) {
        Intent intent = new Intent(mActivity, AttendanceSignStatisticsActivity.class);
        intent.putExtra("entry", entry);
        intent.putExtra("id", id);
        intent.putExtra("groupid", tid);
        intent.putExtra("teamid", schedule_id);
        intent.putExtra("teamname", teamname);
        intent.putExtra("title", title);
        intent.putExtra("signstatus", sign_status);
        intent.putExtra("userstatus", userStatus);
        intent.putExtra("datetype", typeId);
        intent.putExtra("date_start_str", startTime);
        intent.putExtra("date_end_str", endTime);
        intent.putExtra("user_avatar", avater);
        mActivity.startActivity(intent);
    }

    /**
     * Short launch form with no date range and no team name; getExras then reads null date strings
     * and date type 0, and each request builder fills the missing dates with today.
     */
    public static void startAction(Context mActivity, int entry, int id, int tid, int schedule_id, String title, int sign_status, int userStatus,String avater) {
        Intent intent = new Intent(mActivity, AttendanceSignStatisticsActivity.class);
        intent.putExtra("entry", entry);
        intent.putExtra("id", id);
        intent.putExtra("groupid", tid);
        intent.putExtra("teamid", schedule_id);
        intent.putExtra("title", title);
        intent.putExtra("signstatus", sign_status);
        intent.putExtra("userstatus", userStatus);
        intent.putExtra("user_avatar", avater);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attsign_statistics);
        // When no group id and no schedule id came in, the export button is hidden. In both cases
        // the all-status filter is checked, but only if the header radio group was built, which
        // happens only for a nonzero entry.
        if (showMyAllSigns) {
            if (allRadioButton != null) {
                allRadioButton.setChecked(true);
            }

            export.setVisibility(View.INVISIBLE);
        } else {
            if (allRadioButton != null) {
                allRadioButton.setChecked(true);
            }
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

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.title);
        guiji = (TextView) findViewById(R.id.button_title_guiji);
        export = (TextView) findViewById(R.id.button_title_export);
        topdateLayout = (AttendanceSignStatisticsTopDateLayout) findViewById(R.id.top_date);
        titleLayout = findViewById(R.id.title_layout);
        dataListView = (XRecyclerView) findViewById(R.id.statistics_log_listview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        // Missing extras fall back to 0, except userStatus, which defaults to 4, so a launch
        // without it is handled as a personal export by the export button.
        entry = mIntent.getIntExtra("entry", 0);
        id = mIntent.getIntExtra("id", 0);
        groupid = mIntent.getIntExtra("groupid", 0);
        teamid = mIntent.getIntExtra("teamid", 0);
        teamNameStr = mIntent.getStringExtra("teamname");
        titleStr = mIntent.getStringExtra("title");
        userAvatar = mIntent.getStringExtra("user_avatar");
        signStatus = mIntent.getIntExtra("signstatus", 0);
        userStatus = mIntent.getIntExtra("userstatus", 4);
        topDateType = mIntent.getIntExtra("datetype", 0);
        topDateStartStr = mIntent.getStringExtra("date_start_str");
        topDateEndStr = mIntent.getStringExtra("date_end_str");
        // Having neither a group id nor a schedule id means the screen covers all of the user's
        // signs; onCreate reads this flag.
        if (teamid == 0 && groupid == 0) {
            showMyAllSigns = true;
        }
    }

    @Override
    protected void setListener() {
        // A null or empty launch title falls back to the generic statistics title; setContentType
        // may replace it later for modes 1 and 2.
        if (isNull(titleStr)) {
            title.setText("统计");
        } else {
            title.setText(titleStr);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guiji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendanceSignStatisticsActivity.this, QianDaoTraceActivity.class);
                // The trace screen gets every id as a string; bshowme is true only in the personal
                // mode (entry 2).
                intent.putExtra("bshowme", entry == 2);
                intent.putExtra("type", entry);
                intent.putExtra("user_id", String.valueOf(id));
                intent.putExtra("signteam_id", String.valueOf(teamid));
                intent.putExtra("workgroup_id", String.valueOf(groupid));
                startActivity(intent);
            }
        });
        //导出
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExportSignActivity.class);
                // 用户状态 4：个人导出
                if (4 == userStatus) {
                    intent.putExtra("persionexport", true);
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode", "entry", "1");

                } else {
                    intent.putExtra("groupexport", true);
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode", "entry", "2");
                }
                // The group id is put as a string, while schedule_id and userid are put as ints.
                intent.putExtra("groupname", teamNameStr);
                intent.putExtra("groupid", String.valueOf(groupid));
                intent.putExtra("schedule_id", teamid);
                intent.putExtra("userid", id);
                startActivity(intent);
            }
        });
        topdateLayout.setmActivity(this);
        // Seeds the date bar with the launch range. A selection writes the new type and range back
        // to the fields and reloads through setContentType, so every request and adapter after
        // that uses the new range.
        topdateLayout.setDateTypeAndRange(topDateType, topDateStartStr, topDateEndStr);
        topdateLayout.setSelectListener(new AttendanceSignStatisticsTopDateLayout.OnDateSelectListener() {
            @Override
            public void onDateSelect(String date_start_str, String date_end_str, int type_id) {
                topDateType = type_id;
                topDateStartStr = date_start_str;
                topDateEndStr = date_end_str;
                setContentType();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dataListView.setLayoutManager(linearLayoutManager);
        // The status filter header is built only for entries 1 and 2. For entry 0,
        // headerRadioGroup and the radio buttons stay null, so code that touches them must not run
        // in that mode.
        if (entry != 0) {
            headerViewLayout = LayoutInflater.from(this).inflate(R.layout.item_attsign_statistics_list_headview, null);
            headerRadioGroup = (RadioGroup) headerViewLayout.findViewById(R.id.head_log_status_layout);
            lateRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_late);
            earlyRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_early);
            emptyRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_empty);
            allRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_all);
            dataListView.addHeaderView(headerViewLayout);
        }
        // Pull-to-refresh and paging are off: each request loads the whole range at once, and
        // reloads come only from date changes.
        dataListView.setPullRefreshEnabled(false);
        dataListView.setLoadingMoreEnabled(false);
        setContentType();
        // With no avatar passed in, the first local user record matching id supplies it. Any
        // failure, including an empty result where get(0) throws, is swallowed and leaves the
        // avatar empty.
        if (isNull(userAvatar)) {
            try {
                AllUserDBClient allUserDBClient = AllUserDBClient.get(this, getCurrentUser().getId());
                List<OneUser> list = allUserDBClient.select(id + "");
                OneUser oneuser = list.get(0);
                userAvatar = oneuser.getAvatar();
            } catch (Exception e) {
            }
        }
    }

    //按入口类型加载统计数据
    private void setContentType() {
        // Each call starts a new request for the current mode and date range; the reply replaces
        // statisticsData when it arrives.
        switch (entry) {
            case 0:
                //所有考勤组统计
                title.setText("统计");
                export.setVisibility(View.INVISIBLE);
                getAllSignTeamData();
                break;
            case 1:
                //单个考勤组统计
                if (isNull(titleStr)) {
                    title.setText("盯盯团队考勤组");
                }
                // Group mode hides the status filter; the filter sent to the server is the
                // signStatus given at launch.
                headerRadioGroup.setVisibility(View.GONE);
                getSingleSignTeamData();
                break;
            case 2:
                //个人考勤统计
                if (isNull(titleStr)) {
                    title.setText("韩梅梅的考勤");
                } else {
                    title.setText(titleStr + "的考勤");
                }
                headerRadioGroup.setVisibility(View.VISIBLE);
                // The listener is set again on each reload and replaces the previous one. Changing
                // the filter refilters the data already loaded through getListData, which reads
                // the checked button itself, so no request is made; nothing happens until the
                // first reply has created myLogsAdapter.
                headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (null != myLogsAdapter) {
                            getListData();
                            // signStatus tells the adapter 1 for late, 2 for early, 3 for missing
                            // and 0 for all; these differ from the entity statuses 2, 3 and 0 that
                            // getListData counts.
                            if (checkedId == R.id.status_late) {
                                signStatus = 1;
                            } else if (checkedId == R.id.status_early) {
                                signStatus = 2;
                            } else if (checkedId == R.id.status_empty) {
                                signStatus = 3;
                            } else {
                                signStatus = 0;
                            }
                            myLogsAdapter.setDataType(signStatus);
                            myLogsAdapter.setDataList(statisticsData);
                            myLogsAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // groupid 0 asks for all schedules with no tid; a positive teamid asks for one
                // schedule; otherwise tid limits the all-schedules request to that group.
                if (groupid == 0) {
                    //所有排班
                    getMemberALlSignData(null);
                } else {
                    if (teamid > 0) {
                        //单个排班
                        getMemberSignData();
                    } else {
                        //某个公司所有排班
                        getMemberALlSignData(String.valueOf(groupid));
                    }
                }
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
    }

    @Override
    public void callBackForServerData(HttpRequest req, String result) {
        // Routes by the id given when each HttpRequest was built; the all-schedules member request
        // is handled in its own callback instead.
        switch (req.getId()) {
            case 424:
                parseStatisticsTeamData(result);
                break;
            case 425:
                parseStatisticsSingGroupData(result);
                break;
            case 426:
                parseStatisticsSingMemberData(result);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult baseResult) {

    }

    /*
    * 所有考勤组统计
    * */
    private void getAllSignTeamData() {
        // The path and the common signed parameters are built from the same endpoint name; tid
        // carries groupid.
        String path = addWebSignService("statistics/statistics/teamAttendance");
        HashMap<String, String> parmas = setSignCommonData(new HashMap<String, String>(), "statistics/statistics/teamAttendance");
        parmas.put("user_id", getCurrentUser().getId());
        parmas.put("tid", String.valueOf(groupid));
        // A missing start or end date defaults to today's date string and is written back to the
        // field, so the adapters and later reloads see the same range.
        if (isNull(topDateStartStr)) {
            topDateStartStr = BaseUtil.getnowdaystr();
        }
        parmas.put("start_time", topDateStartStr);
        if (isNull(topDateEndStr)) {
            topDateEndStr = BaseUtil.getnowdaystr();
        }
        parmas.put("end_time", topDateEndStr);
        parmas.put("user_status", String.valueOf(userStatus));
        // Id 424 sends the raw reply to parseStatisticsTeamData.
        HttpRequest request = new HttpRequest(424, path, parmas) {
            @Override
            public Object parse(JSONObject jsonobj) throws DataParseException {
                return new MResult<BaseResult>(jsonobj) {
                    @Override
                    public BaseResult parse(JSONObject jsonobj) throws DataParseException {
                        return new BaseResult(jsonobj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private void parseStatisticsTeamData(String result) {

        String dataStr = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without errcode keeps -1 and goes to the error branch. There, a data value
            // becomes the toast text; with no data, a generic failure message is shown.
            int errcode = -1;
            if (jsonObject.has("errcode")) {
                errcode = jsonObject.getInt("errcode");
            }
            if (errcode == 0) {
                // Only an array in data replaces the list; any other shape leaves the list and the
                // adapter as they were.
                if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONArray) {
                    JSONArray datas = jsonObject.getJSONArray("data");
                    statisticsData.clear();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jsonData = datas.getJSONObject(i);
                        AttendanceSignStatisticsEntity group = new AttendanceSignStatisticsEntity(jsonData);
                        statisticsData.add(group);
                    }
                    // The adapter is created and attached once and then reused; the current date
                    // range and ids are pushed into it on every reply.
                    if (allGroupsAdapter == null) {
                        allGroupsAdapter = new AttendanceSignStatisticsAllGroupsAdapter(this);
                        dataListView.setAdapter(allGroupsAdapter);
                    }
                    allGroupsAdapter.setTopDateType(topDateType, topDateStartStr, topDateEndStr, groupid, teamid);
                    allGroupsAdapter.setUserStatus(userStatus);
                    allGroupsAdapter.setDataList(statisticsData);
                    allGroupsAdapter.notifyDataSetChanged();
                }
            } else {
                if (jsonObject.has("data")) {
                    dataStr = jsonObject.getString("data");
                }
                ToastUtil.showToast(this, (dataStr == null ? "请求失败" : dataStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getSingleSignTeamData() {
        String path = addWebSignService("statistics/statistics/groupAttendance");
        HashMap<String, String> parmas = setSignCommonData(new HashMap<String, String>(), "statistics/statistics/groupAttendance");
        parmas.put("user_id", getCurrentUser().getId());
        // Besides the group, this request sends schedule_id and sends the launch filter signStatus
        // as type.
        parmas.put("tid", String.valueOf(groupid));
        parmas.put("schedule_id", String.valueOf(teamid));
        if (isNull(topDateStartStr)) {
            topDateStartStr = BaseUtil.getnowdaystr();
        }
        parmas.put("start_time", topDateStartStr);
        if (isNull(topDateEndStr)) {
            topDateEndStr = BaseUtil.getnowdaystr();
        }
        parmas.put("end_time", topDateEndStr);
        parmas.put("type", String.valueOf(signStatus));
        // Id 425 sends the raw reply to parseStatisticsSingGroupData.
        HttpRequest request = new HttpRequest(425, path, parmas) {
            @Override
            public Object parse(JSONObject jsonobj) throws DataParseException {
                return new MResult<BaseResult>(jsonobj) {
                    @Override
                    public BaseResult parse(JSONObject jsonobj) throws DataParseException {
                        return new BaseResult(jsonobj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private void parseStatisticsSingGroupData(String result) {

        String dataStr = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int errcode = -1;
            if (jsonObject.has("errcode")) {
                errcode = jsonObject.getInt("errcode");
            }
            // Group replies come in two shapes: data as an array of rows, or data as an object
            // whose list array holds the rows. A malformed list is ignored silently after the list
            // has already been cleared.
            if (errcode == 0) {
                if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONArray) {
                    JSONArray datas = jsonObject.getJSONArray("data");
                    statisticsData.clear();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jsonData = datas.getJSONObject(i);
                        AttendanceSignStatisticsEntity entity = new AttendanceSignStatisticsEntity(jsonData);
                        statisticsData.add(entity);
                    }
                }
                if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject) {
                    try {
                        JSONArray datas = jsonObject.getJSONObject("data").getJSONArray("list");
                        statisticsData.clear();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject jsonData = datas.getJSONObject(i);
                            AttendanceSignStatisticsEntity entity = new AttendanceSignStatisticsEntity(jsonData);
                            statisticsData.add(entity);
                        }
                    } catch (Exception e) {
                    }
                }
                // Unlike the team parser, this updates the adapter for any successful reply, even
                // when data had neither shape, so the previous rows are shown again.
                if (selGroupAdapter == null) {
                    selGroupAdapter = new AttendanceSignStatisticsSelGroupAdapter(this);
                    dataListView.setAdapter(selGroupAdapter);
                }
                selGroupAdapter.setTopDateType(topDateType, topDateStartStr, topDateEndStr, groupid, teamid);
                selGroupAdapter.setUserStatus(userStatus);
                selGroupAdapter.setTeamname(teamNameStr);
                selGroupAdapter.setDataList(statisticsData);
                selGroupAdapter.notifyDataSetChanged();
                try {
                    // set_address 0 shows the trace button and any other value hides it. When data
                    // is an array, getJSONObject throws and the button is left as it was.
                    if (jsonObject.getJSONObject("data").has("set_address")) {
                        int showguiji = jsonObject.getJSONObject("data").getInt("set_address");
                        guiji.setVisibility(showguiji == 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                } catch (Exception e) {
                }
            } else {
                if (jsonObject.has("data")) {
                    dataStr = jsonObject.getString("data");
                }
                ToastUtil.showToast(this, (dataStr == null ? "请求失败" : dataStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 个人考勤统计 (单个排班)
     * */
    private void getMemberSignData() {
        String path = addWebSignService("statistics/statistics/personalAttendance");
        HashMap<String, String> parmas = setSignCommonData(new HashMap<String, String>(), "statistics/statistics/personalAttendance");
        // Here user_id is the viewed member's id, not the logged-in user as in the group requests.
        parmas.put("user_id", String.valueOf(id));
        parmas.put("tid", String.valueOf(groupid));
        parmas.put("schedule_id", String.valueOf(teamid));
        if (isNull(topDateStartStr)) {
            topDateStartStr = BaseUtil.getnowdaystr();
        }
        parmas.put("start_time", topDateStartStr);
        if (isNull(topDateEndStr)) {
            topDateEndStr = BaseUtil.getnowdaystr();
        }
        parmas.put("end_time", topDateEndStr);
        // Id 426 sends the raw reply to parseStatisticsSingMemberData.
        HttpRequest request = new HttpRequest(426, path, parmas) {
            @Override
            public Object parse(JSONObject jsonobj) throws DataParseException {
                return new MResult<BaseResult>(jsonobj) {
                    @Override
                    public BaseResult parse(JSONObject jsonobj) throws DataParseException {
                        return new BaseResult(jsonobj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private void parseStatisticsSingMemberData(String result) {

        String dataStr = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int errcode = -1;
            if (jsonObject.has("errcode")) {
                errcode = jsonObject.getInt("errcode");
            }
            if (errcode == 0) {
                // Only an object in data is handled. Its all array becomes one synthetic group, so
                // the same getListData filter and counts serve both member paths.
                if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    List<AttendanceSignStatisticsEntity> memberStatisticsList = new ArrayList<AttendanceSignStatisticsEntity>();
                    getMemberSignDataList(data, "all", memberStatisticsList);
                    allMySigns = new ArrayList<>();
                    AttendanceSignGroup group = new AttendanceSignGroup();
                    group.setAll(memberStatisticsList);
                    allMySigns.add(group);
                    getListData();
                    // The labels show totals over all loaded records, whatever filter is checked.
                    lateRadioButton.setText("迟到 " + lateNum);
                    earlyRadioButton.setText("早退 " + earlyNum);
                    emptyRadioButton.setText("缺卡 " + emptyNum);
                    // The first reply creates the adapter with the member id, the title and the
                    // avatar; later replies only swap in the list.
                    if (myLogsAdapter == null) {
                        myLogsAdapter = new AttendanceSignStatisticsMyLogsAdapter(this);
                        myLogsAdapter.setUserData(id, titleStr, userAvatar);
                        myLogsAdapter.setDataList(statisticsData);
                        dataListView.setAdapter(myLogsAdapter);
                    } else {
                        myLogsAdapter.setDataList(statisticsData);
                        myLogsAdapter.notifyDataSetChanged();
                    }
                    try {
                        int showguiji = 0;
                        // set_address 0 shows the trace button and any other value hides it;
                        // without the key the button is left as it was.
                        if (data.has("set_address")) {
                            showguiji = data.getInt("set_address");
                            guiji.setVisibility(data.getInt("set_address") == 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                if (jsonObject.has("data")) {
                    dataStr = jsonObject.getString("data");
                }
                ToastUtil.showToast(this, (dataStr == null ? "请求失败" : dataStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getMemberSignDataList(JSONObject data, String key, List<AttendanceSignStatisticsEntity> siglistArrays) throws JSONException {
        // The target list is cleared first, so a missing key or a non-array value leaves it empty;
        // each array element becomes one entity, in order.
        siglistArrays.clear();
        if (data.has(key) && data.get(key) instanceof JSONArray) {
            JSONArray datas = data.getJSONArray(key);
            for (int i = 0; i < datas.length(); i++) {
                JSONObject jsonData = datas.getJSONObject(i);
                AttendanceSignStatisticsEntity entity = new AttendanceSignStatisticsEntity(jsonData);
                siglistArrays.add(entity);
            }
        }
    }

    public String getCompanyShortName(Group mainGroup) {
        // Falls back to the nickname when isNull finds the short name empty.
        String shortName = mainGroup.getShort_name();
        if (isNull(shortName)) {
            shortName = mainGroup.getNickname();
        }
        return shortName;
    }

    private void getMemberALlSignData(String tid) {
        String path = addWebSignService("statistics/statistics/personals");
        HashMap<String, String> parmas = setSignCommonData(new HashMap<String, String>(), "statistics/statistics/personals");
        parmas.put("user_id", String.valueOf(id));
        // tid is sent only when given; null means every group.
        if (!isNull(tid)) {
            parmas.put("tid", tid);
        }
        if (isNull(topDateStartStr)) {
            topDateStartStr = BaseUtil.getnowdaystr();
        }
        parmas.put("start_time", topDateStartStr);
        if (isNull(topDateEndStr)) {
            topDateEndStr = BaseUtil.getnowdaystr();
        }
        parmas.put("end_time", topDateEndStr);
        // The progress bar is shown before the request and hidden after it. Network and server
        // failures are ignored, so the list keeps what it showed before.
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onNetFailure(HttpRequest request) {
            }

            @Override
            public void onBefore() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // The cast relies on parse below returning a NewResult of AttendanceSignGroup;
                // each group carries its caption and all of its records.
                allMySigns = ((NewResult<AttendanceSignGroup>) response).getDatas();
                getListData();
                lateRadioButton.setText("迟到 " + lateNum);
                earlyRadioButton.setText("早退 " + earlyNum);
                emptyRadioButton.setText("缺卡 " + emptyNum);
                // A first reply creates the adapter in show-all mode; a later reply only replaces
                // the list and leaves the mode as it was.
                if (myLogsAdapter == null) {
                    myLogsAdapter = new AttendanceSignStatisticsMyLogsAdapter(mContext);
                    myLogsAdapter.setDataList(statisticsData);
                    myLogsAdapter.setShowAllData(true);
                    dataListView.setAdapter(myLogsAdapter);
                } else {
                    myLogsAdapter.setDataList(statisticsData);
                    myLogsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public Object parse(JSONObject obj) throws DataParseException {
                return new NewResult<AttendanceSignGroup>(obj, AttendanceSignGroup.class);
            }
        };
        getDataFromServer(path, parmas, callback);
    }

    // 考勤状态：2 迟到，3 早退，0 缺卡
    private void getListData() {
        // No checked button is read as the all filter.
        int checkId = headerRadioGroup.getCheckedRadioButtonId();
        if (checkId <= 0) {
            checkId = R.id.status_all;
        }
        // The list and the counters are reset before the early return, so missing or empty groups
        // leave an empty list and zero counts.
        statisticsData.clear();
        lateNum = 0;
        earlyNum = 0;
        emptyNum = 0;
        if (allMySigns == null || allMySigns.size() == 0) {
            return;
        }
        // index counts every group, including groups that add nothing, so an entity's attendance
        // index matches its group's position in allMySigns.
        int index = 0;
        for (AttendanceSignGroup group : allMySigns) {
            List<AttendanceSignStatisticsEntity> all = group.getAll();
            // These counts cover every record of every group, whatever the filter; status 1 and
            // any other value are not counted.
            for (AttendanceSignStatisticsEntity entity : all) {
                if (entity.getSignStatus() == 2) {
                    lateNum++;
                } else if (entity.getSignStatus() == 3) {
                    earlyNum++;
                } else if (entity.getSignStatus() == 0) {
                    emptyNum++;
                }
            }
            // signNum is the group's record count for the checked filter and is stored on each
            // kept entity; status -1 keeps every record.
            int signNum = 0;
            int status = -1;
            if (R.id.status_all == checkId) {
                signNum = all.size();
                status = -1;
            } else if (R.id.status_late == checkId) {
                for (AttendanceSignStatisticsEntity entity : all) {
                    if (entity.getSignStatus() == 2) {
                        signNum++;
                    }
                }
                status = 2;
            } else if (R.id.status_early == checkId) {
                for (AttendanceSignStatisticsEntity entity : all) {
                    if (entity.getSignStatus() == 3) {
                        signNum++;
                    }
                }
                status = 3;
            } else if (R.id.status_empty == checkId) {
                for (AttendanceSignStatisticsEntity entity : all) {
                    if (entity.getSignStatus() == 0) {
                        signNum++;
                    }
                }
                status = 0;
            }
            // Example: a group with statuses 2, 0 and 1 under the late filter gives signNum 1, so
            // only the status 2 entity is added, with signNum 1 and that group's caption and
            // index. A second group with only status 3 adds nothing but still moves index to 1.
            if (signNum > 0) {
                for (AttendanceSignStatisticsEntity entity : all) {
                    if (status < 0 || status == entity.getSignStatus()) {
                        entity.setSignNum(signNum);
                        entity.setAttendanceName(group.getCaption());
                        entity.setAttendanceIndex(index);
                        List<PhotoInfo> pinfo = entity.getPhotos();
                        if (pinfo != null && pinfo.size() > 0) {
                            // The photo URL list and a JSON copy of the photo list are built once
                            // per entity; a later pass sees photoArray set and skips the work. If
                            // JSONArray cannot parse the Gson output, the JSON copy is left unset.
                            if (entity.getPhotoArray() == null) {
                                ArrayList<String> array = new ArrayList<>();
                                for (PhotoInfo info : pinfo) {
                                    array.add(info.getPhoto());
                                }
                                entity.setPhotoArray(array);
                                String json = new com.google.gson.Gson().toJson(pinfo);
                                try {
                                    entity.setPhotoJsonArray(new JSONArray(json));
                                } catch (JSONException e) {
                                }
                            }
                        }
                        // The entities themselves are added and changed, so signNum, caption and
                        // index set under one filter stay on them until the next pass overwrites
                        // them.
                        statisticsData.add(entity);
                    }
                }
            }
            index++;
        }
    }

}
