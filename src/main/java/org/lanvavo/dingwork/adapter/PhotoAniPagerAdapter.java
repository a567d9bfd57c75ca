/*
 * Serves the pages of a full-screen image viewer in a ViewPager. Each page inflates a layout that
 * holds a zoomable PhotoView for the large image and a plain ImageView for the small one.
 * instantiateItem checks the image loader's disk cache to choose what to load. If the large image
 * is cached it is loaded directly. If only the small one is cached, the small image is shown at
 * the stored size while the large one loads. Otherwise only the large image is requested.
 * setPrimaryItem records the page the pager reports as current, and getPrimaryItem returns it.
 * Tapping a page calls backneedfinish on the hosting activity.
 */
package org.lanvavo.dingwork.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.brirobex.photopicker.view.photoview.PhotoView;
import com.brirobex.photopicker.view.photoview.PhotoViewAttacher;

import xtom.frame.XtomActivity;

public class PhotoAniPagerAdapter extends PagerAdapter{
    /**
     * Stays true only until the first loadBigImg call on any page, so the hide-on-first-show rule
     * runs at most once.
     */
    private boolean firstShowBigPic = true;
    private ImageLoadingListener imgListener; // 图片加载监听器
    private ImageLoadingListener smallimgCallback;
    private com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;
	private DisplayImageOptions options;
    XtomActivity context;
    private ArrayList<ImageInfos> imageinfo_list;
    
    private View mCurrentView;  
    
    private int bmpposition;
    private boolean bfirst_large;
    private boolean bfirst_small;
    
    public PhotoAniPagerAdapter(XtomActivity context, ArrayList<ImageInfos> _imageinfo_list, ImageLoadingListener _ImageLaoder_listener, ImageLoadingListener _smalllImageLaoder_listener, int _bmpposition, boolean _bfirst_large, boolean _bfirst_small) {
        this.context = context;
        this.imageinfo_list = _imageinfo_list;
        this.imgListener = _ImageLaoder_listener;
        this.smallimgCallback = _smalllImageLaoder_listener;
        bmpposition = _bmpposition;
        bfirst_large = _bfirst_large;
        bfirst_small = _bfirst_small;
        diskCache = ImageLoader.getInstance().getDiskCache();
    }
 
    public int getCount() {
    	if(imageinfo_list == null)
    		return 0;
        return imageinfo_list.size();
    }
    // 在滑动创建之前
    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
    	View item_view = LayoutInflater.from(context).inflate(R.layout.photo_small_and_lager, null);
    	
        final PhotoView img = (PhotoView) item_view.findViewById(R.id.largeview);
        final ImageView img_small = (ImageView) item_view.findViewById(R.id.smallview);
        // The plain tag holds the position; the small view is stored separately under the
        // R.id.smallview key.
        img.setTag(position);
        
        ImageInfos item_info = imageinfo_list.get(position);
        String large_imgurl = item_info.getLarge_path();
        String small_imgurl = item_info.getSmall_path();
        
		// Built lazily on the first page and then shared by every later page. The options skip the
		// memory cache and keep only the disk cache.
		if (options == null) {
            // 使用DisplayImageOption.Builder()创建DisplayImageOptions
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
            .cacheOnDisk(true)        // 设置下载的图片是否缓存在SD卡中
            .build();  // 创建配置过得DisplayImageOption对象
        }
		
		if(diskCache == null)
			diskCache = ImageLoader.getInstance().getDiskCache();
    		
		// findInCache returns the cached file or null, so a non-null result means the large image
		// can be decoded from disk without a download.
		if(com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(large_imgurl, diskCache) != null) { // 大图
			loadBigImg(img, img_small, large_imgurl, position);
        } 
		else if ((com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(small_imgurl, diskCache) != null) && !small_imgurl.isEmpty()){  // cache
        	img.setVisibility(View.INVISIBLE);
        	
        	int width = item_info.getWidth();
    		int height = item_info.getHeight();
    		// A zero width or height is treated as unknown, and the small view keeps the size from
    		// its layout.
    		if(width != 0 && height != 0) {
    			ViewGroup.LayoutParams params = img_small.getLayoutParams();
	    		params.width = width;
	    		params.height = height;
	    		img_small.setLayoutParams(params);
    		}
    		
    		// For the page the viewer opened on, the small view starts invisible.
    		if(position == bmpposition) { // 第一张显示
            	img_small.setVisibility(View.INVISIBLE);
            }
    		
        	ImageLoader.getInstance().displayImage(small_imgurl, img_small, options, smallimgCallback);

        	// Lets code that holds the PhotoView reach the small view of the same page.
        	img.setTag(R.id.smallview, img_small);
        	
        	loadBigImg(img, img_small, large_imgurl, position);
        }
        else { // big setImg null
        	loadBigImg(img, img_small, large_imgurl, position);
        }

        // The cast requires the host context to be a ShowPicAnimationActivity; any other
        // XtomActivity throws ClassCastException on tap.
        img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {  
            @Override  
            public void onViewTap(View view, float x, float y) { 
            	((ShowPicAnimationActivity)context).backneedfinish();
            }  
        }); 
        
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the page fills the pager in both
        // directions.
        container.addView(item_view, -1, -1);
        return item_view;
    }
    
    private void loadBigImg(PhotoView img, ImageView img_small, String large_imgurl, int position) {
    	// The PhotoView starts invisible only for the opening page on the first large load.
    	if(position == bmpposition && firstShowBigPic) { // 第一张显示
    		img.setVisibility(View.INVISIBLE);
    	}
        ImageLoader.getInstance().displayImage(large_imgurl, img, options, imgListener);
        
        firstShowBigPic = false;
        // Runs on every path, so once the large request has started the small view is GONE and its
        // space is freed.
        img_small.setVisibility(View.GONE);
    }
    // 在滑动销毁之后  
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
        // Works with isViewFromObject because instantiateItem returns the page view itself as the
        // key object.
        container.removeView((View) object);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position ,Object object) {
    	mCurrentView = (View)object;
    }
    
    public View getPrimaryItem() {
    	return mCurrentView;
    }
    
    public interface Small_view_Callback {  
    	public void onloadview(View view);
    }
}
