/*
 * Shows a pageable list of recommended people or companies, with a keyword search and
 * follow/unfollow buttons, in one of two modes chosen by the type argument. Pulling down, loading
 * more and submitting a search all go through getDatas. getDatas picks one of three request
 * methods from type and isSearchState. Each request fills datas or searchDatas and rebinds the
 * shared adapter. A follow click goes to addAttention, and its success is sent as a local
 * broadcast whose action this fragment also receives in handleEvent, which patches the matching
 * row in both lists. Paging state (page, search_page, keyword, isSearchState) is shared by the
 * listeners and the request callbacks, so each must keep it consistent.
 */
package org.lanvavo.dingwork.mediaaccount.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.infostream.view.CustomFooter;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.adapter.RecommendAttentionPeopleAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.MorePeople;
import org.lanvavo.dingwork.mediaaccount.entity.RecommendAttention;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * description：推荐用户
 */
public class RecommendUserFragment extends BaseFragment {

    /**
     * Rows shown outside search mode; refilled from row one on page 1 and appended to on later
     * pages.
     */
    ArrayList<RecommendAttention> datas = new ArrayList<>();
    /**
     * Rows shown in search mode, kept apart from datas so that clearing the search box can show
     * datas again without a request.
     */
    ArrayList<RecommendAttention> searchDatas = new ArrayList<>();

    RecommendAttentionPeopleAdapter recommendAttentionPeopleAdapter;
    private EditText searchEt;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * One-based page counters, one per mode, so paging through a search does not move the place in
     * the plain list.
     */
    int page = 1;
    int search_page = 1;
    /**
     * Sent with every request and also used as the full-page threshold: a reply with fewer rows
     * than this turns load-more off.
     */
    int page_size = 15;
    private View progressbar;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    /**
     * 1：推荐关注
     * 2：最多关注
     */
    private int type;
    /**
     * Last submitted search text; refresh and load-more in search mode reuse it.
     */
    private String keyword;

    int opePos;
    /**
     * True from a non-empty search submit until the search box is emptied; it decides which list,
     * counter and endpoint getDatas uses.
     */
    boolean isSearchState = false;
    private LinearLayout emptyLl;

    protected InputMethodManager mInputMethodManager;

    /**
     * Stores type in the arguments under "type". onCreate reads it back with a default of 1 if the
     * key is missing, but leaves it at 0 if no arguments were set at all.
     */
    public static RecommendUserFragment newInstance(int type) {
        RecommendUserFragment recommendAttentionFragment = new RecommendUserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        recommendAttentionFragment.setArguments(bundle);
        return recommendAttentionFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // recyclerView is used a few lines below, right after super.onCreate, so it must already
        // have been assigned by findView.
        setContentView(R.layout.fragment_recommend_user);
        super.onCreate(bundle);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts out bound to datas. Later calls to setDatas switch it between datas
        // and searchDatas.
        recommendAttentionPeopleAdapter = new RecommendAttentionPeopleAdapter(getContext(), datas, type);
        recyclerView.setAdapter(recommendAttentionPeopleAdapter);
        recommendAttentionPeopleAdapter.setOnClickItemListener(new RecommendAttentionPeopleAdapter.OnClickItemListener() {
            // isAttention values "1" and "2" mean the row is already followed, so the click
            // unfollows; any other value follows. A type of "2" selects the company endpoints.
            // Example: a company row with isAttention "0" calls addAttention(true, true, id).
            @Override
            public void clickAttention(int pos, RecommendAttention attention) {
                opePos = pos;
                if ("1".equals(attention.getIsAttention()) || "2".equals(attention.getIsAttention())) {
                    if ("2".equals(attention.getType())) {
                        addAttention(true, false, attention.getId());
                    } else {
                        addAttention(false, false, attention.getId());
                    }
                } else {
                    if ("2".equals(attention.getType())) {
                        addAttention(true, true, attention.getId());
                    } else {
                        addAttention(false, true, attention.getId());
                    }
                }
            }

            // Opens the media page: company rows (type "2") pass the id as businessId, and person
            // rows pass it as userid. The page type is TYPE_OWN when the id is the current user's
            // id and TYPE_OTHWERS otherwise.
            @Override
            public void clickItem(int pos, RecommendAttention attention) {
                String id;
                if ("2".equals(attention.getType())) {
                    id = attention.getId();
                    Intent intent = new Intent(getContext(), PersonalMediaActivity.class);
                    intent.putExtra("isBusinessMedia", true);
                    intent.putExtra("businessId", id);//企业id
                    startActivity(intent);
                } else {
                    id = attention.getId();
                    Intent intent = new Intent(getContext(), PersonalMediaActivity.class);
                    if (id.equals(getUser().getId())) {
                        intent.putExtra("userid", id).putExtra("type", PersonalMediaActivity.TYPE_OWN);
                        startActivity(intent);
                    } else {
                        intent.putExtra("userid", id).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS);
                        startActivity(intent);
                    }
                }
            }
        });
        // isSearchState is still false here, so the first load is page 1 of the plain list for
        // type 1 or 2; any other type starts no request.
        getDatas("");
        //注册通知
        mFilter = new IntentFilter("org.lanvavo.dingwork.infoflow.recommend.attention");
        // The filter uses the same action string that addAttention broadcasts, so every follow
        // change made here comes back through handleEvent.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }


    /**
     * 改变Item状态
     *
     * @param intent
     */
    private void handleEvent(Intent intent) {
        // Only the first row with a matching id is changed in each list. The id can be in both
        // lists, because a searched person may also be in the recommendations.
        if ("org.lanvavo.dingwork.infoflow.recommend.attention".equals(intent.getAction())) {
            String id = intent.getStringExtra("id");
            String attentionState = intent.getStringExtra("attentionState");
            // An empty id is ignored. attentionState is written as received, so a broadcast that
            // carried no state sets the row's state to null.
            if (!TextUtils.isEmpty(id) && recommendAttentionPeopleAdapter != null) {
                if (datas != null) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (id.equals(datas.get(i).getId())) {
                            datas.get(i).setIsAttention(attentionState);
                            break;
                        }
                    }
                }
                if (searchDatas != null) {
                    for (int i = 0; i < searchDatas.size(); i++) {
                        if (id.equals(searchDatas.get(i).getId())) {
                            searchDatas.get(i).setIsAttention(attentionState);
                            break;
                        }
                    }
                }
                // One refresh covers both lists, since the adapter shows only one of them at a
                // time.
                recommendAttentionPeopleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 注销Receiver
     */
    @Override
    public void onDestroy() {
        // Any exception from unregistering is ignored, so super.onDestroy always runs.
        try {
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Picks one of four endpoints from isCompany and isAttention, sends attention_id as the target
     * and user_id as the current user. The row is not changed until the server answers.
     */
    private void addAttention(boolean isCompany, final boolean isAttention, final String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        String url = "";
        if (isCompany) {//关注企业
            url = isAttention ? "http://api.example/app/attention/addcompanyAttention" : "http://api.example/app/attention/canclecompanyAttention";
            params.put("attention_id", id);
        } else {//关注个人
            url = isAttention ? "http://api.example/app/attention/addAttention" : "http://api.example/app/attention/cancleAttention";
            params.put("attention_id", id);
        }
        // The reply is parsed into an AttationStatus, whose status tells whether the follow became
        // mutual.
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(443, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                BaseResult_New baseResult_new = BaseResult_New.fromJsonObject(json.toString(), PersonalMediaActivity.AttationStatus.class);
                return baseResult_new;
            }
        }, new AbsNetWorkCallBack<PersonalMediaActivity.AttationStatus>() {
            @Override
            public void onSuccess(HttpRequest httpRequest, PersonalMediaActivity.AttationStatus attationStatus) {
                // Both branches of each isSearchState test put the same extras, so the broadcast
                // depends only on isAttention and the status. Following gives state "1" or "2"
                // from the status; unfollowing always gives "0".
                Intent intent = new Intent("org.lanvavo.dingwork.infoflow.recommend.attention");
                if (isAttention) {//添加关注
                    //更改关注状态
                    if (isSearchState) {
                        // The id of the clicked row is sent, whichever list is shown when the
                        // response arrives.
                        intent.putExtra("id", id);
                        // For a status other than "1" or "2", no attentionState extra is put, and
                        // receivers read null.
                        if ("1".equals(attationStatus.getStatus())) {//相互关注
                            intent.putExtra("attentionState", "1");
                        } else if ("2".equals(attationStatus.getStatus())) {//关注
                            intent.putExtra("attentionState", "2");
                        }
                    } else {
                        intent.putExtra("id", id);
                        if ("1".equals(attationStatus.getStatus())) {//相互关注
                            intent.putExtra("attentionState", "1");
                        } else if ("2".equals(attationStatus.getStatus())) {//关注
                            intent.putExtra("attentionState", "2");
                        }
                    }
                } else {//取消关注
                    if (isSearchState) {
                        intent.putExtra("id", id);
                        intent.putExtra("attentionState", "0");
                    } else {
                        intent.putExtra("id", id);
                        intent.putExtra("attentionState", "0");
                    }

                }
                // The row's new state reaches the lists only through this broadcast and
                // handleEvent.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            // On failure nothing is sent, so the row keeps the state it had before the click.
            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult_new) {

            }
        });
    }

    /**
     * 获取推荐按关注列表
     *
     * @param page
     */
    private void getRecommendPeople(final int page, String keyword) {
        // The mode is captured when the request starts, so the reply fills the list it was asked
        // for even if the user leaves or enters search while it is in flight.
        final boolean searching = isSearchState;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        // Outside search mode getDatas passes an empty keyword, so the same endpoint serves both
        // modes.
        params.put("keyword", keyword);
        params.put("page_size", page_size + "");
        params.put("page", page + "");
        getDataFromServer("http://api.example/app/friends/personList", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                NewResult<RecommendAttention> result = new NewResult<>(json, RecommendAttention.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                NewResult<RecommendAttention> newResult = (NewResult<RecommendAttention>) response;
                List<RecommendAttention> list = newResult.getDatas();
                // A non-empty reply on page 1 replaces the list, and on later pages it appends.
                // The matching refresh or load-more spinner is finished either way.
                if (list != null && list.size() > 0) {
                    if (searching) {
                        if (page == 1) {
                            searchDatas.clear();
                            smartRefreshLayout.finishRefresh();
                        } else {
                            smartRefreshLayout.finishLoadMore();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            RecommendAttention recommendAttention = list.get(i);
                            // Each row is rebuilt with "3" as the first argument and the server's
                            // user id as its id; handleEvent and the click handlers match on that
                            // id.
                            searchDatas.add(new RecommendAttention("3", recommendAttention.getUserId(), recommendAttention.getUserName(), recommendAttention.getAvatar(),
                                    recommendAttention.getIsApprove(), recommendAttention.getAbstractX(), recommendAttention.getIsAttention(), recommendAttention.getType()));
                        }
                    } else {
                        if (page == 1) {
                            datas.clear();
                            smartRefreshLayout.finishRefresh();
                        } else {
                            smartRefreshLayout.finishLoadMore();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            RecommendAttention recommendAttention = list.get(i);
                            datas.add(new RecommendAttention("3", recommendAttention.getUserId(), recommendAttention.getUserName(), recommendAttention.getAvatar(),
                                    recommendAttention.getIsApprove(), recommendAttention.getAbstractX(), recommendAttention.getIsAttention(), recommendAttention.getType()));
                        }
                    }
                    // With page_size 15, a reply of 15 rows keeps load-more on, and a reply of 14
                    // turns it off, because 14 means the last page has been reached.
                    if (list.size() >= page_size) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // An empty page 1 empties the list of the captured mode. An empty later page
                    // leaves the list as it was. Both turn load-more off.
                    if (page == 1) {
                        if (searching) {
                            searchDatas.clear();
                        } else {
                            datas.clear();
                        }
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    smartRefreshLayout.setEnableLoadMore(false);
                }
                // An empty search result shows emptyLl. An empty recommendation list only shows a
                // toast. A search result with rows hides emptyLl again.
                if (searching != isSearchState) {
                    // The captured list is already updated, but the adapter is not rebound when
                    // the mode has changed. Example: a search reply that arrives after the box was
                    // cleared fills searchDatas while datas stays on screen.
                    return;
                }
                if (isSearchState) {
                    if (searchDatas.size() == 0) {
                        emptyLl.setVisibility(View.VISIBLE);
                    } else {
                        emptyLl.setVisibility(View.GONE);
                    }
                    // setDatas is called on every success so that the adapter points at the list
                    // for the current mode.
                    recommendAttentionPeopleAdapter.setDatas(searchDatas);
                } else {
                    if (datas.size() == 0) {
                        ToastUtil.showToast(getContext(), "暂无推荐");
                    }
                    recommendAttentionPeopleAdapter.setDatas(datas);

                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                // Failure only stops the matching spinner and turns load-more off. The list and
                // the page counter keep their values.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                smartRefreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                smartRefreshLayout.setEnableLoadMore(false);
            }

            // onAfter hides the progress bar that getDatas showed.
            @Override
            public void onAfter() {
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * 最多关注数据
     */
    private void getUserDatas() {
        // Reads the page field directly rather than taking it as a parameter. Only getDatas calls
        // it, and only outside search mode.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("page", page + "");
        params.put("page_size", page_size + "");
        getDataFromServer("http://api.example/app/attention/attentionMorev2", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                NewResult<MorePeople> result = new NewResult<>(json, MorePeople.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                NewResult<MorePeople> result = (NewResult<MorePeople>) response;
                // Each MorePeople is converted with the RecommendAttention constructor, so the
                // adapter gets one row type from both endpoints.
                List<MorePeople> tempDatas = result.getDatas();
                if (tempDatas != null && tempDatas.size() > 0) {
                    if (page == 1) {
                        datas.clear();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    // Same full-page rule as getRecommendPeople: fewer than page_size rows means
                    // no further pages.
                    if (tempDatas.size() >= page_size) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                    for (int i = 0; i < tempDatas.size(); i++) {
                        MorePeople morePeople = tempDatas.get(i);
                        datas.add(new RecommendAttention(morePeople));
                    }

                } else {
                    if (page == 1) {
                        datas.clear();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    smartRefreshLayout.setEnableLoadMore(false);
                }
                // The toast appears whenever the plain list ends up empty, whether this page was
                // empty or the whole list is.
                if (datas.size() == 0) {
                    ToastUtil.showToast(getContext(), "暂无推荐");
                }
                // Binds datas without checking isSearchState.
                recommendAttentionPeopleAdapter.setDatas(datas);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                smartRefreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                smartRefreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onAfter() {
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onBefore() {

            }
        });
    }


    /**
     * 搜索最多关注用户
     *
     * @param keyword
     */
    private void getSearchUserDatas(String keyword) {
        // Uses search_page, the counter that the search listeners reset and advance, together with
        // the keyword passed in.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("page", search_page + "");
        params.put("page_size", page_size + "");
        params.put("keyword", keyword);
        getDataFromServer("http://api.example//app/attention/searchv2", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                NewResult<MorePeople> result = new NewResult<>(json, MorePeople.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                NewResult<MorePeople> result = (NewResult<MorePeople>) response;
                List<MorePeople> tempDatas = result.getDatas();
                if (tempDatas != null && tempDatas.size() > 0) {
                    // search_page is read when the reply arrives, not when the request was made,
                    // so it reflects any change made while the request was in flight.
                    if (search_page == 1) {
                        searchDatas.clear();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    if (tempDatas.size() >= page_size) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                    if (tempDatas.size() >= page_size) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                    for (int i = 0; i < tempDatas.size(); i++) {
                        MorePeople morePeople = tempDatas.get(i);
                        searchDatas.add(new RecommendAttention(morePeople));
                    }

                } else {
                    if (search_page == 1) {
                        searchDatas.clear();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    smartRefreshLayout.setEnableLoadMore(false);
                }
                // Unlike getRecommendPeople, the result always goes to searchDatas; only the
                // rebinding and the empty view are skipped when search mode has ended.
                if (!isSearchState) {
                    return;
                }
                if (searchDatas.size() == 0) {
                    emptyLl.setVisibility(View.VISIBLE);
                } else {
                    emptyLl.setVisibility(View.GONE);
                }
                recommendAttentionPeopleAdapter.setDatas(searchDatas);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                if (search_page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                smartRefreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                if (search_page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                smartRefreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onAfter() {
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onBefore() {

            }
        });
    }


    /**
     * These base-class hooks are left empty. Each request in this fragment passes its own callback
     * and handles its results there.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {


    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    /**
     * Runs before onCreate uses recyclerView. The header gets its pull, refreshing and release
     * labels, and the footer is the app's custom one.
     */
    @Override
    protected void findView() {
        searchEt = rootView.findViewById(R.id.searchEt);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        smartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext(), "下拉刷新", "正在刷新", "释放刷新"));
        smartRefreshLayout.setRefreshFooter(new CustomFooter(getContext()));
        progressbar = rootView.findViewById(R.id.progressbar);
        emptyLl = rootView.findViewById(R.id.emptyLl);
    }

    @Override
    protected void setListener() {
        // Pulling down restarts the current mode at page 1. Search mode reuses the last submitted
        // keyword rather than the text now in the box.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (isSearchState) {
                    search_page = 1;
                    getDatas(keyword);
                } else {
                    page = 1;
                    getDatas("");
                }
            }
        });
        // The counter is advanced before the request and is not moved back on failure. Example:
        // page 2 fails, so the next load-more asks for page 3.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isSearchState) {
                    search_page++;
                    getDatas(keyword);
                } else {
                    page++;
                    getDatas("");
                }

            }
        });
        // Only the search key of the keyboard is handled. Empty or blank input shows a toast and
        // keeps the current mode. Otherwise the fragment enters search mode at page 1 and loads
        // results.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The text is trimmed, so input of only spaces counts as empty.
                    keyword = searchEt.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showToast(getContext(), "请输入用户名");
                    } else {
                        isSearchState = true;
                        search_page = 1;
                        getDatas(keyword);
                    }
                    return true;
                }
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a fully empty box leaves search mode. Deleting some of the characters keeps
                // the earlier results and keyword until the next submit.
                if (s.length() <= 0) {
                    search_page = 1;
                    isSearchState = false;
                    keyword = "";
                    // Shows the plain list again without a request, and hides the empty view,
                    // which applies only to search results.
                    recommendAttentionPeopleAdapter.setDatas(datas);
                    if (emptyLl.getVisibility() == View.VISIBLE) {
                        emptyLl.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the progress bar and dispatches: type 1 uses getRecommendPeople in both modes with the
     * counter and keyword of the mode; type 2 uses getSearchUserDatas or getUserDatas. Any other
     * type sends nothing.
     */
    private void getDatas(String keyword) {
        progressbar.setVisibility(View.VISIBLE);
        if (isSearchState) {
            if (type == 1) {//推荐关注
                getRecommendPeople(search_page, keyword);
            } else if (type == 2) {//最多关注
                getSearchUserDatas(keyword);
            }
        } else {
            if (type == 1) {//推荐关注
                getRecommendPeople(page, "");
            } else if (type == 2) {//最多关注
                getUserDatas();
            }
        }

    }
}
