/*
 * Shows a list of reports, taken from the launching intent or, when multi_wait_report is set, from
 * the current user's waiting reports for today in the local database, sorted newest first when
 * type is 1. Before the list is drawn, getreportmsgs reads the latest system messages and counts,
 * per work id, those whose extra JSON has category 7. fill_list then builds the adapter with both
 * the list and those counts. A local broadcast can later replace the list's contents in place, or
 * close the page when it carries no rows. The receiver is registered at the end of onCreate and
 * removed in onDestroy.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ReportjlAdapter2;
import org.lanvavo.dingwork.db.TodayWorkDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class ReportListActivity2 extends BaseActivity {

    private String titlestr;
    private ReportjlAdapter2 adapter;
    private ProgressBar progressbar;
    private RefreshLoadmoreLayout layout;
    private XtomListView listview;
    private ImageButton back;
    private Button right;
    private TextView title;
    private TextView emptyview;
    /**
     * Rows the adapter shows. The broadcast receiver refills this same object rather than
     * assigning a new one, so the adapter built in fill_list keeps seeing current data.
     */
    private ArrayList<WorkList> reportlist;
    /**
     * Read from the intent. When true, onCreate replaces the intent's list with today's waiting
     * reports from the database.
     */
    private boolean multi_wait_report;
    /**
     * Only the value 1 changes behaviour: the list is then sorted with comparator_creat.
     */
    private int type;
    /**
     * Maps work id to the count of matching task messages. It is handed to the adapter once and
     * afterwards only cleared and refilled in place, so the adapter always holds this object; keys
     * that are absent read as 0.
     */
    private SparseIntArray reportMsgArray = new SparseIntArray();
    private boolean mylist = false;
    /**
     * Set when the page is opened from a widget; checkfinish then starts the first page if it is
     * not in the activity registry.
     */
    private boolean from_widget;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The code below reads reportlist,
        // multi_wait_report and type, which only getExras assigns.
        setContentView(R.layout.activity_reportlist2);
        super.onCreate(savedInstanceState);
        // When checkLoginStatus returns true, setup stops here: no list loads and no receiver is
        // registered, which is why onDestroy checks broadcastManager for null.
        if (this.checkLoginStatus()) {
            return;
        }

        if (multi_wait_report) {
            String str = getCurrentUser().getId();
            TodayWorkDBClient mDbClient = TodayWorkDBClient.get(this.mappContext, str);
            // Discards whatever list the intent carried and loads the rows stored for the current
            // user id.
            reportlist = mDbClient.select_today_waitreports(str);
        }
        // A null list starts empty, so the adapter that fill_list builds holds the list a later
        // broadcast fills.
        if (reportlist == null) {
            reportlist = new ArrayList<WorkList>();
        }
        if (reportlist != null && reportlist.size() > 0) {
            // Newest first, by create_time, or by deal_time for category "8". For example, p1
            // "09:30" and p2 "10:00" gives p2.compareTo(p1) > 0, so compare returns 1 and p1 sorts
            // after p2. The comparison is on the strings, so it follows time order only for
            // strings of the same width.
            if (type == 1) Collections.sort(reportlist, comparator_creat);
        }
        // fill_list is reached only through the message callback, so it runs for an empty list
        // too: the progress bar hides and the empty text shows.
        getreportmsgs();

        // Another page can push a fresh waiting-report list to this page through this action.
        IntentFilter filter = new IntentFilter("org.lanvavo.dingwork.getreportlist.wait");
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ArrayList<WorkList> worklists = intent.getParcelableArrayListExtra("waitreportlist");
                // A missing or empty list closes the page instead of showing nothing.
                if (worklists == null || worklists.isEmpty()) {
                    finish();
                } else {
                    if (reportlist == null) {
                        reportlist = new ArrayList<WorkList>();
                    }
                    // Clearing and refilling keeps the object the adapter holds. If the adapter is
                    // not built yet, fill_list will use these rows when the message callback runs.
                    reportlist.clear();
                    reportlist.addAll(worklists);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, filter);
    }

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;

    @Override protected void onDestroy() {
        // broadcastManager is still null when onCreate returned early after the login check.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override protected boolean onKeyBack() {
        // The back key and the title back button both run checkfinish before finishing, so both
        // exits behave the same for widget launches.
        checkfinish();
        this.finish();
        return true;
    }

    private void checkfinish() {
        if (from_widget && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            startActivity(intent);
        }
    }

    @Override protected void findView() {
        this.back = (ImageButton) this.findViewById(R.id.button_title_left);
        this.right = (Button) this.findViewById(R.id.button_title_right);
        this.title = (TextView) this.findViewById(R.id.text_title);
        this.emptyview = (TextView) this.findViewById(R.id.emptyview);
        this.layout = (RefreshLoadmoreLayout) this.findViewById(R.id.refreshLoadmoreLayout);
        this.listview = (XtomListView) this.findViewById(R.id.listview);
        this.progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
    }

    @Override protected void getExras() {
        this.titlestr = mIntent.getStringExtra("titlestr");
        this.reportlist = mIntent.getParcelableArrayListExtra("reportlist");
        multi_wait_report = mIntent.getBooleanExtra("multi_wait_report", false);
        type = mIntent.getIntExtra("type", 0);
        this.from_widget = mIntent.getBooleanExtra("from_widget", false);
    }

    @Override protected void setListener() {
        // Falls back to the default report title when the intent gives none or an empty one.
        if (!isNull(this.titlestr)) {
            this.title.setText(this.titlestr);
        } else {
            this.title.setText(R.string.string_report);
        }
        this.right.setVisibility(View.INVISIBLE);
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                checkfinish();
                ReportListActivity2.this.finish();
            }
        });

        // The list is loaded once with no paging, so pull-to-refresh and load-more are turned off.
        this.layout.setRefreshable(false);
        this.layout.setLoadmoreable(false);

        // Kept blank until fill_list runs, so the empty message does not show while messages are
        // still loading.
        this.emptyview.setText("");
    }

    @Override protected void callBeforeDataBack(HttpRequest request) {

    }

    /**
     * Called only from the message callback, on success or error. The first call creates the
     * adapter and binds it; any later call just refreshes it.
     */
    private void fill_list() {
        if (this.adapter == null) {
            // The adapter receives reportlist itself, the object the broadcast receiver later
            // clears and refills.
            this.adapter = new ReportjlAdapter2(this.mContext, this.reportlist);
            this.adapter.setreportmsgnumarray(reportMsgArray);
            ArrayList<NoteName> list = this.getApplicationContext().getnote_names();
            this.adapter.setnote_names(list);
            this.listview.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
        this.listview.stopLoadmore();
        this.listview.setLoadmoreable(false);
        this.progressbar.setVisibility(View.GONE);
        this.layout.setVisibility(View.VISIBLE);
        // Set only here, so an empty list shows the formatted empty text after loading has
        // finished.
        this.emptyview.setText(String.format(this.getResources().getString(R.string.empty_rich_content),
                new Object[] { getString(R.string.report_history) }));
    }

    /**
     * Counts recent task messages per work id, then calls fill_list whatever the outcome. The
     * counts end up in reportMsgArray, which the adapter reads.
     */
    private void getreportmsgs() {
        RongIMClient.ResultCallback callBack = new RongIMClient.ResultCallback<List<Message>>() {
            public void onSuccess(List<Message> msgs) {
                reportMsgArray.clear();

                // No messages still draws the list, with every count at 0.
                if (msgs == null || msgs.size() <= 0) {
                    fill_list();
                    return;
                }
                for (Message item : msgs) {
                    MessageContent content = item.getContent();
                    JSONObject customjson = null;
                    // Only text messages are parsed. An extra that is not valid JSON leaves
                    // customjson null, and the message is skipped.
                    if (content instanceof TextMessage) {
                        String messagestr = ((TextMessage) content).getExtra();
                        try {
                            customjson = new JSONObject(messagestr);
                        } catch (Exception e) {
                        }
                    }

                    if (customjson == null) continue;

                    String str = BaseUtil.jsonget_str(customjson, "workid");
                    // A workid that is absent or not a number stays 0 and is skipped.
                    int workid = 0;
                    if (str != null) {
                        try {
                            workid = Integer.parseInt(str);
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (workid == 0) continue;
                    int category_int = BaseUtil.jsonget_int(customjson, "category");
                    // The category may be stored as a number or as a string. When the int read
                    // gives 0, the string form is used, so both 7 and "7" match.
                    str = (category_int != 0) ? String.valueOf(category_int) : BaseUtil.jsonget_str(customjson,
                            "category");
                    if (!"7".equals(str)) continue;

                    // For example, three matching messages with workid "12" leave key 12 at 3,
                    // since each one adds 1 to the stored count.
                    int msg_num = reportMsgArray.get(workid) + 1;
                    reportMsgArray.put(workid, msg_num);
                }

                fill_list();
            }

            public void onError(final RongIMClient.ErrorCode errorCode) {
                // On failure the counts are emptied but the list is still drawn.
                reportMsgArray.clear();
                fill_list();
            }

        };

        // Asks for up to 200 of the latest messages in the system conversation with target
        // "task_message"; the callback then does the counting.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callBack);
    }

    @Override public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override protected void callAfterDataBack(HttpRequest request) {

    }

    private Comparator<WorkList> comparator = new Comparator<WorkList>() {
        @Override public int compare(WorkList p1, WorkList p2) {
            String starttime1 = "5".equals(p1.category) ? p1.create_time : "6".equals(p1.category) ? p1.create_time
                    : p1.start_time;
            String starttime2 = "5".equals(p2.category) ? p2.create_time : "6".equals(p2.category) ? p2.create_time
                    : p2.start_time;
            if (starttime2.compareTo(starttime1) > 0) {
                return 1;
            }
            if (starttime2.compareTo(starttime1) == 0) {
                return 0;
            }
            return -1;
        }
    };

    private Comparator<WorkList> comparator2 = new Comparator<WorkList>() {
        @Override public int compare(WorkList p1, WorkList p2) {
            if (p2.multi_task_id > p1.multi_task_id) {
                return 1;
            }
            if (p2.multi_task_id == p1.multi_task_id) {
                return 0;
            }
            return -1;
        }
    };

    private Comparator<WorkList> comparator_creat = new Comparator<WorkList>() {
        @Override public int compare(WorkList p1, WorkList p2) {
            String createtime1 = "8".equals(p1.category) ? p1.deal_time : p1.create_time;
            String createtime2 = "8".equals(p2.category) ? p2.deal_time : p2.create_time;
            if (createtime2.compareTo(createtime1) > 0) {
                return 1;
            }
            if (createtime2.compareTo(createtime1) == 0) {
                return 0;
            }
            return -1;
        }
    };

    @Override protected boolean onKeyMenu() {
        return false;
    }
}
