/*
 * Feeds a list of course rows built from CollegeContentBean entries, one row for every entry with
 * no cap. getView inflates item_college_1_n_ver_lv only when no recycled view is offered, keeps
 * the looked-up children in a ViewHolder attached as the view's tag, and then binds the divider,
 * cover, bought label, titledesc text, play count, sname text and up to two tag chips. Covers load
 * asynchronously through the shared image loader, using options built once in the constructor.
 * Every visibility is set on each bind, so a recycled row never keeps state from the entry it
 * showed before.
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

public class College1_nVerLvAdapter extends XtomAdapter {
    Context context;
    /**
     * Holds the caller's list by reference, so changes to it show up the next time getCount or
     * getView runs.
     */
    ArrayList<CollegeContentBean> datas;
    DisplayImageOptions options;

    public College1_nVerLvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;

        // Shared by every row. RGB_565 halves bitmap memory compared with ARGB_8888, and caching
        // in memory and on disk avoids fetching covers again while scrolling.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)

                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; otherwise every entry gets a row.
        if (null == datas)
            return 0;
        else
            return datas.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_college_1_n_ver_lv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first row hides its divider. Later rows must make it visible again, because a
        // recycled view may carry GONE from position 0.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(data.getImg(),
                holder.coursePic, options, null);

        // Only an is_bought value of exactly 1 shows the label, and the else branch clears it on
        // reused views.
        if (1 == data.getIs_bought()) {
            holder.courseLabel.setVisibility(View.VISIBLE);
        } else {
            holder.courseLabel.setVisibility(View.GONE);
        }

        holder.courseTitle.setText(data.getTitledesc());
        // String concatenation turns the play count into text before it reaches setText.
        holder.courseListenNum.setText("" + data.getPlay_num());
        // The sname value is wrapped in 《》 marks, so ABC is shown as 《ABC》.
        holder.courseTypeName.setText("《" + data.getSname() + "》");
        // The chips follow the tag count. With 0 tags both chips are hidden. With 1 tag the first
        // chip is shown and the second hidden. With 2 or more tags the first two are shown and the
        // rest ignored, so [a, b, c] shows a and b.
        if(data.getTags().size() == 0){
            holder.courseType1.setVisibility(View.GONE);
            holder.courseType2.setVisibility(View.GONE);
        } else if(data.getTags().size() >= 1){
            holder.courseType1.setVisibility(View.VISIBLE);
            holder.courseType1.setText(data.getTags().get(0));
            if(data.getTags().size() >= 2){
                holder.courseType2.setVisibility(View.VISIBLE);
                holder.courseType2.setText(data.getTags().get(1));
            }
            else{
                holder.courseType2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views once per inflation; the casts must match the widget types
     * declared in item_college_1_n_ver_lv.
     */
    public static class ViewHolder {
        public View rootView;
        public View line;
        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseType1;
        public TextView courseType2;
        public TextView courseTitle;
        public TextView courseListenNum;
        public TextView courseTypeName;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            this.line = rootView.findViewById(R.id.line);
            this.coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            this.courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            this.courseType1 = (TextView) rootView.findViewById(R.id.courseType1);
            this.courseType2 = (TextView) rootView.findViewById(R.id.courseType2);
            this.courseTitle= (TextView) rootView.findViewById(R.id.courseTitle);
            this.courseListenNum = (TextView) rootView.findViewById(R.id.courseListenNum);
            this.courseTypeName = (TextView) rootView.findViewById(R.id.courseTypeName);
        }
    }
}
