/*
 * Feeds a RecyclerView with one header row followed by one row per attendance rank entry. setDatas
 * replaces the entry list together with the current user's avatar, nickname, id, group name and
 * own rank, then redraws every row. getItemViewType marks position 0 as the header and the rest as
 * normal rows, so onBindViewHolder reads entry position - 1. Each normal row shows a medal icon
 * for ranks 1 to 3, a number for higher ranks, or a not-clocked-in state for rank 0, and the
 * current user's row is highlighted. Taps on the header's share icon go to the registered
 * OnItemClickSomeThingListener.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.TimeUtil;
import org.lanvavo.dingwork.view.DingAvatarView;

public class AttGroupRankListAdapter extends RecyclerView.Adapter {
    static final int TYPE_HEADER = 1;
    static final int TYPE_NORMAL = 2;
    Context context;
    String myAvatar;
    String myNickname;
    String myUserId;
    String attGroupName = "";
    /**
     * Own rank shown in the header. -1 is the default before setDatas, and for it onBindViewHolder
     * leaves the header's rank text unchanged.
     */
    int rank = -1;
    /**
     * Starts empty so getItemCount works before setDatas. setDatas stores the caller's list object
     * itself, and it must not be null because getItemCount calls size on it.
     */
    ArrayList<AttGroupRankItemBean> datas = new ArrayList<>();
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public AttGroupRankListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces all shown state in one call and refreshes every row. The header is refreshed too,
     * because it depends on the user fields and the rank.
     */
    public void setDatas(ArrayList<AttGroupRankItemBean> datas, String myAvatar, String myNickname, String myUserId, String attGroupName, int rank) {
        this.datas = datas;
        this.myAvatar = myAvatar;
        this.myNickname = myNickname;
        this.myUserId = myUserId;
        this.attGroupName = attGroupName;
        this.rank = rank;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_attgroup_rank_list_header, parent, false);
            holder = new ViewHolderHeader(view);
        } else if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_attgroup_rank_normal_rv, parent, false);
            holder = new ViewHolderNormal(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderPar, int position) {
        if (holderPar instanceof ViewHolderHeader) {
            ViewHolderHeader holder = (ViewHolderHeader) holderPar;
            holder.attGroupRankMyAvatarIv.setAvatarovalInfo(myAvatar, myNickname, myUserId, 56, 56);
            holder.attGroupRankMyNicknameTv.setText(myNickname);
            holder.attGroupRankNameTv.setText(attGroupName);
            // Rank 0 means the user has not clocked in yet and shows that message. Any other value
            // is appended to the today-rank label, so rank 5 shows the label followed by 5.
            if (-1 != rank) {
                if (rank == 0) {
                    holder.attGroupRankMyOrderTv.setText("尚未打卡，暂无排名");
                } else {
                    holder.attGroupRankMyOrderTv.setText("今日排名：" + rank);
                }
            }
            // A new listener is attached on every bind. The null check lets the header show before
            // any listener is registered.
            holder.attGroupRankShareIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickCreateShare();
                    }
                }
            });

        } else if (holderPar instanceof ViewHolderNormal) {
            ViewHolderNormal holder = (ViewHolderNormal) holderPar;
            // Row positions are shifted by one for the header, so position 1 maps to datas index
            // 0.
            AttGroupRankItemBean bean = datas.get(position - 1);
            // The divider is hidden only on the first entry row, directly under the header. Both
            // branches are needed because a recycled row may still carry the other visibility.
            if (position == 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            // The entry's id is turned into text before the comparison, so myUserId must hold the
            // same decimal text for the current user's row to be highlighted.
            if (String.valueOf(bean.getUserId()).equals(myUserId)) {
                // 是我自己
                holder.rankListNicknameTv.setTextColor(ContextCompat.getColor(context, R.color.appcolor));
                holder.rankListTimeTv.setTextColor(ContextCompat.getColor(context, R.color.appcolor));
                holder.rankListOrderTv.setTextColor(ContextCompat.getColor(context, R.color.appcolor));
                // Each time value is multiplied by 1000L, which widens the int to long before
                // multiplying. For example, 1500000000 becomes 1500000000000 without int overflow
                // before it is formatted.
                if (bean.getRank() == 0) {
                    setNoRank(holder);
                } else if (bean.getRank() == 1)  {
                    setRankIcon(holder, R.drawable.rank_list_first_icon, bean.getTime() * 1000L);
                } else if (bean.getRank() == 2) {
                    setRankIcon(holder, R.drawable.rank_list_second_icon, bean.getTime() * 1000L);
                } else if (bean.getRank() == 3) {
                    setRankIcon(holder, R.drawable.rank_list_third_icon, bean.getTime() * 1000L);
                } else {
                    setOtherRank(holder, bean.getRank(), bean.getTime() * 1000L);
                }
                // The current user's row always shows the fixed self label instead of the stored
                // nickname.
                holder.rankListNicknameTv.setText("我");
            } else {
                // 其他人
                if (bean.getRank() == 0) {
                    setNoRank(holder);
                    holder.rankListNicknameTv.setTextColor(ContextCompat.getColor(context, R.color.grayC3));
                    holder.rankListTimeTv.setTextColor(ContextCompat.getColor(context, R.color.grayC3));
                } else if (bean.getRank() == 1) {
                    setRankIconOther(holder, R.drawable.rank_list_first_icon, bean.getTime() * 1000L);
                } else if (bean.getRank() == 2) {
                    setRankIconOther(holder, R.drawable.rank_list_second_icon, bean.getTime() * 1000L);
                } else if (bean.getRank() == 3) {
                    setRankIconOther(holder, R.drawable.rank_list_third_icon, bean.getTime() * 1000L);
                } else {
                    holder.rankListNicknameTv.setTextColor(ContextCompat.getColor(context, R.color.gray33));
                    holder.rankListTimeTv.setTextColor(ContextCompat.getColor(context, R.color.gray99));
                    holder.rankListOrderTv.setTextColor(ContextCompat.getColor(context, R.color.gray99));
                    setOtherRank(holder, bean.getRank(), bean.getTime() * 1000L);
                }
                holder.rankListNicknameTv.setText(bean.getNickname());
            }
            // The avatar is set last for every entry row, with the id passed as text.
            holder.rankListAvatarIv.setAvatarovalInfo(bean.getAvatar(), bean.getNickname(), bean.getUserId() + "", 36, 36);
        }
    }

    /**
     * Used for ranks above 3. It hides the icon with GONE so the number text takes the icon's
     * place, then formats the time.
     */
    private void setOtherRank(ViewHolderNormal holder, int rank, long timestamp) {
        holder.rankListOrderIv.setVisibility(View.GONE);
        holder.rankListOrderTv.setVisibility(View.VISIBLE);
        holder.rankListOrderTv.setText(rank + "");
        holder.rankListTimeTv.setText(TimeUtil.TransLongTime2HourAndMin(timestamp));
    }

    /**
     * Uses INVISIBLE rather than GONE, so the empty rank slot keeps its space in the layout. The
     * time column shows the not-clocked-in text instead of a time.
     */
    private void setNoRank(ViewHolderNormal holder) {
        holder.rankListOrderIv.setVisibility(View.INVISIBLE);
        holder.rankListOrderTv.setVisibility(View.INVISIBLE);
        holder.rankListTimeTv.setText("暂未打卡");
    }

    /**
     * Medal variant for ranks 1 to 3. It does the reverse of setOtherRank: it shows the icon with
     * the given resource and removes the number text.
     */
    private void setRankIcon(ViewHolderNormal holder, int iconResId, long timestamp) {
        holder.rankListOrderTv.setVisibility(View.GONE);
        holder.rankListOrderIv.setVisibility(View.VISIBLE);
        holder.rankListOrderIv.setImageResource(iconResId);
        holder.rankListTimeTv.setText(TimeUtil.TransLongTime2HourAndMin(timestamp));
    }

    /**
     * For other users' medal rows, it first resets the nickname and time colors, since a recycled
     * view may hold the current user's highlight colors, then delegates to setRankIcon.
     */
    private void setRankIconOther(ViewHolderNormal holder, int iconResId, long timestamp) {
        holder.rankListNicknameTv.setTextColor(ContextCompat.getColor(context, R.color.gray33));
        holder.rankListTimeTv.setTextColor(ContextCompat.getColor(context, R.color.gray99));
        setRankIcon(holder, iconResId, timestamp);
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so an empty list still shows one row.
        return datas.size() + 1;
    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }

    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView attGroupRankNameTv;
        public DingAvatarView attGroupRankMyAvatarIv;
        public TextView attGroupRankMyNicknameTv;
        public TextView attGroupRankMyOrderTv;
        public ImageView attGroupRankShareIv;
        public ImageView todayRadioTopBgIv;
        public ViewHolderHeader(View itemView) {
            super(itemView);
            this.rootView = itemView;
            todayRadioTopBgIv = (ImageView) rootView.findViewById(R.id.todayRadioTopBgIv);
            attGroupRankNameTv = rootView.findViewById(R.id.attGroupRankNameTv);
            attGroupRankMyAvatarIv = rootView.findViewById(R.id.attGroupRankMyAvatarIv);
            attGroupRankMyNicknameTv = rootView.findViewById(R.id.attGroupRankMyNicknameTv);
            attGroupRankMyOrderTv = rootView.findViewById(R.id.attGroupRankMyOrderTv);
            attGroupRankShareIv = rootView.findViewById(R.id.attGroupRankShareIv);
        }
    }

    public static class ViewHolderNormal extends RecyclerView.ViewHolder {
        public View rootView;
        public View line;
        public ImageView rankListOrderIv;
        public TextView rankListOrderTv;
        public DingAvatarView rankListAvatarIv;
        public TextView rankListNicknameTv;
        public TextView rankListTimeTv;
        public LinearLayout itemLl;
        public ViewHolderNormal(View itemView) {
            super(itemView);
            this.rootView = itemView;
            line = rootView.findViewById(R.id.line);
            rankListOrderIv = rootView.findViewById(R.id.rankListOrderIv);
            rankListOrderTv = rootView.findViewById(R.id.rankListOrderTv);
            rankListAvatarIv = rootView.findViewById(R.id.rankListAvatarIv);
            rankListNicknameTv = rootView.findViewById(R.id.rankListNicknameTv);
            rankListTimeTv = rootView.findViewById(R.id.rankListTimeTv);
            itemLl = rootView.findViewById(R.id.itemLl);
        }
    }

    public interface OnItemClickSomeThingListener {
        void clickCreateShare();
    }
}
