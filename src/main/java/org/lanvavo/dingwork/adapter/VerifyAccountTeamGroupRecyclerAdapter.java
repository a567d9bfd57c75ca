/*
 * Lists Group records in a RecyclerView with a single row type. The constructor builds two rounded
 * image option sets, and setData_0 picks one of them per group type. setData_0 also shows the
 * name, hides the top view and the chat button, and marks the last row differently. Each row
 * carries its position and its Group as tags, so the listener given through
 * setGrouphomeclicklistener can read back which group was tapped.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;

public class VerifyAccountTeamGroupRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<Group> groupArrayList;
    private LayoutInflater mInflater;
    protected Context mContext;
    private View.OnClickListener grouphomeclicklistener;
    private DisplayImageOptions options2,options_company;

    /**
     * No list is taken here, so getItemCount returns 0 until setListData is called.
     */
    public VerifyAccountTeamGroupRecyclerAdapter(Context c) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        // Both option sets decode as RGB_565, round corners with radius 6 and cache in memory and
        // on disk. They differ only in the placeholder used while loading, for empty URIs and on
        // failure.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image_verify)
                .showImageForEmptyUri(R.drawable.team_image_verify)
                .showImageOnFail(R.drawable.team_image_verify)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
        options_company  = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.creat_company)
                .showImageForEmptyUri(R.drawable.creat_company)
                .showImageOnFail(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    /**
     * Only replaces the list. The caller has to notify the adapter to refresh.
     */
    public void setListData(ArrayList<Group> list) {
        groupArrayList = list;
    }

    private static class ViewHolder0 extends RecyclerView.ViewHolder {
        ImageView group_avatar;
        TextView name;
        ImageView lineimg, lastimg;
        ImageButton chat_btn;
        ImageView sel_img;
        View topview,topemptyview;

        public ViewHolder0(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);
            chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            topview = view.findViewById(R.id.topview);
            topemptyview = view.findViewById(R.id.topemptyview);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.listitem_group_re, parent, false);
        ViewHolder0 vH = new ViewHolder0(v);
        return vH;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ViewHolder0, so this check passes for every holder
        // this adapter makes.
        if (holder instanceof ViewHolder0) {
            ViewHolder0 vH0 = (ViewHolder0) holder;
            setData_0(vH0, position);
        }
    }
    private void setData_0(ViewHolder0 holder, int position) {
        Group group = groupArrayList.get(position);
        holder.topview.setVisibility(View.GONE);
        // R.id.index holds the position at bind time and R.id.TAG holds the Group, and both can be
        // read back from the clicked view.
        holder.itemView.setTag(R.id.index, position);
        holder.itemView.setTag(R.id.TAG, group);
        // The listener is attached only when one was set before binding.
        if (grouphomeclicklistener != null) {
            holder.itemView.setOnClickListener(grouphomeclicklistener);
        }
        holder.name.setText(group.getNickname());
        // With four groups, position 3 shows lastimg and hides lineimg, while positions 0 to 2 do
        // the reverse.
        if (position == getItemCount()-1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        // Group type 2 loads with the company placeholder set, and any other type uses the team
        // placeholder set.
        ImageLoader.getInstance().displayImage(group.getgroup_avatar(),holder.group_avatar,
                group.getGroup_type() == 2 ? options_company : options2,null);
        // chat_btn is hidden on every row of this list.
        holder.chat_btn.setVisibility(View.GONE);
    }
    @Override
    public int getItemCount() {
        return groupArrayList != null ? groupArrayList.size() : 0;
    }

    public void setGrouphomeclicklistener(View.OnClickListener grouphomeclicklistener) {
        this.grouphomeclicklistener = grouphomeclicklistener;
    }

    protected boolean isNull(String s) {
        if (s == null || "".equals(s)) {
            return true;
        } else {
            return false;
        }
    }
}
