/*
 * Lists companies and teams to choose from in one RecyclerView. The ApproveGroup entries come
 * first, then the Group entries held in notOpenGroups, each section with its own layout. Positions
 * below the groups size map to groups, and later positions are shifted down by that size to index
 * notOpenGroups. Both row kinds load avatars through the shared ImageLoader with a team or company
 * placeholder and show a header view at the start of their section. Clicks go to one listener set
 * from outside, with the row's entity as the clicked view's tag.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.entity.Group;

public class ApproveSelCompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Codes for the two sections: ApproveGroup rows use 0 and notOpenGroups rows use 1.
     */
    private static final int VIEWTYPE_NORMAL = 0;
    private static final int VIEWTYPE_NOTOPEN = 1;


    private DisplayImageOptions options_company;
    private DisplayImageOptions options2;

    private List<ApproveGroup> groups;
    private List<Group> notOpenGroups;
    private LayoutInflater mInflater;
    private Context mContext;

    public ApproveSelCompanyAdapter(Context context, List<ApproveGroup> groups) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.groups = groups;

        // Company avatars show the creat_company drawable while loading, for an empty URI and on
        // failure. They are decoded as RGB_565, which needs half the memory per pixel of
        // ARGB_8888, and drawn with corners of radius 6.
        options_company = new DisplayImageOptions.Builder()//构造图片加载的配置项
                .showImageOnLoading(R.drawable.creat_company)
                .showImageForEmptyUri(R.drawable.creat_company)
                .showImageOnFail(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();

        // Same settings as options_company but with the team_image placeholder, used for team
        // avatars.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image)
                .showImageForEmptyUri(R.drawable.team_image)
                .showImageOnFail(R.drawable.team_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    /**
     * Neither setter notifies the RecyclerView; the caller has to trigger a refresh.
     */
    public void setNotOpenGroups(List<Group> notOpenGroups) {
        this.notOpenGroups = notOpenGroups;
    }

    public void setApprovetypes(List<ApproveGroup> groups) {
        this.groups = groups;
    }

    /**
     * One listener serves both sections: it receives an ApproveGroup tag from normal rows and a
     * Group tag from not-open rows.
     */
    private View.OnClickListener itemclicklistener;

    public void setItemclicklistener(View.OnClickListener itemclicklistener) {
        this.itemclicklistener = itemclicklistener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 groups, positions 0–2 are normal rows and positions from 3 on are not-open rows;
        // a null groups list puts every position in the second section.
        int comSize = groups == null ? 0 : groups.size();
        if (position < comSize) {
            return VIEWTYPE_NORMAL;
        }
        return VIEWTYPE_NOTOPEN;
    }


    @Override
    public int getItemCount() {
        // Null lists count as empty, so with both lists null there are no rows.
        int comSize = groups == null ? 0 : groups.size();
        comSize += (notOpenGroups == null ? 0 : notOpenGroups.size());
        return comSize;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder normalViewHolder = (MyViewHolder) holder;
            final ApproveGroup mycompany = groups.get(position);
            normalViewHolder.name.setText(mycompany.getFullname());

            // Type "team" picks the team placeholder; any other type gets the company one.
            DisplayImageOptions options = mycompany.getType().equals("team") ? options2 : options_company;
            ImageLoader.getInstance().displayImage(mycompany.getAvatar_thumb(), normalViewHolder.avatar, options, null);
            // The header shows on the first row and wherever the type differs from the previous
            // row. For example, types company, company, team show it at rows 0 and 2. This groups
            // cleanly only when equal types are adjacent in groups; otherwise the header repeats
            // at each change.
            boolean isTop = position == 0;
            if (position > 0) {
                ApproveGroup prevGroup = groups.get(position - 1);
                String prevType = prevGroup.getType();
                isTop = !mycompany.getType().equals(prevType);
            }

            if (isTop) {
                normalViewHolder.top.setVisibility(View.VISIBLE);
            } else {
                normalViewHolder.top.setVisibility(View.GONE);
            }

            // childtag shows only when getChild() is 2, and newtag only when getNew_tag() is 1.
            // Both are set explicitly either way because holders are recycled.
            if (mycompany.getChild() == 2) {
                normalViewHolder.childtag.setVisibility(View.VISIBLE);
            } else {
                normalViewHolder.childtag.setVisibility(View.GONE);
            }

            if (mycompany.getNew_tag() == 1) {
                normalViewHolder.newtag.setVisibility(View.VISIBLE);
            } else {
                normalViewHolder.newtag.setVisibility(View.GONE);
            }

            normalViewHolder.item_layout.setOnClickListener(itemclicklistener);
            normalViewHolder.item_layout.setTag(mycompany);
        } else if (holder instanceof NotOpenViewHolder) {
            NotOpenViewHolder notOpenViewHolder = (NotOpenViewHolder) holder;
            int size = groups == null ? 0 : groups.size();
            // Converts the adapter position into a notOpenGroups index: with 3 groups, position 4
            // becomes index 1.
            position -= size;
            final Group group = notOpenGroups.get(position);
            notOpenViewHolder.name.setText(group.getNickname());
            // Here group_type 0 selects the team placeholder and any other value the company one.
            DisplayImageOptions options = group.getGroup_type() == 0 ? options2 : options_company;
            ImageLoader.getInstance().displayImage(group.getgroup_avatar(), notOpenViewHolder.avatar, options, null);
            // Only the first not-open row shows the section header.
            boolean isTop = position == 0;
            if (isTop) {
                notOpenViewHolder.top.setVisibility(View.VISIBLE);
            } else {
                notOpenViewHolder.top.setVisibility(View.GONE);
            }

            // In this section only right_icon is clickable, not the whole row.
            notOpenViewHolder.right_icon.setOnClickListener(itemclicklistener);
            notOpenViewHolder.right_icon.setTag(group);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_NORMAL) {
            return new MyViewHolder(mInflater.inflate(R.layout.listitem_company_childmother, parent, false));
        } else if (viewType == VIEWTYPE_NOTOPEN) {
            return new NotOpenViewHolder(mInflater.inflate(R.layout.listitem_company_approve_notopen, parent, false));
        }
        // Unknown view types yield null; getItemViewType only returns the two codes.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holder for ApproveGroup rows: the section header, avatar, name, and the child and new tags.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        View top;
        View devideline;
        View item_layout;
        ImageView avatar;
        TextView name;
        TextView childtag;
        View newtag;

        public MyViewHolder(View view) {
            super(view);
            top = view.findViewById(R.id.top);
            item_layout = view.findViewById(R.id.item_layout);
            devideline = view.findViewById(R.id.devideline);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            childtag = (TextView) view.findViewById(R.id.childtag);
            newtag = view.findViewById(R.id.newtag);
        }
    }

    /**
     * Holder for notOpenGroups rows; its click target is right_icon rather than item_layout.
     */
    class NotOpenViewHolder extends RecyclerView.ViewHolder {

        View top;
        View devideline;
        View item_layout;
        ImageView avatar;
        TextView name;
        View right_icon;

        public NotOpenViewHolder(View view) {
            super(view);
            top = view.findViewById(R.id.top);
            item_layout = view.findViewById(R.id.item_layout);
            devideline = view.findViewById(R.id.devideline);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            right_icon = view.findViewById(R.id.right_icon);
        }
    }
}
