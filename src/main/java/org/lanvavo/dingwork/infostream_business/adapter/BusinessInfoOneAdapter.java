/*
 * Renders a list of rows, each showing a bean's key as the title and its value as the content.
 * setDatas swaps the backing list and refreshes every row; a null list counts as zero rows.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.entity.BusinessInfoListBean;

/**
 * 企业信息 第一部分
 */

public class BusinessInfoOneAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<BusinessInfoListBean> datas = new ArrayList<>();

    public BusinessInfoOneAdapter(Context context,
                                  ArrayList<BusinessInfoListBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setDatas(ArrayList<BusinessInfoListBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_business_info_one, viewGroup,false);

        ViewHolder mViewHolder = new ViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        ViewHolder mHolder = (ViewHolder) viewHolder;
        BusinessInfoListBean bean = datas.get(i);

        // Only the last row shows bottomView: with 3 items, positions 0 and 1 hide it and position
        // 2 shows it. Both branches set visibility because a recycled holder keeps what an earlier
        // row set.
        if(i == (datas.size()-1)) {
            mHolder.bottomView.setVisibility(View.VISIBLE);
        }else{
            mHolder.bottomView.setVisibility(View.GONE);
        }


        // The top divider follows each bean's isShowLine flag rather than its position.
        if(bean.isShowLine()){
            mHolder.topLine.setVisibility(View.VISIBLE);
        }else{
            mHolder.topLine.setVisibility(View.GONE);
        }

        mHolder.title.setText(bean.getKey());
        mHolder.content.setText(bean.getValue());

    }

    @Override
    public int getItemCount() {

        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public View topLine;
        public View bottomView;
        public TextView title;
        public TextView content;

        /**
         * Child views are looked up once here so binding does not repeat findViewById.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.topLine = itemView.findViewById(R.id.topLine);
            this.bottomView = itemView.findViewById(R.id.bottomView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
