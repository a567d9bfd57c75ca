/*
 * Backs a grid of plain text options, one cell per string in the supplied list, with at most one
 * cell marked selected. The caller sets the selection through setSelectedPos, which redraws the
 * grid. getView then marks only the cell at that position, and the cell layout's selected styling
 * does the visual work.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class AddMemoryGvAdapter extends XtomAdapter {

    /**
     * -1 matches no row index, so no cell is shown selected until setSelectedPos is given a real
     * position.
     */
    Integer selectedPos=-1;

    Context context;
    ArrayList<String> datas;

    public AddMemoryGvAdapter(Context context, ArrayList<String> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid. getItem and getView index the list directly, so they
        // rely on being asked only for positions below this count.
        return datas == null ? 0 : datas.size();
    }
    public int setSelectedPos(Integer position) {
        if (selectedPos != position) {
            selectedPos = position;
            notifyDataSetChanged();
        }
        return selectedPos;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        final String data = datas.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_memory_size_gv, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.content.setText(data);

        // Both branches are needed because a recycled cell may still carry the selected state of
        // the row it showed before.
        if (position == selectedPos) {
            viewHolder.content.setSelected(true);
        }else {
            viewHolder.content.setSelected(false);
        }

        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public TextView content;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.content = (TextView) rootView.findViewById(R.id.content);
        }

    }
}
