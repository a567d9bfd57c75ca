/*
 * Binds a list of names to RecyclerView rows, labels each row by its position and routes a tap to
 * the listener. Position 0 shows the name followed by the team label, position 1 the name followed
 * by the company label, and every later position only the fixed personal label, whatever its name
 * is. On a tap, clickItemListener fires first, then exactly one of the three position-specific
 * callbacks; with no listener set a tap does nothing.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;

/**
 * 盯盘首页的盘列表：第 1 行团队盯盘，第 2 行企业盯盘，其余为个人盯盘。每行的数据是团队或企业的名称，
 * 点击时连同位置交给对应的回调。
 */
public class DingCloudDiskRvAdapter extends RecyclerView.Adapter<DingCloudDiskRvAdapter.ViewHolder> {
    private Context context;
    private List<String> mDatas;
    private OnItemClickSomeThingListener onItemClickSomeThingListener;

    public DingCloudDiskRvAdapter(Context context, List<String> list) {
        this.context = context;
        // The list reference itself is kept, so later changes to it show up once the adapter is
        // notified.
        this.mDatas = list;
    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener listener) {
        this.onItemClickSomeThingListener = listener;
    }

    public interface OnItemClickSomeThingListener {
        void clickTeamDiskListener(String position, String manageType);

        void clickCompanyDiskListener(String position, String manageType);

        void clickMineDiskListener();

        void clickItemListener();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ding_cloud_disk_rv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String name = mDatas.get(position);
        if (position == 0) {
            holder.diskName.setText(name + "团队盯盘");
        } else if (position == 1) {
            holder.diskName.setText(name + "企业盯盘");
        } else {
            holder.diskName.setText("个人盯盘");
        }
        // The listener is looked up when the row is tapped, not when it is bound, while the
        // position is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickSomeThingListener == null) {
                    return;
                }
                onItemClickSomeThingListener.clickItemListener();
                if (position == 0) {
                    // The position goes over as text, "0" here and "1" for the company row, and
                    // the row's name goes as the second argument.
                    onItemClickSomeThingListener.clickTeamDiskListener(String.valueOf(position), name);
                } else if (position == 1) {
                    onItemClickSomeThingListener.clickCompanyDiskListener(String.valueOf(position), name);
                } else {
                    // Every row past the second calls the same callback with no arguments, so the
                    // callback cannot tell those rows apart.
                    onItemClickSomeThingListener.clickMineDiskListener();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView diskName;

        public ViewHolder(View rootView) {
            super(rootView);
            diskName = (TextView) rootView.findViewById(R.id.diskName);
        }
    }
}
