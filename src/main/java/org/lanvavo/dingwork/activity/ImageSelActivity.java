/*
 * Lets the user browse device photos from the MediaStore and pick up to a limit of them, then
 * returns the chosen file paths to the caller. A cursor loader queries external images newest
 * first. onLoadFinished keeps existing files of at least 8000 bytes, groups them once by parent
 * directory into mResultFolder with an all-images folder first, and feeds the grid adapter.
 * Tapping the bottom bar opens a folder popup, and the folder chosen there replaces the grid data
 * through selected. Selection state lives in selresultList, which is handed to the adapter and
 * toggled by selimgClickListener; the confirm button puts that list in the result intent.
 */
package org.lanvavo.dingwork.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ImageGridViewAdapter;
import org.lanvavo.dingwork.entity.Folder;
import org.lanvavo.dingwork.view.ListImageDirPopupWindow;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 图片选择
 */
public class ImageSelActivity extends BaseActivity implements
		ListImageDirPopupWindow.OnImageDirSelected{
	/**
	 * Loader ids for onCreateLoader. Only LOADER_ALL is started here; LOADER_CATEGORY expects a
	 * "path" string in its arguments.
	 */
	private final static int LOADER_ALL = 0;
	private final static int LOADER_CATEGORY = 1;
	private TextView title;  //标题
	private ImageButton back;   //返回
	private Button ensure;   //选择多张

	private GridView mGirdView;
	private ImageGridViewAdapter mImageAdapter;
	// 存储扫描到的不同相册的列表
	private ArrayList<Folder> mResultFolder = new ArrayList<Folder>();
	/**
	 * Picked image paths in tap order. The list is handed to the adapter so it can mark selected
	 * cells, and it becomes the "selimgs" result.
	 */
	private ArrayList<String> selresultList = new ArrayList<String>();
	/**
	 * Set after the first finished load so the folder list is built only once, even if the loader
	 * delivers again.
	 */
	private boolean hasFolderGened = false;

	private ListImageDirPopupWindow mListImageDirPopupWindow;

	private RelativeLayout mBottomLy;
	private TextView mChooseDir;
	private TextView mImageCount;
	private int mScreenHeight;
	/**
	 * Upper bound on picks: 4 unless the caller passes a non-negative "maxnum" extra.
	 */
	private int maxnum = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_imagesel);
		super.onCreate(savedInstanceState);
		getLoaderManager().initLoader(LOADER_ALL, null, mLoaderCallback);
		// ensure and mGirdView are assigned only in findView, so they must be bound before these
		// lines run. The label starts with nothing picked, for example "确定(0/4)".
		ensure.setText("确定" + "(" + 0 + "/" + maxnum + ")");
		//初始化 滑动加载
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true,
				true);
		mGirdView.setOnScrollListener(listener);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Stored for initListDirPopupWindw, which sizes the folder list to 70% of this height.
		mScreenHeight = outMetrics.heightPixels;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * bin View
	 */
	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		ensure = (Button) findViewById(R.id.confirm_btn);
		mGirdView = (GridView) findViewById(R.id.id_gridView);
		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
	}

	/**
	 * 得到传参
	 */
	@Override
	protected void getExras() {
		// -1 marks a missing extra, so an absent or negative value keeps the default of 4. A value
		// of 0 is accepted and blocks every pick.
		int num = mIntent.getIntExtra("maxnum", -1);
		if (num >= 0)
			maxnum = num;
	}

	/**
	 * bin 监听
	 */
	@Override
	protected void setListener() {
		title.setText("选择图片");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mBottomLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup exists only after a load with results, so taps before that do nothing.
				// Dimming the window to 0.3 opacity is undone by the dismiss listener set in
				// initListDirPopupWindw.
				if (mListImageDirPopupWindow != null) {
					mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
					mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = .3f;
					getWindow().setAttributes(lp);
				}
			}
		});
		ensure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIntent.putExtra("selimgs", selresultList);
				// The paths are returned in the order they were picked.
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});

	}

	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Column order matters: onLoadFinished reads the path at index 0 and the size at index 3,
		// and the queries use indexes 1 to 3 for date, MIME type and size.
		private final String[] IMAGE_PROJECTION = {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID };

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_ALL) {
				// Sorted newest first by date added. The selection names the JPEG and PNG MIME
				// types and a positive size.
				return new CursorLoader(mappContext,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_PROJECTION,
						IMAGE_PROJECTION[3] + ">0 AND "
								+ IMAGE_PROJECTION[2] + "=? OR "
								+ IMAGE_PROJECTION[2] + "=? " , new String[] {
						"image/jpeg", "image/png" }, IMAGE_PROJECTION[1] + " DESC");
			} else if (id == LOADER_CATEGORY) {
				// Matches every image whose file path contains the given "path" text anywhere, so
				// "/DCIM" also matches files under "/DCIM/Camera". The order is the same newest
				// first.
				return new CursorLoader(mappContext,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_PROJECTION, IMAGE_PROJECTION[3]	+ ">0 AND "+
						IMAGE_PROJECTION[0] + " like ?", new String[] {
						"%" + args.getString("path") + "%" }, IMAGE_PROJECTION[1] + " DESC");
			}

			return null;
		}

		// 图片是否存在
		private boolean	fileExist(String path){
			// Empty or null paths count as missing, so such rows never reach the image list.
			if(!TextUtils.isEmpty(path)){
				File file = new File(path);
				return file.exists();
			}
			return false;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// A null or empty cursor leaves the grid, the count and the popup untouched.
			if (data != null && data.getCount() > 0) {
				List<String> images = new ArrayList<String>();
				data.moveToFirst();
				do {
					String path = data.getString(0);
					long fileSize = data.getLong(3);
					// 跳过小于8000字节的图片
					if(fileSize < 8000){
						// Inside a do-while, continue jumps to the moveToNext condition, so
						// skipped rows still advance the cursor.
						continue;
					}
					boolean exist = fileExist(path);
					if(exist){
						images.add(path);
					}

					// Folders are built only on the first load. Rows arrive newest first, so the
					// first path seen in a directory becomes that folder's cover.
					if (exist && !hasFolderGened) {
						File Parentfile = new File(path).getParentFile();
						if (Parentfile == null || !Parentfile.exists()) {
							continue;
						}

						String parentPath = Parentfile.getAbsolutePath();
						// Folders are looked up by absolute parent path. A new folder starts with
						// this path as its only image, and later rows from the same directory are
						// appended to it.
						Folder folder = getFolderByPath(parentPath);
						if (null == folder) {
							folder = new Folder();
							folder.name = Parentfile.getName();
							folder.path = parentPath;
							folder.cover = path;
							List<String> imageList = new ArrayList<String>();
							imageList.add(path);
							folder.images = imageList;
							mResultFolder.add(folder);
						} else {
							folder.images.add(path);
						}
					}

				} while (data.moveToNext());
				// The all-images folder goes in at index 0 so it heads the popup list, and only it
				// gets count set here. It is added after the loop, so getFolderByPath never meets
				// it while grouping.
				if (!hasFolderGened && images.size() > 0) {
					String picpath = images.get(0);
					Folder all = new Folder();
					all.name = "所有图片";
					all.path = "/";
					all.cover = picpath;
					all.count = images.size();
					all.images = images;
					mResultFolder.add(0, all);
				}
				hasFolderGened = true;
				// The adapter is created only once. Later loads keep the existing grid data and
				// only refresh the count text and the popup.
				if (mImageAdapter == null) {
					mImageAdapter = new ImageGridViewAdapter(mContext, images);
					mImageAdapter.setselImgListener(selimgClickListener);
					mImageAdapter.setImgListener(imgClickListener);
					mImageAdapter.setSeledImageList(selresultList);
					mGirdView.setAdapter(mImageAdapter);
				}
				mImageCount.setText(images.size() + "张");
				// The popup is rebuilt after each non-empty load so it lists the current
				// mResultFolder.
				initListDirPopupWindw();
			}

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

	};

	private View.OnClickListener selimgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Relies on tags set on the view: the R.id.TAG keyed tag holds the image path and the
			// plain tag holds the ViewHolder.
			ImageGridViewAdapter.ViewHolder viewHolder = null;
			String imgUrl = (String) view.getTag(R.id.TAG);
			viewHolder = (ImageGridViewAdapter.ViewHolder) view.getTag();
			// Deselecting is always allowed, but a new pick only while the count is below maxnum.
			// With maxnum 4 and four picked, a fifth tap only shows a toast.
			if (selresultList.contains(imgUrl)) {
				selresultList.remove(imgUrl);
				viewHolder.selimgbtn.setImageResource(R.drawable.picture_unselected);
				viewHolder.image.setColorFilter(null);
				int count= selresultList.size();
				ensure.setText("确定"+"(" + count + "/" + maxnum + ")");
			} else {
				int count = selresultList.size();
				if (count < maxnum) {
					selresultList.add(imgUrl);
					viewHolder.selimgbtn.setImageResource(R.drawable.pictures_selected);
					viewHolder.image.setColorFilter(Color.parseColor("#77000000"));
					ensure.setText("确定"+"(" + (count+1) + "/" + maxnum + ")");
				} else {
					ToastUtil.showToast(mappContext, "只能选择这么多图片，不能再选了!");
				}
			}
		}
	};

	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String img = (String) view.getTag(R.id.TAG);
			ArrayList<String> images = new ArrayList<String>();
			String uri = "file://" + img;
			images.add(uri);
			ArrayList<ImageInfos> infos = new ArrayList<ImageInfos>();
			ImageInfos imageInfos = getImageInfos((ImageView) view,uri,"");
			infos.add(imageInfos);
			startToShowPicAnimationActivity(0, infos, false);
		}
	};

	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindw() {
		// Full width and 70% of the screen height, so a screen 1920 px tall gives a list 1344 px
		// tall.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(
				ViewGroup.LayoutParams.FILL_PARENT,
				(int) (mScreenHeight * 0.7), mResultFolder,
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full opacity after the 0.3 dim applied when the popup was shown.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	//获取目錄
	@Override
	public void selected(Folder folder) {
		// Handles a folder chosen before any adapter exists. Otherwise the adapter's data is
		// swapped and refreshed, while selresultList keeps picks from every folder.
		if (mImageAdapter == null) {
			mImageAdapter = new ImageGridViewAdapter(mContext, folder.images);
			mImageAdapter.setselImgListener(selimgClickListener);
			mImageAdapter.setImgListener(imgClickListener);
			mImageAdapter.setSeledImageList(selresultList);
			mGirdView.setAdapter(mImageAdapter);
		} else {
			mImageAdapter.setImgData(folder.images);
			mImageAdapter.notifyDataSetChanged();
		}
		mImageCount.setText(folder.getcount() + "张");
		mChooseDir.setText(folder.name);
		mListImageDirPopupWindow.dismiss();
	}

	//按路径查找文件夹
	private Folder getFolderByPath(String path) {
		if (mResultFolder != null) {
			for (Folder folder : mResultFolder) {
				if (TextUtils.equals(folder.path, path)) {
					return folder;
				}
			}
		}
		return null;
	}

	/**
	 * This class sends no request, so the request callbacks required by the base class stay empty.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResult) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult baseResult) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected boolean onKeyBack() {
		// Both the back-key and menu-key hooks return false; the effect of that is decided by the
		// base class.
		return false;
	}

	// 响应menu按键
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

}
