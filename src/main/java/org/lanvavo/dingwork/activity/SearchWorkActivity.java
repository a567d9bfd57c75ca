/*
 * Searches the signed-in user's locally stored works, approvals, reports, notes, OKRs, votes and
 * announcements for a keyword and shows the matches in one list, newest first. Each edit of the
 * search field and each search or go IME action starts a SearchWorkListTask. Its background pass
 * queries the DB clients chosen by seatch_type, folds multi-person works into group maps and sorts
 * the merged list. onPostExecute puts the new list and maps into the activity fields on the UI
 * thread. searchpersion_done then builds the adapter on the first result and feeds later results
 * into it. Emptying the field clears the shown list instead of searching.
 */
package org.lanvavo.dingwork.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.SearchWorkListAdapter;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.VoteDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

/**
 * 工作项搜索
 */
public class SearchWorkActivity extends BaseActivity implements TextWatcher,
        TextView.OnEditorActionListener {
    /**
     * Search input; this activity serves as both its editor action listener and its text watcher.
     */
    private EditText exittxt;
    private ImageButton cancel_btn;
    private XtomListView mListView;
    private RefreshLoadmoreLayout layout;
    private TextView emptyview;
    private View emptyLayoutView;

    /**
     * Null until the first search finishes. It is created then and reused for every later result.
     */
    private SearchWorkListAdapter mAdapter;
    private int current_page = 0;
    /**
     * The list currently shown. Each task result replaces this field, and emptying the search
     * field clears it in place.
     */
    private ArrayList<WorkList> searchworklist = new ArrayList<WorkList>();
    private WorkDBClient mworklistClient;

    private String keyword;
    //搜索类型：0-全部，2-工作，6-审批，60-审批(日记)，7-日志，8-记事本，9-公告，11-OKR，12-投票
    private int seatch_type = 0;
    private boolean from_firstpage;
    //多人工作数据map,按multi_task_id分组
    private SparseArray<ArrayList<WorkList>> multi_works_map;
    //多人多工作数据map,工作发送中使用此map
    private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;
    private SimpleUser addclient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so any findViewById call made during that
        // call can find these views.
        setContentView(R.layout.activity_searchwork);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Hides the keyboard tied to the search field, then returns false to the base class
        // back-key handling.
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search and go IME actions start a search, and returning true consumes them.
        // Other actions return false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
            keyword = v.getText().toString();

            // For a keyword that isNull rejects, the keyboard is hidden and the field is cleared.
            // Clearing the field also fires afterTextChanged.
            if (isNull(keyword)) {
                mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
                exittxt.setText("");
                return true;
            }
            current_page = 0;
            searchpersion();
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    private void cancelsearch() {
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        exittxt.setText("");
        if (keyword != null) {
            keyword = null;
        }
    }


    private void searchpersion() {
        // Each call starts a new task with the current keyword as its parameter, so a later change
        // to the keyword field does not alter a query that is already running.
        new SearchWorkListTask().execute(keyword);

    }

    /**
     * Runs on the UI thread after each task. The first call sets up the adapter, empty view,
     * header and footer; later calls hand the new list and maps to the same adapter.
     */
    private void searchpersion_done() {
        emptyview.setText(R.string.nosearch_content);
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View header = mLayoutInflater.inflate(R.layout.listitem_dowork_empty2,
                null);
        if (mAdapter == null) {
            // The header is added before setAdapter, which older ListView versions require.
            mListView.addHeaderView(header);

            mAdapter = new SearchWorkListAdapter(mContext, searchworklist, multi_works_map, multi_sending_works_map, getLoginUser().getId());
            // The note name list from the application object is given to the adapter only once,
            // when the adapter is created.
            ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
            mAdapter.setnote_names(note_names);
            mListView.setAdapter(mAdapter);
            mListView.setEmptyView(emptyLayoutView);

            View footer = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
            mListView.addFooterView(footer);
        } else {
            // A new list object arrives with each result, so the adapter is given the new list and
            // maps before it is refreshed.
            mAdapter.setListData(searchworklist, multi_works_map, multi_sending_works_map);
            mAdapter.notifyDataSetChanged();
        }
        cancelProgressDialog();

    }

    private class SearchWorkListTask extends AsyncTask<String, Void, Void> {
        /**
         * Results held from doInBackground until onPostExecute. The two maps stay null when no
         * group was formed.
         */
        private ArrayList<WorkList> result_list;
        private SparseArray<ArrayList<WorkList>> result_works_map;
        private LongSparseArray<ArrayList<WorkList>> result_sending_map;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... stringkeys) {
            // This local variable shadows the activity's keyword field, so the query stays the
            // value passed to execute.
            String keyword = stringkeys[0];
            log_w("SearchWorkListTask  doInBackground");
            String loginuid = getLoginUser().getId();
            ArrayList<NoteInfo> searchworklist2;
            // A new list and new group maps are filled here and handed over on the UI thread, so
            // what the adapter holds is not changed off that thread.
            ArrayList<WorkList> searchworklist = new ArrayList<WorkList>();
            SparseArray<ArrayList<WorkList>> multi_works_map = null;
            LongSparseArray<ArrayList<WorkList>> multi_sending_works_map = null;

            if ((seatch_type == 0) || (seatch_type == 2)) {
                mworklistClient = WorkDBClient.get(mContext, loginuid);
                ArrayList<WorkList> allworklist = mworklistClient
                        .select_search_store(loginuid, keyword);
                if (allworklist != null && allworklist.size() > 0) {
                    for (WorkList worklist : allworklist) {
                        // Rows with a negative id take the sending path named in the comments
                        // below. Rows with more than one executor are grouped by
                        // local_create_time, and only the first row of each group goes into the
                        // list. For example, three rows sharing local_create_time T give the map
                        // entry T → [a, b, c] and the list [a].
                        if (worklist.id < 0) {
                            //发布工作，同时多人执行
                            if (worklist.multi_do_user_num > 1) {
                                //正在发送的逻辑
                                if (multi_sending_works_map == null) {
                                    // The map is created on the first such row, so the get that
                                    // follows finds nothing and that row always starts a new
                                    // group.
                                    multi_sending_works_map = new LongSparseArray<ArrayList<WorkList>>(3);
                                    ArrayList<WorkList> multi_sending_works_list = multi_sending_works_map.get(worklist.local_create_time);
                                    if (multi_sending_works_list == null) {
                                        multi_sending_works_list = new ArrayList<WorkList>();
                                        multi_sending_works_list.add(worklist);
                                        multi_sending_works_map.put(worklist.local_create_time, multi_sending_works_list);

                                        searchworklist.add(worklist);
                                    } else {
                                        multi_sending_works_list.add(worklist);
                                    }

                                } else {//已经有正在发送的多人工作
                                    ArrayList<WorkList> multi_sending_works_list = multi_sending_works_map.get(worklist.local_create_time);
                                    if (multi_sending_works_list == null) {
                                        multi_sending_works_list = new ArrayList<WorkList>();
                                        multi_sending_works_list.add(worklist);
                                        multi_sending_works_map.put(worklist.local_create_time, multi_sending_works_list);

                                        searchworklist.add(worklist);
                                    } else {
                                        multi_sending_works_list.add(worklist);
                                    }
                                }
                            } else {//单个发送的工作
                                searchworklist.add(worklist);
                            }

                        } else {
                            // For non-negative ids, a row whose id equals its multi_task_id, or
                            // whose multi_task_id is 0, stands alone in the list. A row pointing
                            // at another task with multi_do_user_num 0 is listed too.
                            if ((worklist.id == worklist.multi_task_id) || (worklist.multi_task_id == 0)) {
                                searchworklist.add(worklist);

                            } else {
                                if (worklist.multi_do_user_num == 0) {
                                    searchworklist.add(worklist);
                                    continue;
                                } else {
                                    // Rows of a multi-person task posted by the signed-in user go
                                    // only into multi_works_map under multi_task_id and are hidden
                                    // from the list. Rows seen as an executor are listed one by
                                    // one.
                                    if (worklist.post_uid.equals(loginuid)) {//发布人
                                        if (multi_works_map == null) {
                                            multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
                                            ArrayList<WorkList> multi_works_list = multi_works_map.get(worklist.multi_task_id);
                                            if (multi_works_list == null) {
                                                multi_works_list = new ArrayList<WorkList>();
                                                multi_works_list.add(worklist);
                                                multi_works_map.put(worklist.multi_task_id, multi_works_list);
                                            } else {
                                                multi_works_list.add(worklist);
                                            }
                                        } else {
                                            ArrayList<WorkList> multi_works_list = multi_works_map.get(worklist.multi_task_id);
                                            if (multi_works_list == null) {
                                                multi_works_list = new ArrayList<WorkList>();
                                                multi_works_list.add(worklist);
                                                multi_works_map.put(worklist.multi_task_id, multi_works_list);
                                            } else {
                                                multi_works_list.add(worklist);
                                            }
                                        }
                                    } else {//执行人
                                        searchworklist.add(worklist);
                                    }
                                }
                            }
                        }
                    }
                }
                // Attaches each group's parent row: for every key, the first listed row whose id
                // equals that key is appended to the end of its group. For example, a listed
                // parent with id 50 and multi_task_id 50, plus children 51 and 52 posted by the
                // user, gives 50 → [51, 52, 50]. A group whose parent is not in the list keeps
                // only its children.
                int multi_works_task_mapsize = 0;
                if (multi_works_map != null) {
                    multi_works_task_mapsize = multi_works_map.size();
                }
                if (multi_works_task_mapsize > 0) {
                    int multi_works_task_mapkey;
                    for (int keyindex = 0; keyindex < multi_works_task_mapsize; keyindex++) {
                        multi_works_task_mapkey = multi_works_map.keyAt(keyindex);
                        for (WorkList work : searchworklist) {
                            if (work.id == multi_works_task_mapkey) {
                                ArrayList<WorkList> works_list = multi_works_map.get(multi_works_task_mapkey);
                                works_list.add(work);
                                break;
                            }
                        }
                    }
                }
            }
            // Approvals are searched for types 0, 6 and 60. With type 60, each converted row gets
            // is_diary set to "1".
            if ((seatch_type == 0) || (seatch_type == 6) || (seatch_type == 60)) {
                boolean is_diary = false;
                ApproveDBClient mapproveclient = ApproveDBClient.get(mContext, loginuid);
                boolean search_diary = (seatch_type == 60);
                if (search_diary) {
                    is_diary = true;
                }
                ArrayList<Approve> allapproves = mapproveclient.select_search(loginuid, keyword, 2);

                if (allapproves != null && allapproves.size() > 0) {
                    for (Approve approve : allapproves) {
                        WorkList work = new WorkList(approve);
                        if (is_diary) {
                            work.is_diary = "1";
                        }
                        if (searchworklist == null) {
                            searchworklist = new ArrayList<WorkList>();
                        }
                        searchworklist.add(work);
                    }
                }
            }
            if ((seatch_type == 0) || (seatch_type == 7)) {
                // Reports, like votes below, are read through mappContext rather than mContext.
                ReportDBClient mreportclient = ReportDBClient.get(mappContext, loginuid);
                ArrayList<Report> allreports = mreportclient.select_search(loginuid, keyword);

                if (allreports != null && allreports.size() > 0) {
                    for (Report reports : allreports) {
                        WorkList work = new WorkList(reports);

                        if (searchworklist == null) {
                            searchworklist = new ArrayList<WorkList>();
                        }
                        searchworklist.add(work);
                    }
                }
            }
            if ((seatch_type == 0) || (seatch_type == 8)) {
                NoteDBClient mclient = NoteDBClient.get(mContext, loginuid);
                searchworklist2 = mclient.select_search(loginuid, keyword);

                if (searchworklist2 != null && searchworklist2.size() > 0) {
                    for (NoteInfo note : searchworklist2) {
                        // Notes are checked again after clearAttachmentsNoteContent. A note stays
                        // only when its cleaned content or its title contains the keyword, using
                        // case-sensitive String.contains. A note that matched only in text this
                        // call removes is dropped.
                        String note_content = NoteAttachmentUtils.clearAttachmentsNoteContent(note.getContent());
                        if (!note_content.contains(keyword)) {
                            if (note.getTitle() == null || !note.getTitle().contains(keyword)) {
                                continue;
                            }
                        }
                        WorkList work = new WorkList(note);

                        if (searchworklist == null) {
                            searchworklist = new ArrayList<WorkList>();
                        }
                        searchworklist.add(work);
                    }
                }
            }
            if ((seatch_type == 0) || (seatch_type == 11)) {//okr
                OKRDBClient mclient = OKRDBClient.get(mContext, loginuid);
                ArrayList<OKRInfo> gonggaos = mclient.select_search(loginuid, keyword);

                if (gonggaos != null && gonggaos.size() > 0) {
                    for (OKRInfo gonggao : gonggaos) {
                        // OKRs are kept only when the objective contains the keyword; other fields
                        // that the DB query may have matched do not count here.
                        if (!gonggao.getObjective().contains(keyword)) {
                            continue;
                        }
                        WorkList work = new WorkList(gonggao);
                        if (searchworklist == null) {
                            searchworklist = new ArrayList<WorkList>();
                        }
                        searchworklist.add(work);
                    }
                }
            }
            if ((seatch_type == 0) || (seatch_type == 12)) {//投票
                VoteDBClient mclient = VoteDBClient.get(mappContext, loginuid);
                ArrayList<WorkList> gonggaos = mclient.select_search(loginuid, keyword);

                if (gonggaos != null && gonggaos.size() > 0) {
                    // Votes are added as the DB client returns them, with no extra keyword check.
                    for (WorkList work : gonggaos) {
                        if (searchworklist == null) {
                            searchworklist = new ArrayList<WorkList>();
                        }
                        searchworklist.add(work);
                    }
                }
            }
            if ((seatch_type == 0) || (seatch_type == 9)) {//公告
                GongGaoDBClient mclient = GongGaoDBClient.get(mContext, loginuid);
                ArrayList<WorkList> gonggaos = mclient.select_search(loginuid, keyword);

                if (gonggaos != null && gonggaos.size() > 0) {
                    if (searchworklist == null) {
                        searchworklist = new ArrayList<WorkList>();
                    }
                    // Announcements are added in one step, again with no extra keyword check.
                    searchworklist.addAll(gonggaos);
                }
            }

            if (searchworklist != null && searchworklist.size() > 0) {
                // The merged list is sorted once, after every source is added, so items from
                // different sources interleave by time.
                Collections.sort(searchworklist, comparator);
            }
            result_list = searchworklist;
            result_works_map = multi_works_map;
            result_sending_map = multi_sending_works_map;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread: the fields are replaced, not edited, and then the list view
            // is refreshed with them.
            searchworklist = result_list;
            multi_works_map = result_works_map;
            multi_sending_works_map = result_sending_map;
            searchpersion_done();
        }

        // 按时间倒序，记事本(category 8)用deal_time，其余用create_time
        private Comparator<WorkList> comparator = new Comparator<WorkList>() {
            // Orders rows newest first by comparing time strings as text. Category "8" rows use
            // deal_time and all others use create_time, and a value that isNull rejects counts as
            // "0". For example, with o1 at "200" and o2 at "100", time2.compareTo(time1) is
            // negative, so it returns -1 and the "200" row comes first. Because the comparison is
            // by text, values of the same length order the same as their numbers.
            public int compare(WorkList o1, WorkList o2) {
                String time1 = "0";
                if ("8".equals(o1.category)) {
                    time1 = isNull(o1.deal_time) ? "0" : o1.deal_time;
                } else {
                    time1 = isNull(o1.create_time) ? "0" : o1.create_time;
                }
                String time2 = "0";
                if ("8".equals(o2.category)) {
                    time2 = isNull(o2.deal_time) ? "0" : o2.deal_time;
                } else {
                    time2 = isNull(o2.create_time) ? "0" : o2.create_time;
                }
                if (time2.compareTo(time1) > 0) {
                    return 1;
                } else if (time2.compareTo(time1) == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        };

    }

    @Override
    protected void findView() {
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        mListView = (XtomListView) findViewById(R.id.listview);

        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras() {
        // seatch_type chooses which sources the task queries. A missing extra gives 0, which
        // searches every source.
        seatch_type = mIntent.getIntExtra("seatch_type", 0);
        from_firstpage = mIntent.getBooleanExtra("from_firstpage", false);
    }

    @Override
    protected void setListener() {
        // Refresh and load-more are turned off; the list changes only when a search finishes or
        // the field is emptied.
        layout.setLoadmoreable(false);
        layout.setRefreshable(false);
        mListView.init();
        exittxt.setOnEditorActionListener(this);
        exittxt.addTextChangedListener(this);
        exittxt.setHint("输入工作内容/审批编号搜索");
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the screen closes so it does not stay up over the
                // previous screen.
                mInputMethodManager.hideSoftInputFromWindow(
                        exittxt.getWindowToken(), 0);
                finish();
            }
        });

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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so each typed character starts a new search. Text that isNull
        // rejects instead clears the current list in place and refreshes the adapter if one
        // exists, without starting a task.
        keyword = s.toString();
        if (isNull(keyword)) {
            if (searchworklist != null) {
                searchworklist.clear();
            }
            if (mAdapter != null) {
                mAdapter.setListData(searchworklist, multi_works_map, multi_sending_works_map);
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        searchpersion();

    }

    @Override
    public void finish() {
        super.finish();
    }
}
