package org.lanvavo.dingwork.mediaaccount.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.infostream.view.CustomFooter;
import org.lanvavo.dingwork.mediaaccount.adapter.MyAttentionPeopleAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.RecommendAttention;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;

/**
 * 我关注的
 */
public class MyAttentionActivity extends BaseCompatActivity implements View.OnClickListener{
    private ImageView backIv;
    private TextView titleTv;
    private ImageView addAttentionTv;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    //关注列表适配器
    private MyAttentionPeopleAdapter myAttentionPeopleAdapter;
    /**
     * The list the adapter shows, in section order: company header and rows, people header and
     * rows, then followed header and rows. Only getRecommendCompany clears it in own mode, and
     * getAttentionList clears it on page 1 in other mode; every other step adds to it.
     */
    List<RecommendAttention> recommendAttentions = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private LocalBroadcastManager broadcastManager;
    private LinearLayout emptyLl;

    /**
     * The next page of the followed list to request. Each reload sets it back to 1 and each
     * load-more adds one.
     */
    int page = 1;
    /**
     * Rows per followed page. A page shorter than this turns load-more off.
     */
    int page_size = 15;
    /**
     * Stays true until the recommended-people request finishes, whatever its outcome. While it is
     * true, the people step pushes the list to the adapter itself.
     */
    boolean isFirst = true;
    /**
     * Set when a row's follow button is tapped; the follow request carries the row id itself.
     */
    int opePos = -1;//点击item的position
    String otherId;
    //是否是别人关注的人
    boolean isOther = false;
    /**
     * Counts the reloads started. A step answering for a reload that a later one has replaced
     * drops its answer, so two reloads in quick succession never both add their sections.
     */
    int chain = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        // recyclerView and addAttentionTv are used here, so findView must already have bound them,
        // and getExras must already have set isOther.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myAttentionPeopleAdapter = new MyAttentionPeopleAdapter(this,recommendAttentions);
        recyclerView.setAdapter(myAttentionPeopleAdapter);
        myAttentionPeopleAdapter.setOnClickItemListener(new MyAttentionPeopleAdapter.OnClickItemListener() {
            @Override
            public void clickAttention(int position, RecommendAttention recommendAttention) {
                opePos = position;
                // A row whose isAttention is "1" or "2" counts as followed, so a tap cancels; any
                // other value follows. getType() "2" picks the company endpoints. For example,
                // isAttention "2" with type "2" calls addAttention(true, false, id), which hits
                // the company cancel URL.
                if ("1".equals(recommendAttention.getIsAttention()) || "2".equals(recommendAttention.getIsAttention())){
                    if ("2".equals(recommendAttention.getType())){
                        addAttention(true,false,recommendAttention.getId());
                    }else {
                        addAttention(false,false,recommendAttention.getId());
                    }
                } else {
                    if ("2".equals(recommendAttention.getType())){
                        addAttention(true,true,recommendAttention.getId());
                    }else {
                        addAttention(false,true,recommendAttention.getId());
                    }
                }
            }

            @Override
            public void clickItem(int position, RecommendAttention recommendAttention) {
                if ("2".equals(recommendAttention.getType())){
                    Intent intent = new Intent(mContext, PersonalMediaActivity.class);
                    intent.putExtra("isBusinessMedia", true);
                    intent.putExtra("businessId", recommendAttention.getId());
                    startActivity(intent);
                }else {
                    String mBid = recommendAttention.getId();
                    Intent intent = new Intent(mContext, PersonalMediaActivity.class);
                    // Opening your own id gives TYPE_OWN; any other person gives TYPE_OTHWERS.
                    if(mBid.equals(getCurrentUser().getId())){
                        startActivity(intent.putExtra("userid", mBid).putExtra("type", PersonalMediaActivity.TYPE_OWN));
                    }else{
                        startActivity(intent.putExtra("userid", mBid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
                    }
                }
            }
        });
        //判断是否是别人的ID
        if (isOther){
            addAttentionTv.setVisibility(View.GONE);
            //获取ta的关注列表
            getAttentionList();
        }else {
            addAttentionTv.setVisibility(View.VISIBLE);
            //获取推荐公司数据
            getRecommendCompany();
        }
        // The same action that addAttention broadcasts, so this screen also receives its own
        // follow results.
        mFilter = new IntentFilter("org.lanvavo.dingwork.infoflow.recommend.attention");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.infoflow.recommend.attention".equals(intent.getAction())) {
            String id = intent.getStringExtra("id");
            String attentionState = intent.getStringExtra("attentionState");
            String activityName = intent.getStringExtra("activityName");
            // Updates only the first row whose id matches and then stops. Rows of different
            // sections can share an id, and later matches are left unchanged.
            if (!TextUtils.isEmpty(id) && recommendAttentions != null && myAttentionPeopleAdapter !=null){
                for (int i = 0; i < recommendAttentions.size(); i++) {
                    if (id.equals(recommendAttentions.get(i).getId())){
                        recommendAttentions.get(i).setIsAttention(attentionState);
                        myAttentionPeopleAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            // A broadcast from this screen only updates the row. A broadcast from any other
            // sender, or one with no activityName extra, also starts the chain again at
            // getRecommendCompany from page 1.
            if (!"MyAttentionActivity".equals(activityName)){
                //刷新
                page = 1;
                //获取推荐公司数据
                getRecommendCompany();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Any exception while unregistering is swallowed, so super.onDestroy always runs.
        try{
            broadcastManager.unregisterReceiver(mReceiver);
        }catch (Exception e){

        }
        super.onDestroy();
    }

    /**
     * 添加人脉关注/取消
     */
    private void addAttention(final boolean isCompany, final boolean is_attention, final String attentionId) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("user_id", getCurrentUser().getId());
        String url = null;
        // The two flags choose one of four endpoints, such as company plus follow or person plus
        // cancel. Every endpoint gets the same user_id and attention_id pair.
        if (isCompany){
            // 公司关注/取消
            url = is_attention?"http://flow.service.example/app/attention/addcompanyAttention":"http://flow.service.example/app/attention/canclecompanyAttention";
            data.put("attention_id", attentionId);
        }else {
            // 个人关注/取消
            url = is_attention?"http://flow.service.example/app/attention/addAttention":"http://flow.service.example/app/attention/cancleAttention";
            data.put("attention_id", attentionId);
        }
        // The response is parsed into PersonalMediaActivity.AttationStatus, whose status drives
        // the broadcast below.
        HttpRequest httpRequest = new HttpRequest(443, url, data) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return BaseResult_New.fromJsonObject(jo.toString(), PersonalMediaActivity.AttationStatus.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(httpRequest,
                new AbsNetWorkCallBack<PersonalMediaActivity.AttationStatus>() {

                    @Override
                    public void onSuccess(HttpRequest request,
                                          PersonalMediaActivity.AttationStatus result) {
                        // The broadcast carries the row id and this screen's name, so handleEvent
                        // here updates the row without a reload, while other receivers do reload.
                        Intent intent = new Intent("org.lanvavo.dingwork.infoflow.recommend.attention");
                        intent.putExtra("id", attentionId);
                        intent.putExtra("activityName", "MyAttentionActivity");
                        // A cancel always reports "0". A follow copies a status of "1" or "2", and
                        // any other status sends no attentionState, so handleEvent stores null on
                        // the row.
                        if (is_attention){
                            if ("1".equals(result.getStatus())){
                                intent.putExtra("attentionState", "1");
                            }else if ("2".equals(result.getStatus())){
                                intent.putExtra("attentionState", "2");
                            }
                        }else {
                            intent.putExtra("attentionState", "0");
                        }
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                    // A failed request sends no broadcast, so the row keeps its old follow state.
                    @Override
                    public void onFailure(HttpRequest request,
                                          BaseResult_New result) {
                    }
                });
    }
    /**
     * 获取推荐关注的公司数据
     */
    private void getRecommendCompany(){
        // Incrementing chain starts a new reload. The people and followed steps copy this value
        // without incrementing it, so all three steps share one tag.
        final int mChain = ++chain;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",getCurrentUser().getId());
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new NewResult<RecommendAttention>(jo,RecommendAttention.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse httpResponse) {
                if (mChain != chain) return;
                List<RecommendAttention> datas = ((NewResult<RecommendAttention>) httpResponse).getDatas();
               // The list is cleared only here, at the head of the chain, so the later steps can
               // simply add their sections.
               recommendAttentions.clear();
                // The "推荐关注" header is added only when companies come back; no companies means no
                // header. Company rows are marked "1".
                if (datas != null && datas.size() > 0){
                    recommendAttentions.add(new RecommendAttention(true,false,"推荐关注"));
                    for (int i = 0; i < datas.size(); i++) {
                        RecommendAttention attention = datas.get(i);
                        recommendAttentions.add(new RecommendAttention("1",
                                attention.getCompanyId(),
                                attention.getCompanyName(),
                                attention.getAvatar(),
                                attention.getIsApprove(),
                                attention.getApproveName(),
                                attention.getIsAttention(),
                                attention.getType()));
                    }
                }
                // The adapter gets the rebuilt list on every load.
                myAttentionPeopleAdapter.setDatas(recommendAttentions);
                // Goes on to the people step whatever the company result; the failure branches
                // below do the same after emptying the list.
                getRecommendPeople();
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse httpResponse) {
                if (mChain != chain) return;
                recommendAttentions.clear();
                myAttentionPeopleAdapter.notifyDataSetChanged();
                getRecommendPeople();
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                if (mChain != chain) return;
                recommendAttentions.clear();
                myAttentionPeopleAdapter.notifyDataSetChanged();
                getRecommendPeople();
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        };
        getDataFromServer("http://flow.service.example/app/friends/company",params,httpCallback);
    }

    /**
     * 获取推荐关注的人物数据
     */
    private void getRecommendPeople(){
        // Reads chain without incrementing it, so this step belongs to the reload that called it.
        final int mChain = chain;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",getCurrentUser().getId());
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new NewResult<RecommendAttention>(jo,RecommendAttention.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse httpResponse) {
                if (mChain != chain) return;
                List<RecommendAttention> datas = ((NewResult<RecommendAttention>) httpResponse).getDatas();
                // Person rows are marked "2" and all share the same fixed subtitle, "可能认识的人".
                if (datas != null && datas.size() > 0){
                    recommendAttentions.add(new RecommendAttention(true,true,"你可能感兴趣的人"));
                    for (int i = 0; i < datas.size(); i++) {
                        RecommendAttention attention = datas.get(i);
                        recommendAttentions.add(new RecommendAttention("2",
                                attention.getUserId(),
                                attention.getUserName(),
                                attention.getAvatar(),
                                attention.getIsApprove(),
                                "可能认识的人",
                                attention.getIsAttention(),
                                attention.getType()));
                    }
                }
                // After the first load, people rows reach the screen only when getAttentionList
                // later calls setDatas.
                if (isFirst){
                    myAttentionPeopleAdapter.setDatas(recommendAttentions);
                }
                isFirst = false;
                //获取已关注列表
                getAttentionList();
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse httpResponse) {
                // A failure still goes on to the followed list, so one failed section does not
                // block the rest.
                if (mChain != chain) return;
                //获取已关注列表
                getAttentionList();
                isFirst = false;
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                if (mChain != chain) return;
                //获取已关注列表
                getAttentionList();
                isFirst = false;
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        };
        getDataFromServer("http://flow.service.example/app/friends/person",params,httpCallback);
    }

    /**
     * 获取已关注列表
     */
    private void getAttentionList(){
        // Load-more calls this directly, so its answer is dropped if a refresh has started a new
        // chain in the meantime.
        final int mChain = chain;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",getCurrentUser().getId());
        params.put("page",""+page);
        params.put("page_size",""+page_size);
        // Sends otherId for both modes; in own mode it equals the current user's id.
        params.put("other_id",otherId);
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new NewResult<RecommendAttention>(jo,RecommendAttention.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse httpResponse) {
                if (mChain != chain) return;
                List<RecommendAttention> datas = ((NewResult<RecommendAttention>) httpResponse).getDatas();
                if (datas != null && datas.size() > 0){
                    emptyLl.setVisibility(View.GONE);
                    // On page 1 in own mode this adds the "已关注" header after the recommendation
                    // sections. In other mode the list holds only followed rows, so it is emptied
                    // first.
                    if (page == 1){
                        if (!isOther){
                            recommendAttentions.add(new RecommendAttention(true,false,"已关注"));
                        } else {
                            //别人的关注列表刷新时先清空旧数据
                            recommendAttentions.clear();
                        }
                        smartRefreshLayout.finishRefresh();
                    }else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    // With page_size 15, a page of 15 rows keeps load-more on, and a page of 9
                    // turns it off.
                    if (datas.size() < page_size) {
                        smartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                    for (int i = 0; i < datas.size(); i++) {
                        RecommendAttention attention = datas.get(i);
                        // A "c-" prefix is removed before the id is stored; for example, "c-42"
                        // becomes "42".
                        String platformId = attention.getPlatformId();
                        if(platformId.startsWith("c-")){
                            platformId = platformId.substring("c-".length());
                        }
                        String abstractX = attention.getAbstractX();
                        // An empty abstract is replaced by the follower count, "粉丝数：" followed by
                        // getAttentionNum().
                        if(TextUtils.isEmpty(abstractX)){
                            abstractX = "粉丝数：" + attention.getAttentionNum();
                        }
                        // Followed rows are marked "3".
                        recommendAttentions.add(new RecommendAttention("3",
                                platformId,
                                attention.getUserName(),
                                attention.getAvatar(),
                                attention.getIsApprove(),
                                abstractX,
                                attention.getIsAttention(),attention.getType()));
                    }
                    myAttentionPeopleAdapter.setDatas(recommendAttentions);
                }else {
                    // An empty page ends paging. In own mode the recommendation sections usually
                    // keep the list non-empty, so the empty view shows only when nothing at all is
                    // listed.
                    if (page == 1){
                        if (isOther){
                            recommendAttentions.clear();
                        }
                        myAttentionPeopleAdapter.setDatas(recommendAttentions);
                        smartRefreshLayout.finishRefresh();
                    }else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    smartRefreshLayout.setEnableLoadMore(false);
                    if (recommendAttentions.size() == 0) {
                        emptyLl.setVisibility(View.VISIBLE);
                    } else {
                        emptyLl.setVisibility(View.GONE);
                    }
                }
            }

            // The failure handlers do not check chain: they only close the running refresh or load
            // indicator, turn load-more off and set the empty view from the current list size.
            @Override
            public void onFailure(HttpRequest request, NetResponse httpResponse) {
                if (page == 1){
                    smartRefreshLayout.finishRefresh();
                }else {
                    smartRefreshLayout.finishLoadMore();
                }
                smartRefreshLayout.setEnableLoadMore(false);
                if (recommendAttentions.size() == 0) {
                    emptyLl.setVisibility(View.VISIBLE);
                } else {
                    emptyLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                if (page == 1){
                    smartRefreshLayout.finishRefresh();
                }else {
                    smartRefreshLayout.finishLoadMore();
                }
                smartRefreshLayout.setEnableLoadMore(false);
                if (recommendAttentions.size() == 0) {
                    emptyLl.setVisibility(View.VISIBLE);
                } else {
                    emptyLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        };
        getDataFromServer("http://flow.service.example//app/attention/getListv2",params,httpCallback);
    }

    @Override
    protected void findView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        addAttentionTv = (ImageView) findViewById(R.id.addAttentionTv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        emptyLl = (LinearLayout) findViewById(R.id.emptyLl);
        // Custom header and footer views hold the pull-to-refresh and load-more texts.
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(MyAttentionActivity.this, "下拉刷新", "正在刷新", "释放刷新"));
        smartRefreshLayout.setRefreshFooter(new CustomFooter(MyAttentionActivity.this));
    }

    @Override
    protected void getExras() {
        // isOther is true whenever otherId differs from the current user's id, and it chooses
        // between the full chain and the followed list alone.
        otherId = getIntent().getStringExtra("otherId");
        if (otherId.equals(getCurrentUser().getId())){
            isOther = false;
        }else {
            isOther = true;
        }
    }

    @Override
    protected void setListener() {
        backIv.setOnClickListener(this);
        addAttentionTv.setOnClickListener(this);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts again at page 1. Other mode reloads only its followed list; own
                // mode runs the whole chain.
                page = 1;
                //获取已关注列表
                if (isOther){
                    getAttentionList();
                }else {
                    //获取推荐公司数据
                    getRecommendCompany();
                }
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more raises page before the request, and getAttentionList sends that value.
                page++;
                //获取已关注列表
                getAttentionList();
            }
        });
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
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backIv:
                finish();
                break;
            case R.id.addAttentionTv:
                // The add button, shown only in own mode, opens RecommendUserActivity with type 2.
                Intent intent = new Intent(this, RecommendUserActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }
}
