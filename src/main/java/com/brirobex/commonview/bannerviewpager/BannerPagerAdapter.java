/*
 * Supplies image pages to a ViewPager. It reports Integer.MAX_VALUE pages so swiping does not
 * reach an end, and maps each position back onto the URL list by remainder. Each page is a new
 * ImageView that is added to the container, tagged with its URL index and loaded through Universal
 * Image Loader with the held options and listener. destroyItem removes the page again.
 */
package com.brirobex.commonview.bannerviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    
    private ArrayList<String> imageUrls;
    private ImageLoadingListener loadingListener;
    private DisplayImageOptions displayOptions;
    private View.OnClickListener clickListener;
    
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }
    
    public View createItemView(ViewGroup container, int position) {
        // The remainder picks the URL: with 3 URLs, position 7 shows index 1. An empty list makes
        // this throw ArithmeticException.
        int index = position % imageUrls.size();
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(clickListener);
        // The tag stores the URL index, so a click listener shared by all pages can tell which
        // image was tapped.
        imageView.setTag(index);
        // -1 is MATCH_PARENT, so the image fills the page in both directions.
        container.addView(imageView, -1, -1);
        ImageLoader.getInstance().displayImage(imageUrls.get(index), imageView, displayOptions, loadingListener);
        return imageView;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
}
