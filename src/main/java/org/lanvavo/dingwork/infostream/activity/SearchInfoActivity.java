/*
 * Runs a paged keyword search over the info feed and shows the hits in a list with open, follow
 * and dislike actions. A query comes from the search box or its hint, from a string in the
 * launching intent, or through doSearch, which also serves as the IInfoSearchListener entry point.
 * doSearch stores the query and page in fields and sends request 416. callBackForServerData then
 * parses the reply, gives each item a layout type and appends it to mList, the list handed to
 * NewsAdapter. Loading more calls doSearch again with the saved query and page, while follow
 * replies and removal broadcasts edit mList in place and refresh the adapter.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.InfoNews;
import org.lanvavo.dingwork.entity.InfoSearchTag;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.infostream.adapter.NewsAdapter;
import org.lanvavo.dingwork.infostream.fragment.SearchInfoFragment;
import org.lanvavo.dingwork.infostream.interface2.IHotwordListener;
import org.lanvavo.dingwork.interface2.IInfoSearchListener;
import org.lanvavo.dingwork.interface2.InoInterestListener;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.view.CustomLoadMoreView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class SearchInfoActivity extends BaseFragmentActivity implements IHotwordListener,IInfoSearchListener{

    private EditText edit_txt;
    /**
     * Hot words from the launching intent; the first one becomes the search box hint, and the list
     * is also handed to the SearchInfoFragment page.
     */
    private List<String> hotwords;
    private String search_url;
    /**
     * Upper bound on query length from the intent; 0 or less means no length filter is installed.
     */
    private int max_searchlength;
    private ImageView del_search;
    private TextView cancel_search;
    /**
     * Query picked by the editor action from the text or the hint; it is only reassigned when one
     * of those applies, so it can carry over from an earlier search.
     */
    private String keyword;
    private RecyclerView mRv;
    private LinearLayout mContentLayout;
    private ProgressBar progressbar;

    private NewsAdapter newsAdapter;
    /**
     * Tells callBackForServerData whether to clear mList before appending: true for a new search,
     * false for a load-more page.
     */
    private boolean isRefresh;
    private List<InfoTab> newList;
    private String[] mTitles;
    private SlidingTabLayout mTabLayout;
    private ViewPager mVp;
    private MyPagerAdapter adapter;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private int currentItem=0;
    private SearchInfoFragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchinfo);
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(FLOW_EMPTY);
        mInfoReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                handleEvent(intent);
            }
        };
        LocalBroadcastManager.getInstance(mappContext).registerReceiver(mInfoReceiver, filter);

        if (!TextUtils.isEmpty(mSearchStringfromOutSide)){
            doSearch(mSearchStringfromOutSide,1,true);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate so that the broadcast manager no longer holds
        // this activity.
        LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(mInfoReceiver);
        super.onDestroy();
    }

    @Override
    protected void getExras() {
        // search_url is read here but the search request below builds its own address.
        search_url=getIntent().getStringExtra("search_url");
        max_searchlength = getIntent().getIntExtra("max_searchlength", 0);
        hotwords = (List<String>) getIntent().getSerializableExtra("hotwords");
        mSearchStringfromOutSide = (String) getIntent().getSerializableExtra("searchStringfromOutSide");
    }

    @Override
    protected void findView() {
        edit_txt = (EditText) findViewById(R.id.edit_txt);
        if (hotwords!=null&&hotwords.size()>0){
            edit_txt.setHint(hotwords.get(0));
        }
        del_search = (ImageView) findViewById(R.id.del_search);
        cancel_search = (TextView) findViewById(R.id.cancel_search);
        mRv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRv.setLayoutManager(layoutManager);

        mContentLayout = (LinearLayout) findViewById(R.id.contentlayout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        mTabLayout = (SlidingTabLayout) findViewById(R.id.tablayout);
        mVp = (ViewPager) findViewById(R.id.vp);
        initdata();
    }

    private void initdata() {
        // The pager holds a single SearchInfoFragment built from the hot words; MyPagerAdapter
        // casts its primary item to that type.
        mFragments.add(SearchInfoFragment.getInstance(hotwords));
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        mVp.setAdapter(adapter);
        // The tab strip is only attached to the pager when mTitles has at least one entry.
        if (mTitles!=null&&mTitles.length>0){
            mTabLayout.setViewPager(mVp, mTitles);
        }

        // The adapter is built over mList, so every later change to mList has to be followed by
        // notifyDataSetChanged to appear on screen.
        newsAdapter = new NewsAdapter(mList, mContext);
        newsAdapter.setLoadMoreView(new CustomLoadMoreView());
        View view = View.inflate(this, R.layout.emptylayout_noresult, null);
        mRv.setAdapter(newsAdapter);
        // The no-result layout is shown by the adapter whenever mList is empty.
        newsAdapter.setEmptyView(view);
        newsAdapter.setType(NewsAdapter.SEARCH);
        newsAdapter.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's item is carried in the view tag. Video, audio and media type 4
                // with a video URL open the video screen, and everything else opens the web
                // screen.
                InfoNews.DataBeanX.DataBean bean = (InfoNews.DataBeanX.DataBean) view.getTag();
                if ("video".equals(bean.getType()) || "audio".equals(bean.getType()) || (4 == bean.getMedia_type() && !TextUtils.isEmpty(bean.getVideo_url()))) {
                    //跳转视频页
                    if ("1".equals(bean.getSource_type())){
                        InfoStreamVideoActivity.startMediaActivity(mContext,bean.getId(),bean.getAuthor_id(),false);
                    }else if ("0".equals(bean.getSource_type())){
                        InfoStreamVideoActivity.startActivity(mContext,bean.getId(),bean.getAuthor_id(),false);
                    }else if ("2".equals(bean.getSource_type())){
                        InfoStreamVideoActivity.startMediaActivity(mContext,bean.getId(),bean.getAuthor_id(),false,true);
                    }
                } else {
                    if ("1".equals(bean.getSource_type())){
                        InfoStreamWebActivity.startMediaActivity(mContext,bean.getId(),bean.getAuthor_id(),false);
                    }else if ("0".equals(bean.getSource_type())){
                        InfoStreamWebActivity.startActivity(mContext,bean.getId(),bean.getAuthor_id(),false);
                    }else if ("2".equals(bean.getSource_type())){
                        InfoStreamWebActivity.startMediaActivity(mContext,bean.getId(),bean.getAuthor_id(),false,true);
                    }
                }
            }
        });
        newsAdapter.setItemOnClickAttentionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attention values 1 and 2 both count as already followed, so the tap unfollows;
                // any other value follows. Ids starting with "c-" take the company endpoint, e.g.
                // id "c-7" with attention 0 calls addattention(author, true).
                InfoNews.DataBeanX.DataBean bean = (InfoNews.DataBeanX.DataBean) v.getTag();

                if (1 == bean.getAttention()||2==bean.getAttention()) {
                    if (!isNull(bean.getId())&&bean.getId().startsWith("c-")){
                        cancelattention(bean.getAuthor_id(),true);
                    }else{
                        cancelattention(bean.getAuthor_id(),false);
                    }
                } else {
                    if (!isNull(bean.getId())&&bean.getId().startsWith("c-")){
                        addattention(bean.getAuthor_id(),true);
                    }else{
                        addattention(bean.getAuthor_id(),false);
                    }
                }
            }
        });
    }

    /**
     * Sends a follow request for the author as request 443, to the company endpoint when isCompany
     * is true. The reply is parsed into PersonalMediaActivity.AttationStatus and handled by the
     * callback below rather than by callBackForServerData.
     */
    private void addattention(final String attentionUserId,boolean isCompany) {
        HashMap<String, String> map = new HashMap<String, String>();
        String url = "";
        if (isCompany){
            url = "http://api.example/app/attention/addcompanyAttention";
        }else{
            url = "http://api.example/app/attention/addAttention";
        }
        map.put("user_id",getCurrentUser().getId());
        map.put("attention_id",attentionUserId);
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(443,
                        url, map) {

                    @Override
                    public Object parse(JSONObject obj) throws DataParseException {
                        return BaseResult_New.fromJsonObject(obj.toString(), PersonalMediaActivity.AttationStatus.class);
                    }
                },
                new AbsNetWorkCallBack<PersonalMediaActivity.AttationStatus>() {

                    @Override
                    public void onSuccess(HttpRequest request, PersonalMediaActivity.AttationStatus result) {
                        ToastUtil.showToast(mContext, "关注成功");
                        // Every loaded item by the same author is marked as followed, not only the
                        // tapped one, so all of that author's buttons stay consistent.
                        for (int i = 0; i < mList.size(); i++) {
                            if (attentionUserId.equals(mList.get(i).getAuthor_id())){
                                mList.get(i).setAttention(1);
                            }
                        }
                        newsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpRequest request, BaseResult_New result) {
                        ToastUtil.showToast(mContext, "关注失败");
                    }
                });
    }

    /**
     * Mirror of addattention that unfollows; on success every item by that author gets attention
     * 0.
     */
    private void cancelattention(final String attentionUserId, boolean isCompany) {
        HashMap<String, String> map = new HashMap<String, String>();
        String url = "";
        if (isCompany){
            url = "http://api.example/app/attention/canclecompanyAttention";
        }else{
            url = "http://api.example/app/attention/cancleAttention";
        }
        map.put("user_id",getCurrentUser().getId());
        map.put("attention_id",attentionUserId);
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(443,
                        url, map) {

                    @Override
                    public Object parse(JSONObject obj) throws DataParseException {
                        return BaseResult_New.fromJsonObject(obj.toString(), PersonalMediaActivity.AttationStatus.class);
                    }
                },
                new AbsNetWorkCallBack<PersonalMediaActivity.AttationStatus>() {

                    @Override
                    public void onSuccess(HttpRequest request, PersonalMediaActivity.AttationStatus result) {
                        ToastUtil.showToast(mContext, "取消关注成功");
                        for (int i = 0; i < mList.size(); i++) {
                            if (attentionUserId.equals(mList.get(i).getAuthor_id())){
                                mList.get(i).setAttention(0);
                            }
                        }
                        newsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpRequest request, BaseResult_New result) {
                        ToastUtil.showToast(mContext, "操作失败");
                    }
                });
    }


    @Override
    protected void setListener() {
        cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        del_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box returns to the hot word content and hides the result list
                // without touching mList.
                edit_txt.setText("");
                mContentLayout.setVisibility(View.VISIBLE);
                mRv.setVisibility(View.GONE);
            }
        });
        edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only these two editor action codes start a search; other actions return false so
                // the default handling goes on.
                if ((actionId == 3) || (actionId == 2)) {
                    // Typed text wins over the hint. The hint is used only when it differs from
                    // the fixed placeholder string, so a real hot word can be searched without
                    // typing it.
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        keyword = v.getText().toString();
                    } else if (!TextUtils.isEmpty(v.getHint().toString())) {
                        if (!"搜索".equals(v.getHint().toString())){
                            keyword = (String) v.getHint();
                        }
                    }
                    // Returning true with no search consumes the action when there is nothing to
                    // look for.
                    if (isNull(keyword))
                        return true;
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mContentLayout.setVisibility(View.GONE);
                    doSearch(keyword,1,true);
                    return true;
                }
                return false;
            }
        });
        edit_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if (s.length() > 0) {
                    del_search.setVisibility(View.VISIBLE);
                } else {
                    del_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A positive limit caps typed input at that many characters through a LengthFilter.
        if (max_searchlength>0){
            edit_txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_searchlength)});
        }
        newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is requested after a one second delay, using the query and the
                // page number that the last successful reply left in mFilterString and
                // mCurrentPage.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = false;
                        doSearch(mFilterString, mCurrentPage, false);
                    }
                }, 1000);
            }
        });
        // The dislike choices from an item menu are sent to the server through doDislike.
        newsAdapter.setNointerestListener(new InoInterestListener() {
            @Override
            public void onNoInterest(List<NewsAdapter.Tag> tagList, String itemId) {
                doDislike(tagList,itemId);
            }
        });
    }

    /**
     * Stores the search term with the current user's id as an InfoSearchTag through its save call;
     * doSearch calls it only for new searches, not for extra pages.
     */
    private void saveTag(String tagString) {
        InfoSearchTag tag = new InfoSearchTag();
        tag.setTagString(tagString);
        tag.setUserId(getCurrentUser().getId());
        tag.save();
    }
    /**
     * Result items shared by the adapter, the search callback, the follow callbacks and
     * handleEvent.
     */
    private List<InfoNews.DataBeanX.DataBean> mList = new ArrayList<>();
    /**
     * Next page to request, starting at 1. Each successful search reply increments it, e.g. a new
     * search asks for page 1 and leaves it at 2 for the first load-more.
     */
    private int mCurrentPage = 1;
    /**
     * Items per page; a reply shorter than this turns load-more off.
     */
    private int PAGE_SIZE = 30;
    /**
     * Query of the current search, reused for every load-more page.
     */
    private String mFilterString;
    /**
     * Query passed in the launching intent, searched on creation when it is not empty.
     */
    private String mSearchStringfromOutSide;
    @Override
    public void doSearch(String title,int index, boolean refresh) {
        isRefresh = refresh;
        mCurrentPage= index;
        mFilterString = title;
        edit_txt.setText(mFilterString);
        edit_txt.setSelection(mFilterString.length());
        mContentLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);


        if (refresh) {
            saveTag(title);
        }
        // Request 416 carries type, page, keywords, page_size and user_id. Its reply body is
        // handled in callBackForServerData, and callBeforeDataBack and callAfterDataBack toggle
        // the progress bar around it.
        String url = "http://api.example/" + "flow/search/indexV2";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type","0");
        map.put("page", mCurrentPage + "");
        map.put("keywords", mFilterString);
        map.put("page_size", PAGE_SIZE + "");
        map.put("user_id",getCurrentUser().getId());
        getDataFromServer(new HttpRequest(416,
                url, map) {

            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new MResult<BaseResult>(object) {
                    @Override
                    public BaseResult parse(JSONObject obj) throws DataParseException {
                        return new BaseResult(obj);
                    }
                };
            }
        });
    }
    /**
     * Sends dislike feedback for one item as request 417. Indexes 0 to 2 of tagList are always
     * read as the clickbait, junk and author flags, so the list needs at least three entries, and
     * a flag is sent only when selected.
     */
    public void doDislike(List<NewsAdapter.Tag> tagList, String itemId) {
        String url = "http://api.example/" + "flow/index/dislike";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id",getCurrentUser().getId());
        map.put("item_id",itemId);
        if (tagList.get(0).isSelected()) {
            map.put("clickbait","1");
        }
        if (tagList.get(1).isSelected()) {
            map.put("junk","1");
        }
        if (tagList.get(2).isSelected()) {
            map.put("author","1");
        }

        // Entries after the third are keyword tags sent as keywords1 to keywords3; e.g. five
        // entries send keywords1 and keywords2. Sizes other than 4, 5 or 6 send no keyword fields.
        if (tagList.size()==4){
            map.put("keywords1",((NewsAdapter.Tag)tagList.get(3)).getTagString());
        }else if (tagList.size()==5){
            map.put("keywords1",((NewsAdapter.Tag)tagList.get(3)).getTagString());
            map.put("keywords2",((NewsAdapter.Tag)tagList.get(4)).getTagString());
        }else if (tagList.size()==6){
            map.put("keywords1",((NewsAdapter.Tag)tagList.get(3)).getTagString());
            map.put("keywords2",((NewsAdapter.Tag)tagList.get(4)).getTagString());
            map.put("keywords3",((NewsAdapter.Tag)tagList.get(5)).getTagString());
        }
        getDataFromServer(new HttpRequest(417, url, map) {
            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new MResult<BaseResult>(object) {
                    @Override
                    public BaseResult parse(JSONObject obj) throws DataParseException {
                        return new BaseResult(obj);
                    }
                };
            }
        });


    }
    @Override
    public void callBackForServerData(HttpRequest hr, String msg) {
        if (hr.getId() == 416) {
            if (isRefresh) {
                mList.clear();
            }
            mRv.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            InfoNews bean = gson.fromJson(msg,InfoNews.class);
            // Only errcode 0 adds items; any other code just ends the load-more state and keeps
            // the current list.
            if (bean.getErrcode()==0){
                ArrayList<InfoNews.DataBeanX.DataBean> datas = (ArrayList<InfoNews.DataBeanX.DataBean>) bean.getData().getData();
                // A missing data array is treated as an empty page, which then disables load-more
                // below.
                if (datas == null) {
                    datas = new ArrayList<InfoNews.DataBeanX.DataBean>();
                }
                for (int i = 0; i < datas.size(); i++) {
                    // Ids containing "m-" or "c-" use layout 5 with more than two pictures and 6
                    // otherwise. Other articles use 1 for one or two pictures and 2 for none or
                    // three or more, and other videos use 3; e.g. an article with 3 pictures gets
                    // 2. Other types keep their existing value.
                    if (datas.get(i).getId().contains("m-") || datas.get(i).getId().contains("c-")){
                        if (datas.get(i).getPic().size() > 2){
                            datas.get(i).setItemtype(5);
                        }else{
                            datas.get(i).setItemtype(6);
                        }
                    }else{
                        if ("article".equals(datas.get(i).getType())){
                            if (datas.get(i).getPic().size() <= 2 && datas.get(i).getPic().size() != 0){
                                datas.get(i).setItemtype(1);
                            }else{
                                datas.get(i).setItemtype(2);
                            }
                        }else if ("video".equals(datas.get(i).getType())){
                            datas.get(i).setItemtype(3);
                        }
                    }
                }
                mList.addAll(datas);
                newsAdapter.notifyDataSetChanged();
                // The page counter advances only after a successful reply, so a failed page is
                // asked for again on the next load-more.
                mCurrentPage++;
                newsAdapter.loadMoreComplete();
                // A short page means the end has been reached, e.g. 12 items against a page size
                // of 30 stops further loading.
                if (datas.size() < PAGE_SIZE) {
                    newsAdapter.setEnableLoadMore(false);
                } else {
                    newsAdapter.setEnableLoadMore(true);
                }
            } else {
                newsAdapter.notifyDataSetChanged();
                newsAdapter.loadMoreComplete();
            }
        }else if (hr.getId() == 417) {
            
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest hr, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest hr, BaseResult result) {

    }

    @Override
    protected void callBackForGetDataFailed(int requestId, int errorCode) {
        // loadMoreComplete is also called on request failure so the load-more footer does not stay
        // in its loading state.
        super.callBackForGetDataFailed(requestId, errorCode);
        newsAdapter.loadMoreComplete();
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
    public void onGetHotWords(String hotwords) {
        edit_txt.setHint(hotwords);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest hr) {
        // Only the search request shows the progress bar; follow and dislike requests run without
        // it.
        if (hr.getId() == 416) {
            progressbar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest hr) {
        if (hr.getId() == 416) {
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard after finishing; any exception raised while doing so is ignored so
        // the transition override below still runs.
        try {
            View view = getWindow().peekDecorView();
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {

        }
        // Both animations are set to R.anim.none for the closing transition.
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    @Override
    protected void setStatusBar() {
        // On API 23 and above the status bar gets a fixed colour and dark icons; older versions
        // keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(0xff00d2a2);
            int systemUiVisibility = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE,true);
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * Pager adapter over mFragments whose titles come from mTitles; it records the page the pager
     * reports as primary.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Each primary page is cast to SearchInfoFragment, so mFragments may only hold that
            // type.
            mCurrentFragment = (SearchInfoFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public SearchInfoFragment getCurrentFragment() {
            return mCurrentFragment;
        }

    }

    /**
     * Receiver for FLOW_EMPTY; created in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mInfoReceiver;
    private static final String FLOW_EMPTY = "org.lanvavo.dingwork.infoflow.empty";


    /**
     * Removes the first loaded item whose id equals the broadcast's infoid. index counts the items
     * checked before the match, e.g. a match on the third item removes position 2. A missing
     * infoid or an empty list does nothing.
     */
    private void handleEvent(Intent intent){
        if (FLOW_EMPTY.equals(intent.getAction())){
            String infoid = intent.getStringExtra("infoid");
            if (isNull(infoid))
                return;
            if (mList != null && mList.size() > 0){
                boolean isSuccess = false;
                int index = 0;
                for (InfoNews.DataBeanX.DataBean bean:mList) {
                    if (infoid.equals(bean.getId())){
                        isSuccess = true;
                        break;
                    }
                    index++;
                }
                if (isSuccess){
                    mList.remove(index);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
