/*
 * Shows a list of WorkFolw entries in a RecyclerView, followed by one footer row. getItemCount
 * reports the list size plus one, and getItemViewType marks the index equal to the size as the
 * footer. onCreateViewHolder inflates a matching layout for each type. onBindViewHolder fills only
 * normal rows, setting status text, an overlay for non-admin entries, the title, the full name and
 * an icon, and it wires the row click to the listener given through setOnClickItemListener.
 * setDatas swaps the list and redraws every row.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.WorkFolw;
import org.lanvavo.dingwork.view.RoundImageView;

public class ManageSettingAdapter extends RecyclerView.Adapter {
    /**
     * Shared image options for every icon load, caching both in memory and on disk.
     */
    private DisplayImageOptions options2;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FOOTER = 1;

    /**
     * The list is held by reference and replaced by the constructor and setDatas. Row indexes 0 to
     * size-1 map to it directly because the footer comes after them.
     */
    ArrayList<WorkFolw> datas = new ArrayList<WorkFolw>();
    Context mContext;

    public ManageSettingAdapter(Context mContext,ArrayList<WorkFolw> datas){
        this.mContext = mContext;
        this.datas = datas;

        options2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * A null list is ignored, which keeps the current rows and skips the redraw.
     */
    public void setDatas(ArrayList<WorkFolw> datas){
        if(datas != null){
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the two declared view types are handled. The footer holder is an anonymous
        // ViewHolder with no bound fields, which is why onBindViewHolder skips it through its
        // instanceof check.
        switch (viewType){
            case TYPE_NORMAL:
                View normlaView = LayoutInflater.from(mContext).inflate(R.layout.item_manage_setting, parent, false);
                return new ManageSettingHolder(normlaView);
            case TYPE_FOOTER:
                View footerV = LayoutInflater.from(mContext).inflate(R.layout.item_manage_setting_footer, parent, false);
                return new RecyclerView.ViewHolder(footerV) {};
        }
        return null;
    }

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    OnClickItemListener onClickItemListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof ManageSettingHolder){
            ManageSettingHolder manageSettingHolder = (ManageSettingHolder) holder;
            final WorkFolw workFolw = datas.get(position);
            // The divider is hidden on the first row so the list does not start with a line.
            if(position == 0){
                manageSettingHolder.line.setVisibility(View.GONE);
            }else{
                manageSettingHolder.line.setVisibility(View.VISIBLE);
            }

            // Status is compared as a string. Only "0" gets the first label; any other value,
            // including null, gets the second.
            if("0".equals(workFolw.getStatus())){
                manageSettingHolder.statusTv.setText("生效中");
            }else{
                manageSettingHolder.statusTv.setText("已停用");
            }

            // The white overlay covers rows whose is_admin is not 1, so every non-admin row is
            // drawn shaded.
            if(workFolw.getIs_admin() == 1){
                manageSettingHolder.whiteShadeView.setVisibility(View.GONE);
            }else{
                manageSettingHolder.whiteShadeView.setVisibility(View.VISIBLE);
            }

            manageSettingHolder.titleTv.setText(workFolw.getTitle());
            manageSettingHolder.groupTv.setText(workFolw.getFullname());
            // An empty or null icon falls back to a bundled drawable. A value beginning with
            // "http" is loaded as it is. Anything else is treated as a relative path and appended
            // to a fixed host prefix, so "a/b.png" becomes that prefix followed by "a/b.png".
            if (TextUtils.isEmpty(workFolw.getIcon())){
                manageSettingHolder.groupIv.setImageResource(R.drawable.app_approve_ty_new);
            }else if (workFolw.getIcon().startsWith("http")){
                ImageLoader.getInstance().displayImage(workFolw.getIcon(), manageSettingHolder.groupIv, options2);
            }else {
                String url = "https://images.example/" + workFolw.getIcon();
                ImageLoader.getInstance().displayImage(url, manageSettingHolder.groupIv, options2);
            }

            // The listener field is read at click time, so a listener set after binding still
            // receives clicks. The position passed is the one captured when the row was bound.
            manageSettingHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onClickItemListener != null){
                        onClickItemListener.clickItemListener(position,workFolw);
                    }
                }
            });
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener){
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemViewType(int position) {
        // With a list of 3, positions 0 to 2 are normal and position 3 is the footer. A null list
        // makes position 0 the footer.
        if(datas == null || position == datas.size()){
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The count is at least 1, so the footer shows even with no data.
        return datas == null ? 1 : (datas.size() + 1);
    }

    public interface OnClickItemListener{
        void clickItemListener(int position,WorkFolw workFolw);
    }

    /**
     * Holds the row views found once when the row is created. arrow is looked up here but is not
     * set during binding.
     */
    public static class ManageSettingHolder extends RecyclerView.ViewHolder{

        public View rootView;
        public View line;
        public RoundImageView groupIv;
        public TextView titleTv;
        public TextView groupTv;
        public TextView statusTv;
        public ImageView arrow;
        public View whiteShadeView;

        public ManageSettingHolder(View view) {
            super(view);
            rootView = view;
            line = view.findViewById(R.id.line);
            groupIv = (RoundImageView) view.findViewById(R.id.groupIv);
            arrow = (ImageView) view.findViewById(R.id.arrow);
            statusTv = (TextView) view.findViewById(R.id.statusTv);
            titleTv = (TextView) view.findViewById(R.id.titleTv);
            groupTv = (TextView) view.findViewById(R.id.groupTv);
            whiteShadeView = (View) view.findViewById(R.id.whiteShadeView);
        }
    }
}
