/*
 * Runs the college home screen as a fragment: one vertical list fed by several server requests,
 * with a pull-to-refresh header and paged "load more". onCreate wires the list and adapter, asks
 * for the index (request id 455) and registers a local receiver for the payment-success action. A
 * successful index reply resets paging, then asks for course page 0 (456) and the per-category
 * counts (458). Course pages come back as raw JSON in callBackForServerData; the other replies
 * come back parsed in callBackForServerSucess or callBackForServerFailed, and each callback
 * switches on the request id. Adapter click callbacks route to other activities, and a scroll
 * listener shows or hides the title bar.
 */
package org.lanvavo.dingwork.schoolCollege.fragment;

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
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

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

public class CollegeInActivityFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton collegeSearch;
    private ImageView collegeBackIv;
    private XRecyclerView mrecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Title bar that the scroll listener shows or hides; it is looked up only once in findView,
     * even if findView runs again.
     */
    private View titleLay;
    //滚动阀值，超过该阀值后显示titleLay
    private int title_move_threshold = 0;
    private View titleTxt;
    private Drawable progressdrawable;
    CollegeIndex collegeIndex;
    ArrayList<CollegeContentBean> collegeContentBeans;
    CollegeRvAdapter collegeRvAdapter;
    boolean hidden;
    //精品课和推荐课
    private ArrayList<CollegeContentBean> collegeCourse = new ArrayList<>();
    private int remote = -1;//远程各类课程总课时
    /**
     * Public static, so the value is shared by every instance of this fragment and can be read by
     * other classes.
     */
    public static boolean COLLEGEHASNEWCOURSE = false; //课堂上新
    /**
     * Set to true when a dynamics result arrives in the 482 success branch, and set back to false
     * when the user opens the dynamics page.
     */
    public static boolean COLLEGEHASNEWDYAMICS = false; //学员动态
    /**
     * Category counts from the 458 reply; they are handed to the adapter and passed as an extra to
     * the category list activity.
     */
    private CollegeTypeNum collegeTypeNum;
    /**
     * Request code for the category list activity, matched again in onActivityResult.
     */
    private final int REQUEST_CODE_START_LIST = 3;
    /**
     * Zero-based page index for the paged course request; load more raises it by one, and index
     * success or a payment broadcast sets it back to 0.
     */
    private int competitivePage = 0;
    /**
     * Page size sent to the server, and also the cut-off for deciding whether another page may
     * exist.
     */
    private int competitivePageSize = 10;

    /**
     * Listener for the payment-success action, created in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private LocalBroadcastManager broadcastManager;
    private LinearLayoutManager layoutManager;

    public CollegeInActivityFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initRecyclerView then uses mrecyclerView
        // and refreshLayout, which are assigned in findView.
        setContentView(R.layout.fragment_college_school_noinfo);
        super.onCreate(savedInstanceState);
        initRecyclerView();
        setNo_show_cache_toast(true);
        getCollegeIndexLists();
        getDynamics();
        // LocalBroadcastManager only delivers intents broadcast inside this app's process, so only
        // an in-app sender can trigger handleEvent.
        mFilter = new IntentFilter("org.lanvavo.dingwork.college.pay.success");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(mReceiver, mFilter);
        getIsNewUser();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops handleEvent from firing network requests and view updates after the
        // fragment is destroyed.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * 处理广播Event事件
     */
    private void handleEvent(Intent intent) {
        // After a purchase the whole screen reloads. The index is requested again, which itself
        // requests page 0 once it succeeds, and page 0 is also requested directly here, so two
        // page-0 course requests can be in flight.
        if ("org.lanvavo.dingwork.college.pay.success".equals(intent.getAction())) {
            log_i("CollegeFragment------------------------------------支付成功回调");
            getCollegeIndexLists();
            competitivePage = 0;
            getCollegeCourse("" + competitivePage);
        }
    }

    /**
     * 初始化Recyclerview
     */
    private void initRecyclerView() {
        // The adapter and the list listeners are set up only on the first call; the dynamics click
        // listener below the if is attached again on every call.
        if (collegeRvAdapter == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            mrecyclerView.setLayoutManager(layoutManager);
            collegeRvAdapter = new CollegeRvAdapter(getContext());
            mrecyclerView.setAdapter(collegeRvAdapter);
            // Load more starts enabled and is later switched on or off according to the size of
            // each course page returned.
            mrecyclerView.setLoadingMoreEnabled(true);
            mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // 下拉刷新由refreshLayout处理
                }

                @Override
                public void onLoadMore() {
                    // The page index is raised before the request is sent; if the server then
                    // returns a non-zero code, callBackForServerData lowers it again so that the
                    // same page is retried.
                    competitivePage++;
                    getCollegeCourse("" + competitivePage);
                }
            });
            // The list's own pull-to-refresh is turned off, so pull refresh comes only from
            // refreshLayout and load more comes only from the list; refreshLayout's load more is
            // likewise turned off.
            mrecyclerView.setPullRefreshEnabled(false);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // A pull refresh reloads the index, which resets competitivePage and refetches
                    // page 0 and the counts once it succeeds.
                    getCollegeIndexLists();
                    getDynamics();
                }
            });
            refreshLayout.setEnableLoadMore(false);
            collegeRvAdapter.setOnItemClickTitleListener(new CollegeRvAdapter.OnItemClickTitleListener() {
                @Override
                public void clickTitleTypeListener(int position) {
                    // Positions 0 to 5 each log their own analytics event; any other position logs
                    // nothing but still opens the list.
                    if (position == 0) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_manage_classify");
                    } else if (1 == position) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_work_classify");
                    } else if (2 == position) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_financial_classify");
                    } else if (3 == position) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_marketing_classify");
                    } else if (4 == position) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_affective_classify");
                    } else if (5 == position) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_guoxue_classify");
                    }
                    Intent intent = new Intent(getContext(), CourseTypeListActivity.class);
                    // The list activity expects a one-based index, so tapping position 2 sends
                    // selectedPos 3.
                    intent.putExtra("selectedPos", position + 1);
                    intent.putExtra("collegeTypeNum", collegeTypeNum);
                    // Started for a result so that onActivityResult can push the category counts
                    // back into the adapter when the list returns RESULT_OK.
                    startActivityForResult(intent, REQUEST_CODE_START_LIST);
                }

                @Override
                public void clickTitleBackListener() {
                    // The back control in the list header closes the whole host activity, not just
                    // this fragment.
                    getActivity().finish();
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
                    Intent intent = new Intent(getActivity(), SchoolHomePageActivity.class);
                    startActivity(intent);
                }

                @Override
                public void clickTitleSwitchListener(String vurl, String vtype, String vsubtype) {
                    // Banner taps with an empty or null link do nothing. Otherwise vtype picks the
                    // target screen and vsubtype narrows it down.
                    if (!TextUtils.isEmpty(vurl)) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_banner");
                        // Comparing the constant with the value ("1".equals) stays false when
                        // vtype is null, so a null vtype falls through to the final else and opens
                        // the school web page.
                        if ("1".equals(vtype)) {
                            if (TextUtils.equals("3", vsubtype)) {
                                // For subtype 3 the link is not loaded as a page; its query
                                // parameters id, sid, title and order are passed to the native
                                // course player. A parameter missing from the link is simply
                                // absent from the query.
                                Uri parse = Uri.parse(vurl);
                                String id = parse.getQueryParameter("id");
                                String sid = parse.getQueryParameter("sid");
                                String title = parse.getQueryParameter("title");
                                String order = parse.getQueryParameter("order");
                                Intent intent = new Intent(getContext(), SchoolCoursePlayerActivity.class);
                                intent.putExtra("cId", id);
                                intent.putExtra("sId", sid);
                                intent.putExtra("cTitle", title);
                                intent.putExtra("order", order);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                                intent.putExtra("weburl", vurl);
                                startActivity(intent);
                            }
                        } else if ("2".equals(vtype)) {
                            if ("2".equals(vsubtype)) {
                                Intent intent = new Intent(getContext(), InfoStreamVideoActivity.class);
                                intent.putExtra("weburl", vurl);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            } else if ("1".equals(vsubtype)) {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", vurl);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", vurl);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            }
                        } else if ("3".equals(vtype)) {
                            if ("2".equals(vsubtype)) {
                                Intent intent = new Intent(getContext(), InfoStreamVideoActivity.class);
                                intent.putExtra("weburl", vurl);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            } else if ("1".equals(vsubtype)) {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", vurl);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", vurl);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            }
                        } else if ("4".equals(vtype)) {
                            Intent intent = new Intent(getContext(), CommonWebActivity.class);
                            intent.putExtra("weburl", vurl);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                            intent.putExtra("weburl", vurl);
                            startActivity(intent);
                        }

                    }
                }
            });

            collegeRvAdapter.setOnItemClickSubjectOrCourseListener(new CollegeRvAdapter.OnItemClickSubjectOrCourseListener() {
                @Override
                public void clickSubjectListener(String sid, String title, boolean isBoutique) {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    String url;
                    // The order tag in the link is "jingpinke" for boutique subjects and "tuijian"
                    // otherwise. Uri.encode escapes the title, so a title containing & or = does
                    // not break the query string.
                    if (isBoutique) {
                        url = H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + sid + "&title=" + Uri.encode(title) + "&order=" + "jingpinke");
                    } else {
                        url = H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + sid + "&title=" + Uri.encode(title) + "&order=" + "tuijian");
                    }
                    SchoolWebActivity.openSubjectDetails(getActivity(), url, false, 0);
                }

                @Override
                public void clickSubjectBuyAreaListener(String category, String content) {
                    Intent intent = new Intent(getActivity(), SchoolHomePageActivity.class);
                    startActivity(intent);
                }

                @Override
                public void clickCourseListener(String cid, String sid, String cTitle, String ctypr, boolean isBoutique, String isH5ebook) {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    // The e-book flag is checked first, so an e-book course opens the cover page
                    // whatever its ctypr value is.
                    if ("1".equals(isH5ebook)) {
                        Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                        if (isBoutique) {
                            intent.putExtra("weburl", "http://web.college.example/ebook/v1/cover.html?id=" + cid + "&order=jingpinke");
                        } else {
                            intent.putExtra("weburl", "http://web.college.example/ebook/v1/cover.html?id=" + cid + "&order=tuijian");
                        }
                        startActivity(intent);
                    } else if ("1".equals(ctypr)) {

                        // Courses with type "1" play in a web page that is given the course id,
                        // subject id, encoded title and order tag.
                        Intent intent;
                        intent = new Intent(getContext(), SchoolWebActivity.class);
                        if (isBoutique) {
                            intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id=" + cid + "&sid=" + sid + "&title=" + Uri.encode(cTitle) + "&order=" + "jingpinke"));
                        } else {
                            intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id=" + cid + "&sid=" + sid + "&title=" + Uri.encode(cTitle) + "&order=" + "tuijian"));
                        }
                        startActivity(intent);

                    } else {
                        // All other course types open the native player with the same ids, title
                        // and order tag.
                        if (isBoutique) {
                            SchoolCoursePlayerActivity.startAction(getActivity(), cid, sid, cTitle, "jingpinke");
                        } else {
                            SchoolCoursePlayerActivity.startAction(getActivity(), cid, sid, cTitle, "tuijian");
                        }

                    }
                }
            });

        }

        // A tap on the dynamics item clears the shared new-dynamics flag and opens the dynamics
        // page, whose URL is built from the user's token.
        collegeRvAdapter.setCollegeDyamicsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollegeInActivityFragment.COLLEGEHASNEWDYAMICS = false;
                String url = H5UrlFactory.getH5dyamics(getToken());
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra("weburl", url);
                // The page is opened first, and the posted runnable clears the adapter's dynamics
                // half a second later. new Handler() binds to the calling thread's looper, which
                // here is the main thread that delivered the click.
                startActivity(intent);
                //延迟0.5s清空动态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collegeRvAdapter.setDymics(null);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the category list re-applies the stored counts; any other
        // result code or request code is ignored.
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
            // Banner switching runs only while the fragment is resumed and visible; it is stopped
            // in onPause and whenever the fragment is hidden.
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
        if (hidden) {
            if (collegeRvAdapter != null) {
                collegeRvAdapter.setSwitchPicStop();
            }
        } else {
            if (collegeRvAdapter != null) {
                collegeRvAdapter.setSwitchPicStart();
            }
        }
        // Each time the fragment is shown again, dynamics are requested again.
        if (!hidden) {
            getDynamics();
        }
    }

    /**
     * 获取是否是新用户
     * system_service.php?action=user_vouchers_status
     */
    private void getIsNewUser() {
        // The new-user status request (id 544) sends only the token and is parsed into
        // NewUserStatus objects.
        String url = this.addSysWebService("system_service.php?action=user_vouchers_status");
        HashMap<String, String> httpPm = new HashMap<String, String>();
        httpPm.put("token", getToken());
        HttpRequest req = new HttpRequest(544, url, httpPm) {
            @Override
            public MResult parse(JSONObject jsonToParse) throws DataParseException {
                return new MResult<NewUserStatus>(jsonToParse) {
                    @Override
                    public NewUserStatus parse(JSONObject jo) throws DataParseException {
                        return new NewUserStatus(jo);
                    }
                };
            }
        };
        this.getDataFromServer(req);
    }

    /**
     * 分页获取课程
     */
    private void getCollegeCourse(String pageno) {
        HashMap<String, String> httpPm = new HashMap<String, String>();
        httpPm.put("token", getToken());
        // The page value is sent as a string and stays in the request's params, which is how
        // callBackForServerData tells which page a failed reply belongs to.
        httpPm.put("page", pageno);
        httpPm.put("pagesize", "" + competitivePageSize);
        // The reply for id 456 is read from the raw JSON in callBackForServerData and turned into
        // a list with GsonUtil.
        HttpRequest req = new HttpRequest(456, "https://xy.college.example:8084/mobile/api/competitiveNew", httpPm) {
            @Override
            public MResult parse(JSONObject jsonToParse) throws DataParseException {
                return new MResult<CollegeContentBean>(jsonToParse) {
                    @Override
                    public CollegeContentBean parse(JSONObject jo) throws DataParseException {
                        return new CollegeContentBean(jo);
                    }
                };
            }
        };
        this.getDataFromServer(req);
    }

    /**
     * 学苑顶部各分类的课程数量
     */
    private void getCollegeTypeNum() {
        // The reply (id 458) becomes a CollegeTypeNum; the success branch hands the first object
        // to the adapter.
        String url = this.addSysWebService("system_service.php?action=college_sp_new");
        HashMap<String, String> httpPm = new HashMap<String, String>();
        httpPm.put("token", getToken());
        HttpRequest req = new HttpRequest(458, url, httpPm) {
            @Override
            public BaseResultObject parse(JSONObject jsonToParse) throws DataParseException {
                return new BaseResultObject<CollegeTypeNum>(jsonToParse) {
                    @Override
                    public CollegeTypeNum parse(JSONObject jo) throws DataParseException {
                        return new CollegeTypeNum(jo);
                    }
                };
            }
        };
        this.getDataFromServer(req);
    }

    /**
     * 获取学院首页课程信息
     */
    private void getCollegeIndexLists() {
        // The index reply (id 455) drives the rest of the load: its success branch fills the
        // adapter and then sends the course and count requests.
        String url = this.addSysWebService("system_service.php?action=college_indexv3");
        HashMap<String, String> httpPm = new HashMap<String, String>();
        httpPm.put("token", getToken());
        HttpRequest req = new HttpRequest(455, url, httpPm) {
            @Override
            public BaseResultObject parse(JSONObject jsonToParse) throws DataParseException {
                return new BaseResultObject<CollegeIndex>(jsonToParse) {
                    @Override
                    public CollegeIndex parse(JSONObject jo) throws DataParseException {
                        return new CollegeIndex(jo);
                    }
                };
            }
        };
        this.getDataFromServer(req);
    }

    @Override
    protected void findView() {
        collegeSearch = (ImageButton) rootView.findViewById(R.id.collegeSearch);
        collegeBackIv = (ImageView) rootView.findViewById(R.id.collegeBackIv);
        //课堂
        mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // The three strings are the header texts for pulling, refreshing and releasing.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity(), "下拉刷新", "正在刷新", "释放刷新"));
        titleTxt = rootView.findViewById(R.id.title_txt);
        if (titleLay == null) {
            titleLay = rootView.findViewById(R.id.collegeTitle);
        }
    }

    @Override
    protected void setListener() {
        collegeSearch.setOnClickListener(this);
        collegeBackIv.setOnClickListener(this);
        mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // layoutManager is normally set in initRecyclerView; it is read back from the
                // RecyclerView only if it is still null.
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int curtopval = -1;
                // Only while list position 1 is the first visible item does its top edge decide
                // the title bar; in every other case, including position 0, the bar is shown.
                if (firstPosition == 1) {
                    curtopval = layoutManager.findViewByPosition(1).getTop();
                    log_w("onScrolled top =" + curtopval);
                    // If the threshold converts to 106 px, a top of -120 gives 120 > 106 and shows
                    // the bar, while a top of -50 hides it.
                    if (title_move_threshold == 0) {
                        title_move_threshold = BaseUtil.dip2px(getContext(), 53);
                    }

                    if (0 - curtopval > title_move_threshold) {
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
                    // The visibility is checked before it is set, so the view is not touched on
                    // every scroll event.
                    log_w("onScrolled top =firstPosition !=1");
                    if (titleLay.getVisibility() != View.VISIBLE) {
                        titleLay.setVisibility(View.VISIBLE);
                        log_w("679 onScrolled top = titleLay.setVisibility(View.VISIBLE)");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The search and back buttons in the fragment layout do the same as the matching callbacks
        // from the adapter header.
        if (v == collegeSearch) {
            BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
            Intent intent = new Intent(getContext(), CollegeSearchCourseActivity.class);
            startActivity(intent);
        } else if (v == collegeBackIv) {
            getActivity().finish();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        int key = req.getId();
        switch (key) {
            case 456:
                break;
            default:
                break;

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        int key = req.getId();
        switch (key) {
            case 456:
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest req, String rawjsonStr) {
        // Only the paged course request (456) is handled from raw JSON here; any other id is
        // ignored.
        int key = req.getId();
        switch (key) {
            case 456:
                try {
                    JSONObject jsonObject = new JSONObject(rawjsonStr);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // A missing, JSON-null or empty "data" field ends load more, because no
                        // further pages are expected.
                        if (!jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))) {
                            ArrayList<CollegeContentBean> collegeContentBeans = (ArrayList<CollegeContentBean>) GsonUtil.toList(jsonObject.getJSONArray("data"), CollegeContentBean.class);
                            mrecyclerView.loadMoreComplete();
                            // A page with at least one item goes to the adapter; an empty list
                            // turns load more off.
                            if (collegeContentBeans != null && collegeContentBeans.size() > 0) {
                                collegeRvAdapter.setCollegeContentBeansNew(collegeContentBeans);
                                // With a page size of 10, a full page of 10 keeps load more on,
                                // while a page of 7 means the last page was reached and turns it
                                // off.
                                if (collegeContentBeans.size() >= competitivePageSize) {
                                    mrecyclerView.setLoadingMoreEnabled(true);
                                } else {
                                    mrecyclerView.setLoadingMoreEnabled(false);
                                }
                            } else {
                                mrecyclerView.setLoadingMoreEnabled(false);
                            }
                        } else {
                            mrecyclerView.loadMoreComplete();
                            mrecyclerView.setLoadingMoreEnabled(false);
                        }
                    } else {
                        // The failed page is asked for again on the next load more.
                        if (("" + competitivePage).equals(req.getParams().get("page"))) {
                            // For example, if page 3 fails while competitivePage is 3, it drops to
                            // 2 and the next load more asks for 3 again; if a page-0 reset has
                            // happened since, the page numbers no longer match and nothing is
                            // changed.
                            competitivePage--;
                        }
                        // The footer is always released, so the list can ask again after a failed
                        // page.
                        mrecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the load-more footer is not released
                    // on this path.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
        int key = req.getId();
        switch (key) {
            case 455:
                // The pull header is stopped on both success and failure of the index request.
                progressdrawable = null;
                refreshLayout.finishRefresh();
                BaseResultObject bto = (BaseResultObject) result;
                // Only the first parsed object is used as the index; it is assumed that the reply
                // holds at least one.
                collegeIndex = (CollegeIndex) bto.getObjects().get(0);
                collegeRvAdapter.setCollegeIndex(collegeIndex);

                // Paging restarts here, so a refresh or a purchase reload always begins again at
                // page 0.
                competitivePage = 0;
                getCollegeCourse("" + competitivePage);
                getCollegeTypeNum();
                break;
            case 482:
                //学员动态
                if (result.getFrom_DdNetCache()) {
                    break;
                }
                MResult mResult = (MResult) result;
                // If the reply holds no objects, the adapter's current dynamics and the flag are
                // left as they are.
                if (mResult.getObjects().size() > 0) {
                    Dynamics colluegeDy = (Dynamics) mResult.getObjects().get(0);
                    collegeRvAdapter.setDymics(colluegeDy);
                    COLLEGEHASNEWDYAMICS = true;
                    Log.d("college", "学院动态123");

                }
                break;
            case 458:
                BaseResultObject bto2 = (BaseResultObject) result;
                // Counts are replaced only if the reply holds at least one object; otherwise the
                // previous collegeTypeNum stays.
                if (bto2.getObjects().size() > 0) {
                    collegeTypeNum = (CollegeTypeNum) bto2.getObjects().get(0);
                    collegeRvAdapter.setCollegeTypeNum(collegeTypeNum);
                }
                break;
            case 544:
                // Cached replies for the new-user status are ignored.
                if (result.getFrom_DdNetCache()) {
                    break;
                }
                MResult mres = (MResult) result;
                break;
            default:
                break;
        }
    }

    /**
     * 判断课程是否上新，根据各类课程的课时来做判断
     */
    private void checkShowNewPoint(CollegeTypeNum tp) {
        if (tp != null) {
            remote = tp.getGuanli() + tp.getYingxiao() + tp.getQinggan() + tp.getZhichang() + tp.getJinrong() + tp.getGuoxue();
        }
        int onetwo = PreferenceUtil.getIntWithDefault(getContext(), "one", 0);
        onetwo += PreferenceUtil.getIntWithDefault(getContext(), "two", 0);
        onetwo += PreferenceUtil.getIntWithDefault(getContext(), "three", 0);
        onetwo += PreferenceUtil.getIntWithDefault(getContext(), "four", 0);
        onetwo += PreferenceUtil.getIntWithDefault(getContext(), "five", 0);
        onetwo += PreferenceUtil.getIntWithDefault(getContext(), "six", 0);

        if (onetwo > 0) {
            if (remote > onetwo) {
                COLLEGEHASNEWCOURSE = true;
                Log.d("college", "课程上新123");
            } else {
                COLLEGEHASNEWCOURSE = false;
            }
        } else {
            COLLEGEHASNEWCOURSE = false;
        }

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {
        int key = req.getId();
        switch (key) {
            // On failure of the index request the message is shown and the pull header is stopped,
            // so it does not keep spinning.
            case 455:
                ToastUtil.showToast(getContext(), result.getMsgStr());
                progressdrawable = null;
                refreshLayout.finishRefresh();
                break;
            case 482:
                break;
            case 458:
                ToastUtil.showToast(getContext(), result.getMsgStr());
                break;
            // A transport-level failure of a course page turns load more off, and competitivePage
            // keeps the value of the failed page. The next index success sets it back to 0, and a
            // full page 0 turns load more on again.
            case 456:
                mrecyclerView.loadMoreComplete();
                mrecyclerView.setLoadingMoreEnabled(false);
                break;
            case 544:
                ToastUtil.showToast(getContext(), result.getMsgStr());
                break;
            default:
                break;
        }
    }

    /**
     * 学员动态，目前为空
     */
    private void getDynamics() {
    }

}
