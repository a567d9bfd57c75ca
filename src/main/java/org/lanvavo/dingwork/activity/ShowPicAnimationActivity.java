/*
 * Shows a full-screen pager of images that grows out of a thumbnail's on-screen rectangle and
 * shrinks back into it on back. onCreate checks the image loader's disk cache for the current item
 * and gives the pager adapter two load listeners. Those listeners record per-page state in
 * image_status, fill loadedurllist and, on the first completed load, post the entry animation:
 * anim for a large image, anim_small for a small one. Back presses pick the matching exit
 * animation from image_status, and the activity finishes when that animation ends. The save button
 * copies or re-encodes the current image into the user images folder on a background task and
 * registers it with the media store.
 */
package org.lanvavo.dingwork.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PhotoAniPagerAdapter;
import com.brirobex.photopicker.entity.ImageInfos;
import org.lanvavo.dingwork.entity.MyImages;
import com.brirobex.photopicker.view.photoview.HackyViewPager;
import com.brirobex.photopicker.view.photoview.PhotoView;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.d.l;

public class ShowPicAnimationActivity extends BaseActivity{
	/**
	 * Large-image URIs whose loads have completed, with no duplicates; created lazily by
	 * imgListener and read by setselinfo to decide whether the save button shows.
	 */
	ArrayList<String> loadedurllist;
	/**
	 * Index-aligned with the pager pages; either taken from the intent or built from myimages in
	 * getExras.
	 */
	private ArrayList<String> urllist;
	HackyViewPager mViewPager;
	private String blogid;
	private ArrayList<MyImages> myimages;
	private int statusbar_height;
	private DisplayMetrics dm;
	private Button save_btn;
	/**
	 * Width and height of the large image as currently displayed, taken from its display rectangle
	 * in anim and used as the denominators of the start scale.
	 */
	private int now_img_w;
	private int now_img_h;
	ArrayList<ImageInfos> imageinfo_list;
	PhotoView now_photoView;
	View rootlay;
	View picBackView;
	int position;
	/**
	 * Set while an entry or exit animation runs; anim and anim_small return at once while it is
	 * true, so their animations never overlap.
	 */
	boolean isPlaying = false;
	/**
	 * Small-image view captured by small_imgListener for the first entry, made visible when
	 * anim_small starts.
	 */
	View temp_samllView;
	/**
	 * Cleared by whichever listener first claims the entry animation, so the listeners post only
	 * one of anim(true) or anim_small(true).
	 */
	boolean first_load = true;
	/**
	 * Whether the first page's large or small image is already available; passed to the adapter
	 * and updated by the disk-cache check and imgListener.
	 */
	boolean has_first_large_img = false;
	boolean has_first_small_img = false;
	private ProgressBar progressbar;
	/**
	 * True until an entry or exit animation ends; while true and a small image exists, a finished
	 * large load is revealed after a delay instead of at once.
	 */
	boolean first_animing = true;
	// 0 未加载, 1 小图, 2 大图
	int[] image_status;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showlargepic);
		super.onCreate(savedInstanceState);
		// From here on, mViewPager and position must already hold values from findView and
		// getExras, since both are read below.
		this.statusbar_height = l.d(this.mappContext);
		this.dm = getResources().getDisplayMetrics();
		String ww = PreferenceUtil.getString2(this, "windowHeight");
		final int screen_h = Integer.parseInt(ww); 
		final int screen_w = this.dm.widthPixels;
		first_animing = true;
		has_first_large_img = mIntent.getBooleanExtra("has_first_large_img", false);
		has_first_small_img = mIntent.getBooleanExtra("has_first_small_img", false);
		imageinfo_list = getIntent().getParcelableArrayListExtra("imgposlist");
		ImageInfos info = imageinfo_list.get(position);
		com.nostra13.universalimageloader.cache.disc.DiskCache cache = ImageLoader.getInstance().getDiskCache();
		// A cached large image wins; the small-image flag is set only when no large image is
		// cached and the small path is non-empty. Either flag may also arrive true from the
		// intent, and neither is reset to false here.
		if(com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(info.getLarge_path(), cache)!=null){
			this.has_first_large_img = true;
		}else{
			if(com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(info.getSmall_path(), cache)!=null && !info.getSmall_path().isEmpty()){
				this.has_first_small_img = true;
			}
		}
		if(imageinfo_list!=null && imageinfo_list.size()>0){
			// One status slot per page, all starting at 0 (nothing loaded).
			image_status = new int[imageinfo_list.size()];
			mViewPager.setVisibility(View.VISIBLE);
			PhotoAniPagerAdapter mAdapter = new PhotoAniPagerAdapter(this, imageinfo_list, imgListener, small_imgListener, position, has_first_large_img, has_first_small_img);
			mViewPager.setAdapter(mAdapter);
			this.mViewPager.setCurrentItem(position);
		}
		setoutanimation(1);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected boolean onKeyBack() {
		backneedfinish();
		return true;
	}
	
	/**
	 * Chooses the exit by what the current page shows: 2 shrinks and moves the large image back, 1
	 * only moves the small one, and 0 finishes at once with no animation.
	 */
	public void backneedfinish(){
		if(image_status[position]==2){
			anim(false);
		}else if(image_status[position]==1){
			anim_small(false);
		}else{
			finish();
		}
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		this.mViewPager = (HackyViewPager) findViewById(R.id.gallery);
		this.save_btn = (Button) findViewById(R.id.save_btn);
		this.picBackView = (View) findViewById(R.id.pic_back);
		this.rootlay = (View) findViewById(R.id.rootlay);
		this.progressbar = (ProgressBar) findViewById(R.id.progress);
	}
	
	public void toogleTitle() {
		finish();
	}

	/**
	 * Does nothing when position has no matching URL; the result is always true.
	 */
	final boolean copy(){
		if(this.urllist!=null && this.urllist.size()>position){
			String url = this.urllist.get(position);
			new SaveImgTask().execute(url);
		}
		return true;
	}
	
	private class SaveImgTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			com.nostra13.universalimageloader.cache.disc.DiskCache memoryCache = ImageLoader.getInstance().getDiskCache();
			// First path: copy the loader's cached file byte for byte, which keeps the cached
			// bytes unchanged.
			File dw = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, memoryCache);
			String result = null;
			if(dw!=null){
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try{
					inputStream = new FileInputStream(dw);
					String fileName = url.substring(url.lastIndexOf("/")+1);
					String path = FileUtil.getUserImagesPath(mappContext)+fileName;
					fileOutputStream = new FileOutputStream(path, false);
					byte[] chunk = new byte[1024];
					int len = 0;
					// read returns -1 at end of stream, and a 0 would also stop the loop.
					while ((len = inputStream.read(chunk)) > 0) {
						fileOutputStream.write(chunk, 0, len);
					}
					inputStream.close();
					fileOutputStream.close();
					result = path;
					return result;
				}catch (Exception e) {
					FileUtil.closeQuietly(inputStream);
					FileUtil.closeQuietly(fileOutputStream);
					
				}
			}
			// Second path, also reached when the URL is not in the disk cache: decode the image
			// through the loader and re-encode it as JPEG at quality 100.
			FileOutputStream fileOutputStream = null;
			String path = null;
			try{
				String fileName = url.substring(url.lastIndexOf("/")+1);
				path = FileUtil.getUserImagesPath(mappContext)+fileName;
				fileOutputStream = new FileOutputStream(path, false);
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				
				result = path;
			}catch (Exception e) {
				result = null;
				if(fileOutputStream!=null){
					FileUtil.closeQuietly(fileOutputStream);
					new File(path).delete();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// On success the path is inserted into the media store and a media-scanner broadcast
			// is sent for it; an error from insertImage is ignored so the broadcast still goes
			// out.
			if(!isNull(result)){
				String msg = "图片已保存至如下路径: "+result;
				ToastUtil.showToast(mappContext, msg);
				try {
					String fileName = result.substring(result.lastIndexOf("/")+1);
					android.provider.MediaStore.Images.Media.insertImage(
							mContext.getContentResolver(), result, fileName, null);
				} catch (Exception e) {
				}
				
				sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(new File(result))));
			}else{
				ToastUtil.showToast(mappContext, "保存失败!");
			}
			
		}
	}

	@Override
	protected void getExras() {
		this.urllist = mIntent.getStringArrayListExtra("imagelist");
		this.position = mIntent.getIntExtra("position", 0);
		this.myimages = mIntent.getParcelableArrayListExtra("myimages");
		this.blogid = mIntent.getStringExtra("blogid");
		// Only when the intent carried no usable imagelist: URLs are rebuilt from the large URLs
		// in myimages in the same order, so index i still matches page i.
		if(this.myimages!=null && this.myimages.size()>0 && (this.urllist==null || this.urllist.size()==0)){
			this.urllist = new ArrayList<String>();
			for(int i=0;i<myimages.size();i++){
				String url = myimages.get(i).getimgurlbig();
				this.urllist.add(url);
			}
		}
	}

	@Override
	protected void setListener() {
		this.mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectedPosition) {
				// position tracks the selected page; anim, anim_small, backneedfinish, copy and
				// setselinfo all read it.
				position = selectedPosition;
				setselinfo();
				
			}

			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		this.save_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy();
			}
		});
		
	}
	final void setselinfo(){
		// 只有当前大图已下载完成时才显示保存按钮
		boolean canshow = true;
		// Shows the save button only when the current page's URL starts with http and is in
		// loadedurllist; a null or empty loadedurllist or urllist hides it. Example: once page 2's
		// large image finishes loading, selecting page 2 shows the button, while a page whose
		// large load has not completed hides it.
		if(canshow && this.loadedurllist!=null && this.loadedurllist.size()>0){
			if(this.urllist!=null && this.urllist.size()>0){
				String img_url = this.urllist.get(position);
				if(!isNull(img_url) && img_url.startsWith("http")){
					if(!loadedurllist.contains(img_url)){
						canshow = false;
					}
				}else{
					canshow = false;
				}
			}else{
				canshow = false;
			}
		}else{
			canshow = false;
		}
		if(canshow){
			this.save_btn.setVisibility(View.VISIBLE);
		}else{
			this.save_btn.setVisibility(View.GONE);
		}
	}
	private ImageLoadingListener imgListener = new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					Toast.makeText(ShowPicAnimationActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
				}

                @Override 
                public void onLoadingComplete(final String uri, final View view, Bitmap loadedImage) {  
                	Log.d("down", "下载大图完成"+uri);
                	// Set before the branches below, so every later test of has_first_large_img in
                	// this method sees true.
                	has_first_large_img = true;
                	if(loadedurllist==null){
            			loadedurllist = new ArrayList<String>();
            		}
                	if(!loadedurllist.contains(uri)){
                		loadedurllist.add(uri);
                	}
                	// With a small image present during the entry, the large view is revealed and
                	// the small one hidden only after 1200 ms. That leaves room for
                	// anim_small(true), which is posted after 300 ms and lasts 200 ms.
                	if(first_animing && has_first_small_img){
                		Handler h = new Handler();
                		Log.d("down", "显示图片");
                		h.postDelayed(new Runnable() {
                            public void run() {
                            	int pos = 0;
                            	// Finds the page whose large path equals the loaded URI; with no
                            	// match pos ends at the list size and the bounds check skips the
                            	// update.
                            	for (ImageInfos imageInfos : imageinfo_list) {
                            		if(imageInfos.getLarge_path().equals(uri)){
                            			break;
                            		}
                            		pos++;
                            	}
                            	if(pos<image_status.length){
                        			image_status[pos] = 2;//大图
                        		}
                            	view.setVisibility(View.VISIBLE);
                            	Log.d("down", "显示图片"+pos);
                            	View smallview = (View) view.getTag(R.id.smallview);
                            	if(smallview!=null){
                            		smallview.setVisibility(View.GONE);
                            	}
                            }  
                       }, 1200);
                	}else{
                		// Since has_first_large_img is already true, this test reduces to
                		// first_load: on the first load the status is set later by the posted
                		// runnable, otherwise it is set now.
                		if(!(first_load && has_first_large_img)){
                			int pos = 0;
                        	for (ImageInfos imageInfos : imageinfo_list) {
                        		if(imageInfos.getLarge_path().equals(uri)){
                        			break;
                        		}
                        		pos++;
                        	}
                        	Log.d("down", position+"3显示图片"+pos);
                        	if(pos<image_status.length){
                    			image_status[pos] = 2;//大图
                    		}
                		}else{
                			Log.d("down", "2显示图片");
                		}
                		// The small view is reached through a tag on the large view; hiding it
                		// lets the large image replace it.
                		View smallview = (View) view.getTag(R.id.smallview);
                    	if(smallview!=null){
                    		smallview.setVisibility(View.GONE);
                    	}
                	}
                	// The first completed large load, if no small load has claimed the entry
                	// first, posts anim(true) after 300 ms and marks its page 2 at that time.
                	if(first_load && has_first_large_img){
                		Log.d("down", "4显示图片");
                		first_load = false;
                		Handler h = new Handler();
                		h.postDelayed(new Runnable() {
                            public void run() {
                    			anim(true);
                    			int pos = 0;
                            	for (ImageInfos imageInfos : imageinfo_list) {
                            		if(imageInfos.getLarge_path().equals(uri)){
                            			break;
                            		}
                            		pos++;
                            	}
                            	if(pos<image_status.length){
                        			image_status[pos] = 2;//大图
                        		}
                            }
                        }, 300);
                	}
                	// Refreshed so the save button appears once the current page's image has
                	// loaded.
                	setselinfo();
                }  
                
                @Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
            };  
	private ImageLoadingListener small_imgListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			Toast.makeText(ShowPicAnimationActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoadingComplete(String uri, final View view, Bitmap loadedImage) {
			Log.d("down", "下载小图完成");
			int pos = 0;
			// Matches the loaded URI against small paths to find its page.
			for (ImageInfos imageInfos : imageinfo_list) {
        		if(imageInfos.getSmall_path().equals(uri)){
        			break;
        		}
        		pos++;
        	}
			// Never downgrades a page already showing its large image (2) back to 1.
			if(pos<image_status.length && image_status[pos]!=2){
    			image_status[pos] = 1;//小图
    		}
			// Only the first small load, and only when a small image was known at start, claims
			// the entry animation and stores its view for anim_small.
			if(first_load && has_first_small_img){
				temp_samllView = view;
				first_load = false;
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
                    public void run() {
                    	anim_small(true);
                    }
                }, 300);
			}
			setselinfo();
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult result) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	final void anim(final boolean in){
		if(isPlaying)
			return;
		// Measures the image as the PhotoView on the visible page currently displays it; with no
		// display rectangle the animation is skipped and the activity stays open.
		this.now_photoView =  (PhotoView) ((PhotoAniPagerAdapter)mViewPager.getAdapter()).getPrimaryItem().findViewById(R.id.largeview);
		if(this.now_photoView!=null){
			android.graphics.RectF rect = this.now_photoView.getDisplayRect();
			if(rect!=null){
				this.now_img_w = (int) (rect.right-rect.left);
				this.now_img_h = (int) (rect.bottom-rect.top);
			}else{
				return;
			}
		}
		ImageInfos info = this.imageinfo_list.get(position);
		
		final float x, y, scalex, scaley,endx,endy,endscalex,endscaley;
		final float[] xs, ys, scalexs, scaleys;
		final long anim_time;
       
        // x is the offset from the screen centre to the thumbnail centre. Example: width 1080,
        // thumbnail right 400 and width 200 give 540 - 400 + 100 = 240, so the pager starts at
        // translation -240, centred at 300 where the thumbnail sits.
        float temp = (float) (dm.widthPixels/2-info.getRight())+info.getWidth()/2;
        x = temp;
        // y does the same vertically, using half of the display height plus statusbar_height.
        temp = (float) ((dm.heightPixels+this.statusbar_height)/2-info.getBottom()) + (float)(info.getHeight()/2);
		y = temp;
		// The start scale shrinks the shown image to the thumbnail size; a 200 px thumbnail over a
		// 1080 px wide image gives about 0.185.
		scalex = ((float)info.getWidth()/(float)now_img_w);
		scaley = ((float)info.getHeight()/(float)now_img_h);
		endx = 0;endy = 0;endscalex = 1.0f;endscaley = 1.0f;
		anim_time = 200;
		
		xs = new float[]{0-x,endx};
		ys = new float[]{0-y,endy};
		scalexs = new float[]{scalex,endscalex};
		scaleys = new float[]{scaley,endscaley};
		// Entering runs each property from the thumbnail values to identity (translation 0, scale
		// 1); leaving swaps each pair and runs back.
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(mViewPager,
				View.TRANSLATION_X,
				new float[] { in ? xs[0] : xs[1], in ? xs[1] : xs[0]});
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(mViewPager,
				View.TRANSLATION_Y,
				new float[] {in ? ys[0] : ys[1], in ? ys[1] : ys[0]});
		ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mViewPager,
				View.SCALE_X,
				new float[] { in ? scalexs[0] : scalexs[1] , in ? scalexs[1] : scalexs[0] });
		ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(mViewPager,
				View.SCALE_Y,
				new float[] { in ? scaleys[0] : scaleys[1], in ? scaleys[1] : scaleys[0]});

		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(objectAnimatorX, objectAnimatorY,
				objectAnimator2, objectAnimator3);
		animatorSet.setDuration(anim_time);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				// The background fades in on entry and out on exit alongside the 200 ms move.
				isPlaying = true;
				now_photoView.setVisibility(View.VISIBLE);
				if(in){
					picBackView.setVisibility(View.VISIBLE);
					picBackView
					.setAnimation(AnimationUtils.loadAnimation(
							ShowPicAnimationActivity.this, R.anim.alpha_in));
				}else{
					picBackView.setVisibility(View.INVISIBLE);
					picBackView
					.setAnimation(AnimationUtils.loadAnimation(
							ShowPicAnimationActivity.this, R.anim.alpha_out));
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				isPlaying = false;
				// Only the exit finishes the activity; first_animing is cleared after either
				// direction.
				if(!in){
					mViewPager.setVisibility(View.INVISIBLE);
					rootlay.setVisibility(View.INVISIBLE);
					finish();
				}
				first_animing = false;
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				isPlaying = false;
			}
		});
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.start();
	}
	
	/**
	 * Moves the pager between the thumbnail centre and the screen centre without scaling, for
	 * pages that only have their small image.
	 */
	final void anim_small(final boolean in){
		if(isPlaying)
			return;
		// The background fades in only on entry; the exit leaves it as it is.
		if(in){
			picBackView.setVisibility(View.VISIBLE);
			picBackView
					.setAnimation(AnimationUtils.loadAnimation(
							this, R.anim.alpha_in));
		}
		ImageInfos info = this.imageinfo_list.get(position);
		
		final float x, y, endx, endy;
		final float[] xs, ys;
		final long anim_time;
        // Same centre offsets as in anim.
        float temp = (float) (dm.widthPixels/2-info.getRight())+info.getWidth()/2;
        x = temp;
        temp = (float) ((dm.heightPixels+this.statusbar_height)/2-info.getBottom()) + (float)(info.getHeight()/2);
		y = temp;
		endx = 0;endy = 0;
		anim_time = 200;
		
		xs = new float[]{0-x,endx};
		ys = new float[]{0-y,endy};
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(mViewPager,
				View.TRANSLATION_X,
				new float[] { in ? xs[0] : xs[1], in ? xs[1] : xs[0]});
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(mViewPager,
				View.TRANSLATION_Y,
				new float[] {in ? ys[0] : ys[1], in ? ys[1] : ys[0]});
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
		animatorSet.setDuration(anim_time);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				isPlaying = true;
				if(temp_samllView!=null){
					temp_samllView.setVisibility(View.VISIBLE);
				}
				mViewPager.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				isPlaying = false;
				// The exit hides the pager and finishes; unlike anim, rootlay is left visible.
				if(!in){
					mViewPager.setVisibility(View.INVISIBLE);
					finish();
				}
				first_animing = false;
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				isPlaying = false;
			}
		});
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.start();
	}
	
}
