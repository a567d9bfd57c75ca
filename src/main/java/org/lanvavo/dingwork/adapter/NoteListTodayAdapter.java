/*
 * Shows WorkList notes in a ListView-style adapter built on XtomAdapter. getView inflates a row
 * through get() when no recycled view is given and keeps a ViewHolder in the row's tag.
 * setData_note then resets the widgets and fills in the thumbnail, text, time, date header, pin
 * marker and resend button. The header is shown on the first row and wherever isSameDay finds a
 * change of date or a pinned row above. Both click listeners read the WorkList from the view tags
 * that binding sets. nowdatastr is set when the adapter is built and in setListData, and every
 * header's "today" check uses it.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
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

import xtom.frame.XtomAdapter;

public class NoteListTodayAdapter extends XtomAdapter {

    /**
     * Subtracted from the list position to get the index; it stays 0, so position and index are
     * the same.
     */
    private int First_item_index = 0;

    private ArrayList<WorkList> noteinfos;

    /**
     * Compared with the first 10 characters of deal_time to decide whether a header reads as
     * today.
     */
    private String nowdatastr;

    private View.OnLongClickListener longlistener;
    /**
     * Reads the WorkList tag that setData_note puts on work_lay and opens NoteActivity for that
     * note.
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
     * Looks up the stored NewWorkParam by local_create_time, clears stopped, saves it and calls
     * addNetRequest. The shared item is set to "sending" so rebinds hide the button; if no record
     * is found, nothing changes.
     */
    private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkList workList = (WorkList) v.getTag();
            NewWorkParam newWorkParam = LitePal.where("local_create_time = ?",
                    String.valueOf(workList.local_create_time)).findFirst(NewWorkParam.class);
            if (newWorkParam != null) {
                newWorkParam.setStopped(0);
                newWorkParam.save();
                DingBackgroundNetter.getInstance().addNetRequest();
                workList.sendsuccess = "sending";
                v.setVisibility(View.GONE);
            }
        }

    };
    private DisplayImageOptions options;

    public NoteListTodayAdapter(Context context, ArrayList<WorkList> noteinfos,
                                View.OnLongClickListener listener) {
        super(context);
        this.longlistener = listener;
        // Placeholder list, replaced at once by setListData.
        this.noteinfos = new ArrayList<WorkList>();
        setListData(noteinfos);
        First_item_index = 0;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundCenterDisplayer(10)).build();
        nowdatastr = BaseUtil.getnowdaystr();
    }

    /**
     * Stores the caller's list reference and refreshes the day string. It does not call
     * notifyDataSetChanged, and a null list gives a count of 0.
     */
    public void setListData(ArrayList<WorkList> noteinfos) {
        this.noteinfos = noteinfos;
        nowdatastr = BaseUtil.getnowdaystr();
    }

    @Override
    public int getCount() {
        if (noteinfos == null) {
            return 0;
        }
        return noteinfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every position uses view type 0, so any recycled view already carries a ViewHolder tag built
     * by get().
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (convertView == null) {
            convertView = get(viewType);
        }
        setData_note(convertView, position, viewType);
        return convertView;
    }

    /**
     * The holder comes from the view tag set in get(). Every widget is reset on each bind because
     * rows are reused.
     */
    private void setData_note(View view, int pos, int type) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int index = pos - First_item_index;
        WorkList workItem = noteinfos.get(index);
        if (workItem == null) {
            return;
        }
        holder.icon_type.setImageResource(R.drawable.icon_note);
        holder.workcontent.setTextColor(0xff585858);
        holder.msg_bg.setVisibility(View.GONE);
        holder.unread_msg_number.setVisibility(View.GONE);
        holder.wran_txt.setVisibility(View.GONE);
        // Cancels any earlier load for this ImageView and clears it before a new one may start.
        ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
        holder.workimg.setImageBitmap(null);

        boolean bflag = false;
        String netimgurl = workItem.attachment_url;
        if (!isNull(netimgurl)) {
            if (workItem.attachment_type == 1) {
                ImageLoader.getInstance().displayImage(netimgurl, holder.workimg, options,
                        null);
            } else if (workItem.attachment_type == 2) {
                holder.workimg.setImageResource(R.drawable.voice_list_img);
            } else if (workItem.attachment_type == 3) {
                int res = BaseUtil.fileTypeImageId_round(BaseUtil.getFileName(netimgurl));
                if (res == R.drawable.rc_file_icon_picture) {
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
        // A non-empty second_line is shown; otherwise the content is shown with attachments
        // removed.
        if (isNull(workItem.second_line)) {

            holder.workcontent.setText(getNoteContent(workItem));
        } else {
            holder.workcontent.setText(workItem.second_line);
        }

        // There is no empty check here, so deal_time must be non-null and at least 16 characters
        // long; characters 5 to 15 give "MM-dd HH:mm".
        holder.time.setText(workItem.deal_time.subSequence(5, 16));
        holder.alarmimg.setVisibility(View.GONE);
        holder.repeatimg.setVisibility(View.GONE);
        holder.doname.setVisibility(View.GONE);
        holder.multiimg.setVisibility(View.GONE);
        holder.multi_acceptnum.setVisibility(View.GONE);
        holder.task_status2.setVisibility(View.GONE);
        /* 上下间隔 */
        if (index == 0) {
            // The header branch below hides this line again, and the pinned branch restores it on
            // the first row.
            holder.topline.setVisibility(View.VISIBLE);
        } else {
            holder.topline.setVisibility(View.GONE);
        }
        // 显示日期断点
        if (index == 0 || !isSameDay(index)) {
            // The header reuses the same TextView. The text color is set each time so it does not
            // depend on the previous item.
            holder.guantoplay.setVisibility(View.VISIBLE);
            holder.topline.setVisibility(View.GONE);
            holder.moreguantxt.setVisibility(View.GONE);
            holder.guantxt.setTextColor(mContext.getResources().getColor(R.color.grayAF));
            String workdate = workItem.deal_time;
            // 判断是否是今天
            if (BaseUtil.equal_str(workdate, nowdatastr, 10)) {
                // Appends whatever TransADDWeek adds after the date, found by cutting off
                // workdate.length() characters.
                holder.guantxt.setText(R.string.today2);
                holder.guantxt.append(" " + BaseUtil.TransADDWeek(workdate).substring(workdate.length()));
            } else {
                // Other days never show a year: "0M-DD" becomes "M月DD日", and only the month's zero
                // is dropped.
                workdate = workdate.substring(5, 10);
                if (workdate.startsWith("0"))
                    workdate = workdate.substring(1);
                workdate = workdate.replace("-", "月");
                holder.guantxt.setText(workdate + "日");
            }
        } else {
            holder.guantoplay.setVisibility(View.GONE);
        }
        // Pinned items show the pin instead of a header, and keep the top line when they are the
        // first row.
        if (workItem.gettoptime() > 0) {
            holder.toppost.setVisibility(View.VISIBLE);
            holder.guantoplay.setVisibility(View.GONE);
            if (index == 0) {
                holder.topline.setVisibility(View.VISIBLE);
            }
        } else {
            holder.toppost.setVisibility(View.GONE);
        }

        // The resend button is live only for "fail" items. Its tag is cleared otherwise.
        if ("fail".equals(workItem.sendsuccess)) {
            holder.failimg.setVisibility(View.VISIBLE);
            holder.failimg.setOnClickListener(item_resend_clicklistener);
            holder.failimg.setTag(workItem);
        } else {
            holder.failimg.setVisibility(View.GONE);
            holder.failimg.setTag(null);
        }
        // The bottom spacer appears only on the final row.
        if (pos == getCount() - 1) {
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.bottomview.setVisibility(View.GONE);
        }

        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setOnLongClickListener(longlistener);
        holder.work_lay.setTag(workItem);
    }

    /**
     * Returns true only when position is above 0, the first 10 characters of deal_time equal the
     * previous item's, and the previous item is not pinned.
     */
    private boolean isSameDay(int position) {
        if (position <= 0) {
            return false;
        }
        WorkList workItem = noteinfos.get(position);
        WorkList top_workItem = noteinfos.get(position - 1);
        return BaseUtil.compare_str(workItem.deal_time, top_workItem.deal_time, 10) == 0
                && top_workItem.gettoptime() == 0;
    }

    /**
     * If removing the attachments leaves only whitespace, falls back to the formatted content,
     * keeping any newlines it contains.
     */
    private String getNoteContent(WorkList workItem) {
        String content = NoteAttachmentUtils.clearAttachmentsNoteContent(workItem.content);
        if (isNull(content.trim())) {
            content = NoteAttachmentUtils.getFormateNoteContent(workItem.content);
        }
        return content;
    }

    private static final int VIEWTYPE_DO_WORK_TWO = 0;

    /**
     * Inflates a row and stores its ViewHolder in the tag for type 0; for any other type it
     * returns null. getItemViewType only ever yields 0, so a row is always created.
     */
    private View get(int viewttype) {
        View view = null;

        switch (viewttype) {
            case VIEWTYPE_DO_WORK_TWO: {
                ViewHolder holder = new ViewHolder();
                // Inflated with a null parent, so the row's own root layout params are not applied
                // from a parent.
                view = LayoutInflater.from(mContext).inflate(R.layout.daywork_twoline_new, null);
                findView(holder, view);
                view.setTag(holder);
            }
            break;
            default:
                break;
        }
        return view;
    }

    /**
     * Looks up each holder view once per inflated row; getView and setData_note then reuse them
     * through the tag.
     */
    private void findView(ViewHolder holder, View view) {
        holder.icon_type = (ImageView) view.findViewById(R.id.icon_type);
        holder.toppost = (ImageView) view.findViewById(R.id.toppost);
        holder.msg_bg = view.findViewById(R.id.msg_bg);
        holder.unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
        holder.wran_txt = (TextView) view.findViewById(R.id.wran_txt);
        holder.workimg = (ImageView) view.findViewById(R.id.workimg);
        holder.workcontent = (TextView) view.findViewById(R.id.workcontent);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
        holder.repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
        holder.doname = (TextView) view.findViewById(R.id.doname);
        holder.multiimg = (ImageView) view.findViewById(R.id.multiimg);
        holder.multi_acceptnum = (TextView) view.findViewById(R.id.multi_acceptnum);
        holder.task_status2 = (TextView) view.findViewById(R.id.task_status2);
        holder.bottomview = view.findViewById(R.id.bottomview);
        holder.topline = view.findViewById(R.id.topline);
        holder.guantoplay = view.findViewById(R.id.guantoplay);
        holder.moreguantxt = (TextView) view.findViewById(R.id.moreguantxt);
        holder.guantxt = (TextView) view.findViewById(R.id.guantxt);
        holder.work_lay = view.findViewById(R.id.work_lay);
        holder.failimg = (ImageButton) view.findViewById(R.id.failimg);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every row uses VIEWTYPE_DO_WORK_TWO.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEWTYPE_DO_WORK_TWO;
        return viewType;
    }

    /**
     * Caches one row's views; setData_note expects every field to have been filled by findView.
     */
    private static class ViewHolder {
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
        View guantoplay;
        TextView moreguantxt;
        TextView guantxt;
        View work_lay;
        ImageButton failimg;
    }
}
