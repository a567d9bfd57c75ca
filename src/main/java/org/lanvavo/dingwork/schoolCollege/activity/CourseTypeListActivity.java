/*
 * Shows a paged list of course subjects for one of seven fixed categories picked from a grid,
 * reloading it when the category changes, the list is refreshed or scrolled to its end, or a local
 * payment-success broadcast arrives. Every load goes through getSubjectType, which maps the grid
 * position to a server type and a preference key; replies return under request id 457 to the
 * callbacks, which replace the list for page 1 and append for later pages. The shared fields page,
 * selectedPos and localNum carry state between these paths. Tapping a subject opens a web detail
 * page, and returning from it re-reads localNum and redraws the list.
 */
package org.lanvavo.dingwork.schoolCollege.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.schoolCollege.adapter.CourseTypeGvAdapter;
import org.lanvavo.dingwork.schoolCollege.adapter.TypeCourseRvAdapter;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeSubjectBean;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.widget.NoScrollGridView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class CourseTypeListActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;

    private NoScrollGridView courseTypeGv;
    private XRecyclerView courseRv;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private LocalBroadcastManager broadcastManager;
    private Toolbar toolbar;
    private AppBarLayout app_bar;
    private CoordinatorLayout coordonator;

    /**
     * Category labels in grid order; an index here is the same value as selectedPos, so the title
     * and the grid highlight are both read by position.
     */
    ArrayList<String> courseTypes = new ArrayList<>();
    /**
     * Grid position of the current category, 0 to 6; any other value makes courseTypes.get throw
     * when the title is set.
     */
    Integer selectedPos = 0;
    /**
     * One-based page to request next; set to 1 before every full reload and raised by one for each
     * load more.
     */
    Integer page = 1;
    /**
     * Also the threshold for load more: a reply with fewer items than this marks the last page.
     */
    Integer page_size = 10;

    CourseTypeGvAdapter courseTypeGvAdapter;
    TypeCourseRvAdapter typeCourseRvAdapter;

    ArrayList<CollegeSubjectBean> collegeSubjectBeans = new ArrayList<>();

    CollegeTypeNum collegeTypeNum;
    /**
     * -1 is the fallback when a preference key is missing; position 0 (all courses) always uses -2
     * instead of reading preferences.
     */
    Integer localNum = -1;

    /**
     * Passed when opening a subject page so that onActivityResult can recognise the return from
     * it.
     */
    int REQUEST_CODE_START_ZHUANTI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the view fields are used right after super
        // returns, so findView must have filled them by then.
        setContentView(R.layout.activity_course_list);
        super.onCreate(savedInstanceState);
        title_bottom_line.setVisibility(View.GONE);
        initCourseType();
        initCourseRv();


        //注册接受广播
        mFilter = new IntentFilter(
                "org.lanvavo.dingwork.college.pay.success");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast this receiver gets goes through handleEvent, which still checks
                // the action itself.
                handleEvent(intent);
            }
        };
        // 获取本地广播对象
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // 注册本地广播
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }


    private void handleEvent(Intent intent) {
        // The action must match the filter registered in onCreate, or the payment-success reload
        // never runs.
        if ("org.lanvavo.dingwork.college.pay.success".equals(intent
                .getAction())) {
            log_i("CourseTypeListActivity------------------------------------支付成功回调");
            // Resetting to page 1 makes the reply replace the list instead of appending to it.
            page = 1;
            getSubjectType();
        }
    }


    private void initCourseType() {
        courseTypes.add("全部课程");
        courseTypes.add("管理学院");
        courseTypes.add("职场学院");
        courseTypes.add("金融学院");
        courseTypes.add("营销学院");
        courseTypes.add("EQ学院");
        courseTypes.add("国学院");
        // selectedPos comes from the intent extras here, so the title starts on the category the
        // caller asked for.
        text_title.setText(courseTypes.get(selectedPos));
        // The adapter is created once with the starting position; later taps only move its
        // highlight through setSelectedPos.
        if (courseTypeGvAdapter == null) {
            courseTypeGvAdapter = new CourseTypeGvAdapter(this, courseTypes, selectedPos);
        }
        courseTypeGv.setAdapter(courseTypeGvAdapter);
        courseTypeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // page and selectedPos are both read by getSubjectType, so they must be set before
                // it runs below.
                page = 1;
                selectedPos = position;
                text_title.setText(courseTypes.get(position));
                courseTypeGvAdapter.setSelectedPos(position);
                getSubjectType();

                //返回码
                Intent intent = new Intent();
                // An empty RESULT_OK intent is set on every tap, so the caller sees RESULT_OK only
                // if at least one category was chosen here.
                setResult(RESULT_OK, intent);
            }
        });
        // First load for the starting category; no request is sent for it anywhere else.
        getSubjectType();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the same position-to-key mapping as getSubjectType but only reads. Because
        // getSubjectType already stored the newest count, this picks it up: stored 3 and server
        // count 5 gives localNum 3 on load and 5 after returning.
        if (requestCode == REQUEST_CODE_START_ZHUANTI){
            // All courses has no preference key, so it keeps the -2 marker.
            if (selectedPos == 0) {
                localNum = -2;
            } else if (selectedPos == 1) {
                localNum = PreferenceUtil.getIntWithDefault(this, "one", -1);
            } else if (selectedPos == 2) {
                localNum = PreferenceUtil.getIntWithDefault(this, "four", -1);
            } else if (selectedPos == 3) {
                localNum = PreferenceUtil.getIntWithDefault(this, "five", -1);
            } else if (selectedPos == 4) {
                localNum = PreferenceUtil.getIntWithDefault(this, "two", -1);
            } else if (selectedPos == 5) {
                localNum = PreferenceUtil.getIntWithDefault(this, "three", -1);
            } else if (selectedPos == 6) {
                localNum = PreferenceUtil.getIntWithDefault(this, "six", -1);
            }
            // The new localNum and collegeTypeNum are handed over together, then the whole list is
            // redrawn.
            if (typeCourseRvAdapter != null) {
                typeCourseRvAdapter.setLocalNum(localNum, collegeTypeNum);
                typeCourseRvAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity goes away.
        if (mReceiver != null) {
            // 注销本地广播
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mReceiver);
        }
        super.onDestroy();
    }


    private void initCourseRv() {
        courseRv.setLayoutManager(new LinearLayoutManager(this));
        typeCourseRvAdapter = new TypeCourseRvAdapter(this, collegeSubjectBeans);
        courseRv.setAdapter(typeCourseRvAdapter);

        typeCourseRvAdapter.setOnItemClickSubjectListener(new TypeCourseRvAdapter.OnItemClickSubjectListener() {
            @Override
            public void clickTitleSubjectListener(String subjectId, String title) {
                // The title is URI-encoded so characters such as & or spaces cannot break the
                // query string; the subject id is appended unchanged.
                String urlParams = "ztjj/ztjj.html?sid=" + subjectId + "&title=" + Uri.encode(title) + "&order=kechengfenlei";
                String url = H5UrlFactory.getH5SchoolFullHttpUrl(urlParams);
                // Passes REQUEST_CODE_START_ZHUANTI, the code onActivityResult checks when this
                // page returns.
                SchoolWebActivity.openSubjectDetails(mContext, url, false,REQUEST_CODE_START_ZHUANTI);
            }
        });
    }

    private void getSubjectType() {
        // Sends the token, the category type, page and page_size; the reply is parsed into a list
        // of CollegeSubjectBean.
        String url = addSysWebService("system_service.php?action=college_sp_lists");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", getToken());

        // Grid position and server type differ for the middle categories: position 2 sends type 4,
        // 3 sends 5, 4 sends 2 and 5 sends 3, while 0, 1 and 6 send their own number. Each
        // preference key is named after the type sent, not the position.
        if (selectedPos == 0) {
            map.put("type", 0 + "");
            localNum = -2;
        } else if (selectedPos == 1) {
            map.put("type", 1 + "");
            // The stored count is read before the new one is written, so localNum holds the
            // previous stored value; with no collegeTypeNum extra nothing is written and the old
            // value stays.
            localNum = PreferenceUtil.getIntWithDefault(this, "one", -1);
            if (collegeTypeNum != null) {
                PreferenceUtil.putInt2(this, "one", collegeTypeNum.getGuanli());
            }
        } else if (selectedPos == 2) {
            map.put("type", 4 + "");
            localNum = PreferenceUtil.getIntWithDefault(this, "four", -1);
            if (collegeTypeNum != null) {
                PreferenceUtil.putInt2(this, "four", collegeTypeNum.getZhichang());
            }
        } else if (selectedPos == 3) {
            map.put("type", 5 + "");
            localNum = PreferenceUtil.getIntWithDefault(this, "five", -1);
            if (collegeTypeNum != null) {
                PreferenceUtil.putInt2(this, "five", collegeTypeNum.getJinrong());
            }
        } else if (selectedPos == 4) {
            map.put("type", 2 + "");
            localNum = PreferenceUtil.getIntWithDefault(this, "two", -1);
            if (collegeTypeNum != null) {
                PreferenceUtil.putInt2(this, "two", collegeTypeNum.getYingxiao());
            }
        } else if (selectedPos == 5) {
            map.put("type", 3 + "");
            localNum = PreferenceUtil.getIntWithDefault(this, "three", -1);
            if (collegeTypeNum != null) {
                PreferenceUtil.putInt2(this, "three", collegeTypeNum.getQinggan());
            }
        } else if (selectedPos == 6) {
            //国学院
            map.put("type", 6 + "");
            localNum = PreferenceUtil.getIntWithDefault(this, "six", -1);
            if (collegeTypeNum != null) {
                PreferenceUtil.putInt2(this, "six", collegeTypeNum.getGuoxue());
            }
        }
        // page is sent as text, and the callbacks compare this parameter with "1" to tell a reload
        // from a load more.
        map.put("page", page + "");
        map.put("page_size", "" + page_size);

        // Id 457 is what every callback in this class switches on to recognise this request.
        HttpRequest httpRequest = new HttpRequest(457, url, map) {

            @Override
            public MResult parse(JSONObject json) throws DataParseException {
                return new MResult<CollegeSubjectBean>(json) {
                    @Override
                    public CollegeSubjectBean parse(JSONObject json)
                            throws DataParseException {
                        return new CollegeSubjectBean(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        courseTypeGv = (NoScrollGridView) findViewById(R.id.courseTypeGv);
        courseRv = (XRecyclerView) findViewById(R.id.courseRv);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        coordonator = (CoordinatorLayout) findViewById(R.id.coordonator);
    }

    @Override
    protected void getExras() {
        // Defaults used when the caller sends nothing: position 0 and localNum -1; collegeTypeNum
        // is then null.
        selectedPos = mIntent.getIntExtra("selectedPos", 0);
        collegeTypeNum = (CollegeTypeNum) mIntent.getSerializableExtra("collegeTypeNum");
        localNum = mIntent.getIntExtra("localNum", -1);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        courseRv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from the first page, so its reply clears the list.
                page = 1;
                getSubjectType();
            }

            @Override
            public void onLoadMore() {
                // The counter is raised before the request; loadMoreFailed lowers it again if that
                // page fails.
                page++;
                getSubjectType();
            }
        });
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;

        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 457:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 457:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 457:
                MResult<CollegeSubjectBean> mres = (MResult<CollegeSubjectBean>) result;
                // Checks the page the request carried rather than the page field, which a refresh
                // or load more may have changed since.
                if ("1".equals(request.getParams().get("page"))) {
                    courseRv.refreshSuccess();
                    collegeSubjectBeans.clear();
                } else {
                    courseRv.loadMoreComplete();
                }
                // New items are appended after the clear above (page 1) or after the pages already
                // shown.
                collegeSubjectBeans.addAll(mres.getObjects());
                typeCourseRvAdapter.setLocalNum(localNum, collegeTypeNum);
                typeCourseRvAdapter.setDatas(collegeSubjectBeans);
                // Ten items requested and seven returned turns load more off; exactly ten keeps it
                // on, even if the next page comes back empty.
                if (mres.getObjects().size() < page_size) {
                    courseRv.setLoadingMoreEnabled(false);
                } else {
                    courseRv.setLoadingMoreEnabled(true);
                }

                break;

        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 457:
                // The server message is shown for every failure of this request, whatever the
                // page.
                ToastUtil.showToast(this, result.getMsgStr());
                if ("1".equals(request.getParams().get("page"))) {
                    courseRv.refreshFail();
                } else {
                    loadMoreFailed(request);
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int reason, HttpRequest request) {
        super.callBackForGetDataFailed(reason, request);
        // Only later pages are handled here; a failed first page gets no refreshFail from this
        // method.
        if (request.getId() == 457 && !"1".equals(request.getParams().get("page"))) {
            loadMoreFailed(request);
        }
    }

    /**
     * A failed later page ends its footer and steps the counter back, so the next load more asks
     * for the same page again. A page the counter has left meanwhile (a refresh) stays as it is.
     */
    private void loadMoreFailed(HttpRequest request) {
        // Page 3 fails while page is still 3, so page becomes 2; if a refresh set page to 1
        // meanwhile, "3" does not match and page stays 1.
        if ((page + "").equals(request.getParams().get("page"))) {
            page--;
        }
        courseRv.loadMoreComplete();
    }
}
