/*
 * Shows the full set of chat-record search results handed over by another screen, and lets the
 * user refine the query. getExras reads the initial result list and filter string. findView
 * converts that list for the adapter and attaches a TextWatcher that runs a new RongIM search on
 * every edit. Each search replaces the adapter's data, then isShowEmpty switches between the list
 * and the empty layout. Tapping a result opens either the conversation itself or a
 * per-conversation detail screen. The HTTP callbacks are empty because searching goes through the
 * RongIM client rather than the server request path.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MoreChattingAdapter;
import org.lanvavo.dingwork.entity.SealSearchConversationResult;
import org.lanvavo.dingwork.rongIM.utils.CommonUtils;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class MoreChattingRecordsActivity extends BaseActivity{

    /**
     * Holds the initial results from the "list" extra. It is read once in findView, and later
     * searches never update it.
     */
    private List<SearchConversationResult> mSearchConversationResultsList = new ArrayList<>();
    /**
     * The list the adapter currently shows. Each search reassigns it, so isShowEmpty always checks
     * the newest results.
     */
    private List<SealSearchConversationResult> mSealSearchConversationResultsList = new ArrayList<>();
    private EditText exittxt;
    /**
     * The current query. It comes first from the intent, then from the text box on every edit.
     */
    private String mFilterSting;
    private ImageButton cancel_btn;
    private ProgressBar progressBar;

    private RefreshLoadmoreLayout refreshLoadmoreLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptylayout;
    private MoreChattingAdapter moreChattingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_morechattingrecords);
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens, even though the search box is filled
        // with the incoming query.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void findView() {
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        // Refresh and load-more are turned off because each search returns all matches in a single
        // callback.
        refreshLoadmoreLayout.setRefreshable(false);
        refreshLoadmoreLayout.setLoadmoreable(false);
        emptylayout = (LinearLayout) findViewById(R.id.emptylayout);

        recyclerView = (RecyclerView) findViewById(R.id.rv);

        // Depends on getExras having filled mSearchConversationResultsList and mFilterSting before
        // findView runs.
        mSealSearchConversationResultsList = CommonUtils.convertSearchResult(mSearchConversationResultsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The filter string reaches the adapter only here. Later searches change only its data,
        // through setNewData.
        moreChattingAdapter = new MoreChattingAdapter(R.layout.listitem_sea_conversation, mSealSearchConversationResultsList, mFilterSting);
        recyclerView.setAdapter(moreChattingAdapter);

        exittxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search, with no delay between keystrokes. Clearing the
                // box empties the list but calls showList, so a blank query shows an empty list
                // rather than the empty layout.
                mFilterSting = s.toString();
                if (TextUtils.isEmpty(mFilterSting)) {
                    mSealSearchConversationResultsList.clear();
                    moreChattingAdapter.setNewData(mSealSearchConversationResultsList);
                    showList();


                } else {
                    searchConversations();
                }

            }
        });
        exittxt.setHint("搜索聊天记录");
        // setText fires the watcher at once. A non-empty incoming query therefore re-runs the
        // search, and mFilterSting is reset from the box's text before setSelection reads its
        // length.
        exittxt.setText(mFilterSting);
        exittxt.setSelection(mFilterSting.length());

    }

    private void searchConversations() {
        // The search covers only private and group conversations, and only text, image-text and
        // file messages. On error the results are cleared and the empty layout is shown.
        RongIMClient.getInstance().searchConversations(mFilterSting, new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP}, new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"}, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {

                // The field is replaced rather than cleared, so the adapter and isShowEmpty both
                // point at the new results.
                mSealSearchConversationResultsList = CommonUtils.convertSearchResult(searchConversationResults);
                moreChattingAdapter.setNewData(mSealSearchConversationResultsList);
                isShowEmpty();

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Besides clearing the results, a toast reports the failure.
                ToastUtil.showToast(mContext, "搜索失败");
                mSealSearchConversationResultsList = new ArrayList<>();
                moreChattingAdapter.setNewData(mSealSearchConversationResultsList);
                isShowEmpty();
            }
        });
    }

    @Override
    protected void getExras() {
        // Both extras are read here, and findView depends on them.
        mSearchConversationResultsList = (List<SearchConversationResult>) getIntent().getSerializableExtra("list");
        mFilterSting = getIntent().getStringExtra("filterString");
    }

    @Override
    protected void setListener() {
        moreChattingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArrayList<SealSearchConversationResult> searchConversationResults = (ArrayList<SealSearchConversationResult>) adapter.getData();

                SealSearchConversationResult entity = searchConversationResults.get(position);
                // With exactly one matching message, the conversation opens at that message's sent
                // time. With two or more, the detail screen lists them, with the same query passed
                // along.
                if (entity.getMatchCount() == 1) {
                    RongIM.getInstance().startConversation(MoreChattingRecordsActivity.this, entity.getConversation().getConversationType(), entity.getConversation().getTargetId(), entity.getTitle(),entity.getConversation().getSentTime());

                } else {
                    Intent intent = new Intent(MoreChattingRecordsActivity.this, SealSearchChattingDetailActivity.class);
                    intent.putExtra("searchConversationResult", searchConversationResults.get(position));
                    intent.putExtra("filterString", mFilterSting);
                    startActivity(intent);
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showEmpty(){
        recyclerView.setVisibility(View.GONE);
        refreshLoadmoreLayout.setVisibility(View.GONE);
        emptylayout.setVisibility(View.VISIBLE);
    }

    private void showList(){
        recyclerView.setVisibility(View.VISIBLE);
        refreshLoadmoreLayout.setVisibility(View.VISIBLE);
        emptylayout.setVisibility(View.GONE);
    }

    /**
     * With one or more results the list is shown; with zero, the empty layout is shown.
     */
    private void isShowEmpty(){
        if (mSealSearchConversationResultsList.size() > 0){
            showList();
        }else{
            showEmpty();
        }
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * This screen sends no HTTP requests, so all four request callbacks do nothing.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult response) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult response) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }
}
