/*
 * Binds a list of OKRInfo records into RecyclerView rows inflated from listview_okr. Each row
 * shows either the sender's avatar or a coloured placeholder with the last two characters of the
 * nickname, a display name that prefers a matching NoteName note over the nickname, a status
 * badge, the objective, a month range and the creation date. Callers supply data through
 * setListData, setnote_names and setOKRMsgArray, and none of these setters calls
 * notifyDataSetChanged. Tapping a row reads the OKRInfo stored under its R.id.TAG tag, drops that
 * OKR's id from the message array, and starts OKRInfoActivity.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

public class GroupOKRRecyclerAdapter extends RecyclerView.Adapter<GroupOKRRecyclerAdapter.MyViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows; setListData replaces the
     * reference rather than copying the list.
     */
    private ArrayList<OKRInfo> allokrs;
    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private ArrayList<NoteName> note_names;
    /**
     * Entries are keyed by OKR id, and a click deletes the tapped OKR's entry. setOKRMsgArray can
     * replace this array or set it to null, which is why the listener checks for null first.
     */
    private SparseIntArray OKRMsgArray = new SparseIntArray();
    /**
     * One listener is shared by every row. It depends on the R.id.TAG tag that setData_Report puts
     * on work_lay, so a row must be bound before it can be clicked.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OKRInfo okrInfo = (OKRInfo) view.getTag(R.id.TAG);
            if (GroupOKRRecyclerAdapter.this.OKRMsgArray != null) {
                // Deleting a key that is not present leaves the array unchanged.
                GroupOKRRecyclerAdapter.this.OKRMsgArray.delete(okrInfo.id);
            }
            String postName = okrInfo.getPost_nickname();
            String postUid = okrInfo.getPost_uid();
            // Resolves the name the same way as setData_Report, so the detail screen gets the
            // label the row shows. The first NoteName with an equal uid wins; a null or empty
            // list, or no match, keeps the nickname.
            if (GroupOKRRecyclerAdapter.this.note_names != null && GroupOKRRecyclerAdapter.this.note_names.size() > 0) {
                Iterator<NoteName> iterator = GroupOKRRecyclerAdapter.this.note_names.iterator();
                while (iterator.hasNext()) {
                    NoteName noteName = iterator.next();
                    if (noteName.getuid().equals(postUid)) {
                        postName = noteName.getnote_name();
                        break;
                    }
                }
            }
            Intent intent = new Intent(GroupOKRRecyclerAdapter.this.mContext, OKRInfoActivity.class);
            // The numeric id is sent as a String extra.
            intent.putExtra("okr_id", String.valueOf(okrInfo.id));
            intent.putExtra("work_creattime", okrInfo.local_create_time);
            intent.putExtra("okr_postname", postName);
            intent.putExtra("okr_postuid", postUid);
            GroupOKRRecyclerAdapter.this.mContext.startActivity(intent);
        }
    };

    /**
     * The third argument is ignored. Avatars show headtest while loading, for an empty URI and on
     * failure. They are decoded as RGB_565, cached in memory and on disk, and drawn with corners
     * rounded to radius 3.
     */
    public GroupOKRRecyclerAdapter(Context context, ArrayList<OKRInfo> okrList, String unused) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.allokrs = okrList;
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(3)).build();
    }

    /**
     * Only swaps the reference; the caller must notify the adapter so the rows redraw.
     */
    public void setListData(ArrayList<OKRInfo> okrList) {
        this.allokrs = okrList;
    }

    public void setOKRMsgArray(SparseIntArray msgArray) {
        this.OKRMsgArray = msgArray;
    }

    public void setnote_names(ArrayList<NoteName> noteNames) {
        this.note_names = noteNames;
    }

    @Override
    public int getItemCount() {
        return this.allokrs != null ? this.allokrs.size() : 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The third argument of setData_Report is not used, so every row is bound the same way.
        setData_Report(holder, position, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(this.mInflater.inflate(R.layout.listview_okr, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so item ids cannot tell rows apart.
        return 0L;
    }

    private void setData_Report(MyViewHolder holder, int position, int unused) {
        OKRInfo okrInfo = this.allokrs.get(position);
        // Only the first row shows topview. Both branches set the visibility, so a recycled holder
        // never keeps the other state.
        if (position == 0) {
            holder.topview.setVisibility(View.VISIBLE);
        } else {
            holder.topview.setVisibility(View.GONE);
        }
        // Without an avatar URL, any pending load aimed at this recycled ImageView is cancelled.
        // Otherwise an image still loading for an earlier row could replace the placeholder.
        if (!ShowUserAvatarUtil.isNull(okrInfo.getSender_avatar())) {
            holder.avatar_name.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(okrInfo.getSender_avatar(), holder.avatar, this.options, null);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            holder.avatar_name.setVisibility(View.VISIBLE);
            String uid = okrInfo.getPost_uid();
            // placeholder color chosen by the last digit of the uid
            switch (Integer.parseInt(uid.substring(uid.length() - 1))) {
                case 0:
                    holder.avatar.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.avatar.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.avatar.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.avatar.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.avatar.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.avatar.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.avatar.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.avatar.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.avatar.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.avatar.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }
            String nickname = okrInfo.getPost_nickname();
            int length = nickname.length();
            // For example, "abcd" becomes "cd"; nicknames of one or two characters are shown
            // whole.
            String shortName = length > 2 ? nickname.substring(length - 2) : nickname;
            holder.avatar_name.setText(shortName);
        }
        String postName = okrInfo.getPost_nickname();
        String postUid = okrInfo.getPost_uid();
        if (this.note_names != null && this.note_names.size() > 0) {
            Iterator<NoteName> iterator = this.note_names.iterator();
            while (iterator.hasNext()) {
                NoteName noteName = iterator.next();
                if (noteName.getuid().equals(postUid)) {
                    postName = noteName.getnote_name();
                    break;
                }
            }
        }
        holder.sender.setText(postName);
        // Status 9 gets the finished style and every other value gets the ongoing style. Both
        // branches set the text, text colour, badge background and objectimg colour, so no styling
        // leaks between recycled rows.
        if (9 == okrInfo.getOkr_status()) {
            holder.status.setText("\u5df2\u7ed3\u675f");
            holder.status.setTextColor(-7632760);
            holder.status.setBackgroundResource(R.drawable.bg_okr_finish);
            holder.objectimg.setBackgroundColor(Color.GRAY);
        } else {
            holder.status.setText("\u8fdb\u884c\u4e2d");
            holder.status.setTextColor(-15091099);
            holder.status.setBackgroundResource(R.drawable.bg_okr_going);
            holder.objectimg.setBackgroundColor(-12200784);
        }
        holder.objecttxt.setText(okrInfo.getObjective());
        holder.okrmonth.setText(getOkrMonthStr(okrInfo));
        // Keeps the first 11 characters, so create_time must be at least that long.
        String createDate = okrInfo.getCreate_time().substring(0, 11);
        holder.datetxt.setText(createDate);
        holder.work_lay.setOnClickListener(this.itemclicklistener);
        // The tag set here is what itemclicklistener reads back on tap.
        holder.work_lay.setTag(R.id.TAG, okrInfo);
    }

    /**
     * Takes the year from characters 0–3 and the month from the two digits at offsets 5–6, so both
     * dates must follow that layout. Leading zeros drop: a month of "03" becomes 3.
     */
    private String getOkrMonthStr(OKRInfo okrInfo) {
        String startDate = okrInfo.getStart_date();
        String startYear = startDate.substring(0, 4);
        int startMonth = (startDate.charAt(5) - '0') * 10 + (startDate.charAt(6) - '0');
        String endDate = okrInfo.getEnd_date();
        String endYear = endDate.substring(0, 4);
        int endMonth = (endDate.charAt(5) - '0') * 10 + (endDate.charAt(6) - '0');
        // Three forms result: the same month gives one month, the same year gives a month-to-month
        // range, and different years repeat the year. For example, months 3 and 5 in one year
        // yield year, 3, range marker, 5.
        if (startYear.equals(endYear)) {
            if (startMonth == endMonth) {
                return startYear + "\u5e74" + startMonth + "\u6708";
            }
            return startYear + "\u5e74" + startMonth + "\u6708\u81f3" + endMonth + "\u6708";
        }
        return startYear + "\u5e74" + startMonth + "\u6708\u81f3" + endYear + "\u5e74" + endMonth + "\u6708";
    }

    /**
     * Caches the row's views once per inflation; objectimg is the view with id temp1, whose colour
     * follows the OKR status.
     */
    class MyViewHolder
            extends RecyclerView.ViewHolder {
        TextView avatar_name;
        View objectimg;
        TextView okrmonth;
        TextView objecttxt;
        View topview;
        TextView datetxt;
        ImageView avatar;
        TextView sender;
        TextView status;
        View work_lay;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.datetxt = ((TextView) itemView.findViewById(R.id.datetxt));
            this.avatar = ((ImageView) itemView.findViewById(R.id.avatar));
            this.avatar_name = ((TextView) itemView.findViewById(R.id.avatar_name));
            this.sender = ((TextView) itemView.findViewById(R.id.sender));
            this.status = ((TextView) itemView.findViewById(R.id.status));
            this.objectimg = itemView.findViewById(R.id.temp1);
            this.okrmonth = ((TextView) itemView.findViewById(R.id.okrmonth));
            this.objecttxt = ((TextView) itemView.findViewById(R.id.objecttxt));
            this.work_lay = itemView.findViewById(R.id.work_lay);
            this.topview = itemView.findViewById(R.id.topview);
        }
    }
}
