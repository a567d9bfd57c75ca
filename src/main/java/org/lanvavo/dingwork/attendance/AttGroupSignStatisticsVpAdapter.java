/*
 * Shows one ViewPager page per attendance-group ranking entry, in either a "no attendance group"
 * form with a create button or a ranking summary for the group. setDatas supplies the list, and
 * instantiateItem builds each page from the entry at its position. Each page's own view serves as
 * the pager key, which destroyItem and isViewFromObject rely on. Taps are passed to an optional
 * OnItemClickSomeThingListener: one callback for creating a group, one for opening the rank list
 * with the entry's task id and schedule creation time.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.DingAvatarView;

public class AttGroupSignStatisticsVpAdapter extends PagerAdapter {
    Context context;
    /**
     * Starts empty, so getCount is 0 until setDatas is called. setDatas then swaps in the caller's
     * list object itself, so later changes to that list change what the pager reads.
     */
    ArrayList<AttGroupRankListBean> datas = new ArrayList<>();
    /**
     * Optional. Every click handler checks it for null, so taps do nothing until
     * setOnItemClickSomeThingListener has been called.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public AttGroupSignStatisticsVpAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(ArrayList<AttGroupRankListBean> listBeans) {
        // A null list is ignored and the current pages stay. Otherwise the page count follows the
        // new list.
        if (listBeans != null) {
            datas = listBeans;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so the cast holds and the
        // view can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new page is inflated for every position. Both the group and no-group sections are in
        // this one layout, and the branch below chooses between them by visibility.
        View item = LayoutInflater.from(context).inflate(R.layout.page_attgroup_sign_statistics, null);
        final ViewHolder holder = new ViewHolder(item);
        final AttGroupRankListBean bean = datas.get(position);
        if (bean.isNoAttGroup()) {//没有考勤组
            holder.haveAttGroupRl.setVisibility(View.GONE);
            holder.noAttGroupLl.setVisibility(View.VISIBLE);
            holder.createAttGroupBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemClickSomeThingListener) {
                        onItemClickSomeThingListener.clickCreateAttGroup();
                    }
                }
            });
        } else {//有考勤组
            holder.noAttGroupLl.setVisibility(View.GONE);
            holder.haveAttGroupRl.setVisibility(View.VISIBLE);
            holder.attGroupNameTv.setText(bean.getScheduleName());
            holder.attGroupTeamNameTv.setText(bean.getTeamName());
            // The same bold font is set on the rank number and on the marker beside it. It is
            // looked up again for each page that is built.
            Typeface typeface = ResourcesCompat.getFont(context, R.font.din_alternate_bold);
            holder.todayMyRankTv.setTypeface(typeface);
            holder.todayMyRankMoreTenAddTv.setTypeface(typeface);
            // Rank 15 shows "10" with the extra marker visible. Rank 0 hides the rank block and
            // shows the no-rank text. Any other value, such as 3 or a negative number, is shown as
            // it is, without the marker.
            if (bean.getRank() > 10) {
                holder.todayMyRankTv.setText("10");
                holder.todayNoMyRankTv.setVisibility(View.GONE);
                holder.todayRankTitleTv.setVisibility(View.VISIBLE);
                holder.todayMyRankTv.setVisibility(View.VISIBLE);
                holder.todayMyRankMoreTenAddTv.setVisibility(View.VISIBLE);
            } else if (bean.getRank() == 0) {
                holder.todayRankTitleTv.setVisibility(View.GONE);
                holder.todayMyRankTv.setVisibility(View.GONE);
                holder.todayMyRankMoreTenAddTv.setVisibility(View.GONE);
                holder.todayNoMyRankTv.setVisibility(View.VISIBLE);
            } else {
                holder.todayMyRankTv.setText("" + bean.getRank());
                holder.todayNoMyRankTv.setVisibility(View.GONE);
                holder.todayRankTitleTv.setVisibility(View.VISIBLE);
                holder.todayMyRankTv.setVisibility(View.VISIBLE);
                holder.todayMyRankMoreTenAddTv.setVisibility(View.GONE);
            }
            // The top-one row appears only when the list exists, has at least one element and its
            // first element is not null. Otherwise the avatar and the caption are hidden.
            if (null != bean.getTopOne() && bean.getTopOne().size() > 0 && null != bean.getTopOne().get(0)) {
                holder.firsrRankAvatarRl.setVisibility(View.VISIBLE);
                holder.firstNicknameTv.setVisibility(View.VISIBLE);
                AttGroupRankListBean.TopOneBean topOneBean = bean.getTopOne().get(0);
                // The numeric user id is turned into a string by concatenation. The avatar is
                // requested at 30 by 30.
                holder.firsrRankAvatarIv.setAvatarovalInfo(topOneBean.getAvatar(), topOneBean.getNickname(), topOneBean.getUserId() + "", 30, 30);
                holder.firstNicknameTv.setText(topOneBean.getNickname() + "夺得今日榜首 >");
            } else {
                holder.firsrRankAvatarRl.setVisibility(View.GONE);
                holder.firstNicknameTv.setVisibility(View.GONE);
            }
            // The whole group block is clickable. It reports the entry's task id and schedule
            // creation time, which the listener receives as strings.
            holder.haveAttGroupRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemClickSomeThingListener) {
                        onItemClickSomeThingListener.clickAttGroupRankList(bean.getTaskId(), bean.getScheduleCreateTime());
                    }
                }
            });
        }
        // The page has to be added to the container before it is returned. The returned view also
        // works as the key that isViewFromObject compares.
        container.addView(item);
        return item;
    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    /**
     * Holds every child view of one inflated page. The lookup happens once in the constructor, and
     * instantiateItem uses the holder only while it builds that page.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView attGroupNameTv;
        public TextView attGroupTeamNameTv;
        public TextView todayRankTitleTv;
        public TextView todayMyRankTv;
        public TextView todayMyRankMoreTenAddTv;
        public TextView todayNoMyRankTv;
        public DingAvatarView firsrRankAvatarIv;
        public RelativeLayout firsrRankAvatarRl;
        public TextView firstNicknameTv;
        public RelativeLayout haveAttGroupRl;
        public LinearLayout noAttGroupLl;
        public TextView createAttGroupBt;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.attGroupNameTv = (TextView) rootView.findViewById(R.id.attGroupNameTv);
            this.attGroupTeamNameTv = (TextView) rootView.findViewById(R.id.attGroupTeamNameTv);
            this.todayRankTitleTv = (TextView) rootView.findViewById(R.id.todayRankTitleTv);
            this.todayMyRankTv = (TextView) rootView.findViewById(R.id.todayMyRankTv);
            this.todayMyRankMoreTenAddTv = (TextView) rootView.findViewById(R.id.todayMyRankMoreTenAddTv);
            this.todayNoMyRankTv = (TextView) rootView.findViewById(R.id.todayNoMyRankTv);
            this.firsrRankAvatarIv = (DingAvatarView) rootView.findViewById(R.id.firsrRankAvatarIv);
            this.firsrRankAvatarRl = (RelativeLayout) rootView.findViewById(R.id.firsrRankAvatarRl);
            this.firstNicknameTv = (TextView) rootView.findViewById(R.id.firstNicknameTv);
            this.haveAttGroupRl = (RelativeLayout) rootView.findViewById(R.id.haveAttGroupRl);
            this.noAttGroupLl = (LinearLayout) rootView.findViewById(R.id.noAttGroupLl);
            this.createAttGroupBt = (TextView) rootView.findViewById(R.id.createAttGroupBt);
        }
    }

    /**
     * Callbacks fired from page taps: one from the no-group create button, one from the group
     * block with its task id and schedule creation time.
     */
    public interface OnItemClickSomeThingListener {
        public void clickCreateAttGroup();

        public void clickAttGroupRankList(String task_id, String schedule_create_time);
    }
}
