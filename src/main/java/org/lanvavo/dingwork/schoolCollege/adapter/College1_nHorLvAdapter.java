/*
 * Feeds a row widget with course cards built from a list of CollegeContentBean entries, showing at
 * most the first six. getCount caps the size. getView inflates item_college_1_n_hor_lv only when
 * no recycled view is offered, stores the looked-up children in a ViewHolder kept as the view's
 * tag, and then fills the divider, title, cover image, bought label, price and count text for the
 * position. Covers load asynchronously through the shared Universal Image Loader instance, using
 * options built once in the constructor.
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
import org.lanvavo.dingwork.schoolCollege.util.UIUtil;
import org.lanvavo.dingwork.schoolCollege.view.RoundImageView;

import xtom.frame.XtomAdapter;

public class College1_nHorLvAdapter extends XtomAdapter {
    Context context;
    /**
     * Holds the caller's list by reference rather than a copy, so later changes to that list are
     * seen the next time getCount or getView runs.
     */
    ArrayList<CollegeContentBean> datas;
    /**
     * Built once and reused for every row. RGB_565 uses two bytes per pixel instead of the four of
     * ARGB_8888 and drops alpha, and covers are cached in memory and on disk so scrolling back
     * does not fetch them again.
     */
    DisplayImageOptions options;

    public College1_nHorLvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;

        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)

                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list yields no cards; otherwise the count is capped at six, so 10 entries give 6
        // and 4 entries give 4.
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
        // Positions run from 0 to getCount minus one, so list entries past the sixth are never
        // read.
        CollegeContentBean data = datas.get(position);
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_college_1_n_hor_lv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may still carry GONE from position 0, so both branches set the divider;
        // only the first card hides it.
        if(position == 0){
            holder.line.setVisibility(View.GONE);
        } else{
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.courseTitle.setText(data.getTitle());

        ImageLoader.getInstance().displayImage(data.getImg(),
                holder.coursePic, options, null);

        // Only an is_bought value of exactly 1 shows the label, and the GONE branch clears a label
        // left visible by the row that last used this view.
        if(1 == data.getIs_bought()){
            holder.courseLabel.setVisibility(View.VISIBLE);
        } else{
            holder.courseLabel.setVisibility(View.GONE);
        }

        // A keytype of "2" appends "/年" to the price and labels the count "人订阅"; any other value,
        // null included since "2".equals returns false, shows the plain price and labels the count
        // "人购买".
        if ("2".equals(data.getKeytype())) {
            holder.coursePrice.setText("¥" + UIUtil.getPriceNo0(data.getPrice()) + "/年");
            holder.courseSubscribe.setText(data.getCount() + "人订阅");
        } else {
            holder.coursePrice.setText("¥" + UIUtil.getPriceNo0(data.getPrice()));
            holder.courseSubscribe.setText(data.getCount() + "人购买");
        }

        return convertView;
    }

    /**
     * Caches the child views once at inflation so that getView skips findViewById on later binds
     * of the same view.
     */
    public static class ViewHolder {
        public View rootView;
        public View line;
        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseTitle;
        public TextView courseSubscribe;
        public TextView coursePrice;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.line = rootView.findViewById(R.id.line);
            this.coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            this.courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            this.courseTitle= (TextView) rootView.findViewById(R.id.courseTitle);
            this.courseSubscribe = (TextView) rootView.findViewById(R.id.courseSubscribe);
            this.coursePrice = (TextView) rootView.findViewById(R.id.coursePrice);
        }
    }
}
