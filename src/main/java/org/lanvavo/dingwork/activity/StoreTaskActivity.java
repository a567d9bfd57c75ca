/*
 * Shows the current user's tasks, as returned by select_for_store, in one chronological list, with
 * tasks that belong to a multi-person task folded into a single row whose members are kept in side
 * maps. A background AsyncTask reads the tasks from the local database, works out a sort_time for
 * each, then sorts and groups them into allworkinfos plus the two group maps. onPostExecute then
 * passes these to the adapter through filllistdate on the main thread. Local broadcasts registered
 * in onCreate either start a full reload or patch allworkinfos and the maps in place before
 * calling filllistdate again. The month label above the list follows the first visible row as the
 * user scrolls.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.StoreTaskRecyclerAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class StoreTaskActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back, right;
    private TextView title, monthinfo, emptyview;

    /**
     * Set true when the adapter is first attached, so that the next onScrolled call returns
     * without changing the month label; that call clears it again.
     */
    private boolean firstsetmonth = false;
    private View emptyLayoutView;
    private View search_lay;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    private StoreTaskRecyclerAdapter mAdapter;
    // 任务
    private SparseArray<ArrayList<WorkList>> multi_works_map; //key 是multi_task_id
    private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map; //key 是local_create_time
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    /**
     * Today's date followed by " 00:00:00", set once in onCreate; the comparator measures start
     * times against it and prefixes it to some deal times.
     */
    private String nowdatastr;
    /**
     * Rows of the list in display order, also passed to the adapter; rebuilt by the load task, set
     * to null when the database returns no tasks, and patched in place by handleEvent.
     */
    private ArrayList<WorkList> allworkinfos;
    /**
     * Index in allworkinfos of the first row dated today or later, used to scroll the list and to
     * pick the first month label.
     */
    private int today_index;
    /**
     * Read once from the application context in onCreate and given to the adapter when it is
     * created.
     */
    private ArrayList<NoteName> note_names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mRecyclerView, used a few lines down, is assigned only in findView, so this order relies
        // on super.onCreate having run findView against the layout set here.
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);
        // Five actions share one receiver, all of them go to handleEvent, and the receiver is
        // unregistered in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.dingwork.newworksend");
        mFilter.addAction("org.lanvavo.dingwork.work.change");
        mFilter.addAction("org.lanvavo.dingwork.work.send.sucess");
        mFilter.addAction("org.lanvavo.dingwork.work.send.fail");
        mFilter.addAction("org.lanvavo.dingwork.easemob.newtask");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }

        };
        // 获取实例
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        note_names = getApplicationContext().getnote_names();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // Midnight of today as a full date-time string, the reference the comparator uses to
        // decide which time each task sorts by.
        nowdatastr = BaseUtil.getnowdaystr() + " 00:00:00";
        // The list stays empty until this first load finishes; the same task is started again by
        // the delete and new-task broadcasts.
        new LoadWorkListTask().execute();
    }

    private class LoadWorkListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String myid = getCurrentUser().getId();
            // Runs off the main thread; the result is grouped here and views are only touched in
            // onPostExecute.
            ArrayList<WorkList> allworks = WorkDBClient.get(mappContext, myid).select_for_store(myid);
            // 根据开始时间、处理时间、归档时间选出用于排序展示的时间
            if (null != allworks && allworks.size() > 0) {
                // The first sort orders everything by sort_time before grouping, so the first
                // member stored in each group is its earliest one.
                Collections.sort(allworks, comparator);
                // unshowworks collects the works that become list rows; a work that goes only into
                // a group map gets no row of its own.
                ArrayList<WorkList> unshowworks = new ArrayList<>();
                // Groups from an earlier load are dropped before regrouping.
                if (null != multi_works_map) {
                    multi_works_map.clear();
                }
                if (null != multi_sending_works_map) {
                    multi_sending_works_map.clear();
                }
                // 这里要根据任务单独分组
                for (WorkList onework : allworks) {
                    // 发送中的任务（本地id为负），多人任务按本地创建时间分组
                    if (onework.id < 0) {
                        // A single-person sending work becomes its own row; for a multi-person
                        // one, the first work with a given local_create_time becomes the row and
                        // later works with the same time are only added to that group.
                        if (onework.multi_do_user_num <= 1) {
                            unshowworks.add(onework);
                        } else {
                            if (null == multi_sending_works_map) {
                                multi_sending_works_map = new LongSparseArray<>(3);
                            }
                            ArrayList<WorkList> _temp = multi_sending_works_map.get(onework.local_create_time);
                            if (null == _temp) {
                                ArrayList<WorkList> _alltaskworks = new ArrayList<>();
                                _alltaskworks.add(onework);
                                multi_sending_works_map.put(onework.local_create_time, _alltaskworks);
                                unshowworks.add(onework);
                            } else {
                                _temp.add(onework);
                            }
                        }
                        // Sending works skip the main-task checks below.
                        continue;
                    }
                    // 如果是多人任务，只显示主任务，子任务按主任务id分组，非多人任务按单独添加到列表（必须是别人的）
                    if (onework.id != onework.multi_task_id && onework.multi_task_id != 0) {
                        // A work counts as a subtask when its multi_task_id is set and differs
                        // from its own id. It still gets its own row when multi_do_user_num is 0
                        // or when someone else posted it; only the current user's own subtasks are
                        // folded into multi_works_map.
                        if (onework.multi_do_user_num == 0) {
                            unshowworks.add(onework);
                        } else if (!onework.post_uid.equals(myid)) {
                            unshowworks.add(onework);
                        } else {
                            if (null == multi_works_map) {
                                multi_works_map = new SparseArray<>(3);
                            }
                            ArrayList<WorkList> _temp = multi_works_map.get(onework.multi_task_id);
                            if (null == _temp) {
                                ArrayList<WorkList> _alltaskworks = new ArrayList<>();
                                _alltaskworks.add(onework);
                                multi_works_map.put(onework.multi_task_id, _alltaskworks);
                            } else {
                                _temp.add(onework);
                            }
                        }
                    } else {
                        // Main tasks (id equal to multi_task_id) and works with multi_task_id 0
                        // always become rows.
                        unshowworks.add(onework);
                    }
                }
                int start_index = 0;
                int multi_size = 0;
                if (null != multi_works_map) {
                    multi_size = multi_works_map.size();
                }
                boolean needreorder = false;
                // For each group the main task whose id equals the key is searched for among the
                // rows; if found, it is appended to the group after its subtasks. If not, the
                // group's first subtask is added as the row instead, which can break the order, so
                // a re-sort is flagged. For example, subtasks 11 and 12 of task 10 with no row for
                // 10 give a row for 11 and group 10 = [11, 12].
                if (multi_size > 0) {
                    for (int index = start_index; index < multi_size; index++) {
                        int task_id = multi_works_map.keyAt(index);
                        boolean shouldadd = false;
                        for (WorkList _work : unshowworks) {
                            if (_work.id == task_id) {
                                ArrayList<WorkList> _task_works = multi_works_map.get(task_id);
                                _task_works.add(_work);
                                shouldadd = true;
                                break;
                            }
                        }
                        if (!shouldadd) {
                            WorkList _first_task_work = multi_works_map.get(task_id).get(0);
                            unshowworks.add(_first_task_work);
                            needreorder = true;
                        }
                    }
                }
                if (needreorder) {
                    Collections.sort(unshowworks, comparator);
                }
                // Builds allworkinfos from the rows.
                resortworks(unshowworks);
                // 减少内存占用
                unshowworks.clear();
                // 第一个今天
                int size = allworkinfos.size();
                String nowstr = BaseUtil.getnowdaystr();
                int today_end_index = size - 1;
                for (; today_end_index >= 0; today_end_index--) {
                    String sort_time = allworkinfos.get(today_end_index).sort_time;
                    if (BaseUtil.compare_str(sort_time, nowstr, 10) >= 0) {

                    } else {
                        break;
                    }
                }
                today_index = today_end_index;
                if (today_index < (size - 1)) {
                    today_index += 1;
                }
            } else {
                // With no tasks, allworkinfos becomes null and filllistdate treats the list as
                // empty.
                allworkinfos = null;
            }
            return null;
        }

        /**
         * Computes sort_time for both arguments on every call, then orders by it as plain strings,
         * earliest first. A task starting on a day after today sorts by start_time. An unfiled
         * task sorts by deal_time if that falls on today, and otherwise by today's midnight string
         * followed by deal_time. A filed task sorts by filed_time. A null result falls back to
         * deal_time, and if either is still null the pair compares equal.
         */
        private Comparator<WorkList> comparator = new Comparator<WorkList>() {

            @Override
            public int compare(WorkList w1, WorkList w2) {
                if (BaseUtil.compare_str(w1.start_time, nowdatastr, 10) > 0) {
                    w1.sort_time = w1.start_time;
                } else if (w1.is_filed == 0) {
                    // When the deal date is not today, the concatenated string starts with today's
                    // date, so later date comparisons place this task under today.
                    if (BaseUtil.equal_str(nowdatastr, w1.deal_time, 10))
                        w1.sort_time = w1.deal_time;
                    else
                        w1.sort_time = nowdatastr + w1.deal_time;
                } else {
                    // 归档任务用归档时间
                    w1.sort_time = w1.filed_time;
                }
                if (BaseUtil.compare_str(w2.start_time, nowdatastr, 10) > 0) {
                    w2.sort_time = w2.start_time;
                } else if (w2.is_filed == 0) {
                    if (BaseUtil.equal_str(nowdatastr, w2.deal_time, 10))
                        w2.sort_time = w2.deal_time;
                    else
                        w2.sort_time = nowdatastr + w2.deal_time;
                } else {
                    // 归档任务用归档时间
                    w2.sort_time = w2.filed_time;
                }
                if (null == w1.sort_time)
                    w1.sort_time = w1.deal_time;
                if (null == w2.sort_time)
                    w2.sort_time = w2.deal_time;
                if (null != w2.sort_time && null != w1.sort_time) {
                    if (w2.sort_time.compareTo(w1.sort_time) > 0) {
                        return -1;
                    } else if (w2.sort_time.compareTo(w1.sort_time) == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                return 0;
            }
        };

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, which is where the adapter and views may be changed.
            filllistdate();
        }

        // 同一天的任务倒序排列
        private void resortworks(ArrayList<WorkList> worklist) {
            // Expects worklist sorted ascending by sort_time. Consecutive works with the same date
            // form a run, and each run is reversed and appended, so days stay ascending while
            // works within a day run latest first. For example A (day 1, 08:00), B (day 1, 09:00),
            // C (day 2) become B, A, C.
            if (null == worklist || worklist.size() == 0) {
                return;
            }
            // A new list is built, so the list the adapter holds is not changed here; the new one
            // is handed to the adapter on the main thread. An empty input returns before this and
            // leaves allworkinfos as it was.
            allworkinfos = new ArrayList<>();

            int size = worklist.size();

            ArrayList<WorkList> _temp = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                WorkList current = worklist.get(index);
                if (index == 0) {
                    _temp.add(current);
                } else {
                    WorkList before = worklist.get(index - 1);
                    if (BaseUtil.equal_str(current.sort_time, before.sort_time, 10)) {
                        _temp.add(current);
                    } else {
                        if (_temp.size() > 1) {
                            Collections.reverse(_temp);
                        }
                        allworkinfos.addAll(_temp);
                        _temp.clear();
                        _temp.add(current);
                    }
                }
                // The last run has no later work with a different date to flush it, so it is
                // appended at the final index; with one work, index 0 is both first and last.
                if (index == size - 1) {
                    if (_temp.size() > 1) {
                        Collections.reverse(_temp);
                    }
                    allworkinfos.addAll(_temp);
                }
            }
        }

    };

    /**
     * Receives the local broadcasts registered in onCreate on the main thread. Delete and new-task
     * events reload everything, while a newly sent work or a changed field is patched into the
     * current rows and maps, followed by a refresh.
     */
    private void handleEvent(Intent intent) {

        String action = intent.getAction();
        if ("org.lanvavo.dingwork.newworksend".equals(action)) {
            ArrayList<WorkList> sendworks = intent.getParcelableArrayListExtra("sendwork");
            if (null != sendworks && sendworks.size() > 0) {

                // Only works whose category is "2" are inserted, and other categories are ignored
                // by this list. The first work in the extra becomes the row, and its sort_time is
                // its start_time.
                if("2".equals(sendworks.get(0).category)){
                    WorkList worklist = sendworks.get(0);
                    worklist.sort_time = worklist.start_time;
                    if (null == allworkinfos) {
                        allworkinfos = new ArrayList<>();
                    }
                    // Scans back from the end for the last row whose sort_time is smaller than the
                    // new start_time and inserts just after it; if none is smaller, i ends at -1
                    // and the work goes first. With row times [t1, t3] and start t2, the scan
                    // stops at t1 and the work lands at index 1.
                    int i = allworkinfos.size()-1;
                    for(;i>=0;i--){
                        WorkList neworkList = allworkinfos.get(i);
                       if(worklist.start_time.compareTo(neworkList.sort_time)>0){
                           break;
                       }
                    }
                    int addindex = i+1;
                    if(addindex>=allworkinfos.size()){

                        allworkinfos.add(worklist);
                    }else {
                        allworkinfos.add(addindex,worklist);
                    }
                    // Several works mean a multi-person task: the whole extra list becomes the
                    // group, keyed by the first work's id when positive and otherwise by its
                    // local_create_time, the same two kinds of key the load task uses.
                    if(sendworks.size()>1){
                        if(worklist.id>0){
                            if(null==multi_works_map){
                                multi_works_map = new SparseArray<>(3);
                            }
                            multi_works_map.put(worklist.id,sendworks);
                        }else {
                            if(null==multi_sending_works_map){
                                multi_sending_works_map = new LongSparseArray<>(3);
                            }
                            multi_sending_works_map.put(worklist.local_create_time,sendworks);
                        }

                    }
                    filllistdate();
                }

            }
        } else if ("org.lanvavo.dingwork.work.change".equals(action)) {
            // 改变的任务
            String changedwork_id = intent.getStringExtra("changedwork_id");
            String multi_task_id = intent.getStringExtra("multi_task_id");
            String deal_time = intent.getStringExtra("deal_time");
            String create_time = intent.getStringExtra("create_time");

            boolean finish = intent.getBooleanExtra("finish", false);
            boolean delete = intent.getBooleanExtra("delete", false);
            String ignore = intent.getStringExtra("ignore");
            String task_status = intent.getStringExtra("task_status");
            String workcontent = intent.getStringExtra("workcontent");
            String end_time = intent.getStringExtra("end_time");
            String remind_time = intent.getStringExtra("remind_time");
            String repeat_name = intent.getStringExtra("repeat_name");
            // A deletion is not patched in place; the whole list is reloaded from the database.
            if (delete) {
                new LoadWorkListTask().execute();
                return;
            }
            if (!isNull(changedwork_id)) {

                // A non-numeric changedwork_id throws NumberFormatException here.
                int work_id = Integer.parseInt(changedwork_id);
                int index = 0;
                WorkList existwork = null;
                boolean find = false;
                // The changed work is looked for first among the rows, then among the members of
                // every multi-person group, since a folded subtask has no row.
                if (null != allworkinfos && allworkinfos.size() > 0) {
                    for (WorkList _work_ : allworkinfos) {
                        if (_work_.id == work_id) {
                            existwork = _work_;
                            find = true;
                            break;
                        }
                        index++;
                    }
                }
                if (find) {
                    existwork = allworkinfos.get(index);
                } else {
                    if (null != multi_works_map && multi_works_map.size() > 0) {
                        int size = multi_works_map.size();
                        for (int i = 0; i < size; i++) {
                            int key = multi_works_map.keyAt(i);
                            ArrayList<WorkList> somework = multi_works_map.get(key);
                            for (WorkList _work_ : somework) {
                                if (_work_.id == work_id) {
                                    existwork = _work_;
                                    break;
                                }
                            }
                        }
                    }
                }
                // 有可能存在在多人任务的子任务中
                if (existwork != null) {
                    // deal_time is applied whenever it is present, even when empty, while the text
                    // fields below are applied only when isNull is false for them.
                    if (null != deal_time) {
                        existwork.deal_time = deal_time;
                    }
                    // Finishing sets task_status to "9" and, when a deal_time came with it,
                    // finish_time; a task_status extra handled below is applied afterwards and
                    // replaces the "9".
                    if (finish) {
                        existwork.task_status = "9";
                        if (deal_time != null)
                            existwork.finish_time = deal_time;
                    }
                    if (delete) {
                        existwork.is_delete = "1";
                    }
                    if (!isNull(workcontent)) {
                        existwork.content = workcontent;
                    }
                    if (!isNull(ignore)) {
                        existwork.is_ignore = ignore;
                    }
                    if (!isNull(task_status)) {
                        existwork.task_status = task_status;
                    }
                    if (!isNull(end_time)) {
                        existwork.end_time = end_time;
                    }
                    // 有闹钟
                    if (!isNull(remind_time)) {
                        existwork.remind_time = remind_time;
                    }
                    if (!isNull(repeat_name)) {
                        existwork.repeat_name = repeat_name;
                    }

                    // The changed object is the one held in the rows or groups, so a refresh shows
                    // the new values; the row keeps its place in the list.
                    filllistdate();
                }
            }
        } else if ("org.lanvavo.dingwork.work.send.sucess".equals(action)) {
            ArrayList<WorkList> sucessworks = intent.getParcelableArrayListExtra("changedworks");
        } else if ("org.lanvavo.dingwork.easemob.newtask".equals(action)) {
            // 重新加载
            new LoadWorkListTask().execute();
        } else if ("org.lanvavo.dingwork.work.send.fail".equals(action)) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops handleEvent from being called once the activity is being
        // destroyed.
        if (null != broadcastManager && null != mReceiver) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Back finishes the activity.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {

        // Binds the views used elsewhere; mRecyclerView must be set here before onCreate sets its
        // layout manager.
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);

        title = (TextView) findViewById(R.id.title_text);
        monthinfo = (TextView) findViewById(R.id.data_work_info);

        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);

        search_lay = findViewById(R.id.search_lay2);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.string_task);
        emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.task_history)));

        back.setOnClickListener(this);
        search_lay.setOnClickListener(this);
        // Pull-to-refresh and load-more are both off, so the list changes only through
        // LoadWorkListTask and handleEvent.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void getExras() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The day_lay view is not bound in findView; its tag carries the day string passed on
            // as startday when creating a task for that day.
            case R.id.day_lay://建任务
                String _day_ = (String) v.getTag();
                Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
                intent.putExtra("list_type", 2);
                intent.putExtra("selme", true);
                intent.putExtra("first_me", true);
                intent.putExtra("for_task", true);
                intent.putExtra("startday", _day_);
                intent.putExtra("entry", "1");
                intent.putExtra("forresult", true);
                startActivity(intent);
                break;
            case R.id.button_title_left:
                onKeyBack();
                break;
            case R.id.search_lay2:
                // Reuses the intent variable declared in the day_lay case, which is in scope for
                // the whole switch.
                intent = new Intent(mappContext, SearchWorkActivity.class);
                intent.putExtra("seatch_type", 2);
                startActivity(intent);
                break;
        }
    }

    /**
     * Creates the adapter on the first call and otherwise passes in the current rows and maps and
     * redraws. Only the first call scrolls to today and sets the month label.
     */
    private void filllistdate() {

        if (null == allworkinfos || allworkinfos.size() == 0) {
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);
        }
        // The search bar is shown only when there is at least one row.
        SearchLayoutController.getInstance().setSearchLayoutVisibility2(getWindow(), !(null == allworkinfos || allworkinfos.isEmpty()));
        if (null == mAdapter) {
            mAdapter = new StoreTaskRecyclerAdapter(mContext, allworkinfos, multi_works_map, multi_sending_works_map, getCurrentUser().getId());
            mAdapter.setfutureworklisener(this);
            mAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setEmptyView(emptyLayoutView);
            // Positions in the recycler view run one ahead of indices in allworkinfos, as this +1
            // and the -1 in onScrolled show, so this brings the row at today_index into view.
            mRecyclerView.scrollToPosition(today_index + 1);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int pos = linearLayoutManager.findFirstVisibleItemPosition();
                        // Skips the first scroll event after setup, so it does not replace the
                        // label set below.
                        if (firstsetmonth) {
                            firstsetmonth = false;
                            return;
                        }
                        // Turns the first visible position back into a row index; position 0 maps
                        // to row 0 as well.
                        if (pos > 0)
                            pos -= 1;
                        if (null != allworkinfos && pos < allworkinfos.size()) {
                            String sort_time = allworkinfos.get(pos).sort_time;
                            // sort_time is read with the year in characters 0-3 and the month in
                            // 5-6, a leading zero dropped: one beginning "yyyy-03" gives the year,
                            // "年", "3", "月", and one beginning "yyyy-11" gives "11月".
                            char monthchar = sort_time.charAt(5);
                            String mointstr;
                            if (monthchar == '0')
                                mointstr = sort_time.substring(0, 4) + "年" + sort_time.charAt(6) + "月";
                            else
                                mointstr = sort_time.substring(0, 4) + "年" + sort_time.charAt(5) + sort_time.charAt(6) + "月";
                            monthinfo.setText(mointstr);
                        }
                    }

                }
            });
            if (null != allworkinfos && allworkinfos.size() > 0) {
                // The first label comes from the today row and is set only when the adapter is
                // created.
                String sort_time = allworkinfos.get(today_index).sort_time;
                char monthchar = sort_time.charAt(5);
                String mointstr;
                if (monthchar == '0')
                    mointstr = sort_time.substring(0, 4) + "年" + sort_time.charAt(6) + "月";
                else
                    mointstr = sort_time.substring(0, 4) + "年" + sort_time.charAt(5) + sort_time.charAt(6) + "月";
                monthinfo.setText(mointstr);
            } else {
                monthinfo.setVisibility(View.GONE);
            }
            firstsetmonth = true;
        } else {
            // The same list and map objects may be passed again after in-place changes;
            // notifyDataSetChanged redraws every row.
            mAdapter.setListData(allworkinfos, multi_works_map, multi_sending_works_map);
            mAdapter.notifyDataSetChanged();
        }
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Request id 147 shows a waiting dialog before its response and hides it afterwards; other
        // ids get no dialog.
        if (request.getId() == 147) {

            showProgressDialog("请稍后");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        if (request.getId() == 147) {

            cancelProgressDialog();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        request.getId();
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // A failure of request 147 shows the server's message as a toast; other failures show
        // nothing here.
        if (request.getId() == 147) {

            ToastUtil.showToast(mappContext, result.getMsg());
        }
    }

}
