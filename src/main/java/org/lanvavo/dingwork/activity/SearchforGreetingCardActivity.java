/*
 * Search screen that looks up contacts, groups and chat history for a typed keyword. A picked
 * contact or group is either handed back to the caller or opened in the greeting card screen. Each
 * text change or search key press starts LoadDBTask, which merges two local user queries off the
 * UI thread; its result then passes through getDBList_done and getgroups into fill_list, which
 * rebinds the list and finally asks RongIMClient for matching conversations. The shared keyword
 * field links these steps: the task drops its result if the keyword changed while it ran, and the
 * group and conversation searches read the field's current value. Launch flags read in getExras
 * decide the click behaviour and the exit animation.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import org.lanvavo.dingwork.adapter.SearchListAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.greetingcard.GreetingCardActivity;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 搜索页
 */
public class SearchforGreetingCardActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Reset to 0 whenever a new search starts and bumped by the load-more listeners.
     */
    private int current_page = 0;                                                         //现在的页码数，下拉刷新，上拉加载更多需要
    private EditText exittxt;
    private ImageButton cancel_btn;
    /**
     * Replaced whole by getgroups rather than filled in place, so the adapter must be handed the
     * new reference again through setgroupList.
     */
    private ArrayList<Group> grouplists = new ArrayList<Group>();
    /**
     * Replaced whole by LoadDBTask.onPostExecute and cleared when the text is emptied; after a
     * search it can be null if the contact query returned null and the person query found nothing.
     */
    private ArrayList<OneUser> userlists = new ArrayList<OneUser>();
    private SearchListAdapter mAdapter;
    private RefreshLoadmoreLayout layout;
    private XtomListView mListView;
    private ProgressBar progressBar;
    private LinearLayout emptylayout;
    /**
     * Written by the text watcher and by onEditorAction, then read by the task's staleness check,
     * by getgroups and by searchConversations, so every stage uses the latest typed text.
     */
    private String keyword = "";                                                               //搜索关键字
    private boolean bsel_result;                                                                //是否一件返回

    //是否是从左边切换到右边的动画
    private boolean isLeftin = false;
    private GroupListDBClient mGroupClient;
    private PersionDBClient mpersionClient;

    private OneUser addclient; //需要查的一件好友

    private AlertDialog dlg;

    /**
     * Read from the "fromgreetingcard" extra; when true, a click opens GreetingCardActivity
     * instead of returning a result and finishing.
     */
    private boolean fromgreetincard; //是否从贺卡跳转过来

    /**
     * 记录处理数据库的类
     */
    private AllUserDBClient mClient;

    private String myuid;

    /**
     * Replaced by the conversation search callback and cleared when the text is emptied; here only
     * its size is read, in isShowEmpty.
     */
    private List<SearchConversationResult> mSearchConversationResultsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView looks views up by id, so the content view must already be set whenever it is
        // called.
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);

        // The user id is cached because both the contact client and the background task query by
        // it.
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
    protected boolean onKeyBack() {
        // 关闭软键盘
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search and go IME actions are handled; any other action returns false and is
        // left to the editor.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
            //做自己想做的事情
            keyword = v.getText().toString();
            // Clearing the text fires the watcher's empty branch, which empties all three result
            // lists and resets the adapter.
            if (isNull(keyword)) {
                //置空
                // 关闭软键盘
                mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
                exittxt.setText("");
            } else {
                current_page = 0;
                // The progress bar shown here is hidden again in fill_list once the database
                // results arrive.
                progressBar.setVisibility(View.VISIBLE);
                getDBList();
                // 关闭软键盘
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // Returning true consumes the action so the editor does not act on it further.
            return true;
        }
        return false;
    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {

        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Request ids 111, 113 and 132 all show the server's failure message; any other id is
        // ignored.
        switch (request.getId()) {
            case 111:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;

            case 113:
            case 132:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
        }
    }

    @Override
    protected void findView() {
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);
        emptylayout = (LinearLayout) findViewById(R.id.emptylayout);

        exittxt.setHint("搜索联系人/聊天记录");


        //设置焦点
        exittxt.setFocusable(true);
        exittxt.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard is shown, since showSoftInput acts on the view
        // that will receive input.
        exittxt.requestFocus();
        //打开软键盘
        exittxt.postDelayed(new Runnable() {
            public void run() {
                // 显示输入法
                InputMethodManager inputManager = (InputMethodManager) exittxt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs on the UI thread 300 ms after findView, after the focus request above.
                inputManager.showSoftInput(exittxt, 0);
            }
        }, 300);
    }

    @Override
    protected void getExras() {
        // All three flags default to false when the launching intent omits them.
        bsel_result = mIntent.getBooleanExtra("sel_result", false);
        isLeftin = mIntent.getBooleanExtra("leftin", false);
        fromgreetincard = mIntent.getBooleanExtra("fromgreetingcard", false);
    }

    @Override
    protected void setListener() {
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Refresh does nothing here, and both load-more paths only bump current_page.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout view) {

            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {
                current_page++;
            }
        });
        // Paging and pull-to-refresh are switched off on the layout, and paging on the list view
        // as well, so searches always show a single result set.
        layout.setLoadmoreable(false); //不需要翻页

        mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
            @Override
            public void onStartLoadmore() {
                current_page++;
            }
        });
        layout.setRefreshable(false); //不可以下拉刷新

        exittxt.setOnEditorActionListener(this);
        mListView.init();
        mListView.setLoadmoreable(false);
        // The watcher is attached last, after the list view has been initialised.
        exittxt.addTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            log_w("afterTextChanged   --");
            // Fires on every edit, so each keystroke starts a fresh database search.
            keyword = s.toString();

            if (isNull(keyword)) {
                //清空了
                if (grouplists != null) {
                    grouplists.clear();
                }
                if (userlists != null) {
                    userlists.clear();
                }
                if (mSearchConversationResultsList != null) {
                    mSearchConversationResultsList.clear();
                }

                // The adapter may not exist yet if the user clears the field before any search has
                // finished.
                if (mAdapter == null) {
                    mAdapter = new SearchListAdapter(SearchforGreetingCardActivity.this, userlists, grouplists, mListView);
                    mAdapter.setClickListener(selOneClicklistener);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setgroupList(grouplists);
                    mAdapter.setList(userlists);
                    mAdapter.notifyDataSetChanged();
                }

                // An empty field shows the blank list rather than the empty-state layout.
                showList();
            } else {
                // For example, typing "ab" starts one task for "a" and one for "ab"; the "a"
                // task's result is dropped because keyword no longer equals "a".
                current_page = 0;
                getDBList();
            }

        }

    };

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 111:
                // Ids 111 and 132 get a blocking progress dialog that callAfterDataBack cancels;
                // id 113 only hides the inline progress bar afterwards.
                showProgressDialog("请稍后");
                break;

            case 132:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 111:
                cancelProgressDialog();
                break;

            case 132:
                cancelProgressDialog();
                break;

            case 113:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 查询到数据后刷新界面
     */
    private void fill_list() {
        // The adapter is created on the first result and updated in place after that, with the
        // click listener attached once.
        layout.refreshSuccess();
        //不显示进度条
        progressBar.setVisibility(View.GONE);
        if (mAdapter == null) {
            mAdapter = new SearchListAdapter(SearchforGreetingCardActivity.this, userlists, grouplists, mListView);
            mAdapter.setClickListener(selOneClicklistener);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setgroupList(grouplists);
            mAdapter.setList(userlists);
            mAdapter.notifyDataSetChanged();
        }

        int count = userlists != null ? userlists.size() : 0;
        int count2 = grouplists != null ? grouplists.size() : 0;

        // The conversation search is chained last, so it always runs after the contact and group
        // lists are bound.
        searchConversations();
    }

    /**
     * 根据关键字获取纪录
     */
    private void getDBList() {
        // Every call starts a new task and earlier ones keep running; stale results are filtered
        // in onPostExecute.
        new LoadDBTask().execute(keyword);
    }


    /**
     * 获取群组
     */
    private void getgroups() {
        // Runs on the UI thread, reached from onPostExecute, and queries groups for the current
        // user by the shared keyword.
        grouplists = mGroupClient.select(getCurrentUser().getId(), keyword, true);
        fill_list();
    }


    private class LoadDBTask extends AsyncTask<String, Void, Void> {
        private String searchKey;
        private ArrayList<OneUser> result;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            // The local keyword shadows the field, so the query uses the value passed at execute
            // time even if the user keeps typing.
            String keyword = params[0];
            searchKey = keyword;
            //查询联系人数据库
            ArrayList<OneUser> userlists = mClient.select(myuid, keyword);
            ArrayList<OneUser> mlist = mpersionClient.select_search(keyword, myuid);
            //得到纪录
            int listSize = userlists != null ? userlists.size() : 0;
            int listSize2 = mlist != null ? mlist.size() : 0;

            // Person entries replace contact entries with the same uid or are appended; e.g.
            // contacts [A, B] and persons [B', C] become [A, B', C].
            if (listSize > 0 && listSize2 > 0) {
                for (OneUser oneUser : mlist) {
                    boolean flag = false;
                    int index = 0;
                    for (OneUser u : userlists) {
                        if (u.getUid().equals(oneUser.getUid())) {
                            flag = true;
                            break;
                        }
                        index++;
                    }
                    if (flag) {
                        userlists.set(index, oneUser);
                    } else {
                        userlists.add(oneUser);
                    }
                }
            } else if (listSize2 > 0) {
                // With no contact hits the person list is used as is; with no person hits the
                // contact list stays unchanged, possibly null.
                userlists = mlist;
            }
            result = userlists;
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Results for a keyword that has since changed are discarded, so a slow older query
            // cannot overwrite newer results.
            if (searchKey == null || !searchKey.equals(keyword)) {
                return;
            }
            userlists = result;
            getDBList_done();
        }

    }

    private void getDBList_done() {
        // Groups are looked up only after the user list is in place, so fill_list binds both lists
        // together.
        getgroups();
    }

    /**
     * 空界面显示
     */
    private void showEmpty() {
        mListView.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        emptylayout.setVisibility(View.VISIBLE);
    }

    /**
     * 列表界面显示
     */
    private void showList() {
        mListView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        emptylayout.setVisibility(View.GONE);
    }

    /**
     * 根据个数判断显示哪个界面
     */
    private void isShowEmpty() {
        // The list stays visible if any one of contacts, groups or conversation hits is non-empty.
        if ((userlists != null && userlists.size() > 0) || (grouplists != null && grouplists.size() > 0) || mSearchConversationResultsList.size() > 0) {
            showList();
        } else {
            showEmpty();
        }
    }

    private void searchConversations() {
        // Searches private and group conversations, matching only the three message type
        // identifiers listed.
        RongIMClient.getInstance().searchConversations(keyword, new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP}, new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"}, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                mSearchConversationResultsList = searchConversationResults;
                // The adapter is refreshed, then the list or the empty view is chosen using the
                // new conversation count.
                mAdapter.notifyDataSetChanged();
                isShowEmpty();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

                // Even on failure, the empty-state check runs so that contact and group results
                // still decide what is shown.
                ToastUtil.showToast(mContext, "搜索失败");
                isShowEmpty();

            }
        });
    }

    /**
     * 列表中的点击详情事件
     */
    private View.OnClickListener selOneClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag tells a group from a user; any other tag, or none, is
            // ignored.
            Object obj = v.getTag();
            if (obj != null) {
                if (obj instanceof Group) {
                    hideInputMethod();
                    if (fromgreetincard) {
                        //传递数据给子界面
                        Intent intent = new Intent().setClass(SearchforGreetingCardActivity.this, GreetingCardActivity.class);
                        // The group itself is sent as the Parcelable "member" extra, together with
                        // a fixed page address under "weburl".
                        startActivity(intent.putExtra("member", (Parcelable) obj)
                                .putExtra("weburl", "https://web.cardapp.example/greetingCard/v1/#/gcardlist"));
                    } else {
                        Group group = (Group) obj;
                        Intent intent = new Intent();
                        // The caller receives the group under "selgroup" with RESULT_OK, and this
                        // screen closes.
                        intent.putExtra("selgroup", group);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (obj instanceof OneUser) {
                    hideInputMethod();

                    if (fromgreetincard) {
                        //传递数据给子界面
                        Intent intent = new Intent().setClass(SearchforGreetingCardActivity.this, GreetingCardActivity.class);
                        // Users are wrapped in SimpleUser before being passed, unlike groups,
                        // which are sent directly.
                        startActivity(intent.putExtra("member", new SimpleUser((OneUser) obj))
                                .putExtra("weburl", "https://web.cardapp.example/greetingCard/v1/#/gcardlist"));
                    } else {
                        OneUser mUser = (OneUser) obj;
                        Intent intent = new Intent();
                        // The caller receives the user under "seluser" with RESULT_OK.
                        intent.putExtra("seluser", mUser);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    };

    private void hideInputMethod() {
        // peekDecorView returns null when the window has no decor view yet, so the keyboard call
        // is skipped then.
        View v = getWindow().peekDecorView();
        if (null != v) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void finish() {
        // With the left-in flag, one animation call runs before super.finish and another after it;
        // without it, the default transition applies.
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
