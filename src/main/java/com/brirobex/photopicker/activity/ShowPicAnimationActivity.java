/*
 * Shows a full-screen, swipeable pager of images passed in the launching intent, and lets the user
 * save the image on screen to local storage. The static launchers pack a start position, an image
 * list and a save flag into the intent. getExras unpacks them and builds imageList, a list of
 * URLs, from whichever list is present. onCreate hands imagePosList to the pager adapter together
 * with imageLoadListener. Load callbacks record finished URLs in loadedImages, and
 * refreshIndicator uses that set and the current position to update the "n/total" text and the
 * save button; saving checks storage permissions, then copies or re-encodes the image on a
 * background task.
 */
package com.brirobex.photopicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brirobex.photopicker.adapter.PhotoAniPagerAdapter;
import com.brirobex.photopicker.entity.ImageInfos;
import com.brirobex.photopicker.entity.MyImages;
import com.brirobex.photopicker.view.photoview.HackyViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import xtom.frame.R;
import xtom.frame.XtomActivity;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 图片预览
 */
public class ShowPicAnimationActivity extends XtomActivity {
	private DisplayMetrics displayMetrics;

	private boolean showLargeImg = true;
	private boolean hasFirstLargeImg = false;
	private boolean hasFirstSmallImg = false;
	private ArrayList<String> imageList;
	private ArrayList<MyImages> myImages;
	private boolean isFirstLoad = true;
	private ArrayList<ImageInfos> imagePosList;
	private int[] pageSizes;
	private HackyViewPager viewPager;
	/**
	 * Index of the page on screen, taken from the intent and updated on each page selection; it
	 * indexes imageList when saving and in refreshIndicator.
	 */
	private int position;
	private TextView indexText;
	private View rootLayout;
	private View picBackButton;
	private View saveButton;
	private boolean showSave = true;
	/**
	 * Filled only by onLoadingComplete and created on first use, so it stays null until some image
	 * finishes loading.
	 */
	private ArrayList<String> loadedImages;// 当前加载好的图片

	// 跳转的方法，包含显示用的图片列表，当前显示图片的索引
	public static void startAcvity(Activity ac, int position,
			ArrayList<ImageInfos> imgInfosList) {
		// The extra keys here must match those read in getExras; imgposlist is the only image list
		// filled, so imageList is later built from its URLs.
		Intent intent = new Intent(ac, ShowPicAnimationActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("showlargeimg_flag", true);
		intent.putExtra("show_save", true);
		intent.putExtra("imgposlist", imgInfosList);
		ac.startActivity(intent);
		// The fade-in pairs with the fade-out set in finish.
		ac.overridePendingTransition(R.anim.alpha_in3, R.anim.none);
	}

	// 跳转的方法，包含显示用的图片列表，当前显示图片的索引，是否显示保存按钮
	public static void startAcvity(Activity ac, int position,
			ArrayList<ImageInfos> imgInfosList, boolean showSave) {
		Intent intent = new Intent(ac, ShowPicAnimationActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("showlargeimg_flag", true);
		intent.putExtra("show_save", showSave);
		intent.putExtra("imgposlist", imgInfosList);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.alpha_in3, R.anim.none);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(org.lanvavo.dingwork.R.layout.activity_showlargepic);
		super.onCreate(savedInstanceState);
		displayMetrics = getResources().getDisplayMetrics();// 获取分辨率
		isFirstLoad = true;
		hasFirstLargeImg = mIntent.getBooleanExtra("has_first_large_img",
				false);
		hasFirstSmallImg = mIntent.getBooleanExtra("has_first_small_img",
				false);
		// imagePosList, position and the views are set in getExras and findView, so both must have
		// run by this point; with a missing or empty imagePosList the pager gets no adapter.
		picBackButton.setVisibility(View.VISIBLE);
		if (imagePosList != null && imagePosList.size() > 0) {
			pageSizes = new int[imagePosList.size()];
			viewPager.setVisibility(View.VISIBLE);
			// The adapter is set before setCurrentItem because the pager can only select a page it
			// has an adapter for.
			PhotoAniPagerAdapter madapter = new PhotoAniPagerAdapter(this,
					imagePosList, imageLoadListener, position);
			viewPager.setAdapter(madapter);
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so that the exit uses the fade-out.
		overridePendingTransition(R.anim.none, R.anim.alpha_out3);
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
		// Returning true marks the back key as handled after closing the screen.
		backneedfinish();
		return true;
	}

	public void backneedfinish() {
		finish();
	}

	@Override
	protected void callBackForGetDataSuccess(HttpRequest req, Object result) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
	}

	@Override
	protected void findView() {
		viewPager = (HackyViewPager) findViewById(R.id.gallery);
		saveButton = findViewById(org.lanvavo.dingwork.R.id.save_btn);
		indexText = (TextView) findViewById(org.lanvavo.dingwork.R.id.indextxt);
		picBackButton = findViewById(org.lanvavo.dingwork.R.id.pic_back);
		rootLayout = findViewById(org.lanvavo.dingwork.R.id.rootlay);
	}

	public void toogleTitle() {
		finish();
	}

	@Override
	protected void getExras() {
		// Precedence is "imagelist", then the big URLs of "myimages", then the URLs of
		// "imgposlist", each only filling imageList while it is still null or empty; if both
		// myimages and imgposlist are given without imagelist, the URLs come from myimages.
		imageList = mIntent.getStringArrayListExtra("imagelist");
		position = mIntent.getIntExtra("position", 0);
		myImages = mIntent.getParcelableArrayListExtra("myimages");
		showSave = mIntent.getBooleanExtra("show_save", true);
		imagePosList = getIntent().getParcelableArrayListExtra("imgposlist");
		if (myImages != null && myImages.size() > 0) {
			if (imageList == null || imageList.size() == 0) {
				imageList = new ArrayList<String>();
				for (int i = 0; i < myImages.size(); i++) {
					String url = myImages.get(i).getBigImgUrl();
					imageList.add(url);
				}
			}
		}
		if (imagePosList != null && imagePosList.size() > 0) {
			if (imageList == null || imageList.size() == 0) {
				imageList = new ArrayList<String>();
				for (int i = 0; i < imagePosList.size(); i++) {
					String url = imagePosList.get(i).getUrl();
					imageList.add(url);
				}
			}
		}
	}

	@Override
	protected void addTokenManager() {
	}

	@Override
	protected void addFloatPlayView() {
	}

	@Override
	protected void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// position is updated before refreshIndicator so the counter and save button
				// reflect the new page.
				position = index;
				refreshIndicator();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCurrentImage();
			}
		});
	}

	/**
	 * An out-of-range position does nothing, and the result is true in every case. Without both
	 * storage permissions the URL is parked in pendingSavePath and request code 100 links the
	 * user's answer to onRequestPermissionsResult.
	 */
	private boolean saveCurrentImage() {
		if (imageList != null && imageList.size() > position) {
			String imgurl = imageList.get(position);
			int readPermCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			int writePermCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (readPermCheck != PackageManager.PERMISSION_GRANTED
					|| writePermCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] {
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE },
								100);
				pendingSavePath = imgurl;
			} else {
				new SaveImageTask().execute(imgurl);
			}

		}
		return true;
	}

	/**
	 * Holds only the latest URL, so a second tap before the permission answer replaces the first.
	 */
	private String pendingSavePath;

	@Override
	public void onRequestPermissionsResult(int reqCode, String[] permissions,
			int[] grantResults) {
		// 100 is the request code used in saveCurrentImage; other codes are ignored.
		if (reqCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				new SaveImageTask().execute(pendingSavePath);
			} else {
				ToastUtil.showToast(mappContext, "图片保存失败!");
			}
		}
	}

	/**
	 * doInBackground does the file work off the main thread, and onPostExecute reports the saved
	 * path or null on the main thread.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return saveImageToFile(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onImageSaved(result);
			super.onPostExecute(result);
		}

		protected String saveImageToFile(String[] params) {
			String imgurl = params[0];
			// First route: copy the disk-cached bytes unchanged, so the saved file keeps the
			// source format.
			File f = com.nostra13.universalimageloader.utils.DiskCacheUtils
					.findInCache(imgurl, ImageLoader.getInstance().getDiskCache());
			if (f != null) {
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					inputStream = new FileInputStream(f);
					// The name is the text after the last slash, e.g. "pics/cat.png" gives
					// "cat.png".
					String fileName = imgurl.substring(imgurl
							.lastIndexOf("/") + 1);
					int i = fileName.lastIndexOf(".");
					// 没有扩展名的话按MIME值来处理
					if (i < 0) {
						// With no dot in the name, the cached file's header decides the extension.
						fileName = buildFileName(f.getAbsolutePath(), fileName);
					}
					String savePath = FileUtil.getUserImagesDir(mappContext)
							+ fileName;
					// false means an existing file with the same name is overwritten, not appended
					// to.
					outputStream = new FileOutputStream(
							savePath, false);
					byte[] buffer = new byte[1024];
					int length = -1;
					while ((length = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, length);
					}
					inputStream.close();
					outputStream.close();
					// The finally block still runs closeQuietly on the streams closed just above.
					return savePath;
				} catch (Exception e1) {
					// Any failure here falls through to the second route instead of returning.
					log_w("SaveImgTask e1=" + e1);
				} finally {
					FileUtil.closeQuietly(inputStream);
					FileUtil.closeQuietly(outputStream);
				}
			}
			// Second route: decode through ImageLoader and re-encode as JPEG at quality 100, so
			// the bytes differ from the source.
			try {
				String fileName = imgurl.substring(imgurl.lastIndexOf("/") + 1);
				int i = fileName.lastIndexOf(".");
				// 没有扩展名的话按MIME值来处理
				if (i < 0) {
					// Here the URL itself is decoded for its header, so a MIME type is only found
					// when the URL is a readable local path; otherwise the name ends in ".jpg".
					fileName = buildFileName(imgurl, fileName);
				}
				String savePath = FileUtil.getUserImagesPath(mappContext)
						+ fileName;
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imgurl);
				if (bitmap == null) {
					// A null bitmap yields a null result, which onImageSaved reports as a failure.
					return null;
				}
				FileOutputStream outputStream = new FileOutputStream(savePath,
						false);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
				return savePath;
			} catch (Exception e2) {
				log_w("SaveImgTask e2=" + e2);
			}
			return null;
		}

		/**
		 * isNull covers the null returned by a failed save. On success the file is also added to
		 * MediaStore, with errors ignored, and a media-scan broadcast is sent so gallery apps list
		 * it.
		 */
		protected void onImageSaved(String result) {
			if (!isNull(result)) {
				ToastUtil.showToast(mappContext, "图片已保存");
				try {
					String fileName = result.substring(result.lastIndexOf("/") + 1);
					MediaStore.Images.Media.insertImage(mContext.getContentResolver(), result, fileName, null);
				} catch (Exception ex) {
				}
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(result))));
			} else {
				ToastUtil.showToast(mappContext, "保存失败!");
			}
		}

		/**
		 * inJustDecodeBounds reads only the header, so no pixel memory is used. A MIME type of
		 * "image/webp" matches neither png nor jpg, and substring(6) gives the extension ".webp".
		 */
		private String buildFileName(String imgurl, String fileName) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgurl, options);
			String mime = options.outMimeType;
			String result = fileName;
			if (isNull(mime)) {
				result += ".jpg";
			} else if (mime.contains("png")) {
				result += ".png";
			} else if (mime.contains("jpg") || mime.contains("jpeg")) {
				result += ".jpg";
			} else {
				// 其他图片类型以MIME子类型作扩展名
				if (mime.startsWith("image/")) {
					result += "." + mime.substring(6);
				} else {
					result += ".jpg";
				}
			}
			return result;
		}
	};

	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
			// The contains check keeps one entry per URI when a page is reloaded.
			if (loadedImages == null)
				loadedImages = new ArrayList<String>();
			if (!loadedImages.contains(uri)) {
				loadedImages.add(uri);
			}
			Log.d("down", "下载大图完成" + uri);
			refreshIndicator();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
			// A failed load still refreshes the counter, but its URI is not added, so the save
			// button stays hidden for that page.
			refreshIndicator();
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}
	};

	/**
	 * The save button is shown only when the URL at position has finished loading and showSave is
	 * true; in every other case it is set to GONE.
	 */
	private void refreshIndicator() {
		boolean canSave = false;
		if (loadedImages != null && loadedImages.size() > 0) {
			if (imageList != null && imageList.size() > 0) {
				String curUrl = imageList.get(position);
				if (!isNull(curUrl) && loadedImages.contains(curUrl)) {
					// 当前图片已加载完成，可以保存
					canSave = true;
				} else {
					// 当前图片尚未加载完成，不可保存
					canSave = false;
				}
			} else {
				canSave = false;
			}
		} else {
			canSave = false;
		}
		if (canSave && showSave)
			saveButton.setVisibility(View.VISIBLE);
		else
			saveButton.setVisibility(View.GONE);
		if (imageList != null && imageList.size() > 0) {
			int cur = position + 1;
			int total = imageList.size();
			// With 5 images and position 2 this shows "3/5".
			indexText.setText(cur + "/" + total);
			indexText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按下了menu键
	 */
	@Override
	protected boolean onKeyMenu() {
		return false;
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
