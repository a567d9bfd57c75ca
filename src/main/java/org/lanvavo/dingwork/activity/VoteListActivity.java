/*
 * Shows the paged vote history of one workgroup in an XRecyclerView and keeps item statuses in
 * step with local broadcasts. getVoteList posts request 308 with the page index and a description,
 * "刷新" (refresh) or "加载更多" (load more). callBackForServerSucess uses that description to replace
 * or extend votelist, which the adapter shares. A vote-deal broadcast updates the matching vote's
 * status in place. A non-empty "refresh" preference seen in onResume forces a reload from page 0.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.VoteListRecyclerAdapter;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Vote;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class VoteListActivity extends BaseCompatActivity {

    private ImageButton back;
    private ImageButton right;

    private TextView title;
    protected XRecyclerView mRecyclerView;
    /**
     * Backing list shared by reference with the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<Vote> votelist = new ArrayList<Vote>();
    private String groupid;
    /**
     * Page index sent to the server, starting at 0; reset to 0 on refresh, raised before a
     * load-more and lowered again if that load fails.
     */
    private int current_page = 0;
    private TextView emptyview;
    private ProgressBar progressbar;

    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;

    private ArrayList<NoteName> note_names;
    private String userid;
    private View emptyLayoutView;
    /**
     * Created on the first successful load; later loads only notify it.
     */
    private VoteListRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_votelist);
        // The first load is tagged as a refresh so its result replaces the list.
        getVoteList("刷新");
        mFilter = new IntentFilter("org.lanvavo.dingwork.vote.deal");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }

        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // Note names come from the application object and are given to the adapter when it is
        // created.
        note_names = getApplicationContext().getnote_names();
    }

    /**
     * Finds the vote whose id equals the broadcast approve_id and sets its status to
     * approve_status, redrawing and stopping at the first match. A missing or non-numeric id
     * leaves the code at 0, so only a vote with id 0 could match; e.g. approve_id "42" updates
     * vote 42 only.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.vote.deal".equals(intent.getAction())) {
            String approve_id = intent.getStringExtra("approve_id");
            String approve_status = intent.getStringExtra("approve_status");
            int approve_id_code = 0;
            try {
                approve_id_code = Integer.parseInt(approve_id);
            } catch (NumberFormatException e) {

            }
            if (votelist != null && votelist.size() > 0) {
                for (Vote note : votelist) {
                    if (note.getId() == approve_id_code) {
                        note.setVote_status(approve_status);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Another screen can ask for a reload by storing a "refresh" value that isNull does not
        // reject; it is cleared once the reload is issued, so it fires once.
        if (!isNull(PreferenceUtil.getString2(mContext, "refresh"))) {
            current_page = 0;
            getVoteList("刷新");
            PreferenceUtil.putString2(mContext, "refresh", "");
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters through the same LocalBroadcastManager that registered the receiver in
        // onCreate.
        if (mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void getVoteList(String value) {
        String url = addSysWebService("system_service.php?action=get_workgroup_vote_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("workgroup_id", groupid);
        params.put("page", String.valueOf(current_page));
        // The fourth argument is the description the callbacks compare against to tell a refresh
        // from a load-more.
        getDataFromServer(new HttpRequest(308, url, params, value) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<Vote>(json) {
                    @Override
                    public Vote parse(JSONObject json) throws DataParseException {
                        return new Vote(json);
                    }
                };
            }

        });

    }

    @SuppressWarnings("unchecked")
    @Override
    public void callBackForServerSucess(HttpRequest pRequest, BaseResult pBaseResult) {
        int requestid = pRequest.getId();
        switch (requestid) {
            case 308:
                MResult<Vote> data = (MResult<Vote>) pBaseResult;
                @SuppressWarnings("unchecked")
                final ArrayList<Vote> infos = data.getObjects();
                // A refresh re-enables load-more, which an earlier empty page may have switched
                // off, and swaps the whole list contents.
                if ("刷新".equals(pRequest.getDescription())) {
                    mRecyclerView.refreshSuccess();
                    mRecyclerView.setLoadingMoreEnabled(true);
                    votelist.clear();
                    votelist.addAll(infos);
                }
                if ("加载更多".equals(pRequest.getDescription())) {
                    mRecyclerView.loadmoreComplete();
                    // An empty page marks the end, so load-more stays off until the next refresh;
                    // e.g. if page 3 comes back empty, no page 4 is requested.
                    if (infos.size() > 0) {
                        votelist.addAll(infos);
                    } else {
                        mRecyclerView.setLoadingMoreEnabled(false);
                    }
                }
                // The empty layout is attached together with the adapter on the first load.
                if (adapter == null) {
                    adapter = new VoteListRecyclerAdapter(mContext, votelist, groupid);
                    adapter.setnote_names(note_names);
                    mRecyclerView.setAdapter(adapter);
                    mRecyclerView.setEmptyView(emptyLayoutView);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest pRequest, BaseResult pBaseResult) {
        int requestid = pRequest.getId();
        switch (requestid) {
            case 308:
                ToastUtil.showToast(mappContext, pBaseResult.getMsg());
                if ("刷新".equals(pRequest.getDescription())) {
                    mRecyclerView.refreshFail();
                }
                // On a failed load-more the page counter steps back, so the next attempt asks for
                // the same page again.
                if ("加载更多".equals(pRequest.getDescription())) {
                    mRecyclerView.loadmoreComplete();
                    current_page--;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        // Starts FirstPageActivity when none is registered before finishing; the title back button
        // only finishes.
        if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
            Intent inte = new Intent(mContext, FirstPageActivity.class);
            startActivity(inte);
        }
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.vote_history);
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pull to refresh restarts from page 0; reaching the end raises the page before requesting
        // it.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                current_page = 0;
                getVoteList("刷新");
            }

            @Override
            public void onLoadMore() {
                current_page++;
                getVoteList("加载更多");
            }
        });
        // The empty text stays blank until the first reply, when callAfterDataBack fills it.
        emptyview.setText("");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest pRequest) {
        int requestid = pRequest.getId();
        switch (requestid) {
            case 308:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest pRequest) {
        int requestid = pRequest.getId();
        switch (requestid) {
            // After each 308 reply, hides the initial spinner and sets the empty text by
            // formatting the vote-history label into the empty-content template.
            case 308:
                progressbar.setVisibility(View.GONE);
                emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),
                        getResources().getString(R.string.vote_history)));
                break;
        }
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // With no network the pull-to-refresh is ended as failed so its indicator stops.
        mRecyclerView.refreshFail();
    }
}
