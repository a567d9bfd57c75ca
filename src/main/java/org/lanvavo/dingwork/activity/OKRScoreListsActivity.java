/*
 * Shows the score entries and final score of one OKR, whose id comes from the okr_id extra.
 * getScoresList sends request 302. On success the first parsed OKRScoreList supplies the entries,
 * which filllist_task collects in allScoresList, and the final score, which goes to the adapter.
 * Server-reported and transport failures both go through stopLoading to end the refresh or
 * load-more state, and the progress bar is shown before each request and hidden after it. finish
 * returns the latest final score to the caller.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.OKRScoreListAdapter;
import org.lanvavo.dingwork.entity.OKRScoreInfo;
import org.lanvavo.dingwork.entity.OKRScoreList;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class OKRScoreListsActivity extends BaseActivity {
    private ImageButton back;
    private TextView title ;
    private ProgressBar progressbar;
    private String okr_id;
    /**
     * Last parsed response, reassigned on every successful load.
     */
    private OKRScoreList scoreList;
    private RefreshLoadmoreLayout layout;
    private XtomListView listview;
    private OKRScoreListAdapter listAdapter;
    /**
     * Created on the first fill; a refresh clears it and a load-more appends to it.
     */
    private  ArrayList<OKRScoreInfo> allScoresList;
    /**
     * Taken from the most recent response and sent back by finish.
     */
    private String finalScore;
    private TextView emptyText;
    /**
     * Zero-based page sent with each request; reset on refresh and incremented before a load-more.
     */
    private int page = 0;


    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
        int id = httpRequest.getId() ;
        if(id == 302){
            MResult<OKRScoreList> result = (MResult<OKRScoreList>) baseResult ;
            // Only the first parsed object is used; it carries both the entry list and the final
            // score.
            scoreList = result.getObjects().get(0);
            filllist_task(scoreList,httpRequest.getDescription());
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
        // Shows the server's message, then ends the refresh or load-more state.
        ToastUtil.showToast(mappContext, baseResult.getMsg());
        stopLoading(httpRequest);
    }

    @Override
    protected void callBackForGetDataFailed(int reason, HttpRequest httpRequest) {
        // The base class shows the network error.
        super.callBackForGetDataFailed(reason, httpRequest);
        stopLoading(httpRequest);
    }

    private void stopLoading(HttpRequest httpRequest) {
        // The description is the loadType given to getScoresList: a failed refresh is marked
        // failed, and a failed load-more just stops.
        if ("refresh".equals(httpRequest.getDescription())) {
            layout.refreshFailed();
        } else {
            layout.loadmoreSuccess();
            listview.stopLoadmore();
        }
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
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_okr_scores_lists);
        super.onCreate(savedInstanceState);
        getScoresList("refresh");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listview = (XtomListView) findViewById(R.id.listview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyText = (TextView) findViewById(R.id.emptytext);
    }

    @Override
    protected void getExras() {
        okr_id = mIntent.getStringExtra("okr_id");
    }

    @Override
    protected void setListener() {
        title.setText("综合得分");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listview.setEmptyView(emptyText);

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout xtomrefreshloadmorelayout) {
                // Pull-to-refresh restarts at page 0.
                page = 0 ;
                getScoresList("refresh");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomrefreshloadmorelayout) {
            }
        });
        layout.setLoadmoreable(false);
        listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
            @Override
            public void onStartLoadmore() {
                // The page advances before the request is built, so the next page is asked for.
                page ++ ;
                getScoresList("loadmore");
            }
        });
        // Load-more is stopped and switched off, so only refreshes fetch data.
        listview.stopLoadmore();
        listview.setLoadmoreable(false);
    }

    private void getScoresList(String loadType) {
        // No request is sent without an okr_id.
        if(isNull(okr_id))
            return ;
        String token = getToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id",okr_id);
        params.put("page", String.valueOf(page));
        HttpRequest httpRequest = new HttpRequest(302, addSysWebService("system_service.php?action=get_okr_score_list"), params,loadType) {
            @Override
            public MResult<OKRScoreList> parse(JSONObject json) throws DataParseException {
                return new MResult<OKRScoreList>(json){
                    @Override
                    public OKRScoreList parse(JSONObject json) throws DataParseException {
                        return new OKRScoreList(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        progressbar.setVisibility(View.GONE);
    }

    private void filllist_task(OKRScoreList scoreList,String loadType) {
        layout.setVisibility(View.VISIBLE);
        log_w("filllist_task  ");
        if(allScoresList==null)
            allScoresList = new ArrayList<>();
        if ("refresh".equals(loadType)){
            layout.refreshSuccess();
            allScoresList.clear();
        }else{
            layout.loadmoreSuccess();
            listview.loadmoreSuccess();
        }
        // Entries are appended after the branch above, so a refresh ends up holding only this
        // page.
        allScoresList.addAll(scoreList.getAllScoresList());
        finalScore = scoreList.getFinal_score();
        // A refresh always builds a new adapter so that the latest finalScore reaches it.
        if(listAdapter == null || "refresh".equals(loadType)){
            // finalScore is passed only when the adapter is created. Load-more fills update just the
            // entry list.
            listAdapter = new OKRScoreListAdapter(this,allScoresList,listview,finalScore);
            listview.setAdapter(listAdapter);
        }else{
            listAdapter.setScoresList(allScoresList);
            listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void finish() {
        Intent intent = new Intent() ;
        // final_score is returned only after a load has set it; otherwise no result is set and the
        // caller sees RESULT_CANCELED.
        if(!isNull(finalScore)) {
            intent.putExtra("final_score", finalScore);
            setResult(RESULT_OK,intent);
        }
        super.finish();
    }
}
