/*
 * Lists departments in a RecyclerView beneath a fixed header row inflated from sort_top. Adapter
 * position 0 is always the header, so any position p of 1 or more binds groupList.get(p - 1), and
 * getItemCount is the department count plus one. The count is cached in groupsize by setgroupList,
 * so that method must be called again whenever the list is replaced or resized. It must be
 * followed by a notify call, since nothing here refreshes the view. Each department row shows its
 * nickname, a colored circle chosen by the last digit of its group id with the last two characters
 * of the nickname on it, and an end marker on the final row.
 */
package org.lanvavo.dingwork.adapter;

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

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;

/**
 * 部门列表的适配器，第一项为顶部视图
 */
public class DepartmentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<Group> groupList;
    private BaseFragment fragment;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Cached list size, read by getItemCount and by the last-row check; it does not follow later
     * changes made to the list itself.
     */
    private int groupsize = 0;
    /**
     * The header uses type 0 and department rows use type 1.
     */
    private final static int VIEWTYPE_Head = 0, VIEWTYPE_1 = 1;

    private View.OnClickListener grouphomeclicklistener;

    public DepartmentRecyclerAdapter(Context context, ArrayList<Group> groupList) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setgroupList(groupList);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * Replaces the list and recomputes groupsize, counting a null list as zero; it does not notify
     * the RecyclerView.
     */
    public void setgroupList(ArrayList<Group> mlist) {
        this.groupList = mlist;
        if (groupList != null) {
            groupsize = groupList.size();
        } else {
            groupsize = 0;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        // Any other view type yields null, but getItemViewType only ever returns these two.
        if (viewType == VIEWTYPE_Head) {
            View convertView = mInflater.inflate(R.layout.sort_top, parent, false);
            result = new ViewHolder0(convertView);
        } else if (viewType == VIEWTYPE_1) {
            View convertView = mInflater.inflate(R.layout.listitem_department, parent, false);
            result = new ViewHolder1(convertView);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder binds nothing. Department rows subtract one to skip the header, so
        // position 1 shows the first group.
        if (holder instanceof ViewHolder1) {
            setData_1((ViewHolder1) holder, groupList.get(position - 1), position);
        }
    }

    private void setData_1(ViewHolder1 v, Group mGroup, int position) {

        v.topline.setVisibility(View.GONE);
        v.name.setText(mGroup.getNickname());
        // With 3 groups the rows sit at positions 1 to 3, so position 3 equals groupsize. That row
        // is drawn as the last one, with lastimg and bottomview instead of the divider.
        if (position == groupsize) {
            v.lastimg.setVisibility(View.VISIBLE);
            v.lineimg.setVisibility(View.GONE);
            v.bottomview.setVisibility(View.VISIBLE);
        } else {
            v.lastimg.setVisibility(View.GONE);
            v.lineimg.setVisibility(View.VISIBLE);
            v.bottomview.setVisibility(View.GONE);
        }

        v.arrow_next.setImageResource(R.drawable.depart_sort);

        String did = mGroup.getGroup_id();
        // The group id's last character must be a digit. An id ending in 4 picks bg_oval_4, and a
        // non-digit ending makes parseInt throw NumberFormatException.
        int lastid = Integer.parseInt(did.substring(did.length() - 1));
        switch (lastid) {
            case 0:
                v.color_img.setImageResource(R.drawable.bg_oval_0);
                break;
            case 1:
                v.color_img.setImageResource(R.drawable.bg_oval_1);
                break;
            case 2:
                v.color_img.setImageResource(R.drawable.bg_oval_2);
                break;
            case 3:
                v.color_img.setImageResource(R.drawable.bg_oval_3);
                break;
            case 4:
                v.color_img.setImageResource(R.drawable.bg_oval_4);
                break;
            case 5:
                v.color_img.setImageResource(R.drawable.bg_oval_5);
                break;
            case 6:
                v.color_img.setImageResource(R.drawable.bg_oval_6);
                break;
            case 7:
                v.color_img.setImageResource(R.drawable.bg_oval_7);
                break;
            case 8:
                v.color_img.setImageResource(R.drawable.bg_oval_8);
                break;
            case 9:
                v.color_img.setImageResource(R.drawable.bg_oval_9);
                break;
        }

        String avatar_nameto = mGroup.getNickname();
        // Keeps the last two characters: a five-character nickname shows only its fourth and fifth
        // characters, and shorter names are shown whole.
        int lastname = avatar_nameto.length();
        if (lastname > 2) {
            avatar_nameto = avatar_nameto.substring(lastname - 2);
        }
        v.avatar_name.setText(avatar_nameto);

    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so a null or empty list still shows the header alone.
        return groupsize + 1;
    }

    protected boolean isNull(String str) {
        return null == str || "".equals(str);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a department row.
        if (position == 0) {
            return VIEWTYPE_Head;
        } else {
            return VIEWTYPE_1;
        }
    }

    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView topline;
        TextView name;
        public ImageView lineimg, lastimg;
        public View bottomview;
        ImageView sel_img, arrow_next;// 是否被选中; 是否访问组织架构的下级;

        // 当没有设置头像时，看是否需要显示
        ImageView color_img;// 彩色头像
        TextView avatar_name;// 彩色头像默认显示的名字

        /**
         * Looks up every child view once, when the holder is created; each later bind reuses these
         * references.
         */
        public ViewHolder1(View v) {
            super(v);
            topline = (ImageView) v.findViewById(R.id.topline);
            avatar_name = (TextView) v.findViewById(R.id.avatar_name);
            color_img = (ImageView) v.findViewById(R.id.color_img);
            name = (TextView) v.findViewById(R.id.list_member_name);
            arrow_next = (ImageView) v.findViewById(R.id.arrow_next);
            sel_img = (ImageView) v.findViewById(R.id.sel_img);
            lineimg = (ImageView) v.findViewById(R.id.lineimg);
            lastimg = (ImageView) v.findViewById(R.id.lastimg);
            bottomview = (View) v.findViewById(R.id.bottomview);
        }
    }

    // 顶部视图
    private static class ViewHolder0 extends RecyclerView.ViewHolder {
        /**
         * The header row has no views to bind.
         */
        public ViewHolder0(View v) {
            super(v);
        }
    }


}
