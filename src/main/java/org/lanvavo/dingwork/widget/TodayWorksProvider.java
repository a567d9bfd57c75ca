/*
 * Builds a user's do, cc and wait task lists from local database tables and from pushed system
 * messages, then tells a listener the lists are ready. cal_TodayWorks loads each source into
 * today_list and sendding_list. getsysmsgs_fortoday makes sure the RongIM client is connected,
 * getsysmsgs_fortoday_2 counts the latest system messages per work id, and gettodayworks sorts
 * every entry into the output lists before calling GetWorkDoneListener.getdone. One shared
 * instance holds all lists and counters as mutable fields, and each run clears and refills them in
 * place. Work ids that have pushed messages but no list entry are loaded one by one and placed at
 * the top of the lists.
 */
package org.lanvavo.dingwork.widget;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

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
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.attendance.AttendanceSignIndexScheduleEntity;
import org.lanvavo.dingwork.crm.CRMDBClient;
import org.lanvavo.dingwork.crm.CustomerSchedule;
import org.lanvavo.dingwork.db.AttendanceCorrectDBClient;
import org.lanvavo.dingwork.db.AttendanceScheduleDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.TodayWorkDBClient;
import org.lanvavo.dingwork.db.VoteDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.db.WorkTopDBClient;
import org.lanvavo.dingwork.entity.AttendanceCorrect;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkTop;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.BaseRequest;

/**
 * Extends BaseRequest only for helpers used here, isNull and log_w; no request is sent from this
 * class.
 */
public class TodayWorksProvider extends BaseRequest {

    /**
     * Singleton slot filled by get; the Context given on the first call is the one every later
     * caller shares.
     */
    private static TodayWorksProvider mTodayWorksProvider;
    protected Context appContext = null;
    private WorkDBClient mWorkDBClient;
    private TodayWorkDBClient mtodayClient;
    private ReportDBClient mreportClient;
    /**
     * Entries still being sent, read from WorkDBClient.select_sending; gettodayworks sorts them
     * alongside today_list but groups their multi-user entries by local_create_time instead of
     * multi_task_id.
     */
    private ArrayList<WorkList> sendding_list;
    /**
     * Working set for one run: loaded from TodayWorkDBClient, then extended by insert_todaylist
     * with votes, notices, attendance corrections, attendance schedules and CRM schedules.
     */
    private ArrayList<WorkList> today_list;

    /**
     * Set on every cal_TodayWorks call, so only the most recent caller is notified when a run
     * finishes.
     */
    private GetWorkDoneListener mGetWorkDoneListener;
    private ArrayList<NoteInfo> mynoteslist;
    private ArrayList<OKRInfo> myokrlist;
    private ArrayList<WorkList> myvotelist;
    private ArrayList<WorkList> mygglist;
    private ArrayList<AttendanceCorrect> mycorrectlist;
    private ArrayList<AttendanceSignIndexScheduleEntity> attIndexSchedulesList;
    /**
     * Pinned items; each WorkTop is matched to a do-list entry by id and numeric category.
     */
    private ArrayList<WorkTop> topworks;

    private SparseIntArray workMsgArray = new SparseIntArray();//服务器推的单据消息数列表
    private SparseIntArray workMsgTimeArray = new SparseIntArray();//服务器推的单据消息接收时间

    private LongSparseArray<Integer> approveMsgArray = new LongSparseArray();//单据审批消息数列表
    private SparseIntArray reportMsgArray = new SparseIntArray();//服务器推的汇报消息数列表
    private SparseIntArray reportMsgTimeArray = new SparseIntArray();//服务器推的汇报消息接收时间

    private SparseIntArray OKRScoreMsgArray = new SparseIntArray();//服务器推的OKR评分消息数列表
    private SparseIntArray OKRReplyMsgArray = new SparseIntArray();//服务器推的OKR回复消息数列表


    /**
     * Rebuilt on every gettodayworks run. Keys are local_create_time values of sendding_list
     * entries whose multi_do_user_num is above 1.
     */
    private LongSparseArray<ArrayList<WorkList>> multi_sendingworks_map;
    /**
     * Rebuilt on every gettodayworks run. Keys are multi_task_id from the today_list grouping,
     * plus keys from list2.get(0).id for groups loaded because of pushed messages.
     */
    private SparseArray<ArrayList<WorkList>> multi_works_map;
    /**
     * Output lists handed out by the getters. gettodayworks clears them and fills them again, so a
     * reference taken earlier sees the new contents as long as no setter has swapped the list.
     */
    ArrayList<WorkList> doworklist = new ArrayList<WorkList>();
    ArrayList<WorkList> ccworklist = new ArrayList<WorkList>();
    ArrayList<WorkList> waitworklist = new ArrayList<WorkList>();
    ArrayList<WorkList> waitreportlist = new ArrayList<WorkList>();
    ArrayList<WorkList> doreportlist = new ArrayList<WorkList>();
    /**
     * Id of the current user, matched against do_uid and post_uid to decide whether an entry is
     * the user's own. It stays null when no user was logged in at construction, until setMyuid is
     * called.
     */
    private String myuid;
    protected DingdingApplication mapplication;
    /**
     * Loaded in cal_TodayWorks and merged into today_list through CustomerSchedule.turntoWorkList.
     */
    private ArrayList<CustomerSchedule> allcustomerschedulelist = new ArrayList<>();//CRM日程提醒列表

    /**
     * Reads the current user once, so myuid reflects whoever was logged in when the singleton was
     * first created.
     */
    public TodayWorksProvider(Context applicationContext) {
        appContext = applicationContext;
        mapplication = ((DingdingApplication) appContext.getApplicationContext());
        User user = mapplication.getCurrentUser();
        if (user != null) {
            myuid = user.getId();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the argument is
     * ignored once the instance exists.
     */
    public static synchronized TodayWorksProvider get(Context c) {
        if (mTodayWorksProvider == null) {
            mTodayWorksProvider = new TodayWorksProvider(c);
        }
        return mTodayWorksProvider;
    }

    /**
     * Entry point for a rebuild. The listener is stored before any early return, but the
     * auto-login-off path returns without calling it.
     */
    public void cal_TodayWorks(GetWorkDoneListener listener) {
        this.mGetWorkDoneListener = listener;
        String automaticlogin = PreferenceUtil.getString2(appContext, "automaticlogin");
        // A missing automaticlogin preference counts the same as "off".
        boolean autoLoginOff = TextUtils.isEmpty(automaticlogin) || "off".equals(automaticlogin);
        int allcount = 0;
        // With auto-login off, the do, cc and wait lists are emptied and no load happens. The
        // wait-report list and the message counters are left as they are.
        if (autoLoginOff) {
            if (doworklist != null) {
                doworklist.clear();
            }
            if (ccworklist != null) {
                ccworklist.clear();
            }
            if (waitworklist != null) {
                waitworklist.clear();
            }
            return;
        }
        // When memory_first is set and the do and wait lists still hold entries from an earlier
        // run, allcount becomes non-zero and the cached lists are reported at once. With both
        // lists empty, allcount stays 0 and the full reload still runs.
        boolean memory_first = PreferenceUtil.getBoolean2(appContext, "memory_first");
        if (memory_first) {
            if (doworklist != null) {
                allcount += doworklist.size();
            }
            if (waitworklist != null) {
                allcount += waitworklist.size();
            }
        }
        // Full reload: each source is read for myuid. Database clients for works and today items
        // are cached in fields; the others are fetched on every run.
        if (allcount == 0) {
            if (mWorkDBClient == null) {
                mWorkDBClient = WorkDBClient.get(appContext, myuid);
            }
            sendding_list = mWorkDBClient.select_sending(myuid);
            if (mtodayClient == null) {
                mtodayClient = TodayWorkDBClient.get(appContext, myuid);
            }
            today_list = mtodayClient.select_today(myuid);
            mynoteslist = NoteDBClient.get(appContext, myuid).select_sorttime(myuid);
            myokrlist = OKRDBClient.get(appContext, myuid).select_sorttime_notfiled(myuid);

            myvotelist = VoteDBClient.get(appContext, myuid).select_no_filed(myuid);
            mygglist = GongGaoDBClient.get(appContext, myuid).select_no_filed(myuid);
            mycorrectlist = AttendanceCorrectDBClient.get(appContext, myuid).select(myuid);
            attIndexSchedulesList = AttendanceScheduleDBClient.get(appContext, myuid).select(myuid);
            allcustomerschedulelist = CRMDBClient.get(appContext, myuid).select(myuid);
            // Extra sources are merged through insert_todaylist, so an item already in today_list
            // with the same id and category is not added twice.
            if (myvotelist != null && myvotelist.size() > 0) {
                for (WorkList w : myvotelist) {
                    insert_todaylist(w);
                }
            }
            if (mygglist != null && mygglist.size() > 0) {
                for (WorkList w : mygglist) {
                    insert_todaylist(w);
                }
            }
            if (mycorrectlist != null && mycorrectlist.size() > 0) {
                for (AttendanceCorrect att : mycorrectlist) {
                    insert_todaylist(att.turntoWorkList());
                }
            }
            if (attIndexSchedulesList != null && attIndexSchedulesList.size() > 0) {
                for (AttendanceSignIndexScheduleEntity att : attIndexSchedulesList) {
                    insert_todaylist(att.turnToIndexWorklist());
                }
            }

            for (CustomerSchedule customerSchedule : allcustomerschedulelist) {
                insert_todaylist(customerSchedule.turntoWorkList());
            }
            // The rest of the run is asynchronous: gettodayworks, and so the listener, runs from a
            // RongIM callback.
            getsysmsgs_fortoday();
        } else {
            if (mGetWorkDoneListener != null) {
                mGetWorkDoneListener.getdone();
            }
        }
    }

    /**
     * Appends w unless today_list already holds an entry with the same id and an equal, non-null
     * category, and returns whether it was added. Example: an existing (id 5, "9") blocks a new
     * (5, "9"), while (5, "16") is added; an existing entry with a null category never blocks
     * anything. It creates today_list when that field is null.
     */
    private boolean insert_todaylist(WorkList w) {
        boolean flag = false;
        if (w == null) {
            return flag;
        }
        if (today_list != null && today_list.size() > 0) {
            for (WorkList mw : today_list) {
                if (mw.id == w.id) {
                    if (mw.category != null && mw.category.equals(w.category)) {
                        flag = false;
                        return flag;
                    }
                }
            }
            flag = true;
            today_list.add(w);
        } else {
            if (today_list == null) {
                today_list = new ArrayList<WorkList>();
            }
            today_list.add(w);
            flag = true;
        }
        return flag;
    }

    private void getsysmsgs_fortoday() {
        // Only the DISCONNECTED status triggers a connect; any other status, including connecting,
        // goes straight to fetching messages. If no user is logged in, nothing further happens and
        // the listener is not called.
        if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            User user = mapplication.getCurrentUser();
            if (user != null) {
                String rc_token = user.getRc_token();
                connect_RongIM(rc_token);
            }
        } else {
            getsysmsgs_fortoday_2();
        }
    }

    /**
     * Fetches up to 200 of the latest messages in the SYSTEM conversation whose target id is
     * "task_message" and rebuilds every message counter from them.
     */
    private void getsysmsgs_fortoday_2() {
        int count = 200;
        RongIMClient.ResultCallback callback = new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // ss only holds the message count; it does not decide anything below.
                int ss = 0;
                if (messages != null) {
                    ss = messages.size();
                }
                // Counters are cleared only on success. On error the counts from the previous run
                // remain and gettodayworks uses them.
                workMsgArray.clear();
                approveMsgArray.clear();
                reportMsgArray.clear();
                workMsgTimeArray.clear();
                reportMsgTimeArray.clear();
                OKRScoreMsgArray.clear();
                OKRReplyMsgArray.clear();
                if (messages != null && messages.size() > 0) {
                    for (Message m : messages) {
                        JSONObject json = null;
                        MessageContent mc = m.getContent();
                        // Only TextMessage content is read. Its extra string must parse as a JSON
                        // object, so other content types or unparsable extras leave json null and
                        // the message is skipped.
                        if (mc instanceof TextMessage) {
                            TextMessage tm = (TextMessage) mc;
                            String extra = tm.getExtra();
                            try {
                                json = new JSONObject(extra);
                            } catch (Exception e) {
                            }
                        }

                        if (json == null) {
                            continue;
                        }
                        String workid = BaseUtil.jsonget_str(json, "workid");
                        String copy_from_uid = BaseUtil.jsonget_str(json, "copy_from_uid");
                        // A work id that is missing or not numeric stays 0 and the message is
                        // ignored. Example: "abc" fails parseInt and the message is not counted.
                        int workid_i = 0;
                        int copy_from_uid_i = 0;
                        if (workid != null) {
                            try {
                                workid_i = Integer.parseInt(workid);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (!isNull(copy_from_uid)) {
                            try {
                                copy_from_uid_i = Integer.parseInt(copy_from_uid);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (workid_i != 0) {
                            // The category is read as an int first. If that yields 0, the string
                            // form is used instead, so both 6 and "6" in the JSON reach the same
                            // branch.
                            int category_i = BaseUtil.jsonget_int(json, "category");
                            String category = "";
                            if (category_i != 0) {
                                category = String.valueOf(category_i);
                            } else {
                                category = BaseUtil.jsonget_str(json, "category");
                            }
                            if ("6".equals(category)) {
                                // Counts for category 6 are kept in a LongSparseArray keyed by the
                                // int work id widened to long; a missing key reads as null and
                                // starts at 0.
                                Integer mmm = approveMsgArray.get(workid_i);
                                int mm = mmm != null ? mmm.intValue() : 0;
                                mm += 1;
                                approveMsgArray.put(workid_i, mm);
                            } else if ("7".equals(category)) {
                                int mm = reportMsgArray.get(workid_i);
                                mm += 1;
                                reportMsgArray.put(workid_i, mm);
                                // Received time is in milliseconds; shifting right by 10 divides
                                // it by 1024 so it fits in an int, and larger times still give
                                // larger or equal values. Example: 1048576 ms becomes 1024. Only
                                // the last message seen for an id keeps its time, because each put
                                // overwrites.
                                int sortime = (int) ((m.getReceivedTime()) >> 10L);
                                reportMsgTimeArray.put(workid_i, sortime);
                            } else if ("11".equals(category)) {
                                // Category 11 is split by task_news_type: "5" counts toward
                                // OKRReplyMsgArray and "6" toward OKRScoreMsgArray; any other type
                                // is not counted.
                                String task_news_type = BaseUtil.jsonget_str(json, "task_news_type");
                                if ("5".equals(task_news_type)) {
                                    int mm = OKRReplyMsgArray.get(workid_i);
                                    mm += 1;
                                    OKRReplyMsgArray.put(workid_i, mm);
                                } else if ("6".equals(task_news_type)) {
                                    int mm = OKRScoreMsgArray.get(workid_i);
                                    mm += 1;
                                    OKRScoreMsgArray.put(workid_i, mm);
                                }
                            } else {
                                // Each remaining category counts toward workMsgArray and records a
                                // scaled receive time in workMsgTimeArray, which comparator_msg
                                // reads.
                                int mm = workMsgArray.get(workid_i);
                                mm += 1;
                                workMsgArray.put(workid_i, mm);
                                int sortime = (int) ((m.getReceivedTime()) >> 10L);
                                workMsgTimeArray.put(workid_i, sortime);
                            }
                        }
                    }
                }
                // Runs on the callback thread and builds the lists from today_list as it stands at
                // that point.
                gettodayworks(today_list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                log_w("getLatestMessages   onError  e=" + e);
                gettodayworks(today_list);
            }
        };
        // getLatestMessages returns at once; the lists are built only inside the callback.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", count, callback);

    }

    private void gettodayworks(ArrayList<WorkList> objlist) {
        // Pins are read from the table only on the first call and reused until setMyuid is called.
        if (topworks == null) {
            topworks = WorkTopDBClient.get(appContext, myuid).select(myuid);
        }
        // Takes the first 10 characters of the formatted current date; datestr is not read again
        // in this method.
        String datestr = BaseUtil.TransData3(Calendar.getInstance());
        datestr = datestr.substring(0, 10);//今天的日期

        // Work message counts and report message counts are copied so that keys can be deleted as
        // entries are placed, leaving only ids that still need an entry while the shared counters
        // keep their totals.
        SparseIntArray workMsgArray_copy = workMsgArray.clone();
        SparseIntArray workMsgArray_copy3 = reportMsgArray.clone();

        doworklist.clear();
        ccworklist.clear();
        waitworklist.clear();
        waitreportlist.clear();
        doreportlist.clear();
        // Multi-user maps start empty on each run; setMulti_works_map and
        // setMulti_sendingworks_map can later replace their contents from outside.
        multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
        multi_sendingworks_map = new LongSparseArray<ArrayList<WorkList>>(3);
        // multi_ids removes duplicate ids among grouped categories within today_list. report_ids
        // removes duplicate category 7 ids across both today_list and sendding_list, so the first
        // occurrence wins.
        HashSet<Integer> multi_ids = new HashSet<Integer>();
        HashSet<Integer> report_ids = new HashSet<Integer>();
        if (objlist != null && objlist.size() > 0) {
            for (WorkList w : objlist) {
                // Deleted entries ("1") and filed entries (is_filed 1) are never placed in any
                // list.
                if ("1".equals(w.is_delete)) {
                    continue;
                }
                if (1 == w.is_filed) {
                    continue;
                }
                boolean isWaiting = w.task_status != null && w.task_status.equals("2");
                boolean isReport = "5".equals(w.category);
                boolean isApproval = "6".equals(w.category);
                boolean isSummary = "7".equals(w.category);
                if (isApproval) {
                    // Category 6: period_summary_val "0" or "3" goes to cc. "1" goes to wait when
                    // task_status is "-1" and to do otherwise. Any other value places the entry
                    // nowhere, and period_summary_val must be non-null here.
                    if (w.period_summary_val.equals("0")) {
                        ccworklist.add(w);
                    } else if (w.period_summary_val.equals("3")) {
                        ccworklist.add(w);
                    } else if (w.period_summary_val.equals("1")) {
                        if ("-1".equals(w.task_status)) {
                            waitworklist.add(w);
                        } else {
                            doworklist.add(w);
                        }
                    }
                } else if (isSummary) {
                    // Category 7: goes to cc when the user posted it or period_summary_val is "3".
                    // Otherwise it goes to waitreportlist for task_status "-1" and to doreportlist
                    // for anything else. Each branch drops the id from the report message copy so
                    // the same report is not added again from its messages.
                    if (!report_ids.contains(w.id)) {
                        report_ids.add(w.id);
                        if (w.post_uid.equals(myuid) || "3".equals(w.period_summary_val)) {
                            ccworklist.add(w);
                            workMsgArray_copy3.delete(w.id);
                        } else {
                            if ("-1".equals(w.task_status)) {
                                waitreportlist.add(w);
                                workMsgArray_copy3.delete(w.id);
                            } else {
                                doreportlist.add(w);
                                workMsgArray_copy3.delete(w.id);
                            }
                        }
                    }
                } else if (isReport) {
                    // Category 5: goes to cc when posted by the user; otherwise it waits when
                    // multi_do_user_num is above 0 and is done otherwise.
                    if (w.post_uid.equals(myuid)) {
                        ccworklist.add(w);
                    } else {
                        if (w.multi_do_user_num > 0) {
                            waitworklist.add(w);
                        } else {
                            doworklist.add(w);
                        }
                    }
                } else if ("12".equals(w.category)) {
                    if (w.post_uid.equals(myuid)) {
                        doworklist.add(w);
                    } else {
                        if ("0".equals(w.task_status)) {
                            waitworklist.add(w);
                        } else {
                            doworklist.add(w);
                        }
                    }
                } else if ("9".equals(w.category)) {
                    if ("1".equals(w.task_status)) {
                        doworklist.add(w);
                    } else {
                        waitworklist.add(w);
                    }
                } else if ("17".equals(w.category)) {
                    doworklist.add(w);
                } else if ("18".equals(w.category)) {
                    // Category 18: for customer_manager items, create_time is replaced with the
                    // current time, which moves them to the top of newest-first sorts. The forced
                    // id makes every category 18 entry share id 100 wherever entries are matched
                    // by id, such as pins and message-count keys.
                    if ("customer_manager".equals(w.period_summary_name)) {
                        w.create_time = BaseUtil.getnowdaytimestr();
                    }
                    w.id = 100;//固定id
                    doworklist.add(w);
                } else if ("16".equals(w.category)) {
                    waitworklist.add(w);
                } else if ("8".equals(w.category)) {//不显示
                } else {
                    // Any other category: the first entry per id is kept. With at most one
                    // assignee, the entry goes to wait or do when do_uid is the user and
                    // task_status is "2" or something else, and to cc otherwise. Entries with more
                    // assignees are grouped by multi_task_id and resolved after both loops.
                    if (!multi_ids.contains(w.id)) {
                        multi_ids.add(w.id);
                        if (w.multi_do_user_num <= 1) {
                            if (w.do_uid.equals(myuid)) {
                                if (isWaiting) {
                                    waitworklist.add(w);
                                } else {
                                    doworklist.add(w);
                                }
                            } else {
                                ccworklist.add(w);
                            }
                        } else {
                            ArrayList<WorkList> oldlist = multi_works_map.get(w.multi_task_id);
                            if (oldlist == null) {
                                ArrayList<WorkList> temp = new ArrayList<WorkList>();
                                temp.add(w);
                                multi_works_map.put(w.multi_task_id, temp);
                            } else {
                                oldlist.add(w);
                            }
                        }
                    }
                }
            }
        }

        if (sendding_list != null && sendding_list.size() > 0) {
            for (WorkList w : sendding_list) {
                if ("1".equals(w.is_delete)) {
                    continue;
                }
                if (1 == w.is_filed) {
                    continue;
                }
                // Sending entries of category 7 or 6 always go to cc, and category 8 is dropped,
                // before the branches below are reached.
                if ("7".equals(w.category)) {
                    ccworklist.add(w);
                    continue;
                } else if ("6".equals(w.category)) {
                    ccworklist.add(w);
                    continue;
                }

                if ("8".equals(w.category)) {
                    continue;
                }
                // task_status is read without a null check on this path.
                boolean isWaiting = w.task_status.equals("2");
                boolean isReport = "5".equals(w.category);
                boolean isApproval = "6".equals(w.category);
                boolean isSummary = "7".equals(w.category);
                if (isApproval) {
                    if (w.period_summary_val.equals("0")) {
                        ccworklist.add(w);
                    } else if (w.period_summary_val.equals("3")) {
                        ccworklist.add(w);
                    } else if (w.period_summary_val.equals("1")) {
                        // In the approval branch, a sending entry waits on task_status "0", where
                        // a today_list entry waits on "-1".
                        if ("0".equals(w.task_status)) {
                            waitworklist.add(w);
                        } else {
                            doworklist.add(w);
                        }
                    }
                } else if (isSummary) {
                    if (!report_ids.contains(w.id)) {
                        report_ids.add(w.id);
                        if (w.post_uid.equals(myuid) || "3".equals(w.period_summary_val)) {
                            ccworklist.add(w);
                            workMsgArray_copy3.delete(w.id);
                        } else {
                            if ("-1".equals(w.task_status)) {
                                waitreportlist.add(w);
                                workMsgArray_copy3.delete(w.id);
                            } else {
                                doreportlist.add(w);
                                workMsgArray_copy3.delete(w.id);
                            }
                        }
                    }
                } else if (isReport) {
                    if (w.post_uid.equals(myuid)) {
                        ccworklist.add(w);
                    } else {
                        if (w.multi_do_user_num > 0) {
                            waitworklist.add(w);
                        } else {
                            doworklist.add(w);
                        }
                    }
                } else {
                    // Unlike the today_list loop, sending entries are not deduplicated by id.
                    // Multi-user entries are grouped by local_create_time.
                    if (w.multi_do_user_num <= 1) {
                        if (w.do_uid.equals(myuid)) {
                            if (isWaiting) {
                                waitworklist.add(w);
                            } else {
                                doworklist.add(w);
                            }
                        } else {
                            ccworklist.add(w);
                        }
                    } else {
                        ArrayList<WorkList> oldlist = multi_sendingworks_map.get(w.local_create_time);
                        if (oldlist == null) {
                            ArrayList<WorkList> temp = new ArrayList<WorkList>();
                            temp.add(w);
                            multi_sendingworks_map.put(w.local_create_time, temp);
                        } else {
                            oldlist.add(w);
                        }
                    }
                }
            }
        }

        multi_ids.clear();
        ArrayList<WorkList> temp = null;
        // Each multi-user group contributes one entry. A single member is handled like a
        // single-assignee item. In a larger group, the first member assigned to the user goes to
        // do, and when there is none, the first member goes to cc. Example: members [other, me,
        // other] give position 1, so the user's member goes to do.
        int size = multi_works_map.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                temp = multi_works_map.valueAt(i);
                if (temp.size() == 1) {
                    WorkList w = temp.get(0);
                    if (w.do_uid.equals(myuid)) {
                        // A single-member group waits only for task_status "2"; this branch never
                        // uses the "-1" rule.
                        if (w.task_status.equals("2")) {
                            waitworklist.add(w);
                        } else {
                            doworklist.add(w);
                        }
                    } else {
                        ccworklist.add(w);
                    }
                } else {
                    int position = 0;
                    boolean isdome = false;
                    for (WorkList w : temp) {
                        if (w.do_uid.equals(myuid)) {
                            isdome = true;
                            break;
                        }
                        position++;
                    }
                    if (isdome) {
                        doworklist.add(temp.get(position));
                    } else {
                        ccworklist.add(temp.get(0));
                    }
                }
            }
        }

        // Same resolution for groups of sending entries keyed by local_create_time.
        size = multi_sendingworks_map.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                temp = multi_sendingworks_map.valueAt(i);
                if (temp.size() == 1) {
                    WorkList w = temp.get(0);
                    if (w.do_uid.equals(myuid)) {
                        if (w.task_status.equals("2")) {
                            waitworklist.add(w);
                        } else {
                            doworklist.add(w);
                        }
                    } else {
                        ccworklist.add(w);
                    }
                } else {
                    int position = 0;
                    boolean isdome = false;
                    for (WorkList w : temp) {
                        if (w.do_uid.equals(myuid)) {
                            isdome = true;
                            break;
                        }
                        position++;
                    }
                    if (isdome) {
                        doworklist.add(temp.get(position));
                    } else {
                        ccworklist.add(temp.get(0));
                    }
                }
            }
        }


        // Keys left in the report copy are reports with pushed messages and no entry yet. Each is
        // loaded through ReportDBClient; deleted ones are skipped and the rest are routed by the
        // same cc, wait or do rule as category 7. Both _new lists are allocated whenever this loop
        // has any key to process.
        int allsize = workMsgArray_copy3.size();
        ArrayList<WorkList> ccworklist_new = null;
        ArrayList<WorkList> doworklist_new = null;
        if (allsize > 0) {
            ccworklist_new = new ArrayList<WorkList>();
            doworklist_new = new ArrayList<WorkList>();
        }
        WorkList w = null;
        ArrayList<WorkList> list2 = null;
        for (int j = 0; j < allsize; j++) {
            w = getreportbyid(workMsgArray_copy3.keyAt(j));
            if (w != null) {
                if ("1".equals(w.is_delete)) {
                    continue;
                } else {
                    if (w.post_uid.equals(myuid) || "3".equals(w.period_summary_val)) {
                        ccworklist_new.add(w);
                    } else {
                        if ("-1".equals(w.task_status)) {
                            waitreportlist.add(w);
                        } else {
                            doworklist_new.add(w);
                        }
                    }
                }
            }
        }

        // Only the newest waiting report, after the newest-first sort, is shown in the wait list.
        // All reports that are not waiting are appended to do.
        if (waitreportlist.size() > 0) {
            Collections.sort(waitreportlist, comparator_creat);
            waitworklist.add(waitreportlist.get(0));
        }
        if (doreportlist.size() > 0) {
            doworklist.addAll(doreportlist);
        }
        // Wait entries are sorted newest first, and their ids leave the work message copy so they
        // are not loaded again below.
        if (waitworklist.size() > 0) {
            Collections.sort(waitworklist, comparator_creat);
            for (WorkList w2 : waitworklist) {
                workMsgArray_copy.delete(w2.id);
            }
        }

        // OKR items that are not filed are wrapped as WorkList and appended to do; they are not
        // deduplicated against existing entries.
        if (myokrlist != null && myokrlist.size() > 0) {
            for (OKRInfo okr : myokrlist) {
                if (okr.getIs_filed() == 0) {
                    WorkList worklist = new WorkList(okr);
                    doworklist.add(worklist);
                }
            }
        }

        // Copies each pin's time onto matching do entries so that comparator_top puts them first.
        // An empty category counts as 2; otherwise the category string must parse as an int.
        if (doworklist.size() > 0) {
            if (topworks != null && topworks.size() > 0) {
                for (WorkList w2 : doworklist) {
                    int category = 2;
                    int id = w2.id;
                    if (!isNull(w2.category)) {
                        category = Integer.parseInt(w2.category);
                    }
                    for (WorkTop top : topworks) {
                        if (top.id == id && top.category == category) {
                            w2.settoptime(top.time);
                            break;
                        }
                    }
                }
            }

            // Every id already shown in do, cc or a today_list multi-user group is removed from
            // the work message copy, so only unplaced ids remain.
            for (WorkList w2 : doworklist) {
                workMsgArray_copy.delete(w2.id);
            }
        }
        if (ccworklist.size() > 0) {
            for (WorkList w2 : ccworklist) {
                workMsgArray_copy.delete(w2.id);
            }
        }
        size = multi_works_map.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                temp = multi_works_map.valueAt(i);
                for (WorkList w2 : temp) {
                    workMsgArray_copy.delete(w2.id);
                }
            }
        }

        // Remaining keys are works with pushed messages and no entry yet; each is loaded from
        // WorkDBClient, and deleted or ignored ones are skipped.
        allsize = workMsgArray_copy.size();
        if (allsize > 0) {
            if (ccworklist_new == null) {
                ccworklist_new = new ArrayList<WorkList>();
            }
            if (doworklist_new == null) {
                doworklist_new = new ArrayList<WorkList>();
            }
        }
        HashSet<Integer> multi_ids2 = new HashSet<Integer>();
        for (int j = 0; j < allsize; j++) {
            w = getworkbyid(workMsgArray_copy.keyAt(j));
            if (w != null) {
                if ("1".equals(w.is_delete)) {
                    continue;
                }
                if ("1".equals(w.is_ignore)) {
                    continue;
                }

                // multi_ids2 holds every id placed here, including all members of a loaded group,
                // so sibling ids later in the loop are skipped.
                if (multi_ids2.contains(w.id)) {
                    continue;
                }
                multi_ids2.add(w.id);
                if (w.multi_do_user_num > 1) {
                    list2 = getworksbyid(w.multi_task_id);
                    if (list2 != null && list2.size() > 0) {
                        boolean add_ok = false;
                        boolean is_found = false;
                        int position = 0;
                        // Finds the member to show while skipping deleted ones: position counts
                        // each member before the first live member assigned to the user, deleted
                        // ones included. Example: [deleted, other, me] gives position 2. With no
                        // deleted members at all, nothing is added.
                        for (WorkList ww : list2) {
                            if ("1".equals(ww.is_delete)) {
                                if (!is_found) {
                                    position++;
                                }
                                continue;
                            }
                            if (ww.do_uid.equals(myuid)) {
                                is_found = true;
                            }
                            if (!is_found) {
                                position++;
                            }
                            add_ok = true;
                            multi_ids2.add(ww.id);
                        }
                        if (add_ok) {
                            if (is_found) {
                                doworklist_new.add(list2.get(position));
                            } else {
                                ccworklist_new.add(list2.get(0));
                            }
                            // Stores the loaded group keyed by the id of its first member, which
                            // is not the multi_task_id key used by the earlier grouping.
                            multi_works_map.put(list2.get(0).id, list2);
                        }
                    }
                } else {
                    if ("1".equals(w.is_delete)) {
                        continue;
                    }
                    if (w.do_uid.equals(myuid)) {
                        doworklist_new.add(w);
                    } else {
                        if (!"1".equals(w.is_ignore)) {
                            ccworklist_new.add(w);
                        }
                    }
                }
            }
        }

        // cc is sorted newest first, and entries whose is_ignore is set and not "0" are removed.
        // Message-driven cc entries are then put in front, sorted by message time.
        if (ccworklist.size() > 0) {
            Collections.sort(ccworklist, comparator_creat);
            sortnocc();
        }
        if (ccworklist_new != null && ccworklist_new.size() > 0) {
            Collections.sort(ccworklist_new, comparator_msg);
            ccworklist.addAll(0, ccworklist_new);
        }

        // topsize counts the pinned entries that the sort moved to the front; message-driven do
        // entries are inserted right after them. Example: with 2 pinned items, the new entries
        // start at index 2.
        int topsize = 0;
        if (doworklist.size() > 0) {
            Collections.sort(doworklist, comparator_top);
            for (WorkList iw : doworklist) {
                int toptime = iw.gettoptime();
                if (toptime > 0) {
                    topsize++;
                } else {
                    break;
                }
            }
        }
        if (doworklist_new != null && doworklist_new.size() > 0) {
            Collections.sort(doworklist_new, comparator_msg);
            doworklist.addAll(topsize, doworklist_new);
        }

        // Called on the same thread as the RongIM callback that started this run.
        if (mGetWorkDoneListener != null) {
            mGetWorkDoneListener.getdone();
        }
        log_w("gettodayworks   done");
    }

    /**
     * With isAdd, inserts up to the first three notes at the front of do in their list order.
     * Without it, removes the front entry once per note that would have been added, min(3, size)
     * times, so the two calls undo each other only when the do list front is unchanged between
     * them.
     */
    private void addTop3NoteToDoWorkList(boolean isAdd) {
        if (mynoteslist != null && !mynoteslist.isEmpty()) {
            int count = 0;
            for (NoteInfo n : mynoteslist) {
                if (count >= 3) {
                    break;
                }
                if (isAdd) {
                    doworklist.add(count, new WorkList(n));
                } else {
                    doworklist.remove(0);
                }
                count++;
            }
        }

    }

    /**
     * Loads one report for the current user and wraps it as a WorkList; returns null when the
     * report table has no row for the id.
     */
    private WorkList getreportbyid(int id) {
        if (mreportClient == null) {
            mreportClient = ReportDBClient.get(appContext, myuid);
        }
        Report r = mreportClient.selectone(id, myuid);
        WorkList w = null;
        if (r != null) {
            w = new WorkList(r);
        }
        return w;
    }

    /**
     * Loads one work row by id for the current user; the DB client is created on first use and
     * then reused.
     */
    private WorkList getworkbyid(int id) {
        if (mWorkDBClient == null) {
            mWorkDBClient = WorkDBClient.get(appContext, myuid);
        }
        return mWorkDBClient.select(String.valueOf(id), myuid);
    }

    /**
     * Loads every row that shares a multi_task_id, which is used to resolve a multi-user group in
     * one query.
     */
    private ArrayList<WorkList> getworksbyid(int multi_task_id) {
        if (mWorkDBClient == null) {
            mWorkDBClient = WorkDBClient.get(appContext, myuid);
        }
        return mWorkDBClient.select_bymulid(String.valueOf(multi_task_id), myuid);
    }

    /**
     * Collects the positions first and then removes them from the highest index down, so each
     * removal leaves the remaining recorded indices valid. Example: positions [1, 3] remove index
     * 3 and then index 1.
     */
    private void sortnocc() {
        if (ccworklist.size() > 0) {
            ArrayList<Integer> for_delete = new ArrayList<Integer>();
            int position = 0;
            for (WorkList w : ccworklist) {
                String is_ignore = w.is_ignore;
                if (!isNull(is_ignore) && !"0".equals(is_ignore)) {
                    for_delete.add(position);
                }
                position++;
            }
            if (for_delete.size() > 0) {
                int for_delete_size = for_delete.size() - 1;
                for (int i = for_delete_size; i >= 0; i--) {
                    int delposition = for_delete.get(i);
                    // delposition is an int, so this removes by index, not by object.
                    ccworklist.remove(delposition);
                }
            }
        }
    }

    /**
     * Newest first by comparing time strings, with category 8 items using deal_time instead of
     * create_time. The order is chronological only when every string has the same fixed-width date
     * format, and the time fields must be non-null.
     */
    private Comparator<WorkList> comparator_creat = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList obj1, WorkList obj2) {
            String create_time1 = "";
            if ("8".equals(obj1.category)) {
                create_time1 = obj1.deal_time;
            } else {
                create_time1 = obj1.create_time;
            }
            String create_time2 = "";
            if ("8".equals(obj2.category)) {
                create_time2 = obj2.deal_time;
            } else {
                create_time2 = obj2.create_time;
            }
            if (create_time2.compareTo(create_time1) > 0) {
                return 1;
            } else if (create_time2.compareTo(create_time1) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Orders message-driven entries by the scaled receive time of their last message, newest
     * first. Only categories 7 and 2 have a time; others read 0, compare equal, and keep their
     * order because Collections.sort is stable.
     */
    private Comparator<WorkList> comparator_msg = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList obj1, WorkList obj2) {
            int create_time1 = 0;
            if ("7".equals(obj1.category)) {
                create_time1 = reportMsgTimeArray.get(obj1.id);
            } else if ("2".equals(obj1.category)) {
                create_time1 = workMsgTimeArray.get(obj1.id);
            }
            int create_time2 = 0;
            if ("7".equals(obj2.category)) {
                create_time2 = reportMsgTimeArray.get(obj2.id);
            } else if ("2".equals(obj2.category)) {
                create_time2 = workMsgTimeArray.get(obj2.id);
            }
            if (create_time2 > create_time1) {
                return 1;
            } else if (create_time2 == create_time1) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Pinned entries come first, ordered by larger pin time. Ties, including the unpinned entries
     * at 0, are ordered newest first by the first non-empty of deal_time, sort_time or
     * create_time, compared as strings.
     */
    private Comparator<WorkList> comparator_top = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList obj1, WorkList obj2) {
            int toptime1 = obj1.gettoptime();
            int toptime2 = obj2.gettoptime();
            String tmpSortTime1 = obj1.deal_time;
            if (isNull(tmpSortTime1)) {
                tmpSortTime1 = obj1.sort_time;
            }
            if (isNull(tmpSortTime1)) {
                tmpSortTime1 = obj1.create_time;
            }
            String tmpSortTime2 = obj2.deal_time;
            if (isNull(tmpSortTime2)) {
                tmpSortTime2 = obj2.sort_time;
            }
            if (isNull(tmpSortTime2)) {
                tmpSortTime2 = obj2.create_time;
            }
            if (toptime2 > toptime1) {
                return 1;
            } else if (toptime2 < toptime1) {
                return -1;
            } else {
                if (tmpSortTime2.compareTo(tmpSortTime1) > 0) {
                    return 1;
                } else if (tmpSortTime2.compareTo(tmpSortTime1) == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }
    };


    /**
     * Copies the given items into the existing list, so references already handed out see the
     * change. The setters below instead replace the field with the caller's list, and the next run
     * clears and refills that list.
     */
    public void setDoworklist(ArrayList<WorkList> doworklist) {
        this.doworklist.clear();
        this.doworklist.addAll(doworklist);
    }

    public ArrayList<WorkList> get_dolist() {
        return doworklist;
    }

    public void setCcworklist(ArrayList<WorkList> ccworklist) {
        this.ccworklist = ccworklist;
    }

    public ArrayList<WorkList> get_cclist() {
        return ccworklist;
    }

    public void setWaitworklist(ArrayList<WorkList> waitworklist) {
        this.waitworklist = waitworklist;
    }

    public ArrayList<WorkList> get_waitlist() {
        return waitworklist;
    }

    public void setWaitreportlist(ArrayList<WorkList> waitreportlist) {
        this.waitreportlist = waitreportlist;
    }

    public ArrayList<WorkList> get_waitreportlist() {
        return waitreportlist;
    }

    /**
     * After this, the caller's array is cleared and refilled by the next successful message fetch.
     */
    public void setWorkMsgArray(SparseIntArray workMsgArray) {
        this.workMsgArray = workMsgArray;
    }

    public SparseIntArray getWorkMsgArray() {
        return workMsgArray;
    }

    public void setApproveMsgArray(LongSparseArray<Integer> approveMsgArray) {
        this.approveMsgArray = approveMsgArray;
    }

    public LongSparseArray<Integer> getApproveMsgArray() {
        return approveMsgArray;
    }

    public void setReportMsgArray(SparseIntArray reportMsgArray) {
        this.reportMsgArray = reportMsgArray;
    }

    public void setOKRScoreMsgArray(SparseIntArray OKRScoreMsgArray) {
        this.OKRScoreMsgArray = OKRScoreMsgArray;
    }

    public void setOKRReplyMsgArray(SparseIntArray OKRReplyMsgArray) {
        this.OKRReplyMsgArray = OKRReplyMsgArray;
    }


    public SparseIntArray getReportMsgArray() {
        return reportMsgArray;
    }

    /**
     * Clears the current map and copies entries from both arguments; a key present in both takes
     * the value from the second, and null arguments are skipped. Member lists are shared, not
     * copied.
     */
    public void setMulti_works_map(SparseArray<ArrayList<WorkList>> multi_works_map, SparseArray<ArrayList<WorkList>> multi_works_map2) {
        if (this.multi_works_map == null) {
            this.multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
        } else {
            this.multi_works_map.clear();
        }
        int size = 0;
        if (multi_works_map != null) {
            size = multi_works_map.size();
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.multi_works_map.put(multi_works_map.keyAt(i), multi_works_map.valueAt(i));
            }
        }
        size = 0;
        if (multi_works_map2 != null) {
            size = multi_works_map2.size();
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.multi_works_map.put(multi_works_map2.keyAt(i), multi_works_map2.valueAt(i));
            }
        }
    }

    public SparseArray<ArrayList<WorkList>> getmulti_works_map() {
        return this.multi_works_map;
    }

    /**
     * Same merge as setMulti_works_map for the long-keyed map of sending groups.
     */
    public void setMulti_sendingworks_map(LongSparseArray<ArrayList<WorkList>> multi_sendingworks_map, LongSparseArray<ArrayList<WorkList>> multi_sendingworks_map2) {
        if (this.multi_sendingworks_map == null) {
            this.multi_sendingworks_map = new LongSparseArray<ArrayList<WorkList>>(3);
        } else {
            this.multi_sendingworks_map.clear();
        }
        int size = 0;
        if (multi_sendingworks_map != null) {
            size = multi_sendingworks_map.size();
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.multi_sendingworks_map.put(multi_sendingworks_map.keyAt(i), multi_sendingworks_map.valueAt(i));
            }
        }
        size = 0;
        if (multi_sendingworks_map2 != null) {
            size = multi_sendingworks_map2.size();
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.multi_sendingworks_map.put(multi_sendingworks_map2.keyAt(i), multi_sendingworks_map2.valueAt(i));
            }
        }
    }

    public LongSparseArray<ArrayList<WorkList>> getmulti_sendingworks_map() {
        return this.multi_sendingworks_map;
    }

    /**
     * Only the uid used by later queries changes; lists already built stay as they are until the
     * next run.
     */
    public void setMyuid(String myuid) {
        this.myuid = myuid;
        topworks = null;
    }

    public String getMyuid() {
        return myuid;
    }

    /**
     * Every outcome, including a rejected token or an error, continues to the message fetch, so
     * the lists are still built without a connection. After a successful connect, the callback
     * thread sleeps one second before fetching.
     */
    private void connect_RongIM(String Token) {
        RongIM.connect(Token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                getsysmsgs_fortoday_2();
            }

            @Override
            public void onSuccess(String s) {
                SystemClock.sleep(1000);
                getsysmsgs_fortoday_2();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                getsysmsgs_fortoday_2();

            }
        });
    }

}
