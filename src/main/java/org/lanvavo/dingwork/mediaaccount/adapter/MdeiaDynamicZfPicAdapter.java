/*
 * Shows up to nine image URLs as equal-height cells sized from the screen width, loading each one
 * with Glide. The screen width is read once in the constructor, and setDatas swaps in a new list
 * and redraws every cell.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.UIUtils;

public class MdeiaDynamicZfPicAdapter extends RecyclerView.Adapter {
    Context context;
    List<String> datas;

    int widthPixels;


    public MdeiaDynamicZfPicAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
        // Display width in pixels at construction; every cell's height is derived from it.
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;


    }


    public void setDatas(List<String> datas, boolean isLoadMore) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media_dynamic_zf_pic, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {

        if (holder_ instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) holder_;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageIv.getLayoutParams();
            // Cell height is the screen width minus 36dp, divided by three. For example, on a
            // 1080px-wide screen where 36dp is 108px, (1080 - 108) / 3 = 324px.
            layoutParams.height = (widthPixels - UIUtils.dip2Px(36)) / 3;
            // Every third position starting at 0 (0, 3, 6) gets no left margin; the others are
            // spaced 4dp from the previous item.
            if (position % 3 == 0) {
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = UIUtils.dip2Px(4);
            }
            holder.imageIv.setLayoutParams(layoutParams);

            // Loads through the application context rather than the view's own context.
            GlideApp.with(DingdingApplication.getmAppContext())
                    .load(datas.get(position))
                    .into(holder.imageIv);

        }


    }


    @Override
    public int getItemCount() {
        // A null list shows no cells.
        if (datas == null) {
            return 0;
        }
        // Caps the count at nine, so with 12 URLs only the first nine are bound.
        if (datas.size() > 9) {
            return 9;
        }
        return datas.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView imageIv;


        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.imageIv = (ImageView) rootView.findViewById(R.id.imageIv);
        }
    }


    OnClickItemListener onClickItemListener;

    public interface OnClickItemListener {

    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
}
