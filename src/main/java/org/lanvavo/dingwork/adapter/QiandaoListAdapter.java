package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.LocationActivity;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * Context must be a BaseCompatActivity, since the constructor casts it and the picture click calls
 * its OSS and viewer methods.
 */
public class QiandaoListAdapter extends XtomAdapter {
    private ArrayList<QianDao> qianList;

    DisplayImageOptions options;
    /**
     * Scratch list reused on every bind to index the current row's four thumbnail slots; it is
     * refilled and cleared within setDataText.
     */
    ArrayList<ImageView> qdpics = new ArrayList<ImageView>();
    ArrayList<UpImages> upImages = new ArrayList<UpImages>();

    private BaseCompatActivity mActivity;
    private XtomListView mListView;

    private int qd_list_pic_jg;//签到列表的照片间隔，
    private int qd_list_pic_size;//签到列表的照片大小
    private int qd_list_pic_left;//签到列表的照片左边距

    public QiandaoListAdapter(Context context, ArrayList<QianDao> qianList, XtomListView listView) {
        super(context);
        this.qianList = qianList;
        mActivity = (BaseCompatActivity) context;
        mListView = listView;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)

                .displayer(new RoundedBitmapDisplayer(6))
                .build(); // 构建完成

        // getDimension returns pixels as a float, rounded here to whole pixels.
        qd_list_pic_jg = Math.round(context.getResources()
                .getDimension(R.dimen.qd_list_pic_jg));
        qd_list_pic_size = Math.round(context.getResources()
                .getDimension(R.dimen.qd_list_pic_size));

        // Fixed 15dp left margin converted to pixels.
        qd_list_pic_left = BaseUtil.dip2px(context, 15);
    }

    /**
     * Only swaps the reference; the list view is not refreshed by this method.
     */
    public void setList(ArrayList<QianDao> qianList) {
        this.qianList = qianList;
    }

    @Override
    public int getCount() {

        // A null list is treated as empty.
        return qianList == null ? 0 : qianList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reused rows already carry their ViewHolder, so only new rows are inflated.
        if (convertView == null) {
            convertView = get();
        }

        QianDao q = qianList.get(position);
        setData_2(convertView, q, position);

        // The record is set as the plain tag because locclicklistener reads it back with getTag().
        convertView.setTag(q);
        return convertView;
    }

    private View get() {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_qiandao, null);
        ViewHolder holder = new ViewHolder();

        findViewText2(holder, v);

        v.setTag(R.id.TAG, holder);
        return v;
    }

    /**
     * Also sets the row click listener on every bind, so a reused row opens the location of its
     * current record.
     */
    private void setData_2(View v, QianDao q, int position) {
        ViewHolder holder = (ViewHolder) v.getTag(R.id.TAG);

        setDataText(holder, q, position);
        v.setTag(R.id.index, position);

        v.setOnClickListener(locclicklistener);
    }

    //设置文字
    private void setDataText(ViewHolder holder, QianDao q, int position) {
        QianDao qtop = null;
        // The first row has no previous record, so it always shows the day header.
        if (position > 0)
            qtop = qianList.get(position - 1);

        boolean ifsamedaytop = false;
        // Rows whose create_time matches the previous row's in its first ten characters (the day
        // part) share one header and show only a divider.
        if (qtop != null && BaseUtil.equal_str(q.create_time, qtop.create_time, 10)) {
            ifsamedaytop = true;
        }
        if (ifsamedaytop) {
            holder.topview.setVisibility(View.GONE);
            holder.fengexian.setVisibility(View.VISIBLE);

        } else {
            holder.topview.setVisibility(View.VISIBLE);
            holder.fengexian.setVisibility(View.GONE);

            // create_time must be at least 16 characters: the first ten are shown as the day and
            // characters 11 to 15 as the time.
            holder.daytxt.setText(q.create_time.subSequence(0, 10));
        }


        holder.timetxt.setText(q.create_time.subSequence(11, 16));

        // Falls back to the address when location is empty or holds the "暂无位置" placeholder.
        if (isNull(q.location) || "暂无位置".equals(q.location))
            holder.locationtxt.setText(q.address);
        else
            holder.locationtxt.setText(q.location);
        //设置下划线
        holder.locationtxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags replaces all paint flags with just the underline, so anti-aliasing has to be
        // switched back on afterwards.
        holder.locationtxt.getPaint().setAntiAlias(true);

        // The bottom spacer appears only under the last row.
        if (position == qianList.size() - 1)
            holder.bottomview.setVisibility(View.VISIBLE);
        else
            holder.bottomview.setVisibility(View.GONE);

        holder.remarktxt.setText(q.remark);

        qdpics.clear();
        qdpics.add(holder.qdpic0);
        qdpics.add(holder.qdpic1);
        qdpics.add(holder.qdpic2);
        qdpics.add(holder.qdpic3);
        upImages.clear();

        // Thumbnail and full-size URLs are parallel '|'-separated lists (the pipe is escaped
        // because split takes a regex). The thumbnail list may hold at most four entries, one per
        // slot, and image_str needs at least as many entries or indexing throws.
        if ((q.image_str != null) && (!q.image_str.equals(""))) {
            holder.qdpiclayout.setVisibility(View.VISIBLE);
            String[] urls = q.image_thumb_str.split("\\|");
            String[] bigurls = q.image_str.split("\\|");

            for (int i = 0; i < urls.length; i++) {
                upImages.add(new UpImages(urls[i], bigurls[i], "", ""));

                final ImageView pic_iv = qdpics.get(i);

                pic_iv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(urls[i], pic_iv, options,
                        null);
            }

            // Unused slots become INVISIBLE, not GONE, so the filled slots keep their positions;
            // with two URLs, slots 2 and 3 are hidden.
            for (int i = urls.length; i < 4; i++) {
                qdpics.get(i).setVisibility(View.INVISIBLE);
            }

        } else {
            holder.qdpiclayout.setVisibility(View.GONE);//没有照片时隐藏照片区域
        }

        // All four slots get listeners and tags even when hidden; each tag holds the record and
        // the slot index the viewer opens at.
        holder.qdpic0.setTag(R.id.type, q);
        holder.qdpic0.setTag(R.id.index, 0);
        holder.qdpic0.setOnClickListener(picclicklistener);

        holder.qdpic1.setTag(R.id.type, q);
        holder.qdpic1.setTag(R.id.index, 1);
        holder.qdpic1.setOnClickListener(picclicklistener);

        holder.qdpic2.setTag(R.id.type, q);
        holder.qdpic2.setTag(R.id.index, 2);
        holder.qdpic2.setOnClickListener(picclicklistener);

        holder.qdpic3.setTag(R.id.type, q);
        holder.qdpic3.setTag(R.id.index, 3);
        holder.qdpic3.setOnClickListener(picclicklistener);
        qdpics.clear();
    }

    private View.OnClickListener locclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The record comes from the tag set in getView.
            QianDao q = (QianDao) v.getTag();

            Intent intent = new Intent(mContext, LocationActivity.class);
            double lat = 0;
            double lng = 0;
            String latstr = q.lat;
            String lngstr = q.lng;
            // If either coordinate fails to parse, the click is ignored and nothing is started.
            try {
                lat = Double.parseDouble(latstr);
                lng = Double.parseDouble(lngstr);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("location", q.location);
                intent.putExtra("qiandao_loc", true);
                mActivity.startActivity(intent);
            } catch (NumberFormatException e) {
                return;
            }

        }
    };

    private View.OnClickListener picclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Rect frame = new Rect();
            v.getGlobalVisibleRect(frame);
            QianDao q = (QianDao) v.getTag(R.id.type);

            // Rebuilds the URL pairs from the tagged record, not from the shared upImages list,
            // which belongs to whichever row was bound last.
            String[] urls = q.image_thumb_str.split("\\|");
            String[] bigurls = q.image_str.split("\\|");

            List<UpImages> uis = new ArrayList<UpImages>();
            for (int i = 0; i < urls.length; i++) {
                uis.add(new UpImages(urls[i], bigurls[i], "", ""));
            }
            int index = (Integer) v.getTag(R.id.index);

            ArrayList<ImageInfos> bigImageInfolist = new ArrayList<>();
            if (uis.size() > 0) {
                for (int i = 0; i < uis.size(); i++) {
                    UpImages uis_index = uis.get(i);
                    String imgurl_index = uis_index.getimgurl();
                    String imgurlbig_index = uis_index.getimgurlbig();
                    //本地文件补上file://前缀
                    if (!mActivity.isUploadedOssFile(imgurl_index) && !imgurl_index.startsWith("file") && !imgurl_index.startsWith("http:") && !imgurl_index.startsWith("https:"))
                        imgurl_index = "file://" + imgurl_index;
                    if (!mActivity.isUploadedOssFile(imgurlbig_index) && !imgurlbig_index.startsWith("file") && !imgurlbig_index.startsWith("http:") && !imgurlbig_index.startsWith("https:"))
                        imgurlbig_index = "file://" + imgurlbig_index;

                    int thum_pic_width = qd_list_pic_size;
                    int paddingLeft = qd_list_pic_left + index * (qd_list_pic_jg + qd_list_pic_size);
                    int paddingTop = frame.top - (qd_list_pic_size - qd_list_pic_size / 2) / 2;

                    int paddingBottom = frame.bottom;

                    // ImageInfos takes the full-size URL first and the thumbnail second.
                    bigImageInfolist.add(new ImageInfos(imgurlbig_index, imgurl_index));
                }
                // The viewer is only started when the record yielded at least one URL pair.
                mActivity.startToShowPicAnimationActivity(index, bigImageInfolist, true);
            }
        }
    };

    /**
     * Returns the shared scratch list, which setDataText leaves cleared after each bind.
     */
    public ArrayList<ImageView> getAllView(ViewHolder holder) {
        return qdpics;
    }

    //用于签到列表
    private void findViewText2(ViewHolder holder, View v) {
        holder.daytxt = (TextView) v.findViewById(R.id.daytxt);
        holder.timetxt = (TextView) v.findViewById(R.id.timetxt);
        holder.locationtxt = (TextView) v.findViewById(R.id.locationtxt);
        holder.fengexian = (ImageView) v.findViewById(R.id.fengexian);
        holder.topview = v.findViewById(R.id.topview);
        holder.bottomview = v.findViewById(R.id.bottomview);
        holder.remarktxt = (TextView) v.findViewById(R.id.remarktxt);

        holder.qdpiclayout = (LinearLayout) v.findViewById(R.id.qdpiclayout);
        holder.qdpic0 = (ImageView) v.findViewById(R.id.qdpic0);
        holder.qdpic1 = (ImageView) v.findViewById(R.id.qdpic1);
        holder.qdpic2 = (ImageView) v.findViewById(R.id.qdpic2);
        holder.qdpic3 = (ImageView) v.findViewById(R.id.qdpic3);
    }

    private static class ViewHolder {

        TextView daytxt;
        TextView timetxt;
        TextView locationtxt;
        ImageView fengexian;
        View topview;
        View bottomview;
        TextView remarktxt;
        LinearLayout qdpiclayout;
        ImageView qdpic0;
        ImageView qdpic1;
        ImageView qdpic2;
        ImageView qdpic3;
    }

}
