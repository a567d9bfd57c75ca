/*
 * Shows ApproveType entries as rows, each with an icon loaded through ImageLoader and a title. A
 * title is greyed out when its status is "2". The divider is hidden on the last row, and an
 * optional top view can show on the first row. An optional settings button can also be shown. Row
 * clicks and settings clicks go to two separate shared listeners, and each listener finds its
 * ApproveType in the clicked view's tag. hasSetting is read when view holders are created, so it
 * must be set before the list first lays out.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveType;

public class ApproveTypeAdapter extends RecyclerView.Adapter<ApproveTypeAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ApproveType> approvetypes;
    private DisplayImageOptions options;
    private static final int First_item_index = 0;
    /**
     * Read in onCreateViewHolder and onBindViewHolder; changing it later leaves already-created
     * holders with their old button visibility.
     */
    private boolean hasSetting = false;
    /**
     * When true, row 0 shows topview; every other row hides it.
     */
    private boolean has_firsttop = false;
    private View.OnClickListener itemclicklistener;
    private View.OnClickListener setting_clickListener;

    class MyViewHolder extends RecyclerView.ViewHolder{
        View topview;
        TextView approve_name;
        ImageView approve_img;
        View devideimg;
        View item_layout;
        View setting;
        public MyViewHolder(View view)
        {
            super(view);
            topview = view.findViewById(R.id.topview);
            approve_name = (TextView) view.findViewById(R.id.approve_name);
            approve_img = (ImageView) view.findViewById(R.id.approve_img);
            devideimg = view.findViewById(R.id.devideimg);
            item_layout = view.findViewById(R.id.item_layout);
            setting = view.findViewById(R.id.setting);
        }
    }

    /**
     * Swaps the reference without notifying; the caller must refresh the adapter.
     */
    public void setApprovetypes(List<ApproveType> approvetypes) {
        this.approvetypes = approvetypes;
    }

    public ApproveTypeAdapter(Context context, List<ApproveType> approvetypes)
    {

        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.approvetypes = approvetypes;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    public void setHasSetting(boolean hasSetting) {
        this.hasSetting = hasSetting;
    }

    public void setHas_firsttop(boolean has_firsttop) {
        this.has_firsttop = has_firsttop;
    }

    public void setItemclicklistener(View.OnClickListener itemclicklistener) {
        this.itemclicklistener = itemclicklistener;
    }

    public void setSetting_clickListener(View.OnClickListener setting_clickListener) {
        this.setting_clickListener = setting_clickListener;
    }

    public int getItemCount() {
        if (approvetypes == null){return 0;}
        return approvetypes.size();
    }

    @Override
    public ApproveTypeAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = mInflater.inflate(R.layout.approve_type_item, viewGroup, false);
        ApproveTypeAdapter.MyViewHolder viewHolder = new ApproveTypeAdapter.MyViewHolder(rootView);
        // Visibility is fixed per holder here, not per bind, because every row shares the same
        // flag.
        if (hasSetting){
            viewHolder.setting.setVisibility(View.VISIBLE);
        }else{
            viewHolder.setting.setVisibility(View.GONE);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ApproveTypeAdapter.MyViewHolder holder, final int position) {
        ApproveType approveType = approvetypes.get(position+First_item_index);


        if (position == 0 && has_firsttop){
            holder.topview.setVisibility(View.VISIBLE);
        }else{
            holder.topview.setVisibility(View.GONE);
        }

        // Hides the divider on the last row only, e.g. with 5 items rows 0 to 3 show it and row 4
        // does not.
        if (position == getItemCount()-1){
            holder.devideimg.setVisibility(View.GONE);
        }else{
            holder.devideimg.setVisibility(View.VISIBLE);
        }

        holder.approve_name.setText(approveType.getTitle());
        // Literal-first equals, so a null status gets the normal colour; the two values are opaque
        // ARGB greys, lighter for status "2".
        if ("2".equals(approveType.getStatus())){
            holder.approve_name.setTextColor(0xff999999);
        }else{
            holder.approve_name.setTextColor(0xff444444);
        }

        // Tag and listener are set only when both are present; otherwise a recycled holder keeps
        // whatever it had before.
        if (hasSetting && setting_clickListener != null){
                holder.setting.setTag(approveType);
                holder.setting.setOnClickListener(setting_clickListener);
        }

        // Requested on every bind; with memory and disk caching on, repeats for the same URL are
        // served from cache.
        ImageLoader.getInstance().displayImage(
                approveType.getImg(),
                holder.approve_img,
                options, null);

        holder.item_layout.setOnClickListener(itemclicklistener);
        holder.item_layout.setTag(approveType);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
