/*
 * Shows up to nine image URLs or paths in a RecyclerView and loads each with Glide into a rounded
 * image view. The isDynamic flag, set in the constructor or in setDatas, picks the cell height at
 * bind time. It is either a third of the screen width less a margin, or a fixed 77 dp.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.RoundImageView;

public class DynamicPicAdapter extends RecyclerView.Adapter {

    Context context;
    List<String> datas;
    OnClickItemListener onClickItemListener;
    /**
     * Read once in the constructor from the context's display metrics, so it keeps the screen
     * width from when the adapter was built.
     */
    int widthPixels;
    boolean isDynamic = false;


    public DynamicPicAdapter(Context context, List<String> datas, boolean isDynamic) {
        this.context = context;
        this.datas = datas;
        this.isDynamic = isDynamic;
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setDatas(List<String> datas, boolean isDynamic) {
        this.datas = datas;
        this.isDynamic = isDynamic;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {
        if (baseHolder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) baseHolder;
            if (isDynamic) {
                // Three images per row, sized from the screen width
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.imageIv.getLayoutParams();
                // Example: if dip2Px(36) gave 108 on a 1080-pixel-wide screen, each cell is (1080
                // - 108) / 3 = 324 pixels tall. Only the height is set here; the width comes from
                // the layout.
                params.height = (widthPixels - UIUtils.dip2Px(36)) / 3;
                viewHolder.imageIv.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.imageIv.getLayoutParams();
                params.height = UIUtils.dip2Px(77);
                viewHolder.imageIv.setLayoutParams(params);
            }

            // Glide is given the application context rather than the adapter's context.
            // datas.get(position) stays in range because getItemCount never goes above the list
            // size.
            GlideApp.with(DingdingApplication.getmAppContext()).load(datas.get(position)).into(viewHolder.imageIv);
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        if (datas == null) {
            return 0;
        } else if (datas.size() > 9) {
            return 9;
        } else {
            return datas.size();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public RoundImageView imageIv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            imageIv =  rootView.findViewById(R.id.imageIv);
        }
    }

    public interface OnClickItemListener {

    }

}
