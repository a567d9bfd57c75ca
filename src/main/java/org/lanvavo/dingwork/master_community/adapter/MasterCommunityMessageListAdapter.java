/*
 * Shows the community message list in a RecyclerView, where each row is either a system notice or
 * a friend notice depending on the message status, with a formatted time above it. Cached rows
 * loaded through setDatasFromDB are converted to entities, sorted oldest first by article time,
 * then shown; getDatas exposes that same live list. Row taps are filtered: a system notice without
 * a jump link does nothing, a message whose end time has passed shows a toast, and every other tap
 * goes to the registered listener. Time strings use the yyyy-MM-dd HH:mm:ss pattern and are parsed
 * by the private helpers at the bottom.
 */
package org.lanvavo.dingwork.master_community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.master_community.db.MasterCommunityMessageDB;
import org.lanvavo.dingwork.master_community.entity.MasterCommunityMessage;
import org.lanvavo.dingwork.view.DingAvatarView;

import xtom.frame.util.ToastUtil;

public class MasterCommunityMessageListAdapter extends RecyclerView.Adapter<MasterCommunityMessageListAdapter.ViewHolder> {

    private Context mContext;

    private String mCurrentUid;

    private List<MasterCommunityMessage> mDatas = new ArrayList<>();

    /**
     * Receives only taps that pass the jump-link and end-time checks in onBindViewHolder, so
     * setOnItemClicklistener must be called before such a row can be tapped.
     */
    private OnItemClicklistener mListener;

    public MasterCommunityMessageListAdapter(Context context, String currentUid) {
        mContext = context;
        mCurrentUid = currentUid;
    }

    public void setOnItemClicklistener(OnItemClicklistener lintener) {
        mListener = lintener;
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that changes it must also call a
     * notify method.
     */
    public List<MasterCommunityMessage> getDatas() {
        return mDatas;
    }

    //从数据库加载缓存数据
    public void setDatasFromDB(List<MasterCommunityMessageDB> list) {
        // Null or empty input leaves the current rows untouched. Otherwise the list is replaced
        // and sorted before the refresh, so rows appear in time order.
        if (list != null && !list.isEmpty()) {
            List<MasterCommunityMessage> temps = new ArrayList<>();
            for (MasterCommunityMessageDB db: list) {
                temps.add(new MasterCommunityMessage().convert(db));
            }
            mDatas = temps;
            sortDatas();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_community_message_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MasterCommunityMessageListAdapter.ViewHolder holder, final int position) {
        // Only the last row shows the bottom placeholder. Every other row hides it explicitly
        // because holders are recycled.
        if (position == getItemCount() - 1) {
            holder.placeholderView.setVisibility(View.VISIBLE);
        } else {
            holder.placeholderView.setVisibility(View.GONE);
        }
        final MasterCommunityMessage data = mDatas.get(position);
        // article_time is parsed once. The text shown is the month, day and time pattern, a space,
        // then the full weekday name in the default locale.
        long millis = getStringToDate2(data.getArticle_time());
        holder.mTimeTv.setText(getDateToString1(millis) + " " + getDateToString2(millis));
        // Status 1 is a system notice and 2 a friend notice, as the field comments in
        // MasterCommunityMessageDB say. Any other value changes neither layout's visibility.
        int status = Integer.parseInt(data.getStatus());
        if (status == 1) {
            // A jump_link of "0" hides the view-details area, and any other value shows it; the
            // same "0" test decides in onClick whether the tap is ignored.
            if (data.getJump_link().equals("0")) {
                holder.mViewDetailsRl.setVisibility(View.GONE);
            } else {
                holder.mViewDetailsRl.setVisibility(View.VISIBLE);
            }
            holder.mFriendsRl.setVisibility(View.GONE);
            holder.mServersRl.setVisibility(View.VISIBLE);
            holder.mServersContentTv.setText(data.getContent());
        } else if (status == 2) {
            int contentType = Integer.parseInt(data.getContent_type());
            holder.mServersRl.setVisibility(View.GONE);
            holder.mFriendsRl.setVisibility(View.VISIBLE);
            holder.mFriendsAvatarIv.setAvatarInfoNoDef(data.getHead_image_url(), data.getAuthor_name(), null, 34, 34);
            holder.mFriendsNmaeIntroTv.setText(data.getAuthor_name() + (TextUtils.isEmpty(data.getDescription()) ? "" : " · " + data.getDescription()));
            // A tag for content_type 1, 2 or 3 is put before the content; e.g. type 2 with content
            // "news" gives "[链接]news", and any other type adds no prefix.
            holder.mFriendsContentTv.setText((contentType == 1 ? "[图片]" : (contentType == 2 ? "[链接]" : (contentType == 3) ? "[视频]" : "")) + data.getContent());
        }

        // status, data and position are captured at bind time, so the click handler checks the
        // values this row had when it was bound.
        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 1 && data.getJump_link().equals("0")) {
                } else {
                    // An empty end_time means the row has no deadline. Otherwise the row counts as
                    // finished once its end time in milliseconds is below the current clock.
                    if (!TextUtils.isEmpty(data.getEnd_time()) && getStringToDate2(data.getEnd_time()) < System.currentTimeMillis()) {
                        ToastUtil.showToast(mContext, "已结束，感谢关注");
                    } else {
                        mListener.onItemClickliener(position, data);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTimeTv;
        public RelativeLayout mViewDetailsRl;
        public RelativeLayout mFriendsRl;
        public DingAvatarView mFriendsAvatarIv;
        public TextView mFriendsNmaeIntroTv;
        public TextView mFriendsContentTv;
        public RelativeLayout mServersRl;
        public TextView mServersContentTv;
        public LinearLayout mRootLl;
        public View placeholderView;

        public ViewHolder(View itemView) {
            super(itemView);

            mTimeTv = itemView.findViewById(R.id.message_time_tv);
            mViewDetailsRl = itemView.findViewById(R.id.view_details_rl);
            mFriendsRl = itemView.findViewById(R.id.friends_rl);
            mFriendsAvatarIv = itemView.findViewById(R.id.friends_avatar_iv);
            mFriendsNmaeIntroTv = itemView.findViewById(R.id.friends_name_intro_tv);
            mFriendsContentTv = itemView.findViewById(R.id.friends_content_tv);
            mServersRl = itemView.findViewById(R.id.servers_rl);
            mServersContentTv = itemView.findViewById(R.id.servers_content_tv);
            mRootLl = itemView.findViewById(R.id.content_rl);
            placeholderView = itemView.findViewById(R.id.placeholder_view);
        }
    }

    /**
     * Sorts ascending by article time, so the oldest message comes first. Equal times compare as
     * 0, and because Collections.sort is stable their existing order is kept.
     */
    private void sortDatas() {
        Collections.sort(mDatas, new Comparator<MasterCommunityMessage>() {
            @Override
            public int compare(MasterCommunityMessage o1, MasterCommunityMessage o2) {
                Date date1 = getStringToDate1(o1.getArticle_time());
                Date date2 = getStringToDate1(o2.getArticle_time());
                // Compares the longs directly instead of subtracting them, since a long difference
                // cast to int could overflow and flip the sign.
                if (date1.getTime() > date2.getTime()) {
                    return 1;
                } else if (date1.getTime() < date2.getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Callback for a tapped row, given the adapter position and the message bound there.
     */
    public interface OnItemClicklistener {
        void onItemClickliener(int position, MasterCommunityMessage data);
    }

    private String getDateToString1(long milSecond) {
        Date date = new Date(milSecond);
        // Two-digit month and day with Chinese month and day markers, then 24-hour hours and
        // minutes.
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
        return format.format(date);
    }

    private String getDateToString2(long milSecond) {
        Date date = new Date(milSecond);
        // EEEE gives the full weekday name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        return format.format(date);
    }

    /**
     * Returns the parsed Date, or the current time when parsing fails; the stack trace is printed
     * and no ParseException escapes.
     */
    private Date getStringToDate1(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same parse as getStringToDate1 but returns epoch milliseconds, and a failed parse yields the
     * current time.
     */
    private long getStringToDate2(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}
