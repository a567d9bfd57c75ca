/*
 * Shows the current user's sent items (tasks, approvals, reports, OKRs and others) in one sorted
 * list, and lets a long press file, revoke, delete, remind or finish an item. onCreate starts two
 * loads: LoadAllListTask copies the cached list and folds multi-person tasks into groups, while
 * getmsgnums counts unread system messages per item. check_fill waits for both, sorts with
 * comparator_send and hands everything to StoreSendRecyclerAdapter. Server results update the
 * local databases, remove rows from mysentlist, delete related messages and send broadcasts. Local
 * broadcasts, including ones this screen sends itself, reach handleEvent and keep the list
 * current.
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
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.StoreSendRecyclerAdapter;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.FiledOKR;
import org.lanvavo.dingwork.entity.FiledReport;
import org.lanvavo.dingwork.entity.FiledTask;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OKRId;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.WorkGroup;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class StoreSendActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * The rows on screen, in display order once check_fill has sorted them. cal_MultiWorks removes
     * all but the first member of each multi-person task group, so the other members are reached
     * only through the group maps. Most handlers find a row by id and category together, because
     * the same id can appear under different categories.
     */
    private ArrayList<WorkList> mysentlist;
    /**
     * Groups of sent multi-person tasks keyed by multi_task_id. Each list holds every member,
     * including the one left in mysentlist as the group's row. cal_MultiWorks creates the map only
     * when it first needs it, so the map stays null when there is no such task, and the adapter
     * receives it that way.
     */
    private SparseArray<ArrayList<WorkList>> multi_works_map=null;
    // 发送中的多人任务，按本地创建时间分组
    private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map=null;
    /**
     * Read once in onCreate from the application context and given to the adapter when
     * filllistdate creates it.
     */
    private ArrayList<NoteName> note_names;
    /**
     * Both database clients start as null and are fetched for the current user id the first time a
     * server callback needs them.
     */
    private OKRDBClient mokrClient;
    private WorkDBClient mworklistClient;
    private String myuid;
    private  LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private  XRecyclerView mRecyclerView;
    private StoreSendRecyclerAdapter mAdapter;
    private ImageButton back;
    private ImageButton right;
    private TextView emptyview;
    private ProgressBar progressbar;
    private View search_lay;
    private View appbarLay;
    private View title_bottom_line;
    private View emptyLayoutView;


    /**
     * Unread work-message counts keyed by work id, rebuilt by getmsgnums. SparseIntArray.get
     * returns 0 for an id with no messages, and the code reads 0 as "no unread messages".
     */
    private SparseIntArray workMsgArray=new SparseIntArray();
    /**
     * The newest receive time per work id, stored as milliseconds shifted right by 10 bits so that
     * it fits in an int. getMsgTime shifts it left by 10 to restore it. The low 10 bits are lost:
     * 1500 ms is stored as 1 and comes back as 1024.
     */
    private SparseIntArray workMsgTimeArray=new SparseIntArray();
    /**
     * Work ids that have at least one message whose is_reply value is positive. The adapter uses
     * the set, and clearunreadnum_filded_multitask removes group members from it.
     */
    private ArraySet<Integer> workReplyMsgSet =new ArraySet<>();
    /**
     * Unread approve counts. A LongSparseArray<Integer> returns null for a missing key, so every
     * reader checks for null before it unboxes the value.
     */
    private LongSparseArray<Integer> approveMsgArray=new LongSparseArray<>();
    private SparseIntArray approveMsgTimeArray=new SparseIntArray();
    /**
     * Unread report counts and the newest report message times, keyed by report id. The time uses
     * the same shifted form as workMsgTimeArray.
     */
    private SparseIntArray reportMsgArray=new SparseIntArray();
    private SparseIntArray reportMsgTimeArray=new SparseIntArray();
    /**
     * OKR counters, split by the message's task_news_type: "6" goes to the score arrays and "5" to
     * the reply arrays. getMsgTime uses the later of the two times.
     */
    private SparseIntArray OKRScoreMsgArray=new SparseIntArray();
    private SparseIntArray OKRReplyMsgArray=new SparseIntArray();
    private SparseIntArray OKRScoreMsgTimeArray=new SparseIntArray();
    private SparseIntArray OKRReplyMsgTimeArray=new SparseIntArray();

    /**
     * The row that was long-pressed last. The menu handlers, the confirm dialog and the server
     * success callbacks all read it when they run. If a second long press happens before a
     * response arrives, the response is applied to the newer row.
     */
    private WorkList longclickwork;
    /**
     * The member list behind the last long press on a grouped row. clearunreadnum_filded_multitask
     * matches messages against every member of this list.
     */
    private ArrayList<WorkList> longmultiworks;
    /**
     * Unread vote counts (category "12") keyed by vote id. Only the adapter reads them, and a
     * vote.delete broadcast clears one entry.
     */
    private SparseIntArray voteMsgArray=new SparseIntArray();
    /**
     * A single slot shared by every dialog on this screen. Each new dialog replaces the one held
     * before, and runnable2 dismisses whatever the slot holds when it runs.
     */
    private AlertDialog dlg;
    /**
     * LoadAllListTask sets the first flag and getmsgnums sets the second, and check_fill renders
     * only when both are true. Neither flag is ever reset, so after the first load each later call
     * to check_fill sorts and refills straight away.
     */
    private boolean get_work_finished=false;
    private boolean get_msg_finished=false;



    /**
     * Tag values placed on the dialog menu TextViews. diaglistclicklistener_menu compares the
     * clicked view's tag with these to pick the action. deletedialog uses three of them,
     * APPROVE_CANCEL, REPORT_REVOKE and TASK_DELETE, to pick its message and the request it sends.
     */
    public static final String APPROVE_CANCEL = "approve_cancel";
    public static final String APPROVE_FILED = "approve_filed";
    public static final String REPORT_REVOKE = "report_revoke";
    public static final String REPORT_FILED = "report_filed";
    public static final String TASK_FILED = "task_filed";
    public static final String TASK_DELETE = "task_delete";
    public static final String TASK_REMIND = "task_remind";
    public static final String OKR_FILED = "okr_filed";
    public static final String OKR_FINISH = "okr_finish";
    public static final String TASK_FILED_MULTI = "task_filed_multi";

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {

    }

    /**
     * The receiver is registered before any loading starts, so broadcasts that arrive while
     * loading still reach handleEvent. getmsgnums and LoadAllListTask run independently, and
     * whichever finishes second triggers the first render through check_fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storesend);

        // A broadcast reaches handleEvent only if its action is added here. work.change is also
        // sent by this screen itself after a delete, and that makes the list reload.
        mFilter = new IntentFilter("org.lanvavo.dingwork.work.change");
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
        mFilter.addAction("org.lanvavo.dingwork.changedreports");
        mFilter.addAction("org.lanvavo.dingwork.vote.delete");
        mFilter.addAction("org.lanvavo.dingwork.gonggao.delete");
        mFilter.addAction("org.lanvavo.dingwork.okr.deal");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // LocalBroadcastManager delivers only inside this app process. The receiver registered
        // here is unregistered in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        note_names=getApplicationContext().getnote_names();

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(StoreSendActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Relies on mRecyclerView having been set by findView before this point; if the field were
        // still null, this call would throw a NullPointerException.
        mRecyclerView.setLayoutManager(mLayoutManager);

        myuid=getCurrentUser().getId();

        // Counting messages begins before the list load is started. The two finish in either
        // order, and check_fill waits for both.
        getmsgnums();

        new LoadAllListTask().execute();

    }

    /**
     * Binds the views used by later methods. emptyLayoutView later becomes the list's empty view
     * in filllistdate.
     */
    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = (View) findViewById(R.id.empty_layout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        search_lay = findViewById(R.id.search_lay);
        appbarLay = findViewById(R.id.app_bar);
        title_bottom_line = findViewById(R.id.title_bottom_line);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        search_lay.setOnClickListener(this);

        // Pull-to-refresh is turned off. The list changes only through the initial load and
        // through broadcasts.
        mRecyclerView.setPullRefreshEnabled(false);
    }

    @Override
    protected boolean onKeyBack() {
        // Both the back key and the title's back button end here. onDestroy then unregisters the
        // receiver and clears the cached send list.
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_title_left:
                onKeyBack();
                break;
            case R.id.search_lay:
                startActivity(new Intent(mappContext,SearchSendActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * Gives mysentlist, both group maps and the unread arrays to the adapter. It creates the
     * adapter on the first call and passes the data again on later calls. The time arrays are
     * never passed, because they serve only comparator_send. An empty list hides the search bar
     * and the app bar and shows the title's bottom line, and the adapter's empty view then fills
     * the content area.
     */
    private void filllistdate() {
        if (mysentlist == null||mysentlist.size()==0) {
            search_lay.setVisibility(View.INVISIBLE);
            appbarLay.setVisibility(View.INVISIBLE);
            title_bottom_line.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);

        }

        // The long-press listeners are attached only when the adapter is created. They are fields,
        // so the same instances serve every later refresh.
        if (mAdapter==null) {
            mAdapter = new StoreSendRecyclerAdapter(mContext, mysentlist, multi_works_map,multi_sending_works_map,getCurrentUser().getId());
            mAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setEmptyView(emptyLayoutView);
            mAdapter.setmsgnumarray(workMsgArray);
            mAdapter.setWorkReplyMsgSet(workReplyMsgSet);
            mAdapter.setapprovemsgnumarray(approveMsgArray);
            mAdapter.setvotemsgnumarray(voteMsgArray);
            mAdapter.setreportmsgnumarray(reportMsgArray);
            mAdapter.setOKRScoreMsgArray(OKRScoreMsgArray);
            mAdapter.setOKRReplyMsgArray(OKRReplyMsgArray);
            mAdapter.setLonglistener(longlistener);
            mAdapter.setLonglistener_multi(longlistener_multi);
        }
        else
        {
            // Later calls give the adapter the current list and maps again, so it picks up map
            // instances that cal_MultiWorks may have created since, then redraw everything.
            mAdapter.setListData(mysentlist,multi_works_map,multi_sending_works_map);
            mAdapter.setmsgnumarray(workMsgArray);
            mAdapter.setWorkReplyMsgSet(workReplyMsgSet);
            mAdapter.setapprovemsgnumarray(approveMsgArray);
            mAdapter.setvotemsgnumarray(voteMsgArray);
            mAdapter.setreportmsgnumarray(reportMsgArray);
            mAdapter.setOKRScoreMsgArray(OKRScoreMsgArray);
            mAdapter.setOKRReplyMsgArray(OKRReplyMsgArray);
            mAdapter.notifyDataSetChanged();
        }

        // The progress bar is hidden on both paths, whether or not the list is empty.
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Folds multi-person tasks into groups and keeps one row per group in mysentlist. Only tasks
     * (category "2" or no category) with more than one doer take part. Example: list [A(mt 5),
     * B(mt 5), C(mt 7)] gives multi_works_map {5: [A, B], 7: [C]}. del_posi becomes [1], and the
     * list becomes [A, C]. Both maps are cleared first, so running this again after a reload does
     * not double the members.
     */
    private void cal_MultiWorks()
    {
        if (multi_works_map!=null)
        {
            multi_works_map.clear();
        }

        if (multi_sending_works_map!=null)
        {
            multi_sending_works_map.clear();
        }

        Set<Integer> multi_task_set=new HashSet<>();
        Set<Long> sending_multi_task_set=new HashSet<>();
        ArrayList<Integer> del_posi=new ArrayList<>();
        int k=0;
        for (WorkList w:mysentlist)
        {
            // Rows of every other category stay where they are and belong to no group.
            if ("2".equals(w.category)||isNull(w.category))
            {
                // Rows with a negative id have no server id yet. These are grouped by
                // local_create_time instead of multi_task_id, in the other map.
                if (w.id<0)
                {
                    if (w.multi_do_user_num>1)
                    {
                        if (multi_sending_works_map==null)
                        {
                            multi_sending_works_map=new LongSparseArray<>(3);
                        }

                        // The first member seen creates the group and stays in the list as its
                        // row. Later members join the group, and their indexes are recorded for
                        // removal.
                        ArrayList<WorkList> t=multi_sending_works_map.get(w.local_create_time);
                        if (t==null)
                        {
                            t=new ArrayList<>();
                            t.add(w);
                            multi_sending_works_map.put(w.local_create_time,t);
                        }
                        else
                        {
                            t.add(w);
                            sending_multi_task_set.add(w.local_create_time);
                            del_posi.add(k);
                        }
                    }

                }
                else
                {
                    if (w.multi_do_user_num>1)
                    {
                        if (multi_works_map==null)
                        {
                            multi_works_map=new SparseArray<>(3);
                        }

                        // Same rule for saved tasks, keyed by multi_task_id: the first member
                        // stays in the list, and each later one is added to the group and marked
                        // for removal.
                        ArrayList<WorkList> t=multi_works_map.get(w.multi_task_id);
                        if (t==null)
                        {
                            t=new ArrayList<>();
                            t.add(w);
                            multi_works_map.put(w.multi_task_id,t);
                        }
                        else
                        {
                            t.add(w);
                            multi_task_set.add(w.id);

                            del_posi.add(k);
                        }
                    }
                }
            }
            k++;
        }
        // Removing from the highest recorded index down keeps the lower indexes valid. Unboxing
        // into the int t makes remove take an index rather than an object.
        if (del_posi.size()>0)
        {
            for (int i=del_posi.size()-1;i>=0;i--)
            {
                int t=del_posi.get(i);
                mysentlist.remove(t);
            }
        }
    }

    /**
     * Renders only once both the cached list and the unread counts are in, so the sort sees the
     * message times. Each call sorts the whole list again. Event handlers that change rows call it
     * so that the rows are reordered.
     */
    private void check_fill()
    {
        if (get_work_finished&&get_msg_finished)
        {
            if (mysentlist.size()>0) {
                Collections.sort(mysentlist, comparator_send);
            }
            filllistdate();
        }
    }

    /**
     * Handles a long press on a grouped task row, whose tag holds the whole member list. A group
     * whose first member has id 0 or below is still being sent and is ignored. The filing dialog
     * opens only when every member's status is "9" or "3". If any member has another status, the
     * press is handled with no dialog. Returning true marks the long press as handled.
     */
    View.OnLongClickListener longlistener_multi=new View.OnLongClickListener(){

        @Override
        public boolean onLongClick(View view) {
            longmultiworks= (ArrayList<WorkList>) view.getTag(R.id.TAG);
            boolean show=false;
            if (longmultiworks==null||longmultiworks.size()==0)
            {
                return true;
            }

            longclickwork=longmultiworks.get(0);

            if (longclickwork.id<=0)
            {
                return true;
            }

            for (WorkList temp : longmultiworks) {
                if (!"9".equals(temp.task_status)&&!"3".equals(temp.task_status))
                {
                    show=true;
                }
            }
            if (!show) {
                listdialog_task_multi();
            }

            return true;
        }
    };


    /**
     * Handles a long press on a single row. If the tag is not a WorkList, longclickwork keeps its
     * previous value. The row's category then picks the dialog: "6" for approve, "7" for report,
     * "11" for OKR, and the task dialog for anything else.
     */
    View.OnLongClickListener longlistener=new View.OnLongClickListener(){

        @Override
        public boolean onLongClick(View view) {
            Object work=view.getTag(R.id.TAG);
            if (work instanceof WorkList) {
                longclickwork = (WorkList) work;
            }

            if (longclickwork==null)
            {
                return true;
            }
            // A row with no server id is ignored, unless its category is "18" or getIds returns a
            // non-empty value.
            if (longclickwork.id <= 0 && !"18".equals(longclickwork.category)&&TextUtils.isEmpty(longclickwork.getIds())) {
                return true;
            }
            String cate = longclickwork.category;
            String status = longclickwork.task_status;

            if ("6".equals(cate)) {
                listdialog_approve();
            }
            else if("7".equals(cate))
            {
                listdialog_report();
            }
            else if ("11".equals(cate))
            {
                listdialog_okr();
            }
            else {
                listdialog_task_cc_send();
            }

            return true;
        }
    };

    /**
     * Offers filing for status "1", "2" or "3" and revoking for "0" or "4". Any other status
     * offers nothing, and no dialog opens. The LinkedHashMap keeps insertion order, so the first
     * entry goes to item1 and the second to item2. With a single entry, item2 and its divider are
     * hidden, although item2 still gets the click listener.
     */
    private void listdialog_approve()
    {
        LinkedHashMap<String,String> menu=new LinkedHashMap<String,String>(2);

        int approvenum=0;

        if (approveMsgArray!=null)
        {
            Integer t=approveMsgArray.get(longclickwork.id);
            if (t!=null)
            {
                approvenum=t;
            }
        }
        if ("1".equals(longclickwork.task_status)||"2".equals(longclickwork.task_status)||"3".equals(longclickwork.task_status))
        {
            menu.put("归档",APPROVE_FILED);
        }
        else if ("0".equals(longclickwork.task_status)||"4".equals(longclickwork.task_status))
        {
            menu.put("撤销",APPROVE_CANCEL);
        }

        if (menu.size()==0)
        {
            return;
        }
        {
            // The dialog is shown before its content view is set. The views can then be looked up
            // on its Window.
            dlg= new AlertDialog.Builder(this,R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();

            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style);
            window.setContentView(R.layout.dialog_list);

            int k=0;
            TextView title=(TextView)window.findViewById(R.id.title);
            TextView item1=(TextView)window.findViewById(R.id.item1);
            TextView item2=(TextView)window.findViewById(R.id.item2);
            ImageView item2_devide= (ImageView) window.findViewById(R.id.item2_devide);
            for(Map.Entry<String,String>  m:menu.entrySet())
            {
                TextView ti=null;
                if (k==0)
                {
                    ti=item1;
                }
                else if(k==1)
                {
                    ti=item2;
                }
                setMenu(ti,m.getKey(),m.getValue());
                k++;
            }

            if (menu.size()==1)
            {
                item2_devide.setVisibility(View.GONE);
                item2.setVisibility(View.GONE);
            }

            item1.setOnClickListener(diaglistclicklistener_menu);
            item2.setOnClickListener(diaglistclicklistener_menu);
            title.setText("审批");
        }

    }

    /**
     * Revoking needs period_summary_val "0" and status "0". Filing needs status "1" and zero
     * unread report messages; reportMsgArray.get returns 0 for an unknown id. The two status tests
     * exclude each other, so at most one entry is offered, and item2 is hidden whenever this
     * dialog shows.
     */
    private void listdialog_report()
    {
        getCurrentUser().getId();
        LinkedHashMap<String,String> menu=new LinkedHashMap<String,String>(2);

        if ("0".equals(longclickwork.period_summary_val)&&"0".equals(longclickwork.task_status))
        {
            menu.put("撤销",REPORT_REVOKE);
        }

        int reply_num=0;
        if (reportMsgArray!=null)
        {
            reply_num=reportMsgArray.get(longclickwork.id);
        }


        if ("1".equals(longclickwork.task_status))
        {
            if (reply_num==0) {
                menu.put("归档", REPORT_FILED);
            }
        }


        if (menu.size()==0)
        {
            return;
        }
        {
            dlg= new AlertDialog.Builder(this,R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();

            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style);
            window.setContentView(R.layout.dialog_list);

            int k=0;
            TextView title=(TextView)window.findViewById(R.id.title);
            TextView item1=(TextView)window.findViewById(R.id.item1);
            TextView item2=(TextView)window.findViewById(R.id.item2);
            title.setText("汇报");
            for(Map.Entry<String,String>  m:menu.entrySet())
            {
                TextView ti=null;
                if (k==0)
                {
                    ti=item1;
                }
                else if(k==1)
                {
                    ti=item2;
                }

                setMenu(ti,m.getKey(),m.getValue());
                k++;
            }

            if (menu.size()==1)
            {
                ImageView item2_devide= (ImageView) window.findViewById(R.id.item2_devide);
                item2_devide.setVisibility(View.GONE);
                item2.setVisibility(View.GONE);
            }
            item1.setOnClickListener(diaglistclicklistener_menu);
            item2.setOnClickListener(diaglistclicklistener_menu);

        }
    }

    /**
     * Opens without any check and always shows one entry: filing when the OKR's status is "9", and
     * finishing it otherwise. The tag is set directly rather than through setMenu, and only item1
     * gets the click listener.
     */
    protected void listdialog_okr()
    {

        dlg= new AlertDialog.Builder(this,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);

        TextView title=(TextView)window.findViewById(R.id.title);
        TextView item1=(TextView)window.findViewById(R.id.item1);
        TextView item2=(TextView)window.findViewById(R.id.item2);
        item1.setOnClickListener(diaglistclicklistener_menu);


        int val;
        try{
            val=Integer.parseInt(longclickwork.category);
        }catch (Exception e)
        {
            val=0;
        }

        int okr_id=longclickwork.id;
        if ("9".equals(longclickwork.task_status))
        {
            item1.setText("归档");
            item1.setTag(OKR_FILED);
        }
        else
        {
            item1.setText("结束");
            item1.setTag(OKR_FINISH);
        }

        item2.setVisibility(View.GONE);
        ImageView item2_devide= (ImageView) window.findViewById(R.id.item2_devide);
        item2_devide.setVisibility(View.GONE);

        title.setText("OKR");
    }

    /**
     * Builds the task menu from the row's status. "2" gives remind on item1 and delete on item2.
     * "8" and "1" give delete alone, on item2. Any other status gives delete on item1, plus filing
     * on item2 only when the task has no unread work messages. Example: status "3" with 2 unread
     * messages shows delete alone.
     */
    protected void listdialog_task_cc_send() {

        dlg= new AlertDialog.Builder(this,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);

        TextView title=(TextView)window.findViewById(R.id.title);
        TextView item1=(TextView)window.findViewById(R.id.item1);
        TextView item2=(TextView)window.findViewById(R.id.item2);

        int nums=0;
        if (reportMsgArray!=null)
        {
            nums=workMsgArray.get(longclickwork.id);
        }

        if ("2".equals(longclickwork.task_status)) {
            item1.setText("提醒接受");
            item1.setTag(TASK_REMIND);
            item2.setText("删除");
            item2.setTag(TASK_DELETE);
        }
        else if ("8".equals(longclickwork.task_status))
        {
            item2.setText("删除");
            item2.setTag(TASK_DELETE);
            item1.setVisibility(View.GONE);
            ImageView item2_devide= (ImageView) window.findViewById(R.id.item2_devide);
            item2_devide.setVisibility(View.GONE);
        }

        else if ("1".equals(longclickwork.task_status))
        {
            item2.setText("删除");
            item2.setTag(TASK_DELETE);
            item1.setVisibility(View.GONE);
            ImageView item2_devide= (ImageView) window.findViewById(R.id.item2_devide);
            item2_devide.setVisibility(View.GONE);
        }
        else {

            if (nums==0) {
                item2.setText("归档");
                item2.setTag(TASK_FILED);
            }
            else
            {
                item2.setVisibility(View.GONE);
                ImageView item2_devide= (ImageView) window.findViewById(R.id.item2_devide);
                item2_devide.setVisibility(View.GONE);
            }
            item1.setText("删除");
            item1.setTag(TASK_DELETE);
        }

        title.setText("任务");
        item1.setOnClickListener(diaglistclicklistener_menu);
        item2.setOnClickListener(diaglistclicklistener_menu);
    }

    /**
     * Dismisses the menu dialog, then dispatches on the clicked view's tag. The revoke, cancel and
     * delete tags go through deletedialog for a confirmation first. Filing, finishing and
     * reminding send their request at once. Every action takes its id from longclickwork. For
     * approves and reports, the row's multi_task_id is sent as the copy-from uid. A tag that
     * matches no constant does nothing.
     */
    private View.OnClickListener diaglistclicklistener_menu = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item1:
                case R.id.item2:
                case R.id.item3:

                    if (dlg != null) {
                        dlg.dismiss();
                    }

                    String d = (String) v.getTag();
                    if (APPROVE_CANCEL.equals(d)) {
                        deletedialog(APPROVE_CANCEL);
                    }
                    else if(APPROVE_FILED.equals(d))
                    {
                        filed_approve(String.valueOf(longclickwork.id),longclickwork.multi_task_id);
                    }
                    else if(REPORT_FILED.equals(d))
                    {
                        filed_report(String.valueOf(longclickwork.id),longclickwork.multi_task_id);
                    }
                    else if(REPORT_REVOKE.equals(d))
                    {
                        deletedialog(REPORT_REVOKE);
                    }
                    else if(TASK_FILED.equals(d))
                    {
                        filed_task(String.valueOf(longclickwork.id));
                    }
                    else if(TASK_DELETE.equals(d))
                    {
                        deletedialog(TASK_DELETE);
                    }
                    else if (TASK_REMIND.equals(d))
                    {
                        confirmtx(String.valueOf(longclickwork.id));
                    }
                    else if (TASK_FILED_MULTI.equals(d))
                    {
                        filed_task_multi(String.valueOf(longclickwork.id));
                    }
                    else if (OKR_FILED.equals(d))
                    {
                        filed_okr(String.valueOf(longclickwork.id));
                    }
                    else if (OKR_FINISH.equals(d))
                    {
                        finish_okr(String.valueOf(longclickwork.id));
                    }

                    break;
            }

        }
    };

    /**
     * A null view is skipped. The menu loops pass null for any entry beyond the second, so such an
     * entry would be dropped.
     */
    private void setMenu(TextView menuview, String name, String tag) {
        if (menuview != null) {
            menuview.setText(name);
            menuview.setTag(tag);
        }
    }

    /**
     * The confirmation step for destructive actions; deltype picks both the message and the
     * request sent on OK. Cancelling an approve first fetches its detail, because the recall needs
     * the workgroup id. The confirm dialog replaces the menu dialog in dlg, which has already been
     * dismissed.
     */
    private void deletedialog(final String  deltype) {
        dlg= new AlertDialog.Builder(this,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        Window view = dlg.getWindow();
        view.setWindowAnimations(R.style.dialog_style);
        view.setContentView(R.layout.dialog_my4);

        TextView tt = (TextView) view.findViewById(R.id.msg);

        if (TASK_DELETE.equals(deltype))
        {
            tt.setText("确定删除任务 ？");
        }
        else if (REPORT_REVOKE.equals(deltype))
        {
            tt.setText("确定撤销该汇报 ？");
        }

        else if (APPROVE_CANCEL.equals(deltype))
        {
            tt.setText("确定撤销该审批 ？");
        }


        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        });

        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlg != null)
                {
                    dlg.dismiss();
                }

                // The target id is read from longclickwork when OK is pressed, not when the
                // confirmation opened.
                if (TASK_DELETE.equals(deltype))
                {
                    deletework(String.valueOf(longclickwork.id));
                }
                else if (REPORT_REVOKE.equals(deltype))
                {
                    revoke_report(String.valueOf(longclickwork.id));
                }
                else if (APPROVE_CANCEL.equals(deltype))
                {
                    getApproveDetail(String.valueOf(longclickwork.id),"cancelApprove");
                }
            }
        });
    }

    /**
     * Files an approve through the approval service. The result comes back to this HttpCallback,
     * not to the request-id handlers in callBackForServerSucess. On success, the approve id is
     * read back from the request parameters, and the filing time is the device's current time
     * formatted by BaseUtil. Then local state is updated and the related system messages are
     * deleted.
     */
    private void filed_approve(String approve_id, final int copy_from_uid)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", getCurrentUser().getId());
        map.put("approve_id",approve_id);

        getDataFromServer("https://approval.service.example/app/Filed/sponsorv2", map, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new NewBaseResult(jsonObj);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {

                // The parameter was built with String.valueOf on an int, so parsing it gives back
                // the same id.
                int approve_id=Integer.parseInt(request.getParams().get("approve_id"));
                String filed_time = BaseUtil.TransLongTimeAndDate(System.currentTimeMillis());
                filedapprove_done(approve_id,filed_time,copy_from_uid);
                clearunreadnum_filded();
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });

    }

    /**
     * A copy_from_uid of 0 or below is stored as "0". The steps run in this order: database, list
     * row, toast, broadcast. The broadcast takes the id and the copy-from uid from longclickwork,
     * not from the arguments.
     */
    private void filedapprove_done(int approve_id,String filed_time,int copy_from_uid)
    {
        ApproveDBClient mApproveClient;
        mApproveClient=ApproveDBClient.get(mappContext,getCurrentUser().getId());
        String copy_from_uid_str = "0";
        if (copy_from_uid>0)
        {
            copy_from_uid_str = String.valueOf(copy_from_uid);
        }
        mApproveClient.set_filed_status(approve_id,1,filed_time,getCurrentUser().getId(),copy_from_uid_str);
        filed_onework(approve_id,filed_time,"6",copy_from_uid);
        ToastUtil.showToast(StoreSendActivity.this, "归档成功");
        Intent changedstatus = new Intent("org.lanvavo.dingwork.approve.filed");
        changedstatus.putExtra("approve_id", longclickwork.id);
        changedstatus.putExtra("copy_from_uid", longclickwork.multi_task_id);
        changedstatus.putExtra("is_filed", 1);
        changedstatus.putExtra("filed_time",filed_time);
        LocalBroadcastManager mLocalBroadcastManager=LocalBroadcastManager.getInstance(mappContext);
        mLocalBroadcastManager.sendBroadcast(changedstatus);
    }

    /**
     * Request id 265 routes the result to callBackForServerSucess. That handler reads
     * workreport_id and copy_from_uid back from these parameters and files the report with the
     * server's current time. copy_from_uid is sent even when it is 0. The progress dialog and the
     * failure toast come from the id lists in callBeforeDataBack, callAfterDataBack and
     * callBackForServerFailed.
     */
    private void filed_report(String report_id,int copyfromuid)
    {
        String url = addSysWebService("system_service.php?action=filed_workreport_v2");
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("token", getToken());
        map.put("workreport_id", report_id);
        map.put("v", getVersionString());
        map.put("copy_from_uid",String.valueOf(copyfromuid));
        HttpRequest request = new HttpRequest(265, url, map) {

            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<FiledReport>(jsonObj) {
                    @Override
                    public FiledReport parse(JSONObject jsonObj) throws DataParseException {
                        return new FiledReport(jsonObj);
                    }
                };
            }

        };
        getDataFromServer(request);


    }

    /**
     * Request id 264. On success, the first FiledTask in the result gives the id and the filing
     * time for filedtask_done, and the task's messages are then deleted.
     */
    private void filed_task(String task_id)
    {
        String url = addSysWebService("system_service.php?action=filed_task");
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("token", getToken());
        map.put("task_id", task_id);

        HttpRequest request = new HttpRequest(264, url, map) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<FiledTask>(jsonObj) {
                    @Override
                    public FiledTask parse(JSONObject jsonObj) throws DataParseException {
                        return new FiledTask(jsonObj);
                    }
                };
            }

        };
        getDataFromServer(request);

    }

    /**
     * Same action and parameters as filed_task, but with request id 268, so success takes the
     * group path. filedtask_multi_done removes every member of the group, and
     * clearunreadnum_filded_multitask deletes the messages of every member. Only the group row's
     * id is sent; the group itself comes from the multi_task_id in the response.
     */
    private void filed_task_multi(String task_id)
    {
        String url = addSysWebService("system_service.php?action=filed_task");
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("token", getToken());
        map.put("task_id", task_id);

        HttpRequest request = new HttpRequest(268, url, map) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<FiledTask>(jsonObj) {
                    @Override
                    public FiledTask parse(JSONObject jsonObj) throws DataParseException {
                        return new FiledTask(jsonObj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Request id 293. On success, filedokr_done receives the id and filing time from the first
     * FiledOKR in the response.
     */
    private void filed_okr(String okr_id)
    {
        String url = addSysWebService("system_service.php?action=filed_okr");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("id", okr_id);
        HttpRequest request = new HttpRequest(293, url, map) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<FiledOKR>(jsonObj) {
                    @Override
                    public FiledOKR parse(JSONObject jsonObj) throws DataParseException {
                        return new FiledOKR(jsonObj);
                    }
                };
            }
        };

        getDataFromServer(request);
    }

    /**
     * Request id 294. On success, the handler broadcasts status "9", updates the OKR and work
     * databases, and sends a text message about the finished OKR.
     */
    private void finish_okr(String okr_id)
    {
        String url = addSysWebService("system_service.php?action=finish_okr");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("id", okr_id);

        HttpRequest request = new HttpRequest(294, url, map) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<OKRId>(jsonObj) {
                    @Override
                    public OKRId parse(JSONObject jsonObj) throws DataParseException {
                        return new OKRId(jsonObj);
                    }
                };
            }
        };

        getDataFromServer(request);
    }

    /**
     * Sends a reminder for a task; the menu offers this only for rows with status "2". It returns
     * early when there is no current user. Request id 195 shows success_dialog on success.
     */
    public void confirmtx(String task_id)
    {
        if (getCurrentUser() == null) {
            return;
        }
        String url = addSysWebService("system_service.php?action=do_task_remind");
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("token", getCurrentUser().getToken());
        map.put("task_id", task_id);
        map.put("entry","1");
        HttpRequest request = new HttpRequest(195, url, map) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<BaseResult>(jsonObj) {
                    @Override
                    public BaseResult parse(JSONObject jsonObj) throws DataParseException {
                        return new BaseResult(jsonObj);
                    }
                };
            }
        };

        getDataFromServer(request);
    }

    /**
     * Request id 154. On success, longclickwork is marked deleted, work.change is broadcast with
     * delete set to true, and the task is removed from the database. The row is not removed here:
     * this screen receives its own work.change and reloads the list 600 ms later.
     */
    private void deletework(String task_id)
    {
        if (getCurrentUser() == null) {
            return;
        }
        String url=addSysWebService("system_service.php?action=remove_task");
        HashMap<String, String> map=new HashMap<String, String>();

        map.put("token", getCurrentUser().getToken());
        map.put("task_id", task_id);
        HttpRequest request = new HttpRequest(154, url, map) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<BaseResult>(jsonObj) {

                    @Override
                    public BaseResult parse(JSONObject jsonObj) throws DataParseException {
                        return new BaseResult(jsonObj);
                    }
                };
            }
        };
        getDataFromServer(request);

    }

    /**
     * Request id 600. On success, revokeReportDone removes the row, and clearunreadnum_filded
     * deletes the report's messages.
     */
    private void revoke_report(String report_id)
    {
        String url=addSysWebService("system_service.php?action=cancel_workreport_v2");
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("token", getToken());
        map.put("workreport_id",report_id);
        map.put("v", getVersionString());
        HttpRequest request = new HttpRequest(600, url, map) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<BaseResult>(jsonObj) {

                    @Override
                    public BaseResult parse(JSONObject jsonObj) throws DataParseException {
                        return new BaseResult(jsonObj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Clears the report's unread count, then removes the first row with that id and category "7",
     * if there is one. The id comes from the argument, not from longclickwork.
     */
    private void revokeReportDone(int reportid)
    {
        if (reportMsgArray!=null)
        {
            reportMsgArray.delete(reportid);
        }
        int m=0;
        boolean remove=false;
        // m counts up only past non-matching rows, so once remove is true, m is the index of the
        // match.
        for (WorkList c :mysentlist)
        {
            if (c.id==reportid&&"7".equals(c.category))
            {
                remove=true;
                break;
            }
            m++;
        }

        if (remove)
        {
            mysentlist.remove(m);
            mAdapter.setListData(mysentlist,multi_works_map,multi_sending_works_map);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the task filed in the database, removes its category "2" row through filed_onework,
     * and broadcasts task.filed. The task id in the broadcast comes from longclickwork.
     */
    private void filedtask_done(int task_id,String filed_time)
    {
        WorkDBClient mworklistClient = WorkDBClient.get(mappContext,getCurrentUser().getId());
        mworklistClient.set_filed_status(task_id,1,filed_time,getCurrentUser().getId());

        {
            filed_onework(task_id,filed_time,"2",0);
        }

        Intent changedstatus=new Intent("org.lanvavo.dingwork.task.filed");
        changedstatus.putExtra("task_id",longclickwork.id);
        changedstatus.putExtra("is_filed",1);
        changedstatus.putExtra("filed_time",filed_time);
        LocalBroadcastManager mLocalBroadcastManager= LocalBroadcastManager.getInstance(mappContext);
        mLocalBroadcastManager.sendBroadcast(changedstatus);

        ToastUtil.showToast(StoreSendActivity.this, "归档成功");
    }

    /**
     * Files every member sharing the response's multi_task_id with one database call, then removes
     * their rows. The FiledTask itself goes into the broadcast as an extra, so it must be
     * Parcelable or Serializable.
     */
    private void filedtask_multi_done(FiledTask filedTask,String filed_time)
    {
        WorkDBClient mworklistClient = WorkDBClient.get(mappContext,getCurrentUser().getId());
        mworklistClient.set_filed_status_multi(filedTask.getMulti_task_id(),1,filed_time,getCurrentUser().getId());

        {
            filed_multiwork(filedTask, filed_time);
        }

        Intent changedstatus=new Intent("org.lanvavo.dingwork.multitask.filed");
        changedstatus.putExtra("filedTask",filedTask);
        changedstatus.putExtra("is_filed",1);
        changedstatus.putExtra("filed_time",filed_time);
        LocalBroadcastManager mLocalBroadcastManager= LocalBroadcastManager.getInstance(mappContext);
        mLocalBroadcastManager.sendBroadcast(changedstatus);

        ToastUtil.showToast(mContext, "归档成功");
    }

    /**
     * Stores the filing in the report database with copy_from_uid as a string, removes the row
     * whose copy source matches, and broadcasts report.filed. The id and copy source in the
     * broadcast come from longclickwork.
     */
    private void filedreport_done(int report_id,String filed_time,int copy_from_uid)
    {
        ReportDBClient mreportClient=ReportDBClient.get(mappContext,getCurrentUser().getId());
        mreportClient.set_filed_status(report_id,1,filed_time,getCurrentUser().getId(),String.valueOf(copy_from_uid));

        {
            filed_onework(report_id,filed_time,"7",copy_from_uid);
        }

        Intent changereportstatus=new Intent("org.lanvavo.dingwork.report.filed");
        changereportstatus.putExtra("report_id",longclickwork.id);
        changereportstatus.putExtra("copy_from_uid",longclickwork.multi_task_id);
        changereportstatus.putExtra("is_filed",1);
        changereportstatus.putExtra("filed_time",filed_time);
        LocalBroadcastManager mLocalBroadcastManager=LocalBroadcastManager.getInstance(mappContext);
        mLocalBroadcastManager.sendBroadcast(changereportstatus);

        ToastUtil.showToast(StoreSendActivity.this, "归档成功");
    }

    /**
     * Marks the OKR filed in the database, removes its category "11" row, and broadcasts okr.filed
     * with the id from longclickwork.
     */
    private void filedokr_done(int okr_id,String filed_time)
    {
        OKRDBClient mokrClient=OKRDBClient.get(mappContext,getCurrentUser().getId());
        mokrClient.set_filed_status(okr_id,1,filed_time,getCurrentUser().getId());
        filed_onework(okr_id,filed_time,"11",0);

        Intent changereportstatus=new Intent("org.lanvavo.dingwork.okr.filed");
        changereportstatus.putExtra("okr_id",longclickwork.id);
        changereportstatus.putExtra("filed_time",filed_time);
        LocalBroadcastManager mLocalBroadcastManager=LocalBroadcastManager.getInstance(mappContext);
        mLocalBroadcastManager.sendBroadcast(changereportstatus);

        ToastUtil.showToast(this, "归档成功");
    }

    /**
     * Removes the first row matching id and category. For approves ("6") and reports ("7"), the
     * row's multi_task_id must also equal copy_from_uid, because one item can appear once per copy
     * source. Example: report 12 appears with multi_task_id 0 and 35; filing with copy_from_uid 35
     * removes only the second row. If nothing matches, the list and the adapter are left as they
     * were.
     */
    private void filed_onework(int id,String filed_time,String category,int copy_from_uid)
    {
        int m=0;
        boolean remove=false;
        for (WorkList c : mysentlist) {
            if (c.id==id&&category.equals(c.category)) {
                if ("6".equals(category)) {
                    if (c.multi_task_id==copy_from_uid) {
                        remove=true;
                        break;
                    }
                }
                else if ("7".equals(category))
                {
                    if (c.multi_task_id==copy_from_uid)
                    {
                        remove=true;
                        break;
                    }
                }
                else {
                    remove=true;
                    break;
                }
            }
            m++;
        }

        if (remove)
        {
            mysentlist.remove(m);
            mAdapter.setListData(mysentlist);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every task row whose multi_task_id equals the filed group's, deleting from the
     * highest index down so the recorded indexes stay valid. The adapter is redrawn only when at
     * least one row was removed.
     */
    private void filed_multiwork(FiledTask filedTask,String filed_time)
    {
        ArrayList<Integer> rm_pos=new ArrayList<Integer>();
        int multitaskid=filedTask.getMulti_task_id();
        int k=0;
        for (WorkList w: mysentlist)
        {
            if (w.multi_task_id==multitaskid&&("2".equals(w.category)||isNull(w.category)))
            {
                rm_pos.add(k);
            }
            k++;
        }
        if (rm_pos.size()>0)
        {
            for (int i = rm_pos.size()-1; i >=0; i--)
            {
                int position = rm_pos.get(i);
                mysentlist.remove(position);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the system messages that belong to longclickwork. Only the latest 200 messages of
     * the SYSTEM conversation "task_message" are checked. A message matches when its extra JSON
     * has the same workid and category as the row; a row with no category counts as "2". Example:
     * a row with id 42 and no category matches a message with category "2" and workid "42". The
     * unread arrays are not changed here.
     */
    private void clearunreadnum_filded()
    {
        RongIMClient.ResultCallback mResultCallback;
        mResultCallback= new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages!=null&&messages.size()>0)
                {
                    Message message;
                    MessageContent messageContent;
                    TextMessage textMessage;
                    String geTextMessage_extra;
                    JSONObject messjsonobj;
                    ArrayList<Integer> clear_messid = new ArrayList<>();
                    // The id is taken from longclickwork when the callback runs, not when the
                    // request was made.
                    String workId=String.valueOf(longclickwork.id);
                    for (int i=0;i<messages.size();i++)
                    {
                        message=messages.get(i);
                        messjsonobj=null;

                        messageContent=message.getContent();

                        if (messageContent instanceof TextMessage)
                        {
                            textMessage=(TextMessage) messageContent;
                            geTextMessage_extra=textMessage.getExtra();
                            // A message whose extra is not valid JSON leaves messjsonobj null and
                            // is skipped.
                            try {
                                messjsonobj=new JSONObject(geTextMessage_extra);
                            }
                            catch (Exception e)
                            {

                            }
                        }

                        if (messjsonobj==null)
                        {
                            continue;
                        }

                        // The category is read as an int first. When that gives 0, it is read
                        // again as a string, so both numeric and text forms can match.
                        int mcategory=BaseUtil.jsonget_int(messjsonobj,"category");
                        String mcategory_str;
                        if (mcategory!=0) {
                            mcategory_str = String.valueOf(mcategory);
                        }
                        else
                        {
                            mcategory_str= BaseUtil.jsonget_str(messjsonobj,"category");
                        }
                        if ((isNull(longclickwork.category)?"2":longclickwork.category).equals(mcategory_str)&&workId.equals(BaseUtil.jsonget_str(messjsonobj,"workid")))
                        {
                            clear_messid.add(message.getMessageId());
                        }
                    }

                    // The boxed ids are copied into an int[], the form deleteMessages takes.
                    if (clear_messid.size() > 0) {
                        int[] clrmsgid = new int[clear_messid.size()];
                        int j=0;
                        for (Integer i : clear_messid)
                        {
                            clrmsgid[j]= i;
                            j++;
                        }
                        del_msgs (clrmsgid);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        };

        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, mResultCallback);
    }

    /**
     * The group version of clearunreadnum_filded. It keeps only messages with category "2", parses
     * their workid as an int, and deletes every message whose id matches any member of
     * longmultiworks. It then removes each member's work count and reply mark from the arrays.
     */
    private void clearunreadnum_filded_multitask()
    {
        RongIMClient.ResultCallback mResultCallback;
        mResultCallback= new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages!=null&&messages.size()>0)
                {
                    Message message;
                    MessageContent messageContent;
                    TextMessage textMessage;
                    String geTextMessage_extra;
                    JSONObject messjsonobj;
                    ArrayList<Integer> clear_messid = new ArrayList<>();
                    for (int i=0;i<messages.size();i++)
                    {
                        message=messages.get(i);
                        messjsonobj=null;

                        messageContent=message.getContent();

                        if (messageContent instanceof TextMessage)
                        {
                            textMessage=(TextMessage) messageContent;
                            geTextMessage_extra=textMessage.getExtra();
                            try {
                                messjsonobj=new JSONObject(geTextMessage_extra);
                            }
                            catch (Exception e)
                            {

                            }
                        }

                        if (messjsonobj==null)
                        {
                            continue;
                        }

                        int mcategory=BaseUtil.jsonget_int(messjsonobj,"category");
                        String mcategory_str;
                        if (mcategory!=0) {
                            mcategory_str = String.valueOf(mcategory);
                        }
                        else
                        {
                            mcategory_str= BaseUtil.jsonget_str(messjsonobj,"category");
                        }
                        if (!"2".equals(mcategory_str))
                        {
                            continue;
                        }

                        int mworkid=BaseUtil.jsonget_int(messjsonobj,"workid");
                        if (longmultiworks!=null&&longmultiworks.size()>0)
                        {
                            for (WorkList w : longmultiworks)
                            {
                                if (w.id==mworkid)
                                {
                                    clear_messid.add(message.getMessageId());
                                }
                            }
                        }
                    }

                    if (clear_messid.size() > 0) {
                        int[] clrmsgid = new int[clear_messid.size()];
                        int j=0;
                        for (Integer i : clear_messid)
                        {
                            clrmsgid[j]= i;
                            j++;
                        }
                        del_msgs (clrmsgid);
                    }

                    if (longmultiworks!=null&&longmultiworks.size()>0)
                    {
                        for (WorkList w : longmultiworks)
                        {
                            workMsgArray.delete(w.id);
                            // The ArraySet remove boxes w.id, so the value is removed, not an
                            // index.
                            workReplyMsgSet.remove(w.id);
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        };

        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, mResultCallback);
    }

    /**
     * Passes a null callback, so the result of the deletion is not observed.
     */
    private void  del_msgs(int[] ids)
    {
        RongIM.getInstance().deleteMessages(ids, null);
        log_w("del_msgs"+ids);
    }

    /**
     * Tells other screens about a changed task. start_time falls back to create_time when it is
     * empty, so receivers always get a start_time extra.
     */
    private void send_change_brodcast(WorkList w,String deal_time,boolean finish,boolean delete)
    {
        Intent changedwork=new Intent();
        changedwork.setAction("org.lanvavo.dingwork.work.change");
        changedwork.putExtra("changedwork_id",String.valueOf(w.id));
        if (deal_time!=null)
        {
            changedwork.putExtra("deal_time",deal_time);
        }
        changedwork.putExtra("finish",finish);
        changedwork.putExtra("delete",delete);
        changedwork.putExtra("ignore",w.is_ignore);
        String start_time=w.start_time;
        String create_time=w.create_time;
        if (!isNull(start_time))
        {
            changedwork.putExtra("start_time",start_time);
        }
        else
        {
            changedwork.putExtra("start_time",create_time);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(changedwork);
    }

    /**
     * Fetches an approve's detail. description travels with the request and picks the follow-up in
     * onSuccess; only "cancelApprove" acts on it, calling cancelApprove with the workgroup id from
     * the response.
     */
    private void getApproveDetail(String approve_id,String description)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", getCurrentUser().getId());
        map.put("id", approve_id);
        map.put("token", getToken());
        map.put("v", getVersionString());

        getDataFromServer("https://approval.service.example/new/Approval/detail", map, description, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new NewResult<WorkGroup>(jsonObj, WorkGroup.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                WorkGroup workGroup=(WorkGroup) ((NewResult) response).getData();
                String id=request.getParams().get("id");
                if ("cancelApprove".equals(request.getDescription()))
                {
                    cancelApprove(id,workGroup.getWorkgroup_id());
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    /**
     * Recalls an approve. On success it broadcasts approve.deal with status "3". This screen's own
     * receiver then sets the row's status to "3", and other listeners get the same update.
     */
    private void cancelApprove(String approve_id,String workgroup_id)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("s_id", approve_id);
        map.put("tid", workgroup_id);
        map.put("user_id", getCurrentUser().getId());
        map.put("v", getVersionString());

        getDataFromServer("https://approval.service.example/new/Sponsor/recall", map, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new NewBaseResult(jsonObj);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                String s_id=request.getParams().get("s_id");
                Intent changedstatus=new Intent();
                changedstatus.setAction("org.lanvavo.dingwork.approve.deal");
                changedstatus.putExtra("approve_id",s_id);
                changedstatus.putExtra("approve_status","3");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(changedstatus);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    /**
     * The group menu offers only filing, on item1. item2 and its divider stay hidden.
     */
    private void listdialog_task_multi()
    {
        dlg= new AlertDialog.Builder(this,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);

        TextView title=(TextView)window.findViewById(R.id.title);
        TextView item1=(TextView)window.findViewById(R.id.item1);
        TextView item2=(TextView)window.findViewById(R.id.item2);
        ImageView item2_devide= (ImageView) window.findViewById(R.id.item2_devide);
        item2_devide.setVisibility(View.GONE);
        item2.setVisibility(View.GONE);

        item1.setText("归档");
        item1.setTag(TASK_FILED_MULTI);
        title.setText("任务");
        item1.setOnClickListener(diaglistclicklistener_menu);
    }

    /**
     * Returns the formatted time of an item's newest unread message, or null when it has none. For
     * approve, report and task rows this needs a positive count and a stored time. For an OKR it
     * takes the later of the score and reply times. Example: an OKR with score time t and no
     * replies gives t shifted left by 10. Any other category always returns null.
     */
    private String getMsgTime(WorkList w)
    {
        String ret=null;
        if ("7".equals(w.category))
        {
            if (reportMsgArray.get(w.id) > 0&&reportMsgTimeArray.get(w.id)>0) {
                ret = BaseUtil.getTimeStrFormat(((long) reportMsgTimeArray.get(w.id)) << 10, "yyyy-MM-dd HH:mm:ss");
            }
        }
        else if ("6".equals(w.category))
        {
            int msgcount=0;
            Integer t=approveMsgArray.get(w.id);
            if (t!=null)
            {
                msgcount=t;
            }
            if (msgcount>0&&approveMsgTimeArray.get(w.id)>0)
            {
                ret = BaseUtil.getTimeStrFormat(((long) approveMsgTimeArray.get(w.id)) << 10, "yyyy-MM-dd HH:mm:ss");
            }
        }
        else if ("2".equals(w.category))
        {
            if (workMsgArray.get(w.id) > 0&&workMsgTimeArray.get(w.id)>0) {
                ret = BaseUtil.getTimeStrFormat(((long) workMsgTimeArray.get(w.id)) << 10, "yyyy-MM-dd HH:mm:ss");
            }
        }
        else if ("11".equals(w.category))
        {
            long t1=0;
            long t2=0;
            if (OKRScoreMsgArray.get(w.id) > 0&&OKRScoreMsgTimeArray.get(w.id)>0)
            {
                t1=((long)OKRScoreMsgTimeArray.get(w.id)<<10);
            }

            if (OKRReplyMsgArray.get(w.id) > 0&&OKRReplyMsgTimeArray.get(w.id)>0)
            {
                t2=((long)OKRReplyMsgTimeArray.get(w.id)<<10);
            }
            if (t1>0||t2>0)
            {
                ret = BaseUtil.getTimeStrFormat(t1>t2?t1:t2, "yyyy-MM-dd HH:mm:ss");
            }
        }
        return ret;
    }

    /**
     * The fallback sort time for rows with no unread message: finish_time, then deal_time, then
     * create_time. A task whose deal_time equals its start_time uses create_time instead. Example:
     * a task started and dealt at the same moment sorts by when it was created.
     */
    private String getSendWorkSortTime(WorkList w)
    {
        String ret=null;
        if (!BaseUtil.isTimeNull(w.finish_time)) {
            ret = w.finish_time;
            return ret;
        }
        else if (!BaseUtil.isTimeNull(w.deal_time)) {
            boolean b1 = "2".equals(w.category) && w.deal_time.equals(w.start_time);
            boolean b2 = b1;
            if (!b2) {
                ret = w.deal_time;
            } else {
                ret = w.create_time;
            }
            return ret;
        }
        ret = w.create_time;
        return ret;
    }

    /**
     * Decides whether a row sorts into the finished group. Approves are finished unless their
     * status is "-1", "0" or "4", and reports unless it is "-1" or "0". Tasks are finished at "9"
     * or "3", and OKRs at "9". Every other category is never finished.
     */
    private boolean issendworkFinished(WorkList w)
    {
        if ("6".equals(w.category))
        {
            return !("-1".equals(w.task_status)||"0".equals(w.task_status)||"4".equals(w.task_status));
        }
        else if ("7".equals(w.category))
        {
            return !("-1".equals(w.task_status)||"0".equals(w.task_status));
        }
        else if ("2".equals(w.category))
        {
            return "9".equals(w.task_status)||"3".equals(w.task_status);
        }
        else if ("11".equals(w.category))
        {
            return "9".equals(w.task_status);
        }
        return false;
    }

    /**
     * Puts rows with unread messages or unfinished work (level 10) above finished rows without
     * messages (level 0). Level 10 is ordered newest first and level 0 oldest first, comparing
     * time strings as text. Example: a finished row against an unfinished one gives levels 0 and
     * 10, and the method returns 1, so the finished row goes below.
     */
    private Comparator<WorkList> comparator_send=new Comparator<WorkList>(){

        @Override
        public int compare(WorkList lhs, WorkList rhs) {
            String lmsgtime=getMsgTime(lhs);
            String rmsgtime=getMsgTime(rhs);

            int l_level;
            int r_level;

            if (isNull(lmsgtime))//没有新消息
            {

                if (issendworkFinished(lhs))
                {
                    l_level=0;
                    lmsgtime=getSendWorkSortTime(lhs);
                }
                else
                {
                    l_level=10;
                    lmsgtime=getSendWorkSortTime(lhs);
                }
            }
            else
            {
                l_level=10;
            }



            if (isNull(rmsgtime))//没有新消息
            {
                if (issendworkFinished(rhs))
                {
                    r_level=0;
                    rmsgtime=getSendWorkSortTime(rhs);
                }
                else
                {
                    r_level=10;
                    rmsgtime=getSendWorkSortTime(rhs);
                }
            }
            else
            {
                r_level=10;
            }



            // The higher level sorts first: a return of 1 places lhs after rhs.
            if (r_level>l_level)
            {
                return 1;
            }
            else if(r_level<l_level)
            {
                return -1;
            }
            else if (l_level==10)
            {
                // At level 10, the later time comes first. If either time is null, the result is
                // -1.
                if (rmsgtime!=null&&lmsgtime!=null&&rmsgtime.compareTo(lmsgtime)>0)
                {
                    return +1;
                }
                else if (rmsgtime!=null&&lmsgtime!=null&&rmsgtime.compareTo(lmsgtime)==0)
                {
                    return 0;
                }
                else
                {
                    return -1;
                }
            }
            else
            {
                // At level 0, the earlier time comes first. If either time is null, the result is
                // +1.
                if (rmsgtime!=null&&lmsgtime!=null&&rmsgtime.compareTo(lmsgtime)>0)
                {
                    return -1;
                }
                else if (rmsgtime!=null&&lmsgtime!=null&&rmsgtime.compareTo(lmsgtime)==0)
                {
                    return 0;
                }
                else
                {
                    return +1;
                }
            }
        }
    };

    /**
     * Shows a message that cannot be dismissed by touching outside. runnable2 dismisses it after
     * 2000 ms.
     */
    protected void success_dialog(String msg) {

        dlg= new AlertDialog.Builder(this,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        Window view = dlg.getWindow();
        view.setWindowAnimations(R.style.dialog_style);
        view.setContentView(R.layout.dialog_delete_success);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(msg);

        mHandler.postDelayed(runnable2, 2000);

    }

    /**
     * Created during activity construction on the main thread, so runnable2 runs there. onDestroy
     * removes any dismissal still pending.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };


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
        // The guard covers the case where onCreate never got as far as creating the receiver.
        if (broadcastManager!=null&&mReceiver!=null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        // Clears the shared cached send list, so the next visit starts from whatever the cache
        // holds then.
        TempDataUtil.getInstance().setSendwork_list(null);
        mHandler.removeCallbacks(runnable2);
        super.onDestroy();
    }

    /**
     * Applies each broadcast to mysentlist. Most branches find a row by id and category, remove it
     * or update its status, then give the list to the adapter and redraw. positi counts up only
     * past rows that do not match, so it ends at the index of the match. Only changedworks calls
     * check_fill; the other branches leave the row order as it was.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();

        if ("org.lanvavo.dingwork.work.change".equals(action)) {
            // The reload waits 600 ms, using the back button's handler. Unread counts are not
            // fetched again here. Because both flags are already true, check_fill renders as soon
            // as the reload finishes.
            back.postDelayed(new Runnable() {
                @Override
                public void run() {

                    new LoadAllListTask().execute();
                }
            }, 600);
        }
        else if("org.lanvavo.dingwork.changedworks".equals(action))
        {
            // Replaces each changed row in place, then sorts and refills.
            ArrayList<WorkList> changedworks_my=intent.getParcelableArrayListExtra("changedworks");
            if (changedworks_my!=null&&changedworks_my.size()>0)
            {

                for (WorkList w :changedworks_my)
                {
                    change_myworklist(w);
                }
                check_fill();
            }
        }
        else if ("org.lanvavo.dingwork.knoweddingcall".equals(action)) {
            // For the user's own category "5" row, lowers multi_do_user_num by one, never below 0.
            int id = intent.getIntExtra("callid", 0);
            String myuid = getCurrentUser().getId();

            if (mysentlist != null && mysentlist.size() > 0) {
                for (WorkList w : mysentlist) {
                    if (w.id == id&&"5".equals(w.category)) {
                        if (w.post_uid.equals(myuid)) {
                            if (w.multi_do_user_num>0) {
                                w.multi_do_user_num--;
                            }
                        }
                        break;
                    }
                }
            }

            if (mAdapter!=null)
            {
                mAdapter.notifyDataSetChanged();
            }

        } else if ("org.lanvavo.dingwork.delete.dingcall".equals(action)) {
            int id = intent.getIntExtra("callid", 0);
            int positi = 0;
            boolean del = false;
            for (WorkList w : mysentlist) {
                if ("5".equals(w.category)&&w.id == id) {
                    del = true;
                    break;
                }

                positi++;
            }

            if (del) {
                mysentlist.remove(positi);
                if (mAdapter!=null)
                {
                    mAdapter.setListData(mysentlist);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if ("org.lanvavo.dingwork.approve.deal".equals(action))
        {
            // Sets the matching approve's status to the broadcast value. When delete is true, the
            // row is removed instead. The adapter is refreshed in both cases.
            String approve_id=intent.getStringExtra("approve_id");
            String approve_status=intent.getStringExtra("approve_status");
            boolean delete=intent.getBooleanExtra("delete",false);
            int approveid=Integer.parseInt(approve_id);
            int positi = 0;
            boolean del = false;
            if (mysentlist!=null&&mysentlist.size()>0) {
                for (WorkList w : mysentlist) {
                    if (w.id==approveid&&"6".equals(w.category))
                    {
                        del = true;
                        if (!delete){
                            w.task_status=approve_status;
                        }
                        break;
                    }
                    positi++;
                }
            }

            if (delete&&del)
            {
                mysentlist.remove(positi);
            }

            if (mAdapter!=null)
            {
                mAdapter.setListData(mysentlist);
                mAdapter.notifyDataSetChanged();
            }

        }
        else if ("org.lanvavo.dingwork.changedapproves".equals(action))
        {
            // Copies status and the back-to-sender and to-sender values from each changed approve
            // into its row. The adapter is redrawn only if some row matched.
            boolean change=false;
            ArrayList<Approve> changedapproves= intent.getParcelableArrayListExtra("changedapproves");
            if (changedapproves!=null&&changedapproves.size()>0) {
                if (mysentlist!=null&&mysentlist.size()>0) {
                    for (Approve a : changedapproves) {
                        if (mysentlist != null && mysentlist.size() > 0) {
                            for (WorkList w : mysentlist) {
                                if ("6".equals(w.category)&&w.id==a.id) {
                                    w.task_status = a.getapprove_status();
                                    w.setBack_to_sender(a.getBack_to_sender());
                                    w.setTo_sender(a.getTo_sender());
                                    change = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (change)
            {
                if (mAdapter!=null)
                {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if ("org.lanvavo.dingwork.work.msg.change".equals(action))
        {
            // Rebuilds every unread array. getmsgnums then calls check_fill, which sorts and fills
            // again.
            getmsgnums();
        }
        else if ("org.lanvavo.dingwork.work.msg.read".equals(action))
        {
            // The approve id comes from the "approve_id" extra. If the approve had a count, the
            // count is removed and the list is refilled. A non-numeric id is ignored.
            String work_id=intent.getStringExtra("approve_id");
            if (!isNull(work_id)&&approveMsgArray!=null)
            {
                String mcopy_from_uid=intent.getStringExtra("copy_from_uid");
                try {
                    int wid = Integer.parseInt(work_id);
                    int mcpy_from_uid;
                    if (!isNull(mcopy_from_uid))
                    {
                        mcpy_from_uid=Integer.parseInt(mcopy_from_uid);
                    }

                    Integer t=approveMsgArray.get(wid);
                    if (t!=null)
                    {
                        approveMsgArray.remove(wid);
                        filllistdate();
                    }
                }catch (NumberFormatException e)
                {

                }

            }
        }
        else if ("org.lanvavo.dingwork.report.change".equals(action))
        {
            // A report row is removed only when delete is true. The adapter is refreshed either
            // way.
            String report_id=intent.getStringExtra("report_id");
            boolean delete=intent.getBooleanExtra("delete", false);
            int report_id_int=Integer.parseInt(report_id);

            int positi = 0;
            boolean del = false;
            if (mysentlist!=null&&mysentlist.size()>0) {
                for (WorkList w : mysentlist) {
                    if (w.id == report_id_int && "7".equals(w.category)) {
                        del = true;
                        break;
                    }
                    positi++;
                }
            }

            if (delete&&del)
            {
                mysentlist.remove(positi);
            }

            if (mAdapter!=null)
            {
                mAdapter.setListData(mysentlist);
                mAdapter.notifyDataSetChanged();
            }
        }
        else if ("org.lanvavo.dingwork.approve.delete".equals(action))
        {
            // The approve id arrives here as an int extra, unlike approve.deal, where it is a
            // string.
            int approve_id=intent.getIntExtra("approve_id", 0);
            int positi = 0;
            boolean del = false;
            if (mysentlist!=null&&mysentlist.size()>0) {
                for (WorkList w : mysentlist) {
                    if (w.id == approve_id&&"6".equals(w.category)) {
                        del = true;
                        break;
                    }
                    positi++;
                }
            }

            if (del)
            {
                mysentlist.remove(positi);
            }

                if (mAdapter!=null)
                {
                    mAdapter.setListData(mysentlist);
                    mAdapter.notifyDataSetChanged();
                }
        }
        else if ("org.lanvavo.dingwork.report.delete".equals(action))
        {
            int report_id=intent.getIntExtra("report_id", 0);

            int positi = 0;
            boolean del = false;
            if (mysentlist!=null&&mysentlist.size()>0) {
                for (WorkList w : mysentlist) {
                    if (w.id == report_id&&"7".equals(w.category)) {
                        del = true;
                        break;
                    }
                    positi++;
                }
            }

            if (del) {
                mysentlist.remove(positi);
            }
            if (mAdapter!=null)
            {
                mAdapter.setListData(mysentlist);
                mAdapter.notifyDataSetChanged();
            }
        }
        else if ("org.lanvavo.dingwork.report.cs.read".equals(action))
        {
            // Removes the report's unread count and gives the array to the adapter again.
            int id=intent.getIntExtra("report_id", 0);

            if (reportMsgArray!=null)
            {
                reportMsgArray.delete(id);
            }
            if (mAdapter!=null)
            {
                mAdapter.setreportmsgnumarray(reportMsgArray);
                mAdapter.notifyDataSetChanged();
            }

        }
        else if ("org.lanvavo.dingwork.changedreports".equals(action))
        {
            // Copies the new report status into each matching row, then redraws only if some row
            // changed.
            boolean change = false;
            ArrayList<Report> changedreports = intent.getParcelableArrayListExtra
                    ("changedreports");
            if (changedreports != null && changedreports.size() > 0) {
                if (mysentlist != null && mysentlist.size() > 0) {
                    for (Report a : changedreports) {
                        if (mysentlist != null && mysentlist.size() > 0) {
                            for (WorkList w : mysentlist) {
                                if (w.id == a.id&&"7".equals(w.category)) {
                                    w.task_status = a.getWorkreport_status();
                                    change = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (change)
            {
                if (mAdapter!=null)
                {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if ("org.lanvavo.dingwork.vote.delete".equals(action))
        {
            // Clears the vote's unread count before removing its category "12" row.
            int vote_id=intent.getIntExtra("vote_id", 0);

            if (voteMsgArray!=null)
            {
                voteMsgArray.delete(vote_id);
            }

            int positi = 0;
            boolean del = false;
            if (mysentlist!=null&&mysentlist.size()>0) {
                for (WorkList w : mysentlist) {
                    if (w.id == vote_id&&"12".equals(w.category)) {
                        del = true;
                        break;
                    }
                    positi++;
                }
            }
            if (del)
            {
                mysentlist.remove(positi);
            }

            if (mAdapter!=null)
            {
                mAdapter.setListData(mysentlist);
                mAdapter.notifyDataSetChanged();
            }
        }
        else if ("org.lanvavo.dingwork.gonggao.delete".equals(action))
        {
            // Removes the category "9" row whose id matches ggid.
            int ggid=intent.getIntExtra("ggid", 0);
            int positi = 0;
            boolean del = false;
            if (mysentlist!=null&&mysentlist.size()>0) {
                for (WorkList w : mysentlist) {
                    if (w.id == ggid&&"9".equals(w.category)) {
                        del = true;
                        break;
                    }
                    positi++;
                }
            }

            if (del) {
                mysentlist.remove(positi);
            }

            if (mAdapter!=null)
            {
                mAdapter.setListData(mysentlist);
                mAdapter.notifyDataSetChanged();
            }

        }
        else if ("org.lanvavo.dingwork.okr.deal".equals(action))
        {
            // The status is updated only when okr_status is non-empty. is_read set to 1 clears
            // both OKR counters for that id. The row keeps its position, because nothing here
            // sorts again.
            String okr_id=intent.getStringExtra("okr_id");
            int isread=intent.getIntExtra("is_read",0);
            String okrstatus=intent.getStringExtra("okr_status");
            String current_time=intent.getStringExtra("current_time");
            int id=Integer.parseInt(okr_id);
            if (!isNull(okrstatus))
            {
                int stat=Integer.parseInt(okrstatus);
                if (mysentlist != null && mysentlist.size() > 0) {
                    for (WorkList w : mysentlist) {
                        if (w.id==id&&"11".equals(w.category))
                        {
                            w.task_status=okrstatus;
                            break;
                        }
                    }
                }
            }

            if (isread==1)
            {
                if (OKRReplyMsgArray!=null)
                {
                    OKRReplyMsgArray.delete(id);
                }
                if (OKRScoreMsgArray!=null)
                {
                    OKRScoreMsgArray.delete(id);
                }
            }

            if (mAdapter!=null)
            {
                mAdapter.setListData(mysentlist);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the first row with the same id and category as nw. nw.category must not be null,
     * because equals is called on it. If the loop ends with m equal to the list size, no row
     * matched, and nothing changes.
     */
    private void change_myworklist(WorkList nw)
    {
        if (mysentlist==null||mysentlist.size()==0)
        {
            return;
        }
        else
        {
            int m=0;
            for (WorkList c:mysentlist)
            {
                if (c.id==nw.id&&nw.category.equals(c.category)) {
                    break;
                }
                m++;
            }
            if (m<mysentlist.size()) {
                mysentlist.set(m, nw);
            }
        }
    }

    /**
     * Counts unread system messages per item from the latest 200 messages in the SYSTEM
     * conversation "task_message". Each message's extra JSON gives its workid and category, which
     * choose the array it counts into. Both onSuccess and onError set get_msg_finished and call
     * check_fill, so an IM failure still lets the list render, just without counts.
     */
    private void getmsgnums()
    {
        RongIMClient.ResultCallback mResultCallback=new RongIMClient.ResultCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> messages) {
                Message message;
                MessageContent messageContent;
                TextMessage textMessage;
                String geTextMessage_extra;
                JSONObject messjsonobj;
                // Everything is cleared first, so the counts reflect only this fetch, and calling
                // this again rebuilds them from scratch.
                workMsgArray.clear();
                approveMsgArray.clear();
                reportMsgArray.clear();
                voteMsgArray.clear();
                workReplyMsgSet.clear();

                workMsgTimeArray.clear();
                reportMsgTimeArray.clear();
                approveMsgTimeArray.clear();

                OKRScoreMsgArray.clear();
                OKRReplyMsgArray.clear();
                OKRScoreMsgTimeArray.clear();
                OKRReplyMsgTimeArray.clear();

                if (messages!=null&&messages.size()>0)
                {

                    for (int i=0;i<messages.size();i++)
                    {
                        message=messages.get(i);
                        messjsonobj=null;

                        messageContent=message.getContent();

                        if (messageContent instanceof TextMessage)
                        {
                            textMessage=(TextMessage) messageContent;
                            geTextMessage_extra=textMessage.getExtra();
                            try {
                                messjsonobj=new JSONObject(geTextMessage_extra);
                            }
                            catch (Exception e)
                            {

                            }
                        }

                        if (messjsonobj==null)
                        {
                            continue;
                        }

                        String mworkid=BaseUtil.jsonget_str(messjsonobj,"workid");
                        String mcopy_from_uid= BaseUtil.jsonget_str(messjsonobj,"copy_from_uid");
                        // workid stays 0 when the value is missing or not numeric, and such
                        // messages are skipped by the check below.
                        int workid = 0;
                        if (mworkid != null) {
                            try {

                                workid = Integer.parseInt(mworkid);
                            } catch (NumberFormatException e) {
                            }
                        }
                        int copy_from_uid = 0;
                        if (!isNull(mcopy_from_uid)) {
                            try {
                                copy_from_uid=Integer.parseInt(mcopy_from_uid);
                            } catch (NumberFormatException e) {
                            }
                        }

                        if (workid!=0) {
                            int mcategory=BaseUtil.jsonget_int(messjsonobj,"category");
                            String mcategory_str;
                            if (mcategory!=0) {
                                mcategory_str=String.valueOf(mcategory);
                            }
                            else
                            {
                                mcategory_str=BaseUtil.jsonget_str(messjsonobj,"category");
                            }
                            // 接收时间右移10位后以int保存
                            if ("6".equals(mcategory_str))
                            {
                                // The counter starts at 0 when the array has no value, so the
                                // first message for an approve stores 1.
                                Integer ap_nums=approveMsgArray.get(workid);

                                int counter = 0;

                                if (ap_nums != null) {
                                    counter = ap_nums;
                                }

                                approveMsgArray.put(workid, ++counter);

                                int c = (int)(message.getReceivedTime()>> 10);
                                // Keeps the newest time: a later message replaces the stored
                                // value, and an earlier one does not.
                                if (approveMsgTimeArray.get(workid)<c)
                                {
                                    approveMsgTimeArray.put(workid, c);
                                }
                            }
                            else if("7".equals(mcategory_str))
                            {
                                int c = 0;

                                // SparseIntArray returns 0 for an unknown id, so the first report
                                // message stores 1.
                                c=reportMsgArray.get(workid);
                                c++;

                                reportMsgArray.put(workid,c);

                                int msgtime = (int)(message.getReceivedTime()>> 10);
                                if (reportMsgTimeArray.get(workid)<msgtime)
                                {
                                    reportMsgTimeArray.put(workid,msgtime);
                                }

                            }
                            else if("12".equals(mcategory_str))
                            {
                                int a=0;
                                a=voteMsgArray.get(workid);
                                a++;
                                voteMsgArray.put(workid,a);
                            }
                            else if ("11".equals(mcategory_str))
                            {

                                // Only task_news_type "5" (replies) and "6" (scores) are counted;
                                // other OKR messages are skipped. The time stored is that of each
                                // message as it is processed, so the last one in the list is kept.
                                String task_news_type=BaseUtil.jsonget_str(messjsonobj,"task_news_type");
                                if ("5".equals(task_news_type))
                                {
                                    OKRReplyMsgArray.put(workid, OKRReplyMsgArray.get(workid) + 1);
                                    int msgtime = (int)(message.getReceivedTime()>> 10);
                                    OKRReplyMsgTimeArray.put(workid,msgtime);
                                }
                                else if("6".equals(task_news_type))
                                {
                                    OKRScoreMsgArray.put(workid,OKRScoreMsgArray.get(workid)+1);
                                    int msgtime = (int)(message.getReceivedTime()>> 10);
                                    OKRScoreMsgTimeArray.put(workid,msgtime);
                                }
                            }
                            else
                            {
                                // Every category not handled above, including tasks, counts as a
                                // work message.
                                int c = 0;

                                c=workMsgArray.get(workid);
                                c++;
                                workMsgArray.put(workid,c);

                                int msgtime;

                                msgtime= (int)(message.getReceivedTime()>> 10);

                                if (workMsgTimeArray.get(workid)<msgtime)
                                {
                                    workMsgTimeArray.put(workid,msgtime);
                                }

                                // A positive is_reply also puts the id in workReplyMsgSet.
                                int msgtype= BaseUtil.jsonget_int(messjsonobj,"is_reply");
                                if (msgtype>0)
                                {
                                    workReplyMsgSet.add(workid);
                                }
                            }

                        }
                    }
                }

                get_msg_finished=true;
                check_fill();

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                get_msg_finished=true;
                check_fill();
            }
        };

        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM,"task_message", 200,mResultCallback);
    }

    /**
     * Shows the progress dialog for the request ids listed; other ids show none. The ids sent by
     * this screen's HttpRequest methods, 154, 195, 264, 265, 268, 293, 294 and 600, are all in the
     * list.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        int requestid=request.getId();
        if (requestid==201||requestid==202||requestid==219||requestid==220
                ||requestid==268||requestid==269||requestid==293||requestid==294
                ||requestid==348||requestid==349
                ||requestid==131||requestid==136||requestid==140||requestid==154
                ||requestid==195||requestid==244||requestid==260||requestid==309
                ||requestid==314||requestid==600
                ||requestid==262||requestid==263||requestid==264||requestid==265||requestid==266
                ) {
            showProgressDialog("请稍后");
        }
        if (requestid==147)
        {
            showProgressDialog("请稍后");
        }
    }

    /**
     * Closes the progress dialog for the listed ids, once the request has come back, whatever the
     * result.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {
        int requestid=request.getId();
        if (requestid==201||requestid==202||requestid==219||requestid==220
                ||requestid==244||requestid==245||requestid==268||requestid==269
                ||requestid==293||requestid==294||requestid==348||requestid==349
                ||requestid==131||requestid==136||requestid==140||requestid==154
                ||requestid==175||requestid==178||requestid==195||requestid==260
                ||requestid==309||requestid==314||requestid==600
                ||requestid==262||requestid==263||requestid==264||requestid==265||requestid==266
                ) {
            cancelProgressDialog();
        }
        if (requestid==147)
        {
            cancelProgressDialog();
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json) {

    }

    /**
     * Dispatches successful HttpRequest results by request id. Each branch takes its target from
     * longclickwork or from the response, so it acts on the row that was long-pressed last.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        int requestid=request.getId();
        if (requestid == 154) {
            String current_time = result.getCurrent_time();
            // The server's current time becomes the deal time and is sent in the work.change
            // broadcast. That broadcast also reloads this screen.
            longclickwork.deal_time = current_time;
            longclickwork.is_delete= "1";
            send_change_brodcast(longclickwork,current_time, false, true);

            getApplicationContext().removetaskafter(String.valueOf(longclickwork.id));

            // The database client is fetched only the first time it is needed.
            if (mworklistClient == null) {
                mworklistClient = WorkDBClient.get(mappContext, getCurrentUser().getId());
            }
            mworklistClient.delete(longclickwork,getCurrentUser().getId());

        }

        else if (requestid==600)
        {
            revokeReportDone(longclickwork.id);
            clearunreadnum_filded();
        }
        else if(requestid==264)
        {
            // The cast is valid because filed_task's parse builds an MResult<FiledTask> for this
            // id. The first object in the result gives the task id and the filing time.
            MResult<FiledTask> mresult=(MResult<FiledTask>)result;
            FiledTask filedTask=mresult.getObjects().get(0);
            filedtask_done(filedTask.gettask_id(),filedTask.gettfiled_time());
            clearunreadnum_filded();
        }
        else if(requestid==268)
        {
            MResult<FiledTask> mresult=(MResult<FiledTask>)result;
            FiledTask filedTask=mresult.getObjects().get(0);
            filedtask_multi_done(filedTask,filedTask.gettfiled_time());
            clearunreadnum_filded_multitask();
        }
        else if(requestid==265)
        {
            // The report id and copy-from uid are read back from the request parameters. An empty
            // copy-from uid stays 0. The filing time is the server's current_time.
            String report_id=request.getParams().get("workreport_id");
            String copy_from_uid_str=request.getParams().get("copy_from_uid");
            int copy_from_uid=0;
            if (!isNull(copy_from_uid_str))
            {
                copy_from_uid=Integer.parseInt(copy_from_uid_str);
            }
            filedreport_done(Integer.parseInt(report_id),result.getCurrent_time(),copy_from_uid);
            clearunreadnum_filded();
        }
        else if(requestid==293)
        {
            MResult<FiledOKR> mresult=(MResult<FiledOKR>)result;
            FiledOKR filedOKR=mresult.getObjects().get(0);
            int okr_id=filedOKR.getokr_id();
            String filed_time=filedOKR.gettfiled_time();
            filedokr_done(okr_id,filed_time);
            clearunreadnum_filded();
        }
        else if(requestid==294)
        {
            MResult<OKRId> mresult=(MResult<OKRId>)result;
            OKRId okrid=mresult.getObjects().get(0);
            // This broadcast also reaches this screen's okr.deal branch, which sets the row's
            // status to "9".
            Intent changedstatus=new Intent("org.lanvavo.dingwork.okr.deal");
            changedstatus.putExtra("okr_id",okrid.okr_id);
            changedstatus.putExtra("okr_status","9");
            changedstatus.putExtra("current_time",result.getCurrent_time());
            if (broadcastManager==null) {
                broadcastManager= LocalBroadcastManager.getInstance(mContext);
            }
            broadcastManager.sendBroadcast(changedstatus);

            int okr_id=0;
            if (mokrClient==null)
            {
                mokrClient=OKRDBClient.get(mappContext,getCurrentUser().getId());
            }
            // If okr_id cannot be parsed, it stays 0, and the database calls below receive 0.
            try{
                okr_id=Integer.parseInt(okrid.okr_id);
            }catch (Exception e)
            {

            }
            mokrClient.finish_okr_status(okr_id,result.getCurrent_time(),getCurrentUser().getId());
            WorkDBClient wClient=WorkDBClient.get(mappContext,myuid);
            wClient.set_sent_taskstatus(okr_id,"11","9",getCurrentUser().getId());

            // Looks for the OKR's row so that the finish text can carry its workgroup_id and
            // content. If there is no row, no text is sent.
            WorkList w=null;
            if (mysentlist!=null&&mysentlist.size()>0)
            {
                for (WorkList work:mysentlist)
                {
                    if(okr_id==work.id&&"11".equals(work.category))
                    {
                        w=work;
                        break;
                    }
                }
            }
            if (w!=null) {
                getApplicationContext().sendText_OKRFinish(okrid.okr_id, w.workgroup_id, w.content);
            }
        }
        else if (requestid==195)
        {
            success_dialog("提醒发送成功");
        }
    }

    /**
     * Shows the server's message for the listed request ids. Other ids get no toast.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        int requestid=request.getId();
        if (requestid==201||requestid==202||requestid==219||requestid==220
                ||requestid==244||requestid==245||requestid==268||requestid==269
                ||requestid==293||requestid==294||requestid==348||requestid==349
                ||requestid==131||requestid==136||requestid==154||requestid==175
                ||requestid==178||requestid==195||requestid==260||requestid==309
                ||requestid==314||requestid==600
                ||requestid==262||requestid==263||requestid==264||requestid==265||requestid==266)
        {
            ToastUtil.showToast(mappContext, result.getMsg());
        }
        else if (requestid==147)
        {
            ToastUtil.showToast(mappContext,result.getMsg());
        }
    }

    @Override
    protected void callBackForGetDataFailed(int task_id,HttpRequest request) {
        super.callBackForGetDataFailed(task_id,request);
    }

    /**
     * Builds the list from the cache kept in TempDataUtil. All of the work happens in
     * onPostExecute, on the main thread.
     */
    private class LoadAllListTask extends AsyncTask<Void, Void,Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A new ArrayList is built on every run. addAll copies the element references, so
            // grouping and sorting do not reorder the cached list itself. The WorkList objects are
            // shared with the cache, though, so status changes made in handleEvent also show in
            // the cached objects.
            mysentlist = new ArrayList<>();

            ArrayList<WorkList> alls=null;

            alls = TempDataUtil.getInstance().getSendwork_list();

            if (alls != null && alls.size() > 0) {
                mysentlist.addAll(alls);
            }
            // Grouping runs before the flag is set, so check_fill never renders rows that should
            // be folded into a group.
            cal_MultiWorks();

            get_work_finished=true;
            // With nothing to show, sets a per-user preference key that includes myuid and
            // broadcasts storesend.check.
            if (mysentlist==null||mysentlist.size()==0)
            {
                String key_long_ago = "not_show_longago_work"+myuid;
                PreferenceUtil.putBoolean2(mContext,key_long_ago, true);
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(new Intent("org.lanvavo.dingwork.storesend.check"));
            }
            check_fill();
        }
    }
}
