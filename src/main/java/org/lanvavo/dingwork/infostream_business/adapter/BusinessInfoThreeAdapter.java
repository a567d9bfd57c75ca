/*
 * Renders trademark records, one row per BusinessShangbiaoInfo, with a picture and text fields
 * from getTmName, getAppDate, getRegNo, getTmClass and getStatus. The picture comes from a bundled
 * drawable when the path is empty, from the path itself when it starts with http, and from a fixed
 * host plus the path otherwise. Dividers depend on position: no top line on the first row, a
 * bottom view only on the last. setDatas swaps the list and refreshes; a null list counts as zero
 * rows.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.entity.BusinessShangbiaoInfo;
import org.lanvavo.dingwork.view.RoundImageView;

/**
 * 企业信息 第三部分  商标信息
 *
 */

public class BusinessInfoThreeAdapter extends RecyclerView.Adapter {

    Context context;
    List<BusinessShangbiaoInfo> datas = new ArrayList<>();


    /**
     * Shared by every row: images are cached on disk but not in memory.
     */
    private DisplayImageOptions options2;


    public BusinessInfoThreeAdapter(Context context,
                                    List<BusinessShangbiaoInfo> datas) {
        this.context = context;
        this.datas = datas;

        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
    }

    public void setDatas(List<BusinessShangbiaoInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_business_info_three, viewGroup, false);

        ViewHolder mViewHolder = new ViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        ViewHolder mHolder = (ViewHolder) viewHolder;
        BusinessShangbiaoInfo info = datas.get(i);


        // For a single-item list, position 0 is also the last, so that row hides the top line and
        // shows the bottom view. Every branch sets visibility because holders are recycled and
        // would otherwise keep an earlier row's state.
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

        // A null or empty picture path falls back to a bundled drawable and starts no load
        // request.
        if (TextUtils.isEmpty(info.getTmPic())) {
            mHolder.brandIv.setImageResource(R.drawable.icon_business_r);
        } else {

            // A path starting with http, which also covers https, is loaded as given.
            if (info.getTmPic().startsWith("http")) {
                ImageLoader.getInstance().displayImage(info.getTmPic(),mHolder.brandIv,options2);
            }else {
                // relative picture paths are resolved against the file host
                ImageLoader.getInstance().displayImage("https://media.example/" + info.getTmPic(),mHolder.brandIv,options2);
            }

        }

        mHolder.name.setText(info.getTmName());
        mHolder.time.setText(info.getAppDate());
        mHolder.num.setText(info.getRegNo());
        mHolder.type.setText(info.getTmClass());
        mHolder.state.setText(info.getStatus());

    }

    @Override
    public int getItemCount() {

        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public View topLine;
        public View bottomView;
        public RoundImageView brandIv;
        public TextView name;
        public TextView time;
        public TextView num;
        public TextView type;
        public TextView state;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.topLine = itemView.findViewById(R.id.topLine);
            this.bottomView = itemView.findViewById(R.id.bottomView);
            this.brandIv = (RoundImageView) itemView.findViewById(R.id.brandIv);
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.time = (TextView) itemView.findViewById(R.id.time);
            this.num = (TextView) itemView.findViewById(R.id.num);
            this.type = (TextView) itemView.findViewById(R.id.type);
            this.state = (TextView) itemView.findViewById(R.id.state);
        }
    }
}
