/*
 * Lists the districts of a city as selectable rows and passes taps to a listener. It reuses the
 * city row layout. The selected district is a name compared with each AreaItem's name while
 * binding, and unlike the city list no suffix is trimmed. Every setter replaces state and then
 * redraws all rows.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.AreaItem;

import java.util.List;

import org.lanvavo.dingwork.R;

public class SelectDistrictAdapter extends RecyclerView.Adapter {
    Context context;
    List<AreaItem> datas;
    OnClickItemListener onClickItemListener;
    /**
     * Name of the selected district; the constructor argument named selectDistrictAdapter supplies
     * it.
     */
    String selectDistrict;

    public SelectDistrictAdapter(Context context, List<AreaItem> datas, String selectDistrictAdapter) {
        this.context = context;
        this.datas = datas;
        this.selectDistrict = selectDistrictAdapter;
    }

    public void setDatas(List<AreaItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Despite its name, selectCity here is the district name to mark as selected.
     */
    public void setDatasAndSelect(List<AreaItem> datas, String selectCity) {
        this.datas = datas;
        this.selectDistrict = selectCity;
        notifyDataSetChanged();
    }

    public void setSelectDistrict(String city) {
        this.selectDistrict = city;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same item_select_city layout as the city list, so the holder looks up the same
        // ids.
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // The row is selected only when the names are exactly equal; the state is set both ways
        // because holders are recycled, and the name must not be null.
        if (datas.get(position).getName().equals(selectDistrict)){
            holder.title.setSelected(true);
        }else{
            holder.title.setSelected(false);
        }
        // The full district name is shown, with no suffix removed.
        holder.title.setText(datas.get(position).getName());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemListener != null) {
                    // The listener gets the entry read from the list at the bound position when
                    // the tap happens.
                    onClickItemListener.clickItem(position, datas.get(position));
                }
            }
        });

    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View topLine;
        public TextView title;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.topLine = rootView.findViewById(R.id.topLine);
            this.title = (TextView) rootView.findViewById(R.id.title);
        }
    }

    public interface OnClickItemListener {
        public void clickItem(int position, AreaItem city);
    }
}
