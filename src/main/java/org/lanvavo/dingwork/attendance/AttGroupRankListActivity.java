/*
 * Shows the punch ranking of an attendance group for one day, starting with today. onCreate sets
 * up the list and adapter and requests today's ranking; the date row opens a picker bounded by the
 * group's creation date and today, and each picked date sends the same request. The response,
 * matched by request id 573, supplies the group name, the current user's rank and the rows, which
 * go to the adapter with the user's profile data. Scrolling the list switches the title bar
 * between a transparent style with white text and an opaque style with dark text and status-bar
 * icons.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CalendarUtil;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.pictimeview.MyDatePicker;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 考勤组排行榜
 */
public class AttGroupRankListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView replyTv;
    private LinearLayout noNetworkLl;
    private RecyclerView attGroupRankListRv;
    private ImageView topBarBg;
    private TextView titleTv;
    private ImageView back;
    private TextView timeTv;
    private ImageView arrowsIv;
    private LinearLayout timeLl;
    private View topLine;

    /**
     * The task id is sent with every ranking request, and the creation time sets the earliest date
     * the picker allows; both are read back in getExras.
     */
    public static void startAction(Context context, String taskId, String attGroupCreateTime) {
        Intent intent = new Intent(context, AttGroupRankListActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("attGroupCreateTime", attGroupCreateTime);
        context.startActivity(intent);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Records which title-bar style is showing, so the scroll listener switches styles only on a
     * change rather than on every scroll event.
     */
    boolean statusBarDarkFont = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used just below are assigned only in findView, so the content view is set
        // before super.onCreate, which this order relies on to run findView, getExras and
        // setListener.
        setContentView(R.layout.activity_attgroup_rank_list);
        super.onCreate(savedInstanceState);
        currentDayYear = CalendarUtil.getCurrentDayYear();
        currentDayMonth = CalendarUtil.getCurrentDayMonth();
        currentDay = CalendarUtil.getCurrentDayDay();
        // The parts are plain ints, so month 3 and day 5 appear as "-3-5" without zero padding;
        // the same unpadded form is sent as the request date.
        timeTv.setText(currentDayYear + "" + "-" + currentDayMonth + "" + "-" + currentDay);
        // The bar starts transparent, matching statusBarDarkFont being false.
        topBarBg.setAlpha(0);
        topLine.setAlpha(0);
        linearLayoutManager = new LinearLayoutManager(this);
        attGroupRankListRv.setLayoutManager(linearLayoutManager);
        attGroupRankListAdapter = new AttGroupRankListAdapter(this);
        attGroupRankListRv.setAdapter(attGroupRankListAdapter);
        attGroupRankListAdapter.setOnItemClickSomeThingListener(new AttGroupRankListAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickCreateShare() {//生成分享

                // myRank stays -1 until a response carries a rank, so sharing is refused before
                // data arrives.
                if (-1 == myRank) {
                    ToastUtil.showToast(mappContext, "暂无数据，请稍后再试");
                    return;
                }
                ShareAttendanceFragment shareAttendanceFragment = new ShareAttendanceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", getCurrentUser().getNickname());
                bundle.putString("userid", getCurrentUser().getId());
                bundle.putString("avatarUrl", "https://files.example/" + getCurrentUser().getAvatar());
                // Ranks above ten are shared as "10+", e.g. 12 becomes "10+" while 3 stays "3".
                if (myRank > 10) {
                    bundle.putString("order", "10+");
                } else {
                    bundle.putString("order", myRank + "");
                }
                shareAttendanceFragment.setArguments(bundle);
                shareAttendanceFragment.show(getSupportFragmentManager(), "shareAttendanceFragment");
            }
        });
        attendanceGroupPunchRank(currentDayYear + "-" + currentDayMonth + "-" + currentDay);
    }

    @Override
    protected void findView() {
        replyTv = (TextView) findViewById(R.id.replyTv);
        noNetworkLl = (LinearLayout) findViewById(R.id.noNetworkLl);
        attGroupRankListRv = (RecyclerView) findViewById(R.id.attGroupRankListRv);
        topBarBg = (ImageView) findViewById(R.id.topBarBg);
        titleTv = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        timeTv = (TextView) findViewById(R.id.timeTv);
        arrowsIv = (ImageView) findViewById(R.id.arrowsIv);
        timeLl = (LinearLayout) findViewById(R.id.timeLl);
        topLine = findViewById(R.id.topLine);
    }


    String taskId;

    @Override
    protected void getExras() {
        // The intent's creation time is only the starting value; a successful response overwrites
        // it with schedule_create_time.
        taskId = mIntent.getStringExtra("taskId");
        attGroupCreateTime = mIntent.getStringExtra("attGroupCreateTime");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        timeLl.setOnClickListener(this);

        attGroupRankListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the case where the first row is visible is handled; there firstItem * h is
                // zero, so the scrolled distance is minus that row's top.
                int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                View firstVisibleChildView = linearLayoutManager.findViewByPosition(firstItem);
                float h = firstVisibleChildView.getHeight();
                if (firstItem == 0) {//第一个条目是可见的
                    float itemShouldHavaScrollY = firstItem * h;
                    float itemCurrentScrolledY = itemShouldHavaScrollY - firstVisibleChildView.getTop();
                    if (itemCurrentScrolledY > 0) {
                        // The ratio is only compared with 1: after at least 165dp (converted to
                        // pixels) of scrolling, e.g. 200dp, the opaque bar appears; below that, or
                        // back at the top, the transparent bar returns.
                        float alpha = itemCurrentScrolledY * 1.0f / UIUtils.dip2Px(165);
                        if (alpha >= 1) {
                            if (!statusBarDarkFont) {
                                showTitleBg();
                            }
                        } else {
                            if (statusBarDarkFont) {
                                hideTitleBg();
                            }
                        }
                    } else {
                        if (statusBarDarkFont) {
                            hideTitleBg();
                        }
                    }
                }

            }
        });
    }

    /**
     * Empty until a date is picked; afterwards the picker opens on that date instead of today.
     */
    private String selectedDay = "";

    @Override
    public void onClick(View view) {
        if (view == back) {
            finish();
        } else if (view == timeLl) {
            // Without a creation time the picker does not open.
            if (TextUtils.isEmpty(attGroupCreateTime)) {
                return;
            }
            String[] split = attGroupCreateTime.split("-");
            // Fixed fallback range start, kept when the creation time has fewer than three
            // dash-separated parts and restored if any part fails to parse.
            int startYear = 2019, startMonth = 9, startDay = 1;
            if (split.length >= 3) {
                try {
                    startYear = Integer.parseInt(split[0]);
                    startMonth = Integer.parseInt(split[1]);
                    startDay = Integer.parseInt(split[2]);
                } catch (Exception e) {
                    startYear = 2019;
                    startMonth = 9;
                    startDay = 1;
                }
            }
            onYearMonthDayPicker("日期选择", startYear, startMonth, startDay, selectedDay);
        }
    }

    /**
     * The wheel starts on time, parsed by BaseUtil.TransCalendar2, when given, otherwise on today
     * at midnight; the range ends today, so future days cannot be picked.
     */
    public void onYearMonthDayPicker(String title, int startYear, int startMonth, int startDay, String time) {
        Calendar dateAndTime = null;
        if (!isNull(time)) {
            dateAndTime = BaseUtil.TransCalendar2(time);
        } else {
            dateAndTime = Calendar.getInstance();// 用来装日期的
            dateAndTime.set(Calendar.HOUR_OF_DAY, 0);
            dateAndTime.set(Calendar.MINUTE, 0);
            dateAndTime.set(Calendar.SECOND, 0);
        }
        int initYear = dateAndTime.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence + 1 to match the one-based months of the picker
        // range.
        int initMonth = dateAndTime.get(Calendar.MONTH) + 1;
        int initDay = dateAndTime.get(Calendar.DAY_OF_MONTH);
        MyDatePicker picker = new MyDatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        if (!isNull(title))
            picker.setTitleText(title);
        picker.setTopPadding(BaseUtil.dip2px(this, 10));
        picker.setRangeEnd(currentDayYear, currentDayMonth, currentDay);
        picker.setRangeStart(startYear, startMonth, startDay);
        picker.setSelectedItem(initYear, initMonth, initDay);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picked date is remembered for the next opening, shown, and requested at
                // once.
                selectedDay = year + "-" + month + "-" + day;
                timeTv.setText(selectedDay);
                attendanceGroupPunchRank(selectedDay);
            }
        });
        picker.show();
    }

    LinearLayoutManager linearLayoutManager;
    AttGroupRankListAdapter attGroupRankListAdapter;
    ArrayList<AttGroupRankItemBean> attGroupRankItemBeans = new ArrayList<>();

    @Override
    protected void setStatusBar() {
        // On API 23 and above the status bar turns transparent with light icons, matching the
        // initial transparent title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                setStatusFontColor(false);
            }
        }
    }

    private String attGroupName = "";
    /**
     * -1 means no rank has been received; clickCreateShare checks for it.
     */
    private int myRank = -1;

    private void attendanceGroupPunchRank(String date) {
        // Signed common parameters are built first, then user, task and date are added; id 573
        // routes the reply to the callbacks below.
        String url = addWebSignService("settings/schedule/punchRank");
        HashMap<String, String> params = new HashMap<String, String>();
        params = BaseUtil.setSignCommonData(params, "settings/schedule/punchRank");
        params.put("user_id", getCurrentUser().getId());
        params.put("task_id", taskId);
        params.put("date", date);
        getDataFromServer(new HttpRequest(573, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        });
    }

    private int currentDayYear = 0;
    private int currentDayMonth = 0;
    private int currentDay = 0;

    /**
     * 设置全屏的时候，文字颜色
     */
    private void setStatusFontColor(boolean iconDarkFont) {
        // 状态栏图标颜色
        int systemUiVisibility = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, iconDarkFont);
        // The stable and fullscreen layout flags let content draw under the status bar; the base
        // helper combines them with the requested icon tone, and the result replaces the decor
        // view's flags.
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    private void showTitleBg() {
        // The flag is set first so the scroll listener stops calling this while the opaque style
        // shows; hideTitleBg is its mirror.
        statusBarDarkFont = true;
        setStatusFontColor(true);
        topBarBg.setAlpha(1);
        topLine.setAlpha(1);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.gray33));
        timeTv.setTextColor(ContextCompat.getColor(this, R.color.gray33));
        back.setImageResource(R.drawable.arrow_back2_s);
        arrowsIv.setImageResource(R.drawable.arrow_down_gray);
    }

    private void hideTitleBg() {
        statusBarDarkFont = false;
        setStatusFontColor(false);
        topBarBg.setAlpha(0);
        topLine.setAlpha(0);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.white));
        timeTv.setTextColor(ContextCompat.getColor(this, R.color.white));
        back.setImageResource(R.drawable.arrow_back_white);
        arrowsIv.setImageResource(R.drawable.arrow_down_white);
    }

    private String attGroupCreateTime = "";

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        switch (httpRequest.getId()) {
            case 573:
                // A progress dialog covers request 573 from sending until callAfterDataBack
                // cancels it.
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        switch (httpRequest.getId()) {
            case 573:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest httpRequest, String responseInfo) {
        switch (httpRequest.getId()) {
            case 573:
                try {
                    JSONObject object = new JSONObject(responseInfo);

                    // Only errcode 0 is handled; any other code, a null or empty data field, or a
                    // JSONException leaves the screen and adapter unchanged.
                    if (object.getInt("errcode") == 0) {
                        if (object.isNull("data") || isNull(object.getString("data"))) {
                            return;
                        }
                        JSONObject data = object.getJSONObject("data");
                        if (data.has("schedule_caption")) {
                            attGroupName = data.getString("schedule_caption");
                        }
                        // Keys missing from data keep their previous values, so a response without
                        // rank keeps the old myRank.
                        if (data.has("rank")) {
                            myRank = data.getInt("rank");
                        }
                        if (data.has("schedule_create_time")) {
                            // This moves the picker's earliest selectable date to the server's
                            // value.
                            attGroupCreateTime = data.getString("schedule_create_time");
                        }

                        // A missing or empty rank_list clears the rows so an earlier day's ranking
                        // is not shown; otherwise each element is parsed by Gson into an
                        // AttGroupRankItemBean.
                        if (data.isNull("rank_list") || isNull(data.getString("rank_list"))) {
                            attGroupRankItemBeans.clear();
                        } else {
                            JSONArray rank_list = data.getJSONArray("rank_list");
                            int leng = rank_list.length();
                            attGroupRankItemBeans.clear();
                            for (int i = 0; i < leng; i++) {
                                attGroupRankItemBeans.add(new Gson().fromJson(rank_list.getString(i), AttGroupRankItemBean.class));
                            }
                        }
                        // The adapter gets the same list instance each time, refilled in place,
                        // plus the user's avatar, name and id, the group name and the rank.
                        attGroupRankListAdapter.setDatas(attGroupRankItemBeans, "https://files.example/" + getCurrentUser().getAvatar(), getCurrentUser().getNickname(), getCurrentUser().getId(), attGroupName, myRank);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
    }
}
