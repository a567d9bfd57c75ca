/*
 * Lists the cities of one area as selectable rows and passes taps to a listener. The selected city
 * is kept as a name and matched against each AreaItem's name while binding. Changing it through
 * setSelectCity or setDatasAndSelect therefore redraws every row. Only the first row gets trimmed
 * text: its province or autonomous-region suffix is cut off.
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

public class SelectCityAdapter extends RecyclerView.Adapter {
    Context context;
    List<AreaItem> datas;
    OnClickItemListener onClickItemListener;
    /**
     * Name of the selected city. It is matched with equals, so a null or differently spelled value
     * marks no row.
     */
    String selectCity;

    public SelectCityAdapter(Context context, List<AreaItem> datas, String selectCity) {
        this.context = context;
        this.datas = datas;
        this.selectCity = selectCity;
    }

    public void setDatas(List<AreaItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and the selection together so a single refresh draws both.
     */
    public void setDatasAndSelect(List<AreaItem> datas, String selectCity) {
        this.datas = datas;
        this.selectCity = selectCity;
        notifyDataSetChanged();
    }

    public void setSelectCity(String city) {
        this.selectCity = city;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final AreaItem city = datas.get(position);
        // Each entry's name must be non-null because equals is called on it. setSelected is set in
        // both branches since recycled holders keep their old state.
        if (city.getName().equals(selectCity)) {
            holder.title.setSelected(true);
        } else {
            holder.title.setSelected(false);
        }
        // Only row 0 is trimmed. A name ending in 省 loses one character and one ending in 自治区
        // loses three, so "浙江省" shows "浙江"; every other row shows its full name.
        if (position == 0) {
            if (datas.get(0).getName().endsWith("省")) {
                holder.title.setText(city.getName().substring(0, city.getName().length() - 1));
            } else if (datas.get(0).getName().endsWith("自治区")) {
                holder.title.setText(city.getName().substring(0, city.getName().length() - 3));
            } else {
                holder.title.setText(city.getName());
            }
        } else {
            holder.title.setText(city.getName());
        }
        // On a tap the listener gets the bound position and the entry read from the list at that
        // position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemListener != null) {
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
