/*
 * Shows the college home list of the school info stream and opens course, subject, e-book, web and
 * video screens from taps on its items. onCreate sets up the list and sends the index request (id
 * 455) and the new-user request (id 544). When the index succeeds, the page counter goes back to 0
 * and the course page request (456) and the category-count request (458) are sent, so a
 * pull-to-refresh reloads all three in that order. Server results come back through BaseFragment
 * callbacks keyed by request id, and each one is handed to CollegeRvAdapter. A local
 * payment-success broadcast reloads the index and the first course page, and the scroll position
 * shows or hides a floating title bar.
 */
package org.lanvavo.dingwork.infostream.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.BaseResultObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.SchoolHomePageActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.interface2.CollegeShowPointListener;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingwork.schoolCollege.activity.CollegeSearchCourseActivity;
import org.lanvavo.dingwork.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingwork.schoolCollege.adapter.CollegeRvAdapter;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeIndex;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.dingwork.schoolCollege.entity.Dynamics;
import org.lanvavo.dingwork.schoolCollege.entity.NewUserStatus;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GsonUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 院校信息流的学刊
 */

public class SchoolInfoCollegeFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton collegeSearch;
    private XRecyclerView mrecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Scroll distance in pixels past which the floating title appears; 0 means not yet computed,
     * and the first qualifying scroll sets it to 53dp converted to pixels.
     */
    private int title_move_threshold = 0;
    /**
     * Floating title bar whose visibility the scroll listener toggles; findView looks it up only
     * while it is still null.
     */
    private View titleLay;
    private View titleTxt;
    /**
     * Created in initRecyclerView; the scroll listener reads it back from the RecyclerView if it
     * is still null.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Cleared each time the index request (455) finishes, whether it succeeded or failed.
     */
    private Drawable progressdrawable;

    /**
     * Index data from the latest successful 455 response, also handed to the adapter.
     */
    CollegeIndex collegeIndex;

    /**
     * Per-category course counts from response 458; passed to CourseTypeListActivity and pushed to
     * the adapter again when that screen returns RESULT_OK.
     */
    private CollegeTypeNum collegeTypeNum;

    CollegeRvAdapter collegeRvAdapter;

    /**
     * Holds the last value passed to onHiddenChanged.
     */
    boolean hidden;

    ArrayList<CollegeContentBean> collegeContentBeans;


    /**
     * Local broadcast setup for the course payment-success event; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;//学院课程支付成功广播

    private ArrayList<CollegeContentBean> collegeCourse = new ArrayList<>();
    //课程
    public static boolean COLLEGEHASNEWCOURSE = false;
    //动态
    public static boolean COLLEGEHASNEWDYAMICS = false;

    /**
     * Host activity, cast in onAttach; doCheck is called on it after a red-dot flag changes.
     */
    private CollegeShowPointListener listener;
    /**
     * Last sum of the six remote category counts; stays -1 until checkShowNewPoint gets a non-null
     * CollegeTypeNum.
     */
    private int remote = -1;

    //课程分类列表请求码
    private final int REQUEST_CODE_START_LIST = 3;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CollegeShowPointListener, otherwise this cast throws
        // ClassCastException when the fragment is attached.
        listener = (CollegeShowPointListener) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_college_school_info);
        super.onCreate(savedInstanceState);
        // initRecyclerView dereferences mrecyclerView and refreshLayout, which findView assigns,
        // so it can only run after those views are bound.
        initRecyclerView();
        setNo_show_cache_toast(true);
        getCollegeIndexLists();
        getDynamics();
        // This action string must match the one checked in handleEvent, or the receiver would get
        // events that are then ignored.
        mFilter = new IntentFilter("org.lanvavo.dingwork.college.pay.success");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // This registration is paired with the unregister in onDestroy, so the receiver lives as
        // long as the fragment.
        broadcastManager.registerReceiver(mReceiver, mFilter);
        //新用户判断，零元领券接口
        getIsNewUser();
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            // LocalBroadcastManager.getInstance returns the same per-application manager, so this
            // removes the receiver registered in onCreate.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void handleEvent(Intent intent) {
        // Checks the action again so that only the payment-success intent reloads data.
        if ("org.lanvavo.dingwork.college.pay.success".equals(intent.getAction())) {
            log_i("CollegeFragment------------------------------------支付成功回调");
            getCollegeIndexLists();

            // The page goes back to 0 so the course list starts again from the first page after a
            // purchase.
            competitivePage = 0;
            getCollegeCourse(competitivePage + "");
        }
    }

    private void initRecyclerView() {
        // The adapter and its listeners are built only once; the dynamics click listener further
        // down sits outside this guard and is set on every call.
        if (collegeRvAdapter == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mrecyclerView.setLayoutManager(layoutManager);
            collegeRvAdapter = new CollegeRvAdapter(getContext());
            mrecyclerView.setAdapter(collegeRvAdapter);
            mrecyclerView.setLoadingMoreEnabled(true);
            mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    // Increment first, then request; after the initial page 0 the first load-more
                    // asks for page "1", then "2", and so on.
                    competitivePage++;
                    getCollegeCourse(competitivePage + "");
                }
            });
            //取消上拉刷新
            mrecyclerView.setPullRefreshEnabled(false);

            refreshLayout.setEnableRefresh(true);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    getCollegeIndexLists();
                    getDynamics();
                }
            });
            // Load-more is turned off on the outer layout because the inner XRecyclerView already
            // does it.
            refreshLayout.setEnableLoadMore(false);

            collegeRvAdapter.setOnItemClickTitleListener(new CollegeRvAdapter.OnItemClickTitleListener() {
                @Override
                public void clickTitleBackListener() {
                }

                @Override
                public void clickTitleSearchListener() {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
                    Intent intent = new Intent(getContext(), CollegeSearchCourseActivity.class);
                    startActivity(intent);
                }

                @Override
                public void clickTitleExchangeListener() {
                    BaseUtil.setUmengEvent(getContext(), "759_daxue_exchange");
                    Intent intent = new Intent(getApplicationContext(), SchoolWebActivity.class);
                    intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("code/code.html"));
                    startActivity(intent);
                }

                @Override
                public void clickTitleAlreadyBuyListener() {

                    BaseUtil.setUmengEvent(getContext(), "758_daxue_already_buy");
                    Intent intent1 = new Intent(getActivity(), SchoolHomePageActivity.class);
                    startActivity(intent1);
                }

                @Override
                public void clickTitleTypeListener(int pos) {
                    if (pos == 0) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_manage_classify");
                    } else if (1 == pos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_work_classify");
                    } else if (2 == pos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_financial_classify");
                    } else if (3 == pos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_marketing_classify");
                    } else if (4 == pos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_affective_classify");
                    } else if (5 == pos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_guoxue_classify");
                    }
                    Intent intent = new Intent(getContext(), CourseTypeListActivity.class);
                    // The list screen takes a one-based tab index, so tapped position 0 becomes
                    // selectedPos 1 and position 5 becomes 6.
                    intent.putExtra("selectedPos", pos + 1);
                    intent.putExtra("collegeTypeNum", collegeTypeNum);
                    // The result comes back in onActivityResult under REQUEST_CODE_START_LIST.
                    startActivityForResult(intent, REQUEST_CODE_START_LIST);
                }

                @Override
                public void clickTitleSwitchListener(String url, String appHome, String urlTypeStr) {
                    if (!TextUtils.isEmpty(url)) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_banner");
                        if ("1".equals(appHome)) {
                            // Native player case, for example a url ending in
                            // ?id=7&sid=2&title=a&order=b opens SchoolCoursePlayerActivity with
                            // cId "7" and sId "2"; a query parameter that is missing comes through
                            // as null.
                            if (TextUtils.equals("3", urlTypeStr)) {
                                Uri uri = Uri.parse(url);
                                String cId = uri.getQueryParameter("id");
                                String sId = uri.getQueryParameter("sid");
                                String cTitle = uri.getQueryParameter("title");
                                String order = uri.getQueryParameter("order");
                                Intent intent = new Intent(getContext(), SchoolCoursePlayerActivity.class);
                                intent.putExtra("cId", cId);
                                intent.putExtra("sId", sId);
                                intent.putExtra("cTitle", cTitle);
                                intent.putExtra("order", order);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                                intent.putExtra("weburl", url);
                                startActivity(intent);
                            }
                        } else if ("2".equals(appHome)) {
                            // Type "2" opens the video screen; type "1" and every other type open
                            // the web screen.
                            if ("2".equals(urlTypeStr)) {
                                Intent intent = new Intent(getContext(), InfoStreamVideoActivity.class);
                                intent.putExtra("weburl", url);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            } else if ("1".equals(urlTypeStr)) {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", url);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", url);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            }
                        } else if ("3".equals(appHome)) {
                            if ("2".equals(urlTypeStr)) {
                                Intent intent = new Intent(getContext(), InfoStreamVideoActivity.class);
                                intent.putExtra("weburl", url);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            } else if ("1".equals(urlTypeStr)) {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", url);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", url);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            }
                        } else if ("4".equals(appHome)) {
                            Intent intent = new Intent(getContext(), CommonWebActivity.class);
                            intent.putExtra("weburl", url);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                            intent.putExtra("weburl", url);
                            startActivity(intent);
                        }
                    }

                }
            });
            collegeRvAdapter.setOnItemClickSubjectOrCourseListener(new CollegeRvAdapter.OnItemClickSubjectOrCourseListener() {
                @Override
                public void clickSubjectListener(String sid, String subjecttitle, boolean b) {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    // 跳转至专题详情页
                    String url;
                    if (b) {
                        url = H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + Uri.encode(sid) + "&title=" + Uri.encode(subjecttitle) + "&order=" + "jingpinke");
                    } else {
                        url = H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + Uri.encode(sid) + "&title=" + Uri.encode(subjecttitle) + "&order=" + "tuijian");
                    }

                    SchoolWebActivity.openSubjectDetails(getActivity(), url, false, 0);
                }

                @Override
                public void clickSubjectBuyAreaListener(String bannerId, String bannerUrl) {
                    Intent intent1 = new Intent(getActivity(), SchoolHomePageActivity.class);
                    startActivity(intent1);
                }

                @Override
                public void clickCourseListener(String id, String sid, String title, String anFlag, boolean boo, String ebookFlag) {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    //电子书跳转逻辑
                    if ("1".equals(ebookFlag)) {
                        Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                        if (boo) {
                            intent.putExtra("weburl", "http://web.college.example/ebook/v1/cover.html?id=" + id + "&order=" + "jingpinke");
                        } else {
                            intent.putExtra("weburl", "http://web.college.example/ebook/v1/cover.html?id=" + id + "&order=" + "tuijian");
                        }
                        startActivity(intent);
                    } else if (("1").equals(anFlag)) {
                        Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                        if (boo) {
                            intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id=" + id + "&sid=" + sid + "&title=" + Uri.encode(title) + "&order=" + "jingpinke"));
                        } else {
                            intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id=" + id + "&sid=" + sid + "&title=" + Uri.encode(title) + "&order=" + "tuijian"));
                        }
                        startActivity(intent);
                    } else {
                        if (boo) {
                            SchoolCoursePlayerActivity.startAction(getActivity(), id, sid, title, "jingpinke");
                        } else {
                            SchoolCoursePlayerActivity.startAction(getActivity(), id, sid, title, "tuijian");
                        }
                    }
                }
            });
        }
        // 点击动态栏打开H5动态页面
        collegeRvAdapter.setCollegeDyamicsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //更新动态信息状态
                COLLEGEHASNEWDYAMICS = false;
                //刷新红点状态
                listener.doCheck();
                // The dynamics page address is built from the user token by H5UrlFactory.
                String token = getToken();
                String h5dyamics = H5UrlFactory.getH5dyamics(token);
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra("weburl", h5dyamics);
                startActivity(intent);
                // The Handler is created on the main thread, so after 500 ms the adapter drops its
                // dynamics entry on the UI thread while the web page is open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collegeRvAdapter.setDymics(null);
                    }
                }, 500);
            }
        });
    }

    //接收课程选择视图回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; the returned Intent is not read, and the adapter is simply
        // re-bound with the fragment's current collegeTypeNum.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_START_LIST:
                        if (collegeRvAdapter != null) {
                            collegeRvAdapter.setCollegeTypeNum(collegeTypeNum);
                        }
                        break;

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log_i("CollegeFragment------------------------------onResume");
        if (collegeRvAdapter != null) {
            // Banner image switching runs only while the fragment is resumed; onPause and
            // onHiddenChanged stop it.
            collegeRvAdapter.setSwitchPicStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log_i("CollegeFragment------------------------------onPause");
        if (collegeRvAdapter != null) {
            collegeRvAdapter.setSwitchPicStop();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        log_i("CollegeFragment------------------------------onHiddenChanged:" + hidden);
        // Hiding the fragment stops the banner switching just as onPause does, and showing it
        // starts the switching again.
        if (hidden) {
            if (collegeRvAdapter != null) {
                collegeRvAdapter.setSwitchPicStop();
            }
        } else {
            if (collegeRvAdapter != null) {
                collegeRvAdapter.setSwitchPicStart();
            }
        }
        // Each time the fragment becomes visible, the dynamics are requested again.
        if (!hidden) {
            getDynamics();
        }
    }


    private void getDynamics() {
    }

    //获取学院首页数据接口
    private void getCollegeIndexLists() {
        // Request id 455; the reply is parsed into a CollegeIndex and handled in
        // callBackForServerSucess or callBackForServerFailed.
        String url = addSysWebService("system_service.php?action=college_indexv3");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", getToken());
        getDataFromServer(new HttpRequest(455, url, hashMap) {
            @Override
            public BaseResultObject parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResultObject<CollegeIndex>(jsonObject) {
                    @Override
                    public CollegeIndex parse(JSONObject jsonObject) throws DataParseException {
                        return new CollegeIndex(jsonObject);
                    }
                };
            }
        });
    }

    //专题分类个数接口
    private void getCollegeTypeNum() {
        // Request id 458; the reply is parsed into a CollegeTypeNum that holds the per-category
        // counts.
        String url = addSysWebService("system_service.php?action=college_sp_new");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", getToken());
        getDataFromServer(new HttpRequest(458, url, hashMap) {
            @Override
            public BaseResultObject parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResultObject<CollegeTypeNum>(jsonObject) {
                    @Override
                    public CollegeTypeNum parse(JSONObject jsonObject) throws DataParseException {
                        return new CollegeTypeNum(jsonObject);
                    }
                };
            }
        });
    }

    /**
     * Zero-based page index; load-more increments it, and both handleEvent and an index success
     * reset it to 0.
     */
    private int competitivePage = 0;
    /**
     * Sent as pagesize and also used as the full-page test that decides whether load-more stays
     * enabled.
     */
    private int competitivePageSize = 10;

    //精品课程列表接口
    private void getCollegeCourse(String pages) {
        // Uses its own absolute address and is not built through addSysWebService like the other
        // requests.
        String url = "https://xy.college.example:8084/mobile/api/competitiveNew";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", getToken());
        hashMap.put("page", pages);
        hashMap.put("pagesize", competitivePageSize + "");
        // Request id 456; the raw JSON handling is in callBackForServerData, and the failure case
        // is in callBackForServerFailed.
        getDataFromServer(new HttpRequest(456, url, hashMap) {
            @Override
            public MResult parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<CollegeContentBean>(jsonObject) {
                    @Override
                    public CollegeContentBean parse(JSONObject jsonObject) throws DataParseException {
                        return new CollegeContentBean(jsonObject);
                    }
                };
            }
        });
    }

    //用户是否是新用户
    private void getIsNewUser() {
        // Request id 544; on failure its message is shown as a toast.
        String url = addSysWebService("system_service.php?action=user_vouchers_status");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", getToken());
        getDataFromServer(new HttpRequest(544, url, hashMap) {
            @Override
            public MResult parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<NewUserStatus>(jsonObject) {
                    @Override
                    public NewUserStatus parse(JSONObject jsonObject) throws DataParseException {
                        return new NewUserStatus(jsonObject);
                    }
                };
            }
        });
    }

    @Override
    protected void findView() {

        collegeSearch = (ImageButton) rootView.findViewById(R.id.collegeSearch);
        mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Pull-down header with its own labels for the pull, refreshing and release states.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity(), "下拉刷新", "正在刷新", "释放刷新"));
        titleTxt = rootView.findViewById(R.id.title_txt);
        if (titleLay == null) {
            titleLay = rootView.findViewById(R.id.collegeTitle);
        }

    }

    @Override
    protected void setListener() {

        collegeSearch.setOnClickListener(this);
        //监听recyclerView滑动事件
        mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                if (layoutManager.findFirstVisibleItemPosition() == 1) {
                    // Position 1 is the first visible item here, so the layout manager holds a
                    // view for it.
                    View viewHolderForAdapterPosition1 = layoutManager.findViewByPosition(1);
                    int top = viewHolderForAdapterPosition1.getTop();
                    log_w("onScrolled top =" + top);
                    if (title_move_threshold == 0) {
                        title_move_threshold = BaseUtil.dip2px(getContext(), 53);
                    }
                    // The visibility checks avoid setting a visibility the bar already has.
                    if ((0 - top) > title_move_threshold) {
                        if (titleLay.getVisibility() != View.VISIBLE) {
                            log_w("667 onScrolled top = titleLay.setVisibility(View.VISIBLE)");
                            titleLay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (View.GONE != titleLay.getVisibility()) {
                            log_w("672 onScrolled top = titleLay.setVisibility(View.GONE)");
                            titleLay.setVisibility(View.GONE);
                        }
                    }

                } else {
                    log_w("onScrolled top =firstPosition !=1");
                    if (titleLay.getVisibility() != View.VISIBLE) {
                        titleLay.setVisibility(View.VISIBLE);
                        log_w("679 onScrolled top = titleLay.setVisibility(View.VISIBLE)");
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Same target and tracking event as the adapter's title search callback, here for the
        // search button in the fragment layout.
        if (view == collegeSearch) {
            BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
            Intent intent = new Intent(getContext(), CollegeSearchCourseActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {

        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String dataJson) {
        // Only request 456 is read from raw JSON: the reply must have code 0 and a data array that
        // is present and not rejected by isNull before it is turned into CollegeContentBean items.
        switch (request.getId()) {
            //  查询分页精品课程
            case 456:
                try {
                    JSONObject jsonObject = new JSONObject(dataJson);
                    if (jsonObject.getInt("code") == 0) {
                        if (!jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))) {
                            ArrayList<CollegeContentBean> beans = (ArrayList<CollegeContentBean>) GsonUtil.toList(jsonObject.getJSONArray("data"), CollegeContentBean.class);
                            // Load-more is marked complete before deciding whether another page
                            // may be loaded.
                            mrecyclerView.loadMoreComplete();
                            if (beans != null && beans.size() > 0) {
                                collegeRvAdapter.setCollegeContentBeansNew(beans);
                                // A full page keeps load-more on; a short page means the end was
                                // reached, for example 7 items with a page size of 10 turns
                                // load-more off.
                                if (beans.size() >= competitivePageSize) {
                                    mrecyclerView.setLoadingMoreEnabled(true);
                                } else {
                                    mrecyclerView.setLoadingMoreEnabled(false);
                                }
                            } else {
                                // An empty array or a missing data field also ends paging.
                                mrecyclerView.setLoadingMoreEnabled(false);
                            }
                        } else {
                            mrecyclerView.loadMoreComplete();
                            mrecyclerView.setLoadingMoreEnabled(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        switch (request.getId()) {
            //请求刷新
            case 455:
                // Ends the pull-to-refresh animation, then expects at least one parsed object and
                // takes the first one as the index.
                progressdrawable = null;
                refreshLayout.finishRefresh();

                BaseResultObject baseResultObject = (BaseResultObject) baseResult;
                collegeIndex = (CollegeIndex) baseResultObject.getObjects().get(0);
                collegeRvAdapter.setCollegeIndex(collegeIndex);

                //课程
                competitivePage = 0;
                getCollegeCourse(competitivePage + "");

                //专题分类个数
                getCollegeTypeNum();
                break;
            //学院动态
            case 482:
                // Only fresh network results count here; a cached reply does not set the dynamics
                // or raise the red-dot flag.
                if (!baseResult.getFrom_DdNetCache()) {
                    MResult mResult = (MResult) baseResult;
                    if (mResult.getObjects().size() > 0) {
                        Dynamics dynamics = (Dynamics) mResult.getObjects().get(0);
                        collegeRvAdapter.setDymics(dynamics);
                        COLLEGEHASNEWDYAMICS = true;
                        //刷新红点状态
                        Log.d("college", "学院动态123");
                        listener.doCheck();
                    }
                }
                break;
            case 458:
                BaseResultObject result = (BaseResultObject) baseResult;
                // The stored counts and the adapter are updated only when the reply has at least
                // one object; otherwise the previous counts stay.
                if (result.getObjects().size() > 0) {
                    collegeTypeNum = (CollegeTypeNum) result.getObjects().get(0);
                    collegeRvAdapter.setCollegeTypeNum(collegeTypeNum);
                }
                break;
            case 544:
                if (!baseResult.getFrom_DdNetCache()) {
                    MResult mResult = (MResult) baseResult;

                }
                break;
        }
    }

    /**
     * Compares the sum of the six remote category counts with the sum of six stored counts under
     * keys "one" to "six", each 0 when missing. For example, remote 5+3+0+2+4+1 = 15 against local
     * 14 sets the new-course flag, while a local sum of 0 always clears it. A null argument keeps
     * the earlier remote value, -1 at first. doCheck runs in every case.
     */
    private void checkShowNewPoint(CollegeTypeNum collegeTypeNum) {
        int local = -1;

        if (collegeTypeNum != null) {
            remote = collegeTypeNum.getGuanli() + collegeTypeNum.getYingxiao()
                    + collegeTypeNum.getQinggan() + collegeTypeNum.getZhichang() + collegeTypeNum.getJinrong()
                    + collegeTypeNum.getGuoxue();
        }

        local = PreferenceUtil.getIntWithDefault(getContext(), "one", 0) + PreferenceUtil.getIntWithDefault(getContext(), "two", 0)
                + PreferenceUtil.getIntWithDefault(getContext(), "three", 0) + PreferenceUtil.getIntWithDefault(getContext(), "four", 0)
                + PreferenceUtil.getIntWithDefault(getContext(), "five", 0) + PreferenceUtil.getIntWithDefault(getContext(), "six", 0);

        if (local > 0 && remote > local) {
            //更新课程状态
            COLLEGEHASNEWCOURSE = true;
            Log.d("college", "课程上新123");
        } else {
            COLLEGEHASNEWCOURSE = false;
        }
        //刷新红点状态
        listener.doCheck();
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
        // Failures of 544, 458 and 455 show the server message as a toast; a failed 456 shows
        // nothing but ends and turns off load-more.
        switch (request.getId()) {
            case 544:
                ToastUtil.showToast(getContext(), baseResult.getMsgStr());
                break;

            case 458:
                ToastUtil.showToast(getContext(), baseResult.getMsgStr());
                break;

            case 456:
                mrecyclerView.loadMoreComplete();
                mrecyclerView.setLoadingMoreEnabled(false);
                break;

            case 455:
                ToastUtil.showToast(getContext(), baseResult.getMsgStr());
                // The refresh is also finished on failure, so the pull-down header does not stay
                // in its refreshing state.
                progressdrawable = null;
                refreshLayout.finishRefresh();
                break;
        }
    }

}
