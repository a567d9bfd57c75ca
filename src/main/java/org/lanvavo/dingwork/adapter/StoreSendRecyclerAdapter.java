/*
 * Binds the WorkList records the user has sent into a RecyclerView, picking a row layout for each
 * record and filling it according to the record's category string. getItemViewType and every
 * binder look the record up through findworkbyposition. setData_Sent resets the shared row parts
 * and hands each non-OKR row to a per-category binder, while OKR rows have their own holder and
 * binder. Unread counters, reply flags and remark names come in through setters and are read again
 * on every bind, and three local database clients are queried during binding for an extra tip
 * icon. Each row's work_lay carries its record, or a list of grouped records, under R.id.TAG, and
 * the click listeners at the end read it back to open a detail screen or retry a failed send.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArraySet;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.litepal.LitePal;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;

/*
 * 已发出的工作列表 adapter
 */
public class StoreSendRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private SimpleDateFormat dateFormat;
    /**
     * Captured once in the constructor. The overdue, repeat-end and reminder checks compare record
     * time strings against it. It is only re-read when found empty, so it does not advance while
     * the adapter lives.
     */
    private String nowtime;
    /**
     * todaystr and yestodaystr are passed with each record's create_time to BaseUtil.TransTime3,
     * which produces every row's time label.
     */
    private String todaystr;
    private String yestodaystr;
    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list whose indices are the adapter positions; a null list counts as zero rows in
     * getItemCount.
     */
    private ArrayList<WorkList> allworkinfos;
    /**
     * Long-click listeners supplied by the caller. longlistener_multi is attached only to grouped
     * task rows, longlistener to every other row.
     */
    private View.OnLongClickListener longlistener;
    private View.OnLongClickListener longlistener_multi;
    private String myuid;
    private DisplayImageOptions options;
    /**
     * Remark names searched by uid. The first entry whose uid equals a record's do_uid replaces
     * do_nickname in the single-assignee row texts.
     */
    private ArrayList<NoteName> note_names;
    /**
     * Ids of task records that have a new reply. For a single-assignee task, membership shows the
     * reply label ahead of every other status.
     */
    private ArraySet<Integer> workReplyMsgSet;
    /**
     * Unread counters keyed by record id. SparseIntArray.get gives 0 for a missing id, so rows
     * without an entry show no badge. The approval counter instead holds boxed Integers in a
     * LongSparseArray and gives null for a missing id, which its binder checks.
     */
    private SparseIntArray workMsgArray = new SparseIntArray();
    private LongSparseArray<Integer> approveMsgArray = new LongSparseArray<Integer>();
    private SparseIntArray reportMsgArray = new SparseIntArray();
    private SparseIntArray OKRScoreMsgArray = new SparseIntArray();
    private SparseIntArray OKRReplyMsgArray = new SparseIntArray();
    private SparseIntArray voteMsgArray = new SparseIntArray();

    /**
     * Task groups sent to several assignees. Groups whose record already has a positive id are
     * keyed by multi_task_id; groups whose record id is not above 0 are keyed by local_create_time
     * in the long-keyed map.
     */
    private SparseArray<ArrayList<WorkList>> multi_works_map;
    private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;
    private ArrayList<Object> futureinfos;
    private View.OnClickListener futureworklisener;



    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder. Every type except
     * VIEWTYPE_WORK_OKR is held by ViewHolder1, each with its own layout.
     */
    private static final int VIEWTYPE_WORK_TWO = 0;
    private static final int VIEWTYPE_WORK_THREE = 1;
    private static final int VIEWTYPE_WORK_OKR = 2;
    private static final int VIEWTYPE_SEND_WORK_TWO = 3;
    private static final int VIEWTYPE_SEND_WORK_TWO_IMG = 4;
    /**
     * Neutral color for status labels that need no attention; urgent labels use 0xffff6b6b or
     * 0xfffd4242 instead.
     */
    private final int status_color_gray = 0xffa1a1a1;

    /**
     * todaystr and nowtime come from the same BaseUtil call, so they start equal. The image
     * options cache on disk but not in memory and render through RoundCenterDisplayer.
     */
    public StoreSendRecyclerAdapter(Context context, ArrayList<WorkList> allworkinfos, SparseArray<ArrayList<WorkList>> multi_works_map,
                                LongSparseArray<ArrayList<WorkList>> multi_sending_works_map, String myuid) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.myuid = myuid;
        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
        nowtime = BaseUtil.getnowdaytimestr();
        setListData(allworkinfos, multi_works_map, multi_sending_works_map);
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10)).build();
    }

    /**
     * Stores the three references as given and copies nothing. The adapter never calls a notify
     * method itself, so the caller triggers the redraw after swapping data.
     */
    public void setListData(ArrayList<WorkList> allworkinfos, SparseArray<ArrayList<WorkList>> multi_works_map,
                            LongSparseArray<ArrayList<WorkList>> multi_sending_works_map){
        this.allworkinfos = allworkinfos;
        this.multi_works_map = multi_works_map;
        this.multi_sending_works_map = multi_sending_works_map;
    }

    public void setLonglistener(View.OnLongClickListener longlistener) {
        this.longlistener = longlistener;
    }

    public void setLonglistener_multi(View.OnLongClickListener longlistener_multi) {
        this.longlistener_multi = longlistener_multi;
    }

    /**
     * Replaces only the main list. The two group maps keep their earlier references, so grouped
     * task rows still find their groups in them.
     */
    public void setListData(ArrayList<WorkList> allworkinfos) {
        this.allworkinfos = allworkinfos;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Each counter setter keeps the caller's array by reference, so later changes to it show up on
     * the next bind of a row.
     */
    public void setmsgnumarray(SparseIntArray msgnumarray) {
        this.workMsgArray = msgnumarray;
    }
    public void setWorkReplyMsgSet(ArraySet<Integer> workReplyMsgSet){
        this.workReplyMsgSet = workReplyMsgSet;
    }
    public void setapprovemsgnumarray(LongSparseArray<Integer> msgnumarray) {
        this.approveMsgArray = msgnumarray;
    }

    public void setvotemsgnumarray(SparseIntArray msgnumarray) {
        this.voteMsgArray = msgnumarray;
    }

    public void setOKRScoreMsgArray(SparseIntArray msgnumarray) {
        this.OKRScoreMsgArray = msgnumarray;
    }

    public void setOKRReplyMsgArray(SparseIntArray msgnumarray) {
        this.OKRReplyMsgArray = msgnumarray;
    }

    public void setreportmsgnumarray(SparseIntArray msgnumarray) {
        this.reportMsgArray = msgnumarray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_WORK_TWO) {
            View view = mInflater.inflate(R.layout.daywork_twoline_constraint, parent, false);
            ViewHolder1 viewHolder = new ViewHolder1(view);
            return viewHolder;
        } else if (viewType == VIEWTYPE_WORK_THREE) {
            View view = mInflater.inflate(R.layout.daywork_threeline_constraint, parent, false);
            ViewHolder1 viewHolder = new ViewHolder1(view);
            return viewHolder;
        } else if (viewType == VIEWTYPE_SEND_WORK_TWO) {
            View view = mInflater.inflate(R.layout.daywork_send_work_constraint_two, parent, false);
            return new ViewHolder1(view);
        } else if (viewType == VIEWTYPE_SEND_WORK_TWO_IMG) {
            View view = mInflater.inflate(R.layout.daywork_send_work_constraint_two_img, parent, false);
            return new ViewHolder1(view);
        } else if (viewType == VIEWTYPE_WORK_OKR) {
            View view = mInflater.inflate(R.layout.daywork_okr, parent, false);
            ViewHolder_OKR viewHolder_okr = new ViewHolder_OKR(view);
            return viewHolder_okr;
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
            // Categories 6 and 7 take the two-line sent layout, 9 and 12 the plain two-line layout
            // and 11 the OKR layout. Any other category is treated as a task. It gets the image
            // layout when attachment_type is 2, or when it is 1 with a non-empty attachment_url.
            // For example, type 1 with an empty URL falls back to VIEWTYPE_SEND_WORK_TWO.
            WorkList work = findworkbyposition(position);
            if("6".equals(work.category)){
                return VIEWTYPE_SEND_WORK_TWO;
            }else if("7".equals(work.category)){
                return VIEWTYPE_SEND_WORK_TWO;
            }else if("9".equals(work.category)){
                return VIEWTYPE_WORK_TWO;
            }else if("12".equals(work.category)){
                return VIEWTYPE_WORK_TWO;
            }else if("11".equals(work.category)){
                return VIEWTYPE_WORK_OKR;
            }else{
                if(work.attachment_type == 2){
                    return VIEWTYPE_SEND_WORK_TWO_IMG;
                }else{
                    boolean del_str = ((work.attachment_type==1||work.attachment_type==2)&&!isNull(work.attachment_url));
                    if(del_str){
                        return VIEWTYPE_SEND_WORK_TWO_IMG;
                    }else {
                        return VIEWTYPE_SEND_WORK_TWO;
                    }
                }
            }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class that onCreateViewHolder chose for the row's view type, so
        // OKR rows never reach setData_Sent.
        if (holder instanceof ViewHolder1) {
            setData_Sent((ViewHolder1) holder, position);
        }else if (holder instanceof ViewHolder_OKR) {
            setData_Sent_OKR((ViewHolder_OKR) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (allworkinfos != null) {
            count += allworkinfos.size();
        }
        return count;
    }

    /**
     * RecyclerView reuses holders across categories, so the parts every ViewHolder1 layout shares
     * are reset here before the category binder runs.
     */
    private void setData_Sent(ViewHolder1 holder, int position) {
        WorkList work = findworkbyposition(position);

        if (holder.time != null) {
            // Removes any arrive_office_tips icon a recycled holder kept from an earlier row. The
            // approval, report and announcement binders add it back only when their database row
            // has a non-empty ma_id other than "0".
            holder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.time.setCompoundDrawablePadding(10);
        }
        if (holder.topline != null) {
            holder.topline.setVisibility(View.GONE);
        }
        if(holder.fromtoicon!=null){
            // For categories 7, 6, 12, 9 and 2, work_from_icon shows only when the record's do_uid
            // is someone other than the current user. Other categories hide it here, though the
            // task binder shows it again for grouped rows.
            if("7".equals(work.category)||"6".equals(work.category)||"12".equals(work.category)||"9".equals(work.category)||"2".equals(work.category)){
                if (myuid.equals(work.do_uid)){
                    holder.fromtoicon.setVisibility(View.GONE);
                }else{
                    holder.fromtoicon.setImageResource(R.drawable.work_from_icon);
                    holder.fromtoicon.setVisibility(View.VISIBLE);
                }
            }else{
                holder.fromtoicon.setVisibility(View.GONE);
            }
        }

        // Each category has its own binder; anything other than 6, 7, 9 and 12 is bound as a task.
        if ("6".equals(work.category)) {
            setData_Sent_Approve (holder,position,work);
        } else if ("7".equals(work.category)) {
            setData_Sent_Report (holder,position,work);
        } else if ("9".equals(work.category)) {
            setData_Sent_GG (holder,position,work);
        } else if ("12".equals(work.category)) {
            setData_Sent_Vote (holder,position,work);
        } else{
            setData_Sent_Task (holder,position,work);
        }
    }

    /**
     * 审批 设置
     *
     * @param holder
     * @param position
     */
    private void setData_Sent_Approve(ViewHolder1 holder, int position, WorkList work) {
            //未成功发送
            if ("fail".equals(work.sendsuccess)) {
                // A failed send shows the retry icon with the record as its plain tag, which
                // item_resend_clicklistener reads back. A successful one clears the tag so a
                // recycled icon holds no stale record.
                holder.failimg.setVisibility(View.VISIBLE);
                holder.failimg.setOnClickListener(item_resend_clicklistener);
                holder.failimg.setTag(work);

            } else {
                //发送成功
                holder.failimg.setVisibility(View.GONE);
                holder.failimg.setTag(null);
            }
            boolean attachment_type_1 = false;
            boolean attachment_type_2 = false;
            // An image counts only with a non-empty URL, while attachment_type 2 needs no URL
            // check.
            if (work.attachment_type == 1) {
                boolean del_str = !isNull(work.attachment_url);
                if (del_str) {
                    attachment_type_1 = true;
                }
            } else if (work.attachment_type == 2) {
                attachment_type_2 = true;
            }
            holder.work_lay.setTag(R.id.ISLONGCLICKENABLE, false);
            String lastTime = BaseUtil.TransTime3(work.create_time, todaystr, yestodaystr);
            holder.time.setText(lastTime);
            int approve_msg_num = 0;
            if(approveMsgArray!=null){
                // LongSparseArray.get returns null for an id it lacks, so the boxed count is
                // unboxed only after the null check; otherwise the count stays 0.
                Integer approve_msg = approveMsgArray.get(work.id);
                if(approve_msg!=null){
                    approve_msg_num = approve_msg;
                }
            }
            if ("6".equals(work.category)) {
                holder.multiimg.setVisibility(View.GONE);
                // Starts from do_nickname and switches to the first remark name whose uid matches
                // do_uid.
                String alarmstr = work.do_nickname;
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName noteName2 : note_names) {
                        if (noteName2.getuid().equals(work.do_uid)) {
                            alarmstr = noteName2.getnote_name();
                            break;
                        }
                    }
                }
                // Status "-1" is rewritten to "0" on the WorkList itself. Later reads in this
                // bind, getApproveStatusString and the approve_status extra sent on click all see
                // "0".
                if("0".equals(work.task_status)||"-1".equals(work.task_status)){
                    work.task_status = "0";
                }
                // A waiting record, or one with unread messages, keeps icon_approve and the
                // 0xff222222 color. Any other status dims to icon_approve2 and 0xff9f9e9e.
                if("0".equals(work.task_status)||"-1".equals(work.task_status)||approve_msg_num>0){
                    holder.icon_type.setImageResource(R.drawable.icon_approve);
                    holder.workcontent.setTextColor(0xff222222);
                    holder.time.setTextColor(0xff222222);
                }else{
                    holder.icon_type.setImageResource(R.drawable.icon_approve2);
                    holder.workcontent.setTextColor(0xff9f9e9e);
                    holder.time.setTextColor(0xff9f9e9e);
                }
                // The count badge shows only for a positive count; otherwise both its background
                // and its number are hidden.
                if (approve_msg_num == 0) {
                    holder.msg_bg.setVisibility(View.GONE);
                    holder.unread_msg_number.setVisibility(View.GONE);
                } else {
                    holder.msg_bg.setVisibility(View.VISIBLE);
                    holder.unread_msg_number.setVisibility(View.VISIBLE);
                    holder.unread_msg_number.setText(String.valueOf(approve_msg_num));
                }
                if (holder.workimg != null) {
                    holder.workimg.setVisibility(View.GONE);
                }
                if (myuid.equals(work.do_uid)) {
                    // The text is "提交了" plus period_summary_name plus "审批", whether or not the
                    // current user is the do_uid.
                    holder.workcontent.setText("提交了" + work.period_summary_name + "审批");
                }else {
                    String nickname = alarmstr;
                    if (nickname.length() > 5)
                        nickname = nickname.substring(0, 4);
                    String nameString = "提交了" + work.period_summary_name + "审批";
                    holder.workcontent.setText(nameString);
                }
                if (holder.doname != null) {
                    holder.doname.setVisibility(View.GONE);
                }
                holder.workcontent.getPaint().setStrikeThruText(false);
                if (holder.secondcontent != null) {
                    // The second line shows s_title. The strike-through is cleared because a
                    // recycled holder may carry it from an earlier row.
                    holder.secondcontent.setText(work.s_title);
                    holder.secondcontent.getPaint().setStrikeThruText(false);
                }
                holder.unread_msg_img.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);

                holder.task_status2.setVisibility(View.VISIBLE);
                // The label comes from getApproveStatusString. It is drawn in 0xffff6b6b when the
                // record is sent back or addressed to the sender, otherwise in the gray status
                // color.
                holder.task_status2.setText(getApproveStatusString(work));
                if("-1".equals(work.task_status)||work.getBack_to_sender()==1||work.getTo_sender()==1){
                    holder.task_status2.setTextColor(0xffff6b6b);
                }else{
                    holder.task_status2.setTextColor(status_color_gray);
                }
                attachment_type_1 = false;
            }
            if (attachment_type_1) {
                loadimg(work.attachment_url, holder.workimg, options);
                holder.workimg.setVisibility(View.VISIBLE);
            } else if (attachment_type_2) {
                // Cancels any pending ImageLoader task on this view first, so a late download for
                // the holder's previous row cannot replace the static voice_list_img.
                ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
                holder.workimg.setImageResource(R.drawable.voice_list_img);
                holder.workimg.setVisibility(View.VISIBLE);
            } else {
                if (holder.workimg != null) {
                    holder.workimg.setVisibility(View.GONE);
                }
            }
            holder.work_ignore.setVisibility(View.GONE);
            // The plain click listener expects a single WorkList under R.id.TAG, which is set
            // right after.
            holder.work_lay.setOnClickListener(itemclicklistener);
            holder.work_lay.setOnLongClickListener(longlistener);
            holder.work_lay.setTag(R.id.TAG,work);
            // A local database read runs on every bind of an approval row. A stored ma_id that is
            // neither empty nor "0" adds the tip icon to the right of the time.
            Approve approve_temp = ApproveDBClient.get(mContext,myuid).selectone(work.id,myuid,2);
            if(approve_temp!=null&&!(isNull(approve_temp.getMa_id())||"0".equals(approve_temp.getMa_id()))){
                holder.time.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrive_office_tips,0);
            }
    }

    /**
     * 汇报 设置
     *
     * @param holder
     * @param position
     */
    private void setData_Sent_Report(ViewHolder1 holder, int position, WorkList work) {
            //未成功发送
            if ("fail".equals(work.sendsuccess)) {
                holder.failimg.setVisibility(View.VISIBLE);
                holder.failimg.setOnClickListener(item_resend_clicklistener);
                holder.failimg.setTag(work);

            } else {
                //发送成功
                holder.failimg.setVisibility(View.GONE);
                holder.failimg.setTag(null);
            }
            boolean attachment_type_2 = false;
            if (work.attachment_type == 2) {
                attachment_type_2 = true;
            }
            holder.work_lay.setTag(R.id.ISLONGCLICKENABLE, false);
            String lastTime = BaseUtil.TransTime3(work.create_time,todaystr,yestodaystr);
            holder.time.setText(lastTime);
            int msglineone = 0;
            if(reportMsgArray!=null){
                // SparseIntArray.get returns 0 for a missing id, so reports without an entry get
                // no badge.
                msglineone = reportMsgArray.get(work.id);
            }
            holder.multiimg.setVisibility(View.GONE);
            int multisize = work.multi_do_user_num;
            int readsize = work.multi_finish_num;
            String status = work.task_status;
            // The status label is hidden whenever period_summary_val is "3", and the same rule is
            // applied again after the texts are set.
            if("3".equals(work.period_summary_val)){
                holder.task_status2.setVisibility(View.GONE);
            }else{
                holder.task_status2.setVisibility(View.VISIBLE);
            }

            // Maps task_status to a label: "-1" in 0xfffd4242 as 未阅, while "0" 等待阅读, "1" 已阅 and
            // "3" 已撤销 use the gray color. Any other value leaves the text and color the holder
            // already had.
            if (status.equals("-1")) {
                holder.task_status2.setTextColor(0xfffd4242);
                holder.task_status2.setText("未阅");
            } else if (status.equals("0")) {
                holder.task_status2.setTextColor(status_color_gray);
                holder.task_status2.setText("等待阅读");
            } else if (status.equals("1")) {
                holder.task_status2.setTextColor(status_color_gray);
                holder.task_status2.setText("已阅");
            } else if (status.equals("3")) {
                holder.task_status2.setTextColor(status_color_gray);
                holder.task_status2.setText("已撤销");
            }
            if (holder.secondcontent != null) {
                holder.secondcontent.getPaint().setStrikeThruText(false);
            }
            String alarmstr = work.do_nickname;
            if (note_names != null && note_names.size() > 0) {
                for (NoteName noteName2 : note_names) {
                    if (noteName2.getuid().equals(work.do_uid)) {
                        alarmstr = noteName2.getnote_name();
                        break;
                    }
                }
            }
            // The name is cut when longer than five characters: the first four are kept and "..."
            // is appended. A six-character name therefore shows four characters and the ellipsis,
            // and a five-character name shows in full.
            String alarmstr2 = work.do_nickname;

            if (note_names != null && note_names.size() > 0) {
                for (NoteName noteName2 : note_names) {
                    if (noteName2.getuid().equals(work.do_uid)) {
                        alarmstr2 = noteName2.getnote_name();
                        break;
                    }
                }
            }
            if (alarmstr2.length() > 5) {
                alarmstr2 = alarmstr2.substring(0, 4) + "...";
            }
            // The main text is "向" plus the name plus "提交了" plus period_summary_name, and the
            // second line repeats period_summary_name.
            String contentstr = "向" + alarmstr2 + "提交了" + work.period_summary_name;
            holder.workcontent.setText(contentstr);
            String secondstr = work.period_summary_name;
            holder.secondcontent.setText(secondstr);

            holder.task_status2.setVisibility("3".equals(work.period_summary_val) ? View.GONE : View.VISIBLE);
            holder.workcontent.getPaint().setStrikeThruText(false);

            if (holder.doname != null) {
                holder.doname.setVisibility(View.GONE);
            }
            holder.alarmimg.setVisibility(View.GONE);
            holder.repeatimg.setVisibility(View.GONE);
            if (msglineone == 0) {
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
            } else {
                holder.msg_bg.setVisibility(View.VISIBLE);
                holder.unread_msg_number.setVisibility(View.VISIBLE);
                holder.unread_msg_number.setText(String.valueOf(msglineone));
            }
            // Unread or still-pending reports keep icon_report and the darker text; read or
            // withdrawn ones with no unread messages dim to icon_report2.
            if(status.equals("-1")||status.equals("0")||msglineone>0){
                holder.icon_type.setImageResource(R.drawable.icon_report);
                holder.workcontent.setTextColor(0xff222222);
                holder.time.setTextColor(0xff222222);
            }else{
                holder.icon_type.setImageResource(R.drawable.icon_report2);
                holder.workcontent.setTextColor(0xff9f9e9e);
                holder.time.setTextColor(0xff9f9e9e);
            }
            if (attachment_type_2) {
                // As in the approval binder, the pending image task is cancelled before the voice
                // placeholder is set.
                ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
                holder.workimg.setImageResource(R.drawable.voice_list_img);
                holder.workimg.setVisibility(View.VISIBLE);
            } else {
                if (holder.workimg != null) {
                    holder.workimg.setVisibility(View.GONE);
                }
            }
            holder.work_ignore.setVisibility(View.GONE);
            holder.work_lay.setOnClickListener(itemclicklistener);
            holder.work_lay.setOnLongClickListener(longlistener);
            holder.work_lay.setTag(R.id.TAG, work);
            // Same database tip check as for approvals, against the local report table.
            Report report_temp = ReportDBClient.get(mContext,myuid).selectone(work.id,myuid);
            if(report_temp!=null&&!(isNull(report_temp.getMa_id())||"0".equals(report_temp.getMa_id()))){
                holder.time.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrive_office_tips,0);
            }
    }

    /**
     * 投票 设置
     *
     * @param holder
     * @param position
     */
    private void setData_Sent_Vote(ViewHolder1 holder, int position, WorkList work) {
            //未成功发送
            if ("fail".equals(work.sendsuccess)) {
                holder.failimg.setVisibility(View.VISIBLE);
                holder.failimg.setOnClickListener(item_resend_clicklistener);
                holder.failimg.setTag(work);

            } else {
                //发送成功
                holder.failimg.setVisibility(View.GONE);
                holder.failimg.setTag(null);
            }

            holder.work_lay.setTag(R.id.ISLONGCLICKENABLE, false);
            String lastTime = BaseUtil.TransTime3(work.create_time,todaystr,yestodaystr);
            holder.time.setText(lastTime);

            // icon_vote_n is the default, and status "0" below switches it to icon_vote_s. Vote
            // rows never show a numeric badge.
            holder.icon_type.setImageResource(R.drawable.icon_vote_n);
            holder.msg_bg.setVisibility(View.GONE);
            holder.unread_msg_number.setVisibility(View.GONE);
            if (holder.workimg != null) {
                holder.workimg.setVisibility(View.GONE);
            }
            holder.workcontent.setText(work.content);
            int msg_count = 0;
            if(voteMsgArray!=null){
                msg_count = voteMsgArray.get(work.id);
            }
            // Unread vote messages appear only as the unread_msg_img dot, whatever their count.
            if(msg_count==0){
                holder.unread_msg_img.setVisibility(View.GONE);
            }else{
                holder.unread_msg_img.setVisibility(View.VISIBLE);
            }

            String task_status = work.task_status;

            // Status "0" gets the red 待投票 label with darker text. "1", "8" and "9" get gray labels
            // with dimmed text. Any other status hides the label and dims the text.
            if("0".equals(task_status)){//待投票
                holder.task_status2.setTextColor(0xffff6b6b);
                holder.task_status2.setText("待投票");
                holder.task_status2.setVisibility(View.VISIBLE);
                holder.workcontent.setTextColor(0xff222222);
                holder.icon_type.setImageResource(R.drawable.icon_vote_s);
            }else if("1".equals(task_status)){//已投票
                holder.task_status2.setTextColor(status_color_gray);
                holder.task_status2.setText("已投票");
                holder.task_status2.setVisibility(View.VISIBLE);
                holder.workcontent.setTextColor(0xff9f9e9e);
            }else if("8".equals(task_status)){//已截止
                holder.task_status2.setTextColor(status_color_gray);
                holder.task_status2.setText("已截止");
                holder.task_status2.setVisibility(View.VISIBLE);
                holder.workcontent.setTextColor(0xff9f9e9e);
            }else if("9".equals(task_status)){//已完成
                holder.task_status2.setTextColor(status_color_gray);
                holder.task_status2.setText("已完成");
                holder.task_status2.setVisibility(View.VISIBLE);
                holder.workcontent.setTextColor(0xff9f9e9e);
            }else{
                holder.task_status2.setVisibility(View.GONE);
                holder.workcontent.setTextColor(0xff9f9e9e);
            }

            holder.alarmimg.setVisibility(View.GONE);
            holder.repeatimg.setVisibility(View.GONE);
            holder.multiimg.setVisibility(View.GONE);
            if (holder.workimg != null) {
                holder.workimg.setVisibility(View.GONE);
            }

            holder.work_ignore.setVisibility(View.GONE);
            holder.work_lay.setOnClickListener(itemclicklistener);
            // Vote rows open through the single-record click listener, so the record itself is the
            // tag.
            holder.work_lay.setOnLongClickListener(longlistener);
            holder.work_lay.setTag(R.id.TAG, work);
    }

    /**
     * 公告 设置
     *
     * @param holder
     * @param position
     */
    private void setData_Sent_GG(ViewHolder1 holder, int position, WorkList work) {
            //未成功发送
            if ("fail".equals(work.sendsuccess)) {
                holder.failimg.setVisibility(View.VISIBLE);
                holder.failimg.setOnClickListener(item_resend_clicklistener);
                holder.failimg.setTag(work);

            } else {
                //发送成功
                holder.failimg.setVisibility(View.GONE);
                holder.failimg.setTag(null);
            }
            holder.work_lay.setTag(R.id.ISLONGCLICKENABLE, false);
            String lastTime = BaseUtil.TransTime3(work.create_time,todaystr,yestodaystr);
            holder.time.setText(lastTime);
            holder.multiimg.setVisibility(View.GONE);
            // Announcement rows always show as read: the gray 已阅 label, dimmed text, and every
            // badge and dot hidden.
            holder.icon_type.setImageResource(R.drawable.icon_gonggao_n);
            holder.task_status2.setVisibility(View.VISIBLE);
            holder.task_status2.setTextColor(status_color_gray);
            holder.task_status2.setText("已阅");
            holder.workcontent.setText(work.content);
            holder.workcontent.setTextColor(0xff9f9e9e);
            holder.workcontent.getPaint().setStrikeThruText(false);
            holder.doname.setVisibility(View.GONE);
            holder.alarmimg.setVisibility(View.GONE);
            holder.repeatimg.setVisibility(View.GONE);
            holder.msg_bg.setVisibility(View.GONE);
            holder.unread_msg_number.setVisibility(View.GONE);
            holder.unread_msg_img.setVisibility(View.GONE);
            if (holder.workimg != null) {
                holder.workimg.setVisibility(View.GONE);
            }

            holder.work_ignore.setVisibility(View.GONE);
            holder.work_lay.setOnClickListener(itemclicklistener);
            holder.work_lay.setOnLongClickListener(longlistener);
            holder.work_lay.setTag(R.id.TAG, work);
            // Same tip check as the other categories, read from the local announcement table by
            // user and record id.
            GongGao gg = GongGaoDBClient.get(mContext,myuid).getOneGongGao(myuid,work.id);
            if(gg!=null&&!(isNull(gg.getMa_id())||"0".equals(gg.getMa_id()))){
                holder.time.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrive_office_tips,0);
            }
    }

    /**
     * 常规工作 设置
     *
     * @param holder
     * @param position
     */
    private void setData_Sent_Task(ViewHolder1 holder, int position, WorkList work) {
        // This is the only binder that returns early on a null record, leaving the holder as
        // setData_Sent left it.
        if (work == null) {
            return;
        }
            holder.work_ignore.setVisibility(View.GONE);
            //未成功发送
            if ("fail".equals(work.sendsuccess)) {
                holder.failimg.setVisibility(View.VISIBLE);
                holder.failimg.setOnClickListener(item_resend_clicklistener);
                holder.failimg.setTag(work);

            } else {
                //发送成功
                holder.failimg.setVisibility(View.GONE);
                holder.failimg.setTag(null);
            }
            String lastTime = BaseUtil.TransTime3(work.create_time,todaystr, yestodaystr);
            holder.time.setText(lastTime);
            boolean moreuser_visible = false;
            work.post_uid.equals(work.do_uid);
            int msg_temp = 0;
            // This single-record count is replaced by the sum over the group when the record
            // belongs to a group.
            if(workMsgArray!=null){
                msg_temp = workMsgArray.get(work.id);
            }
            boolean taskdown = false;
            boolean task_giveup = false;
            int multi_task_id = work.multi_task_id;
            boolean work_temp_bool = false;
            // The group is looked up in the map that matches how the record is keyed. A positive
            // id means a sent group keyed by multi_task_id; otherwise the group is still sending
            // and is keyed by local_create_time.
            if(work.id>0){
                work_temp_bool = multi_works_map!=null&&multi_works_map.indexOfKey(multi_task_id)>=0;
            }else{
                work_temp_bool = multi_sending_works_map!=null&&multi_sending_works_map.indexOfKey(work.local_create_time)>=0;
            }
            if (work_temp_bool) {

                holder.multiimg.setVisibility(View.VISIBLE);
                moreuser_visible = true;
                ArrayList<WorkList> temp_list = null;
                if(work.id>0){
                    temp_list = multi_works_map.get(multi_task_id);
                }else{
                    temp_list = multi_sending_works_map.get(work.local_create_time);
                }
                // Counts the members with status "9" and status "3", and sums every member's
                // unread count. For example, with three members whose statuses are 9, 9 and 1,
                // down_cunt is 2, so the group is not done and stays in the darker color.
                int size = temp_list.size();
                int down_cunt = 0;
                int giveup_cunt = 0;
                msg_temp = 0;
                for (WorkList workList : temp_list) {
                    if (!workList.task_status.equals("1")) {
                        if (workList.task_status.equals("9")) {
                            down_cunt++;
                        } else if (workList.task_status.equals("3")) {
                            giveup_cunt++;
                        }
                    }
                    msg_temp += workMsgArray.get(workList.id);
                }
                // A group counts as finished only when every member is "9", and as ignored only
                // when every member is "3"; a mix of the two is neither.
                if (giveup_cunt == size) {
                    task_giveup = true;
                }
                taskdown = down_cunt == size;
                // A grouped row stores the whole member list under R.id.TAG, which matches
                // itemclicklistener_multi attached at the end of this binder.
                holder.work_lay.setTag(R.id.TAG,temp_list);
            } else {
                holder.multiimg.setVisibility(View.GONE);
                taskdown = "9".equals(work.task_status);
                task_giveup = "3".equals(work.task_status);
            }
            String alarmstr = work.do_nickname;
            if (work_temp_bool) {

                ArrayList<WorkList> temp_list = null;
                if(work.id>0){
                    temp_list = multi_works_map.get(multi_task_id);
                }else{
                    temp_list = multi_sending_works_map.get(work.local_create_time);
                }
                // Grouped rows name the first member's do_nickname followed by 等, and remark names
                // are not applied to them.
                WorkList work_temp = temp_list.get(0);
                alarmstr = work_temp.do_nickname + "等";
                String contentstr = "安排给" + alarmstr;
                holder.workcontent.setText(contentstr);
                holder.work_lay.setTag(R.id.TAG,temp_list);
            } else if (note_names != null && note_names.size() > 0) {
                for (NoteName noteName2 : note_names) {
                    if (noteName2.getuid().equals(work.do_uid)) {
                        alarmstr = noteName2.getnote_name();
                        break;
                    }
                }
                String contentstr = "安排给" + alarmstr;
                holder.workcontent.setText(contentstr);
            } else {
                String contentstr = "安排给" + alarmstr;
                holder.workcontent.setText(contentstr);
            }

            // The second line shows only the text before a newline, and only when that newline is
            // neither the first nor the last character. "ab\ncd" gives "ab", while "abcd\n" and
            // "\nabcd" are shown whole.
            String content = work.content;
            int index = content.indexOf('\n');
            int len = content.length();
            String secondstr = "";
            if (index > 0 && index < len - 1) {
                secondstr = content.substring(0, index);
            } else {
                secondstr = content;
            }
            holder.secondcontent.setText(secondstr);
            if (holder.doname != null) {
                holder.doname.setVisibility(View.GONE);
            }
            // The row dims only when the work is finished or ignored and has no unread messages.
            // An unread message keeps even a finished row dark.
            if ((taskdown || task_giveup) && msg_temp == 0) {
                holder.workcontent.setTextColor(0xff9f9e9e);
                holder.time.setTextColor(0xff9f9e9e);
                holder.icon_type.setImageResource(R.drawable.icon_task2);
            } else {
                holder.workcontent.setTextColor(0xff222222);
                holder.time.setTextColor(0xff222222);
                holder.icon_type.setImageResource(R.drawable.icon_task);
            }
            holder.alarmimg.setVisibility(View.GONE);
            holder.repeatimg.setVisibility(View.GONE);
            {
                // Grouped rows never show a status label. Single rows take the first match in this
                // order: new reply, then status 9, 8, 7, 3 and 2, then overdue.
                if (!moreuser_visible) {

                    if(workReplyMsgSet!=null&&workReplyMsgSet.contains(work.id)){
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("收到新回复");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    }else if ("9".equals(work.task_status)) {
                        String finishtime = work.finish_time;
                        String endtime = work.end_time;
                        // Times are compared as strings, which orders them only when both share
                        // one fixed-width layout, and an end_time starting with "0" counts as
                        // unset. A finish string greater than end_time shows 逾期完成 in red,
                        // otherwise 已完成 in gray.
                        if (!isNull(finishtime) && !isNull(endtime) && !endtime.startsWith("0") && finishtime.compareTo(endtime)>0) {
                            holder.task_status2.setTextColor(0xffff6b6b);
                            holder.task_status2.setText("逾期完成");
                        } else {
                            holder.task_status2.setTextColor(status_color_gray);
                            holder.task_status2.setText("已完成");
                        }
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("8".equals(work.task_status)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("等待验收");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("7".equals(work.task_status)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("等待审核");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("3".equals(work.task_status)) {
                        holder.task_status2.setTextColor(status_color_gray);
                        holder.task_status2.setText("已忽略");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("2".equals(work.task_status)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("待接受");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else {
                        String end_time = work.end_time;
                        // For any other status, 逾期中 appears once nowtime reaches end_time,
                        // equality included; otherwise the label is hidden.
                        if (!isNull(end_time) && !end_time.startsWith("0") && nowtime.compareTo(end_time)>=0 ) {
                            holder.task_status2.setTextColor(0xffff6b6b);
                            holder.task_status2.setText("逾期中");
                            holder.task_status2.setVisibility(View.VISIBLE);
                        }else{
                            holder.task_status2.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.task_status2.setVisibility(View.GONE);
                }
            }
            //处理附件
            boolean attachment_type_1 = false;
            boolean attachment_type_2 = false;
            String del_str = "";
            // attachment_type 1 with a non-empty URL goes through loadimg, and type 2 uses the
            // voice placeholder image.
            if (work.attachment_type == 1) {
                del_str = work.attachment_url;
                boolean del_str_bool = !isNull(del_str);
                if (del_str_bool) {
                    loadimg(del_str, holder.workimg, options);
                    attachment_type_1 = true;
                }
            } else if (work.attachment_type == 2) {
                attachment_type_2 = true;
                holder.workimg.setImageResource(R.drawable.voice_list_img);
            }
            if (attachment_type_1) {
                loadimg(del_str, holder.workimg, options);
                holder.workimg.setVisibility(View.VISIBLE);
            } else if (attachment_type_2) {
                ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
                holder.workimg.setImageResource(R.drawable.voice_list_img);
                holder.workimg.setVisibility(View.VISIBLE);
            } else {
                if (holder.workimg != null) {
                    holder.workimg.setVisibility(View.GONE);
                }
            }
            holder.work_ignore.setVisibility(View.GONE);

            holder.msg_bg.setVisibility(View.GONE);
            holder.unread_msg_number.setVisibility(View.GONE);
        // For a grouped row, msg_temp holds the group's summed count, so the badge totals every
        // member's unread messages.
        if (msg_temp == 0) {
            holder.msg_bg.setVisibility(View.GONE);
            holder.unread_msg_number.setVisibility(View.GONE);
        } else {
            holder.msg_bg.setVisibility(View.VISIBLE);
            holder.unread_msg_number.setVisibility(View.VISIBLE);
            holder.unread_msg_number.setText(String.valueOf(msg_temp));
        }

            // A repeating task, one with a repeat_name that is not 不重复, always shows the repeat
            // icon. It becomes repeat_list_yu once nowtime is strictly past a set repeat_end_time,
            // otherwise repeat_list_n.
            if (!isNull(work.repeat_name) && !"不重复".equals(work.repeat_name)) {
                String repeatend = work.repeat_end_time;
                boolean del_str_bool;
                if(isNull(nowtime)){
                    nowtime = BaseUtil.getnowdaytimestr();
                }
                if(!isNull(repeatend)&&!repeatend.startsWith("0")){
                    del_str_bool = nowtime.compareTo(repeatend)>0;
                }else{
                    del_str_bool = false;
                }
                if (del_str_bool) {
                    holder.repeatimg.setVisibility(View.VISIBLE);
                    holder.repeatimg.setImageResource(R.drawable.repeat_list_yu);
                } else {
                    holder.repeatimg.setVisibility(View.VISIBLE);
                    holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
                }
            } else {
                holder.repeatimg.setVisibility(View.GONE);
            }

            String alarm_time = work.remind_time;
            boolean alarm_del_bool;
            // Grouped rows and rows whose remind_time is empty or starts with "0" show no reminder
            // icon.
            if(moreuser_visible){
                holder.alarmimg.setVisibility(View.GONE);
            }else if(isNull(alarm_time)||alarm_time.startsWith("0")){
                holder.alarmimg.setVisibility(View.GONE);
            }else{
                if(isNull(nowtime)){
                    nowtime = BaseUtil.getnowdaytimestr();
                }
                // A past reminder switches to alarm_list_yu only when the preference alarm_status_
                // plus the id holds 1; id 42, for example, reads alarm_status_42. A future
                // reminder, or any other stored value, keeps alarm_list_n.
                alarm_del_bool = nowtime.compareTo(alarm_time)>0;
                if (alarm_del_bool) {
                    String temp = "alarm_status_" + work.id;
                    alarm_del_bool = PreferenceUtil.getInt2(mContext, temp) == 1;
                }
                if (alarm_del_bool) {
                    holder.alarmimg.setVisibility(View.VISIBLE);
                    holder.alarmimg.setImageResource(R.drawable.alarm_list_yu);
                } else {
                    holder.alarmimg.setVisibility(View.VISIBLE);
                    holder.alarmimg.setImageResource(R.drawable.alarm_list_n);
                }
            }

            holder.unread_msg_img.setVisibility(View.GONE);
            // Grouped rows show work_from_icon whatever setData_Sent decided for the category.
            if(moreuser_visible){
                holder.fromtoicon.setImageResource(R.drawable.work_from_icon);
                holder.fromtoicon.setVisibility(View.VISIBLE);
            }
            // The listener pair must match the tag type: grouped rows carry a list for the multi
            // listeners, and single rows carry one WorkList for the plain ones.
            if(moreuser_visible){
                holder.work_lay.setOnClickListener(itemclicklistener_multi);
                holder.work_lay.setOnLongClickListener(longlistener_multi);
            }else{
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setOnLongClickListener(longlistener);
                holder.work_lay.setTag(R.id.TAG,work);
            }
    }

    private void setData_Sent_OKR(ViewHolder_OKR holder, int position) {
        // OKR records are read straight from the list position, without going through
        // setData_Sent.
        WorkList work = findworkbyposition(position);
        String contentstr = work.content;
        holder.workcontent.setText(contentstr);

        // Status "9" switches to the finished OKR image with dimmed text; every other status keeps
        // the darker look.
        if("9".equals(work.task_status)){
            holder.icon_type.setImageResource(R.drawable.okr_finish_img);
            holder.workcontent.setTextColor(0xff9f9e9e);
        }else{
            holder.icon_type.setImageResource(R.drawable.okr_img);
            holder.workcontent.setTextColor(0xff222222);
        }
        // 月份取自日期字符串的第 6、7 位
        String starttimestr = work.start_time;
        String endtimestr = work.end_time;
        // The two digits at string indices 5 and 6 form the month, and substring(0,4) later
        // supplies the year text.
        int index1 = (endtimestr.charAt(5)-'0') * 10 + (endtimestr.charAt(6)-'0');
        int index2 = (starttimestr.charAt(5)-'0') * 10 + (starttimestr.charAt(6)-'0');
        // Counts the months from start to end inclusive, wrapping once across a year end. Start 3
        // and end 5 give 3. Start 11 and end 2 give 2 - 11 + 13 = 4.
        int count = index1>=index2?(index1-index2+1):(index1-index2+13);
        String desc = "";
        // Spans of six or more months show only the two endpoints, each with its year: "(start
        // year年) m1 － (end year年) m2".
        if(count>=6){
            int point1 = (starttimestr.charAt(5)-'0') * 10 + (starttimestr.charAt(6)-'0');
            int point2 = (endtimestr.charAt(5)-'0') * 10 + (endtimestr.charAt(6)-'0');
            desc = "(" + starttimestr.substring(0,4) + "年)" + " " + point1
                    + " － " + "(" +  endtimestr.substring(0,4) + "年)" + " " + point2;
        }else{
            // Shorter spans list each month in turn. With start 11 and end 2, the list runs 11,
            // then 12, then the end year with 1 when index2 reaches 13, then 14 - 12 = 2.
            for(int i=0;i<count;i++){
                if(i==0){
                    desc = "(" + starttimestr.substring(0,4) + "年)" + " " + index2;
                }else if(index2==13){
                    desc = desc + "　" + "(" +  endtimestr.substring(0,4) + "年)" + " " + 1;
                }else{
                    desc = desc + "　" + (index2>12?(index2-12):index2);
                }
                index2++;
            }
        }
        holder.okrmonth.setText(desc);
        int workMsgNum = 0;
        // The badge number is the score count plus the reply count for this OKR id; missing
        // entries add 0.
        if(OKRScoreMsgArray!=null){
            workMsgNum = OKRScoreMsgArray.get(work.id);
        }
        if(OKRReplyMsgArray!=null){
            workMsgNum += OKRReplyMsgArray.get(work.id);
        }
        if(workMsgNum>0) {
            holder.unread_msg_number.setText(String.valueOf(workMsgNum));
            holder.unread_msg_number.setVisibility(View.VISIBLE);
        } else {
            holder.unread_msg_number.setVisibility(View.GONE);
        }
        holder.unread_msg_img.setVisibility(View.GONE);

        String lastTime = BaseUtil.TransTime3(work.create_time,
                todaystr,yestodaystr);
        holder.time.setText(lastTime);

        // toppost shows only when gettoptime() is positive.
        if(work.gettoptime()>0){
            holder.toppost.setVisibility(View.VISIBLE);
        }else{
            holder.toppost.setVisibility(View.GONE);
        }

        //未成功发送
        if ("fail".equals(work.sendsuccess)) {
            // Same retry-icon handling as the other sent rows, so the resend listener reads this
            // record from the plain tag.
            holder.failimg.setVisibility(View.VISIBLE);
            holder.failimg.setOnClickListener(item_resend_clicklistener);
            holder.failimg.setTag(work);
        } else {
            //发送成功
            holder.failimg.setVisibility(View.GONE);
            holder.failimg.setTag(null);
        }

        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setOnLongClickListener(longlistener);
        holder.work_lay.setTag(R.id.TAG,work);
    }

    /**
     * Holds the views of all four non-OKR layouts. findViewById returns null for an id a layout
     * lacks, which is why the binders check fields such as time, topline, fromtoicon, doname and
     * workimg before use.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView icon_type;
        View msg_bg;
        TextView unread_msg_number;
        ImageView unread_msg_img;//提醒消息 img
        ImageView workimg;//图片
        ImageView work_ignore;
        TextView workcontent;
        TextView secondcontent;
        TextView time;
        ImageView alarmimg;//普通提醒 img
        ImageView repeatimg;//重复 img
        TextView doname;//由谁完成
        ImageView multiimg;//多人 img
        ImageView failimg;//发送失败 img
        TextView task_status2;
        /**
         * Row root that receives the click and long-click listeners and carries the R.id.TAG and
         * ISLONGCLICKENABLE tags.
         */
        public View work_lay;
        ImageView work_devide;
        View topline;
        ImageView fromtoicon;

        public ViewHolder1(View view) {
            super(view);
            icon_type = (ImageView) view.findViewById(R.id.icon_type);
            msg_bg = (View) view.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
            unread_msg_img = (ImageView) view.findViewById(R.id.unread_msg_img);
            this.workimg = (ImageView) view.findViewById(R.id.workimg);
            this.work_ignore = (ImageView) view.findViewById(R.id.work_ignore);
            this.workcontent = (TextView) view.findViewById(R.id.workcontent);
            this.secondcontent = (TextView) view.findViewById(R.id.secondcontent);

            this.time = (TextView) view.findViewById(R.id.time);
            this.alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
            this.repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
            this.doname = (TextView) view.findViewById(R.id.doname);
            this.multiimg = (ImageView) view.findViewById(R.id.multiimg);
            this.failimg = (ImageView) view.findViewById(R.id.failimg);
            this.task_status2 = (TextView) view.findViewById(R.id.task_status2);
            this.work_devide = (ImageView) view.findViewById(R.id.work_devide);
            this.topline = (View) view.findViewById(R.id.topline);
            this.fromtoicon = (ImageView) view.findViewById(R.id.fromtoicon);
            this.work_lay = (View) view.findViewById(R.id.work_lay);
        }
    }

    /**
     * Returns the record at that index, or null when position is at or past the list size.
     */
    private WorkList findworkbyposition(int position) {
        if (position < allworkinfos.size()) {
            return allworkinfos.get(position);
        } else {
            return null;
        }
    }

    private void loadimg(String imgurl, final ImageView imgview, DisplayImageOptions options) {
        String imageUri = imgurl;
        if (!isNull(imgurl)) {
            if (!isUploadedOssFile(imgurl)) {
                if (!imgurl.startsWith("file") && !imgurl.startsWith("http:")) {
                    imageUri = "file://" + imgurl;
                }
            }
        }

        // A null or empty URL still reaches ImageLoader as it is, with no listener attached.
        ImageLoader.getInstance().displayImage(imageUri, imgview, options, null);
    }

    protected boolean isUploadedOssFile(String fileurl) {
        if (fileurl.length() < 5) {
            return false;
        }
        if (fileurl.startsWith("/")){
            return false;
        }
        if (fileurl.startsWith("file:")) {
            return false;
        } else if (fileurl.startsWith("http:")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Views of the OKR row layout. toppost marks pinned items, and okrmonth receives the month
     * description built in setData_Sent_OKR.
     */
    class ViewHolder_OKR extends RecyclerView.ViewHolder {
        ImageView icon_type;
        ImageView toppost;
        TextView unread_msg_number;
        ImageView unread_msg_img;
        TextView workcontent;
        TextView okrmonth;
        TextView time;
        View msg_bg;
        ImageView failimg;
        public View work_lay;
        View bottomview;

        public ViewHolder_OKR(View view) {
            super(view);
            icon_type = (ImageView) view.findViewById(R.id.icon_type);
            toppost = (ImageView) view.findViewById(R.id.toppost);
            unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
            unread_msg_img = (ImageView) view.findViewById(R.id.unread_msg_img);
            this.workcontent = (TextView) view.findViewById(R.id.workcontent);
            this.okrmonth = (TextView) view.findViewById(R.id.okrmonth);
            this.time = (TextView) view.findViewById(R.id.time);
            this.msg_bg = (View) view.findViewById(R.id.msg_bg);
            this.failimg = (ImageView) view.findViewById(R.id.failimg);

            this.bottomview = (View) view.findViewById(R.id.bottomview);
            this.work_lay = (View) view.findViewById(R.id.work_lay);
        }
    }

    /**
     * Only null and the exact empty string count as null here; whitespace is a value.
     */
    protected boolean isNull(String str) {
        if (str == null || "".equals(str))
            return true;
        else
            return false;
    }

    /**
     * The sent-back and to-sender flags win over task_status. Statuses "0" and "4" share 等待审批, and
     * any unlisted status yields an empty label.
     */
    private String getApproveStatusString(WorkList work) {
        if(work.getBack_to_sender()==1||work.getTo_sender()==1){
            return "待处理";
        }
        String status = "";
        if("-1".equals(work.task_status)){
            status = "未审批";
        }else if("0".equals(work.task_status)){
            status = "等待审批";
        }else if("1".equals(work.task_status)){
            status = "已通过";
        }else if("2".equals(work.task_status)){
            status = "已拒绝";
        }else if("3".equals(work.task_status)){
            status = "已撤回";
        }else if("4".equals(work.task_status)){
            status = "等待审批";
        }else if("5".equals(work.task_status)){
            status = "已作废";
        }
        return status;
    }

    /**
     * 发出工作，重新发送
     */
    private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the WorkList a binder stored on a failed row. Its local_create_time finds
            // the queued NewWorkParam through LitePal. Clearing stopped, saving it and calling
            // addNetRequest queues the send again, then the record is marked sending and the icon
            // hidden. When no stored parameter matches, the click does nothing.
            WorkList worklist = (WorkList) v.getTag();
            NewWorkParam param = LitePal.where("local_create_time = ?",String.valueOf(worklist.local_create_time))
                    .findFirst(NewWorkParam.class);
            if(param!=null){
                param.setStopped(0);
                param.save();
                DingBackgroundNetter.getInstance().addNetRequest();
                worklist.sendsuccess = "sending";
                v.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the member list that grouped task rows store under R.id.TAG and passes it to
            // MultiworkListActivity as the worklist extra.
            ArrayList<WorkList> tasks = (ArrayList<WorkList>)v.getTag(R.id.TAG);
            Intent intent = new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist",tasks);
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener itemclicklistener = new View.OnClickListener() {

        @Override
            public void onClick(View v) {
            // Routes by category: 6 to the approval detail, 7 to the report detail, 11 to OKR, 12
            // to the vote screen and 9 to the announcement screen, each given the id and
            // local_create_time. Any other category opens TaskInfoNewActivity through startAction
            // and returns before startActivity.
            WorkList temp = (WorkList) v.getTag(R.id.TAG);
            Intent intent;
            if("6".equals(temp.category)){
                intent = new Intent(mContext, ApproveDetailNewActivity.class);
                intent.putExtra("approve_id", temp.id);
                // A positive multi_task_id is forwarded as copy_from_uid in string form; a zero or
                // negative one is omitted.
                if (temp.multi_task_id > 0)
                    intent.putExtra("copy_from_uid", String.valueOf(temp.multi_task_id));
                intent.putExtra("from_send", true);
                intent.putExtra("work_creattime", temp.local_create_time);
                // Carries task_status as the approval binder left it, with "-1" already rewritten
                // to "0".
                intent.putExtra("approve_status",temp.task_status);
            }else if("7".equals(temp.category)){
                intent = new Intent(mContext, ReportInfoNewActivity.class);
                intent.putExtra("report_id", temp.id);
                if (temp.multi_task_id > 0)
                    intent.putExtra("copy_from_uid", String.valueOf(temp.multi_task_id));
                intent.putExtra("work_creattime",temp.local_create_time);
            }else if("11".equals(temp.category)){//okr
                intent = new Intent(mContext, OKRInfoActivity.class);
                intent.putExtra("okr_id",String.valueOf(temp.id));
                intent.putExtra("work_creattime",temp.local_create_time);
            }else if("12".equals(temp.category)){//投票
                intent = new Intent(mContext, TouPiaoActivity.class);
                intent.putExtra("vote_id",String.valueOf(temp.id));
                intent.putExtra("work_creattime",temp.local_create_time);
            }else if("9".equals(temp.category)){//公告
                intent = new Intent(mContext, GongGaoInfoActivity.class);
                intent.putExtra("id",temp.id);
                intent.putExtra("groupid",temp.workgroup_id);
                intent.putExtra("work_creattime",temp.local_create_time);
            }else{
                TaskInfoNewActivity.startAction(mContext,String.valueOf(temp.id));
                return;
            }

            mContext.startActivity(intent);
        }
    };
}
