/*
 * Feeds a list with one day's work items (tasks as WorkList, approvals, reports and notes) and,
 * when hasnew is set, one extra leading row for adding new work. setListData copies the supported
 * items into workinfos and caches their count. getCount and getItemViewType add the header row,
 * and getView subtracts First_item_index from the position before dispatching to a per-kind
 * binder. Binders read the multi-recipient id sets, finished ids and note names set through the
 * setters, so those should be set before rows are drawn. Each row view keeps its holder under
 * R.id.TAG, and each bound row's work_lay carries the item as its tag for the shared click
 * listener.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.Work_Common;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;

import xtom.frame.XtomAdapter;

public class DayworkAdapter extends XtomAdapter {
    /**
     * Row view types: 0 is the header shown when there are no items, 1 is the header above
     * existing items, 2 is an item row; getViewTypeCount must cover all three.
     */
    private static final int VIEWTYPE_NORMAL_NEW = 0;
    private static final int VIEWTYPE_NORMAL_TOPNEW = 1;
    private static final int VIEWTYPE_NORMAL_WORK = 2;
    /**
     * Looked up by multi_task_id when that id is non-negative; a hit shows multi_img and styles
     * the task by multi-recipient rules.
     */
    private HashSet<Integer> multiworkids = new HashSet<>();
    /**
     * May be replaced with null through its setter, which is why setDataWork null-checks it.
     */
    private HashSet<Integer> multi_finished_workids = new HashSet<>();
    /**
     * Keyed by local_create_time instead of multi_task_id, and consulted only when multi_task_id
     * is negative.
     */
    private HashSet<Long> multisendworkids = new HashSet<>();
    private List<Work_Common> workinfos = new ArrayList<>();
    private OnClickListener newworklisener;
    private OnClickListener newworklisener_voice;
    private OnClickListener itemclicklistener;
    private boolean hasnew;
    /**
     * 1 when the header row exists, else 0; subtracting it from a list position gives the index
     * into workinfos.
     */
    private int First_item_index = 0;
    /**
     * Cached size of workinfos, refreshed only by setListData.
     */
    private int real_num = 0;
    private ArrayList<NoteName> note_names;
    private String myuid;
    /**
     * Pixel caps for the content text: screen width minus a fixed dp allowance, computed once in
     * the constructor.
     */
    private int maxcontent_withaudio;
    private int maxcontent_noaudio;

    /**
     * hasnew is fixed here, so First_item_index never changes after construction.
     */
    public DayworkAdapter(Context context, List<Work_Common> work_Commons, boolean hasnew, OnClickListener listener, String myUid) {
        super(context);
        this.hasnew = hasnew;
        this.myuid = myUid;
        setListData(work_Commons);
        if (hasnew) {
            First_item_index = 1;
        }
        this.itemclicklistener = listener;
        // 生成最大宽度
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: at density 2.0 on a 1080 px wide screen, 250 dp is 500 px and 160 dp is 320 px,
        // giving caps of 580 px and 760 px.
        int maxwidth_withaudio = (int) (250 * dm.density);
        int maxwidth_noaudio = (int) (160 * dm.density);
        this.maxcontent_withaudio = (dm.widthPixels - maxwidth_withaudio);
        this.maxcontent_noaudio = (dm.widthPixels - maxwidth_noaudio);
    }

    /**
     * Stores the caller's set objects themselves, so later changes the caller makes to those sets
     * show up on the next bind.
     */
    public void setmultiworkids(HashSet<Integer> multiworkids, HashSet<Long> multisendworkids) {
        this.multiworkids = multiworkids;
        this.multisendworkids = multisendworkids;
    }

    public void setmulti_finished_workids(HashSet<Integer> multi_finished_workids) {
        this.multi_finished_workids = multi_finished_workids;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Keeps only WorkList, Approve, Report and NoteInfo items in their original order; anything
     * else is dropped, and a null or empty list leaves the adapter with no items.
     */
    public void setListData(List<Work_Common> list) {
        workinfos.clear();
        if (list != null && list.size() > 0) {
            for (Work_Common item : list) {
                if (item instanceof WorkList) {
                    if (item instanceof WorkList) {
                        workinfos.add(item);
                    }
                } else if (item instanceof Approve) {
                    if (item instanceof Approve) {
                        workinfos.add(item);
                    }
                } else if (item instanceof Report) {
                    if (item instanceof Report) {
                        workinfos.add(item);
                    }
                } else if (item instanceof NoteInfo) {
                    if (item instanceof NoteInfo) {
                        workinfos.add(item);
                    }
                }
            }
            real_num = workinfos.size();
        } else {
            real_num = 0;
        }
    }

    public void setnewworklisener(OnClickListener listener) {
        this.newworklisener = listener;
    }

    public void setvoiceworklisener(OnClickListener listener) {
        this.newworklisener_voice = listener;
    }

    @Override
    public int getCount() {
        // With hasnew and no items the count is 1, so the header row still shows on its own.
        if (this.hasnew) {
            return real_num + 1;
        }
        return real_num;
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEWTYPE_NORMAL_WORK;
        // Example: hasnew with 0 items makes position 0 type 0 (daywork_new layout); with 3 items
        // position 0 is type 1 (daywork_topnew) and positions 1 to 3 are type 2.
        if (this.hasnew && position == 0) {
            int workcount = real_num;
            if (workcount == 0) {
                type = VIEWTYPE_NORMAL_NEW;
            } else {
                type = VIEWTYPE_NORMAL_TOPNEW;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // The list recycles views per type, so this must equal the number of distinct values
        // getItemViewType can return.
        return 3; //普通，No work TOP
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewtype = getItemViewType(position);
        View view = convertView;
        // A recycled convertView is reused as is; views are recycled per view type, so the holder
        // stored under R.id.TAG matches the cast done by the binder.
        if (view == null) {
            view = get(viewtype);
        }
        switch (viewtype) {
            case VIEWTYPE_NORMAL_NEW:
                setDataNew(view);
                break;
            case VIEWTYPE_NORMAL_TOPNEW:
                setDataNew(view);
                break;
            case VIEWTYPE_NORMAL_WORK:
                // Example: with the header present, position 3 maps to workinfos index 2.
                int index = position - First_item_index;
                Work_Common info = workinfos.get(index);
                if (info instanceof Approve) {
                    setDataApprove(view, position);
                } else if (info instanceof Report) {
                    setDataReport(view, position);
                } else if (info instanceof NoteInfo) {
                    setDataNote(view, position);
                } else if ("7".equals(info.category)) {
                    // 日志兼容
                    setDataReport(view, position);
                } else if ("6".equals(info.category)) {
                    // 审批兼容
                    setDataApprove(view, position);
                } else if ("8".equals(info.category)) {
                    // 随手记兼容
                    setDataNote(view, position);
                } else {
                    setDataWork(view, position);
                }
                break;
        }
        return view;
    }

    private void setDataCall(View view, int position) {
    }

    /**
     * Approvals with approve_status "0" get the highlighted icon and dark text 0xff585858; every
     * other status is dimmed to 0xff999999.
     */
    private void setDataApprove(View view, int position) {
        ViewHolder_Work holder = (ViewHolder_Work) view.getTag(R.id.TAG);
        int index = position - First_item_index;
        Approve info = (Approve) workinfos.get(index);
        holder.work_content.setMaxWidth(maxcontent_noaudio);
        //status   0
        if ("0".equals(info.getapprove_status())) {
            holder.typeimg.setImageResource(R.drawable.home_approve_3_s);
            holder.work_content.setTextColor(0xff585858);
        } else {
            holder.typeimg.setImageResource(R.drawable.home_approve_3_n);
            holder.work_content.setTextColor(0xff999999);
        }
        holder.work_content.setText(info.getpost_nickname() + ": " + info.gettitle());
        String name = info.getpost_nickname();
        // The poster's nickname is replaced by the note name of the first NoteName whose uid
        // equals post_uid.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename : note_names) {
                if (notename.getuid().equals(info.getpost_uid())) {
                    name = notename.getnote_name();
                    break;
                }
            }
        }
        // Status 3 inserts the 抄送 label between the name and the title.
        if (info.getstatus() == 3) {
            // 抄送
            holder.work_content.setText(name + ":" + "抄送" + ":" + info.gettitle());
        } else {
            holder.work_content.setText(name + ":" + info.gettitle());
        }
        // Recycled rows may come from a task bound with strike-through or visible task widgets, so
        // each binder resets them explicitly.
        holder.work_content.getPaint().setStrikeThruText(false);

        holder.work_rejected.setVisibility(View.GONE);
        holder.multi_img.setVisibility(View.GONE);
        holder.work_ignore.setVisibility(View.GONE);

        // The shared listener gets work_lay as the clicked view and reads the bound item from its
        // tag.
        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setTag(info);
    }

    private void setDataReport(View view, int position) {
        ViewHolder_Work holder = (ViewHolder_Work) view.getTag(R.id.TAG);
        int index = position - First_item_index;
        Report info = (Report) workinfos.get(index);
        // For my own report, read means no recipients left unread: do_user_num 5 with read_num 3
        // leaves 2 unread, so the row stays highlighted; for others' reports only is_read == 1
        // counts as read.
        boolean isread = false;
        if (info.getpost_uid().equals(myuid)) {
            int unread_num = info.getdo_user_num() - info.getread_num();
            if (unread_num > 0) {
                isread = false;
            } else {
                isread = true;
            }
        } else {
            if (info.getis_read() != 1) {
                isread = false;
            } else {
                isread = true;
            }
        }

        if (isread) {
            holder.typeimg.setImageResource(R.drawable.home_report_3_n);
            holder.work_content.setTextColor(0xff999999);
        } else {
            holder.typeimg.setImageResource(R.drawable.home_report_3_s);
            holder.work_content.setTextColor(0xff585858);
        }

        // Same note-name substitution as for approvals.
        String name = info.getpost_nickname();
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename : note_names) {
                if (notename.getuid().equals(info.getpost_uid())) {
                    name = notename.getnote_name();
                    break;
                }
            }
        }
        holder.work_content.setText(name + ": " + info.getcontent());
        holder.work_content.getPaint().setStrikeThruText(false);

        holder.work_rejected.setVisibility(View.GONE);
        holder.multi_img.setVisibility(View.GONE);
        holder.work_ignore.setVisibility(View.GONE);

        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setTag(info);
    }

    private void setDataNote(View view, int position) {
        ViewHolder_Work holder = (ViewHolder_Work) view.getTag(R.id.TAG);
        int index = position - First_item_index;
        NoteInfo info = (NoteInfo) workinfos.get(index);
        int status = info.getNoteStatus();

        holder.work_content.setText(NoteAttachmentUtils.getFormateNoteContent(info.getContent()));
        // Note status 1 is shown dimmed; every other status gets the highlighted icon and darker
        // text.
        if (status == 1) {
            holder.typeimg.setImageResource(R.drawable.home_note_3_n);
            holder.work_content.setTextColor(0xff999999);
        } else {
            holder.typeimg.setImageResource(R.drawable.home_note_3_s);
            holder.work_content.setTextColor(0xff585858);
        }
        holder.work_content.getPaint().setStrikeThruText(false);
        holder.work_rejected.setVisibility(View.GONE);
        holder.multi_img.setVisibility(View.GONE);
        holder.work_ignore.setVisibility(View.GONE);

        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setTag(info);
    }

    /**
     * Tasks are first classed as multi-recipient or not, which decides which status rules style
     * the row below.
     */
    private void setDataWork(View view, int position) {
        ViewHolder_Work holder = (ViewHolder_Work) view.getTag(R.id.TAG);
        int index = position - First_item_index;
        WorkList info = (WorkList) workinfos.get(index);
        boolean multi = false;
        boolean hasfinished = false;
        Integer multid = info.multi_task_id;
        // A negative multi_task_id falls back to matching local_create_time against
        // multisendworkids; such tasks never count as finished.
        if (multid < 0) {
            long l_createtime = info.local_create_time;
            if (multisendworkids.contains(l_createtime)) {
                multi = true;
                holder.multi_img.setVisibility(View.VISIBLE);
            } else {
                multi = false;
                holder.multi_img.setVisibility(View.GONE);
            }
        } else {
            if (multiworkids.contains(multid)) {
                multi = true;
                holder.multi_img.setVisibility(View.VISIBLE);
                if (multi_finished_workids != null && multi_finished_workids.contains(multid)) {
                    hasfinished = true;
                }
            } else {
                multi = false;
                holder.multi_img.setVisibility(View.GONE);
            }
        }
        holder.work_content.setText(info.content);
        if (multi) {
            // 多接收人任务状态
            if ("1".equals(info.is_ignore)) {
                holder.work_content.setTextColor(0xff999999);
                holder.work_content.getPaint().setStrikeThruText(false);
                holder.work_rejected.setVisibility(View.GONE);
                holder.typeimg.setImageResource(R.drawable.home_task_3_n);
            } else if (hasfinished) {
                holder.work_content.setTextColor(0xff999999);
                holder.work_content.getPaint().setStrikeThruText(true);
                // Anti-aliasing is switched on with strike-through so the struck line is drawn
                // smoothly; the paint flags persist on the recycled TextView.
                holder.work_content.getPaint().setAntiAlias(true);
                holder.work_rejected.setVisibility(View.GONE);
                holder.typeimg.setImageResource(R.drawable.home_task_3_n);
            } else {
                holder.work_content.getPaint().setStrikeThruText(false);
                holder.work_content.setTextColor(0xff585858);
                holder.work_rejected.setVisibility(View.GONE);
                holder.typeimg.setImageResource(R.drawable.home_task_3_s);
            }
        } else {
            // Single tasks: task_status "9" is gray with strike-through, "3" is gray without it,
            // all other values are normal.
            if ("9".equals(info.task_status)) {
                holder.work_content.setTextColor(0xff999999);
                holder.work_content.getPaint().setStrikeThruText(true);
                holder.work_content.getPaint().setAntiAlias(true);
                holder.work_rejected.setVisibility(View.GONE);
                holder.typeimg.setImageResource(R.drawable.home_task_3_n);
            } else if ("3".equals(info.task_status)) {
                holder.work_content.getPaint().setStrikeThruText(false);
                holder.work_content.setTextColor(0xff999999);
                holder.work_rejected.setVisibility(View.GONE);
                holder.typeimg.setImageResource(R.drawable.home_task_3_n);
            } else {
                holder.work_content.getPaint().setStrikeThruText(false);
                holder.work_content.setTextColor(0xff585858);
                holder.work_rejected.setVisibility(View.GONE);
                holder.typeimg.setImageResource(R.drawable.home_task_3_s);
            }
        }

        // The ignore icon shows for any is_ignore other than "0", including null.
        if ("0".equals(info.is_ignore)) {
            holder.work_ignore.setVisibility(View.GONE);
        } else {
            holder.work_ignore.setVisibility(View.VISIBLE);
        }
        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setTag(info);
    }

    /**
     * Both header layouts share this holder; a listener not yet set through its setter is bound as
     * null.
     */
    private void setDataNew(View view) {
        NewViewHolder holder = (NewViewHolder) view.getTag(R.id.TAG);
        holder.newwork_lay.setOnClickListener(newworklisener);
        holder.voicework.setOnClickListener(newworklisener_voice);
    }

    /**
     * Inflates the layout for the view type and caches its child views in a holder stored under
     * R.id.TAG, which the binders read back.
     */
    private View get(int viewtype) {
        View view = null;
        switch (viewtype) {
            case VIEWTYPE_NORMAL_NEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.daywork_new, null);
                NewViewHolder newholder = new NewViewHolder();
                findView_New(newholder, view);
                view.setTag(R.id.TAG, newholder);
                break;
            case VIEWTYPE_NORMAL_TOPNEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.daywork_topnew, null);
                NewViewHolder topholder = new NewViewHolder();
                findView_New(topholder, view);
                view.setTag(R.id.TAG, topholder);
                break;
            case VIEWTYPE_NORMAL_WORK:
                view = LayoutInflater.from(mContext).inflate(R.layout.daywork_singal, null);
                ViewHolder_Work holder_work = new ViewHolder_Work();
                findView(holder_work, view);
                view.setTag(R.id.TAG, holder_work);
                break;
        }
        return view;
    }

    /**
     * Looks the child views up once per inflated row so later binds skip findViewById.
     */
    private void findView(ViewHolder_Work holder, View view) {
        holder.work_lay = (RelativeLayout) view.findViewById(R.id.work_lay);
        holder.work_content = (TextView) view.findViewById(R.id.work_content);
        holder.work_ignore = (ImageView) view.findViewById(R.id.work_ignore);
        holder.work_rejected = (TextView) view.findViewById(R.id.work_rejected);
        holder.multi_img = (ImageView) view.findViewById(R.id.multi_img);
        holder.typeimg = (ImageView) view.findViewById(R.id.typeimg);
    }

    private void findView_New(NewViewHolder holder, View view) {
        holder.newwork_lay = (RelativeLayout) view.findViewById(R.id.newwork_lay);
        holder.voicework = (ImageButton) view.findViewById(R.id.voicework);
    }

    /**
     * Child views of both header layouts; each must contain newwork_lay and voicework ids.
     */
    private static class NewViewHolder {
        RelativeLayout newwork_lay;
        ImageButton voicework;
    }

    /**
     * Child views of the daywork_singal row, shared by task, approval, report and note binders.
     */
    private static class ViewHolder_Work {
        RelativeLayout work_lay;
        TextView work_content;
        TextView work_rejected;
        ImageView multi_img;
        ImageView work_ignore;
        ImageView typeimg;
    }
}
