/*
 * Lists filter option strings with at most one marked selected. selectPos holds the selected
 * index, or -1 when nothing is selected. setSelectPos toggles: picking a new position selects it,
 * picking the current one clears it, and the list redraws either way.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

public class SearchBusinessShaiXuanAdapter extends BaseAdapter{

    Context context;
    ArrayList<String> datas = new ArrayList<>();
    /**
     * -1 means nothing is selected, and no row index matches it.
     */
    private int selectPos = -1;

    public SearchBusinessShaiXuanAdapter(Context context,ArrayList<String> datas,int selectPos){
        this.context = context;
        this.datas = datas;
        this.selectPos = selectPos;
    }

    public void setDatas(ArrayList<String> datas) {

        // A null list is ignored, so the old options and selection stay.
        if (datas!=null){
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    public int setSelectPos(int position){
        // For example, with selectPos 2, setSelectPos(2) returns -1 and setSelectPos(4) returns 4.
        // The return value tells the caller the resulting selection.
        if(selectPos!=position){
            selectPos = position;
        }else {
            selectPos = -1;
        }
        notifyDataSetChanged();
        return selectPos;
    }

    @Override
    public int getCount() {
        return datas.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_business_shaixuan,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.content.setText(datas.get(position));
        // The state is set in both branches so a recycled row never keeps another row's selection.
        if(position==selectPos){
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
            super();
            this.rootView = rootView;
            this.content = (TextView) rootView.findViewById(R.id.content);

        }

    }
}
