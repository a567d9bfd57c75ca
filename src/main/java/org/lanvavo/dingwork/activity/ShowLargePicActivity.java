/*
 * Shows a swipeable full-screen gallery of image URLs and lets the user save the current page's
 * image to local storage. The URL list comes from the "imagelist" extra, else from the big-image
 * URL of each passed MyImages, else from a server request (id 40) keyed by blog id, whose results
 * are reversed and bound to the pager. The field position is shared by the page listener, the save
 * button and the visibility check. The save button is shown only when the current URL starts with
 * "http" and the loading listener has reported it loaded. Saving runs in an AsyncTask that copies
 * the disk-cache file or re-encodes the bitmap, then shows a toast with the path, inserts the file
 * into MediaStore and requests a media scan.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.brirobex.photopicker.view.photoview.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PhotoPagerAdapter;
import org.lanvavo.dingwork.entity.MyImages;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 大图浏览
 */
public class ShowLargePicActivity extends BaseActivity {
	private HackyViewPager mViewPager;
	private Button save_btn;
	private ArrayList<String> urllist;
	/**
	 * URLs whose load has completed, kept without duplicates; it only grows and is never cleared.
	 */
	private ArrayList<String> loadedurllist;
	/**
	 * Index of the shown page: starts from the "position" extra (default 0), changes on page
	 * selection, and picks the URL to save.
	 */
	private int position;
	private String blogid;
	private ArrayList<MyImages>myimages;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate so that views exist for any lookup reached
		// from there.
		setContentView(R.layout.activity_showlargepic);
		super.onCreate(savedInstanceState);
		// The adapter is set here only when the extras gave URLs; otherwise the server callback
		// sets it later.
		if (urllist != null && urllist.size() > 0) {
			mViewPager.setAdapter(new PhotoPagerAdapter(this, urllist,imgListener));
			mViewPager.setCurrentItem(position);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	protected void findView() {
		mViewPager = (HackyViewPager) findViewById(R.id.gallery);
		save_btn=(Button)findViewById(R.id.save_btn);
		
	}

	public void toogleTitle() {
 
			finish();
	 
	}

	@Override
	protected void getExras() {
		// imagelist[]
		// position
		// myimages
		// blogid
		urllist = mIntent.getStringArrayListExtra("imagelist");
		// A non-empty imagelist wins; if it is missing or empty, the list is built from myimages,
		// for example three MyImages give three big-image URLs; with neither, the images are
		// fetched by blogid.
		position = mIntent.getIntExtra("position", 0);
		myimages = mIntent.getParcelableArrayListExtra("myimages");
		blogid = mIntent.getStringExtra("blogid");
		if(myimages != null && myimages.size() > 0) {
			if (urllist == null || urllist.size() == 0) {
				urllist = new ArrayList<String>();
				for (int i = 0; i < myimages.size(); i++) {
					String imgurlbig = myimages.get(i).getimgurlbig();
					urllist.add(imgurlbig);
				}
			}
		}else if(urllist == null || urllist.size()  == 0){
			// blogid is passed as read and may be null when the extra is absent.
			getBlogImages(blogid);
		}
		
	}
	private boolean copy() {
		// An out-of-range position does nothing; every path returns true.
		if (urllist == null || urllist.size() <= position)
			return true;
		final String url = urllist.get(position);
		// Saving does file and network work, so it runs off the main thread.
		new SaveImgTask().execute(url);
		return true;
	}



	@Override
	protected void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int selectedPosition) {
				// Updates the shared index before recomputing the save button's visibility.
				position = selectedPosition;
				setselinfo();
			}

		});
		
		
		save_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy();
				
			}
		});
	}
	
	
	
	private class SaveImgTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... urls) {
			// Only the first URL is used.
			String imageUri = urls[0];
			 
			// Look up the image in the disk cache first
			File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());

			// A cached file is copied byte for byte, so its format is kept unchanged.
			if (file != null) {
				InputStream inputStream = null;
				FileOutputStream outputStream2 = null;
				try {
					inputStream = new FileInputStream(file);
					// The name is the text after the last "/", so "a/b/c.jpg" gives "c.jpg"; with
					// no "/", lastIndexOf gives -1 and the whole string is used.
					String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
					String imgpath = FileUtil.getMyFilesPath(mappContext) + fileName;
					// false means an existing file of the same name is overwritten.
					outputStream2 = new FileOutputStream(imgpath, false);
					byte[] buffer = new byte[1024];
					int readCount = 0;
					while ((readCount = inputStream.read(buffer)) > 0) {
						outputStream2.write(buffer, 0, readCount);
					}
					inputStream.close();
					outputStream2.close();
					// Any exception in the copy falls through to the download path below.
					return imgpath;
				} catch (Exception e) {
				} finally {
					FileUtil.closeQuietly(inputStream);
					FileUtil.closeQuietly(outputStream2);
				}
			}

			FileOutputStream outputStream = null;
			String imgpath = null;
			try {
				String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
				imgpath = FileUtil.getMyFilesPath(mappContext) + fileName;
				// The image is fetched synchronously and then written as JPEG at quality 100,
				// whatever the file name's extension.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUri);
				outputStream = new FileOutputStream(imgpath, false);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
				return imgpath;
			} catch (Exception e) {
				// The partial file is deleted only if its stream had been opened.
				if (outputStream != null) {
					FileUtil.closeQuietly(outputStream);
					new File(imgpath).delete();
				}
			}
			// null tells onPostExecute that the save failed.
			return null;
		}





		@Override
		protected void onPostExecute(String result) {
			if (!isNull(result)) {
				String msg = "图片已保存至如下路径: " + result;
				ToastUtil.showToast(mappContext, msg);
				try {
					String fileName = result.substring(result.lastIndexOf("/") + 1);
					// Failures of the gallery insert are ignored, so the scan broadcast still
					// runs.
					MediaStore.Images.Media.insertImage(mContext.getContentResolver(), result, fileName, null);
				} catch (Exception e) {
				}
				// Asks the media scanner to index the saved file.
				sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(result))));
			} else {
				ToastUtil.showToast(mappContext, "保存失败!");
			}
		}
	}
	
	
	private ImageLoadingListener imgListener=new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		 
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
			
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			
			// Created lazily on the first completed load.
			if(loadedurllist==null){
				
				loadedurllist=new ArrayList<String>();
				
			}
			
			if(!loadedurllist.contains(imageUri)){
				
				loadedurllist.add(imageUri);
				
			}
			
			// Recomputed so the button appears once the current page's image finishes loading.
			setselinfo();
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
			
		}
	};



	 /**
	  * Shows the button only if both lists are non-empty, the current URL starts with "http" and
	  * it is in loadedurllist; for example, a local path such as "/sdcard/x.jpg" never gets the
	  * button.
	  */
	 private void setselinfo(){
		 
		 //动态判断
		 
		 
		 boolean hasurl=	(loadedurllist!=null&&loadedurllist.size()>0)&&(urllist!=null&&urllist.size()>0);
		 
		 boolean candown=false;
		 if(hasurl){
			 
			 // position must be within urllist.
			 String curl=urllist.get(position);
			 if(!isNull(curl)&&curl.startsWith("http")){
				 
			    if(loadedurllist.contains(curl)){
					
					candown=true;
				}
				 
			 }
		 }
		 
		 if(candown){
			 
			 save_btn.setVisibility(View.VISIBLE);
		 }else{
			 save_btn.setVisibility(View.GONE);
		 }
		 
	 }
	 
	public void getBlogImages(String blogid){
		
		// The id 40 passed below is how the callbacks recognise this request.
		String url = addSysWebService("profession_service.php?action=get_img_list");
		
		HashMap<String, String> params = new HashMap<String, String>();
		// keytype is read back from the request's own params in the success callback.
		params.put("keytype", "1");
		params.put("keyid", blogid);
		// Only page "0" is requested.
		params.put("current_page", "0");
		      
		HttpRequest req = new HttpRequest(40, url, params){
		
			@Override
			public Object parse(JSONObject jobj) throws DataParseException {
			    return new MResult<MyImages>(jobj){
			    	
					@Override
					public MyImages parse(JSONObject jobj) throws DataParseException {
						return new MyImages(jobj);
					}
						};
			}
       
		};
		
		getDataFromServer(req);
	
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
		
	@Override
	protected boolean onKeyBack() {
		return false;
	}


	
	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		// Opens the progress dialog for request 40; callAfterDataBack closes it.
		if(req.getId() == 40) {
			showProgressDialog("请稍后");
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest req) {
		if(req.getId() == 40) {
			cancelProgressDialog();
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult mesutl) {
		if(req.getId() == 40) {
    		String type=req.getParams().get("keytype");
    		
    		if(type==null){
				
				 
				
				log_w("TaskConstant.GET_IMAGE_LIST  error");

				
				
				return;
			}
			// Only a keytype of "1" rebuilds the pager.
			if("1".equals(type)){


				MResult<MyImages> jsonobj = (MResult<MyImages>) mesutl;
				ArrayList<MyImages> objects = jsonobj.getObjects();
				// The list is reversed in place before mapping, so server order A, B, C gives
				// pages C, B, A, and position indexes the reversed list.
				Collections.reverse(objects);
				 urllist = new ArrayList<String>();
				 for (int i = 0; i < objects.size(); i++) {
					String imgurlbig = objects.get(i).getimgurlbig();
					urllist.add(imgurlbig);
				}
				 
				// Binding a new adapter replaces any earlier one.
				mViewPager.setAdapter(new PhotoPagerAdapter(this, urllist,imgListener));
				mViewPager.setCurrentItem(position);
				
				
			}
		
		

		}
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult mesutl) {
		if(req.getId() == 40) {
			// Shows the server's message for request 40.
			ToastUtil.showToast(mContext, mesutl.getMsg());

		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
