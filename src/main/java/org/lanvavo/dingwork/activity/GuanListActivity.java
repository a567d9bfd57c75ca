/*
 * Shows the works that the current user follows but neither executes nor posted: tasks, category
 * "6" approvals and category "7" reports. From this list the user can ignore, remind, archive or
 * delete them, one at a time or in batches. onCreate takes the source list from the application
 * context and asks the RongIM client for the latest system messages; when those counts arrive,
 * refresh_adapter builds the visible rows through gettodayworks and filllistdate. Local broadcasts
 * are routed through handleEvent to patch or rebuild the rows, including broadcasts this activity
 * sends itself after a server call succeeds. Server replies are told apart by numeric request ids,
 * and most of them act on longclickwork, so that field must still hold the long-pressed item when
 * the reply arrives.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CcWorkListAdapter;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.DealApprove;
import org.lanvavo.dingwork.entity.FiledApprove;
import org.lanvavo.dingwork.entity.FiledReport;
import org.lanvavo.dingwork.entity.FiledTask;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkListEvent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 我关注的
 */
public class GuanListActivity extends BaseActivity implements
        OnClickListener {

    private ImageButton back;
    private TextView right;
    private ImageView allsel;
    private TextView filed;
    private TextView title;
    private CcWorkListAdapter mAdapter;
    private TextView emptyview;
    /**
     * Bottom bar holding the select-all image and the archive button; filllistdate hides it when
     * there are no rows.
     */
    private View bottom_lay;

    /**
     * Time string taken once in onCreate; todaystr is built from its first ten characters.
     */
    private String nowdatastr;
    /**
     * Item picked by the last long press, or the first item of a long-pressed group. Dialog
     * handlers, server callbacks, broadcasts and UpdateWorkListTask all read it later, so it must
     * not change between sending a request and handling its reply.
     */
    private WorkList longclickwork;
    /**
     * Whole group behind the last long-pressed multi-task row. It is used when ignoring or
     * archiving every member of the group, and when clearing their messages.
     */
    private ArrayList<WorkList> longmultiworks;

    /**
     * Rows shown by the adapter. gettodayworks rebuilds it from today_list; handleEvent, filing
     * and ignoring remove rows from it in place and then hand it back to the adapter.
     */
    private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private WorkDBClient mworklistClient;
    private ReportDBClient mreportClient;
    /**
     * Intent extra read in getExras. When true, rows get a long-press menu, and works known only
     * from unread messages are looked up in the local database and added.
     */
    private boolean todayguan;
    /**
     * Server time of the last batch archive; filedWorksForDB writes it into each database table.
     */
    String filed_time;
    //当前时间
    private Calendar nowcalendar;
    private String todaystr;
    /**
     * Unfiltered source list from which gettodayworks picks the followed works. It is replaced by
     * a refresh, patched by change_myworklist and grown by insert_todaylist.
     */
    private ArrayList<WorkList> today_list;
    /**
     * Entries of the source list with negative ids, gathered in onCreate. gettodayworks skips such
     * ids, and long presses on them are ignored.
     */
    private ArrayList<WorkList> sendding_list;
    /**
     * Unread message count per task id, refilled by getmsgnums. A task with a count above zero
     * cannot be archived from the menus or the batch selection.
     */
    private SparseIntArray workMsgArray = new SparseIntArray();
    /**
     * Latest receive time per task id, stored as milliseconds shifted right by ten so it fits an
     * int; getMsgTime shifts it back for sorting.
     */
    private SparseIntArray workMsgTimeArray = new SparseIntArray();
    /**
     * Task ids that have at least one message flagged is_reply.
     */
    private ArraySet<Integer> workReplyMsgSet = new ArraySet<>();

    /**
     * Approval counts are kept as boxed Integers, so get returns null for an unknown id and every
     * reader checks for null before unboxing.
     */
    private LongSparseArray<Integer> approveMsgArray = new LongSparseArray<>();
    private SparseIntArray approveMsgTimeArray = new SparseIntArray();
    /**
     * Report counts in a SparseIntArray, where a missing id reads as 0.
     */
    private SparseIntArray reportMsgArray = new SparseIntArray();
    private SparseIntArray reportMsgTimeArray = new SparseIntArray();
    private XRecyclerView mListView;

    /**
     * Lets onResume skip the message fetch right after onCreate, which has already started one.
     */
    private boolean firstresume = true;

    //列表点击事件
    public static final String CANCEL_TOP = "cancel_top";

    public static final String SET_TOP = "set_top";
    /**
     * Request code expected by onActivityResult for a detail screen that may report a deletion.
     */
    final int ITEM_RESULT = 3;
    /**
     * These strings are set as tags on dialog rows, and diaglistclicklistener_menu reads the tag
     * back to decide which request to send, so a row's tag and its label have to be set together.
     */
    public static final String TASK_REMIND = "task_remind";
    public static final String TASK_AGREE = "task_agree";
    public static final String TASK_REJECT = "task_reject";
    public static final String TASK_FINISH = "task_finish";
    public static final String TASK_DELETE = "task_delete";
    public static final String TASK_IGNORE = "task_ignore";
    public static final String TASK_IGNORE_MULTI = "task_ignore_multi";
    public static final String TASK_FILED = "task_filed";
    public static final String TASK_FILED_MULTI = "task_filed_multi";


    public static final String APPROVE_FILED = "approve_filed";
    public static final String APPROVE_DELETE = "approve_delete";
    public static final String APPROVE_CANCEL = "approve_cancel";
    public static final String APPROVE_AGREE = "approve_agree";
    public static final String APPROVE_REJECT = "approve_reject";

    public static final String REPORT_FILED = "report_filed";
    public static final String REPORT_DELETE = "report_delete";
    public static final String REPORT_READ = "report_read";
    public static final String REPORT_READALL = "report_readall";
    /**
     * Mirrors the select-all image. It is flipped on each tap of allsel, reset after a batch
     * archive, and cleared when any single row is deselected.
     */
    private boolean allSeled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guanlist);
        super.onCreate(savedInstanceState);

        // Only actions added to this filter reach handleEvent through the receiver below; the
        // filter includes actions this activity broadcasts itself after delete, cancel and change
        // calls succeed.
        mFilter = new IntentFilter(
                "org.lanvavo.dingwork.work.change");
        mFilter.addAction("org.lanvavo.dingwork.changedworks");
        mFilter.addAction("org.lanvavo.dingwork.newtasks");
        mFilter.addAction("org.lanvavo.dingwork.approve.deal");
        mFilter.addAction("org.lanvavo.dingwork.approve.delete");
        mFilter.addAction("org.lanvavo.dingwork.changedapproves");
        mFilter.addAction("org.lanvavo.dingwork.work.msg.change");
        mFilter.addAction("org.lanvavo.dingwork.work.msg.read");

        mFilter.addAction("org.lanvavo.dingwork.report.change");
        mFilter.addAction("org.lanvavo.dingwork.report.delete");
        mFilter.addAction("org.lanvavo.dingwork.report.cs.read");
        mFilter.addAction("org.lanvavo.dingwork.guanlist.fresh");
        mFilter.addAction("org.lanvavo.dingwork.todaylist.fresh");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }

        };
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // inside this process arrive; onDestroy unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        nowcalendar = Calendar.getInstance();
        nowdatastr = BaseUtil.TransData3(nowcalendar);

        // Keeps the first ten characters of the time string and appends " 00:00:00" to mark the
        // start of the current day.
        todaystr = nowdatastr.substring(0, 10);

        todaystr += " 00:00:00";
        // Takes the list handed over by the previous screen, then clears the application's copy so
        // the list is held only here. The guanlist.fresh branch reads the application copy again
        // later.
        today_list = getApplicationContext().getCcworklist();
        getApplicationContext().setCcworklist(null);
        // The fetch is asynchronous; its success callback calls refresh_adapter, which builds the
        // first version of the list because no adapter exists yet.
        getmsgnums();

        // Negative ids mark works not yet known to the server; they are gathered apart and left
        // out of the visible list.
        if (today_list != null && today_list.size() > 0) {
            for (WorkList w : today_list) {
                if (w.id < 0) {
                    if (sendding_list == null)
                        sendding_list = new ArrayList<>();
                    sendding_list.add(w);
                }
            }
        }

        firstresume = true;
    }

    /**
     * Applies one local broadcast to the visible rows or the source list. Branches that touch one
     * row search workinfos by id, and by category where ids can clash, then remove or edit the row
     * and push the list back to the adapter. Branches that change the source list call
     * gettodayworks and filllistdate to rebuild everything.
     */
    private void handleEvent(Intent data) {
        String action = data.getAction();
        if ("org.lanvavo.dingwork.work.change".equals(action)) {
            WorkList changedwork = data.getParcelableExtra("changedwork");
            String changedwork_id = data.getStringExtra("changedwork_id");
            String deal_time = data.getStringExtra("deal_time");
            boolean finish = data.getBooleanExtra("finish", false);
            boolean delete = data.getBooleanExtra("delete", false);
            String ignore = data.getStringExtra("ignore");
            String content = data.getStringExtra("workcontent");

            // A full WorkList in the extra replaces the row with the same id outright; otherwise
            // the single fields carried in the other extras are applied.
            if (changedwork != null) {
                // The loop stops on the first id match, so position ends equal to the list size
                // when nothing matched, which the size check below relies on.
                int position = 0;
                for (WorkList w : workinfos) {
                    if (w.id == changedwork.id) {
                        break;
                    }
                    position++;
                }

                if (position < workinfos.size()) {
                    workinfos.set(position, changedwork);
                    mAdapter.setListData(workinfos);
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                // changedwork_id must be a decimal integer string; Integer.parseInt throws on
                // anything else.
                if (!isNull(changedwork_id)) {
                    int changedid = Integer.parseInt(changedwork_id);
                    int position = 0;
                    for (WorkList w : workinfos) {
                        if (w.id == changedid) {
                            break;
                        }
                        position++;
                    }

                    if (position < workinfos.size()) {
                        WorkList work = workinfos.get(position);
                        if (deal_time != null)
                            work.deal_time = deal_time;
                        // A finished work gets status "9", and its finish time is the deal time
                        // when one was sent.
                        if (finish) {
                            work.task_status = "9";

                            if (deal_time != null)
                                work.finish_time = deal_time;
                        }

                        // A deleted work is marked and dropped from the rows at once.
                        if (delete) {
                            work.is_delete = "1";
                            workinfos.remove(position);
                        }

                        // Any ignore value other than "0" means the user stopped following the
                        // work, so the row is dropped like in sortnocc.
                        if (!isNull(ignore)) {
                            work.is_ignore = ignore;
                            if (!"0".equals(ignore)) {
                                workinfos.remove(position);
                            }
                        }

                        if (!isNull(content)) {
                            work.content = content;
                        }

                        mAdapter.setListData(workinfos);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("org.lanvavo.dingwork.changedworks".equals(action)) {
            // Each changed work replaces its copy in today_list, then the rows are rebuilt,
            // because the change may move a work in or out of the followed set.
            ArrayList<WorkList> changedworks = data
                    .getParcelableArrayListExtra("changedworks");
            if (changedworks != null && changedworks.size() > 0) {
                for (WorkList work : changedworks) {
                    change_myworklist(work);
                }
                gettodayworks(today_list);
                filllistdate();
            }
        } else if ("org.lanvavo.dingwork.newtasks".equals(action)) {
            ArrayList<WorkList> newtasks = data
                    .getParcelableArrayListExtra("newtasks");
            // insert_todaylist returns false for ids already present, so the list is rebuilt only
            // when at least one new work was really added.
            boolean insert = false;
            if (newtasks != null && newtasks.size() > 0) {
                for (WorkList work : newtasks) {
                    if (insert_todaylist(work))
                        insert = true;
                }
                if (insert) {
                    gettodayworks(today_list);
                    filllistdate();
                }
            }
        } else if ("org.lanvavo.dingwork.knoweddingcall".equals(action)) {
            // Acts on a category "5" row whose id is callid. If the current user posted it, its
            // multi_do_user_num is lowered by one and never goes below zero.
            int callid = data.getIntExtra("callid", 0);
            String uid = getCurrentUser().getId();
            if (workinfos != null && workinfos.size() > 0) {
                for (WorkList work : workinfos) {
                    if (work.id == callid && "5".equals(work.category)) {
                        if (work.post_uid.equals(uid)) {
                            if (work.multi_do_user_num > 0)
                                work.multi_do_user_num--;
                        }
                        break;
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingwork.delete.dingcall".equals(action)) {
            // Removes the first category "5" row whose id equals callid; getit keeps an id match
            // in another category from being removed.
            int callid = data.getIntExtra("callid", 0);
            int position = 0;
            boolean getit = false;
            for (WorkList w : workinfos) {
                if ("5".equals(w.category) && w.id == callid) {
                    getit = true;
                    break;
                }
                position++;
            }
            if (getit) {
                workinfos.remove(position);
                mAdapter.setListData(workinfos);
                mAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.approve.deal".equals(action)) {
            String approve_id = data.getStringExtra("approve_id");
            String approve_status = data.getStringExtra("approve_status");
            boolean delete = data.getBooleanExtra("delete", false);

            // approve_id arrives as a string here and must be numeric; the approve.delete branch
            // reads its id as an int extra instead.
            int approveid = Integer.parseInt(approve_id);
            int position = 0;
            boolean getit = false;


            // position is advanced only past rows that are not the approval, so on break it is
            // that row's index. A task with the same id but another category is skipped.
            if (workinfos != null && workinfos.size() > 0) {
                for (WorkList w : workinfos) {
                    if (w.id == approveid) {
                        if ("6".equals(w.category)) {
                            if (!delete) {
                                w.task_status = approve_status;
                            }
                            getit = true;
                            break;
                        }
                    }
                    position++;
                }
            }

            // A deletion drops the row. Otherwise the new status written in the loop above is
            // shown by the refresh below.
            if (delete && getit) {
                workinfos.remove(position);
            }

            if (mAdapter != null) {
                mAdapter.setListData(workinfos);
                mAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.changedapproves".equals(action)) {
            // Copies each changed approval's status onto its category "6" row. The adapter is
            // refreshed only if at least one row matched.
            ArrayList<Approve> approves = data
                    .getParcelableArrayListExtra("changedapproves");
            boolean changed = false;
            if (approves != null && approves.size() > 0) {
                for (Approve a : approves) {
                    for (WorkList w : workinfos) {
                        if (w.id == a.id) {
                            if ("6".equals(w.category)) {
                                w.task_status = a.getapprove_status();
                                changed = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (changed) {
                mAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.work.msg.change".equals(action)) {
            getmsgnums();
        } else if ("org.lanvavo.dingwork.work.msg.read".equals(action)) {
            // The work id is read from the approve_id extra, and its approval message count is
            // dropped. The adapter sees the change on its next refresh, since nothing is notified
            // here.
            String work_id = data.getStringExtra("approve_id");
            if (!isNull(work_id) && approveMsgArray != null) {
                String copy_from = data.getStringExtra("copy_from_uid");
                int approveid = 0;
                try {
                    approveid = Integer.parseInt(work_id);
                    if (!isNull(copy_from)) {
                        int copy_from_uid = Integer.parseInt(copy_from);
                    }

                    Integer countobject = approveMsgArray.get(approveid);
                    if (countobject != null)
                        approveMsgArray.remove(approveid);
                } catch (NumberFormatException e) {
                }
            }
        } else if ("org.lanvavo.dingwork.report.change".equals(action)) {
            // report_id must be a numeric string. Only a delete flag changes the rows; otherwise
            // the adapter is just refreshed.
            String report_id = data.getStringExtra("report_id");
            boolean delete = data.getBooleanExtra("delete", false);

            int reportid = Integer.parseInt(report_id);
            int position = 0;
            boolean getit = false;


            if (workinfos != null && workinfos.size() > 0) {
                for (WorkList w : workinfos) {
                    if (w.id == reportid) {
                        if ("7".equals(w.category)) {
                            getit = true;
                            break;
                        }
                    }
                    position++;
                }
            }


            if (delete && getit) {
                workinfos.remove(position);
            }

            if (mAdapter != null) {
                mAdapter.setListData(workinfos);
                mAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.approve.delete".equals(action)) {
            // The approve.delete and report.delete branches read their ids as int extras, which
            // matches what the 262 and 263 success cases put into their broadcasts.
            int reportid = data.getIntExtra("approve_id", 0);
            int position = 0;
            boolean getit = false;


            if (workinfos != null && workinfos.size() > 0) {
                for (WorkList w : workinfos) {
                    if (w.id == reportid) {
                        if ("6".equals(w.category)) {
                            getit = true;
                            break;
                        }
                    }
                    position++;
                }
            }


            if (getit) {
                workinfos.remove(position);
            }

            if (mAdapter != null) {
                mAdapter.setListData(workinfos);
                mAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.report.delete".equals(action)) {
            int reportid = data.getIntExtra("report_id", 0);
            int position = 0;
            boolean getit = false;


            if (workinfos != null && workinfos.size() > 0) {
                for (WorkList w : workinfos) {
                    if (w.id == reportid) {
                        if ("7".equals(w.category)) {
                            getit = true;
                            break;
                        }
                    }
                    position++;
                }
            }


            if (getit) {
                workinfos.remove(position);
            }

            if (mAdapter != null) {
                mAdapter.setListData(workinfos);
                mAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.guanlist.fresh".equals(action)) {
            // A full refresh: the source list is read again from the application context, the rows
            // are rebuilt, and message counts are fetched once more.
            today_list = getApplicationContext().getCcworklist();
            gettodayworks(today_list);
            filllistdate();
            getmsgnums();
        } else if ("org.lanvavo.dingwork.report.cs.read".equals(action)) {
            // Drops the unread count of one report and hands the count array back to the adapter
            // so its badge disappears.
            int reportid = data.getIntExtra("report_id", 0);
            if (reportMsgArray != null)
                reportMsgArray.delete(reportid);
            if (mAdapter != null) {
                mAdapter.setreportmsgnumarray(reportMsgArray);
                mAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.todaylist.fresh".equals(action)) {
            // Rebuilds the rows from the current today_list without fetching anything.
            gettodayworks(today_list);
            filllistdate();
        }
    }

    /**
     * Replaces the entry in today_list that has the same id as work. It does nothing when the list
     * is null or empty, or when the id is not in it.
     */
    private void change_myworklist(WorkList work) {
        if (today_list != null && today_list.size() > 0) {
            int position = 0;
            for (WorkList w : today_list) {
                if (w.id == work.id) {
                    break;
                }
                position++;
            }

            if (position < today_list.size()) {
                today_list.set(position, work);
            }
        }
    }

    /**
     * Inserts w into today_list, which is taken to be sorted by start_time newest first, and
     * returns false if its id is already present. For example, with start times "10:00", "09:00",
     * "08:00" and a new "09:30", position counts the first entry and stops at "09:00", so the work
     * goes in at index 1.
     */
    private boolean insert_todaylist(WorkList w) {
        if (today_list != null && today_list.size() > 0) {
            int position = 0;
            boolean inserted = false;
            for (WorkList m : today_list) {
                if (w.start_time.compareTo(m.start_time) > 0) {
                    inserted = true;
                }

                if (!inserted)
                    position++;

                if (m.id == w.id)
                    return false;
            }

            // When every entry starts later than w, position equals the size and w is appended at
            // the end.
            if (position >= today_list.size()) {
                today_list.add(w);
            } else {
                today_list.add(position, w);
            }

        } else {
            // A null or empty source list simply receives w, and the call counts as an insert.
            if (today_list == null)
                today_list = new ArrayList<>();
            today_list.add(w);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstresume) {
            firstresume = false;
        } else {
            getmsgnums();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dlg = null;
        try {
            broadcastManager.unregisterReceiver(mReceiver);
            if (mHandler != null && runnable2 != null)
                mHandler.removeCallbacks(runnable2);
        } catch (Exception e) {
        }

        super.onDestroy();


    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        finish();

        return true;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (TextView) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        bottom_lay = findViewById(R.id.bottom_lay);
        allsel = (ImageView) findViewById(R.id.allsel);
        filed = (TextView) findViewById(R.id.filed);

        mListView = (XRecyclerView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void getExras() {
        todayguan = mIntent.getBooleanExtra("todayguan", false);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.guanzhu);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });

        allsel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Select-all runs allSel, which may deselect ineligible rows right away; the flag
                // and image follow the tap, not the resulting selection.
                if (allSeled) {
                    clearAllSel();
                } else {
                    allSel();
                }

                allSeled = !allSeled;
                setAllSelImg();
            }
        });

        filed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                filedWorksForNet();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull starts request 162; its success or failure later ends the refresh
                // indicator.
                getTodayWorks();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mListView.setPullRefreshEnabled(true);
        mListView.setLoadingMoreEnabled(false);
    }


    /**
     * 获取数据
     */
    private void getTodayWorks() {
        String url = addSysWebService("system_service.php?action=get_task_todo_data");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        HttpRequest request = new HttpRequest(162, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<WorkList>(jsonString) {
                    @Override
                    public WorkList parse(JSONObject jsonString)
                            throws DataParseException {
                        return new WorkList(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);
    }


    //不再关注
    private void donotguan_work(String taskid) {
        String url = addSysWebService("system_service.php?action=save_notice_setting");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("task_id", taskid);
        params.put("is_ignore", "1");

        HttpRequest request = new HttpRequest(131, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<BaseResult>(jsonString) {
                    @Override
                    public BaseResult parse(JSONObject jsonString)
                            throws DataParseException {
                        return new BaseResult(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    //提醒执行
    public void confirmtx(String taskid) {
        if (getCurrentUser() == null)
            return;

        String url = addSysWebService("system_service.php?action=do_task_remind");

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", getCurrentUser().getToken());
        params.put("task_id", taskid);
        params.put("entry", "1");

        HttpRequest hr = new HttpRequest(195, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<BaseResult>(jsonString) {
                    @Override
                    public BaseResult parse(JSONObject jsonString)
                            throws DataParseException {
                        return new BaseResult(jsonString);
                    }
                };
            }
        };

        getDataFromServer(hr);
    }

    //撤销审批
    private void cancelApprove(String approveId) {
        String url = addSysWebService("system_service.php?action=cancel_approve");

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", getToken());
        params.put("approve_id", approveId);

        HttpRequest request = new HttpRequest(219, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<DealApprove>(jsonString) {
                    @Override
                    public DealApprove parse(JSONObject jsonString)
                            throws DataParseException {
                        return new DealApprove(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    //删除任务
    private void deletework(String workid) {
        if (getCurrentUser() == null) {
            return;
        }

        String url = addSysWebService("system_service.php?action=remove_task");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("task_id", workid);

        HttpRequest request = new HttpRequest(154, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<BaseResult>(jsonString) {
                    @Override
                    public BaseResult parse(JSONObject jsonString)
                            throws DataParseException {
                        return new BaseResult(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    //删除审批
    private void deleteapprove(String approveid) {
        if (getCurrentUser() == null) {
            return;
        }

        String url = addSysWebService("system_service.php?action=remove_approve");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("approve_id", approveid);

        HttpRequest request = new HttpRequest(262, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<BaseResult>(jsonString) {
                    @Override
                    public BaseResult parse(JSONObject jsonString)
                            throws DataParseException {
                        return new BaseResult(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    //删除汇报
    private void deletereport(String reportid) {
        if (getCurrentUser() == null) {
            return;
        }

        String url = addSysWebService("system_service.php?action=remove_workreport");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workreport_id", reportid);

        HttpRequest request = new HttpRequest(263, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<BaseResult>(jsonString) {
                    @Override
                    public BaseResult parse(JSONObject jsonString)
                            throws DataParseException {
                        return new BaseResult(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Archives one task as request 264. Its local messages are deleted right after the request is
     * sent, without waiting for the server's answer.
     */
    private void filed_task(String taskid) {
        String url = addSysWebService("system_service.php?action=filed_task");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("task_id", taskid);

        HttpRequest request = new HttpRequest(264, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<FiledTask>(jsonString) {
                    @Override
                    public FiledTask parse(JSONObject jsonString)
                            throws DataParseException {
                        return new FiledTask(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);

        clearunreadnum_filded();
    }

    /**
     * Archives every member of the multi-task group multi_id in one request to the batch endpoint.
     * The ids are taken from the adapter's group map and joined with commas, for example ids 5, 8
     * and 9 give "5,8,9". It returns without a request when the adapter has no such group.
     */
    private void filed_task_multi(int multi_id) {
        String url = addSysWebService("webservice.php?m=webservice&c=system&a=filedv2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("uid", getCurrentUser().getId());

        String task = "";

        SparseArray<ArrayList<WorkList>> arr = mAdapter.getMulti_works_map();

        ArrayList<WorkList> temp_works = null;

        if (arr != null && arr.indexOfKey(multi_id) >= 0) {
            temp_works = arr.get(multi_id);
        }

        if (temp_works == null)
            return;

        for (WorkList w : temp_works) {
            task += w.id + ",";
        }

        // Drops the trailing comma left by the loop above.
        if (task.length() > 0)
            params.put("task", task.substring(0, task.length() - 1));

        // The description "multi" tells the 557 success case to mark all of longmultiworks as
        // selected, so FiledWorksTask removes the whole group.
        HttpRequest request = new HttpRequest(557, url, params, "multi") {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<BaseResult>(jsonString) {
                    @Override
                    public BaseResult parse(JSONObject jsonString)
                            throws DataParseException {
                        return new BaseResult(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);

        clearunreadnum_filded_multitask();
    }

    /**
     * Sends is_ignore=1 as request 269 with only the given task id. The 269 success case then
     * marks every member of longmultiworks as ignored.
     */
    private void donotguan_work_multi(String taskid) {
        String url = addSysWebService("system_service.php?action=save_notice_setting");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("task_id", taskid);
        params.put("is_ignore", "1");

        HttpRequest request = new HttpRequest(269, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<BaseResult>(jsonString) {
                    @Override
                    public BaseResult parse(JSONObject jsonString)
                            throws DataParseException {
                        return new BaseResult(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);

        clearunreadnum_filded_multitask();
    }

    //审批归档
    private void filed_approve(String approveid, int copy_from_uid) {
        String url = "https://approval.example/app/Approval/copyPigeonhole";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("id", approveid);
        params.put("copy_from_uid", String.valueOf(copy_from_uid));

        HttpRequest request = new HttpRequest(266, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new NResult<FiledApprove>(jsonString) {
                    @Override
                    public FiledApprove parse(JSONObject jsonString)
                            throws DataParseException {
                        return new FiledApprove(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);

        clearunreadnum_filded();
    }

    //    汇报归档
    private void filed_report(String work_report_id, int copy_from_uid) {
        String url = addSysWebService("system_service.php?action=filed_workreport_v2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("workreport_id", work_report_id);
        params.put("v", getVersionString());
        params.put("copy_from_uid", String.valueOf(copy_from_uid));

        HttpRequest request = new HttpRequest(265, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<FiledReport>(jsonString) {
                    @Override
                    public FiledReport parse(JSONObject jsonString)
                            throws DataParseException {
                        return new FiledReport(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);

        clearunreadnum_filded();
    }

    /**
     * Marks the task archived in the local database, removes its row, then tells other screens
     * through a task.filed broadcast. Category "2" is passed so filed_onework only matches plain
     * task rows.
     */
    private void filedtask_done(int taskid, String filed_time) {
        WorkDBClient dbpt = WorkDBClient.get(mappContext, getCurrentUser().getId());
        dbpt.set_filed_status(taskid, 1, filed_time, getCurrentUser().getId());

        String work_category = "2";

        filed_onework(taskid, work_category, "");
        //发送广播
        String deal_time = BaseUtil.getnowdaytimestr();
        // The fields and the broadcast id come from longclickwork, not from taskid, so both must
        // refer to the same work when the reply arrives.
        longclickwork.deal_time = deal_time;
        longclickwork.is_filed = 1;

        Intent intent = new Intent("org.lanvavo.dingwork.task.filed");
        intent.putExtra("task_id", longclickwork.id);
        intent.putExtra("is_filed", 1);
        intent.putExtra("filed_time", filed_time);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
    }

    /**
     * Archives a whole multi-task group in the database, removes all of its rows, and broadcasts
     * the FiledTask object returned by the server.
     */
    private void filedtask_multi_done(FiledTask work, String filed_time) {
        WorkDBClient dbpt = WorkDBClient.get(mappContext, getCurrentUser().getId());
        dbpt.set_filed_status_multi(work.getMulti_task_id(), 1, filed_time, getCurrentUser().getId());

        filed_multiwork(work.getMulti_task_id());

        //发送广播

        Intent intent = new Intent("org.lanvavo.dingwork.multitask.filed");
        intent.putExtra("filedTask", work);
        intent.putExtra("is_filed", 1);
        intent.putExtra("filed_time", filed_time);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
    }


    /**
     * Marks the approval archived in the database for this copy_from uid, removes its row, and
     * broadcasts the id and copy_from uid taken from longclickwork.
     */
    private void filedapprove_done(int approveid, String filed_time, String from_uid) {
        ApproveDBClient dbpt = ApproveDBClient.get(mappContext, getCurrentUser().getId());
        dbpt.set_filed_status(approveid, 1, filed_time, getCurrentUser().getId(), from_uid);

        String work_category = "6";

        filed_onework(approveid, work_category, from_uid);

        //发送广播
        Intent intent = new Intent("org.lanvavo.dingwork.approve.filed");
        intent.putExtra("approve_id", longclickwork.id);
        intent.putExtra("copy_from_uid", longclickwork.multi_task_id);
        intent.putExtra("is_filed", 1);
        intent.putExtra("filed_time", filed_time);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
    }

    /**
     * Same steps as filedapprove_done, for a report, against the report database.
     */
    private void filedreport_done(int reportid, String filed_time, String from_uid) {
        ReportDBClient dbpt = ReportDBClient.get(mappContext, getCurrentUser().getId());
        dbpt.set_filed_status(reportid, 1, filed_time, getCurrentUser().getId(), from_uid);

        String work_category = "7";

        filed_onework(reportid, work_category, from_uid);

        //发送广播
        Intent intent = new Intent("org.lanvavo.dingwork.report.filed");
        intent.putExtra("report_id", longclickwork.id);
        intent.putExtra("copy_from_uid", longclickwork.multi_task_id);
        intent.putExtra("is_filed", 1);
        intent.putExtra("filed_time", filed_time);
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
    }

    /**
     * Removes the first row with this id and category. Approvals and reports also need
     * multi_task_id to equal copy_from, because the same item can appear once for each person it
     * was copied from. A missing or non-numeric copy_from counts as 0.
     */
    private void filed_onework(int work_id, String category, String copy_from) {
        int position = 0;
        boolean found = false;

        int copy_from_uid = 0;

        if (!isNull(copy_from)) {
            try {
                copy_from_uid = Integer.parseInt(copy_from);
            } catch (NumberFormatException e) {
                copy_from_uid = 0;
            }
        }


        for (WorkList work : workinfos) {
            if (work.id == work_id && work.category.equals(category)) {
                if ("6".equals(category)) {
                    if (work.multi_task_id == copy_from_uid) {
                        found = true;
                        break;
                    }
                } else if ("7".equals(category)) {
                    if (work.multi_task_id == copy_from_uid) {
                        found = true;
                        break;
                    }
                } else {
                    found = true;
                    break;
                }
            }
            position++;
        }

        if (found) {
            workinfos.remove(position);
            mAdapter.setListData(workinfos);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every row whose multi_task_id equals multi_id. Indices are collected in ascending
     * order and removed from the end, so earlier indices stay valid: positions [2, 5] remove 5
     * first, then 2.
     */
    private void filed_multiwork(int multi_id) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        int position = 0;

        for (WorkList w : workinfos) {
            if (w.multi_task_id == multi_id) {
                positions.add(position);
            }

            position++;
        }

        if (positions.size() > 0) {
            for (int i = positions.size() - 1; i >= 0; i--) {
                int temp = positions.get(i);
                workinfos.remove(temp);
            }

            mAdapter.setListData(workinfos);
            mAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.item1:
                donotguan_work(String.valueOf(longclickwork.id));
                dlg.dismiss();
                break;

            case R.id.item2:
                confirmtx(String.valueOf(longclickwork.id));
                dlg.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Shows either the empty view or the list. The adapter is created only on the first non-empty
     * call; later calls hand it the current rows and the approval count array and refresh it.
     */
    private void filllistdate() {
        if (workinfos == null || workinfos.size() == 0) {
            emptyview.setVisibility(View.VISIBLE);
            bottom_lay.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            right.setText("批量归档");
            right.setEnabled(false);
            right.setTextColor(0x75666666);
        } else {
            emptyview.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            if (mAdapter == null) {
                String uid = getCurrentUser().getId();

                // Only with todayguan do single rows get the long-press menu; group long presses
                // and the selection checkboxes are set up either way.
                if (todayguan) {
                    mAdapter = new CcWorkListAdapter(mContext, workinfos, longlistener,
                            false, true, uid);
                } else {
                    mAdapter = new CcWorkListAdapter(mContext, workinfos, null, false,
                            true, uid);
                }
                // The adapter is given the message count structures that getmsgnums clears and
                // refills, together with the listeners for group long presses and checkbox taps.
                mAdapter.setnote_names(getApplicationContext().getnote_names());
                mAdapter.setmsgnumarray(workMsgArray);
                mAdapter.setWorkReplyMsgSet(workReplyMsgSet);
                mAdapter.setapprovemsgnumarray(approveMsgArray);
                mAdapter.setreportmsgnumarray(reportMsgArray);
                mAdapter.setlonglistener_multi(longlistener_multi, longlistener_multi);
                mAdapter.setItemclicklistener_sel(itemclicklistener_sel);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setListData(workinfos);
                mAdapter.setapprovemsgnumarray(approveMsgArray);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        final int resource = request.getId();
        switch (resource) {
            case 131:
            case 146:
            case 154:
            case 162:
            case 195:
            case 219:
            case 262:
            case 263:
            case 264:
            case 265:
            case 266:
            case 268:
            case 269:
            case 557:
                showProgressDialog("请稍后");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        final int resource = request.getId();
        switch (resource) {
            case 131:
            case 146:
            case 154:
            case 162:
            case 195:
            case 219:
            case 262:
            case 263:
            case 264:
            case 265:
            case 266:
            case 268:
            case 269:
            case 557:
                cancelProgressDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        final int resource = request.getId();
        switch (resource) {
            case 162: // 今日列表
                // A refresh replaces today_list and stores it in TempDataUtil, then broadcasts
                // work.todayworks; workinfos is not rebuilt here.
                today_list = ((MResult<WorkList>) result).getObjects();
                mListView.refreshComplete();
                TempDataUtil.getInstance().setTemp_today_list(today_list);
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.dingwork.work.todayworks");
                if (broadcastManager == null) {
                    broadcastManager = LocalBroadcastManager
                            .getInstance(this);
                }
                broadcastManager.sendBroadcast(intent);
                break;
            case 195: // 提醒执行
                success_dialog("提醒发送成功");
                break;
            case 131: // 不再关注
                WorkList w = longclickwork;
                final String deal_time = BaseUtil.TransTimeAndDate(Calendar
                        .getInstance());

                // Marking the row ignored is what lets sortnocc remove it on the next line.
                w.is_ignore = "1";

                sortnocc();
                filllistdate();
                intent = new Intent();
                intent.setAction("org.lanvavo.dingwork.task.ignore");
                intent.putExtra("task_id", w.id);

                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(
                        intent);

                // The background task saves longclickwork as it is when the task runs.
                new UpdateWorkListTask().execute();
                break;

            case 146: // 已读
                String read_time = BaseUtil.TransTimeAndDate(Calendar
                        .getInstance());
                longclickwork.deal_time = read_time;
                longclickwork.is_read = read_time;
                filllistdate();
                send_change_brodcast(longclickwork);
                new UpdateWorkListTask().execute();
                break;

            case 269: // 多任务不再关注
                String current_time = BaseUtil.TransTimeAndDate(Calendar
                        .getInstance());
                // Every member of the long-pressed group is marked ignored and removed by
                // sortnocc. The broadcast carries the group id of its first member.
                for (WorkList worklist : longmultiworks) {
                    worklist.is_ignore = "1";
                }
                sortnocc();
                filllistdate();

                intent = new Intent();
                intent.setAction("org.lanvavo.dingwork.multitask.ignore");
                intent.putExtra("multi_task_id", longclickwork.multi_task_id);
                intent.putExtra("current_time", current_time);

                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(
                        intent);
                break;

            case 154:
                //删除成功
                final String deletetime = BaseUtil.getnowdaytimestr();

                // After a delete, the work.change broadcast with delete=true comes back to this
                // activity's own receiver, which removes the row. The work is also removed from
                // the application's lists and the local database.
                longclickwork.deal_time = deletetime;
                longclickwork.is_delete = "1";

                send_change_brodcast(longclickwork);

                getApplicationContext().removetaskafter(String.valueOf(longclickwork.id));

                if (mworklistClient == null) {
                    mworklistClient = WorkDBClient.get(mappContext, getCurrentUser().getId());
                }

                mworklistClient.delete(longclickwork, getCurrentUser().getId());

                break;

            case 219: // 撤销审批
                // The first returned DealApprove supplies to_uid. The approval id comes from the
                // request's own parameters, since longclickwork is not read here.
                DealApprove deal = ((MResult<DealApprove>) result).getObjects()
                        .get(0);
                String approve_id = request.getParams().get("approve_id");
                getApplicationContext().cancel_approve_after(approve_id, deal.to_uid);
                //发送广播
                intent = new Intent();
                intent.setAction("org.lanvavo.dingwork.approve.deal");
                intent.putExtra("approve_id", approve_id);
                intent.putExtra("approve_status", "3");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(
                        intent);
                break;

            case 262: // 删除审批
                // The row is not removed here; the approve.delete broadcast comes back through
                // handleEvent, which removes it.
                intent = new Intent();
                intent.setAction("org.lanvavo.dingwork.approve.delete");
                intent.putExtra("approve_id", longclickwork.id);
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(
                        intent);
                break;

            case 263: // 删除汇报
                intent = new Intent();
                intent.setAction("org.lanvavo.dingwork.report.delete");
                intent.putExtra("report_id", longclickwork.id);
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
                break;
            case 264: // 任务归档
                // Only the first returned FiledTask is used, and its id and archive time drive
                // filedtask_done.
                FiledTask filedTask = ((MResult<FiledTask>) result).getObjects().get(0);
                filedtask_done(filedTask.gettask_id(), filedTask.gettfiled_time());
                ToastUtil.showToast(mContext, "归档成功");
                break;

            case 268: // 多任务归档
                FiledTask temp = ((MResult<FiledTask>) result).getObjects().get(0);
                filedtask_multi_done(temp, temp.gettfiled_time());
                ToastUtil.showToast(mContext, "归档成功");
                break;

            case 266: // 审批归档
                // The id and copy_from uid are read back from the request's parameters, with "0"
                // when copy_from_uid is absent. The archive time is the server's current time.
                String approveid = request.getParams().get("id");
                String copy_from_uid = request.getParams().get("copy_from_uid");

                if (copy_from_uid == null)
                    copy_from_uid = "0";

                filedapprove_done(Integer.parseInt(approveid), result.getCurrent_time(),
                        copy_from_uid);

                // filed_works is reused for a one-item list, so the EventBus event tells listeners
                // this single approval was archived.
                if (filed_works == null)
                    filed_works = new ArrayList<WorkList>();
                else
                    filed_works.clear();

                filed_works.add(longclickwork);
                WorkListEvent evt = new WorkListEvent(1, filed_works);
                EventBus.getDefault().post(evt);
                ToastUtil.showToast(mContext, "归档成功");
                break;

            case 265: // 汇报归档
                String reportid = request.getParams().get("workreport_id");
                String report_copy_from_uid = request.getParams().get("copy_from_uid");
                if (isNull(report_copy_from_uid))
                    report_copy_from_uid = "0";

                // Reports follow the same steps, except that an empty copy_from uid also becomes
                // "0" and no EventBus event is posted.
                filedreport_done(Integer.parseInt(reportid), result.getCurrent_time(),
                        report_copy_from_uid);
                ToastUtil.showToast(mContext, "归档成功");
                break;

            case 557: // 批量归档
                // Batch archive reply. All sent items start as successes, and every id listed
                // under infor.task, infor.report or infor.approve failed and is deselected.
                // FiledWorksTask then moves only the still-selected rows out of the list.
                String tempresult = result.getJsonString();

                if ("multi".equals(request.getDescription())) {

                    // For a single-group archive the group rows may not be selected, so they are
                    // selected here to be removed like batch items.
                    for (WorkList worklist : longmultiworks) {
                        worklist.setSel(true);
                    }
                }

                // 返回的未能归档的工作保持未选中
                boolean failed = false;
                // A reply that cannot be parsed, or has no infor object, leaves failed false, so
                // every sent item is treated as archived.
                try {
                    JSONObject json = new JSONObject(tempresult);
                    JSONObject infor = json.getJSONObject("infor");

                    if (infor.has("task")) {
                        JSONArray tasks = infor.getJSONArray("task");

                        if (tasks != null && tasks.length() > 0) {
                            failed = true;

                            int count = tasks.length();

                            for (int i = 0; i < count; i++) {
                                int taskid = Integer.parseInt(tasks.getString(i));

                                for (WorkList work : workinfos) {
                                    if (work.isSel() && work.id == taskid && "2".equals(work.category)) {
                                        work.setSel(false);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (infor.has("report")) {
                        JSONArray tasks = infor.getJSONArray("report");

                        if (tasks != null && tasks.length() > 0) {
                            failed = true;

                            int count = tasks.length();

                            for (int i = 0; i < count; i++) {
                                String reportuniqid = tasks.getString(i);

                                for (WorkList work : workinfos) {
                                    // Reports and approvals are matched by "id_multitaskid", the
                                    // same form filedWorksForNet sends. Report 12 copied from uid
                                    // 3 is "12_3".
                                    String uniqid = work.id + "_" + work.multi_task_id;
                                    if (work.isSel() && uniqid.equals(reportuniqid) && "7".equals(work.category)) {
                                        work.setSel(false);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (infor.has("approve")) {
                        JSONArray tasks = infor.getJSONArray("approve");

                        if (tasks != null) {
                            if (tasks.length() > 0) {
                                failed = true;

                                int count = tasks.length();

                                for (int i = 0; i < count; i++) {
                                    String reportuniqid = tasks.getString(i);

                                    for (WorkList work : workinfos) {
                                        String uniqid = work.id + "_" + work.multi_task_id;
                                        if (work.isSel() && uniqid.equals(reportuniqid) && "6".equals(work.category)) {
                                            work.setSel(false);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // If anything failed the user sees one combined warning; either way the archived
                // part is processed below.
                if (failed) {
                    ToastUtil.showToast(mContext, "部分工作归档失败，请确保工作已阅");
                } else {
                    ToastUtil.showToast(mContext, "归档成功");
                }

                // The selection controls are reset before the selected rows are removed, so the
                // archive button stays disabled until something new is selected.
                allSeled = false;
                setAllSelImg();

                filed.setText("归档");
                filed.setTextColor(0x702DC4B9);
                filed.setEnabled(false);

                // The server's time becomes the archive time that filedWorksForDB writes for every
                // archived item.
                filed_time = result.getCurrent_time();

                new FiledWorksTask().execute();

                break;

            default:
                break;
        }

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        final int resource = request.getId();
        switch (resource) {
            case 131:
            case 146:
            case 154:
            case 162:
            case 195:
            case 219:
            case 262:
            case 263:
            case 264:
            case 265:
            case 266:
            case 268:
            case 269:
                ToastUtil.showToast(mappContext, result.getMsg());
                if (resource == 162)
                    mListView.refreshFail();
                break;

            case 557:
                ToastUtil.showToast(mContext, "归档失败");
                break;

            default:
                break;
        }
    }

    /**
     * Before the first build there is no adapter, so this call builds the whole list; afterwards
     * it only redraws the rows with the new counts.
     */
    private void refresh_adapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            gettodayworks(today_list);
            filllistdate();
        }
    }

    /**
     * Fetches the latest 200 messages of the "task_message" system conversation and rebuilds every
     * per-work count, time and reply table from them. The tables are cleared first, so only these
     * messages count. The callback then calls refresh_adapter; errors are ignored and the old
     * counts remain.
     */
    private void getmsgnums() {
        RongIMClient.ResultCallback<List<Message>> c = new RongIMClient.ResultCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> messages) {
                workMsgArray.clear();
                approveMsgArray.clear();
                reportMsgArray.clear();
                workReplyMsgSet.clear();
                workMsgTimeArray.clear();
                reportMsgTimeArray.clear();
                approveMsgTimeArray.clear();

                if (messages != null && messages.size() > 0) {
                    for (Message msg : messages) {

                        MessageContent messageContent = msg.getContent();
                        JSONObject msgjo = null;
                        // Only text messages whose extra field is valid JSON are counted; anything
                        // else is skipped.
                        if (messageContent instanceof TextMessage) {
                            String content = ((TextMessage) messageContent).getExtra();
                            try {
                                msgjo = new JSONObject(content);
                            } catch (Exception e) {
                            }
                        }

                        if (msgjo == null)
                            continue;

                        String work_id = BaseUtil.jsonget_str(msgjo, "workid");
                        String copy_from = BaseUtil.jsonget_str(msgjo, "copy_from_uid");


                        // A missing or non-numeric workid leaves 0, and such messages are not
                        // counted.
                        int workid = 0;
                        if (work_id != null) {
                            try {
                                workid = Integer.parseInt(work_id);
                            } catch (NumberFormatException e) {
                                workid = 0;
                            }
                        }

                        if (!isNull(copy_from)) {
                            try {
                                int copy_from_uid = Integer.parseInt(copy_from);
                            } catch (NumberFormatException e) {
                            }
                        }

                        if (workid != 0) {
                            // The category may arrive as a number or as a string. A numeric 0 or a
                            // missing value falls back to reading it as a string.
                            int category_temp = BaseUtil.jsonget_int(msgjo, "category");
                            String category = null;
                            if (category_temp != 0)
                                category = String.valueOf(category_temp);
                            else
                                category = BaseUtil.jsonget_str(msgjo, "category");

                            if ("6".equals(category)) {
                                // Approvals use the boxed array, so a missing count starts at
                                // zero; three messages for approval 40 leave approveMsgArray[40] =
                                // 3.
                                Integer countobject = approveMsgArray.get(workid);
                                int count = countobject != null ? countobject : 0;
                                count++;
                                approveMsgArray.put(workid, count);

                                //时间最大的
                                int msgtime = (int) (msg.getReceivedTime() >> 10);
                                if (approveMsgTimeArray.get(workid) < msgtime)
                                    approveMsgTimeArray.put(workid, msgtime);
                            } else if ("7".equals(category)) {
                                // SparseIntArray.get returns 0 for an unknown id, so no null check
                                // is needed for reports and tasks.
                                int countobject = reportMsgArray.get(workid);
                                countobject++;
                                reportMsgArray.put(workid, countobject);

                                //时间最大的
                                int msgtime = (int) (msg.getReceivedTime() >> 10);
                                if (reportMsgTimeArray.get(workid) < msgtime)
                                    reportMsgTimeArray.put(workid, msgtime);
                            } else {
                                int countobject = workMsgArray.get(workid);
                                int count = countobject + 1;
                                workMsgArray.put(workid, count);

                                //时间最大的
                                int msgtime = (int) (msg.getReceivedTime() >> 10);
                                if (workMsgTimeArray.get(workid) < msgtime)
                                    workMsgTimeArray.put(workid, msgtime);

                                // Any category other than "6" or "7" counts as a task; a positive
                                // is_reply adds the task to the reply set.
                                int is_reply = BaseUtil.jsonget_int(msgjo, "is_reply");
                                if (is_reply > 0)
                                    workReplyMsgSet.add(workid);
                            }
                        }
                    }
                }

                refresh_adapter();
            }

            @Override
            public void onError(RongIMClient.ErrorCode arg0) {

            }
        };
        RongIM.getInstance().getLatestMessages(
                Conversation.ConversationType.SYSTEM,
                "task_message", 200, c);
    }

    /**
     * Rebuilds workinfos from todaylist. It keeps approvals and reports with period_summary_val
     * "3", and tasks in which the current user is neither executor nor poster. Multi-person tasks
     * are judged by their whole group. With todayguan, works known only from unread messages are
     * loaded from the database. The result is sorted newest first and ignored works are dropped.
     */
    private void gettodayworks(ArrayList<WorkList> todaylist) {
        // The counts are cloned so ids can be crossed off as works are found, without changing the
        // arrays the adapter reads.
        SparseIntArray tempreportarray = reportMsgArray.clone();
        SparseIntArray tempworkmsgarray = workMsgArray.clone();

        String uid = getCurrentUser().getId();

        workinfos.clear();

        ArrayList<WorkList> temp_workinfos = new ArrayList<WorkList>();
        SparseArray<ArrayList<WorkList>> temp_multiworks = new SparseArray<ArrayList<WorkList>>(3);
        LongSparseArray approve_uniqueIds = new LongSparseArray(3);
        HashSet<Integer> task_uniqueIds = new HashSet<Integer>();
        HashSet<Integer> report_unqueIds = new HashSet<Integer>();


        //今天的日期
        nowdatastr.substring(0, 10);

        if (todaylist != null && todaylist.size() > 0) {
            for (WorkList w : todaylist) {

                // Unsent items with negative ids and deleted items never reach the list.
                if (w.id < 0 || "1".equals(w.is_delete))
                    continue;


                // Approvals are not deduplicated because the same id can appear once for each
                // person it was copied from.
                if ("6".equals(w.category)) {
                    if (w.period_summary_val.equals("3"))
                        temp_workinfos.add(w);
                    continue;
                }

                // A report id is kept only once, and its count is crossed off so the todayguan
                // pass below does not look it up again.
                if ("7".equals(w.category)) {
                    if (report_unqueIds.contains(w.id)) {
                        continue;
                    } else {
                        report_unqueIds.add(w.id);
                    }

                    if (w.period_summary_val.equals("3"))
                        temp_workinfos.add(w);
                    tempreportarray.delete(w.id);
                    continue;
                }

                // Task ids are deduplicated, so only the first copy of a task in todaylist is
                // used.
                if (task_uniqueIds.contains(w.id)) {
                    continue;
                } else {
                    task_uniqueIds.add(w.id);
                }

                // A task with one executor is shown only when the user neither executes nor posted
                // it. Larger tasks are grouped by multi_task_id and judged together below.
                if (w.multi_do_user_num <= 1) {
                    if (!w.do_uid.equals(uid) && !uid.equals(w.post_uid))
                        temp_workinfos.add(w);

                } else {
                    ArrayList<WorkList> multiworks = temp_multiworks.get(w.multi_task_id);
                    if (multiworks == null) {
                        ArrayList<WorkList> temp = new ArrayList<WorkList>();
                        temp.add(w);
                        temp_multiworks.put(w.multi_task_id, temp);
                    } else {
                        multiworks.add(w);
                    }
                }
            }
        }

        task_uniqueIds.clear();


        int count = temp_multiworks.size();
        if (count > 0) {

            for (int i = 0; i < count; i++) {
                ArrayList<WorkList> works = temp_multiworks.valueAt(i);

                // A group with one collected member is judged like a single task; a larger group
                // is shown whole, and only when the user neither executes nor posted any member.
                if (works.size() == 1) {
                    WorkList temp = works.get(0);
                    if (!temp.do_uid.equals(uid) && !uid.equals(temp.post_uid))
                        temp_workinfos.add(works.get(0));
                } else {
                    boolean inside = false;
                    boolean post_me = false;

                    for (WorkList w : works) {
                        if (w.do_uid.equals(uid))
                            inside = true;

                        if (uid.equals(w.post_uid))
                            post_me = true;
                    }

                    if (!inside && !post_me)
                        temp_workinfos.addAll(works);
                }
            }
        }

        temp_multiworks.clear();
        //不存在于以上取出的任务的所有消息id

        ArrayList<WorkList> ccworks = null;

        // Unread counts left over after the pass above belong to works missing from todaylist;
        // with todayguan those works are looked up in the local database.
        if (todayguan) {
            int count_report = tempreportarray.size();

            if (count_report > 0) {
                ccworks = new ArrayList<WorkList>();
            }

            // Reports found this way that the user posted go into ccworks; only temp_workinfos is
            // copied into workinfos below.
            for (int i = 0; i < count_report; i++) {
                WorkList w = getreportbyid(tempreportarray.keyAt(i));

                if (w == null || "1".equals(w.is_delete))
                    continue;

                if (w.post_uid.equals(uid))
                    ccworks.add(w);
            }

            // Tasks already collected are crossed off, so only tasks known solely from messages
            // remain to be looked up.
            for (WorkList w1 : temp_workinfos) {
                tempworkmsgarray.delete(w1.id);
            }


            count = tempworkmsgarray.size();

            if (count > 0) {
                ccworks = new ArrayList<WorkList>();
            }

            WorkList temp = null;
            for (int i = 0; i < count; i++) {
                temp = getworkbyid(tempworkmsgarray.keyAt(i));

                if (temp != null) {
                    if ("1".equals(temp.is_delete))
                        continue;

                    // For a multi-person task the whole group is read from the database and shown
                    // only when the user executes no member and posted none.
                    if (temp.multi_do_user_num > 1) {
                        ArrayList<WorkList> multiworks = getworksbyid(temp.multi_task_id);
                        if (multiworks != null && multiworks.size() > 0) {
                            boolean found = false;
                            boolean found_mine = false;
                            for (WorkList w : multiworks) {
                                if (w.do_uid.equals(uid))
                                    found = true;

                                if (uid.equals(w.post_uid))
                                    found_mine = true;
                            }

                            if (!found) {
                                if (found_mine) {
                                    ccworks.addAll(multiworks);
                                } else {
                                    temp_workinfos.addAll(multiworks);
                                }
                            }
                        }
                    } else {
                        // A single task from messages is shown when the user is neither executor
                        // nor poster and has not stopped following it.
                        if (!"1".equals(temp.is_delete) && !temp.do_uid.equals(uid)) {
                            if (uid.equals(temp.post_uid)) {
                                ccworks.add(temp);
                            } else {
                                //不再关注的不显示
                                if (!"1".equals(temp.is_ignore))
                                    temp_workinfos.add(temp);
                            }
                        }
                    }
                }
                //找不到的消息，暂时不处理
            }
        }

        // Sorted newest first by latest message time, falling back to create_time.
        if (temp_workinfos.size() > 0)
            Collections.sort(temp_workinfos, comparator_cc);

        workinfos.addAll(temp_workinfos);

        temp_workinfos.clear();

        // Ignored works are dropped last, so none of the branches above need to check is_ignore
        // for rows from todaylist.
        sortnocc();
    }

    /**
     * Removes every row whose is_ignore is neither empty nor "0". Indices are gathered first and
     * removed from the highest down, so rows [1, 3] lose 3 and then 1 without shifting each other.
     */
    private void sortnocc() {
        //找到不再关注的
        if (workinfos.size() > 0) {
            int i = 0;
            ArrayList<Integer> truework = new ArrayList<>();
            for (WorkList w : workinfos) {
                String noguan = w.is_ignore;
                if (!isNull(noguan) && !"0".equals(noguan)) {
                    truework.add(i);
                }
                i++;
            }

            int count = truework.size();
            if (count > 0) {
                for (int j = count - 1; j >= 0; j--) {
                    int k = truework.get(j);
                    workinfos.remove(k);
                }
            }
        }
    }

    /**
     * Tells every local receiver, this activity included, the new deal time and ignore state of a
     * work, adding delete=true when it is marked deleted. The id is sent as a string because
     * handleEvent parses changedwork_id.
     */
    private void send_change_brodcast(WorkList worklist) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.work.change");
        intent.putExtra("changedwork_id", String.valueOf(worklist.id));
        intent.putExtra("deal_time", worklist.deal_time);
        intent.putExtra("ignore", worklist.is_ignore);

        if ("1".equals(worklist.is_delete)) {
            intent.putExtra("delete", true);
        }

        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(this);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Menu with "stop following" and "remind". The remind row and its divider are hidden unless
     * the current user posted longclickwork; clicks go to this activity's onClick.
     */
    protected void listdialog() {
        this.dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);

        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);
        TextView item1 = (TextView) window.findViewById(R.id.item1);
        ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
        TextView item2 = (TextView) window.findViewById(R.id.item2);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);

        item1.setText(R.string.chuli_noguan);
        item2.setText("提醒执行");


        if (!getCurrentUser().getId().equals(longclickwork.post_uid)) {
            item2.setVisibility(View.GONE);
            item2_devide.setVisibility(View.GONE);
        }
    }


    /**
     * One-row menu for the R.id.recall view, wired to this activity's onClick.
     */
    protected void listdialog_call() {
        this.dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);

        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_calllist);
        TextView item1 = (TextView) window.findViewById(R.id.recall);
        item1.setOnClickListener(this);

        item1.setText("再呼");
    }

    /**
     * Task menu whose rows depend on task_status. Status "2" offers a reminder, "8" and "1" offer
     * only deletion, and any other status offers archive and delete. The tags are dispatched by
     * diaglistclicklistener_menu.
     */
    private void listdialog_cc_send() {
        this.dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);

        dlg.show();


        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);

        TextView title = (TextView) window.findViewById(R.id.title);
        TextView item1 = (TextView) window.findViewById(R.id.item1);
        TextView item2 = (TextView) window.findViewById(R.id.item2);

        if ("2".equals(longclickwork.task_status)) {
            item1.setText("提醒接受");
            item1.setTag(TASK_REMIND);
            item2.setText("删除");
            item2.setTag(TASK_DELETE);
        } else if ("8".equals(longclickwork.task_status)) {
            item2.setText("删除");
            item2.setTag(TASK_DELETE);
            item1.setVisibility(View.GONE);
            ImageView two_devide = (ImageView) window.findViewById(R.id.item2_devide);
            two_devide.setVisibility(View.GONE);
        } else if ("1".equals(longclickwork.task_status)) {
            item2.setText("删除");
            item2.setTag(TASK_DELETE);
            item1.setVisibility(View.GONE);
            ImageView two_devide = (ImageView) window.findViewById(R.id.item2_devide);
            two_devide.setVisibility(View.GONE);
        } else {
            item1.setText("归档");
            item1.setTag(TASK_FILED);
            item2.setText("删除");
            item2.setTag(TASK_DELETE);
        }

        title.setText("任务");

        item1.setOnClickListener(diaglistclicklistener_menu);
        item2.setOnClickListener(diaglistclicklistener_menu);
    }

    /**
     * Menu for a followed task. Stop following is always offered, with the group tag when multi is
     * true; archive is added only when conditions below allow it.
     */
    private void listdialog_cc_notsend(boolean multi) {
        this.dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);

        dlg.show();

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);

        TextView title = (TextView) window.findViewById(R.id.title);
        TextView item1 = (TextView) window.findViewById(R.id.item1);
        TextView item2 = (TextView) window.findViewById(R.id.item2);

        boolean haveMessage = false;
        if (workMsgArray != null) {
            int countobject = workMsgArray.get(longclickwork.id);

            if (countobject > 0)
                haveMessage = true;
        }

        // Archive is offered only when the task has no unread messages and its status is "9" or
        // "3".
        if (!haveMessage && ("9".equals(longclickwork.task_status) || "3".equals(longclickwork.task_status))) {
            item2.setText("归档");
            item2.setTag(TASK_FILED);
        } else {
            ImageView two_devide = (ImageView) window.findViewById(R.id.item2_devide);
            two_devide.setVisibility(View.GONE);
            item2.setVisibility(View.GONE);

        }
        item1.setText("不再关注");


        if (multi) {
            item1.setTag(TASK_IGNORE_MULTI);
        } else {
            item1.setTag(TASK_IGNORE);
        }

        title.setText("任务");

        item1.setOnClickListener(diaglistclicklistener_menu);
        item2.setOnClickListener(diaglistclicklistener_menu);
    }

    /**
     * Offers archiving an approval only when its status allows it and it has no unread messages;
     * otherwise no dialog opens. With period_summary_val "0" the status must be "1", "2" or "3";
     * with "3" it must not be "0" or "-1".
     */
    private void listdialog_approve() {
        String task_status = longclickwork.task_status;

        if (longclickwork.period_summary_val.equals("0")) {
            if (!"1".equals(task_status) && !"2".equals(task_status) && !"3".equals(task_status)) {
                return;
            }
        } else if (longclickwork.period_summary_val.equals("3")) {
            if ("0".equals(task_status) || "-1".equals(task_status))
                return;
        }

        //有数据不能归档


        if (approveMsgArray != null) {
            // The id is widened to long because approveMsgArray is a LongSparseArray.
            long countobject = longclickwork.id;

            Integer is = approveMsgArray.get(countobject);
            int temp = is != null ? is : 0;

            if (temp > 0)
                return;
        }

        this.dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);

        dlg.show();

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);

        TextView title = (TextView) window.findViewById(R.id.title);
        TextView item1 = (TextView) window.findViewById(R.id.item1);
        TextView item2 = (TextView) window.findViewById(R.id.item2);
        ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);

        item1.setText("归档");
        item1.setTag(APPROVE_FILED);
        item2_devide.setVisibility(View.GONE);
        item2.setVisibility(View.GONE);

        item1.setOnClickListener(diaglistclicklistener_menu);
        item2.setOnClickListener(diaglistclicklistener_menu);

        title.setText("审批");
    }

    /**
     * Opens the report menu only when the report has no unread messages, its status is not "0",
     * and the user posted it or its period_summary_val is "3". The delete row is always hidden, so
     * archive is the only action.
     */
    private void listdialog_report() {
        String checker = longclickwork.post_uid;
        String uid = getCurrentUser().getId();

        boolean isnew = false;

        if (reportMsgArray != null) {
            int countobject = reportMsgArray.get(longclickwork.id);

            if (countobject != 0)
                isnew = true;
        }

        if (!isnew && !"0".equals(longclickwork.task_status)) {
            if (uid.equals(checker) || (longclickwork.period_summary_val != null
                    && longclickwork.period_summary_val.equals("3"))) {

                this.dlg = new AlertDialog.Builder(this).create();
                dlg.setCanceledOnTouchOutside(true);

                dlg.show();

                Window window = dlg.getWindow();
                window.setWindowAnimations(R.style.dialog_style);
                window.setContentView(R.layout.dialog_list);

                TextView title = (TextView) window.findViewById(R.id.title);
                TextView item1 = (TextView) window.findViewById(R.id.item1);
                TextView item2 = (TextView) window.findViewById(R.id.item2);


                int alluser = longclickwork.multi_do_user_num;
                int doneuser = longclickwork.multi_finish_num;

                // A report with status "-1" cannot be archived, so its archive row is hidden too.
                if ("-1".equals(longclickwork.task_status)) {
                    ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
                    item2_devide.setVisibility(View.GONE);

                    item1.setVisibility(View.GONE);
                } else {
                    item1.setText("归档");
                    item1.setTag(REPORT_FILED);
                }


                ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
                item2_devide.setVisibility(View.GONE);

                item2.setText("删除");
                item2.setTag(REPORT_DELETE);
                item2.setVisibility(View.GONE);

                item1.setOnClickListener(diaglistclicklistener_menu);
                item2.setOnClickListener(diaglistclicklistener_menu);

                title.setText("汇报");
            }
        }
    }


    /**
     * Menu for a long-pressed group. Stop following is always shown; archive is added only when
     * longlistener_multi found every member done and without messages.
     */
    private void listdialog_task_multi(boolean allok) {
        this.dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);

        dlg.show();

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);

        TextView title = (TextView) window.findViewById(R.id.title);
        TextView item1 = (TextView) window.findViewById(R.id.item1);
        TextView item2 = (TextView) window.findViewById(R.id.item2);


        if (allok) {
            item2.setText("归档");
            item2.setTag(TASK_FILED_MULTI);
        } else {
            ImageView two_devide = (ImageView) window.findViewById(R.id.item2_devide);
            two_devide.setVisibility(View.GONE);

            item2.setVisibility(View.GONE);
        }

        title.setText("任务");
        item1.setText("不再关注");
        item1.setTag(TASK_IGNORE_MULTI);

        item1.setOnClickListener(diaglistclicklistener_menu);
        item2.setOnClickListener(diaglistclicklistener_menu);
    }

    /**
     * Confirmation dialog for deleting an approval, a report or a task. The request is sent only
     * after "确定" is tapped, and it uses longclickwork's id at that moment.
     */
    private void deletedialog(final String deltype) {
        this.dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);

        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        if (APPROVE_DELETE.equals(deltype)) {
            msg.setText("确定删除审批 ？");
        } else if (REPORT_DELETE.equals(deltype)) {
            msg.setText("确定删除汇报 ？");
        } else if (TASK_DELETE.equals(deltype)) {
            msg.setText("确定删除任务 ？");
        }

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (APPROVE_DELETE.equals(deltype)) {
                    deleteapprove(String.valueOf(longclickwork.id));
                } else if (REPORT_DELETE.equals(deltype)) {
                    deletereport(String.valueOf(longclickwork.id));
                } else if (TASK_DELETE.equals(deltype)) {
                    deletework(String.valueOf(longclickwork.id));
                }
            }
        });
    }

    /**
     * Shared click handler for menu rows. It closes the dialog and dispatches on the row's tag to
     * the matching request or confirmation dialog, always for longclickwork or its group. A row
     * with an unknown tag does nothing beyond closing.
     */
    private OnClickListener diaglistclicklistener_menu = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.item1:
                case R.id.item2:
                case R.id.item3:
                    dlg.dismiss();

                    String status = (String) v.getTag();

                    if (APPROVE_CANCEL.equals(status)) {
                        cancelApprove(String.valueOf(longclickwork.id));
                    } else if (APPROVE_DELETE.equals(status)) {
                        deletedialog(APPROVE_DELETE);
                    } else if (APPROVE_FILED.equals(status)) {
                        filed_approve(String.valueOf(longclickwork.id), longclickwork.multi_task_id);
                    } else if (REPORT_DELETE.equals(status)) {
                        deletedialog(REPORT_DELETE);
                    } else if (REPORT_FILED.equals(status)) {
                        filed_report(String.valueOf(longclickwork.id), longclickwork.multi_task_id);
                    } else if (TASK_FILED.equals(status)) {
                        filed_task(String.valueOf(longclickwork.id));
                    } else if (TASK_DELETE.equals(status)) {
                        deletedialog(TASK_DELETE);
                    } else if (TASK_IGNORE.equals(status)) {
                        donotguan_work(String.valueOf(longclickwork.id));
                    } else if (TASK_IGNORE_MULTI.equals(status)) {
                        donotguan_work_multi(String.valueOf(longclickwork.id));
                    } else if (TASK_REMIND.equals(status)) {
                        confirmtx(String.valueOf(longclickwork.id));
                    } else if (TASK_FILED_MULTI.equals(status)) {
                        //归档任务
                        filed_task_multi(longclickwork.multi_task_id);
                    }


                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == ITEM_RESULT) {
            String work_id = data.getStringExtra("workid");
            int workid = Integer.parseInt(work_id);
            boolean delete = data.getBooleanExtra("delete", false);

            if (delete) {
                int position = 0;
                boolean found = false;
                for (WorkList w : workinfos) {
                    if (w.id == workid) {
                        found = true;
                        break;
                    }
                    position++;
                }

                if (found) {
                    workinfos.remove(position);
                    mAdapter.setListData(workinfos);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads one task from the local database for the current user, opening the database client on
     * first use.
     */
    private WorkList getworkbyid(int id) {
        String uid = getCurrentUser().getId();

        if (mworklistClient == null) {
            mworklistClient = WorkDBClient.get(mappContext, uid);
        }

        return mworklistClient.select(String.valueOf(id), uid);
    }

    /**
     * Reads every task of one multi-task group from the local database.
     */
    private ArrayList<WorkList> getworksbyid(int multi_task_id) {
        String uid = getCurrentUser().getId();

        if (mworklistClient == null) {
            mworklistClient = WorkDBClient.get(mappContext, uid);
        }

        return mworklistClient.select_bymulid(String.valueOf(multi_task_id), uid);
    }


    Handler mHandler;
    /**
     * Holds the one dialog open at a time. Each menu replaces it, and runnable2 and onDestroy read
     * it.
     */
    private AlertDialog dlg;

    /**
     * Shows a result message that closes itself after 2000 ms through runnable2. Each call makes a
     * new Handler, and onDestroy removes the callback only from the latest one.
     */
    protected void success_dialog(String result) {

        this.dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);

        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        TextView title = (TextView) window
                .findViewById(R.id.title);
        title.setText(result);

        mHandler = new Handler();
        mHandler.postDelayed(runnable2, 2000);

    }


    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            if (dlg != null)
                dlg.dismiss();
        }
    };


    /**
     * Long press on a single row. It stores the row's WorkList in longclickwork and opens the
     * approval, report or task menu by category; the press is always consumed.
     */
    OnLongClickListener longlistener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (insel)
                return true;

            // The work may be stored either as the plain tag or under R.id.TAG, so both are tried.
            longclickwork = (WorkList) v.getTag();
            if (longclickwork == null) {
                longclickwork = (WorkList) v.getTag(R.id.TAG);
            }

            if (longclickwork == null)
                return true;

            // Works without a positive id are not on the server yet, so no menu is shown for them.
            if (longclickwork.id <= 0)
                return true;

            //显示操作菜单

            String category = longclickwork.category;

            if ("6".equals(category)) {
                listdialog_approve();
            } else if ("7".equals(category)) {
                listdialog_report();
            } else {
                listdialog_cc_notsend(false);
            }
            return true;
        }
    };

    /**
     * Long press on a group row. The first member becomes longclickwork and its id is what the
     * group ignore request sends. Archive is allowed only when no member has unread messages and
     * every member has status "9" or "3". For example, statuses "9", "3", "9" give num 2 and num2
     * 1, which add up to the group size of 3.
     */
    OnLongClickListener longlistener_multi = new OnLongClickListener() {


        @Override
        public boolean onLongClick(View v) {
            longmultiworks = (ArrayList<WorkList>) v.getTag(R.id.TAG);

            if (longmultiworks == null || longmultiworks.size() == 0)
                return true;

            longclickwork = longmultiworks.get(0);
            if (longclickwork.id <= 0)
                return true;

            boolean allok = false;
            int count = longmultiworks.size();
            int num = 0;
            int num2 = 0;
            int msgcount = 0;

            for (WorkList w : longmultiworks) {

                if (!w.task_status.equals("1")) {
                    if (w.task_status.equals("9")) {
                        num++;
                    } else if (w.task_status.equals("3")) {
                        num2++;
                    }
                }


                int countobject = workMsgArray.get(w.id);
                msgcount += countobject;
            }

            //没有消息且全部已处理才能归档
            if (msgcount <= 0) {
                if (num2 == count || num + num2 == count)
                    allok = true;
            }


            listdialog_task_multi(allok);
            return true;
        }
    };

    /**
     * Group long press that offers the stop-following menu, keeping the group in longmultiworks
     * for the multi ignore request.
     */
    OnLongClickListener longlistener_multi_cc = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            longmultiworks = (ArrayList<WorkList>) v.getTag(R.id.TAG);

            if (longmultiworks == null || longmultiworks.size() == 0)
                return true;

            longclickwork = longmultiworks.get(0);
            listdialog_cc_notsend(true);

            return true;
        }
    };


    /**
     * Orders rows newest first. Each side uses its latest message time, or create_time when it has
     * none, and the two are compared as "yyyy-MM-dd HH:mm:ss" strings, whose text order matches
     * time order. Returning 1 when the second time is later puts later rows first.
     */
    private Comparator<WorkList> comparator_cc = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList s1, WorkList s2) {
            String msgtime1 = getMsgTime(s1);
            String msgtime2 = getMsgTime(s2);

            if (isNull(msgtime1))
                msgtime1 = s1.create_time;

            if (isNull(msgtime2))
                msgtime2 = s2.create_time;


            if (msgtime2.compareTo(msgtime1) > 0)
                return 1;
            else if (msgtime2.compareTo(msgtime1) == 0)
                return 0;
            else
                return -1;
        }
    };

    /**
     * Returns the newest message time of a report, approval or category "2" task with unread
     * messages, formatted like create_time. The stored value is shifted back left by ten, so up to
     * 1023 ms of precision is lost. Other categories, or works without messages, give null.
     */
    private String getMsgTime(WorkList w) {
        String time = null;

        if ("7".equals(w.category)) {
            int countobject = reportMsgArray.get(w.id);

            if (countobject > 0) {
                //取出时间，时间格式化
                int temptime = reportMsgTimeArray.get(w.id);
                if (temptime > 0)
                    time = BaseUtil.getTimeStrFormat((long) temptime << 10, "yyyy-MM-dd HH:mm:ss");
            }
        } else if ("6".equals(w.category)) {
            long countobject = w.id;

            Integer is = approveMsgArray.get(countobject);
            int temp = is != null ? is : 0;

            if (temp > 0) {
                //取出时间，时间格式化
                int temptime = approveMsgTimeArray.get(w.id);
                if (temptime > 0)
                    time = BaseUtil.getTimeStrFormat((long) temptime << 10, "yyyy-MM-dd HH:mm:ss");
            }
        } else if ("2".equals(w.category)) {
            int countobject = workMsgArray.get(w.id);

            if (countobject > 0) {
                //取出时间，时间格式化
                int temptime = workMsgTimeArray.get(w.id);
                if (temptime > 0)
                    time = BaseUtil.getTimeStrFormat((long) temptime << 10, "yyyy-MM-dd HH:mm:ss");
            }
        }

        return time;
    }

    /**
     * Loads a report from the local database and wraps it as a WorkList, or returns null when it
     * is not there.
     */
    private WorkList getreportbyid(int id) {
        String uid = getCurrentUser().getId();

        if (mreportClient == null) {
            mreportClient = ReportDBClient.get(mappContext, uid);
        }

        Report r = mreportClient.selectone(id, uid);
        if (r != null) {
            return new WorkList(r);
        } else {
            return null;
        }
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        mListView.refreshFail();
    }

    /**
     * Saves longclickwork to the local work database off the main thread, after it has been
     * ignored or read.
     */
    private class UpdateWorkListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            String uid = getCurrentUser().getId();
            mworklistClient = WorkDBClient.get(mappContext, uid);
            mworklistClient.update(longclickwork, uid);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


        }


        @Override
        protected void onPreExecute() {


        }
    }

    /**
     * Deletes the local system messages whose category and workid match longclickwork, so their
     * unread counts disappear. Approvals and reports are matched on id alone, whatever their
     * copy_from uid. It runs right after an archive request is sent.
     */
    private void clearunreadnum_filded() {
        RongIMClient.ResultCallback<List<Message>> c = new RongIMClient.ResultCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    ArrayList<Integer> msgids = new ArrayList<Integer>();

                    String work_id = String.valueOf(longclickwork.id);
                    String category = null;

                    for (Message msg : messages) {
                        MessageContent messageContent = msg.getContent();
                        JSONObject msgjo = null;
                        if (messageContent instanceof TextMessage) {
                            String content = ((TextMessage) messageContent).getExtra();
                            try {
                                msgjo = new JSONObject(content);
                            } catch (Exception e) {
                            }
                        }

                        if (msgjo == null)
                            continue;

                        int category_temp = BaseUtil.jsonget_int(msgjo, "category");
                        if (category_temp != 0)
                            category = String.valueOf(category_temp);
                        else
                            category = BaseUtil.jsonget_str(msgjo, "category");

                        if (longclickwork.category.equals(category)) {
                            if (work_id.equals(BaseUtil.jsonget_str(msgjo, "workid"))) {
                                msgids.add(msg.getMessageId());
                            }
                        }
                    }

                    // The message ids are copied into an int array because deleteMessages takes an
                    // array.
                    if (msgids.size() > 0) {
                        int i = 0;
                        int[] arr = new int[msgids.size()];

                        for (int temp : msgids) {
                            arr[i] = temp;
                            i++;
                        }

                        del_msgs(arr);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
            }
        };
        RongIM.getInstance().getLatestMessages(
                Conversation.ConversationType.SYSTEM,
                "task_message", 200, c);
    }

    /**
     * Deletes the local messages of category "2" for every member of longmultiworks, then drops
     * their counts and reply flags. The counts are cleared only when at least one message was
     * fetched.
     */
    private void clearunreadnum_filded_multitask() {
        RongIMClient.ResultCallback<List<Message>> c = new RongIMClient.ResultCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    ArrayList<Integer> msgids = new ArrayList<Integer>();

                    String category = null;

                    for (Message msg : messages) {
                        MessageContent messageContent = msg.getContent();
                        JSONObject msgjo = null;
                        if (messageContent instanceof TextMessage) {
                            String content = ((TextMessage) messageContent).getExtra();
                            try {
                                msgjo = new JSONObject(content);
                            } catch (Exception e) {
                            }
                        }

                        if (msgjo == null)
                            continue;

                        int category_temp = BaseUtil.jsonget_int(msgjo, "category");
                        if (category_temp != 0)
                            category = String.valueOf(category_temp);
                        else
                            category = BaseUtil.jsonget_str(msgjo, "category");

                        if ("2".equals(category)) {
                            int work_id = BaseUtil.jsonget_int(msgjo, "workid");
                            if (longmultiworks != null && longmultiworks.size() > 0) {
                                for (WorkList w : longmultiworks) {
                                    if (w.id == work_id) {
                                        msgids.add(msg.getMessageId());
                                    }
                                }
                            }
                        }
                    }

                    if (msgids.size() > 0) {
                        int i = 0;
                        int[] arr = new int[msgids.size()];

                        for (int temp : msgids) {
                            arr[i] = temp;
                            i++;
                        }

                        del_msgs(arr);
                    }


                    if (longmultiworks != null && longmultiworks.size() > 0) {
                        for (WorkList w : longmultiworks) {
                            workMsgArray.delete(w.id);
                            workReplyMsgSet.remove(w.id);
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
            }
        };
        RongIM.getInstance().getLatestMessages(
                Conversation.ConversationType.SYSTEM,
                "task_message", 200, c);
    }

    /**
     * Deletes the local messages of every work sent in the last batch archive, matched by category
     * through taskfileds, reportfileds and approvefileds. filedWorksForNet fills those sets before
     * calling this.
     */
    private void clearunreadnum_fildedworks() {
        RongIMClient.ResultCallback<List<Message>> c = new RongIMClient.ResultCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    ArrayList<Integer> msgids = new ArrayList<Integer>();


                    String category = null;

                    for (Message msg : messages) {
                        MessageContent messageContent = msg.getContent();
                        JSONObject msgjo = null;
                        if (messageContent instanceof TextMessage) {
                            String content = ((TextMessage) messageContent).getExtra();
                            try {
                                msgjo = new JSONObject(content);
                            } catch (Exception e) {
                            }
                        }

                        if (msgjo == null)
                            continue;

                        int category_temp = BaseUtil.jsonget_int(msgjo, "category");
                        if (category_temp != 0)
                            category = String.valueOf(category_temp);
                        else
                            category = BaseUtil.jsonget_str(msgjo, "category");

                        // The workid is read as a number here, so a string id that jsonget_int
                        // cannot turn into a number matches nothing.
                        int workid = BaseUtil.jsonget_int(msgjo, "workid");

                        if ("7".equals(category)) {
                            if (reportfileds.contains(workid)) {
                                msgids.add(msg.getMessageId());
                            }
                        } else if ("6".equals(category)) {
                            if (approvefileds.contains(workid)) {
                                msgids.add(msg.getMessageId());
                            }
                        } else if ("2".equals(category)) {
                            if (taskfileds.contains(workid)) {
                                msgids.add(msg.getMessageId());
                            }
                        }

                    }

                    if (msgids.size() > 0) {
                        int i = 0;
                        int[] arr = new int[msgids.size()];

                        for (int temp : msgids) {
                            arr[i] = temp;
                            i++;
                        }

                        del_msgs(arr);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
            }
        };
        RongIM.getInstance().getLatestMessages(
                Conversation.ConversationType.SYSTEM,
                "task_message", 200, c);
    }


    /**
     * Deletes the given messages from the local store without waiting for the result, then writes
     * a log line.
     */
    private void del_msgs(int[] arr) {
        RongIM.getInstance().deleteMessages(arr, null);
        log_w("del_msgs" + arr);
    }

    /**
     * Selects every row, then lets cal_toFiledWork deselect the ones that cannot be archived and
     * count the rest for the button label.
     */
    private void allSel() {
        for (WorkList w : workinfos) {
            w.setSel(true);
        }

        int number = cal_toFiledWork();

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        setFiledText(number);
    }

    /**
     * Deselects selected rows that cannot be archived and returns how many archivable items
     * remain, counting a multi-task group as one. Approvals need a status other than "0"; reports
     * need one other than "-1" or "0"; single tasks need "9" or "3"; and none may have unread
     * messages. Example: an approval with status "1", a task with status "2", and a two-member
     * group both at "9" give 2, and the task is deselected.
     */
    private int cal_toFiledWork() {
        if (mAdapter == null)
            return 0;

        SparseArray<ArrayList<WorkList>> arr = mAdapter.getMulti_works_map();
        int number = 0;
        boolean m = false;
        for (WorkList w : workinfos) {
            if (!w.isSel())
                continue;

            m = false;

            if ("6".equals(w.category)) {
                //审批，未同意或拒绝，没有评论
                int countobject2 = 0;
                if (approveMsgArray != null) {
                    long countobject = w.id;

                    Integer is = approveMsgArray.get(countobject);
                     countobject2 = is != null ? is : 0;
                }

                if ("0".equals(w.task_status) || countobject2 > 0)
                    w.setSel(false);
                else
                    m = true;
            } else if ("7".equals(w.category)) {
                String task_status = w.task_status;

                int countobject2 = 0;
                if (reportMsgArray != null)
                    countobject2 = reportMsgArray.get(w.id);

                if (task_status.equals("-1") || task_status.equals("0") || countobject2 > 0) {
                    w.setSel(false);
                } else {
                    m = true;
                }
            } else {
                //多任务
                if (arr != null && arr.indexOfKey(w.multi_task_id) >= 0) {
                    // 多任务在下面统一判断
                } else {
                    // Reached only for a task outside any multi-task group in the adapter; group
                    // members are left for the loop after this one.
                    if (workMsgArray != null) {
                        int countobject2 = workMsgArray.get(w.id);
                        if (countobject2 > 0) {
                            w.setSel(false);
                        } else if ("9".equals(w.task_status) || "3".equals(w.task_status)) {
                            m = true;
                        } else {
                            w.setSel(false);
                        }
                    } else {
                        if ("9".equals(w.task_status) || "3".equals(w.task_status)) {
                            m = true;
                        } else {
                            w.setSel(false);
                        }
                    }
                }
            }

            if (m)
                number++;
        }

        //判断多任务工作
        if (arr != null) {
            // Each group is judged only if its first member is selected. Every member must be "9"
            // or "3" and the group's messages must total zero, otherwise all members are
            // deselected. Groups run from the last index down.
            int size = arr.size();

            for (int i = size - 1; i >= 0; i--) {
                ArrayList<WorkList> temp_works = arr.valueAt(i);
                if (temp_works.get(0).isSel()) {

                    int all = temp_works.size();
                    int num1 = 0;
                    int num2 = 0;
                    int num3 = 0;
                    for (WorkList w : temp_works) {
                        if (!w.task_status.equals("1")) {
                            if (w.task_status.equals("9")) {
                                num1++;
                            } else if (w.task_status.equals("3")) {
                                num2++;
                            }
                        }

                        num3 += workMsgArray.get(w.id);
                    }

                    boolean temp_m = false;
                    if (num1 + num2 == all || num2 == all)
                        temp_m = true;

                    if (temp_m && num3 == 0) {
                        number++;
                    } else {
                        for (WorkList w : temp_works) {
                            w.setSel(false);
                        }
                    }
                }
            }
        }


        return number;
    }

    /**
     * Deselects every row, redraws and disables the archive button.
     */
    private void clearAllSel() {
        for (WorkList w : workinfos) {
            w.setSel(false);
        }

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        setFiledText(0);
    }

    /**
     * Zero disables the archive button with a faded color; a positive number enables it and shows
     * the count, for example 3 gives "归档 (3)".
     */
    private void setFiledText(int number) {
        if (number == 0) {
            filed.setText("归档");
            filed.setTextColor(0x702DC4B9);
            filed.setEnabled(false);
        } else {
            filed.setText("归档 (" + number + ")" );
            filed.setTextColor(0xFF2DC4B9);
            filed.setEnabled(true);
        }
    }

    /**
     * Rows taken out of the list for the running batch archive, or the single approval in case
     * 266. The EventBus event carries this list.
     */
    private ArrayList<WorkList> filed_works;
    /**
     * Ids sent in the last batch archive, by kind, which clearunreadnum_fildedworks uses to find
     * messages to delete.
     */
    private HashSet<Integer> taskfileds;
    private HashSet<Integer> reportfileds;
    private HashSet<Integer> approvefileds;

    /**
     * Sends every selected row to the batch archive endpoint as request 557. Tasks are listed by
     * id, reports and approvals as "id_multitaskid", with commas between. Selected tasks 5 and 8
     * and report 12 from uid 3 give task="5,8" and report="12_3". Local messages for all of them
     * are deleted right after sending.
     */
    private void filedWorksForNet() {
        taskfileds = new HashSet<Integer>();
        reportfileds = new HashSet<Integer>();
        approvefileds = new HashSet<Integer>();

        String url = addSysWebService("webservice.php?m=webservice&c=system&a=filedv2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("uid", getCurrentUser().getId());

        String tasks = "";
        String reports = "";
        String approves = "";
        for (WorkList worklist : workinfos) {
            if (worklist.isSel()) {
                if ("6".equals(worklist.category)) {
                    approves += worklist.id + "_" + worklist.multi_task_id + ",";
                    approvefileds.add(worklist.id);
                } else if ("7".equals(worklist.category)) {
                    reports += worklist.id + "_" + worklist.multi_task_id + ",";
                    reportfileds.add(worklist.id);
                } else {
                    tasks += worklist.id + ",";
                    taskfileds.add(worklist.id);
                }
            }
        }

        // Empty kinds are left out of the request, and each list loses its trailing comma.
        if (tasks.length() > 0)
            params.put("task", tasks.substring(0, tasks.length() - 1));

        if (reports.length() > 0)
            params.put("report", reports.substring(0, reports.length() - 1));

        if (approves.length() > 0)
            params.put("approve", approves.substring(0, approves.length() - 1));

        // No description is given, so the 557 success case does not reselect longmultiworks for
        // this request.
        HttpRequest request = new HttpRequest(557, url, params) {

            @Override
            public Object parse(JSONObject jsonString)
                    throws DataParseException {
                return new MResult<BaseResult>(jsonString) {
                    @Override
                    public BaseResult parse(JSONObject jsonString)
                            throws DataParseException {
                        return new BaseResult(jsonString);
                    }
                };
            }
        };
        getDataFromServer(request);

        clearunreadnum_fildedworks();
    }


    /**
     * Splits the still-selected archived rows by category and marks each group archived in its own
     * local table, using the server time in filed_time. It runs on the background thread of
     * FiledWorksTask.
     */
    private void filedWorksForDB() {
        ArrayList<WorkList> works_approve = null;
        ArrayList<WorkList> works_task = null;
        ArrayList<WorkList> works_report = null;
        for (WorkList w : filed_works) {
            if (w.isSel()) {
                if ("6".equals(w.category)) {
                    if (works_approve == null)
                        works_approve = new ArrayList<WorkList>();

                    works_approve.add(w);
                } else if ("7".equals(w.category)) {
                    if (works_report == null)
                        works_report = new ArrayList<WorkList>();

                    works_report.add(w);
                } else {
                    if (works_task == null)
                        works_task = new ArrayList<WorkList>();

                    works_task.add(w);
                }
            }
        }

        //数据库归档
        if (works_approve != null && works_approve.size() > 0) {
            ApproveDBClient da = ApproveDBClient.get(mappContext, getCurrentUser().getId());
            da.filedWorks(works_approve, filed_time, getCurrentUser().getId());
            works_approve.clear();
        }

        if (works_report != null && works_report.size() > 0) {
            ReportDBClient dr = ReportDBClient.get(mappContext, getCurrentUser().getId());
            dr.filedWorks(works_report, filed_time, getCurrentUser().getId());
            works_report.clear();
        }

        if (works_task != null && works_task.size() > 0) {
            WorkDBClient dt = WorkDBClient.get(mappContext, getCurrentUser().getId());
            dt.filedWorks(works_task, filed_time, getCurrentUser().getId());
            works_task.clear();
        }
    }

    /**
     * onPreExecute moves the selected rows from workinfos into filed_works on the main thread; the
     * database is updated in the background; onPostExecute redraws and posts a WorkListEvent with
     * the archived rows.
     */
    private class FiledWorksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            filedWorksForDB();
            return null;
        }

        @Override
        protected void onPreExecute() {
            filed_works = new ArrayList<WorkList>();
            Iterator<WorkList> it = workinfos.iterator();
            while (it.hasNext()) {
                WorkList w = it.next();
                if (w.isSel()) {
                    filed_works.add(w);
                    it.remove();
                }
            }
            filllistdate();
        }

        @Override
        protected void onPostExecute(Void result) {
            filllistdate();

            //发送归档事件
            if (filed_works != null && filed_works.size() > 0) {
                WorkListEvent evt = new WorkListEvent(1, filed_works);
                EventBus.getDefault().post(evt);
            }
        }
    }

    //是否处于选择状态
    private boolean insel = false;
    /**
     * Checkbox tap on a row. Rows in a multi-task group toggle the whole group, and unchecking
     * also clears select-all. The count is then recomputed, which may deselect an item that cannot
     * be archived, though its image was already set.
     */
    private OnClickListener itemclicklistener_sel = new OnClickListener() {

        @Override
        public void onClick(View v) {
            WorkList w5 = (WorkList) v.getTag();
            final ImageView img = (ImageView) v;

            SparseArray<ArrayList<WorkList>> arr = mAdapter.getMulti_works_map();
            ArrayList<WorkList> multi_temp_works = null;

            // A row belongs to a group when the adapter's map has its multi_task_id.
            if (arr != null && arr.indexOfKey(w5.multi_task_id) >= 0) {
                multi_temp_works = arr.get(w5.multi_task_id);
            }
            if (w5.isSel()) {
                if (multi_temp_works != null) {
                    for (WorkList w : multi_temp_works) {
                        w.setSel(false);
                    }
                } else {
                    w5.setSel(false);
                }
                img.setImageResource(R.drawable.sel_work_no);

                if (allSeled) {
                    allSeled = false;
                    setAllSelImg();
                }
            } else {
                if (multi_temp_works != null) {
                    for (WorkList w : multi_temp_works) {
                        w.setSel(true);
                    }
                } else {
                    w5.setSel(true);
                }

                img.setImageResource(R.drawable.sel_work_yes);
            }


            int number = cal_toFiledWork();
            setFiledText(number);
        }
    };

    /**
     * Shows the checked or unchecked image to match allSeled; callers flip the flag first.
     */
    private void setAllSelImg() {
        if (allSeled)
            allsel.setImageResource(R.drawable.sel_work_yes);
        else
            allsel.setImageResource(R.drawable.sel_work_no);
    }
}
