/*
 * Shows a user's work items (tasks, reports, approvals, votes, notices, notes, OKRs and
 * attendance) in a RecyclerView, in either a recent-history mode or a search-results mode fixed at
 * construction. The adapter copies the caller's WorkList entries into its own list.
 * onBindViewHolder picks a per-category setData_ method by the category code, then lays out group
 * breaks: day and month headers from sort_time in recent mode, or runs of one category with a
 * "more" link in search mode. Nickname overrides, multi-assignee task groups, approval message
 * counts and per-category search totals come from setters and are read at bind time, so they
 * should be set before the list is refreshed. Clicking a row opens a detail screen chosen by
 * category, or a list screen for a multi-assignee task.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.ApproveDetailOldActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;

/**
 * RecyclerView calls getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder in
 * turn, and all four depend on the same allworks list and inSearch flag.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    /**
     * Looks up every child view once per inflated row, so binding never calls findViewById. The
     * same holder class serves all five layouts, and findViewById returns null for an id the
     * inflated layout lacks. The footer position returns from onBindViewHolder before any field is
     * touched.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        View bottomlay;
        TextView datetxt;
        TextView monthtxt;
        View monthlay;
        ImageView workicon;
        TextView worktype;
        TextView workcontent;
        TextView secondcontent;
        TextView status;
        TextView time;
        ImageView img1;
        ImageView img2;
        View work_lay;
        View mid_lay;
        View view_more;
        TextView approveNumTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            datetxt = (TextView) itemView.findViewById(R.id.datetxt);
            monthtxt = (TextView) itemView.findViewById(R.id.monthtxt);
            workicon = (ImageView) itemView.findViewById(R.id.workicon);
            worktype = (TextView) itemView.findViewById(R.id.worktype);
            approveNumTv = (TextView) itemView.findViewById(R.id.approveNumTv);
            status = (TextView) itemView.findViewById(R.id.status);
            workcontent = (TextView) itemView.findViewById(R.id.workcontent);
            secondcontent = (TextView) itemView.findViewById(R.id.secondcontent);
            time = (TextView) itemView.findViewById(R.id.time);
            img1 = (ImageView) itemView.findViewById(R.id.img1);
            img2 = (ImageView) itemView.findViewById(R.id.img2);
            work_lay = (View) itemView.findViewById(R.id.work_lay);
            bottomlay = (View) itemView.findViewById(R.id.bottomlay);
            mid_lay = (View) itemView.findViewById(R.id.mid_lay);
            view_more = (View) itemView.findViewById(R.id.view_more);
            monthlay = (View) itemView.findViewById(R.id.monthlay);
        }
    }

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The adapter's own list, filled element by element from the caller's list. Later adds or
     * removals on the caller's list are not seen until a setter is called again. The WorkList
     * objects themselves are shared, so changes made to them here (as setData_Attendance does) are
     * visible to the caller.
     */
    private ArrayList<WorkList> allworks = new ArrayList<WorkList>();
    /**
     * Chooses between search layout and recent layout for every row, and also decides whether
     * getItemCount adds a footer row.
     */
    private boolean inSearch = false;
    private String myuid;
    /**
     * Per-category totals for the whole search result, set through setDataNumsInSearch and read
     * only in search mode. A total above 3 puts a "more" link on the last row of that category's
     * run.
     */
    private int task_num = 0, report_num = 0, approve_num = 0, gg_num = 0, vote_num = 0, note_num = 0, okr_num = 0;
    private final int status_color_gray = 0xffa1a1a1;
    /**
     * Today's date string, taken once in the constructor. The recent-mode "today" label and the
     * attendance ended check compare against it, so an adapter kept alive past the day keeps the
     * old day.
     */
    private String todaystr;
    /**
     * The first four characters of todaystr. getFormatTime drops the year from a time that starts
     * with this prefix.
     */
    private String todayYearStr;
    /**
     * Current date-time string, compared with a task's end_time to flag it as overdue. It is
     * refreshed only when it is empty.
     */
    private String nowtime;
    /**
     * Groups of WorkList entries keyed by multi_task_id. A task row whose multi_task_id is a key
     * here is drawn as one multi-assignee task and opens the whole group on click.
     */
    private SparseArray<ArrayList<WorkList>> multi_works_map;
    /**
     * Pairs of uid and note name. Wherever a row shows a person, the first entry whose uid matches
     * replaces that person's nickname.
     */
    private ArrayList<NoteName> note_names;

    /**
     * These codes feed only onCreateViewHolder. Codes 1 and 3 are used for categories 2, 7 and 6
     * and pick the small layouts.
     */
    private final static int VIEWTYPE_WORK_NORMAL = 0;
    private final static int VIEWTYPE_WORK_WORK = 1;
    private final static int VIEWTYPE_WORK_SEARCH = 2;
    private final static int VIEWTYPE_WORK_SEARCH_WORK = 3;
    private final static int VIEWTYPE_FOOTER = 4;
    /**
     * Message counts keyed by approval id. A copied-to-me approval with a count above 0 gets
     * icon_approve instead of icon_approve2.
     */
    private LongSparseArray<Integer> approveMsgArray;
    /**
     * Attached to view_more on the last row of a search-mode category run. The view's plain tag
     * holds that row's WorkList, so the listener can tell which category to expand.
     */
    private View.OnClickListener moreClickListener;

    /**
     * The caller's list is copied, and a null list leaves the adapter empty. inSearch cannot be
     * changed after this point.
     */
    public HistoryAdapter(Context context, ArrayList<WorkList> worklist, String uid, boolean insearch) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (worklist != null) {
            allworks.clear();
            for (int i = 0; i < worklist.size(); i++) {
                allworks.add(worklist.get(i));
            }
        }
        myuid = uid;
        inSearch = insearch;
        Calendar now = Calendar.getInstance();
        todaystr = BaseUtil.TransData(now);
        // Taking substring(0, 4) needs todaystr to have at least four characters.
        todayYearStr = todaystr.substring(0, 4);
        nowtime = BaseUtil.getnowdaytimestr();
    }

    /**
     * Replaces the rows without notifying RecyclerView. The caller must call a notify method
     * itself before the change shows. A null list empties the adapter.
     */
    public void setListData(ArrayList<WorkList> worklist) {
        if (worklist != null) {
            allworks.clear();
            for (int i = 0; i < worklist.size(); i++) {
                allworks.add(worklist.get(i));
            }
        } else {
            allworks.clear();
        }
    }

    /**
     * Same copy as setListData, but followed by notifyDataSetChanged, which rebinds every visible
     * row.
     */
    public void setDatas(ArrayList<WorkList> worklist) {
        if (worklist != null) {
            allworks.clear();
            for (int i = 0; i < worklist.size(); i++) {
                allworks.add(worklist.get(i));
            }
        } else {
            allworks.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Arguments go, in order, to task, report, approval, notice, vote, note and OKR totals.
     * Changing these only affects rows bound afterwards.
     */
    public void setDataNumsInSearch(int t, int r, int a, int g, int v, int n, int o) {
        task_num = t;
        report_num = r;
        approve_num = a;
        gg_num = g;
        vote_num = v;
        note_num = n;
        okr_num = o;
    }

    /**
     * The map is kept by reference and read in setData_Approve, so later changes to it take effect
     * on the next bind.
     */
    public void setApproveMsgArray(LongSparseArray<Integer> approveMsgArray) {
        this.approveMsgArray = approveMsgArray;
    }

    /**
     * Kept by reference. Null or empty means every row shows the nicknames carried in the
     * WorkList.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Kept by reference. With a null map, no task row is treated as multi-assignee.
     */
    public void setMulti_works_map(SparseArray<ArrayList<WorkList>> multi_works_map) {
        this.multi_works_map = multi_works_map;
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Recent mode adds one footer row after the data, but only when there is data. For example, 5
     * items give 6 rows in recent mode and 5 in search mode, and 0 items give 0 rows in both
     * modes.
     */
    @Override
    public int getItemCount() {
        int size = allworks != null ? allworks.size() : 0;

        return inSearch || size <= 0 ? size : size + 1;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // In recent mode the only position at or past the list size is the footer, which needs no
        // binding.
        if (position >= allworks.size()) { // footer
            return;
        }
        // Holders are recycled between positions, so each setter must set or hide every view it
        // uses. Otherwise the text of an earlier row can show through.
        WorkList work = allworks.get(position);
        boolean isTask = false;
        // Hidden here on every bind because only setData_Approve turns it back on. Without this,
        // an approval number could remain on a recycled non-approval row.
        holder.approveNumTv.setVisibility(View.GONE);
        // An empty or null category is treated as a task. Only these eight codes fill the row.
        if (TextUtils.isEmpty(work.category)
                || "2".equals(work.category)) { // 任务
            setData_Task(holder, position);
            // Task rows set their own click tag and listener inside setData_Task, because a
            // multi-assignee task is tagged with a list, not a single WorkList. The flag stops the
            // final block from overwriting that tag.
            isTask = true;
        } else if ("7".equals(work.category)) {// 汇报
            setData_Report(holder, position);
        } else if ("6".equals(work.category)) {// 审批
            setData_Approve(holder, position);
        } else if ("12".equals(work.category)) {// 投票
            setData_Vote(holder, position);
        } else if ("9".equals(work.category)) {// 公告
            setData_GroupNotice(holder, position);
        } else if ("8".equals(work.category)) {// 记事
            setData_Note(holder, position);
        } else if ("11".equals(work.category)) {
            setData_OKR(holder, position);
        } else if ("17".equals(work.category)) {// 考勤
            setData_Attendance(holder, position);
        }

        // Only the literal codes 9 and 2 keep img1 as their setter left it. The notice and task
        // setters use img1 for their own markers, and every other category hides it here.
        if (!"9".equals(work.category) && !"2".equals(work.category)) {
            holder.img1.setVisibility(View.GONE);
        }

        // This runs after the category setter. In search mode it therefore replaces the status
        // icon that setter chose: the first row of a category run gets the category icon, and the
        // other rows get a blank one.
        if (inSearch) {//搜索结果
            int listsize = allworks.size();
            boolean isFirstCategory = true;
            // The first row always starts a run, so it shows the category title and icon.
            if (position == 0) {
                isFirstCategory = true;
            } else {
                // A row continues the run when the row before it has the same category, with empty
                // counted as "2".
                WorkList beforework = allworks.get(position - 1);
                // An empty or null category reads as a task here too.
                if ((TextUtils.isEmpty(beforework.category) ? "2" : beforework.category)
                        .equals(TextUtils.isEmpty(work.category) ? "2" : work.category)) {
                    isFirstCategory = false;
                }
            }
            if (!isFirstCategory) {
                // The white drawable blanks the icon. The worktype title is shown only once per
                // category run.
                holder.workicon.setImageResource(R.drawable.white);
                holder.worktype.setVisibility(View.GONE);
            } else {
                holder.worktype.setVisibility(View.VISIBLE);
            }
            boolean isLastCategory = true;
            // The bounds check stops reading past the last row, so the final row always counts as
            // the end of its run.
            if (position + 1 <= listsize - 1) {
                WorkList nextwork = allworks.get(position + 1);
                if ((TextUtils.isEmpty(nextwork.category) ? "2" : nextwork.category)
                        .equals(TextUtils.isEmpty(work.category) ? "2" : work.category)) {
                    isLastCategory = false;
                }
            }

            // bottomlay closes each category run, so it appears only on a run's last row.
            if (isLastCategory) {
                holder.bottomlay.setVisibility(View.VISIBLE);
            } else {
                holder.bottomlay.setVisibility(View.GONE);
            }
            // The "more" link appears only on the last row of a run, and only when that category's
            // total is above 3. For example, task_num 5 puts it on the last task row, and task_num
            // 3 does not. Category 17 has no branch here, so attendance runs get neither a link
            // nor a replaced icon.
            boolean needmore = false;
            if (TextUtils.isEmpty(work.category)
                    || "2".equals(work.category)) { // 任务
                if (task_num > 3 && isLastCategory) {
                    needmore = true;
                }
                if (isFirstCategory) {
                    holder.workicon.setImageResource(R.drawable.icon_task);
                }
            } else if ("7".equals(work.category)) {// 汇报
                if (report_num > 3 && isLastCategory) {
                    needmore = true;
                }
                if (isFirstCategory) {
                    holder.workicon.setImageResource(R.drawable.icon_report);
                }
            } else if ("6".equals(work.category)) {// 审批
                if (approve_num > 3 && isLastCategory) {
                    needmore = true;
                }
                if (isFirstCategory) {
                    holder.workicon.setImageResource(R.drawable.icon_approve);
                }
            } else if ("12".equals(work.category)) {// 投票
                if (vote_num > 3 && isLastCategory) {
                    needmore = true;
                }
                if (isFirstCategory) {
                    holder.workicon.setImageResource(R.drawable.icon_vote_s);
                }
            } else if ("9".equals(work.category)) {// 公告
                if (gg_num > 3 && isLastCategory) {
                    needmore = true;
                }
                if (isFirstCategory) {
                    holder.workicon.setImageResource(R.drawable.icon_gonggao_s);
                }
            } else if ("8".equals(work.category)) {// 记事
                if (note_num > 3 && isLastCategory) {
                    needmore = true;
                }
                if (isFirstCategory) {
                    holder.workicon.setImageResource(R.drawable.icon_note);
                }
            } else if ("11".equals(work.category)) {// okr
                if (okr_num > 3 && isLastCategory) {
                    needmore = true;
                }
                if (isFirstCategory) {
                    holder.workicon.setImageResource(R.drawable.okr_img);
                }
            }
            if (needmore) {
                // The tag is the plain view tag, not R.id.TAG, so moreClickListener reads it with
                // getTag().
                holder.view_more.setTag(work);
                holder.view_more.setOnClickListener(moreClickListener);
                holder.view_more.setVisibility(View.VISIBLE);
            } else {
                holder.view_more.setVisibility(View.GONE);
            }
            // mid_lay shows between rows of one run. It also shows on a run's last row when the
            // "more" link follows it.
            if (!isLastCategory || needmore) {
                holder.mid_lay.setVisibility(View.VISIBLE);
            } else {
                holder.mid_lay.setVisibility(View.GONE);
            }
        } else {// 最近
            // Recent mode groups rows by sort_time. BaseUtil.equal_str is given 10 for the day
            // break and 7 for the month break, comparing each row with the row before it.
            boolean isFirstDay = true;
            boolean isFirstMonth = true;
            if (position == 0) {
                isFirstDay = true;
                isFirstMonth = true;
            } else {
                WorkList beforework = allworks.get(position - 1);
                isFirstDay = !BaseUtil.equal_str(beforework.sort_time, work.sort_time, 10);
                isFirstMonth = !BaseUtil.equal_str(beforework.sort_time, work.sort_time, 7);
            }
            int listsize = allworks.size();
            boolean isLastDay = true;
            // A row is the last of its day when no next row exists or when the next row's
            // sort_time differs under the same length-10 check.
            if (position + 1 <= listsize - 1) {
                WorkList nextwork = allworks.get(position + 1);
                isLastDay = !BaseUtil.equal_str(nextwork.sort_time, work.sort_time, 10);
            }
            if (isFirstMonth) {
                // The month header is filled on the first row of each month group and hidden on
                // the rest, so each month label appears once.
                holder.monthtxt.setText(BaseUtil.getyearmonthstr(work.sort_time));
                holder.monthtxt.setVisibility(View.VISIBLE);
                // The null check guards against an inflated layout that has no monthlay view. The
                // monthtxt text is still set and shown either way.
                if (holder.monthlay != null) {
                    holder.monthlay.setVisibility(View.VISIBLE);
                }
            } else {
                holder.monthtxt.setVisibility(View.GONE);
                if (holder.monthlay != null) {
                    holder.monthlay.setVisibility(View.GONE);
                }
            }
            if (isFirstDay) {
                // A day whose sort_time matches todaystr is labelled "今日". Any other day gets the
                // month-day text that BaseUtil.getmonthdaystr builds from sort_time.
                if (BaseUtil.equal_str(todaystr, work.sort_time, 10)) {
                    holder.datetxt.setText("今日");
                } else {
                    holder.datetxt.setText(BaseUtil.getmonthdaystr(work.sort_time));
                }
                holder.datetxt.setVisibility(View.VISIBLE);
            } else {
                holder.datetxt.setVisibility(View.GONE);
            }
            // bottomlay ends a day group, and mid_lay joins rows inside it. Exactly one of the two
            // is visible on each row.
            if (isLastDay) {
                holder.bottomlay.setVisibility(View.VISIBLE);
                holder.mid_lay.setVisibility(View.GONE);
            } else {
                holder.bottomlay.setVisibility(View.GONE);
                holder.mid_lay.setVisibility(View.VISIBLE);
            }
        }
        // Non-task rows always carry their single WorkList under R.id.TAG, and itemclicklistener
        // reads that tag to choose a screen.
        if (!isTask) {
            holder.work_lay.setTag(R.id.TAG, allworks.get(position));
            holder.work_lay.setOnClickListener(itemclicklistener);
        }
    }

    /**
     * Fills a task row from three viewpoints: assigned to me (do_uid), posted by me (post_uid), or
     * copied to me. The icon, the repeat and multi-assignee markers, and the status label follow
     * from the task status or from its group. myuid must be non-null for these equals calls.
     */
    private void setData_Task(MyViewHolder holder, int position) {
        WorkList work_item = allworks.get(position);
        holder.worktype.setText("任务");
        String work_dodealuid = work_item.do_uid;
        boolean isdodealuser = myuid.equals(work_dodealuid);
        boolean ispostuser = myuid.equals(work_item.post_uid);
        holder.time.setVisibility(View.VISIBLE);
        String time_str = work_item.create_time;
        // Search mode shows the getFormatTime form of create_time. Recent mode shows characters 11
        // to 16, which is the HH:mm part of a "YYYY-MM-DD HH:mm:ss" string. A shorter create_time
        // leaves the time view unset in recent mode.
        if (inSearch) {// 最近搜索结果
            time_str = getFormatTime(time_str);
            holder.time.setText(time_str);
        } else {
            if (time_str.length() >= 16) {
                time_str = time_str.substring(11, 16);
                holder.time.setText(time_str);
            } else {
                time_str = null;
            }
        }

        // A null time becomes "" so that the "posted by me" line below starts with nothing rather
        // than the word null.
        if (time_str == null) {
            time_str = "";
        }
        int multi_task_id = work_item.multi_task_id;
        int indexofKey = -1;
        // Only rows with a positive id are looked up in the group map, so an id of 0 or below
        // always binds as a single task.
        if (work_item.id > 0 && multi_works_map != null) {
            indexofKey = multi_works_map.indexOfKey(multi_task_id);
        }
        boolean multi_allfinish = false;
        boolean multi_allincept = false;
        ArrayList<WorkList> worklist_multi = null;
        boolean ismultiwork = false;
        if (indexofKey >= 0) {
            ismultiwork = true;
        }
        // Counts the group's statuses: "9" counts as finished and "3" as incepted. For example,
        // statuses 9, 3 and 1 give totals 1 and 1 out of 3, so neither flag is set. Statuses 9, 3
        // and 3 sum to 3, which sets all-finished. Statuses 3, 3 and 3 set both flags.
        if (ismultiwork) {// 有抄送的
            if (work_item.id > 0) {
                worklist_multi = multi_works_map.get(multi_task_id);
            }
            int totalnum = worklist_multi.size();
            int hasfinishnum = 0;
            int hasinceptnum = 0;
            for (WorkList itemwork : worklist_multi) {
                if (itemwork.task_status.equals("1")) {

                } else if (itemwork.task_status.equals("9")) {
                    hasfinishnum++;
                } else if (itemwork.task_status.equals("3")) {
                    hasinceptnum++;
                }
            }
            if (hasfinishnum + hasinceptnum == totalnum) {
                multi_allfinish = true;
            }
            if (hasinceptnum == totalnum) {
                multi_allincept = true;
            }
            // The whole group list becomes the click tag, which itemclicklistener_multi reads back
            // as an ArrayList.
            holder.work_lay.setTag(R.id.TAG, worklist_multi);
        } else {
            // A single task uses its own status with the same meaning of "9" and "3" as in the
            // group tally.
            if ("9".equals(work_item.task_status)) {
                multi_allfinish = true;
            } else if ("3".equals(work_item.task_status)) {
                multi_allincept = true;
            }

        }

        // Keeps only the first line, but only when the newline is neither the first nor the last
        // character. For example, "a\nb" shows "a", while "\nb" and "ab\n" are shown whole.
        String displaystr = work_item.content;
        String type_prex = null;
        int index_n = displaystr.indexOf("\n");
        int contentlen = displaystr.length();
        if (index_n > 0 && index_n < contentlen - 1) {
            displaystr = displaystr.substring(0, index_n);
        }
        boolean has_photo_attach = false;
        boolean has_voice_attach = false;
        // Type 1 counts as a photo only when it has a URL. Type 2 counts as voice with no URL
        // check. The matching prefix is put in front of the displayed line.
        if (work_item.attachment_type == 1) {
            has_photo_attach = !TextUtils.isEmpty(work_item.attachment_url);
        } else if (work_item.attachment_type == 2) {
            has_voice_attach = true;
        }
        if (has_photo_attach) {
            type_prex = "[图片]";
            displaystr = type_prex + displaystr;
        } else if (has_voice_attach) {
            type_prex = "[语音]";
            displaystr = type_prex + displaystr;
        }


        if (isdodealuser) {
            holder.workcontent.setText(displaystr);
            if (work_item.post_uid.equals(myuid)) {
                holder.secondcontent.setText("安排给自己");
                holder.secondcontent.setVisibility(View.VISIBLE);
            } else {
                String postnickname = work_item.post_nickname;
                // Scans note_names in order and stops at the first uid match. The WorkList
                // nickname stays when there is no match.
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName notename_item : note_names) {
                        if (notename_item.getuid().equals(work_item.post_uid)) {
                            postnickname = notename_item.getnote_name();
                            break;
                        }
                    }
                }
                postnickname = "由" + postnickname + "安排给我";

                holder.secondcontent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                holder.secondcontent.setText(postnickname);
                holder.secondcontent.setVisibility(View.VISIBLE);
            }
        } else {
            if (ispostuser) {
                holder.time.setVisibility(View.GONE);
                String donickname = work_item.do_nickname;
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName notename_item : note_names) {
                        if (notename_item.getuid().equals(work_item.do_uid)) {
                            donickname = notename_item.getnote_name();
                            break;
                        }
                    }
                }
                if (ismultiwork) {
                    holder.workcontent.setText(time_str + " 安排给" + donickname + "等");
                } else {
                    holder.workcontent.setText(time_str + " 安排给" + donickname);
                }

                holder.secondcontent.setEllipsize(TextUtils.TruncateAt.END);
                holder.secondcontent.setText(displaystr);
                holder.secondcontent.setVisibility(View.VISIBLE);
            } else {
                // Neither the assignee nor the poster of this row, so the second line names who
                // copied it to me.
                holder.workcontent.setText(displaystr);
                String postnickname = work_item.post_nickname;
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName notename_item : note_names) {
                        if (notename_item.getuid().equals(work_item.post_uid)) {
                            postnickname = notename_item.getnote_name();
                            break;
                        }
                    }
                }
                postnickname = "由" + postnickname + "抄送";
                holder.secondcontent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                holder.secondcontent.setText(postnickname);
                holder.secondcontent.setVisibility(View.VISIBLE);
            }
        }

        // All-finished and all-incepted show the same icon_task2. Every other case shows
        // icon_task.
        if (multi_allfinish) {
            holder.workicon.setImageResource(R.drawable.icon_task2);
        } else if (multi_allincept) {
            holder.workicon.setImageResource(R.drawable.icon_task2);
        } else {
            holder.workicon.setImageResource(R.drawable.icon_task);
        }
        boolean isrepeat = false;
        String repeat_name = work_item.repeat_name;
        // The task counts as repeating when repeat_name is non-empty and not the "不重复" value.
        if (!TextUtils.isEmpty(repeat_name) && !"不重复".equals(repeat_name)) {
            isrepeat = true;
        }
        // img1 and img2 hold up to two markers. When only one applies, it goes into img1 and img2
        // is hidden.
        if (isrepeat && ismultiwork) {
            holder.img1.setImageResource(R.drawable.repeat_list_n);
            holder.img2.setImageResource(R.drawable.multi_persion);
            holder.img1.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.VISIBLE);
        } else if (isrepeat) {
            holder.img1.setImageResource(R.drawable.repeat_list_n);
            holder.img1.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.GONE);
        } else if (ismultiwork) {
            holder.img1.setImageResource(R.drawable.multi_persion);
            holder.img1.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.GONE);
        } else {
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
        }

        // Only a single task gets a status label. A multi-assignee group hides it, since its
        // members can differ.
        if (!ismultiwork) {
            String status = work_item.task_status;
            if ("8".equals(status)) {
                holder.status.setTextColor(0xffFF6B6B);
                holder.status.setText("等待验收");
                holder.status.setVisibility(View.VISIBLE);
            } else if ("9".equals(status)) {
                // The two times are compared as strings, which orders correctly only when both
                // share the same fixed-width format. Finishing on or before end_time, or with no
                // deadline (end_time empty or zero-filled), is shown as on time.
                if (TextUtils.isEmpty(work_item.end_time) || work_item.end_time.startsWith("0")
                        || TextUtils.isEmpty(work_item.finish_time) || work_item.finish_time.compareTo(work_item.end_time) <= 0) {
                    // On time, or with no deadline, the label is gray. Finishing after end_time
                    // turns it red.
                    holder.status.setTextColor(0xffa1a1a1);
                    holder.status.setText("已完成");
                } else {
                    holder.status.setTextColor(0xffFF6B6B);
                    holder.status.setText("逾期完成");
                }
                holder.status.setVisibility(View.VISIBLE);

            } else if ("7".equals(status)) {
                holder.status.setTextColor(0xffFF6B6B);
                holder.status.setText("等待审核");
                holder.status.setVisibility(View.VISIBLE);
            } else if ("3".equals(status)) {
                holder.status.setTextColor(0xffa1a1a1);
                holder.status.setText("已忽略");
                holder.status.setVisibility(View.VISIBLE);
            } else if ("2".equals(status)) {
                holder.status.setTextColor(0xffFF6B6B);
                holder.status.setText("待接受");
                holder.status.setVisibility(View.VISIBLE);
            } else {
                // For any other status, the task is overdue once nowtime is at or past end_time.
                // Both are compared as strings, and an empty or zero-filled end_time means no
                // deadline, so no label is shown.
                String end_time = work_item.end_time;
                if (TextUtils.isEmpty(nowtime)) {
                    nowtime = BaseUtil.getnowdaytimestr();
                }
                if (!TextUtils.isEmpty(end_time) && !end_time.startsWith("0")
                        && nowtime.compareTo(end_time) >= 0) {
                    holder.status.setTextColor(0xffFF6B6B);
                    holder.status.setText("逾期中");
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setVisibility(View.GONE);
                }
            }
        } else {
            holder.status.setVisibility(View.GONE);
        }
        // Multi rows already hold their list tag from the group branch. Single rows are tagged
        // here with their WorkList.
        if (ismultiwork) {
            holder.work_lay.setOnClickListener(itemclicklistener_multi);
        } else {
            holder.work_lay.setTag(R.id.TAG, work_item);
            holder.work_lay.setOnClickListener(itemclicklistener);
        }
    }

    /**
     * Fills a report row. period_summary_val chooses the viewpoint (submitted by me, received by
     * me, or copied to me) and task_status chooses the icon and the status text.
     */
    private void setData_Report(MyViewHolder holder, int position) {
        WorkList work = allworks.get(position);
        holder.worktype.setText("汇报");

        String postnickname = work.post_nickname;
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename_item : note_names) {
                if (notename_item.getuid().equals(work.post_uid)) {
                    postnickname = notename_item.getnote_name();
                    break;
                }
            }
        }
        // The copier's name is overridden by a note name whose uid equals multi_task_id as a
        // string, so multi_task_id acts as the copier's uid here.
        String ccworkers = work.ccname;
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename_item : note_names) {
                if (notename_item.getuid().equals(work.multi_task_id + "")) {
                    ccworkers = notename_item.getnote_name();
                    break;
                }
            }
        }
        String donickname = work.do_nickname;
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename_item : note_names) {
                if (notename_item.getuid().equals(work.do_uid)) {
                    donickname = notename_item.getnote_name();
                    break;
                }
            }
        }
        // Same time rule as tasks, but time_str is kept whole in recent mode when shorter than 16
        // characters. The time view is only set in the received and copied branches.
        String time_str = work.create_time;
        if (inSearch) {// 最近搜索结果
            time_str = getFormatTime(time_str);
        } else {
            if (time_str.length() >= 16) {
                time_str = time_str.substring(11, 16);
            }
        }
        // task_status: -1 未阅, 0 等待阅读, 1 已阅, 3 已撤销

        String status_txt = work.task_status;
        // task_status must be non-null here. Codes outside -1, 0, 1 and 3 leave the icon and
        // status as the recycled row had them.
        if (status_txt.equals("-1")) {
            holder.workicon.setImageResource(R.drawable.icon_report);
            holder.status.setTextColor(0xffFD4242);
            holder.status.setText("未阅");
        } else if (status_txt.equals("0")) {
            holder.workicon.setImageResource(R.drawable.icon_report);
            holder.status.setTextColor(0xffa1a1a1);
            holder.status.setText("等待阅读");
        } else if (status_txt.equals("1")) {
            holder.workicon.setImageResource(R.drawable.icon_report2);
            holder.status.setTextColor(0xffa1a1a1);
            holder.status.setText("已阅");
        } else if (status_txt.equals("3")) {
            holder.workicon.setImageResource(R.drawable.icon_report2);
            holder.status.setTextColor(0xffa1a1a1);
            holder.status.setText("已撤销");
        }

        String summarytype = work.period_summary_val;

        if (summarytype.equals("0")) {// 我提交的
            holder.time.setVisibility(View.GONE);
            // Names longer than 5 characters are cut to their first 4 plus "...". A 6-character
            // name becomes 4 characters and "...", while a 5-character name is kept whole.
            if (donickname.length() > 5) {
                donickname = donickname.substring(0, 4) + "...";
            }
            String content = time_str + " " + "向" + donickname + "提交了" + work.period_summary_name;
            holder.workcontent.setText(content);
            content = work.period_summary_name;
            holder.secondcontent.setText(content);
            holder.secondcontent.setVisibility(View.VISIBLE);

            holder.status.setVisibility(View.VISIBLE);
        } else if (summarytype.endsWith("1")) {// 我收到的
            holder.time.setVisibility(View.VISIBLE);
            // Received reports, and every period_summary_val that ends in "1", show the time in
            // its own view. The main line is the report name.
            holder.time.setText(time_str);
            holder.workcontent.setText(work.period_summary_name);
            String content = "由" + postnickname + "汇报给我";
            holder.secondcontent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.secondcontent.setText(content);
            holder.secondcontent.setVisibility(View.VISIBLE);

            holder.status.setVisibility(View.VISIBLE);
        } else if (summarytype.equals("3")) {// 抄送我的
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(time_str);
            // The icon is set again only for "0" and "1", and it matches the choice made above for
            // those codes.
            if (status_txt.equals("0")) {
                holder.workicon.setImageResource(R.drawable.icon_report);
            } else if (status_txt.equals("1")) {
                holder.workicon.setImageResource(R.drawable.icon_report2);
            }
            holder.workcontent.setText(work.period_summary_name);
            String content = "由" + ccworkers + "抄送";
            holder.secondcontent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.secondcontent.setText(content);
            holder.secondcontent.setVisibility(View.VISIBLE);

            // INVISIBLE, not GONE, keeps the status view's space, so copied rows line up with the
            // others.
            holder.status.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns a time string into "M-D HH:mm" within the construction year and "YYYY-M-D HH:mm"
     * otherwise, dropping leading zeros from month and day. A month of 03 and day of 07 in the
     * current year give "3-7 HH:mm". Once the first ten characters split into three parts,
     * characters 11 to 16 are read, so the string needs at least 16 characters. Anything shorter
     * than 16 (a date without its time), or not dash-separated, is returned unchanged.
     */
    private String getFormatTime(String time_str) {
        // Used for every search-mode time. A value shorter than 16 characters, or one that does
        // not split into three dash parts, comes back unchanged.
        String rvalue = time_str;
        if (time_str.length() >= 16) {
            String beforetime = time_str.substring(0, 10);
            String[] before_split = beforetime.split("-");
            if (before_split.length >= 3) {
                String after_year = before_split[0];
                String after_month = before_split[1];
                // Only one leading zero is removed from the month and from the day.
                if (before_split[1].startsWith("0")) {
                    after_month = before_split[1].substring(1);
                }
                String after_day = before_split[2];
                if (before_split[2].startsWith("0")) {
                    after_day = before_split[2].substring(1);
                }
                // The year test matches the start of the whole string against todayYearStr, so any
                // string with that 4-character prefix loses its year.
                if (time_str.startsWith(todayYearStr)) {
                    rvalue = after_month + "-" + after_day
                            + " " + time_str.substring(11, 16);
                } else {
                    rvalue = after_year + "-" + after_month + "-"
                            + after_day + " " + time_str.substring(11, 16);
                }
            }
        }
        return rvalue;
    }

    private void setData_Approve(MyViewHolder holder, int position) {
        WorkList work = allworks.get(position);
        holder.worktype.setText("审批");

        // The number label is shown only when getApprove_number is non-empty, and its text is
        // cleared when hidden.
        if (TextUtils.isEmpty(work.getApprove_number())) {
            holder.approveNumTv.setVisibility(View.GONE);
            holder.approveNumTv.setText("");
        } else {
            holder.approveNumTv.setVisibility(View.VISIBLE);
            holder.approveNumTv.setText("审批编号：" + work.getApprove_number());
        }

        String postuid = work.post_uid;
        String postnickname = work.post_nickname;
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename_item : note_names) {
                if (notename_item.getuid().equals(work.post_uid)) {
                    postnickname = notename_item.getnote_name();
                    break;
                }
            }
        }
        String ccworkers = work.ccname;
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename_item : note_names) {
                if (notename_item.getuid().equals(work.multi_task_id + "")) {
                    ccworkers = notename_item.getnote_name();
                    break;
                }
            }
        }
        // Same time rule as reports. The value is written into the time view, but that view is
        // hidden below on both branches, and the time also starts the main line.
        String time_str = work.create_time;
        if (inSearch) {// 最近搜索结果
            time_str = getFormatTime(time_str);
        } else {
            if (time_str.length() >= 16) {
                time_str = time_str.substring(11, 16);
            }
        }
        holder.time.setText(time_str);
        String status_txt = work.task_status;
        // "-1" and "0" both read as waiting. For "0", a period_summary_val of "1" switches to
        // icon_approve2.
        if ("-1".equals(status_txt)) {
            holder.status.setText("等待审批");
            holder.status.setTextColor(0xffa1a1a1);
            holder.workicon.setImageResource(R.drawable.icon_approve);
        } else if ("0".equals(status_txt)) {
            holder.status.setText("等待审批");
            holder.status.setTextColor(0xffa1a1a1);
            if ("1".equals(work.period_summary_val)) {
                holder.workicon.setImageResource(R.drawable.icon_approve2);
            } else {
                holder.workicon.setImageResource(R.drawable.icon_approve);
            }
        } else {
            if ("1".equals(status_txt)) {
                holder.status.setText("已通过");
                holder.status.setTextColor(0xffa1a1a1);
            } else if ("2".equals(status_txt)) {
                holder.status.setText("已拒绝");
                holder.status.setTextColor(0xffa1a1a1);
            } else if ("3".equals(status_txt)) {
                holder.status.setText("已撤回");
                holder.status.setTextColor(0xffa1a1a1);
            } else if ("5".equals(status_txt)) {
                holder.status.setText("已作废");
                holder.status.setTextColor(0xffa1a1a1);
            } else if ("4".equals(status_txt)) {
                holder.status.setText("等待审批");
                holder.status.setTextColor(0xffa1a1a1);
            } else if ("7".equals(status_txt)) {
                // Status "7" reads as returned only when getBack_to_sender is 1. Otherwise it
                // still reads as waiting.
                if (work.getBack_to_sender() == 1) {
                    holder.status.setText("已退回");
                    holder.status.setTextColor(0xffa1a1a1);
                } else {
                    holder.status.setText("等待审批");
                    holder.status.setTextColor(0xffa1a1a1);
                }
            }

            // 抄送类型
            if ("3".equals(work.period_summary_val)) {
                // For copied approvals, a positive message count for this id gives icon_approve.
                // Any other finished approval gets icon_approve2.
                int cc_msg_num_before = 0;
                if (approveMsgArray != null) {
                    Integer num = approveMsgArray.get(work.id);
                    if (num != null) {
                        cc_msg_num_before = num;
                    }
                }
                if (cc_msg_num_before > 0) {
                    holder.workicon.setImageResource(R.drawable.icon_approve);
                } else {
                    holder.workicon.setImageResource(R.drawable.icon_approve2);
                }
            } else {
                holder.workicon.setImageResource(R.drawable.icon_approve2);
            }
        }

        // These overrides run after the status mapping, so they win. For "0", either flag turns
        // the label into a red "待处理".
        if ("0".equals(work.period_summary_val)) {
            if (work.getBack_to_sender() == 1) {// 退回申请人
                holder.status.setText("待处理");
                holder.status.setTextColor(0xffFD4242);
            } else if (work.getTo_sender() == 1) {// 等待我审批
                holder.status.setText("待处理");
                holder.status.setTextColor(0xffFD4242);
            }
        } else if ("1".equals(work.period_summary_val)) {
            if (work.getBack_to_sender() == 1) {// 退回申请人
                holder.status.setText("已退回");
                holder.status.setTextColor(0xffa1a1a1);
            } else if (work.getTo_sender() == 1) {// 等待我审批
                if (myuid.equals(postuid)) {
                    holder.status.setText("待处理");
                    holder.status.setTextColor(0xffFD4242);
                } else {
                    holder.status.setText("等待审批");
                    holder.status.setTextColor(0xffA3A3A3);
                }
            }
        }
        // The status is always shown, so an unmatched code keeps the recycled label visible.
        holder.status.setVisibility(View.VISIBLE);
        String content = "";
        if (myuid.equals(postuid)) {// 我提交的
            holder.time.setVisibility(View.GONE);
            String donickname = work.do_nickname;
            if (myuid.equals(work.do_uid)) {
                content = time_str + " " + "提交了" + work.period_summary_name + "审批";
                holder.workcontent.setText(content);
            } else {
                String newpostname = donickname;
                if (newpostname.length() > 5) {
                    newpostname = donickname.substring(0, 4);
                }
                content = time_str + " " + "提交了" + work.period_summary_name + "审批";
                holder.workcontent.setText(content);
            }
            String second_content = work.s_title;
            holder.secondcontent.setText(second_content);
            holder.secondcontent.setVisibility(View.VISIBLE);
        } else {//我要审批的
            holder.time.setVisibility(View.GONE);
            if ("1".equals(work.period_summary_val)) {
                if (myuid.equals(work.post_uid)) {
                    content = time_str + " " + "我提交的" + work.period_summary_name
                            + "审批";
                } else {
                    if (postnickname.length() > 5) {
                        postnickname = postnickname.substring(0, 4) + "...";
                    }
                    content = time_str + " " + postnickname + "提交的"
                            + work.period_summary_name + "审批";
                }
                holder.workcontent.setText(content);
                String second_content = work.s_title;
                holder.secondcontent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                holder.secondcontent.setText(second_content);
                holder.secondcontent.setVisibility(View.VISIBLE);
            } else {
                // 抄送我的
                if (ccworkers.length() > 5) {
                    // The copier name is shortened with the same limit of 5 characters, keeping 4
                    // plus "...".
                    ccworkers = ccworkers.substring(0, 4) + "...";
                }
                content = time_str + " " + "由" + ccworkers + "抄送给我";
                holder.workcontent.setText(content);

                content = work.period_summary_name;
                // When the poster is also the copier (post_uid equals multi_task_id as a string),
                // the second line is just the form name. Otherwise it is prefixed with the
                // poster's shortened name.
                if (work.post_uid.equals(work.multi_task_id + "")) {
                    holder.secondcontent.setText(content);
                    holder.secondcontent.setVisibility(View.VISIBLE);
                } else {
                    if (postnickname.length() > 5) {
                        postnickname = postnickname.substring(0, 4) + "...";
                    }
                    content = postnickname + "：" + content;
                    holder.secondcontent.setText(content);
                    holder.secondcontent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills a vote row. The second line names the poster, and is hidden for my own votes.
     */
    private void setData_Vote(MyViewHolder holder, int position) {
        WorkList work = allworks.get(position);
        holder.worktype.setText("投票");

        if (myuid.equals(work.post_uid)) {
            holder.secondcontent.setVisibility(View.GONE);
        } else {
            holder.secondcontent.setVisibility(View.VISIBLE);
            String postnickname = work.post_nickname;
            if (note_names != null && note_names.size() > 0) {
                for (NoteName notename_item : note_names) {
                    if (notename_item.getuid().equals(work.post_uid)) {
                        postnickname = notename_item.getnote_name();
                        break;
                    }
                }
            }
            holder.secondcontent.setText(postnickname);
        }
        holder.workcontent.setText(work.content);
        String status_txt = work.task_status;
        // Status "0" is the open vote, with icon_vote_s. Every other status uses icon_vote_n.
        if ("0".equals(status_txt)) {
            holder.workicon.setImageResource(R.drawable.icon_vote_s);
        } else {
            holder.workicon.setImageResource(R.drawable.icon_vote_n);
        }

        String time_str = work.create_time;
        if (inSearch) {// 最近搜索结果
            time_str = getFormatTime(time_str);
            holder.time.setText(time_str);
        } else {
            if (time_str.length() >= 16) {
                time_str = time_str.substring(11, 16);
                holder.time.setText(time_str);
            }
        }

        // Only "0" shows red. "1", "8" and "9" show gray labels, and any other code hides the
        // status.
        if ("0".equals(status_txt)) {
            holder.status.setTextColor(0xffFD4242);
            holder.status.setText("待投票");
            holder.status.setVisibility(View.VISIBLE);
        } else if ("1".equals(status_txt)) {
            holder.status.setText("已投票");
            holder.status.setTextColor(0xffa1a1a1);
            holder.status.setVisibility(View.VISIBLE);
        } else if ("8".equals(status_txt)) {
            holder.status.setText("已截止");
            holder.status.setTextColor(0xffa1a1a1);
            holder.status.setVisibility(View.VISIBLE);
        } else if ("9".equals(status_txt)) {
            holder.status.setText("已完成");
            holder.status.setTextColor(0xffa1a1a1);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

    }

    /**
     * Fills a notice row. Status "0" shows unread in red, and every other status shows read in
     * gray.
     */
    private void setData_GroupNotice(MyViewHolder holder, int position) {
        WorkList work = allworks.get(position);
        holder.worktype.setText("公告");
        if (myuid.equals(work.post_uid)) {
            holder.secondcontent.setVisibility(View.GONE);
        } else {
            String postnickname = work.post_nickname;
            if (note_names != null && note_names.size() > 0) {
                for (NoteName notename_item : note_names) {
                    if (notename_item.getuid().equals(work.post_uid)) {
                        postnickname = notename_item.getnote_name();
                        break;
                    }
                }
            }
            holder.secondcontent.setText(postnickname);
            holder.secondcontent.setVisibility(View.VISIBLE);
        }

        holder.workcontent.setText(work.content);
        String status_txt = work.task_status;
        if ("0".equals(status_txt)) {
            holder.workicon.setImageResource(R.drawable.icon_gonggao_s);
            holder.status.setText("未阅");
            holder.status.setTextColor(0xffFD4242);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.workicon.setImageResource(R.drawable.icon_gonggao_n);
            holder.status.setText("已阅");
            holder.status.setTextColor(0xffa1a1a1);
            holder.status.setVisibility(View.VISIBLE);
        }

        String time_str = work.create_time;
        if (inSearch) {// 最近搜索结果
            time_str = getFormatTime(time_str);
            holder.time.setText(time_str);
        } else {
            if (time_str.length() >= 16) {
                time_str = time_str.substring(11, 16);
                holder.time.setText(time_str);
            }
        }

        // img1 marks notices with a non-empty ma_id other than "0". onBindViewHolder leaves img1
        // alone for category "9", so this marker survives.
        if (TextUtils.isEmpty(work.getMa_id()) || "0".equals(work.getMa_id())) {
            holder.img1.setVisibility(View.GONE);
        } else {
            holder.img1.setVisibility(View.VISIBLE);
            holder.img1.setImageResource(R.drawable.arrive_office_tips);
        }

    }

    /**
     * Fills a note row. leadingStr replaces the main line when the old-style content holds only
     * attachments. attachPreStr names the attachment type on the second line.
     */
    private void setData_Note(MyViewHolder holder, int position) {
        WorkList work = allworks.get(position);
        holder.worktype.setText("记事");
        holder.workicon.setImageResource(R.drawable.icon_note);
        String leadingStr = null;
        boolean hasAttach = !TextUtils.isEmpty(work.attachment_url);
        String attachPreStr = null;
        // The prefix is chosen only when attachment_url is non-empty. Types 1, 2 and 3 map to
        // picture, voice and file, and any other type gets no prefix.
        if (hasAttach) {
            if (work.attachment_type == 1) {
                attachPreStr = "[图片]";
            } else if (work.attachment_type == 2) {
                attachPreStr = "[语音]";
            } else if (work.attachment_type == 3) {
                attachPreStr = "[文件]";
            }
        }
        if (TextUtils.isEmpty(work.second_line)) {
            // 旧版内容
            String resultcontent = NoteAttachmentUtils.clearAttachmentsNoteContent(work.content);
            // When the content is blank once attachments are cleared, the formatted content is
            // searched for a marker. The first marker found becomes the main line, and
            // attachPreStr is dropped so the type is not shown twice.
            if (TextUtils.isEmpty(resultcontent.trim())) {// 只有附件
                resultcontent = NoteAttachmentUtils.getFormateNoteContent(work.content);
                resultcontent = resultcontent.replaceAll("\n", "");
                if (resultcontent.contains("[图片]")) {
                    leadingStr = "[图片]";
                    attachPreStr = null;
                } else if (resultcontent.contains("[语音]")) {
                    leadingStr = "[语音]";
                    attachPreStr = null;
                } else if (resultcontent.contains("[附件]")) {
                    leadingStr = "[附件]";
                    attachPreStr = null;
                }
            }

            holder.workcontent.setText(resultcontent);
        } else {// 新版内容
            // A non-empty second_line is shown as-is, and no marker search is done.
            holder.workcontent.setText(work.second_line);
        }

        if (!TextUtils.isEmpty(leadingStr)) {
            holder.workcontent.setText(leadingStr);
        }
        if (!TextUtils.isEmpty(attachPreStr)) {
            holder.secondcontent.setText(attachPreStr);
            holder.secondcontent.setVisibility(View.VISIBLE);
        } else {
            holder.secondcontent.setVisibility(View.GONE);
        }

        // Notes show deal_time, not create_time. An empty deal_time leaves the time view as the
        // recycled row had it.
        if (!TextUtils.isEmpty(work.deal_time)) {
            if (inSearch) {// 搜索结果
                String time_str = getFormatTime(work.deal_time);
                holder.time.setText(time_str);
            } else {
                if (work.deal_time.length() >= 16) {
                    holder.time.setText(work.deal_time.subSequence(11, 16));
                }
            }
        }
        holder.status.setVisibility(View.GONE);
    }

    /**
     * Fills an OKR row: the content goes on the second line, and the main line lists the months
     * that start_time and end_time span. Status "9" picks the finished icon.
     */
    private void setData_OKR(MyViewHolder holder, int position) {
        WorkList work = allworks.get(position);
        holder.worktype.setText("OKR");
        holder.secondcontent.setText(work.content);
        holder.secondcontent.setVisibility(View.VISIBLE);
        if ("9".equals(work.task_status)) {
            holder.workicon.setImageResource(R.drawable.okr_finish_img);
        } else {
            holder.workicon.setImageResource(R.drawable.okr_img);
        }

        String start_time = work.start_time;
        String end_time = work.end_time;
        // The month is read from characters 5 and 6 as two digits, so both strings need at least 7
        // characters with digits there.
        int month_start = (start_time.charAt(5) - '0') * 10
                + (start_time.charAt(6) - '0');
        int month_end = (end_time.charAt(5) - '0') * 10
                + (end_time.charAt(6) - '0');
        int month_num = 0;
        // The count includes both end months and wraps over a year end. For example, start 11 and
        // end 2 give 2 - 11 + 1 + 12 = 4, and start 5 and end 5 give 1.
        if (month_end >= month_start) {
            month_num = month_end - month_start + 1;
        } else {
            month_num = month_end - month_start + 1 + 12;
        }
        // Six or more months show only the two ends. For example, start 1 and end 6 give "(Y年) 1 －
        // (Y年) 6", using the years from start_time and end_time.
        if (month_num >= 6) {
            String okr_time = "";
            okr_time = "(" + start_time.substring(0, 4) + "年) " + month_start
                    + " － (" + end_time.substring(0, 4) + "年) " + month_end;
            holder.workcontent.setText(okr_time);
        } else {
            String okr_time = "";
            // Lists each month in turn. For start 11 and end 2 this gives "(start年) 11", then
            // "12", then "(end年) 1" when the counter reaches 13, then "2" because 14 minus 12 is
            // 2.
            for (int i = 0; i < month_num; i++) {
                if (i == 0) {
                    okr_time += "(" + start_time.substring(0, 4) + "年) "
                            + month_start;
                } else {
                    if (month_start == 13) {
                        okr_time += "　(" + end_time.substring(0, 4) + "年) 1";
                    } else {
                        okr_time += "　"
                                + (month_start > 12 ? (month_start - 12)
                                : month_start);
                    }
                }
                month_start++;
            }
            holder.workcontent.setText(okr_time);
        }
        String time_str = work.create_time;
        if (inSearch) {// 最近搜索结果
            time_str = getFormatTime(time_str);
            holder.time.setText(time_str);
        } else {
            if (time_str.length() >= 16) {
                time_str = time_str.substring(11, 16);
                holder.time.setText(time_str);
            }
        }
        holder.status.setVisibility(View.GONE);
    }

    /**
     * Fills an attendance row: period_schedule_val goes on the main line and content goes in the
     * time view. attachment_type 1 means active, with no status shown.
     */
    private void setData_Attendance(MyViewHolder holder, int position) {
        WorkList work = allworks.get(position);
        holder.worktype.setText("考勤");
        holder.secondcontent.setVisibility(View.GONE);
        // A row from a day other than todaystr is changed in place to type 0 with second_line
        // "已结束". Because the WorkList is shared with the caller's list, the change stays after
        // this bind.
        if (!BaseUtil.equal_str(work.sort_time, todaystr, 10)) {
            work.attachment_type = 0;
            work.second_line = "已结束";
        }

        if (1 == work.attachment_type) {
            holder.workicon.setImageResource(R.drawable.icon_attendance);
            holder.workcontent.setText(work.period_schedule_val);
            holder.time.setText(work.content);
            holder.status.setVisibility(View.GONE);
        } else {
            holder.workicon.setImageResource(R.drawable.icon_attendance2);
            holder.workcontent.setText(work.period_schedule_val);
            holder.time.setText(work.content);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(0xffa1a1a1);
            holder.status.setText(work.second_line);
        }
    }

    /**
     * Positions at or past the list size are the footer. The position > 0 test keeps position 0
     * out of that branch, and getItemCount gives no rows for an empty list.
     */
    @Override
    public int getItemViewType(int position) {
        int size = allworks.size();
        if (position > 0 && position >= size) {
            return VIEWTYPE_FOOTER;
        }

        WorkList work = allworks.get(position);
        // Categories "2", "7" and "6" use the small layouts in both modes. Only the literal codes
        // are checked, so an empty-category task gets the ordinary layout.
        if (inSearch) {
            if ("2".equals(work.category) || "7".equals(work.category)
                    || "6".equals(work.category)) {
                return VIEWTYPE_WORK_SEARCH_WORK;
            } else {
                return VIEWTYPE_WORK_SEARCH;
            }
        }
        if ("2".equals(work.category) || "7".equals(work.category)
                || "6".equals(work.category)) {
            return VIEWTYPE_WORK_WORK;
        }
        return VIEWTYPE_WORK_NORMAL;
    }

    /**
     * Maps each view type to a layout resource. item_history_work is the starting value, for any
     * code not listed.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.item_history_work;
        if (viewType == VIEWTYPE_WORK_NORMAL) {
            layout = R.layout.item_history_work;
        } else if (viewType == VIEWTYPE_WORK_WORK) {
            layout = R.layout.item_history_work_small;
        } else if (viewType == VIEWTYPE_WORK_SEARCH) {
            layout = R.layout.item_history_search;
        } else if (viewType == VIEWTYPE_WORK_SEARCH_WORK) {
            layout = R.layout.item_history_search_small;
        } else if (viewType == VIEWTYPE_FOOTER) {
            layout = R.layout.emptyfootview2;
        }
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(layout, parent, false));
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads the WorkList from R.id.TAG and opens a screen by category. Each branch builds an
     * Intent, except the task fallback, which starts through TaskInfoNewActivity.startAction and
     * returns.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            WorkList clicked_work = (WorkList) v.getTag(R.id.TAG);
            if ("6".equals(clicked_work.category)) {
                // repeat_end_time "1" sends approvals to the old detail screen, and any other
                // value sends them to the new one.
                if ("1".equals(clicked_work.repeat_end_time)) {
                    intent = new Intent(mContext, ApproveDetailOldActivity.class);
                } else {
                    intent = new Intent(mContext, ApproveDetailNewActivity.class);
                }
                intent.putExtra("approve_id", clicked_work.id);
                // copy_from_uid is passed only when multi_task_id is positive, as a string,
                // matching its use as the copier's uid in the row text.
                if (clicked_work.multi_task_id > 0) {
                    intent.putExtra("copy_from_uid", clicked_work.multi_task_id + "");
                }
                intent.putExtra("from_send", true);
                intent.putExtra("work_creattime", clicked_work.local_create_time);
                intent.putExtra("approve_status", clicked_work.task_status);
                intent.putExtra("approve_number", clicked_work.getApprove_number());
                intent.putExtra("isFromHistory", true);
            } else if ("7".equals(clicked_work.category)) {
                intent = new Intent(mContext, ReportInfoNewActivity.class);
                intent.putExtra("report_id", clicked_work.id);
                if (clicked_work.multi_task_id > 0) {
                    intent.putExtra("copy_from_uid", clicked_work.multi_task_id + "");
                }
                intent.putExtra("work_creattime", clicked_work.local_create_time);
            } else if ("11".equals(clicked_work.category)) {
                intent = new Intent(mContext, OKRInfoActivity.class);
                intent.putExtra("okr_id", String.valueOf(clicked_work.id));
                intent.putExtra("work_creattime", clicked_work.local_create_time);
            } else if ("12".equals(clicked_work.category)) {
                intent = new Intent(mContext, TouPiaoActivity.class);
                intent.putExtra("vote_id", String.valueOf(clicked_work.id));
                intent.putExtra("work_creattime", clicked_work.local_create_time);
            } else if ("8".equals(clicked_work.category)) {
                intent = new Intent(mContext, NoteActivity.class);
                intent.putExtra("entry", "1");
                intent.putExtra("nId", String.valueOf(clicked_work.id));
                intent.putExtra("type", "3");
                intent.putExtra("work_creattime", clicked_work.local_create_time);
            } else if ("9".equals(clicked_work.category)) {
                intent = new Intent(mContext, GongGaoInfoActivity.class);
                intent.putExtra("id", clicked_work.id);
                intent.putExtra("groupid", clicked_work.workgroup_id);
                intent.putExtra("work_creattime", clicked_work.local_create_time);
            } else if ("17".equals(clicked_work.category)) {
                // The attendance screen takes the id as team_id, the repeat_name as schedule_id,
                // and the period_schedule_val as team_name.
                intent = new Intent(mContext, AttendanceSignActionActivity.class);
                intent.putExtra("team_id", String.valueOf(clicked_work.id));
                intent.putExtra("group_id", clicked_work.workgroup_id);
                intent.putExtra("schedule_id", clicked_work.repeat_name);
                intent.putExtra("team_name", clicked_work.period_schedule_val);
                intent.putExtra("from", 0);
            } else {
                // Empty, "2" and any unmatched category end up here and open the task detail by
                // id.
                TaskInfoNewActivity.startAction(mContext, String.valueOf(clicked_work.id));
                return;
            }
            mContext.startActivity(intent);
        }
    };
    /**
     * Opens the group screen with the list tagged in setData_Task. An ArrayList goes through the
     * Serializable overload of putExtra, so every WorkList in it must be serializable.
     */
    private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<WorkList> worklist_multi_item = (ArrayList<WorkList>) v
                    .getTag(R.id.TAG);
            Intent intent = new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist", worklist_multi_item);
            mContext.startActivity(intent);
        }
    };
}
