/*
 * Shows Group entries as company rows with a rounded avatar, a nickname and an "opened" marker,
 * and highlights the one row whose position equals selIndex. The adapter never changes the
 * selection itself: the caller sets it through setSelIndex and refreshes the list. Every row
 * shares one click listener supplied from outside, and the row's tag carries its position. Avatars
 * are loaded by Universal Image Loader using the options built once in the constructor.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;

/**
 * Company适配
 */
public class SelCompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Group> groups;
    private LayoutInflater mInflater;
    private DisplayImageOptions options_company;
    /**
     * -1 matches no position, so no row is highlighted until the caller picks one.
     */
    private int selIndex = -1;
    private View.OnClickListener itemClickListener;


    public SelCompanyAdapter(Context context, ArrayList<Group> list) {
        mInflater = LayoutInflater.from(context);
        groups = list;
        // The same placeholder is used while loading, on failure and for an empty URI. RGB_565
        // stores 2 bytes per pixel instead of the 4 of ARGB_8888. Corners are rounded with a
        // radius of 6 pixels.
        options_company = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.creat_company)
                .showImageOnFail(R.drawable.creat_company)
                .showImageForEmptyUri(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(6))//是否设置为圆角，弧度为多少
                .build();
    }

    /**
     * Does not notify the adapter. The caller must refresh the list for the highlight to move.
     */
    public void setSelIndex(int index) {
        this.selIndex = index;
    }

    public int getSelIndex() {
        return this.selIndex;
    }

    /**
     * The same listener instance is attached to every row. It finds the tapped row through the
     * view's tag.
     */
    public void setItemClickListener(View.OnClickListener listener ) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.media_sel_company_item, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder)holder;
        Group group = this.groups.get(position);
        // Non-selected rows get a null background so a recycled holder drops an earlier highlight.
        if (selIndex == position) {
            myViewHolder.company_item.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
        } else {
            myViewHolder.company_item.setBackground(null);
        }
        // Groups whose media account is already open show the marker and a grey name. The others
        // hide it and use black text.
        if (group.isMedia_opeded()) {
            myViewHolder.opened.setVisibility(View.VISIBLE);
            myViewHolder.name.setTextColor(0xffa2a2a2);
        } else {
            myViewHolder.opened.setVisibility(View.GONE);
            myViewHolder.name.setTextColor(Color.BLACK);
        }
        myViewHolder.name.setText(group.getNickname());
        ImageLoader.getInstance().displayImage(group.getgroup_avatar(), myViewHolder.avatar, this.options_company, null);
        // The tag holds the adapter position as an Integer, which the shared listener reads back
        // with getTag().
        myViewHolder.company_item.setTag(position);
        myViewHolder.company_item.setOnClickListener(this.itemClickListener);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.groups == null)
            return 0;
        return this.groups.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView opened;
        TextView name;
        View company_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView)itemView.findViewById(R.id.avatar);
            opened = (TextView)itemView.findViewById(R.id.opened);
            name = (TextView)itemView.findViewById(R.id.name);
            company_item = itemView.findViewById(R.id.company_item);
        }
    }
}
