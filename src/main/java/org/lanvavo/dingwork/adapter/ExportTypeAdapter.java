/*
 * Shows export types as tappable labels in a RecyclerView, highlighting every type whose
 * getSel_work_type equals selType with teal text and the selected background. Each label carries
 * its ExportType as a tag and shares one click listener, so the handler reads the tag to learn
 * which type was tapped. After changing selType with setSelType, the caller must notify the
 * adapter so the rows repaint.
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
import org.lanvavo.dingwork.entity.ExportType;

public class ExportTypeAdapter extends RecyclerView.Adapter<ExportTypeAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Compared with each item's getSel_work_type during binding; taps handled here do not change
     * it.
     */
    private int selType;
    private View.OnClickListener itemClickListener;
    private ArrayList<ExportType> mTypes;
    private Context mContext;

    public ExportTypeAdapter(Context context, ArrayList<ExportType> mTypes, int selectType, String selStaffName) {
        mInflater = LayoutInflater.from(context);
        this.mTypes = mTypes;
        this.selType = selectType;
        this.mContext = context;
    }


    /**
     * Only stores the value; rows already bound keep their colors until the adapter is notified.
     */
    public void setSelType(int selType) {
        this.selType = selType;
    }

    /**
     * Applied as rows bind, so it should be set before the list first shows.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.typetxt.setText(mTypes.get(position).getName());
        if (selType == mTypes.get(position).getSel_work_type()) {
            holder.typetxt.setTextColor(0xFF2DC4B9);
            holder.typetxt.setBackgroundResource(R.drawable.bg_export_type_sel);
        } else {
            holder.typetxt.setTextColor(0xFF666666);
            holder.typetxt.setBackgroundResource(R.drawable.bg_export_type_nosel);
        }
        // The tag carries the ExportType to the shared click handler.
        holder.typetxt.setTag(mTypes.get(position));
        holder.typetxt.setOnClickListener(itemClickListener);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                R.layout.item_export_type, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        // mTypes must be non-null here.
        return mTypes.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView typetxt;

        public MyViewHolder(View itemView) {
            super(itemView);
            typetxt = (TextView) itemView.findViewById(R.id.typetxt);
        }
    }
}
