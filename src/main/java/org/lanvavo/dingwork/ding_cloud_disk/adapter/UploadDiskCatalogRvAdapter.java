/*
 * Lists folders by name for picking an upload destination, and reports taps to a listener as a
 * list position. The listener is set separately from the data, and setDatas() replaces the whole
 * list and redraws it.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;

/**
 * Declared with the raw RecyclerView.Adapter type, so onBindViewHolder receives the base holder
 * type and casts it to the ViewHolder defined below.
 */
public class UploadDiskCatalogRvAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<FolderOrFileBean> datas;
    /**
     * Optional; taps are dropped while it is null.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public UploadDiskCatalogRvAdapter(Context context, ArrayList<FolderOrFileBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Stores the caller's list itself rather than a copy; a null list shows as zero rows.
     */
    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_disk_folder_rv, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The row layout is shared with other disk lists, so the more-options icon is hidden on every
     * bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This cast holds because onCreateViewHolder only ever creates this ViewHolder.
        ViewHolder holder1 = (ViewHolder) holder;
        holder1.moreOpe.setVisibility(View.GONE);
        holder1.fileName.setText(datas.get(position).getName());
        // position is the value captured when this row was bound. The listener is read when the
        // tap happens, so a listener set after binding still gets the tap.
        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickSomeThingListener) {
                    onItemClickSomeThingListener.clickItemListener(position);
                }
            }
        });
    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * Returns zero for a null list, so the adapter can be created before any data arrives.
     */
    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView mineDiskLine;

        public ViewHolder(View view) {
            super(view);
            this.rootView = view;
            fileTypeImg = view.findViewById(R.id.fileTypeImg);
            fileName = view.findViewById(R.id.fileName);
            fileSizeAndTime = view.findViewById(R.id.fileSizeAndTime);
            moreOpe = view.findViewById(R.id.moreOpe);
            mineDiskLine = view.findViewById(R.id.mineDiskLine);
        }
    }

    public interface OnItemClickSomeThingListener {
        void clickItemListener(int position);
    }
}
