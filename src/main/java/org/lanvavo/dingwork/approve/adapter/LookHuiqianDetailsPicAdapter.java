/*
 * Shows picture thumbnails in a ListView-style adapter by loading each string in pics into a
 * MyRoundImageView with Glide. While the adapter is closed at most the first three pictures are
 * counted, and when it is open all of them are. Strings that start with http are loaded as given,
 * and anything else is treated as a path under a fixed base URL.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.MyRoundImageView;

import xtom.frame.XtomAdapter;

public class LookHuiqianDetailsPicAdapter extends XtomAdapter {
    Context context;
    /**
     * Replaced by the constructor argument. If that argument is null, getCount returns 0.
     */
    List<String> pics = new ArrayList<>();
    boolean isOpen;

    public LookHuiqianDetailsPicAdapter(Context context, List<String> pics, boolean isOpen) {
        super(context);
        this.context = context;
        this.pics = pics;
        this.isOpen = isOpen;
    }

    /**
     * Example: with 7 pictures, closed gives 3 and open gives 7. With 2 pictures, both give 2.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (pics == null)
            return count;
        if (isOpen) {
            count = pics.size();
        } else {
            if (pics.size() > 3) {
                count = 3;
            } else {
                count = pics.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String string = pics.get(position);
        ViewHolder viewHolder = null;
        // Reuses the holder stored in the view's tag so the image view is looked up only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_huiqian_details_pic, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The check is case-sensitive and also matches https. A value such as a/b.jpg becomes the
        // base prefix followed by a/b.jpg.
        if (string.startsWith("http")) {
            // A load into the same view on each bind replaces the earlier request, so a reused row
            // ends up showing its current picture.
            GlideApp.with(context)
                    .load(string)
                    .into(viewHolder.pic);
        } else {
            GlideApp.with(context)
                    .load("https://files.example/" + string)
                    .into(viewHolder.pic);
        }

        return convertView;
    }

    public static class ViewHolder {
        public MyRoundImageView pic;
        public View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            pic = (MyRoundImageView) rootView.findViewById(R.id.pic);
        }
    }
}
