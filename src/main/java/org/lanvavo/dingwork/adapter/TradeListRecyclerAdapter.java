/*
 * Binds Trade records to a RecyclerView whose single row layout holds two sections, one for a
 * physical-book purchase and one for the other trade kind. onBindViewHolder picks the section from
 * the trade's source, hides the other one, and hands the holder to setDataBook or setData_OKR.
 * Both of these tag the row with its Trade and attach the one shared click listener, so the Trade
 * can be read back from the clicked view's tag.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Trade;

public class TradeListRecyclerAdapter extends RecyclerView.Adapter<TradeListRecyclerAdapter.ViewHolder1> {

    protected Context mContext;
    private ArrayList<Trade> alltrades;
    private LayoutInflater mInflater;
    private View.OnClickListener itemOnClickListener;

    public TradeListRecyclerAdapter(Context c, ArrayList<Trade> alltrades) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        this.alltrades = alltrades;
    }

    /**
     * Only replaces the list. The caller has to notify the adapter so the RecyclerView rebinds.
     */
    public void setListData(ArrayList<Trade> alltrades) {
        this.alltrades = alltrades;
    }

    /**
     * Holds the views of both sections, because every row inflates the same layout and only
     * visibility differs between the two kinds.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        RelativeLayout oldRl;//老的okr渲染
        TextView content_txt;//okr内容
        TextView creat_time_txt;
        TextView coin_num_txt;
        TextView status_txt;
        RelativeLayout bookRl;//整本书购买渲染
        TextView titleTv;
        TextView timeTv;
        TextView statusTv;

        public ViewHolder1(View view) {
            super(view);
            oldRl = (RelativeLayout) view.findViewById(R.id.old_rl);
            content_txt = (TextView) view.findViewById(R.id.content_txt);
            creat_time_txt = (TextView) view.findViewById(R.id.creat_time_txt);
            coin_num_txt = (TextView) view.findViewById(R.id.coin_num_txt);
            status_txt = (TextView) view.findViewById(R.id.status_txt);

            bookRl = (RelativeLayout) view.findViewById(R.id.book_rl);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            timeTv = (TextView) view.findViewById(R.id.time_tv);
            statusTv = (TextView) view.findViewById(R.id.status_tv);
        }
    }

    @Override
    public TradeListRecyclerAdapter.ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.listitem_trade, parent, false);
        ViewHolder1 vH = new ViewHolder1(v);
        return vH;
    }
    @Override
    public void onBindViewHolder(TradeListRecyclerAdapter.ViewHolder1 holder, int position) {
        Trade trade = alltrades.get(position);
        // Both sections get their visibility set on every bind. This matters because a recycled
        // holder may still show the section of the trade it held before.
        if (trade.getSource().equals("buybook")) {//购书
            holder.oldRl.setVisibility(View.GONE);
            holder.bookRl.setVisibility(View.VISIBLE);
            setDataBook(holder, trade, position);
        } else {
            holder.bookRl.setVisibility(View.GONE);
            holder.oldRl.setVisibility(View.VISIBLE);
            setData_OKR(holder, trade, position);
        }
    }

    private void setDataBook(TradeListRecyclerAdapter.ViewHolder1 holder, Trade trade, int position) {
        // The book section shows fixed texts, a title for buying a physical book and a
        // cash-on-delivery status, and takes only the time from the trade.
        holder.titleTv.setText("购买实物书籍");
        holder.timeTv.setText(trade.getCreate_time());
        holder.statusTv.setText("货到付款");
        holder.itemView.setTag(trade);
        // The listener is read at bind time. setItemOnClickListener must be called before rows
        // bind, or rows already shown keep no listener until they are rebound.
        holder.itemView.setOnClickListener(itemOnClickListener);
    }

    private void setData_OKR(TradeListRecyclerAdapter.ViewHolder1 holder, Trade trade, int position) {
        holder.coin_num_txt.setText(trade.getCoin_num());
        holder.content_txt.setText(trade.getContent());
        holder.creat_time_txt.setText(trade.getCreate_time());
        int status = trade.getStatus();
        // Status 1 shows success in grey. Any other value, not just one failure code, shows
        // failure in a reddish colour.
        if (status == 1) {
            holder.status_txt.setText("成功");
            holder.status_txt.setTextColor(0xff999999);
        } else {
            holder.status_txt.setText("失败");
            holder.status_txt.setTextColor(0xffee7a67);
        }
        holder.itemView.setTag(trade);
        holder.itemView.setOnClickListener(itemOnClickListener);
    }

    @Override
    public int getItemCount() {
        return alltrades != null ? alltrades.size() : 0;
    }

    public View.OnClickListener getItemOnClickListener() {
        return itemOnClickListener;
    }

    public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    protected boolean isNull(String s) {
        if (s == null || "".equals(s)) {
            return true;
        } else {
            return false;
        }
    }

}
