/*
 * Backs a ViewPager that shows one zoomable image per ImageInfos entry. instantiateItem inflates a
 * page, tags its image view with that page's progress bar and error layout, and passes the url to
 * loadImage. loadImage loads the image with Glide and reports the result to the caller's
 * ImageLoadingListener. In createPageView, Universal Image Loader's disk cache decides only
 * whether the spinner shows and whether a retry button is wired. Tapping an image calls back into
 * the hosting ShowPicAnimationActivity.
 */
package com.brirobex.photopicker.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomActivity;

public class PhotoAniPagerAdapter extends PagerAdapter
{

	/**
	 * Must be a ShowPicAnimationActivity at runtime, because the image click listener casts it to
	 * that type.
	 */
	private XtomActivity activity;
	private ArrayList<ImageInfos> imageInfos;
	/**
	 * Told of each Glide success or failure, with the unprefixed url and null as the third
	 * argument.
	 */
	private ImageLoadingListener loadingListener;

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Returns the page view itself as the key, which is why isViewFromObject compares by
		// identity.
		return createPageView(container, position);
	}

	public PhotoAniPagerAdapter(XtomActivity activity, ArrayList<ImageInfos> imageInfos, ImageLoadingListener loadingListener, int initialPosition)
	{
		this.activity = activity;
		this.imageInfos = imageInfos;
		this.loadingListener = loadingListener;
		this.initialPosition = initialPosition;

		// Universal Image Loader's disk cache; createPageView fetches it again if this returned
		// null.
		diskCache = ImageLoader.getInstance().getDiskCache();
	}

	// pager index
	private int initialPosition;
	/**
	 * Cleared after the first loadImage call for initialPosition, so only that page's first load
	 * starts hidden.
	 */
	private boolean firstLoad = true;

	private DisplayImageOptions displayOptions;
	private DiskCache diskCache;

	@Override
	public int getCount()
	{
		// A null list yields an empty pager instead of throwing.
		return null == imageInfos ? 0 : imageInfos.size();
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	public View createPageView(ViewGroup container, int position)
	{
		// Inflated without a parent, so the root's XML layout params are dropped; the addView call
		// below supplies MATCH_PARENT for both dimensions.
		View layout = LayoutInflater.from(activity).inflate(R.layout.photo_small_and_lager, null);
		
		SketchImageView largeImageView = (SketchImageView) layout.findViewById(R.id.largeview);
		ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress);
		View errorLayout = layout.findViewById(R.id.errorlay);
		TextView retryText = (TextView) layout.findViewById(R.id.retrytxt);

		largeImageView.setZoomEnabled(true);
		// The keyed tags survive the setTag(null) in loadImage, which only clears this plain tag.
		largeImageView.setTag(position);
		largeImageView.setTag(R.id.progress, progressBar);
		largeImageView.setTag(R.id.errorlay, errorLayout);
		errorLayout.setVisibility(View.GONE);

		String imgurl = imageInfos.get(position).getUrl();

		if (null == displayOptions)
		{
			// Built once and then reused; bitmapDisplayer is an instance field initialised before
			// any constructor body runs, so it is already non-null here.
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).displayer(bitmapDisplayer).build();
		}
		if (null == diskCache)
		{
			diskCache = ImageLoader.getInstance().getDiskCache();
		}

		// 本地已有缓存
		File file = DiskCacheUtils.findInCache(imgurl, diskCache);
		// A cache hit only hides the spinner and skips the retry wiring; the image is still loaded
		// through Glide in both branches.
		if (null != file)
		{
			progressBar.setVisibility(View.GONE);
			loadImage(largeImageView, imgurl, position, progressBar, errorLayout);
		}
		else
		{
			progressBar.setVisibility(View.VISIBLE);
			loadImage(largeImageView, imgurl, position, progressBar, errorLayout);

			// The retry listener reads everything back from these tags, so it does not rely on the
			// enclosing call's locals.
			retryText.setTag(Integer.valueOf(position));
			retryText.setTag(R.id.progress, progressBar);
			retryText.setTag(R.id.errorlay, errorLayout);
			retryText.setTag(R.id.largeview, largeImageView);
			retryText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Integer retryPos = (Integer) v.getTag();
					SketchImageView retryImageView = (SketchImageView) v.getTag(R.id.largeview);
					ProgressBar progressBar = (ProgressBar) v.getTag(R.id.progress);
					View errorLayout = (View) v.getTag(R.id.errorlay);
					errorLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// The url is read again from imageInfos at click time, using the tagged
					// position.
					String imgurl = imageInfos.get(retryPos).getUrl();
					loadImage(retryImageView, imgurl, retryPos, progressBar, errorLayout);
				}
			});
		}

		largeImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Throws ClassCastException if the adapter was built with any other XtomActivity.
				ShowPicAnimationActivity showPicsActivity = (ShowPicAnimationActivity)activity;
				showPicsActivity.backneedfinish();
			}
		});
		container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return layout;
	}

	private View primaryItem;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		primaryItem = (View) object;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	// shows the disk-cached file of the url tagged on the view
	private BitmapDisplayer bitmapDisplayer = new BitmapDisplayer()
	{
		@Override
		public void display(Bitmap bm, ImageAware imageAware, LoadedFrom from)
		{
			// Ignores the decoded bitmap. It looks up the cached file for the url stored under the
			// img_url tag and passes that file's path to Sketch; with no cached file nothing is
			// displayed.
			SketchImageView imageView = (SketchImageView) imageAware.getWrappedView();

			String url = (String) imageView.getTag(xtom.frame.R.id.img_url);
			File file = DiskCacheUtils.findInCache(url, diskCache);
			if (null != file)
			{
				imageView.displayImage(file.getAbsolutePath());
			}
		}
	};

	@SuppressWarnings({ "deprecation", "unchecked" })
	private void loadImage(final SketchImageView imageView, final String imgurl, final int position, final ProgressBar progressBar, final View errorLayout)
	{
		// 首次加载初始页的图片时先隐藏
		if (position == initialPosition && firstLoad)
		{
			// Made visible again in onResourceReady.
			imageView.setVisibility(View.INVISIBLE);
			firstLoad = false;
		}

		// Glide keeps its request in the view's plain tag and rejects a view whose tag holds some
		// other object, so the Integer position set in createPageView is cleared first.
		imageView.setTag(null);

		String url = imgurl;
		if (BaseUtil.isUploadedOssFile(url))
		{
			// Urls that BaseUtil.isUploadedOssFile accepts get a fixed base prepended before
			// loading; the listener callbacks below still receive the unprefixed imgurl.
			url = "https://files.example/" + url;
		}

		Glide.with(activity)
			.load(url)
			.listener(new RequestListener<Drawable>()
			{

				@Override
				public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
				{
					progressBar.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					
					loadingListener.onLoadingComplete(imgurl, imageView, null);
					// Returning false lets Glide go on to set the drawable on the target itself.
					return false;
				}

				@Override
				public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource)
				{
					progressBar.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					
					loadingListener.onLoadingFailed(imgurl, imageView, null);
					// Returning false lets Glide apply its own error handling to the target as
					// well.
					return false;
				}

			})
			.into(imageView);
	}

	// android pager adapter need method (override)
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Removes the layout that createPageView added, matching the view-as-key contract.
		container.removeView((View) object);
	}

}
