/*
 * Shows a paginated list of work reports fetched from the server, either for a work group when a
 * group id extra is present or for a single user otherwise. Both request builders tag their
 * HttpRequest with an id (228 for group, 229 for user) and a description ("刷新" for refresh, "加载更多"
 * for load more). The shared success and failure callbacks use those tags to decide whether
 * reportlist is replaced or appended to, and the recycler adapter displays that same list. A date
 * header opens a date picker; picking a date updates mYear, mMonth and mDay, the header text and
 * nowdatestr, then requests a refresh.
 */
package org.lanvavo.dingwork.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ReportjlRecyderAdapter;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.util.SearchLayoutController;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class ReportListActivity extends BaseCompatUIContorlActivity {
    private ImageButton back;
    private ImageButton right;
    private ProgressBar progressbar;
    private TextView emptyview;
    private TextView title;
    private TextView day_title;
    private ImageView day_arrow_img;

    private ReportjlRecyderAdapter adapter;
    /**
     * The adapter is built around this same instance, so server results are applied in place with
     * clear and addAll rather than by assigning a new list.
     */
    private ArrayList<Report> reportlist = new ArrayList<Report>();
    /**
     * Zero-based page number sent with each request; onRefresh resets it to 0 and onLoadMore
     * increments it before requesting.
     */
    private int current_page = 0;
    private String groupid;
    private String userid;
    /**
     * Set in onCreate when the signed-in user's id equals the userid extra; gotoSearch hands the
     * loaded list to the search screen only while this is false.
     */
    private boolean mylist = false;

    /**
     * Date shown in the header; mYear, mMonth (0-based, as Calendar uses) and mDay mirror it and
     * seed the picker.
     */
    private Calendar nowcalendar;
    static final int DATE_DIALOG_ID = 2;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * The same date as yyyy-MM-dd text, rebuilt by setdatestr whenever the date changes.
     */
    private String nowdatestr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reportlist);
        // 获取当前时间
        nowcalendar = Calendar.getInstance();
        // The header is filled from the current day before any date is picked.
        String showtime = TransData(nowcalendar);
        day_title.setText(showtime);
        mYear = nowcalendar.get(Calendar.YEAR);
        mMonth = nowcalendar.get(Calendar.MONTH);
        mDay = nowcalendar.get(Calendar.DAY_OF_MONTH);
        // Must run after mYear, mMonth and mDay are set, because setdatestr builds its text from
        // them.
        setdatestr();

        // The current user's id is on the left, so a missing userid extra simply leaves mylist
        // false.
        if (getCurrentUser().getId().equals(userid)) {
            mylist = true;
        }
        // The first load is a refresh, so the success callback replaces the list instead of
        // appending to it.
        getReportList("刷新");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A non-empty group id takes precedence; the user list is requested only when no group id was
     * passed.
     */
    private void getReportList(String type) {
        if (!isNull(groupid)) {// 组列表
            getGroupReportList(type);
        } else {// 用户列表
            getUserReportList(type);
        }
    }

    private void getGroupReportList(final String type) {
        String url = addSysWebService("system_service.php?"
                + "action=get_workgroup_workreport_list_v2");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("v", getVersionString());
        map.put("workgroup_id", groupid);
        // Carries current_page as set by onRefresh or onLoadMore just before this call.
        map.put("page", String.valueOf(current_page) + "");
        map.put("keyword", "");

        // Id 228 and the description in type are what both server callbacks match on; parse turns
        // each JSON item into a Report through MResult.
        HttpRequest req = new HttpRequest(228, url, map, type) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<Report>(json) {
                    @Override
                    public Report parse(JSONObject json)
                            throws DataParseException {
                        return new Report(json);
                    }
                };
            }
        };
        this.getDataFromServer(req);

    }

    private void getUserReportList(final String type) {
        String url = addSysWebService("system_service.php?"
                + "action=get_user_workreport_list_v2");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("v", getVersionString());
        map.put("user_id", userid);
        map.put("page", String.valueOf(current_page) + "");
        map.put("keyword", "");

        // Same flow as the group request, but tagged 229 and keyed by user_id.
        HttpRequest req = new HttpRequest(229, url, map, type) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<Report>(json) {
                    @Override
                    public Report parse(JSONObject json)
                            throws DataParseException {
                        return new Report(json);
                    }
                };
            }
        };
        this.getDataFromServer(req);

    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult res) {
        // Only the two list requests are handled; any other id falls through untouched.
        int id = req.getId();
        if (id == 228 || id == 229) {

            @SuppressWarnings("unchecked")
            ArrayList<Report> tempobjects = (ArrayList<Report>) ((MResult<Report>) res).getObjects();
            // A refresh replaces every row, so entries from earlier pages or an earlier date are
            // dropped.
            if ("刷新".equals(req.getDescription())) {
                mRecyclerView.refreshSuccess();
                this.reportlist.clear();
                this.reportlist.addAll(tempobjects);
            }
            if ("加载更多".equals(req.getDescription())) {
                mRecyclerView.loadmoreComplete();
                // A non-empty page is appended after the existing rows; an empty page means there
                // is nothing further, so load-more is switched off.
                if (tempobjects.size() > 0) {
                    this.reportlist.addAll(tempobjects);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
            }

            // 列表为空时隐藏搜索栏
            SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), reportlist != null && !reportlist.isEmpty());

            // The adapter is created on the first successful response only, set to show dates and
            // given the app's note names; later responses just notify it, because it already holds
            // reportlist.
            if (adapter == null) {
                adapter = new ReportjlRecyderAdapter(mContext, reportlist);
                adapter.isShowDate(true);
                ArrayList<NoteName> nns = getApplicationContext().getnote_names();
                adapter.setnote_names(nns);
                mRecyclerView.setAdapter(adapter);
                setListEmptyView();
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult res) {

        int id = req.getId();
        if (id == 228 || id == 229) {
            // Only a refresh has a spinner to stop here; the server message is toasted for both
            // refresh and load-more failures.
            if ("刷新".equals(req.getDescription())) {
                mRecyclerView.refreshFail();
            }
            ToastUtil.showToast(mappContext, res.getMsg());
        }

    }

    @Override
    protected boolean onKeyBack() {

        // If the first page activity is not registered, it is started before this one finishes, so
        // the back key does not leave the app with no screen beneath; returning true consumes the
        // key.
        Class<?> cls = FirstPageActivity.class;

        if (ActivityRegistry.findActivity(cls) == null) {
            this.startActivity(new Intent(this.mContext, cls));
        }

        this.finish();

        return true;
    }

    @Override
    protected void findView() {
        super.findView();
        View tempview = findViewById(R.id.searchlayall);
        // The search bar area gets a light grey background.
        tempview.setBackgroundColor(Color.parseColor("#F8F8F8"));
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        day_title = (TextView) findViewById(R.id.day_title);
        day_arrow_img = (ImageView) findViewById(R.id.day_arrow_img);
        emptyview = (TextView) findViewById(R.id.emptyview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

    }

    @Override
    protected void getExras() {
        // Either extra may be absent; getReportList picks the request by whether groupid is set.
        groupid = mIntent.getStringExtra("groupid");
        userid = mIntent.getStringExtra("userid");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.report_history);
        // The search button is kept invisible; search is reached through search_lay instead.
        right.setVisibility(View.INVISIBLE);
        right.setImageResource(R.drawable.title_search);

        search_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoSearch();

            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title back button only finishes, unlike the hardware back key handled in
                // onKeyBack.
                finish();

            }
        });

        day_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header text and its arrow both open the same managed dialog, which
                // onCreateDialog builds.
                showDialog(DATE_DIALOG_ID);
            }
        });

        day_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                current_page = 0;
                getReportList("刷新");
            }

            @Override
            public void onLoadMore() {
                current_page++;
                getReportList("加载更多");
            }
        });
        // Load-more starts switched off.
        mRecyclerView.setLoadingMoreEnabled(false);
        // The empty view stays blank until the first response arrives, so no empty message flashes
        // before loading; callAfterDataBack fills it in.
        emptyview.setText("");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        req.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        // After either list request comes back, the progress bar is hidden and the empty message
        // is prepared.
        if (req.getId() == 228 || req.getId() == 229) {
            progressbar.setVisibility(View.GONE);
            emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.report_history)));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID: {
                // On API 21 and above the framework dialog reports the choice through
                // datesetListener; older versions use MyDatePickerDialog with a null callback and
                // read the picker directly in the positive button handler.
                if (Build.VERSION.SDK_INT >= 21) {
                    DatePickerDialog tdatepickerdialog = new DatePickerDialog(
                            this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert, datesetListener, mYear, mMonth,
                            mDay);
                    tdatepickerdialog.setOnDismissListener(dateDismissListener);
                    tdatepickerdialog.setOnShowListener(dateShowListener);
                    return tdatepickerdialog;
                } else {
                    final MyDatePickerDialog dia = new MyDatePickerDialog(this,
                            3, null, mYear, mMonth, mDay);
                    dia.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    DatePicker datepicker = dia.getDatePicker();
                                    mYear = datepicker.getYear();
                                    mMonth = datepicker.getMonth();
                                    mDay = datepicker.getDayOfMonth();
                                    updateDateDisplay();
                                }
                            });
                    dia.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    day_arrow_img
                                            .setImageResource(R.drawable.arrow_up2);
                                }
                            });
                    dia.setOnDismissListener(dateDismissListener);
                    dia.setOnShowListener(dateShowListener);
                    // Blocking descendant focus keeps the picker's fields from taking focus and
                    // raising the keyboard, so the date is chosen by scrolling only.
                    dia.getDatePicker().setDescendantFocusability(
                            DatePicker.FOCUS_BLOCK_DESCENDANTS);
                    return dia;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and reused, so before each show the picker is reset to
        // the stored date; otherwise it would still show whatever was last scrolled to, even after
        // a cancel.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * Used only by the API 21+ dialog; stores the picked date and hands off to updateDateDisplay.
     */
    private DatePickerDialog.OnDateSetListener datesetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    /**
     * Date picker dialog that hides the soft keyboard when it is created.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context,
                                  OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        public MyDatePickerDialog(Context context, int theme,
                                  OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = this.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        @Override
        protected void onStop() {
            super.onStop();
        }

    }

    /**
     * The calendar is set first because TransData reads it, and the refresh comes last, after the
     * header and nowdatestr already reflect the new date.
     */
    private void updateDateDisplay() {

        nowcalendar.set(mYear, mMonth, mDay);
        String showtime = TransData(nowcalendar);
        day_title.setText(showtime);
        setdatestr();
        getReportList("刷新");
    }

    /**
     * Month is made 1-based and month and day are zero-padded to two digits; for example, month
     * index 2 and day 5 give "-03-05", while month index 11 and day 25 give "-12-25".
     */
    private void setdatestr() {
        nowdatestr = mYear + "";
        int temp_mMonth = mMonth + 1;
        if (temp_mMonth < 10) {
            nowdatestr += "-0" + temp_mMonth;
        } else {
            nowdatestr += "-" + temp_mMonth;
        }
        if (mDay < 10) {
            nowdatestr += "-0" + mDay;
        } else {
            nowdatestr += "-" + mDay;
        }
    }

    /**
     * The arrow points up while the picker is open.
     */
    private DialogInterface.OnShowListener dateShowListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialog) {
            day_arrow_img.setImageResource(R.drawable.arrow_up2);
        }
    };

    /**
     * The arrow points down again whenever the picker closes, whether through a button or by
     * dismissal.
     */
    private DialogInterface.OnDismissListener dateDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            day_arrow_img.setImageResource(R.drawable.arrow_down2);
        }
    };

    /**
     * Formats the date as yyyy-MM-dd and then slices fixed positions (0–4 year, 5–7 month, 8–10
     * day), dropping a leading zero from month and day; for example, "-03-05" becomes "3月5日",
     * followed by a space and the weekday name. The slicing assumes a four-digit year.
     */
    private String TransData(Calendar ncalendar) {
        String data = "";
        Date time = ncalendar.getTime();
        // cal is the same object as ncalendar, so the weekday below is read from the caller's
        // calendar.
        Calendar cal = ncalendar;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timestr = sdf.format(time);
        String year_str = timestr.substring(0, 4);
        data += year_str + "年";
        String month_str = timestr.substring(5, 7);
        if (month_str.startsWith("0")) {
            month_str = timestr.substring(6, 7);
        }
        data += month_str + "月";
        String day_str = timestr.substring(8, 10);
        if (day_str.startsWith("0")) {
            day_str = timestr.substring(9, 10);
        }
        data += day_str + "日";
        int dayforweek = 0;
        // Calendar.DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, whatever the first day of
        // the week. It is shifted to Monday 1 … Saturday 6, and Sunday's 0 wraps to 7.
        dayforweek = cal.get(Calendar.DAY_OF_WEEK);
        dayforweek = dayforweek - 1;
        if (dayforweek == 0) {
            dayforweek = 7;
        }
        if (dayforweek == 7) {
            data += " 星期日";
        } else if (dayforweek == 1) {
            data += " 星期一";
        } else if (dayforweek == 2) {
            data += " 星期二";
        } else if (dayforweek == 3) {
            data += " 星期三";
        } else if (dayforweek == 4) {
            data += " 星期四";
        } else if (dayforweek == 5) {
            data += " 星期五";
        } else if (dayforweek == 6) {
            data += " 星期六";
        } else {
            data += " 星期日";
        }
        return data;
    }

    /**
     * The search screen receives reportlist through TempDataUtil only for someone else's list; for
     * the user's own list nothing is handed over.
     */
    private void gotoSearch() {
        Intent tent = new Intent(mappContext, SearchReportActivity.class);
        if (!mylist) {
            TempDataUtil.getInstance().setReportlist(reportlist);
        }
        startActivity(tent);
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends any running pull-to-refresh animation when the request cannot be sent.
        mRecyclerView.refreshFail();
    }

    /**
     * Reads the current user's reports from ReportDBClient on a background thread, reverses their
     * order and then, on the UI thread, hides the progress bar and shows them with an adapter that
     * has setnotshowread(true).
     */
    private class LoadWorkListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... v) {
            log_w("LoadWorkListTask  doInBackground");

            String myuid = getCurrentUser().getId();
            ReportDBClient client;
            client = ReportDBClient.get(mappContext, myuid);
            // Here reportlist is replaced by the list the client returns, not filled in place.
            reportlist = client.select_nodel(myuid);
            // Reverses the order of the rows as select_nodel returned them.
            Collections.reverse(reportlist);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing the indeterminate drawable and mode stops the spinner before the bar is
            // hidden.
            progressbar.setIndeterminateDrawable(null);
            progressbar.setIndeterminate(false);
            progressbar.setVisibility(View.GONE);
            emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.report_history)));

            if (adapter == null) {
                adapter = new ReportjlRecyderAdapter(mContext, reportlist);
                adapter.setnotshowread(true);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected boolean onKeyMenu() {
        // Returning false leaves the menu key unhandled by this screen.
        return false;
    }
}
