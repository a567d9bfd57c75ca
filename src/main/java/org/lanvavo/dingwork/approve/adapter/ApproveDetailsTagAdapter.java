/*
 * Shows a list of text tags, one row per string. Only the first tag is styled by its value: each
 * of two fixed strings gets its own text color and background, and any other first tag gets the
 * gray style that every later tag uses. setTags swaps the list and redraws all rows.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;

public class ApproveDetailsTagAdapter extends RecyclerView.Adapter {

    /**
     * Must be non-null whenever the list is laid out, because getItemCount reads its size
     * directly.
     */
    List<String> tags;

    Context context;

    public ApproveDetailsTagAdapter(Context context,List<String> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_approve_details_tag, parent,false);
        return new ViewHolder(view);
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tag.setText(tags.get(position));
        // Every branch sets both the text color and the background, so a recycled row never keeps
        // the style of the position it showed before.
        if(position == 0){
            // At position 0, tags.get(0) is the tag just bound to this row.
            if("会签".equals(tags.get(0))){
                viewHolder.tag.setTextColor(0xFFF95B45);
                viewHolder.tag.setBackgroundResource(R.drawable.shape_red_red_4_fe9890);
            }else if("或签".equals(tags.get(0))){
                viewHolder.tag.setTextColor(0xFFF59100);
                viewHolder.tag.setBackgroundResource(R.drawable.shape_white_yellow_4_f2bf73);
            }else {
                viewHolder.tag.setTextColor(0xFF8D8D8D);
                viewHolder.tag.setBackgroundResource(R.drawable.shape_white_gray_bg_4_8cb1b1b1);
            }
        }else {
            viewHolder.tag.setTextColor(0xFF8D8D8D);
            viewHolder.tag.setBackgroundResource(R.drawable.shape_white_gray_bg_4_8cb1b1b1);
        }

    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView tag;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tag = rootView.findViewById(R.id.tag);
        }

    }

}
