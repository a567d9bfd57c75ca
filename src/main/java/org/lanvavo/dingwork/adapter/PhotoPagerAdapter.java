/*
 * Pages through a list of image URLs, building a new image view for each page and loading it with
 * Universal Image Loader using only disk caching. Without a click listener, each page is a
 * zoomable PhotoView whose tap toggles the title of the hosting activity. With a click listener,
 * each page is a plain ImageView stretched to fill and wired to that listener.
 */
package org.lanvavo.dingwork.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirobex.photopicker.view.photoview.PhotoView;
import com.brirobex.photopicker.view.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.lanvavo.dingwork.activity.ShowLargePicActivity;

import xtom.frame.XtomActivity;

public class PhotoPagerAdapter extends PagerAdapter {

	private ArrayList<String> urllist;
	private XtomActivity context;
	private ImageLoadingListener imgListener;
	private View.OnClickListener imgClickListener;
	public PhotoPagerAdapter(XtomActivity context, ArrayList<String> urllist,
							 ImageLoadingListener imgListener,View.OnClickListener clickListener ){
		this(context, urllist, imgListener);
		imgClickListener=clickListener;
	}
	public PhotoPagerAdapter(XtomActivity context, ArrayList<String> urllist,
			ImageLoadingListener imgListener) {
		this.context=context;
		this.urllist=urllist;
		this.imgListener=imgListener;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero pages.
		if(urllist==null)return 0;
		return urllist.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view==object;
	}
	@Override
	public View instantiateItem(ViewGroup container, int position){
		ImageView imageView;
		// This branch casts the context to ShowLargePicActivity on tap, so the three-argument
		// constructor needs that activity, or the tap throws ClassCastException.
		if(imgClickListener==null){
			imageView = new PhotoView(container.getContext());
			((PhotoView) imageView).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					((ShowLargePicActivity) context).toogleTitle();
				}
			});
		}else{
			imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(imgClickListener);
		}
		container.addView(imageView,
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Options are built for each page and skip the memory cache, so a revisited page is
		// decoded again from the disk cache.
		DisplayImageOptions defaultOptions2 = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(urllist.get(position), imageView, defaultOptions2, imgListener);
		return imageView;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view object that instantiateItem added and returned.
		container.removeView((View)object);
	}
}
