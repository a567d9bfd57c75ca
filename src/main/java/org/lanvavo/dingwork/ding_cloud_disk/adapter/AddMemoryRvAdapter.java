/*
 * Binds a list of storage expansion records into RecyclerView rows, showing when each was added,
 * its size, its validity period and its expiry status. Data comes in through the constructor or
 * through setDatas, which swaps the whole list and redraws. onCreateViewHolder inflates a row and
 * onBindViewHolder fills it from the record at that position. A click listener can be registered
 * and is held in a field.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.entity.AddMemoryRecord;
import org.lanvavo.dingwork.util.TimeUtil;

public class AddMemoryRvAdapter extends RecyclerView.Adapter {

    //监听
    OnItemClickSomeThingListener onItemClickSomeThingListener;
    /***
     * 定义接口,点击Item引起其它变化的监听
     */
    public interface OnItemClickSomeThingListener {
        /***
         * 点击Item引起其它变化的监听
         *
         * @param type         传入的类型
         */
        public void clickItemListener(String type);

    }
    /**
     * Replaced by whatever list the constructor receives, which may be null; getItemCount treats
     * null as zero rows.
     */
    ArrayList<AddMemoryRecord> datas = new ArrayList<>();

    Context context;

    public AddMemoryRvAdapter(Context context, ArrayList<AddMemoryRecord> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, then redraws every row.
     */
    public void setDatas(ArrayList<AddMemoryRecord> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false lets the row take its layout parameters from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_add_momory_rv, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        AddMemoryRecord addMemoryRecord = datas.get(i);

        viewHolder.addTime.setText(TimeUtil.TransLongTimeAndDateToMin(
                addMemoryRecord.getCreateTimeLong()));
        // Capacity is shown as a bare number with a G suffix, so 20 becomes 20G.
        viewHolder.addSize.setText(addMemoryRecord.getCapacity()+"G");
        // Start and end dates are stacked on three lines with 至 between them.
        viewHolder.startAndEndTime.setText(addMemoryRecord.getStartDate() + "\n至\n" + addMemoryRecord.getEndDate());
        // Expiration drives the status. Empty means normal, shown in gray. 0 means expired, shown
        // with a renew prompt in red. Any other value is read as days left, so 7 shows 7天后到期 in
        // red. Every branch sets both text and color because holders are reused across records.
        if (TextUtils.isEmpty(addMemoryRecord.getExpiration())) {
            viewHolder.status.setText("正常");

            viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.gray88));
        } else if ("0".equals(addMemoryRecord.getExpiration())) {
            viewHolder.status.setText("已过期，续费");
            viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.disk_red1));
        } else {
            viewHolder.status.setText(addMemoryRecord.getExpiration() + "天后到期");
            viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.disk_red1));
        }


    }


    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView addTime;
        public TextView addSize;
        public TextView startAndEndTime;
        public TextView status;
        public ImageView mineDiskLine;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.addTime = (TextView) rootView.findViewById(R.id.addTime);
            this.addSize = (TextView) rootView.findViewById(R.id.addSize);
            this.startAndEndTime = (TextView) rootView.findViewById(R.id.startAndEndTime);
            this.status = (TextView) rootView.findViewById(R.id.status);
            this.mineDiskLine = (ImageView) rootView.findViewById(R.id.mineDiskLine);
        }
    }
}
