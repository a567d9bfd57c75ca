/*
 * Runs the college home screen: a pull-to-refresh container around an XRecyclerView that
 * CollegeRvAdapter fills with the index, category counts, the paged course list and a
 * friend-dynamics entry. onCreate starts the index and dynamics requests. When the index succeeds,
 * callBackForServerSucess resets the course page to 0 and chains the course-page and
 * category-count requests; later pages come from load-more. Every response returns through the
 * base-class callbacks keyed by the numeric id given to each HttpRequest, so a request method and
 * its callback cases must use the same id. Static red-dot flags plus the host's
 * CollegeShowPointListener.doCheck pass new-content state to the activity.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BasePullFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.BaseResultObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.SchoolHomePageActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.coupon.activity.MyCouponActivity;
import org.lanvavo.dingwork.dialog.NewUserCouponDialog;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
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
import org.lanvavo.dingwork.view.PullRefreshView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 类描述： 大学首页
 */
public class CollegeFragment extends BasePullFragment implements View.OnClickListener {
    /**
     * Kept in a field because the same instance is registered on pullRefreshView and forwards
     * every move to the host activity's listener.
     */
    private PullRefreshView.OnMoveListener onMoveListener;
    private XRecyclerView mrecyclerView;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    CollegeRvAdapter collegeRvAdapter;
    CollegeIndex collegeIndex;
    private ProgressBar progressbar;
    private Drawable progressdrawable;
    private ImageButton collegeSearch;
    /**
     * Request code for CourseTypeListActivity; onActivityResult reacts only to this code, and only
     * when the result is RESULT_OK.
     */
    private final int REQUEST_CODE_START_LIST = 3;
    private LinearLayoutManager layoutManager;
    private View titleTxt;
    private View titleLay;
    /**
     * Pixel distance the list must scroll past item 1 before the floating title shows; 0 means not
     * yet computed, and it is filled lazily from 53dp on the first qualifying scroll.
     */
    private int title_move_threshold = 0;
    private ArrayList<CollegeContentBean> collegeCourse = new ArrayList<CollegeContentBean>();
    /**
     * Page number of the course request last sent: set to 0 by index success and the pay
     * broadcast, incremented by load-more, and stepped back when that page returns a non-zero
     * code.
     */
    private int competitivePage = 0;
    /**
     * Sent as pagesize and reused to detect the last page: a response with fewer items than this
     * turns load-more off.
     */
    private int competitivePageSize = 10;
    /**
     * Sum of the six category counts last seen by checkShowNewPoint; it starts at -1, so before
     * any counts arrive the check "remote > current" with current > 0 is false.
     */
    private int remote = -1;

    //课程类型数量
    private CollegeTypeNum collegeTypeNum;
    //大学需要小红点提示的界面
    public static boolean COLLEGEHASNEWCOURSE;
    /**
     * Set true when a live dynamics response has an entry and false when that entry is clicked;
     * each change is followed by listener.doCheck().
     */
    public static boolean COLLEGEHASNEWDYAMICS;
    ArrayList<CollegeContentBean> collegeContentBeans;
    /**
     * The host context cast in onAttach; doCheck is called on it after either red-dot flag
     * changes.
     */
    private CollegeShowPointListener listener;
    /**
     * Last hidden state passed to onHiddenChanged.
     */
    boolean hidden;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CollegeShowPointListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = (CollegeShowPointListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; the steps below then run in order: pull-refresh
        // reload, list setup, move listener, spinner, first loads, the pay-success receiver and
        // the new-user check.
        setContentView(R.layout.fragment_college);
        super.onCreate(savedInstanceState);
        // A pull refresh reloads only the index and dynamics; course page 0 and category counts
        // follow from the index success callback.
        pullRefreshView.setOnStartListener(new PullRefreshView.OnStartListener() {

            @Override
            public void onStartRefresh(PullRefreshView view) {
                log_i("PullRefreshView.OnStartListener------------------onStartRefresh");
                getCollegeIndexLists();
                getDynamics();
            }
        });
        initRecyclerView();
        // Each callback casts getActivity() to FirstPageActivity, so this fragment only works
        // inside that activity; a different host fails with ClassCastException on the first move.
        onMoveListener = new PullRefreshView.OnMoveListener() {
            @Override
            public void onMove(int top) {
                ((FirstPageActivity) getActivity()).getOnMoveListener()
                        .onMove(top);
                setPullViewsStatus(top);
                log_i("onMoveListener--------------------------onMove");
            }

            // On release, the title and search button are restored, the front title hidden and the
            // gradient reset to offset 0 before the refresh view is masked.
            @Override
            public void onDown() {
                ((FirstPageActivity) getActivity()).getOnMoveListener().onDown();
                titleTxt.setVisibility(View.VISIBLE);
                collegeSearch.setVisibility(View.VISIBLE);
                titleFront.setVisibility(View.GONE);
                setGradientTopView(0);
                pullRefreshView.maskRefreshView();
                hideMe();
                log_i("onMoveListener--------------------------onDown");
            }

            // The title may have been hidden during a pull, so it is shown again once refreshing
            // ends.
            @Override
            public void onRefreshFinish() {
                if (titleTxt.getVisibility() != View.VISIBLE) {
                    titleTxt.setVisibility(View.VISIBLE);
                    collegeSearch.setVisibility(View.VISIBLE);
                }
            }
        };
        pullRefreshView.setOnMoveListener(onMoveListener);
        setNo_show_cache_toast(true);

        // The indeterminate spinner stays until request 455 returns; both its success and failure
        // callbacks clear the drawable and hide the bar.
        progressdrawable = getResources().getDrawable(R.anim.progress);
        progressbar.setIndeterminateDrawable(progressdrawable);
        progressbar.setIndeterminate(true);
        // Converts 85dp to pixels, rounding by adding 0.5 before truncation: at density 2.0, 85 *
        // 2 + 0.5 = 170.5 becomes 170.
        pullDownDistance = (int) (85 * getResources().getDisplayMetrics().density + 0.5f);
        getCollegeIndexLists();
        getDynamics();
        // The same action string that handleEvent checks again, so only this broadcast triggers a
        // reload.
        mFilter = new IntentFilter("org.lanvavo.dingwork.college.pay.success");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process arrive; onDestroy unregisters the same receiver object.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(mReceiver, mFilter);
        getIsNewUser();
    }

    @Override
    public void onDestroy() {
        // mReceiver is set only in onCreate, so the null check covers destruction before onCreate
        // finished.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }


    //广播函数
    private void handleEvent(Intent mIntent) {
        // After a payment, the index is reloaded and the course list restarts at page 0 so bought
        // items show their new state.
        if ("org.lanvavo.dingwork.college.pay.success".equals(mIntent.getAction())) {
            log_i("CollegeFragment------------------------------------支付成功回调");
            getCollegeIndexLists();
            competitivePage = 0;
            getCollegeCourse("" + competitivePage);
        }
    }

    /**
     * The adapter, layout manager and most click listeners are built only once, while
     * collegeRvAdapter is still null; the dynamics click listener further down is set on every
     * call.
     */
    private void initRecyclerView() {
        if (collegeRvAdapter == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mrecyclerView.setLayoutManager(layoutManager);
            collegeRvAdapter = new CollegeRvAdapter(getContext());
            mrecyclerView.setAdapter(collegeRvAdapter);
            mrecyclerView.setLoadingMoreEnabled(true);
            // Load-more increments the page before sending; if that page comes back with a
            // non-zero code, callBackForServerData steps the counter back.
            mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    //下拉刷新

                }

                @Override
                public void onLoadMore() {
                    //加载更多
                    competitivePage++;
                    getCollegeCourse("" + competitivePage);
                }
            });
            /*禁用下拉刷新*/
            mrecyclerView.setPullRefreshEnabled(false);
            // These title-area clicks open category lists, search, the redeem-code page, the
            // bought list, or banner targets.
            collegeRvAdapter.setOnItemClickTitleListener(new CollegeRvAdapter.OnItemClickTitleListener() {
                @Override
                public void clickTitleBackListener() {

                }

                @Override
                public void clickTitleTypeListener(int position) {
                    // Positions 0 to 5 each log their own event key; any other position logs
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
                    // The list activity is 1-based, so position 2 is sent as selectedPos 3;
                    // collegeTypeNum is still null if request 458 has not yet succeeded.
                    intent.putExtra("selectedPos", position + 1);
                    intent.putExtra("collegeTypeNum", collegeTypeNum);
                    startActivityForResult(intent, REQUEST_CODE_START_LIST);
                }

                @Override
                public void clickTitleSearchListener() {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
                    Intent intent = new Intent(getContext(), CollegeSearchCourseActivity.class);
                    startActivity(intent);
                }

                @Override
                public void clickTitleExchangeListener() {
                    //兑换码
                    BaseUtil.setUmengEvent(getContext(), "759_daxue_exchange");
                    // The redeem-code page is an H5 page built by H5UrlFactory and opened in
                    // SchoolWebActivity.
                    Intent intent = new Intent(getApplicationContext(),SchoolWebActivity.class);
                    intent.putExtra("weburl",H5UrlFactory.getH5SchoolFullHttpUrl("code/code.html"));
                    startActivity(intent);
                }

                @Override
                public void clickTitleAlreadyBuyListener() {
                    //以购买
                    BaseUtil.setUmengEvent(getContext(), "758_daxue_already_buy");
                    Intent intent = new Intent(getActivity(), SchoolHomePageActivity.class);
                    startActivity(intent);
                }

                @Override
                public void clickTitleSwitchListener(String id, String type, String subType) {
                    if (!TextUtils.isEmpty(id)) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_banner");
                        // Type "1" with subType "3" opens the native course player from the URL's
                        // query; every other subType of type "1" opens the URL as a school web
                        // page.
                        if ("1".equals(type)) {
                            if (TextUtils.equals("3", subType)) {
                                // For a query such as "?id=7&sid=3&title=x&order=y", cId becomes
                                // "7" and sId "3"; a parameter missing from the URL comes back
                                // null and is passed on as null.
                                Uri uri = Uri.parse(id);
                                String cId = uri.getQueryParameter("id");
                                String sId = uri.getQueryParameter("sid");
                                String cTitle = uri.getQueryParameter("title");
                                String order = uri.getQueryParameter("order");
                                Intent intent = new Intent(getContext(), SchoolCoursePlayerActivity.class);
                                intent.putExtra("cId", cId);//课程id
                                intent.putExtra("sId", sId);//专题id
                                intent.putExtra("cTitle", cTitle);//课程title
                                intent.putExtra("order", order);//order
                                startActivity(intent);
                            } else {

                                Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                                intent.putExtra("weburl", id);
                                startActivity(intent);
                            }
                        } else if ("2".equals(type)) {
                            if ("2".equals(subType)) {
                                Intent intent = new Intent(getContext(), InfoStreamVideoActivity.class);
                                intent.putExtra("weburl", id);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            } else if ("1".equals(subType)) {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", id);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", id);
                                intent.putExtra("source_type", "0");
                                startActivity(intent);
                            }
                        } else if ("3".equals(type)) {
                            if ("2".equals(subType)) {
                                Intent intent = new Intent(getContext(), InfoStreamVideoActivity.class);
                                intent.putExtra("weburl", id);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            } else if ("1".equals(subType)) {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", id);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), InfoStreamWebActivity.class);
                                intent.putExtra("weburl", id);
                                intent.putExtra("source_type", "1");
                                startActivity(intent);
                            }
                        } else if ("4".equals(type)) {
                            Intent intent = new Intent(getContext(), CommonWebActivity.class);
                            intent.putExtra("weburl", id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                            intent.putExtra("weburl", id);
                            startActivity(intent);
                        }
                    }
                }
            });
            collegeRvAdapter.setOnItemClickSubjectOrCourseListener(new CollegeRvAdapter.OnItemClickSubjectOrCourseListener() {

                @Override
                public void clickSubjectListener(String id, String title, boolean isBoutique) {
                    //专题
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    String h5WithParams = "";
                    if (isBoutique) {
                        h5WithParams = H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + id + "&title=" + Uri.encode(title) + "&order=" + "jingpinke");
                    } else {
                        h5WithParams = H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + id + "&title=" + Uri.encode(title) + "&order=" + "tuijian");

                    }
                    SchoolWebActivity.openSubjectDetails(getActivity(), h5WithParams, false, 0);
                }

                @Override
                public void clickSubjectBuyAreaListener(String id, String title) {
                    //跳转已购买页面
                    Intent intent = new Intent(getActivity(), SchoolHomePageActivity.class);
                    startActivity(intent);

                }

                @Override
                public void clickCourseListener(String id, String sid, String title, String type, boolean isBoutique, String sourceType) {
                    //专题课程
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    //课程
                    if ("1".equals(sourceType)) {
                        Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                        if (isBoutique) {
                            intent.putExtra("weburl", "http://web.school.example/ebook/v1/cover.html?id=" + id + "&order=" + "jingpinke");
                        } else {
                            intent.putExtra("weburl", "http://web.school.example/ebook/v1/cover.html?id=" + id + "&order=" + "tuijian");
                        }
                        startActivity(intent);
                    } else if ("1".equals(type)) {
                        Intent intent = new Intent(getContext(), SchoolWebActivity.class);
                        if (isBoutique) {
                            intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id=" + id + "&sid=" + sid + "&title=" + Uri.encode(title) + "&order=" + "jingpinke"));
                        } else {
                            intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id=" + id + "&sid=" + sid + "&title=" + Uri.encode(title) + "&order=" + "tuijian"));
                        }
                        startActivity(intent);
                    } else {
                        //原生
                        if (isBoutique) {
                            SchoolCoursePlayerActivity.startAction(getActivity(), id, sid, title, "jingpinke");
                        } else {
                            SchoolCoursePlayerActivity.startAction(getActivity(), id, sid, title, "tuijian");
                        }

                    }
                }
            });

        }
        //动态回调
        collegeRvAdapter.setCollegeDyamicsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before doCheck so the host reads the no-new-dynamics state.
                COLLEGEHASNEWDYAMICS = false;
                listener.doCheck();
                // The dynamics page URL is built from the user's token and opened in the general
                // web screen.
                String url = H5UrlFactory.getH5dyamics(getToken());
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra("weburl", url);
                startActivity(intent);
                // The dynamics entry is cleared from the list 500 ms later, after the web screen
                // has been started.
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
        // Canceled or failed returns from any child screen change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_START_LIST) {
            if (collegeRvAdapter != null) {
                // Pushes the current collegeTypeNum to the adapter again; this method does not
                // change the field itself.
                collegeRvAdapter.setCollegeTypeNum(collegeTypeNum);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log_i("CollegeFragment------------------------------onResume");
        // Picture switching in the adapter is restarted here and stopped in onPause, so it runs
        // only while the fragment is resumed.
        animateUpFromCreat();
        if (collegeRvAdapter != null) {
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

    /**
     * Hiding a fragment does not call onPause, so this stops and restarts picture switching by
     * itself; each time the fragment becomes visible again the dynamics are refetched.
     */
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
        if (!hidden) {
            getDynamics();
        }
    }

    /**
     * Request id 455 ties this call to the 455 cases in callBackForServerSucess and
     * callBackForServerFailed; the response is wrapped as a BaseResultObject holding a
     * CollegeIndex.
     */
    private void getCollegeIndexLists() {
        String action = "system_service.php?action=college_indexv3";
        String url = addSysWebService(action);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        getDataFromServer(new HttpRequest(455, url, params) {

            @Override
            public BaseResultObject parse(JSONObject json) throws DataParseException {
                return new BaseResultObject<CollegeIndex>(json) {

                    @Override
                    public CollegeIndex parse(JSONObject json) throws DataParseException {
                        return new CollegeIndex(json);
                    }

                };
            }

        });
    }

    /**
     * Id 458; its success stores the first CollegeTypeNum in collegeTypeNum and passes it to the
     * adapter.
     */
    private void getCollegeTypeNum() {
        String action = "system_service.php?action=college_sp_new";
        String url = addSysWebService(action);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        getDataFromServer(new HttpRequest(458, url, params) {

            @Override
            public BaseResultObject parse(JSONObject json) throws DataParseException {
                return new BaseResultObject<CollegeTypeNum>(json) {

                    @Override
                    public CollegeTypeNum parse(JSONObject json) throws DataParseException {
                        return new CollegeTypeNum(json);
                    }

                };
            }

        });
    }

    /**
     * Id 456, sent to a full URL rather than one built by addSysWebService; page and pagesize are
     * sent as strings, and callBackForServerData reads the raw JSON for this id itself.
     */
    private void getCollegeCourse(String page) {
        String url = "https://xy.school.example:8084/mobile/api/competitiveNew";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("page", page);
        params.put("pagesize", "" + competitivePageSize);
        getDataFromServer(new HttpRequest(456, url, params) {
            @Override
            public MResult parse(JSONObject json) throws DataParseException {
                return new MResult<CollegeContentBean>(json) {

                    @Override
                    public CollegeContentBean parse(JSONObject json) throws DataParseException {
                        return new CollegeContentBean(json);
                    }
                };
            }
        });
    }

    /**
     * 获取用户是否首次注册
     */
    private void getIsNewUser() {
        // Id 544; on a live response with status "1" the success callback builds the new-user
        // coupon dialog.
        String action = "system_service.php?action=user_vouchers_status";
        String url = addSysWebService(action);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        getDataFromServer(new HttpRequest(544, url, params) {
            @Override
            public MResult parse(JSONObject json) throws DataParseException {
                return new MResult<NewUserStatus>(json) {

                    @Override
                    public NewUserStatus parse(JSONObject json) throws DataParseException {
                        return new NewUserStatus(json);
                    }
                };
            }

        });
    }

    /**
     * 获取动态
     */
    private void getDynamics() {
        // Id 482; the Dynamics object is rebuilt from the JSON text through
        // Dynamics.objectFromData.
        String action = "system_service.php?action=get_friend_action_last";
        String url = addSysWebService(action);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        getDataFromServer(new HttpRequest(482, url, params) {
            @Override
            public MResult parse(JSONObject json) throws DataParseException {
                return new MResult<Dynamics>(json) {

                    @Override
                    public Dynamics parse(JSONObject json) throws DataParseException {
                        return Dynamics.objectFromData(json.toString());
                    }
                };
            }

        });
    }

    @Override
    protected void findView() {
        // Assigns every view used by onCreate and the callbacks; pullRefreshView is also stored as
        // the tag of the pullview container.
        collegeSearch = (ImageButton) rootView.findViewById(R.id.collegeSearch);
        pullRefreshView = (PullRefreshView) rootView
                .findViewById(R.id.frag_pull_view);
        rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
        progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
        mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
        titleFront = (View) rootView.findViewById(R.id.title_front);
        gradientTopView = (View) rootView.findViewById(R.id.gradientTopView);
        titleTxt = rootView.findViewById(R.id.title_txt);
        titleLay = rootView.findViewById(R.id.collegeTitle);
        contentView = (View) rootView.findViewById(R.id.contentView);
    }

    @Override
    protected void setListener() {
        // The search button reuses this fragment's onClick; the scroll listener shows or hides the
        // floating title bar.
        collegeSearch.setOnClickListener(this);
        mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout manager is normally set in initRecyclerView; it is read back from the
                // RecyclerView only if the field is still null.
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                int first = layoutManager.findFirstVisibleItemPosition();
                // Only while item 1 is the first visible row does its offset decide: with a 159px
                // threshold, top -200 gives space 200, so the title shows, and top -100 hides it.
                // Any other first position, including 0, shows the title.
                if (first == 1) {
                    // findViewByPosition(1) is not null here because item 1 was just reported as
                    // the first visible item.
                    int top = layoutManager.findViewByPosition(1).getTop();
                    log_w("onScrolled top =" + top);
                    int space = 0 - top;
                    if (title_move_threshold == 0) {
                        // Computed once from 53dp and kept, since the field stays non-zero
                        // afterwards.
                        title_move_threshold = BaseUtil.dip2px(getContext(), 53);
                    }
                    if (space > title_move_threshold) {
                        titleLay.setVisibility(View.VISIBLE);
                    } else {
                        titleLay.setVisibility(View.GONE);
                    }
                } else {
                    titleLay.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == collegeSearch) {
            BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
            Intent intent = new Intent(getContext(), CollegeSearchCourseActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // No request needs any work before its data arrives; the switch only has a default.
        int actionId = request.getId();
        switch (actionId) {

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // After data returns, id 456 and every other id break without further work.
        int actionId = request.getId();
        switch (actionId) {
            case 456:
                break;

            default:
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json) {
        //JSON解析
        int actionId = request.getId();
        switch (actionId) {
            // Only the course list (456) is parsed from raw JSON: code 0 with data is a page to
            // show, and any other code is a failed page.
            case 456:
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    if (code == 0) {
                        if (!object.isNull("data") && !isNull(object.getString("data"))) {
                            ArrayList<CollegeContentBean> objs = (ArrayList<CollegeContentBean>) GsonUtil.toList(object.getJSONArray("data"), CollegeContentBean.class);
                            // loadMoreComplete is called before load-more is enabled or disabled,
                            // so the footer's loading state ends for every code-0 result.
                            mrecyclerView.loadMoreComplete();
                            if (objs != null && objs.size() > 0) {
                                collegeRvAdapter.setCollegeContentBeansNew(objs);
                                // A full page keeps load-more on; a shorter one marks the end.
                                // With pagesize 10, a page of 7 items turns load-more off.
                                if (objs.size() >= competitivePageSize) {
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
                        if (("" + competitivePage).equals(request.getParams().get("page"))) {
                            competitivePage--;
                        }
                        mrecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed; neither the page counter nor the load-more
                    // state changes.
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        //JSON解析
        int actionId = request.getId();
        switch (actionId) {
            // Index success ends the spinner and the refresh, takes the first object as the
            // CollegeIndex (the result must hold at least one), then restarts the course list at
            // page 0 and asks for category counts.
            case 455:
                progressdrawable = null;
                progressbar.setIndeterminateDrawable(null);
                progressbar.setIndeterminate(false);
                progressbar.setVisibility(View.GONE);
                pullRefreshView.refreshSuccess();
                collegeIndex = (CollegeIndex) ((BaseResultObject) result).getObjects().get(0);
                collegeRvAdapter.setCollegeIndex(collegeIndex);
                competitivePage = 0;
                getCollegeCourse("" + competitivePage);
                getCollegeTypeNum();
                break;
            case 458:
                // Category counts are applied only when the result holds at least one object;
                // otherwise the previous collegeTypeNum stays.
                BaseResultObject baseResultObject = (BaseResultObject) result;
                if (baseResultObject.getObjects().size() > 0) {
                    collegeTypeNum = (CollegeTypeNum) baseResultObject.getObjects().get(0);
                    collegeRvAdapter.setCollegeTypeNum(collegeTypeNum);
                }
                break;
            case 482:
                // Answers served from the network cache are skipped, so the red dot is raised only
                // by a live response that contains an entry.
                if (!result.getFrom_DdNetCache()) {
                    MResult mResult = (MResult) result;
                    if (mResult.getObjects().size() > 0) {
                        Dynamics mDynamics = (Dynamics) mResult.getObjects().get(0);
                        collegeRvAdapter.setDymics(mDynamics);
                        COLLEGEHASNEWDYAMICS = true;
                        Log.d("college", "学院动态" + "123");
                        listener.doCheck();
                    }
                }
                break;
            case 544:
                //获取用户是否是新用户
                if (!result.getFrom_DdNetCache()) {
                    MResult mResult = (MResult) result;
                    if (mResult.getObjects().size() > 0) {
                        NewUserStatus userStaus = (NewUserStatus) mResult.getObjects().get(0);
                        if ("1".equals(userStaus.getStatus())) {
                            NewUserCouponDialog newUserCouponDialog = new NewUserCouponDialog(getContext());
                            newUserCouponDialog.setOnDialogClickListener(new NewUserCouponDialog.OnDialogClickListener() {
                                @Override
                                public void dialogClickNowUsedListener() {
                                    startActivity(new Intent(getContext(), MyCouponActivity.class));
                                }

                                @Override
                                public void dialogClickCloseListener() {

                                }
                            });

                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares the server total of the six category counts with the sum of the six stored
     * preference ints "one" to "six", each defaulting to 0. Stored 40 with server 42 sets the
     * flag; a stored total of 0 never does. A null argument keeps the previous remote, which is -1
     * at first, so the flag ends up false. The host is told either way.
     */
    private void checkShowNewPoint(CollegeTypeNum collegeTypeNum) {
        if (collegeTypeNum != null) {
            remote = collegeTypeNum.getGuanli() + collegeTypeNum.getYingxiao() + collegeTypeNum.getQinggan() + collegeTypeNum.getZhichang() + collegeTypeNum.getJinrong() + collegeTypeNum.getGuoxue();
        }
        int current = PreferenceUtil.getIntWithDefault(getContext(), "one", 0) + PreferenceUtil.getIntWithDefault(getContext(), "two", 0) +
                PreferenceUtil.getIntWithDefault(getContext(), "three", 0) + PreferenceUtil.getIntWithDefault(getContext(), "four", 0)
                + PreferenceUtil.getIntWithDefault(getContext(), "five", 0) + PreferenceUtil.getIntWithDefault(getContext(), "six", 0);
        if (current > 0 && remote > current) {
            COLLEGEHASNEWCOURSE = true;
            Log.d("college", "课程上新" + "123");
        } else {
            COLLEGEHASNEWCOURSE = false;
        }
        listener.doCheck();

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        int actionId = request.getId();
        switch (actionId) {
            // A failed index load shows the server message, clears the spinner and marks the pull
            // refresh failed; the course list is not requested.
            case 455:
                ToastUtil.showToast(getContext(), result.getMsgStr());
                progressdrawable = null;
                progressbar.setIndeterminateDrawable(null);
                progressbar.setIndeterminate(false);
                progressbar.setVisibility(View.GONE);
                pullRefreshView.refreshFailed();
                break;
            case 456:
                // A failed course page ends the footer and turns load-more off; it is turned back
                // on only by a later full page, such as page 0 after the next index success or pay
                // broadcast.
                mrecyclerView.loadMoreComplete();
                mrecyclerView.setLoadingMoreEnabled(false);
                break;
            case 458:
                // Category-count and new-user failures only show the server message; the dynamics
                // request (482) has no failure handling here.
                ToastUtil.showToast(getContext(), result.getMsgStr());
                break;
            case 544:
                ToastUtil.showToast(getContext(), result.getMsgStr());
                break;
        }
    }

    /**
     * The pull offset only moves the gradient view; the host's listener receives the same offset
     * separately in onMove.
     */
    private void setPullViewsStatus(int top) {
        setGradientTopView(top);
    }
}
