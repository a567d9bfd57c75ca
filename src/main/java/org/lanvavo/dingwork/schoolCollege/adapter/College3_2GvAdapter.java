/*
 * Feeds a grid of course tiles from CollegeContentBean entries, showing at most six. getView
 * reuses recycled views through a ViewHolder kept as the view's tag, sets the titledesc text and
 * the cover image, and toggles two badges. The bought badge follows an integer flag and the ebook
 * badge follows a string flag. The cover goes through the shared image loader with options built
 * once in the constructor.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingwork.schoolCollege.view.RoundImageView;

import xtom.frame.XtomAdapter;

public class College3_2GvAdapter extends XtomAdapter {
    Context context;
    /**
     * Kept by reference from the caller, so changes to the list are read on the next getCount or
     * getView.
     */
    ArrayList<CollegeContentBean> datas;
    DisplayImageOptions options;

    public College3_2GvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;

        // One options object serves every tile: RGB_565 bitmaps use half the memory of ARGB_8888,
        // and covers are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)

                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list gives no tiles; otherwise the count is capped at six, so 8 entries give 6
        // and 2 give 2.
        if (null == datas)
            return 0;
        else if(datas.size() < 6)
            return datas.size();
        else
            return 6;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CollegeContentBean data = datas.get(position);
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_college_gv_3_2, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shows titledesc rather than title.
        holder.collegeTitle.setText(data.getTitledesc());

        ImageLoader.getInstance().displayImage(data.getImg(),
                holder.collegePic, options, null);

        // An is_bought value of exactly 1 shows the bought badge, and the else branch hides a
        // badge left over on a recycled tile.
        if(1 == data.getIs_bought()){
            holder.collegeLabel.setVisibility(View.VISIBLE);
        } else{
            holder.collegeLabel.setVisibility(View.GONE);
        }

        // Here the flag is compared as the string "1", unlike the integer is_bought check.
        // "1".equals returns false for null, so a missing value hides the ebook badge.
        if("1".equals(data.getIs_ebook())){
            holder.collegeEbookLabel.setVisibility(View.VISIBLE);
        } else{
            holder.collegeEbookLabel.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the tile's child views once per inflation so that later binds skip findViewById.
     */
    public static class ViewHolder {
        public View rootView;
        public RoundImageView collegePic;
        public ImageView collegeLabel;
        public ImageView collegeEbookLabel;
        public TextView collegeTitle;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.collegePic = (RoundImageView) rootView.findViewById(R.id.collegePic);
            this.collegeLabel = (ImageView) rootView.findViewById(R.id.collegeLabel);
            this.collegeEbookLabel = (ImageView) rootView.findViewById(R.id.collegeEbookLabel);
            this.collegeTitle = (TextView) rootView.findViewById(R.id.collegeTitle);
        }
    }
}
