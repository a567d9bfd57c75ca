/*
 * Pages through a fixed list of asset image paths, one page per path. instantiateItem inflates a
 * page, decodes the named asset into its image view and attaches the page to the container,
 * returning the page view itself, which isViewFromObject compares by identity. destroyItem clears
 * the bitmap and detaches the page.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import java.io.IOException;
import java.io.InputStream;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomActivity;

public class ShowAdapter extends PagerAdapter  {
	private XtomActivity mContext;
	private String[] imgs;
	private RadioGroup mIndicator;
	public ShowAdapter(Context context,String[] imgs) {
		mContext = (XtomActivity) context;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		
		return imgs.length;
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.showimg, null);
		ImageView iv = (ImageView) v.findViewById(R.id.image);
		View topview = v.findViewById(R.id.topview);
		View bottomview = v.findViewById(R.id.bottomview);
		// Pages 0 to 2 all set the same light color on the top and bottom strips; later pages keep
		// the layout's colors.
		if(position==0){
			topview.setBackgroundColor(0xfff5f9f9);
			bottomview.setBackgroundColor(0xfff5f9f9);
		}else if(position==1){
			topview.setBackgroundColor(0xfff5f9f9);
			bottomview.setBackgroundColor(0xfff5f9f9);
		}
		if(position==2){
			topview.setBackgroundColor(0xfff5f9f9);
			bottomview.setBackgroundColor(0xfff5f9f9);
		}
		// Only page 3 is center-cropped.
		if(position==3)
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		InputStream is = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			
			is = mContext.getAssets().open(imgs[position]);
			iv.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// ViewPager expects instantiateItem to add the page to the container before returning it.
		container.addView(v, 0);
		Log.w("mlp", "new view position=" + position);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		ImageView iv = (ImageView) v.findViewById(R.id.image);
		// Drops the page's reference to its decoded bitmap before the view is removed.
		iv.setImageBitmap(null);
		container.removeView(v);
		Log.w("mlp", "destroyItem position=" + position);
	}

	public ViewGroup getIndicator() {
		return mIndicator;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	public void destroyAllItem() {
		
	}

	
}
