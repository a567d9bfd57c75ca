/*
 * Renders groups of key/value pairs: each outer row shows a group name above a non-scrolling grid
 * whose cells come from that group's own list. The outer RecyclerView adapter builds a fresh
 * BusinessPeopleInfoAdapter on every bind, so a recycled row never keeps the previous group's
 * cells. The inner BaseAdapter is a non-static inner class, so it inflates its cells with the
 * outer adapter's context.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.entity.BusinessInfoListBean;
import org.lanvavo.dingwork.infostream_business.entity.BusinessOtherInfo;
import org.lanvavo.dingwork.widget.NoScrollGridView;

/**
 * 企业信息 第二部分
 *
 */

public class BusinessInfoTwoAdapter extends RecyclerView.Adapter {

    Context context;
    List<BusinessOtherInfo> datas = new ArrayList<>();

    public BusinessInfoTwoAdapter(Context context,
                                  List<BusinessOtherInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_business_info_two, viewGroup, false);

        ViewHolder mViewHolder = new ViewHolder(v);
        return mViewHolder;
    }

    public void setDatas(List<BusinessOtherInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        ViewHolder mHolder = (ViewHolder) viewHolder;
        BusinessOtherInfo info = datas.get(i);

        // Same divider rule as the other info sections: no top line on the first row and a bottom
        // view only on the last. Both branches run so recycled holders are reset.
        if (i == 0) {
            mHolder.topLine.setVisibility(View.GONE);
        } else {
            mHolder.topLine.setVisibility(View.VISIBLE);
        }
        if (i == datas.size() - 1) {
            mHolder.bottomView.setVisibility(View.VISIBLE);
        } else {
            mHolder.bottomView.setVisibility(View.GONE);
        }

        mHolder.name.setText(info.getName());

        // A new grid adapter is made for each bind; if info.getList() is null, the inner getCount
        // reports zero cells and the grid is empty.
        BusinessPeopleInfoAdapter peopleInfoAdapter = new BusinessPeopleInfoAdapter(info.getList());
        mHolder.gridView.setAdapter(peopleInfoAdapter);


    }

    @Override
    public int getItemCount() {

        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public View topLine;
        public View bottomView;
        public TextView name;
        public NoScrollGridView gridView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.topLine = itemView.findViewById(R.id.topLine);
            this.bottomView = itemView.findViewById(R.id.bottomView);
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.gridView = (NoScrollGridView) itemView.findViewById(R.id.gridView);
        }
    }

    /**
     * Its datas field and ViewHolder class shadow the outer ones, so inside this class ViewHolder
     * means the nested holder below, not the RecyclerView holder.
     */
    public class BusinessPeopleInfoAdapter extends BaseAdapter {

        List<BusinessInfoListBean> datas = new ArrayList<>();

        public BusinessPeopleInfoAdapter(List<BusinessInfoListBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A cell view is inflated and tagged with its holder only the first time; later calls
            // reuse the holder from the tag. Inflating with a null parent means the layout root's
            // own layout params are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_business_people_info, null);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Even positions hide the left divider and odd ones show it, so with cells 0 to 3 only
            // cells 1 and 3 draw it. Both branches run because convertView may come from a cell at
            // another position.
            if (position % 2 == 0) {
                mHolder.leftLine.setVisibility(View.GONE);
            } else {
                mHolder.leftLine.setVisibility(View.VISIBLE);
            }

            mHolder.title.setText(datas.get(position).getKey());
            mHolder.content.setText(datas.get(position).getValue());


            return convertView;
        }

        public class ViewHolder {
            public View rootView;
            public View leftLine;
            public TextView title;
            public TextView content;

            public ViewHolder(View itemView) {
                this.rootView = itemView;
                this.leftLine = itemView.findViewById(R.id.leftLine);
                this.title = (TextView) itemView.findViewById(R.id.title);
                this.content = (TextView) itemView.findViewById(R.id.content);
            }

        }
    }


}
