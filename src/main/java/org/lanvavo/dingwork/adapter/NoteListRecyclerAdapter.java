/*
 * Shows a list of WorkList notes in a RecyclerView, with one two-line row per entry.
 * onBindViewHolder passes each position to setData_note, which first resets the recycled row's
 * widgets. It then fills in an attachment thumbnail or icon, the text, the time, a date header
 * wherever the day changes from the row above, a pinned marker and a resend button for failed
 * sends. Both click listeners read the WorkList from the view tag that binding stores. nowdatastr
 * is read when the adapter is built and in setListData, so the "today" header compares against the
 * day the data was last set.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.litepal.LitePal;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;

public class NoteListRecyclerAdapter extends RecyclerView.Adapter<NoteListRecyclerAdapter.ViewHolder1> {

    protected Context mContext;

    /**
     * Subtracted from the adapter position to get the list index; it stays 0, so position and
     * index are the same.
     */
    private int First_item_index = 0;

    private ArrayList<WorkList> noteinfos;

    private LayoutInflater mInflater;

    /**
     * Compared with the first 10 characters of deal_time to pick the "today" label, and with the
     * first 4 to pick the same-year label.
     */
    private String nowdatastr;

    /**
     * Supplied by the caller and attached unchanged to every row's work_lay.
     */
    private View.OnLongClickListener longlistener;

    /**
     * The WorkList comes from the work_lay tag that setData_note sets, so a row can only be
     * clicked after it has been bound.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WorkList workList = (WorkList) v.getTag();
            Intent intent = new Intent(mContext, NoteActivity.class);
            intent.putExtra("entry", "1");
            intent.putExtra("nId", String.valueOf(workList.id));
            intent.putExtra("type", "3");
            intent.putExtra("work_creattime", workList.local_create_time);
            mContext.startActivity(intent);
        }

    };

    /**
     * Finds the stored NewWorkParam with the same local_create_time as the tapped note, clears its
     * stopped flag and saves it, then calls addNetRequest. If no record matches, nothing changes
     * and the button stays visible.
     */
    private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkList workList = (WorkList) v.getTag();
            NewWorkParam newWorkParam = LitePal.where("local_create_time = ?",
                    String.valueOf(workList.local_create_time)).findFirst(NewWorkParam.class);
            if (newWorkParam != null) {
                newWorkParam.setStopped(0);
                // The record is saved before addNetRequest, so the stored record already has
                // stopped set to 0 when addNetRequest runs.
                newWorkParam.save();
                DingBackgroundNetter.getInstance().addNetRequest();
                // Marking the shared WorkList as "sending" makes later rebinds take the non-fail
                // branch, so the button stays hidden after scrolling.
                workList.sendsuccess = "sending";
                v.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Shared by every thumbnail load: cached in memory and on disk, and drawn through
     * RoundCenterDisplayer(10).
     */
    private DisplayImageOptions options;

    public NoteListRecyclerAdapter(Context mContext, ArrayList<WorkList> noteinfos,
                                   View.OnLongClickListener listener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.longlistener = listener;
        this.noteinfos = new ArrayList<WorkList>();
        setListData(noteinfos);
        First_item_index = 0;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundCenterDisplayer(10)).build();
        nowdatastr = BaseUtil.getnowdaystr();
    }

    /**
     * Stores the caller's list reference and refreshes today's date. It does not notify the
     * RecyclerView, so the caller must trigger a redraw. A null list gives zero rows.
     */
    public void setListData(ArrayList<WorkList> noteinfos) {
        this.noteinfos = noteinfos;
        nowdatastr = BaseUtil.getnowdaystr();
    }

    /**
     * Holds the views of one daywork_twoline_new row so that binding does not look them up again.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        ImageView icon_type;
        ImageView toppost;
        View msg_bg;
        TextView unread_msg_number;
        TextView wran_txt;
        ImageView workimg;
        TextView workcontent;
        TextView time;
        ImageView alarmimg;
        ImageView repeatimg;
        TextView doname;
        ImageView multiimg;
        TextView multi_acceptnum;
        TextView task_status2;
        View bottomview;
        View topline;
        ImageView middleLine;
        View guantoplay;
        TextView moreguantxt;
        TextView guantxt;
        View work_lay;
        ImageButton failimg;

        public ViewHolder1(View view) {
            super(view);
            icon_type = (ImageView) view.findViewById(R.id.icon_type);
            toppost = (ImageView) view.findViewById(R.id.toppost);
            msg_bg = view.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
            wran_txt = (TextView) view.findViewById(R.id.wran_txt);
            workimg = (ImageView) view.findViewById(R.id.workimg);
            workcontent = (TextView) view.findViewById(R.id.workcontent);
            time = (TextView) view.findViewById(R.id.time);
            alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
            repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
            doname = (TextView) view.findViewById(R.id.doname);
            multiimg = (ImageView) view.findViewById(R.id.multiimg);
            multi_acceptnum = (TextView) view.findViewById(R.id.multi_acceptnum);
            task_status2 = (TextView) view.findViewById(R.id.task_status2);
            bottomview = view.findViewById(R.id.bottomview);
            topline = view.findViewById(R.id.topline);
            middleLine = (ImageView) view.findViewById(R.id.middleLine);
            guantoplay = view.findViewById(R.id.guantoplay);
            moreguantxt = (TextView) view.findViewById(R.id.moreguantxt);
            guantxt = (TextView) view.findViewById(R.id.guantxt);
            work_lay = view.findViewById(R.id.work_lay);
            failimg = (ImageButton) view.findViewById(R.id.failimg);
        }

    }

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored.
        return new ViewHolder1(mInflater.inflate(R.layout.daywork_twoline_new, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder1 holder, int position) {
        this.setData_note(holder, position);
    }


    /**
     * Rows are recycled, so every widget whose state depends on the item is set on both branches
     * each time; skipping a branch would leave the previous item's state showing. A null item
     * returns early and keeps the old content.
     */
    private void setData_note(ViewHolder1 holder, int position) {
        int index = position - First_item_index;
        WorkList workItem = noteinfos.get(index);
        if (workItem == null) {
            return;
        }
        holder.icon_type.setImageResource(R.drawable.icon_note);
        holder.workcontent.setTextColor(0xff585858);
        holder.msg_bg.setVisibility(View.GONE);
        holder.unread_msg_number.setVisibility(View.GONE);
        holder.wran_txt.setVisibility(View.GONE);
        // Cancels any pending load for this ImageView and clears it, so an image requested for an
        // earlier item cannot land on this row.
        ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
        holder.workimg.setImageBitmap(null);

        boolean bflag = false;
        String netimgurl = workItem.attachment_url;
        if (!isNull(netimgurl)) {
            // Type 1 loads the URL, type 2 shows the voice icon, and type 3 picks an icon from the
            // file name. For any other type the image stays empty but is still made visible,
            // because bflag is set.
            if (workItem.attachment_type == 1) {
                ImageLoader.getInstance().displayImage(netimgurl, holder.workimg, options,
                        null);
            } else if (workItem.attachment_type == 2) {
                holder.workimg.setImageResource(R.drawable.voice_list_img);
            } else if (workItem.attachment_type == 3) {
                int res = BaseUtil.fileTypeImageId_round(BaseUtil.getFileName(netimgurl));
                if (res == R.drawable.rc_file_icon_picture) {
                    if (!netimgurl.startsWith("note")) {
                        netimgurl = "file://" + netimgurl;
                    }
                    ImageLoader.getInstance().displayImage(netimgurl, holder.workimg, options,
                            null);
                } else {
                    holder.workimg.setImageResource(res);
                }
            }
            bflag = true;
        }
        if (bflag) {
            holder.workimg.setVisibility(View.VISIBLE);
        } else {
            holder.workimg.setVisibility(View.GONE);
        }
        // A non-empty second_line wins; otherwise the text is taken from content with the
        // attachment markup removed.
        if (isNull(workItem.second_line)) {

            holder.workcontent.setText(getNoteContent(workItem));
        } else {
            holder.workcontent.setText(workItem.second_line);
        }
        if (!TextUtils.isEmpty(workItem.deal_time)) {
            // Keeps characters 5 to 15. For a value shaped "yyyy-MM-dd HH:mm..." that is "MM-dd
            // HH:mm", so deal_time must be at least 16 characters long.
            holder.time.setText(workItem.deal_time.subSequence(5, 16));
        } else {
            holder.time.setText("");
        }
        holder.alarmimg.setVisibility(View.GONE);
        holder.repeatimg.setVisibility(View.GONE);
        holder.doname.setVisibility(View.GONE);
        holder.multiimg.setVisibility(View.GONE);
        holder.multi_acceptnum.setVisibility(View.GONE);
        holder.task_status2.setVisibility(View.GONE);
        /* 上下间隔 */
        if (index == 0) {
            // The first row gets the top line; the header branch below may hide it again, and the
            // pinned branch may restore it.
            holder.topline.setVisibility(View.VISIBLE);
        } else {
            holder.topline.setVisibility(View.GONE);
        }
        // 显示日期断点
        if (index == 0 || !isSameDay(index)) {
            // A header appears on the first row and on any row whose date differs from the row
            // above, or whose row above is pinned. The header replaces the divider and the top
            // line.
            holder.guantoplay.setVisibility(View.VISIBLE);
            holder.middleLine.setVisibility(View.GONE);
            holder.topline.setVisibility(View.GONE);
            holder.moreguantxt.setVisibility(View.GONE);
            holder.guantxt.setTextColor(mContext.getResources().getColor(R.color.grayAF));
            String workdate = workItem.deal_time;
            // 判断是否是今天
            if (BaseUtil.equal_str(workdate, nowdatastr, 10)) {
                // The weekday part is whatever TransADDWeek adds after the date, found by cutting
                // off the first workdate.length() characters of its result.
                holder.guantxt.setText(R.string.today2);
                holder.guantxt.append(" " + BaseUtil.TransADDWeek(workdate).substring(
                        workdate.length()));
            } else {
                if (BaseUtil.equal_str(workdate, nowdatastr, 4)) {
                    // For the current year only month and day are shown: "0M-DD" becomes "M月DD日".
                    // Only the month's leading zero is dropped; the day keeps its zero.
                    workdate = workdate.substring(5, 10);
                    if (workdate.startsWith("0")) {
                        workdate = workdate.substring(1);
                    }
                    holder.guantxt.setText(workdate.replace("-", "月") + "日");
                } else {
                    // For another year the four-digit year is put in front, giving "YYYY年M月DD日".
                    String year = workdate.substring(0, 4);
                    workdate = workdate.substring(5, 10);
                    if (workdate.startsWith("0"))
                        workdate = workdate.substring(1);
                    workdate = workdate.replace("-", "月");
                    holder.guantxt.setText(year + "年" + workdate + "日");
                }
            }
        } else {
            holder.guantoplay.setVisibility(View.GONE);
            holder.middleLine.setVisibility(View.VISIBLE);
        }
        // A pinned item shows the pin and never shows a header. The top line is restored if the
        // pinned item is the first row.
        if (workItem.gettoptime() > 0) {
            holder.toppost.setVisibility(View.VISIBLE);
            holder.guantoplay.setVisibility(View.GONE);
            if (index == 0) {
                holder.topline.setVisibility(View.VISIBLE);
            }
        } else {
            holder.toppost.setVisibility(View.GONE);
        }

        // The listener and tag are set only for "fail" items. The tag is cleared otherwise so a
        // hidden button holds no stale item.
        if ("fail".equals(workItem.sendsuccess)) {
            holder.failimg.setVisibility(View.VISIBLE);
            holder.failimg.setOnClickListener(item_resend_clicklistener);
            holder.failimg.setTag(workItem);
        } else {
            holder.failimg.setVisibility(View.GONE);
            holder.failimg.setTag(null);
        }
        // The bottom spacer appears only on the last row.
        if (position == getItemCount() - 1) {
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.bottomview.setVisibility(View.GONE);
        }

        // The tag is set on every bind so the click and long-click handlers see this row's current
        // item.
        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setOnLongClickListener(longlistener);
        holder.work_lay.setTag(workItem);
    }

    /**
     * Returns true only when index is above 0, the first 10 characters of deal_time match the
     * previous item, and the previous item is not pinned (gettoptime() == 0). This makes the first
     * unpinned row after pinned rows start a new header.
     */
    private boolean isSameDay(int index) {
        if (index <= 0) {
            return false;
        }
        WorkList workItem = noteinfos.get(index);
        WorkList top_workItem = noteinfos.get(index - 1);
        return BaseUtil.compare_str(workItem.deal_time, top_workItem.deal_time, 10) == 0
                && top_workItem.gettoptime() == 0;
    }

    /**
     * If removing the attachments leaves only whitespace, falls back to the formatted content with
     * its newlines removed, so the text stays on one line.
     */
    private String getNoteContent(WorkList workItem) {
        String content = NoteAttachmentUtils.clearAttachmentsNoteContent(workItem.content);
        if (isNull(content.trim())) {
            content = NoteAttachmentUtils.getFormateNoteContent(workItem.content).replaceAll("\n",
                    "");
        }
        return content;
    }

    @Override
    public int getItemCount() {
        if (noteinfos == null) {
            return 0;
        }
        return noteinfos.size();
    }

    /**
     * Only null and "" count as empty; whitespace does not, which is why getNoteContent trims
     * first.
     */
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }

}
