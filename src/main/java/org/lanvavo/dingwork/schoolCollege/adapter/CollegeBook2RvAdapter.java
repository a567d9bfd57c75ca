/*
 * Binds a RecyclerView of book items from CollegeContentBean entries and reports taps to an
 * OnClickListener supplied by the caller. onCreateViewHolder inflates item_college_book_two_gv and
 * caches its children in a ViewHolder. onBindViewHolder then fills the top line, name, split shop
 * price, market price and logo for the position, and installs a click handler carrying that
 * position and entry. Unlike the grid adapters, this adapter shows every entry with no cap. Logos
 * load through the shared image loader, using options built once in the constructor.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import org.lanvavo.dingwork.schoolCollege.entity.CollegeContentBean;

public class CollegeBook2RvAdapter extends RecyclerView.Adapter<CollegeBook2RvAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so the caller's later changes to the list are read on the next bind or
     * item count.
     */
    private ArrayList<CollegeContentBean> datas;
    private DisplayImageOptions options;
    /**
     * Supplied at construction and called from each item's click handler with the tapped position
     * and entry.
     */
    private OnClickListener onClickListener;

    public CollegeBook2RvAdapter(Context context, ArrayList<CollegeContentBean> datas, OnClickListener onClickListener) {
        this.context = context;
        this.datas = datas;
        this.onClickListener = onClickListener;

        // One options object for all items: RGB_565 halves bitmap memory compared with ARGB_8888,
        // and logos are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aroot, int aviewType) {
        // The inflated view is wrapped in a new holder, which RecyclerView then reuses across
        // positions through onBindViewHolder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_college_book_two_gv, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder arviewHolder, final int position) {
        final CollegeContentBean data = datas.get(position);
        // Here the top line is shown only on the first item and hidden on all others, the reverse
        // of the list adapters.
        arviewHolder.line.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        arviewHolder.bookNewIv.setVisibility(View.VISIBLE);

        arviewHolder.bookNewIv.setVisibility(View.VISIBLE);
        arviewHolder.titleTv.setText(data.getGoods_name());
        // "12.50" is split on an escaped dot, because split takes a regular expression, into "12"
        // and "50", shown as "￥12" and ".50". A price of "12" has no dot, so it shows as "￥12" and
        // the decimal view is hidden.
        if (data.getShop_price().contains(".")) {
            // integer part and decimal part are shown in separate views
            String[] prices = data.getShop_price().split("\\.");
            arviewHolder.discountTv.setText("￥" + prices[0]);
            arviewHolder.discountTv2.setText("." + prices[1]);
            arviewHolder.discountTv2.setVisibility(View.VISIBLE);
        } else {
            arviewHolder.discountTv.setText("￥" + data.getShop_price());
            arviewHolder.discountTv2.setVisibility(View.GONE);
        }
        String price = data.getMarket_price();
        // Only these four exact strings, or an empty or null value, hide the market price; a value
        // such as "30" is shown as "￥30".
        if (TextUtils.isEmpty(price) || TextUtils.equals(price, "0")
                || TextUtils.equals(price, "0.0") || TextUtils.equals(price, "0.00")) {
            arviewHolder.priceTv.setVisibility(View.GONE);
        } else {
            arviewHolder.priceTv.setText("￥" + data.getMarket_price());
            arviewHolder.priceTv.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(data.getLogo_img(),
                arviewHolder.bookIv, options, null);

        // A new listener is attached on every bind and replaces the one from this view's previous
        // binding, so the captured position and data always match what the item shows.
        arviewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemClickListener(position, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items; otherwise every entry is bound.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Caches the item's child views once at creation; the casts must match the widget types in
     * item_college_book_two_gv.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private View line;
        private View line2;
        private ImageView bookNewIv;
        private ImageView bookIv;
        private TextView titleTv;
        private TextView discountTv;
        private TextView discountTv2;
        private TextView priceTv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.line = rootView.findViewById(R.id.line);
            this.line2 = this.rootView.findViewById(R.id.line2);
            this.bookNewIv = (ImageView) this.rootView.findViewById(R.id.college_book_new_iv);
            this.bookIv = (ImageView) this.rootView.findViewById(R.id.college_book_iv);
            this.titleTv = (TextView) this.rootView.findViewById(R.id.college_book_title_tv);
            this.discountTv = (TextView) this.rootView.findViewById(R.id.college_book_discount_tv);
            this.discountTv2 = (TextView) this.rootView.findViewById(R.id.college_book_discount_tv2);
            this.priceTv = (TextView) this.rootView.findViewById(R.id.college_book_price_tv);
            // The flag is set once per holder, and it persists across every entry later bound to
            // this view.
            this.priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Callback for item taps; the adapter passes the bound position and its entry.
     */
    public interface OnClickListener {
        void onItemClickListener(int position, CollegeContentBean data);
    }
}
