/*
 * Searches local contacts and the user's joined groups for a typed keyword and shows both in one
 * list. onCreate loads the joined groups once into myallgroupList. Each text change, and each
 * search or go key, stores the keyword in the shared field and starts a LoadDBTask. The task
 * queries two user tables, merges them by uid and filters the cached groups off the UI thread.
 * onPostExecute drops results whose keyword no longer matches the current one; otherwise it
 * replaces userlists and grouplists, and fill_list sorts the groups and hands both lists to a
 * single SearchListAdapter.
 */
package org.lanvavo.dingwork.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.SearchListAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchLxFragment extends BaseFragment implements OnEditorActionListener {
    private SearchListAdapter mAdapter;
    private int current_page = 0;
    private ArrayList<Group> grouplists = new ArrayList<Group>();
    private ArrayList<OneUser> userlists = new ArrayList<OneUser>();
    private AlertDialog dlg;
    private String keyword, myuid;
    private boolean isLeftin = false;
    protected InputMethodManager mInputMethodManager;
    private EditText edittxt;
    private RefreshLoadmoreLayout layout;
    private XtomListView mListView;
    private TextView emptyview;
    private AllUserDBClient mClient;
    private GroupListDBClient mGroupClient;
    private PersionDBClient mpersionClient;
    private ProgressBar progressBar;
    private OneUser addclient;
    private View infolay;
    private ArrayList<Group> myallgroupList;
    private ImageButton cancel_txt;
    private View search_backlay;
    private View.OnClickListener searchBackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and edittxt is dereferenced a few lines below,
        // so it must already be bound when super.onCreate returns.
        setContentView(R.layout.frag_search_lx);
        super.onCreate(savedInstanceState);

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        myuid = this.getUser().getId();
        mClient = AllUserDBClient.get(mappContext, myuid);
        mGroupClient = GroupListDBClient.get(mappContext);
        mpersionClient = PersionDBClient.get(mappContext);
        // Focus and the soft keyboard are posted 100 ms later through the view's queue, so they
        // run after the current pass of the main thread rather than during onCreate.
        edittxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                edittxt.requestFocus();
                mInputMethodManager.showSoftInput(edittxt, 0);
            }
        }, 100);
        // Groups are read synchronously here and cached in myallgroupList, which is the only group
        // source the search filters. Groups joined after this point do not appear until the
        // fragment is created again.
        ArrayList<Group> groups = mGroupClient.select(getUser().getId());
        myallgroupList = mClient.getJoinedGroups(getUser().getId(), groups);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search and go actions are consumed; any other action returns false so the
        // default editor handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO) {
            keyword = v.getText().toString();
            // An empty keyword clears the field instead of searching. setText("") fires the
            // TextWatcher, whose empty branch empties the lists and hides the result panel.
            if (isNull(keyword)) {
                mInputMethodManager.hideSoftInputFromWindow(edittxt.getWindowToken(), 0);
                edittxt.setText("");
                return true;
            }
            current_page = 0;// 重置当前页数
            progressBar.setVisibility(View.VISIBLE);
            // The watcher has usually started a task for this same text already. Both tasks carry
            // the same keyword, so each passes the staleness check in onPostExecute and each
            // refreshes the list.
            getDBList();
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    protected void findView() {
        edittxt = (EditText) rootView.findViewById(R.id.exittxt);
        cancel_txt = (ImageButton) rootView.findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        mListView = (XtomListView) rootView.findViewById(R.id.listview);
        emptyview = (TextView) rootView.findViewById(R.id.emptyview);
        mListView.setEmptyView(emptyview);
        infolay = rootView.findViewById(R.id.infolay);
        search_backlay = rootView.findViewById(R.id.search_backlay);
    }

    @Override
    protected void setListener() {
        cancel_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Refresh does nothing, and load-more only advances current_page. Load-more is also
        // switched off on both the layout and the list further down.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout xtomCardRefreshLoadmoreLayout) {
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomCardRefreshLoadmoreLayout) {
                current_page++;
            }
        });
        layout.setLoadmoreable(false);
        mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
            @Override
            public void onStartLoadmore() {
                current_page++;
            }
        });
        layout.setRefreshable(false);
        edittxt.setOnEditorActionListener(this);
        edittxt.setHint("搜索");
        mListView.init();
        mListView.setLoadmoreable(false);
        edittxt.addTextChangedListener(watcher);
        // searchBackListener is read once, at this point. setSearchBackListener therefore has to
        // be called before setListener runs, and a later call does not re-register the click.
        search_backlay.setOnClickListener(searchBackListener);
    }

    public void setSearchBackListener(View.OnClickListener searchBackListener) {
        this.searchBackListener = searchBackListener;
    }

    /**
     * Sorts by group_type in descending order, so types 0, 2, 1 end up as 2, 1, 0.
     * Collections.sort is stable, so groups with equal types keep the order in which the filter
     * added them.
     */
    private Comparator<Group> comparator_group = new Comparator<Group>() {
        @Override
        public int compare(Group group1, Group group2) {
            if (group1.getGroup_type() < group2.getGroup_type()) {
                return 1;
            } else if (group1.getGroup_type() == group2.getGroup_type()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * The first call builds the adapter around the current list objects. Each task supplies fresh
     * list objects, so later calls pass the new references through the setters before notifying.
     */
    private void fill_list() {
        if (grouplists != null && !grouplists.isEmpty()) {
            Collections.sort(grouplists, comparator_group);
        }
        infolay.setVisibility(View.VISIBLE);
        layout.refreshSuccess();
        progressBar.setVisibility(View.GONE);
        if (mAdapter == null) {
            mAdapter = new SearchListAdapter(getActivity(), userlists, grouplists, mListView);
            mAdapter.setSearchStr(keyword);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setSearchStr(keyword);
            mAdapter.setgroupList(grouplists);
            mAdapter.setList(userlists);
            mAdapter.notifyDataSetChanged();
        }

        int user_count = 0, group_count = 0;

        if (userlists != null) {
            user_count = userlists.size();
        }
        if (grouplists != null) {
            group_count = grouplists.size();
        }
    }

    private void getDBList() {
        new LoadDBTask().execute(keyword);
    }

    private void getDBList_done() {
        fill_list();
    }

    /**
     * Each execution records its own keyword and results in these fields. They are written in
     * doInBackground and read in onPostExecute on the main thread, so the fragment's lists are
     * never touched from the worker thread.
     */
    private class LoadDBTask extends AsyncTask<String, Void, Void> {
        private String taskKeyword;
        private ArrayList<OneUser> resultUsers;
        private ArrayList<Group> resultGroups;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... keywords) {
            String keyword = keywords[0];
            taskKeyword = keyword;
            // These locals shadow the fragment's userlists and grouplists fields, so the lists the
            // adapter currently shows stay unchanged while the query runs.
            ArrayList<OneUser> userlists = mClient.select(myuid, keyword);
            ArrayList<OneUser> persionlist = mpersionClient.select_search(keyword, myuid);
            int nlistSize = userlists != null ? userlists.size() : 0;
            int nissize = persionlist != null ? persionlist.size() : 0;
            // Entries from mpersionClient take priority. An entry whose uid matches is written
            // over that user's slot, and any other entry is appended. For example, users [A, B]
            // and persion entries [B', C] give [A, B', C]. j ends at the index of the match.
            if (nlistSize > 0 && nissize > 0) {
                for (OneUser one : persionlist) {
                    int j = 0;
                    boolean ishave = false;
                    for (OneUser oneitem : userlists) {
                        if (oneitem.getUid().equals(one.getUid())) {
                            ishave = true;
                            break;
                        }
                        j++;
                    }
                    if (ishave) {
                        userlists.set(j, one);
                    } else {
                        userlists.add(one);
                    }
                }
            } else {
                // When only one source has rows, the persion rows are used if present. Otherwise
                // the result stays whatever mClient.select returned, which may be empty or null.
                if (nissize > 0) {
                    userlists = persionlist;
                }
            }
            ArrayList<Group> grouplists = new ArrayList<Group>();
            if (myallgroupList != null && myallgroupList.size() > 0) {
                for (Group group : myallgroupList) {
                    // The match is a case-sensitive substring test on the nickname. The short name
                    // is checked only when the nickname misses and the short name is non-empty, so
                    // a group is added at most once.
                    if (group.getNickname().contains(keyword)) {
                        grouplists.add(group);
                    } else {
                        if (!isNull(group.getShort_name())
                                && group.getShort_name().contains(keyword)) {
                            grouplists.add(group);
                        }
                    }
                }
            }
            resultUsers = userlists;
            resultGroups = grouplists;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Results are applied only if the field keyword still equals the text this task
            // searched for. A slower task for an older keystroke is dropped, so it cannot
            // overwrite newer results.
            if (taskKeyword == null || !taskKeyword.equals(keyword)) {
                return;
            }
            userlists = resultUsers;
            grouplists = resultGroups;
            SearchLxFragment.this.getDBList_done();
        }
    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }

    @Override
    public void callBackForServerSucess(final HttpRequest request,
                                        BaseResult result_old) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request,
                                        BaseResult result_old) {
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            log_w("afterTextChanged   --");
            // This runs on every edit, so typing "abc" starts three tasks. Only the ones whose
            // keyword equals the final text pass the check in onPostExecute.
            keyword = s.toString();
            if (isNull(keyword)) {
                // The lists are emptied in place rather than replaced, and are then passed to the
                // adapter again. The adapter therefore shows nothing, whether or not it already
                // held these objects.
                if (grouplists != null) {
                    grouplists.clear();
                }
                if (userlists != null) {
                    userlists.clear();
                }
                if (mAdapter == null) {
                    mAdapter = new SearchListAdapter(getActivity(), userlists, grouplists, mListView);
                    mListView.setAdapter(mAdapter);
                } else {
                    // Passing null clears the search string, so the adapter is no longer tied to
                    // the previous keyword.
                    mAdapter.setSearchStr(null);
                    mAdapter.setgroupList(grouplists);
                    mAdapter.setList(userlists);
                    mAdapter.notifyDataSetChanged();
                }
                infolay.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                return;
            }
            // current_page is reset before each new search, matching the search-key path.
            current_page = 0;// 重置当前页数
            getDBList();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    };
}
