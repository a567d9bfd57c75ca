/*
 * Shows one tab of an information feed in a RecyclerView with pull-to-refresh and load-more. The
 * InfoTab in the fragment arguments decides the source: the "关注" (Follow) tab loads a
 * followed-content list, channel "10010" loads city content, and other tabs load recommended
 * content. Requests go out through getDataFromServer and come back by request id to
 * callBackForServerData, which converts items, assigns adapter item types and merges them into
 * mNewsList, the list newsAdapter shows. mCurrentPage, loadMoreEnd and isRefresh are shared
 * between the request methods, the listeners and that handler. Follow actions on the
 * recommended-people header come back through a local broadcast that handleEvent applies.
 */
package org.lanvavo.dingwork.infostream.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mmkv.MMKV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.entity.HotWords;
import org.lanvavo.dingwork.entity.InfoNews;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.infostream.activity.CityChoiceActivity;
import org.lanvavo.dingwork.infostream.activity.IWantPublicActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.infostream.activity.SearchInfoActivity;
import org.lanvavo.dingwork.infostream.adapter.NewsAdapter;
import org.lanvavo.dingwork.infostream.adapter.RecommendPeopleAdapter;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.interface2.InoInterestListener;
import org.lanvavo.dingwork.mediaaccount.activity.MyAttentionActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.activity.RecommendUserActivity;
import org.lanvavo.dingwork.mediaaccount.entity.RecommendAttention;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CalendarUtil;
import org.lanvavo.dingwork.view.CustomLoadMoreView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 资讯流列表
 */

public class InfoListFragment extends BaseFragment {

    /**
     * Pull-to-refresh container. Its own load-more is switched off in findView, so paging comes
     * from the adapter's load-more listener instead.
     */
    private SmartRefreshLayout mRefreshLayout;

    private int mCurrentAction = -1;
    private int ACTION_DOWN = 0;
    private int ACTION_UP = 1;

    private RecyclerView mRecyclerView;
    /**
     * Backing list that newsAdapter was built from. Every response path changes this list in place
     * and then notifies the adapter.
     */
    private List<InfoNews.DataBeanX.DataBean> mNewsList = new ArrayList<>();
    private NewsAdapter newsAdapter;
    /**
     * Next page number to request. It starts at 1 and grows by one after each non-empty appended
     * page and after every flag-0 page. It is reset to 1 before follow-list reloads.
     */
    private int mCurrentPage = 1;
    /**
     * Sent as page_size on both the feed request and the follow-list request.
     */
    private int pageSize = 20;
    private LinearLayout mLayoutNoticeEmpty;
    private InfoTab infoTab;
    private TextView tv_choosecity;
    private View view;

    private TextView temptxt;
    /**
     * True while a pull-to-refresh is in flight. The refresh listener sets it and
     * callAfterDataBack clears it. The follow-list branch of the response handler checks it to
     * decide whether to finish the refresh.
     */
    private boolean isRefresh;
    /**
     * Set once a non-refresh page comes back empty. The delayed load-more runnable then sends
     * nothing, and the next pull-to-refresh clears it.
     */
    private boolean loadMoreEnd;
    private View mEmptylayout_location;
    private View mainlayout;
    private View search_lay;
    private ImageView add_btn;
    private TextView search_txt;
    private TextView btn_care;
    /**
     * Hot search words from the last successful id-419 response. The search screen receives them.
     */
    private List<String> hotwords;
    /**
     * Receives the two local broadcast actions handled by handleEvent. It is registered in
     * onCreate and unregistered in onDestroy against the same mappContext.
     */
    private BroadcastReceiver mInfoReceiver;
    /**
     * Header view with recommended people, or null when none is shown. The recommendation
     * callbacks remove it from the adapter and clear it when no data arrives.
     */
    private View headView;
    private RecommendPeopleAdapter recommendPeopleAdapter;
    private RecyclerView recommendPeopleRcv;
    /**
     * Recommended people from the latest friends/list response. handleEvent updates their follow
     * state in place, by position or by id.
     */
    private List<RecommendAttention> recommendAttentions;

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    /**
     * Reads the tab from the "infoTab" Parcelable argument before super.onCreate runs, then
     * registers the feed receiver. getArguments() must hold that entry, because findView, the
     * listeners and the feed requests all read infoTab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infostream_list_fragment);
        infoTab = getArguments().getParcelable("infoTab");
        super.onCreate(savedInstanceState);

        // Both actions go to one receiver. The first removes a feed item by id; the second updates
        // follow state on the recommended-people header.
        IntentFilter mFilter = new IntentFilter("org.lanvavo.dingwork.infoflow.empty");
        mFilter.addAction("org.lanvavo.dingwork.infoflow.recommend.attention");
        mInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        LocalBroadcastManager.getInstance(mappContext).registerReceiver(mInfoReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. Without it, the anonymous receiver would keep
        // receiving broadcasts after the fragment is destroyed.
        LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(mInfoReceiver);
        super.onDestroy();
    }

    /**
     * Binds views and creates the adapter once. From the tab name and channel it then decides
     * which first requests to send: the recommendation header, the follow list or the first feed
     * page.
     */
    @Override
    protected void findView() {
        search_lay = rootView.findViewById(R.id.search_lay);
        search_txt = rootView.findViewById(R.id.search_txt);
        add_btn = rootView.findViewById(R.id.add_btn);
        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);

        temptxt = rootView.findViewById(R.id.text1);
        mEmptylayout_location = rootView.findViewById(R.id.emptylayout_location);

        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        mRefreshLayout.setRefreshHeader(classicsHeader);

        mainlayout = rootView.findViewById(R.id.mainlayout);

        tv_choosecity = rootView.findViewById(R.id.tv_choosecity);
        // SmartRefreshLayout's built-in load-more stays off. Paging is driven by newsAdapter's
        // RequestLoadMoreListener below.
        mRefreshLayout.setEnableLoadMore(false);
        // The empty-state panel and its follow button are looked up only for the "关注" tab. On
        // other tabs mLayoutNoticeEmpty and btn_care stay null, which is why setListener checks
        // btn_care before using it.
        if ("关注".equals(infoTab.getName())) {
            mLayoutNoticeEmpty = rootView.findViewById(R.id.layout_notice_empty);
            btn_care = mLayoutNoticeEmpty.findViewById(R.id.btn_care);
        }
        // The adapter is created only when it is null, so a repeated findView reuses the same
        // adapter and list.
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(mNewsList, getActivity());
        }
        newsAdapter.setTabName(infoTab.getName());
        newsAdapter.setLoadMoreView(new CustomLoadMoreView());
        mRecyclerView.setAdapter(newsAdapter);
        // Load-more waits one second on a new Handler, then asks for the next page. "关注" calls
        // getNoticeListData; other tabs call getListData(1), which appends. If loadMoreEnd was set
        // in the meantime, nothing is sent.
        newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!loadMoreEnd) {
                            if ("关注".equals(infoTab.getName())) {
                                getNoticeListData();
                            } else {
                                getListData(1);
                            }
                        }
                    }
                }, 1000);
            }
        }, mRecyclerView);
        // The publish button is visible only on the "推荐" (Recommend) tab.
        if ("推荐".equals(infoTab.getName())) {
            add_btn.setVisibility(View.VISIBLE);
        } else {
            add_btn.setVisibility(View.GONE);
        }
        // Header gating for the "推荐" and "关注" tabs. The MMKV keys combine user id and tab name;
        // one stores the day the header was last built, the other its time in milliseconds. On a
        // new day the header is built and both keys are written. On the same day only "关注" checks
        // the stored time: 5 s later gives 5000 < 10000, so the header is built again; 15 s later
        // it is skipped and the follow list loads directly. "推荐" builds no header again that day.
        if ("推荐".equals(infoTab.getName()) || "关注".equals(infoTab.getName())) {
            String currentDay = CalendarUtil.getCurrentDay1();
            MMKV mmkv = MMKV.defaultMMKV();
            String day = mmkv.decodeString("info_stream_recommend_" + getUser().getId() + infoTab.getName());
            if (currentDay.equals(day)) {
                if ("关注".equals(infoTab.getName())) {//显示推荐人
                    long lastTime = mmkv.decodeLong("info_stream_recommend_ms_" + getUser().getId() + infoTab.getName());
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime < 10 * 1000) {
                        // Builds the same header and "more" link as the new-day branch.
                        // getRecommend attaches the header once data arrives and then loads the
                        // follow list.
                        headView = View.inflate(getActivity(), R.layout.head_infostream_recommend_people, null);
                        TextView moreTv = headView.findViewById(R.id.moreTv);
                        moreTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), RecommendUserActivity.class);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            }
                        });
                        getRecommend();//自动计入List 到页头
                    } else {
                        getNoticeListData();
                    }
                }
            } else {//开始创建推荐头布局
                // For "关注", getNoticeListData runs from getRecommend's callbacks, so the follow
                // list loads after the header request finishes. For "推荐", the feed itself is
                // loaded by getListData(0) further down.
                headView = View.inflate(getActivity(), R.layout.head_infostream_recommend_people, null);
                TextView moreTv = headView.findViewById(R.id.moreTv);
                moreTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), RecommendUserActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                });
                getRecommend();//自动计入List 到页头
                // Written right after getRecommend is sent, so the stored time marks when the
                // header request started, which is what the 10-second window compares against.
                mmkv.encode("info_stream_recommend_" + getUser().getId() + infoTab.getName(), currentDay);
                mmkv.encode("info_stream_recommend_ms_" + getUser().getId() + infoTab.getName(), System.currentTimeMillis());
            }
        }

        // Handles channel "10010" with nothing loaded yet. The "本地" (Local) tab shows the location
        // placeholder layout instead of the feed. Other names get a placeholder item of item type
        // 4 at index 0, load-more is disabled until the first page arrives, and getListData(0)
        // fetches that page. The response handler inserts at index 1 so this item stays first.
        if ("10010".equals(infoTab.getChannelid()) && mNewsList.size() <= 0) {

            if ("本地".equals(infoTab.getName())) {
                mEmptylayout_location.setVisibility(View.VISIBLE);
                mainlayout.setVisibility(View.GONE);
            } else {

                mEmptylayout_location.setVisibility(View.GONE);
                mainlayout.setVisibility(View.VISIBLE);
                InfoNews.DataBeanX.DataBean cityitem = new InfoNews.DataBeanX.DataBean();
                cityitem.setItemtype(4);
                mNewsList.add(0, cityitem);
                newsAdapter.setNewData(mNewsList);
                newsAdapter.setEnableLoadMore(false);
                getListData(0);
            }

        } else if (mNewsList.size() <= 0 && !"关注".equals(infoTab.getName())) {
            // Every other tab except "关注" fetches its first page here when the list is empty. "关注"
            // was already covered by the gating above.
            getListData(0);
        }

        // Hot words load for every tab, independently of the list requests.
        getHotWords();
    }

    /**
     * Fetches recommended people for the header. A non-empty result gets a 3-column grid with a
     * RecommendPeopleAdapter, and the header is set on newsAdapter. An empty result, a server
     * failure or a network failure removes any header and clears headView. All three outcomes then
     * load the follow list when the tab is "关注", so that tab's first page does not depend on
     * success.
     */
    private void getRecommend() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        getDataFromServer("http://feed.example/app/friends/list", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult(jsonObject, RecommendAttention.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                recommendAttentions = ((NewResult) netResponse).getDatas();
                if (recommendAttentions != null && recommendAttentions.size() > 0) {
                    // headView must already be inflated when this runs; both callers in findView
                    // inflate it before calling getRecommend.
                    recommendPeopleRcv = headView.findViewById(R.id.recommendPeopleRcv);
                    recommendPeopleRcv.setLayoutManager(new GridLayoutManager(getContext(), 3));
                    recommendPeopleAdapter = new RecommendPeopleAdapter(getContext(), recommendAttentions);
                    recommendPeopleAdapter.setOnClickItemListener(new RecommendPeopleAdapter.OnClickItemListener() {
                        @Override
                        public void clickAttention(final int position, final RecommendAttention recommendAttention) {
                            if ("1".equals(recommendAttention.getIsAttention()) || "2".equals(recommendAttention.getIsAttention())) {
                                if ("2".equals(recommendAttention.getType())) {
                                    addAttention(true, false, recommendAttention.getCompanyId(), position);
                                } else {
                                    addAttention(false, false, recommendAttention.getUserId(), position);
                                }
                            } else {
                                if ("2".equals(recommendAttention.getType())) {
                                    addAttention(true, true, recommendAttention.getCompanyId(), position);
                                } else {
                                    addAttention(false, true, recommendAttention.getUserId(), position);
                                }
                            }
                        }

                        // Type "2" opens the business media page by company id. Other entries open
                        // a personal media page, as the user's own profile when the user id
                        // matches the logged-in user and as someone else's otherwise.
                        @Override
                        public void clickItem(int position, final RecommendAttention recommendAttention) {
                            if ("2".equals(recommendAttention.getType())) {
                                Intent intent = new Intent(getContext(), PersonalMediaActivity.class);
                                intent.putExtra("isBusinessMedia", true);
                                intent.putExtra("businessId", recommendAttention.getCompanyId());
                                startActivity(intent);
                            } else {
                                String userid = recommendAttention.getUserId();
                                Intent intent = new Intent(getContext(), PersonalMediaActivity.class);
                                if (userid.equals(getUser().getId())) {
                                    startActivity(intent.putExtra("userid", userid).putExtra("type", PersonalMediaActivity.TYPE_OWN));
                                } else {
                                    startActivity(intent.putExtra("userid", userid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
                                }
                            }
                        }
                    });
                    recommendPeopleRcv.setAdapter(recommendPeopleAdapter);
                    newsAdapter.setHeaderView(headView);

                } else {
                    if (headView != null && newsAdapter != null) {
                        newsAdapter.removeAllHeaderView();
                        headView = null;
                    }
                    if (headView != null) {
                        headView = null;
                    }
                }
                if ("关注".equals(infoTab.getName())) {
                    getNoticeListData();
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                if (headView != null && newsAdapter != null) {
                    newsAdapter.removeAllHeaderView();
                    headView = null;
                }
                if (headView != null) {
                    headView = null;
                }
                if ("关注".equals(infoTab.getName())) {
                    getNoticeListData();
                }
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
                if (headView != null && newsAdapter != null) {
                    newsAdapter.removeAllHeaderView();
                    headView = null;
                }
                if (headView != null) {
                    headView = null;
                }
                if ("关注".equals(infoTab.getName())) {
                    getNoticeListData();
                }
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Follows or unfollows a person or company from the header. isCompany picks the company or
     * user endpoints and isAttention picks add or cancel; both send user_id and attention_id. On
     * success it broadcasts the recommend-attention action with the header position. handleEvent
     * in every registered receiver picks this up, so the grid is updated through the broadcast
     * rather than directly.
     */
    private void addAttention(boolean isCompany, final boolean isAttention, final String userId, final int pos) {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = "";
        if (isCompany) {
            if (isAttention) {
                url = "http://feed.example/app/attention/addcompanyAttention";
            } else {
                url = "http://feed.example/app/attention/canclecompanyAttention";
            }
            params.put("user_id", getUser().getId());
            params.put("attention_id", userId);
        } else {
            if (isAttention) {
                url = "http://feed.example/app/attention/addAttention";
            } else {
                url = "http://feed.example/app/attention/cancleAttention";
            }
            params.put("user_id", getUser().getId());
            params.put("attention_id", userId);
        }

        HttpRequest request = new HttpRequest(443, url, params) {

            @Override
            public Object parse(JSONObject jsObj) throws DataParseException {
                return BaseResult_New.fromJsonObject(jsObj.toString(), PersonalMediaActivity.AttationStatus.class);

            }
        };
        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack<PersonalMediaActivity.AttationStatus>() {
            @Override
            public void onSuccess(HttpRequest httpRequest, PersonalMediaActivity.AttationStatus attationStatus) {
                Intent intent = new Intent("org.lanvavo.dingwork.infoflow.recommend.attention");
                intent.putExtra("pos", pos);
                // A follow stores the server's status "1" or "2" as attentionState. Any other
                // status leaves the extra absent, so handleEvent sets the state to null. An
                // unfollow always stores "0".
                if (isAttention) {
                    if ("1".equals(attationStatus.getStatus())) {
                        intent.putExtra("attentionState", "1");
                    } else if ("2".equals(attationStatus.getStatus())) {
                        intent.putExtra("attentionState", "2");
                    }
                } else {
                    intent.putExtra("attentionState", "0");
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult_new) {
                ToastUtil.showToast(getContext(), "操作失败");
            }
        });
    }

    /**
     * Starts the refresh layout's automatic refresh, which reaches the OnRefreshListener set in
     * setListener.
     */
    public void autoRefreshData() {
        mRefreshLayout.autoRefresh();
    }


    /**
     * Requests a page of the recommended or local feed with request id 415. flag 0 means refresh:
     * page "1" is sent whatever mCurrentPage is, and the response is prepended. flag 1 means
     * load-more: mCurrentPage is sent and the response is appended. The flag is stored in the
     * params and read back in callBackForServerData to pick how to merge. Channel "10010" uses the
     * location endpoint with the tab name as city; other channels send the tab name and channel
     * id.
     */
    public void getListData(int flag) {
        if (infoTab == null) return;
        String path = "";
        HashMap<String, String> params = new HashMap<>();
        if ("10010".equals(infoTab.getChannelid())) {
            path = "flow/index/recommendLocation";
            params.put("city", infoTab.getName());
        } else {
            path = "flow/index/recommendV2";
            params.put("info_type", infoTab.getName());
            params.put("channel", infoTab.getChannelid());
        }
        String url = "http://feed.example/" + path;
        params.put("user_id", getUser().getId());
        params.put("flag", "" + flag);
        if (flag == 0) {
            params.put("page", "1");
        } else {
            params.put("page", "" + mCurrentPage);
        }
        params.put("page_size", "" + pageSize);
        HttpRequest pcrequest = new HttpRequest(415, url, params) {

            @Override
            public Object parse(JSONObject jsObj) throws DataParseException {
                return new MResult<BaseResult>(jsObj) {
                    @Override
                    public BaseResult parse(JSONObject jsObj) throws DataParseException {
                        return new BaseResult(jsObj);
                    }
                };
            }
        };
        getDataFromServer(pcrequest);
    }

    /**
     * Requests the follow list with id 418 at mCurrentPage. It sends no flag, so its response
     * falls into the last branch of callBackForServerData. That branch clears the list when
     * mCurrentPage is 1, which is why callers reset the page to 1 for a fresh load.
     */
    public void getNoticeListData() {
        if (infoTab == null) return;
        String path = "flow/index/followInfoListsV2";
        String url = "http://feed.example/" + path;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("page", "" + mCurrentPage);
        params.put("page_size", "" + pageSize);
        HttpRequest pcrequest = new HttpRequest(418, url, params) {

            @Override
            public Object parse(JSONObject jsObj) throws DataParseException {
                return new MResult<BaseResult>(jsObj) {
                    @Override
                    public BaseResult parse(JSONObject jsObj) throws DataParseException {
                        return new BaseResult(jsObj);
                    }
                };
            }
        };
        getDataFromServer(pcrequest);
    }

    /**
     * Requests hot search words with id 419 for channel "2". The response fills the search hint
     * and hotwords.
     */
    public void getHotWords() {

        String path = "flow/index/hotWords";
        String url = "http://feed.example/" + path;
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", "2");
        params.put("user_id", getUser().getId());
        HttpRequest pcrequest = new HttpRequest(419, url, params) {

            @Override
            public Object parse(JSONObject jsObj) throws DataParseException {
                return new MResult<BaseResult>(jsObj) {
                    @Override
                    public BaseResult parse(JSONObject jsObj) throws DataParseException {
                        return new BaseResult(jsObj);
                    }
                };
            }
        };
        getDataFromServer(pcrequest);
    }

    public InfoTab getInfoTab() {
        return infoTab;
    }

    /**
     * Wires the refresh, item-click, follow, city, search and publish actions. A refresh clears
     * loadMoreEnd and sets isRefresh; "关注" restarts at page 1, and other tabs send a flag-0
     * request.
     */
    @Override
    protected void setListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreEnd = false;
                isRefresh = true;
                if ("关注".equals(infoTab.getName())) {
                    mCurrentPage = 1;
                    getNoticeListData();
                } else {
                    getListData(0);
                }

            }
        });
        // btn_care is null outside the "关注" tab.
        if (btn_care != null) {
            btn_care.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getContext(), MyAttentionActivity.class);
                    mIntent.putExtra("otherId", getUser().getId());
                    // Request code 10004 is matched in onActivityResult, which reloads the follow
                    // list when the user returns with RESULT_OK.
                    startActivityForResult(mIntent, 10004);
                }
            });
        }
        newsAdapter.setNointerestListener(new InoInterestListener() {
            @Override
            public void onNoInterest(List<NewsAdapter.Tag> list, String id) {
                doDislike(list, id);
            }
        });
        // The clicked row view's tag holds its DataBean. The title turns grey, and so does the
        // content when the row has one, and the id is stored as read in preferences. Video, audio,
        // or media_type 4 with a video URL opens the video screen; anything else opens the web
        // screen. source_type "1", "0" and "2" pick the launch variant; any other value opens
        // nothing.
        newsAdapter.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView title = v.findViewById(R.id.tv_title);
                title.setTextColor(Color.parseColor("#AAAAAA"));
                TextView tv_content = v.findViewById(R.id.tv_content);
                if (tv_content != null) tv_content.setTextColor(Color.parseColor("#AAAAAA"));
                InfoNews.DataBeanX.DataBean item = (InfoNews.DataBeanX.DataBean) v.getTag();
                PreferenceUtil.putBoolean2(getActivity(), item.getId(), true);
                if ("video".equals(item.getType()) || "audio".equals(item.getType()) ||
                        (item.getMedia_type() == 4 && !TextUtils.isEmpty(item.getVideo_url()))) {
                    if ("1".equals(item.getSource_type())) {
                        InfoStreamVideoActivity.startMediaActivity(getActivity(), item.getId(), item.getAuthor_id(), false);
                    } else if ("0".equals(item.getSource_type())) {
                        InfoStreamVideoActivity.startActivity(getActivity(), item.getId(), item.getAuthor_id(), false);
                    } else if ("2".equals(item.getSource_type())) {
                        InfoStreamVideoActivity.startMediaActivity(getActivity(), item.getId(), item.getAuthor_id(), false, true);
                    }
                } else {
                    if ("1".equals(item.getSource_type())) {
                        InfoStreamWebActivity.startMediaActivity(getActivity(), item.getId(), item.getAuthor_id(), false);
                    } else if ("0".equals(item.getSource_type())) {
                        InfoStreamWebActivity.startActivity(getActivity(), item.getId(), item.getAuthor_id(), false);
                    } else if ("2".equals(item.getSource_type())) {
                        InfoStreamWebActivity.startMediaActivity(getActivity(), item.getId(), item.getAuthor_id(), false, true);
                    }
                }
            }
        });
        newsAdapter.setCityChoiceListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result of this picker is matched by resultCode 1000 in onActivityResult, not
                // by this request code 0.
                startActivityForResult(new Intent(getActivity(), CityChoiceActivity.class).putExtra("city", infoTab.getName()), 0);
            }
        });
        // An attention value of 1 or 2 counts as already followed, so the click unfollows. Item
        // ids starting with "c-" use the company endpoints. The author id is sent as the attention
        // id in every case.
        newsAdapter.setItemOnClickAttentionListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfoNews.DataBeanX.DataBean item = (InfoNews.DataBeanX.DataBean) v.getTag();
                if (1 != item.getAttention() && 2 != item.getAttention()) {
                    if (!isNull(item.getId()) && item.getId().startsWith("c-")) {
                        addattention(item.getAuthor_id(), true);
                    } else {
                        addattention(item.getAuthor_id(), false);
                    }
                } else {
                    if (!isNull(item.getId()) && item.getId().startsWith("c-")) {
                        cancelattention(item.getAuthor_id(), true);
                    } else {
                        cancelattention(item.getAuthor_id(), false);
                    }
                }

            }
        });
        tv_choosecity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), CityChoiceActivity.class).putExtra("city", infoTab.getName()), 0);
            }
        });
        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchInfoActivity.class);
                // hotwords is attached only once the id-419 response has returned data.
                if (hotwords != null) {
                    intent.putExtra("hotwords", (Serializable) hotwords);
                }
                startActivity(intent);
            }
        });
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), IWantPublicActivity.class);
                startActivity(intent);
                // Replaces the default transition with a bottom-in animation for the publish
                // screen.
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.none);
            }
        });
    }

    /**
     * Follows an author from a feed row. On success every item with the same author id is set to
     * attention 1 and the whole adapter is redrawn, so other rows by that author update too.
     */
    private void addattention(final String id, final boolean isComoany) {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = "";
        if (isComoany) {
            url = "http://feed.example/app/attention/addcompanyAttention";

        } else {
            url = "http://feed.example/app/attention/addAttention";

        }
        params.put("user_id", getUser().getId());
        params.put("attention_id", id);
        HttpRequest request = new HttpRequest(443, url, params) {

            @Override
            public Object parse(JSONObject jsObj) throws DataParseException {
                return BaseResult_New.fromJsonObject(jsObj.toString(), PersonalMediaActivity.AttationStatus.class);

            }
        };
        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack<PersonalMediaActivity.AttationStatus>() {
            @Override
            public void onSuccess(HttpRequest httpRequest, PersonalMediaActivity.AttationStatus attationStatus) {
                ToastUtil.showToast(getContext(), "关注成功");
                for (int i = 0; i < mNewsList.size(); i++) {
                    if (id.equals(mNewsList.get(i).getAuthor_id())) {
                        mNewsList.get(i).setAttention(1);
                    }
                }
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult_new) {
                ToastUtil.showToast(getContext(), "关注失败");
            }
        });
    }

    /**
     * Mirrors addattention. On success every row by the author is set back to attention 0.
     */
    private void cancelattention(final String id, final boolean isCompany) {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = "";
        if (isCompany) {
            url = "http://feed.example/app/attention/canclecompanyAttention";

        } else {
            url = "http://feed.example/app/attention/cancleAttention";

        }
        params.put("user_id", getUser().getId());
        params.put("attention_id", id);
        HttpRequest request = new HttpRequest(443, url, params) {

            @Override
            public Object parse(JSONObject jsObj) throws DataParseException {
                return BaseResult_New.fromJsonObject(jsObj.toString(), PersonalMediaActivity.AttationStatus.class);

            }
        };
        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack<PersonalMediaActivity.AttationStatus>() {
            @Override
            public void onSuccess(HttpRequest httpRequest, PersonalMediaActivity.AttationStatus attationStatus) {
                ToastUtil.showToast(getContext(), "取消关注成功");
                for (int i = 0; i < mNewsList.size(); i++) {
                    if (id.equals(mNewsList.get(i).getAuthor_id())) {
                        mNewsList.get(i).setAttention(0);
                    }
                }
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult_new) {
                ToastUtil.showToast(getContext(), "操作失败");
            }
        });
    }

    /**
     * Sends dislike feedback for one item with request id 417. The first three tags map to
     * clickbait, junk and author, each sent as "1" only when selected, so the list needs at least
     * three entries. Tags from index 3 are keywords and are sent whether selected or not: sizes 4,
     * 5 and 6 send keywords1 to keywords3 as far as they exist, and any other size sends none.
     * Example: five tags with only the second selected send junk=1, keywords1 and keywords2.
     */
    private void doDislike(List<NewsAdapter.Tag> list, String id) {
        String path = "flow/index/dislike";
        String url = "http://feed.example/" + path;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("item_id", id);
        if (list.get(0).isSelected()) {
            params.put("clickbait", "1");
        }
        if (list.get(1).isSelected()) {
            params.put("junk", "1");
        }
        if (list.get(2).isSelected()) {
            params.put("author", "1");
        }
        if (list.size() == 4) {
            params.put("keywords1", list.get(3).getTagString());
        } else if (list.size() == 5) {
            params.put("keywords1", list.get(3).getTagString());
            params.put("keywords2", list.get(4).getTagString());
        } else if (list.size() == 6) {
            params.put("keywords1", list.get(3).getTagString());
            params.put("keywords2", list.get(4).getTagString());
            params.put("keywords3", list.get(5).getTagString());
        }

        HttpRequest request = new HttpRequest(417, url, params) {

            @Override
            public Object parse(JSONObject jsObj) throws DataParseException {
                return new MResult<BaseResult>(jsObj) {
                    @Override
                    public BaseResult parse(JSONObject jsObj) throws DataParseException {
                        return new BaseResult(jsObj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * 空页面展示
     */
    private void showEmptyLayout() {
        mLayoutNoticeEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * 显示正常页面
     */
    private void showContent() {
        mLayoutNoticeEmpty.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Handles raw response text for the feed and follow list (ids 415, 418) and for hot words
     * (419). Lists are parsed into InfoNews with Gson and used only when errcode is 0. Pinned top
     * entries are converted and put first, each item gets an item type, and the page is merged
     * according to the stored flag: "0" prepends after dropping old pinned items, "1" appends, and
     * no flag (follow list) replaces or appends. Any exception in this work stops the refresh and
     * marks load-more as failed.
     */
    @Override
    public void callBackForServerData(HttpRequest request, String rdata) {
        if (request.getId() == 415 || request.getId() == 418) {
            try {
                Gson gson = new Gson();
                InfoNews bean = gson.fromJson(rdata, InfoNews.class);
                if (bean.getErrcode() == 0) {
                    // Gson fills List fields with ArrayList by default, and these casts rely on
                    // that.
                    ArrayList<InfoNews.DataBeanX.TopBean> list_top = (ArrayList<InfoNews.DataBeanX.TopBean>) bean.getData().getTop();
                    ArrayList<InfoNews.DataBeanX.DataBean> list = (ArrayList<InfoNews.DataBeanX.DataBean>) bean.getData().getData();
                    ArrayList<InfoNews.DataBeanX.DataBean> includetopList = new ArrayList<>();
                    if (list == null) {
                        list = new ArrayList<InfoNews.DataBeanX.DataBean>();
                    }
                    if (list_top != null && list_top.size() > 0) {

                        // Each top entry is copied into a DataBean marked as top, so the next
                        // flag-0 refresh can find and remove it. The copies go ahead of the
                        // regular items in their original order.
                        for (InfoNews.DataBeanX.TopBean topinfo : list_top) {
                            InfoNews.DataBeanX.DataBean topinfo2 = new InfoNews.DataBeanX.DataBean(topinfo.getId(), topinfo.getTitle(), topinfo.getInfo_platform(), topinfo.getAuthor(), topinfo.getInfo_type(), topinfo.getType(), topinfo.getArticle_time(), topinfo.getSource_id(), topinfo.getOut_id(), topinfo.getSource_type(), topinfo.getAuthor_id(), topinfo.getCreatetime(), topinfo.getView(), topinfo.getIs_read(), topinfo.getPic(), topinfo.getTags(), topinfo.getVideo_url(), topinfo.getIs_approve(),topinfo.getApprove_company_name(), topinfo.getUser_avtar(), topinfo.getContent(), topinfo.getAttention(),topinfo.getMedia_type());
                            topinfo2.setTop(true);
                            includetopList.add(topinfo2);
                        }
                        list.addAll(0, includetopList);

                    }
                    if (list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            // Strips "<br />" tags from the content text before display.
                            String temptxt = list.get(j).getContent();
                            if (temptxt != null && temptxt.contains("<br />")) {
                                temptxt = temptxt.replace("<br />", "");
                                list.get(j).setContent(temptxt);
                            }
                            // Sets each item's type. For ids without "m-" or "c-", an "article"
                            // with 0 or more than 2 pictures becomes 2, one with 1 or 2 becomes 1,
                            // a "video" becomes 3, and other kinds keep their type. Ids containing
                            // "m-" or "c-" become 5 with more than 2 pictures and 6 otherwise.
                            // Example: an article with 3 pictures gets 2, and an "m-" item with 2
                            // pictures gets 6. getPic() must not be null here.
                            if (!(list.get(j).getId().contains("m-") || list.get(j).getId().contains("c-"))) {
                                if ("article".equals(list.get(j).getType())) {
                                    if (list.get(j).getPic().size() > 2 || list.get(j).getPic().size() == 0) {
                                        list.get(j).setItemtype(2);

                                    } else {
                                        list.get(j).setItemtype(1);
                                    }
                                } else if ("video".equals(list.get(j).getType())) {
                                    list.get(j).setItemtype(3);
                                }
                            } else {
                                if (list.get(j).getPic().size() > 2) {
                                    list.get(j).setItemtype(5);
                                } else {
                                    list.get(j).setItemtype(6);
                                }
                            }
                        }

                    }
                    // Refresh branch: reports how many items arrived, removes the pinned items
                    // already shown so they are not duplicated, and prepends the new page.
                    if ("0".equals(request.getParams().get("flag"))) {
                        if (list.size() > 0) {
                            // The message includes the page size, so 7 items give "成功为你推荐7条内容"
                            // ("Recommended 7 items for you"). An empty page uses "没有更新的内容可以推荐"
                            // ("No newer content to recommend") instead.
                            mRefreshLayout.a(BaseUtil.dip2px(getActivity(), 30), "成功为你推荐" + list.size() + "条内容");
                        } else {
                            mRefreshLayout.a(BaseUtil.dip2px(getActivity(), 30), "没有更新的内容可以推荐");
                        }

                        //去除置顶内容
                        for (Iterator<InfoNews.DataBeanX.DataBean> it = mNewsList.iterator(); it.hasNext(); ) {
                            InfoNews.DataBeanX.DataBean value = it.next();
                            if (value.isTop()) {
                                it.remove();
                            }
                        }
						// Channel "10010" inserts at index 1 to keep the placeholder item first,
						// and re-enables the load-more that findView turned off.
						if ("10010".equals(infoTab.getChannelid())) {
							mNewsList.addAll(1, list);
							newsAdapter.setEnableLoadMore(true);
						}
						else mNewsList.addAll(0, list);

                        mRefreshLayout.finishRefresh();
                        newsAdapter.notifyDataSetChanged();

                        // Incremented even for an empty page, so after the first refresh a
                        // load-more asks for page 2.
                        mCurrentPage++;
					} else if ("1".equals(request.getParams().get("flag"))) {
                        mNewsList.addAll(list);
                        if (list.size() > 0) {
                            mCurrentPage++;
                            // Adapter positions include header rows. Example: 20 old items, 1
                            // header and 10 new give a start position of 30 - 10 + 1 = 21 and a
                            // count of 10. The row at that start position is rebound as well.
                            newsAdapter.notifyItemRangeInserted(mNewsList.size() - list.size() + newsAdapter.getHeaderLayoutCount(), list.size());
                            newsAdapter.notifyItemChanged(mNewsList.size() - list.size() + newsAdapter.getHeaderLayoutCount());
                        }
                    } else {
                        // Follow-list branch (no flag): page 1 replaces the list and later pages
                        // append. An empty first page shows the empty panel, unless a
                        // recommendation header is present, in which case the panel stays hidden.
                        if (mCurrentPage == 1) {
                            mNewsList.clear();
                        }
                        mNewsList.addAll(list);
                        if (list.size() > 0) {
                            mCurrentPage++;
                            mLayoutNoticeEmpty.setVisibility(View.GONE);
                        } else {
                            if (newsAdapter != null && newsAdapter.getHeaderLayoutCount()>0) {
                                mLayoutNoticeEmpty.setVisibility(View.GONE);
                            } else if (mCurrentPage <= 1) {
                                mLayoutNoticeEmpty.setVisibility(View.VISIBLE);
                            }

                        }
                        // Finishes the refresh only when it came from a pull-to-refresh. isRefresh
                        // is cleared afterwards in callAfterDataBack.
                        if (isRefresh) {
                            mRefreshLayout.finishRefresh();
                        }
                        newsAdapter.notifyDataSetChanged();

                    }
                    // An empty page that is not a refresh ends paging. The adapter shows its end
                    // state, and loadMoreEnd blocks further delayed requests until the next
                    // refresh. Follow-list responses carry no flag, so an empty one also ends
                    // paging.
                    if (list.size() <= 0 && !"0".equals(request.getParams().get("flag"))) {
                        newsAdapter.loadMoreEnd(true);
                        loadMoreEnd = true;
                    }

                    // Runs for every list response that parsed with errcode 0.
                    newsAdapter.loadMoreComplete();
                }
            } catch (Exception e) {
                // A malformed page, null data or a missing picture list ends up here.
                mRefreshLayout.finishRefresh();
                newsAdapter.loadMoreFail();
            }
        } else if (request.getId() == 419) {
            // Only the first hot word is shown as the search hint; the full list is kept for the
            // search screen. A non-zero errcode or an empty list leaves both unchanged.
            HotWords words = HotWords.objectFromData(rdata);
            if (words.getErrcode() == 0 && words.getData() != null && words.getData().size() > 0) {
                search_txt.setText("" + words.getData().get(0));
                hotwords = words.getData();
            }
        }
    }

    /**
     * For the two list requests this stops both the refresh and load-more indicators, so neither
     * keeps spinning after a failed fetch. Other ids get only the base handling.
     */
    @Override
    protected void callBackForGetDataFailed(int type, int internetid) {
        super.callBackForGetDataFailed(type, internetid);
        if (internetid == 415 || internetid == 418) {
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.finishRefresh();
            newsAdapter.loadMoreFail();
        }
    }

    /**
     * Clears isRefresh after each request finishes, whatever its id.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {//加载完成
        isRefresh = false;

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    /**
     * RESULT_OK with request 10004 reloads the follow list from page 1. Result code 1000 saves the
     * "city" extra under "currentcity" and asks the host FirstPageActivity to update. That branch
     * needs data to be non-null and the host to be a FirstPageActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10004) {
                mCurrentPage = 1;
                getNoticeListData();
            }
        } else if (resultCode == 1000) {
            String city = data.getStringExtra("city");
            PreferenceUtil.putString2(getActivity(), "currentcity", city);
            ((FirstPageActivity) getActivity()).updateCity();
        }
    }

    /**
     * Handles the two local broadcasts. The empty action removes the first feed item whose id
     * equals the infoid extra; pos counts the items before the match, so a match on the third item
     * removes index 2. The recommend-attention action sets follow state on the header entry at
     * pos. Without a pos, it updates the first entry whose user or company id equals the id extra.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.infoflow.empty".equals(action)) {
            String infoid = intent.getStringExtra("infoid");
            if (!isNull(infoid) && mNewsList != null && mNewsList.size() > 0) {
                boolean delete = false;
                int pos = 0;
                for (InfoNews.DataBeanX.DataBean bean : mNewsList) {
                    if (infoid.equals(bean.getId())) {
                        delete = true;
                        break;
                    }
                    pos++;
                }
                if (delete) {
                    mNewsList.remove(pos);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        } else if ("org.lanvavo.dingwork.infoflow.recommend.attention".equals(action)) {
            int index = intent.getIntExtra("pos", -1);
            String state = intent.getStringExtra("attentionState");
            String id = intent.getStringExtra("id");
            if (index > -1 && recommendAttentions != null && recommendPeopleAdapter != null) {
                if (recommendAttentions.get(index) != null) {
                    recommendAttentions.get(index).setIsAttention(state);
                    recommendPeopleAdapter.notifyDataSetChanged();
                }
            } else if (!TextUtils.isEmpty(id) && recommendAttentions != null && recommendPeopleAdapter != null) {
                for (int i = 0; i < recommendAttentions.size(); i++) {
                    if (id.equals(recommendAttentions.get(i).getUserId()) || id.equals(recommendAttentions.get(i).getCompanyId())) {
                        recommendAttentions.get(i).setIsAttention(state);
                        recommendPeopleAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scrolls straight to adapter position 0. It does nothing before findView has bound the
     * RecyclerView.
     */
    public void setListToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * While the host is a FirstPageActivity whose info tab is not expanded, the base no-network
     * handling is skipped. In every other case it runs.
     */
    @Override
    protected void noNetWork(HttpRequest rq) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FirstPageActivity && !((FirstPageActivity) activity).isInfotabExpended()) {

        } else {
            super.noNetWork(rq);
        }
    }

    /**
     * Uses the same condition for failure toasts, so a collapsed feed shows no error toast.
     */
    @Override
    protected void toastForGetDataFailed(int type, int internetid) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FirstPageActivity && !((FirstPageActivity) activity).isInfotabExpended()) {

        } else {
            super.toastForGetDataFailed(type, internetid);
        }
    }
}
