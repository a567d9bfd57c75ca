/*
 * Searches local contacts, groups and chat messages for the text in the search box and shows all
 * three in one list. Each non-empty edit or search key stores the text in keyword and starts
 * LoadDBTask, which reads and merges two user databases off the UI thread. Its onPostExecute drops
 * results for outdated text; then getgroups reads matching groups, fill_list hands both lists to
 * the adapter, and searchConversations asks RongIMClient for matching messages. That callback
 * decides between the list and the empty layout. When opened with the sel_result extra, tapping a
 * user or group returns it to the caller and closes the screen.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.SearchListAdapter2;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchChatActivity extends BaseActivity implements
        TextView.OnEditorActionListener {
    private ProgressBar progressBar;
    private EditText exittxt;
    private ImageButton cancel_btn;
    private int current_page = 0;
    /**
     * Read from the sel_result extra; when true, the adapter gets selOneClicklistener so a tapped
     * user or group is sent back to the caller.
     */
    private boolean bsel_result;
    private LinearLayout emptylayout;
    private RefreshLoadmoreLayout layout;
    private List<SearchConversationResult> mSearchConversationResultsList;
    private SearchListAdapter2 mAdapter;
    private GroupListDBClient mGroupClient;
    private PersionDBClient mpersionClient;
    /**
     * grouplists and userlists are replaced by new list objects on each search rather than
     * refilled, which is why fill_list hands them to the adapter again every time.
     */
    private ArrayList<Group> grouplists = new ArrayList<>();
    private AllUserDBClient mClient;
    private ArrayList<OneUser> userlists = new ArrayList<>();
    private String myuid;
    private AlertDialog dlg;
    private OneUser addclient;
    /**
     * Latest search text, shared by the watcher, the editor action, LoadDBTask's check for
     * outdated results and the adapter's search and filter strings.
     */
    private String keyword = "";
    /**
     * Set from the leftin extra; it decides whether finish() adds its extra transition calls.
     */
    private boolean isLeftin = false;
    private XtomListView mListView;

    public SearchChatActivity() {
        // Created up front so isShowEmpty and the watcher's empty-text branch can use it before
        // any conversation search has returned.
        mSearchConversationResultsList = new ArrayList<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        // The current user's id scopes AllUserDBClient and the user queries in LoadDBTask.
        myuid = getCurrentUser().getId();
        mClient = AllUserDBClient.get(mappContext, myuid);
        mGroupClient = GroupListDBClient.get(mappContext);
        mpersionClient = PersionDBClient.get(mappContext);
    }

    @Override
    protected void onDestroy() {
        dlg = null;
        super.onDestroy();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search and go keys are handled; any other action returns false so it is not
        // consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO) {
            keyword = v.getText().toString();
            if (!isNull(keyword)) {
                // The watcher has usually already started a task for this same text; this one also
                // shows progressBar, which fill_list hides when results arrive.
                current_page = 0;
                progressBar.setVisibility(View.VISIBLE);
                getDBList();
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else {
                mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
                // Setting the text fires afterTextChanged, whose empty branch clears all three
                // result lists.
                exittxt.setText("");
            }
            return true;
        }
        return false;
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        request.getId();
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // For request ids 111, 132 and 113 the server's message is shown as a toast; other ids are
        // ignored.
        int reqId = request.getId();
        switch (reqId) {
            case 111:
            case 132:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
            case 113:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
        }
    }

    @Override
    protected void findView() {
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);
        emptylayout = (LinearLayout)findViewById(R.id.emptylayout);
        exittxt.setHint("搜索联系人/聊天记录");
    }

    @Override
    protected void getExras() {
        bsel_result = mIntent.getBooleanExtra("sel_result", false);
        isLeftin = mIntent.getBooleanExtra("leftin", false);
    }

    @Override
    protected void setListener() {
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout parent) {

            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout parent) {
                current_page++;

            }
        });
        // Refresh and load-more are switched off on both the layout and the list view; each search
        // gives all its matches in one pass.
        layout.setLoadmoreable(false);
        mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

            @Override
            public void onStartLoadmore() {
                current_page++;

            }
        });
        layout.setRefreshable(false);
        exittxt.setOnEditorActionListener(this);
        mListView.init();
        mListView.setLoadmoreable(false);
        // Searching is driven by the watcher as well as the search key, so results update while
        // the user types.
        exittxt.addTextChangedListener(watcher);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        int reqId = request.getId();
        // Ids 111 and 132 show a progress dialog here, which callAfterDataBack cancels for the
        // same ids.
        switch (reqId) {
            case 111:
            case 132:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        int reqId = request.getId();
        switch (reqId) {
            case 111:
            case 132:
                cancelProgressDialog();
                break;
            case 113:
                // Id 113 uses the inline progressBar instead of a dialog.
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    private void fill_list() {
        layout.refreshSuccess();
        progressBar.setVisibility(View.GONE);
        // The first call builds the adapter from the current lists; later calls pass the new list
        // objects, since getgroups and LoadDBTask replace them instead of filling the old ones.
        if (mAdapter == null) {
            mAdapter = new SearchListAdapter2(mContext, userlists,grouplists, mListView);
            if (bsel_result) {
                mAdapter.setClickListener(selOneClicklistener);
            }
            mAdapter.setSearchStr(keyword);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setSearchStr(keyword);
            mAdapter.setgroupList(grouplists);
            mAdapter.setList(userlists);
            mAdapter.notifyDataSetChanged();
        }
        int size = userlists != null ? userlists.size() : 0;
        size += grouplists != null ? grouplists.size() : 0;
        // Conversation results arrive through a callback, so the list-or-empty decision is made
        // there rather than here.
        mAdapter.setFilterString(keyword);

        //查询会话
        searchConversations();

    }

    private void getDBList() {
        new LoadDBTask().execute(keyword);
    }

    private void getgroups(){
        // Runs on the UI thread inside LoadDBTask.onPostExecute, after the user results for the
        // same keyword have been accepted.
        grouplists = mGroupClient.select(getCurrentUser().getId(),keyword,true);
        fill_list();
    }

    private void getDBList_done() {
        getgroups();

    }

    /**
     * Every edit starts a new LoadDBTask for the new text. Tasks are not cancelled, so with fast
     * typing several can be in flight, and only one whose text still matches the keyword
     * overwrites userlists when it finishes.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            log_w("afterTextChanged   --");
            // keyword is updated before branching, so any task still running for older text fails
            // the check in LoadDBTask.onPostExecute.
            keyword = s.toString();
            if (isNull(keyword)) {
                // For empty text the lists are emptied in place and handed to the adapter again,
                // so the view shows no rows.
                if (grouplists != null) {
                    grouplists.clear();
                }
                if (userlists != null) {
                    userlists.clear();
                }
                if (mSearchConversationResultsList != null) {
                    mSearchConversationResultsList.clear();
                }
                if (mAdapter == null) {
                    mAdapter = new SearchListAdapter2(mContext, userlists,grouplists, mListView);
                    if (bsel_result) {
                        mAdapter.setClickListener(selOneClicklistener);
                    }
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setgroupList(grouplists);
                    mAdapter.setList(userlists);
                    mAdapter.setConversationList(mSearchConversationResultsList);
                    mAdapter.notifyDataSetChanged();
                }
                // showList is used rather than showEmpty, so an empty box never shows the
                // no-results layout.
                mAdapter.setFilterString(keyword);
                showList();
            } else {
                current_page = 0;
                getDBList();
            }
        }

    };

    private void searchConversations() {
        // Searches private and group conversations for keyword, only in messages of the three
        // listed RongIM message types (text, image-text and file).
        RongIMClient.getInstance().searchConversations(keyword, new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP}, new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"}, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                //搜索成功
                mSearchConversationResultsList = searchConversationResults;
                // The field is replaced by the returned list, so isShowEmpty counts the new
                // conversation results.
                mAdapter.setConversationList(mSearchConversationResultsList);
                mAdapter.notifyDataSetChanged();
                isShowEmpty();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                //搜索失败
                ToastUtil.showToast(mContext, "搜索失败");
                // On error the adapter keeps its previous conversation list, and isShowEmpty still
                // decides from users and groups.
                isShowEmpty();
            }
        });
    }


    /**
     * Builds the user list off the UI thread by merging two sources. Entries from PersionDBClient
     * replace AllUserDBClient entries with the same uid and otherwise are appended. Example: [A,
     * B] merged with [B', C] gives [A, B', C]. If only the second source has results, its list is
     * used as is.
     */
    private class LoadDBTask extends AsyncTask<String, Void, Void> {
        private ArrayList<OneUser> mUsers;
        private String mKeywords;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            String keywords = params[0];
            // Both queries run on the worker thread; a null result from either is treated as empty
            // by the size checks below.
            ArrayList<OneUser> users = mClient.select(myuid, keywords);
            ArrayList<OneUser> userslist2 = mpersionClient.select_search(keywords, myuid);
            int size = users != null ? users.size() : 0;
            int size2 = userslist2 != null ? userslist2.size() : 0;
            if (size > 0 && size2 > 0) {
                int i;
                for (OneUser oneUser : userslist2) {
                    // i counts the position in users; on a uid match it is the index that gets
                    // overwritten.
                    i = 0;
                    boolean bexist = false;
                    for (OneUser oneUser2 : users) {
                        if (oneUser2.getUid().equals(oneUser.getUid())) {
                            bexist = true;
                            break;
                        }
                        i++;
                    }
                    if (bexist) {
                        users.set(i, oneUser);
                    } else {
                        users.add(oneUser);
                    }
                }
            } else if (size2 > 0) {
                // When both sources are empty, the list keeps whatever the first select returned,
                // which may be null.
                users = userslist2;
            }
            // Results go into fields and are applied only in onPostExecute, so userlists is only
            // replaced on the UI thread.
            mUsers = users;
            mKeywords = keywords;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Example: typing "ab" then "abc" starts two tasks; if the "ab" task finishes after
            // keyword became "abc", its results are dropped.
            if (mKeywords == null || !mKeywords.equals(keyword)) {
                return;
            }
            userlists = mUsers;
            getDBList_done();

        }

    }

    private void showEmpty() {
        mListView.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        emptylayout.setVisibility(View.VISIBLE);
    }

    private void showList() {
        mListView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        emptylayout.setVisibility(View.GONE);
    }

    private void isShowEmpty() {
        // The list is shown when any of users, groups or conversations has at least one entry;
        // otherwise the empty layout is shown.
        if ((userlists != null && userlists.size() > 0) || (grouplists != null && grouplists.size() > 0) || mSearchConversationResultsList.size() > 0){
            showList();
        }else{
            showEmpty();
        }
    }

    /**
     * 单选
     */
    private View.OnClickListener selOneClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A row tagged with a Group is returned under selgroup and one tagged with a OneUser
            // under seluser, both with RESULT_OK; any other tag or a null tag does nothing.
            Object object = view.getTag();
            if(object!=null){
                if(object instanceof Group){
                    hideInputMethod();
                    Group oneGroup = (Group) object;
                    Intent data = new Intent();
                    data.putExtra("selgroup", oneGroup);
                    setResult(RESULT_OK, data);
                    finish();
                }else if(object instanceof OneUser){
                    hideInputMethod();
                    OneUser oneUser = (OneUser) object;
                    Intent data = new Intent();
                    data.putExtra("seluser", oneUser);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }

    };




    private void hideInputMethod(){
        // peekDecorView returns null when the window has no decor view yet, and hiding the
        // keyboard is then skipped.
        View view = getWindow().peekDecorView();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void finish() {
        // The two transition calls around super.finish() are made only for screens opened with the
        // leftin extra.
        if (isLeftin) {
            setoutanimation(1);
        }
        hideInputMethod();
        super.finish();
        if (isLeftin) {
            rightInLeftOut();
        }

    }

}
