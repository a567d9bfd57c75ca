/*
 * Binds EntityArriveLog records to rows of the usage-record list. It stores a reference to the
 * list it is given, so the activity's later changes appear after notifyDataSetChanged. Each row
 * shows the times value, a phrase built from it, and the regdate. Its status view carries the
 * record as a tag and uses the shared click listener.
 */
package org.lanvavo.dingwork.messagearrive;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

public class ArriveTradeListRecyclerAdapter extends RecyclerView.Adapter<ArriveTradeListRecyclerAdapter.ViewHolder1> {

    protected Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<EntityArriveLog> alltrades;
    private View.OnClickListener itemOnClickListener;

    public ArriveTradeListRecyclerAdapter(Context context, ArrayList<EntityArriveLog> dataSource) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.alltrades = dataSource;
    }

    /**
     * Replaces only the list reference. The caller must then call notifyDataSetChanged itself.
     */
    public void setListData(ArrayList<EntityArriveLog> dataSource) {
        this.alltrades = dataSource;
    }

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder1(mInflater.inflate(R.layout.item_arrive_message_trade_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder1 holder, int position) {

        EntityArriveLog item = alltrades.get(position);
        // A times value that lacks 使用 is wrapped into a phrase, so "3" becomes "使用3次". A value
        // that already contains it is shown unchanged. coin_num_txt always gets the raw value.
        String coin_nun_times_txt=item.getTimes();
        if(!coin_nun_times_txt.contains("使用"))
        coin_nun_times_txt=String.format("使用%s次",coin_nun_times_txt);
        holder.coin_num_txt.setText(item.getTimes());
        holder.content_txt.setText(coin_nun_times_txt);
        holder.creat_time_txt.setText(item.getRegdate());
        // The tag is how the activity's listener finds the record. Setting it on every bind keeps
        // it correct when holders are reused for other positions.
        holder.status_txt.setTag(item);
        holder.status_txt.setOnClickListener(itemOnClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return alltrades != null ? alltrades.size() : 0;
    }

    /**
     * 点击侦听处理
     */
    public void setItemOnClickListener(View.OnClickListener listener) {
        this.itemOnClickListener = listener;
    }



    class ViewHolder1 extends RecyclerView.ViewHolder {

        TextView content_txt; // 可数消息内容
        TextView coin_num_txt; // 内容
        TextView creat_time_txt;//使用记录添加时间
        TextView status_txt;//使用记录

        public ViewHolder1(View itemView) {
            super(itemView);
            content_txt = (TextView) itemView.findViewById(R.id.content_txt);
            creat_time_txt = (TextView) itemView.findViewById(R.id.creat_time_txt);
            coin_num_txt = (TextView) itemView.findViewById(R.id.coin_num_txt);
            status_txt = (TextView) itemView.findViewById(R.id.status_txt);
        }
    }


    protected boolean isNull(String str) {
        // Returns true for null or the empty string.
        return (null == str || "".equals(str)) ? true : false;
    }
}
