package com.brirobex.commonview.bannerviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.e.a.b.f.a_2;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    
    private ArrayList<String> imageUrls;
    private a_2 loadingListener;
    private c_2 displayOptions;
    private View.OnClickListener clickListener;
    
    @Override
    public int getCount() {
        // A near-endless count allows endless swiping. Positions are mapped back to real pages by
        // modulo.
        return Integer.MAX_VALUE;
    }
    
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }
    
    public View createItemView(ViewGroup container, int position) {
        // imageUrls must not be empty, because a size of 0 makes the modulo throw. E.g. with 3
        // URLs, position 7 maps to index 1.
        int index = position % imageUrls.size();
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(clickListener);
        // The tag carries the real index for the click listener.
        imageView.setTag(index);
        // -1 is MATCH_PARENT for both width and height.
        container.addView(imageView, -1, -1);
        d_2.a().a(imageUrls.get(index), imageView, displayOptions, loadingListener);
        return imageView;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
}
