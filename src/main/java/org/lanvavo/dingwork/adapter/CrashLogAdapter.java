/*
 * Shows each ErrorLog's log text as a row in a RecyclerView. Every row gets the same click
 * listener, which is supplied through setSelClickListener. Each row's tag holds its text, so the
 * listener can tell which log was tapped.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ErrorLog;

public class CrashLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener selClickListener;

    private ArrayList<ErrorLog> errorLog;
    
    public CrashLogAdapter(Context context , ArrayList<ErrorLog> errorLog) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.errorLog = errorLog;
    }
    
    /**
     * Only swaps the reference; a notify call is still needed for rows to show the new list.
     */
    public void setErrorLog(ArrayList<ErrorLog> errorLog) {
        this.errorLog = errorLog;
    }

    public void setSelClickListener(View.OnClickListener selClickListener){
        this.selClickListener = selClickListener;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        // Passing parent supplies layout params, and false leaves attaching the row to the
        // RecyclerView.
        return new ViewHolder1(mInflater.inflate(R.layout.crashlog_item, parent, false));
    }
    
    class ViewHolder1 extends RecyclerView.ViewHolder{
        TextView name;
        public ViewHolder1(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.logtxt);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 h=(ViewHolder1) holder;
        String p=errorLog.get(position).getLog();
        h.name.setText(p);
        // The listener is taken at bind time, so a later setSelClickListener reaches only rows
        // bound after it.
        holder.itemView.setTag(p);
        holder.itemView.setOnClickListener(selClickListener);
    }
    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return errorLog == null ? 0 : errorLog.size();
    }
    
}
