/*
 * Backs a ListView-style list with the fields of one approval template, showing each field's title
 * and a required marker. getView reuses recycled rows through a ViewHolder kept in the view's tag.
 * A null list counts as empty.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveModelContentBean;

import xtom.frame.XtomAdapter;

public class SetApproveModelChildAdapter extends XtomAdapter {
    List<ApproveModelContentBean> datas = new ArrayList<>();
    Context context;

    public SetApproveModelChildAdapter(Context context, List<ApproveModelContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
    }

    /**
     * Swapping the list redraws the rows through notifyDataSetChanged.
     */
    public void setDatas(List<ApproveModelContentBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        // Reads datas directly; valid only for indices below getCount.
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setDatas.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when no recycled view is offered; its holder is stored in the
        // tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_set_approve_model_child, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ApproveModelContentBean entity = datas.get(i);
        viewHolder.content.setText(entity.getTitle());
           // An isneed value of 1 shows the required marker. Any other value makes it INVISIBLE,
           // which keeps its space in the row.
           if (1 == entity.getIsneed()) {
               viewHolder.mustWriteTipTv.setVisibility(View.VISIBLE);
           } else {
               viewHolder.mustWriteTipTv.setVisibility(View.INVISIBLE);
           }

        return convertView;
    }

    /**
     * Caches the title and required-marker views of one row.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView mustWriteTipTv;
        public TextView content;

        public ViewHolder(View v) {
            rootView = v;

            mustWriteTipTv = (TextView) rootView.findViewById(R.id.mustWriteTipTv);
            content = (TextView) rootView.findViewById(R.id.content);
        }
    }
}
