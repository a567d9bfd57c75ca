/*
 * Feeds a grid of book tiles from CollegeContentBean entries, showing at most four. getView reuses
 * views through a ViewHolder kept as the view's tag and shows the goods name and logo image. It
 * splits the shop price into an integer view and a decimal view, and shows the market price unless
 * that price is empty or a zero literal. The strike-through on the market price is set once when
 * the holder is built, and every row that reuses the view keeps it.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import org.lanvavo.dingwork.schoolCollege.entity.CollegeContentBean;

import xtom.frame.XtomAdapter;

public class CollegeBook1GvAdapter extends XtomAdapter {
    private Context context;
    /**
     * Held by reference, so later edits to the caller's list are read on the next getCount or
     * getView.
     */
    private ArrayList<CollegeContentBean> datas;
    private DisplayImageOptions options;

    public CollegeBook1GvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;

        // Built once for all tiles: RGB_565 halves bitmap memory against ARGB_8888, and logos are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)

                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list gives no tiles; otherwise the count is capped at four, so 7 entries give 4
        // and 3 give 3.
        if (null == datas)
            return 0;
        else if(datas.size() < 4)
            return datas.size();
        else
            return 4;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_college_book_one_gv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The new badge is made visible on every tile, whatever the entry holds.
        holder.bookNewIv.setVisibility(View.VISIBLE);

        holder.titleTv.setText(data.getGoods_name());
        // "39.90" is split on an escaped dot, because split takes a regular expression in which a
        // bare dot matches any character. It gives "39" and "90", shown as "￥39" and ".90". A
        // price of "39" has no dot, so it shows as "￥39" with the decimal view hidden.
        if (data.getShop_price().contains(".")) {
            // integer part and decimal part are shown in separate views
            String[] prices = data.getShop_price().split("\\.");
            holder.discountTv.setText("￥" + prices[0]);
            holder.discountTv2.setText("." + prices[1]);
            holder.discountTv2.setVisibility(View.VISIBLE);
        } else {
            holder.discountTv.setText("￥" + data.getShop_price());
            holder.discountTv2.setVisibility(View.GONE);
        }
        String price = data.getMarket_price();
        // Only these four exact strings, or an empty or null value, hide the market price. Any
        // other text, such as "25", is shown as "￥25" in the struck-through view.
        if (TextUtils.isEmpty(price) || TextUtils.equals(price, "0")
                || TextUtils.equals(price, "0.0") || TextUtils.equals(price, "0.00")) {
            holder.priceTv.setVisibility(View.GONE);
        } else {
            holder.priceTv.setText("￥" + data.getMarket_price());
            holder.priceTv.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(data.getLogo_img(),
                holder.bookIv, options, null);

        return convertView;
    }

    /**
     * The fields are private, but the enclosing adapter can still read them because the class is
     * nested inside it.
     */
    public static class ViewHolder {
        private View rootView;
        private ImageView bookNewIv;
        private ImageView bookIv;
        private TextView titleTv;
        private TextView discountTv;
        private TextView discountTv2;
        private TextView priceTv;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.bookNewIv = (ImageView) rootView.findViewById(R.id.college_book_new_iv);
            this.bookIv = (ImageView) rootView.findViewById(R.id.college_book_iv);
            this.titleTv = (TextView) rootView.findViewById(R.id.college_book_title_tv);
            this.discountTv = (TextView) rootView.findViewById(R.id.college_book_discount_tv);
            this.discountTv2 = (TextView) rootView.findViewById(R.id.college_book_discount_tv2);
            this.priceTv = (TextView) rootView.findViewById(R.id.college_book_price_tv);
            // Set once per inflated view. Every later bind reuses this holder, so the
            // struck-through style stays on whichever entry the view shows.
            this.priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
