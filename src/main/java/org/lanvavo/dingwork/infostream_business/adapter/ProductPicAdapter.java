/*
 * Feeds a grid of picked photos plus an add tile, using two view types. While there are fewer than
 * three images, the grid shows every image followed by one add tile at the end. At three or more
 * it shows exactly three image cells and no add tile. Image cells load their path with Glide and
 * report delete clicks with that path, and the add tile reports its clicks. Both go to the
 * listener from setOnClickItemSomeListener, which is read at click time.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.RoundImageView;

import xtom.frame.XtomAdapter;

public class ProductPicAdapter extends XtomAdapter {

    OnClickItemSomeListener onClickItemSomeListener;

    private static final int TYPE_ADD = 0;
    private static final int TYPE_IMAGE = 1;

    /**
     * May be null, which counts as empty, so the grid shows only the add tile.
     */
    private ArrayList<String> images;

    public ProductPicAdapter(Context context, ArrayList<String> images) {
        super(context);
        this.images = images;
    }

    @Override
    public int getCount() {
        int size = images == null ? 0 : images.size();
        // For example, 0 images give 1 cell (add only), 2 give 3 cells (two photos plus add), and
        // 5 give 3 cells (photos only).
        if (size < 3) {
            return size + 1;
        } else {
            return 3;
        }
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
    public int getViewTypeCount() {
        // Two types make the framework pass back only recycled views of the same layout, so the
        // holder read from the tag matches the layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int size = images == null ? 0 : images.size();
        int count = getCount();
        // The add tile is the last cell only while there are fewer than three images. For example,
        // 2 images give a count of 3, so position 2 is the add tile.
        if (size < 3 && position == count - 1) {
            return TYPE_ADD;
        }
        return TYPE_IMAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        int viewType = getItemViewType(position);

        if (convertView == null) {
            switch (viewType) {
                case TYPE_ADD:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_griditem_product_add, null);
                    viewHolder = new ViewHolder();
                    // findView looks up all three fields in either layout. Ids not found in this
                    // layout are left null by findViewById, so each bind method touches only the
                    // fields of its own layout.
                    findView(convertView, viewHolder);
                    convertView.setTag(R.id.TAG, viewHolder);
                    break;

                case TYPE_IMAGE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_griditem_product, null);
                    viewHolder = new ViewHolder();
                    findView(convertView, viewHolder);
                    convertView.setTag(R.id.TAG, viewHolder);
                    break;
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.TAG);
        }

        // Runs for both new and recycled views, so every cell is rebound with its current
        // position.
        switch (viewType) {
            case TYPE_IMAGE:
                setDataImage(position, viewHolder);
                break;

            case TYPE_ADD:
                setDataAdd(position, viewHolder);
                break;
        }

        return convertView;
    }

    private void setDataAdd(final int position, ViewHolder viewHolder) {

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (onClickItemSomeListener!=null){
                        onClickItemSomeListener.clickAddPhotoListener();
                    }
            }
        });
    }

    private void setDataImage(int position, ViewHolder viewHolder) {

        // The path is captured for this cell, so a delete click reports the image this cell was
        // bound to.
        final String path = images.get(position);
        GlideApp.with(mContext)
                .load(path)
                .into(viewHolder.imageView);
        //删除按钮点击事件
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemSomeListener!=null) {
                    onClickItemSomeListener.clickDeletePhotoListener(path);
                }
            }
        });
    }

    private void findView(View convertView, ViewHolder viewHolder) {

        viewHolder.addButton = (RoundImageView) convertView.findViewById(R.id.addButton);
        viewHolder.imageView = (RoundImageView) convertView.findViewById(R.id.pic);
        viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.pic_delete);

    }

    private static class ViewHolder {

        RoundImageView addButton;

        RoundImageView imageView;
        ImageView deleteButton;

    }

    /**
     * clickDeletePhotoListener receives the same path string that was loaded into the cell.
     */
    public interface OnClickItemSomeListener{
        void clickAddPhotoListener();
        void  clickDeletePhotoListener(String imageUrl);
    }

    public void setOnClickItemSomeListener(OnClickItemSomeListener onClickItemSomeListener) {
        this.onClickItemSomeListener = onClickItemSomeListener;
    }
}
