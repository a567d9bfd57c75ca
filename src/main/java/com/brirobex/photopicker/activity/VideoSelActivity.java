/*
 * Lists every video that MediaStore reports, newest first, and shows it in a three-column grid
 * with a thumbnail and a duration label. Each video is also filed under the name of its parent
 * folder. On Android M and later, the grid is built only once external-storage read permission is
 * held, either straight from onCreate or later from the permission callback. Tapping a cell opens
 * VideoPreViewActivity with the item and the size limit, and an OK result from that screen is
 * passed back unchanged as this activity's result. Two static holders keep an item list and
 * selected paths across instance-state saves and are cleared in onDestroy.
 */
package com.brirobex.photopicker.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirobex.photopicker.util.DisplayUtils;
import com.brirobex.photopicker.util.ImageCache;
import com.brirobex.photopicker.util.ParcelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lanvavo.dingwork.BaseFloatActivity;
import org.lanvavo.dingwork.R;

import xtom.frame.util.FileUtil;

public class VideoSelActivity extends BaseFloatActivity
{
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_PREVIEW = 0;
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 100;
	/**
	 * Holds every queried video in cursor order, so a grid position maps straight onto this list
	 * while no folder is chosen.
	 */
	private List<VideoItem> videoItems;// 加载得到的视频集合
	private GridView gridView;
	/**
	 * Maps a parent-folder name to its videos; every queried video sits in exactly one list here.
	 */
	private Map<String, List<VideoItem>> albums;
	private List<String> folderNames;
	/**
	 * An empty string means "all folders", and both getCount and getView branch on it.
	 */
	private String currentFolder = "";
	private int itemWidth, itemHeight;
	private Uri cameraUri;
	private TextView backView;
	private boolean sendOrigin = false;
	private Button sendButton;
	/**
	 * Size limit read from the "maxsize" extra, 0 when the extra is absent, and forwarded
	 * unchanged to the preview screen.
	 */
	private long maxSize;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before any content view is set, which is why it
		// precedes super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videosel);
		// On recreation, the static holders are refilled from the keys written in
		// onSaveInstanceState; a fresh start only gets an empty selection list.
		if (savedInstanceState != null)
		{
			ItemHolder.items = savedInstanceState.getParcelableArrayList("ItemList");
			SelectionHolder.selectedPaths = savedInstanceState.getStringArrayList("SelItemList");
		}
		else
		{
			SelectionHolder.selectedPaths = new ArrayList<String>();
		}
		//文件大小限制
		maxSize = getIntent().getLongExtra("maxsize",0);
		
		ImageCache.init(getApplicationContext());// 初始化图片缓存
		gridView = (GridView) findViewById(io.rong.sight.R.id.gridlist);

		backView = (TextView) findViewById(io.rong.sight.R.id.back);
		backView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
			}
		});
		
		TextView txtCancel = (TextView)findViewById(R.id.lefttxt);
		txtCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
				overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
			}
		});
		sendButton = (Button) findViewById(io.rong.sight.R.id.send);

		// Without read permission the method returns before setupViews, so the grid is filled
		// later by onRequestPermissionsResult once access is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED)
			{
				// When the system would show a rationale, permission is requested at once;
				// otherwise a dialog is shown first, and its confirm button sends the same
				// request.
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_CODE_ASK_PERMISSIONS);
				}
				else
				{
					new AlertDialog.Builder(this).setMessage("您需要在设置里打开存储空间权限。").setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_CODE_ASK_PERMISSIONS);
						}
					}).setNegativeButton("取消", null).create().show();
				}

				return;
			}
		}

		setupViews();

	}

	private void setupViews()
	{
		queryVideos();
		gridView.setAdapter(new VideoAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes videoItems directly, which matches getView's ordering for
				// the all-folders case.
				VideoItem straightItem = videoItems.get(position);

				Intent intent = new Intent(VideoSelActivity.this, VideoPreViewActivity.class);
				intent.putExtra("item", straightItem);
				intent.putExtra("maxsize", (long)maxSize);
				startActivityForResult(intent, REQUEST_PREVIEW);
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent result = new Intent();
				ArrayList<String> files = new ArrayList<String>();
				ArrayList<VideoItem> selectedImages = new ArrayList<VideoItem>();
				// Walks every album and gathers the paths of items whose selected flag is set,
				// then returns them under EXTRA_RETURN_RESULT together with the sendOrigin flag.
				for (String key : albums.keySet())
				{
					List<VideoItem> value = albums.get(key);
					for (VideoItem item : value)
					{
						if (item.selected)
						{
							selectedImages.add(item);
							files.add(item.path);
						}
					}

				}
				result.putExtra("sendOrigin", sendOrigin);
				result.putExtra(Intent.EXTRA_RETURN_RESULT, files);
				setResult(RESULT_OK, result);
				finish();
				overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
			}
		});
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Splits the screen width into three columns after subtracting the 4dp gap; for example, a
		// width of 1080 with dp2px returning 12 gives (1080 - 12) / 3 = 356.
		itemWidth = (width - DisplayUtils.dp2px(this, 4)) / 3;
		itemHeight = DisplayUtils.dp2px(this, 390);
	}

	@Override
	public void setContentView(int layoutResId)
	{
		// Applying the status bar style here means that every layout set through this method gets
		// the toolbar colour, including the one set in onCreate.
		super.setContentView(layoutResId);
		applyStatusBarStyle();
	}

	protected void applyStatusBarStyle()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			getWindow().setStatusBarColor(getResources().getColor(R.color.picsel_toolbar));
			int flags = DisplayUtils.getSystemUiFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are dropped, and only REQUEST_PREVIEW is acted on; its data intent
		// becomes this activity's result, so the caller receives whatever the preview returned.
		if (resultCode != RESULT_OK)
			return;
		else if (requestCode == REQUEST_PREVIEW)
		{
			setResult(RESULT_OK,data);
			finish();
		}

	}

	protected void openCamera()
	{
		// The capture target is a timestamp-named file in FileUtil's files path, and its Uri is
		// kept in cameraUri; this runs only from the permission callback when CAMERA was granted.
		String path = FileUtil.getFilesPath(this);
		String fileName = System.currentTimeMillis() + ".jpg";

		this.cameraUri = Uri.fromFile(new File(path, fileName));
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void queryVideos()
	{

		// The column order here fixes the cursor indices read below: 0 is the path, 1 is the
		// duration in milliseconds and 2 is the size.
		String[] projection = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };

		// Sorting by DATE_TAKEN descending puts the newest video first in videoItems and in each
		// album list.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

		videoItems = new ArrayList<VideoItem>();
		folderNames = new ArrayList<String>();
		albums = new ArrayMap<String, List<VideoItem>>();

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				do
				{
					VideoItem item = new VideoItem();
					item.path = cursor.getString(0);
					item.duration = cursor.getLong(1);
					item.size = cursor.getLong(2);
					videoItems.add(item);

					// The folder name is the path segment between the last two slashes;
					// "/sdcard/DCIM/Camera/a.mp4" gives "Camera", while "/a.mp4" has its last
					// slash at index 0 and keeps "/".
					String folderName = "/";
					int lastSeparator = item.path.lastIndexOf("/");

					if (lastSeparator != 0)
					{
						int previousSeparator = item.path.lastIndexOf("/", lastSeparator - 1);
						folderName = item.path.substring(previousSeparator + 1, lastSeparator);
					}

					// A folder name is added to folderNames only the first time it is met, so that
					// list is ordered by each folder's newest video.
					if (albums.containsKey(folderName))
					{
						albums.get(folderName).add(item);
					}
					else
					{
						List<VideoItem> itemList = new ArrayList<VideoItem>();
						itemList.add(item);
						albums.put(folderName, itemList);
						folderNames.add(folderName);
					}
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	/**
	 * Walks the folder's list to the index-th element, returning null when the folder is unknown
	 * or the index is past the end.
	 */
	private VideoItem getFolderItem(String dir, int index)
	{
		if (!albums.containsKey(dir))
			return null;
		int i = 0;
		for (VideoItem root : albums.get(dir))
		{
			if (i++ == index)
			{
				return root;
			}
		}
		return null;
	}

	private class VideoAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public VideoAdapter()
		{
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount()
		{
			// With no folder chosen, the total is the sum of all album sizes, which equals
			// videoItems.size() because each item was filed in exactly one album.
			int count = 0;
			if (currentFolder.isEmpty())
			{
				for (String key : albums.keySet())
				{
					count += albums.get(key).size();
				}
				return count;
			}
			else
			{
				return count + albums.get(currentFolder).size();
			}
		}

		@Override
		public Object getItem(int position)
		{
			// Item lookup happens inside getView instead, so this always returns null.
			return null;
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			VideoItem item;
			if (currentFolder.isEmpty())
			{
				item = videoItems.get(position);
			}
			else
			{
				item = getFolderItem(currentFolder, position);
			}

			final ViewHolder holder;

			// A recycled view is reused only when it carries a holder tag; otherwise a fresh cell
			// is inflated and its three views are cached in a new holder.
			if (convertView != null && convertView.getTag() != null)
			{
				holder = (ViewHolder) convertView.getTag();

			}
			else
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.videosel_grid_item, parent, false);
				holder.thumbnail = (ImageView) convertView.findViewById(xtom.frame.R.id.image);
				holder.mask = convertView.findViewById(io.rong.sight.R.id.mask);
				holder.durationText = (TextView) convertView.findViewById(R.id.duration);
				convertView.setTag(holder);
			}

			String path = item.path;

			// The path is registered with ImageCache before Glide loads the thumbnail from the
			// file Uri.
			ImageCache.getInstance().cache(path);

			Glide.with(VideoSelActivity.this).load(Uri.fromFile(new File(path))).into(holder.thumbnail);
			// MediaStore durations are in milliseconds; integer division truncates, so 125900 ms
			// shows as 125 seconds.
			int durationSeconds = (int) (item.duration / 1000);
			holder.durationText.setText(formatDuration(durationSeconds));
			// The mask colour reflects the item's selected flag, so a recycled cell never keeps
			// its previous state.
			if (item.selected)
				holder.mask.setBackgroundColor(getResources().getColor(R.color.picsel_grid_mask_pressed));
			else
				holder.mask.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_grid_mask));
			return convertView;
		}

		private class ViewHolder
		{
			ImageView thumbnail;
			View mask;
			TextView durationText;
		}

		private String formatDuration(int seconds)
		{
			// Hours appear only from one hour upward: 3725 seconds gives "1:02:05", while 125
			// seconds gives "02:05".
			return seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60)) : String.format("%02d:%02d", (seconds % 3600) / 60, (seconds % 60));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{

		switch (requestCode)
		{
			case REQUEST_CODE_ASK_PERMISSIONS:
				// Only the first permission in the result is checked: a granted storage read
				// builds the grid, and a granted camera permission opens the camera.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Permission Granted
					if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
					{
						setupViews();
					}
					else if (permissions[0].equals(Manifest.permission.CAMERA))
					{
						openCamera();
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// State is written only when ItemHolder has items; the keys match the ones read back in
		// onCreate.
		if (ItemHolder.items != null && ItemHolder.items.size() > 0)
		{
			outState.putParcelableArrayList("ItemList", ItemHolder.items);
			outState.putStringArrayList("SelItemList", SelectionHolder.selectedPaths);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		// Clearing the static holders and the cache stops a later instance from seeing this one's
		// lists.
		ItemHolder.items = null;
		SelectionHolder.selectedPaths = null;
		ImageCache.getInstance().clear();
		super.onDestroy();
	}

	/**
	 * A single video row: file path, selection flag, duration in milliseconds and size in bytes
	 * from MediaStore.
	 */
	public static class VideoItem implements Parcelable
	{
		String path;
		boolean selected;
		long duration, size;

		public String getPath()
		{
			return path;
		}

		public long getSize()
		{
			return size;
		}

		public VideoItem()
		{
		}

		/**
		 * Uses the raw Creator type, so createFromParcel and newArray delegate to the typed
		 * helpers above them.
		 */
		public static final Creator<VideoItem> CREATOR = new Creator()
		{
			public VideoItem fromParcel(Parcel source)
			{
				return new VideoItem(source);
			}

			public VideoItem[] newItemArray(int size)
			{
				return new VideoItem[size];
			}

			@Override
			public Object createFromParcel(Parcel parcel)
			{
				return fromParcel(parcel);
			}

			@Override
			public Object[] newArray(int i)
			{
				return newItemArray(i);
			}
		};

		/**
		 * Fields have to be read in the same order writeToParcel writes them (path, selected,
		 * duration, size), or every value after a mismatch is misread.
		 */
		public VideoItem(Parcel source)
		{
			path = ParcelUtils.readString(source);
			// The selection flag travels as an integer, with 1 meaning true and any other value
			// false.
			selected = ParcelUtils.readInteger(source) == 1;
			duration = ParcelUtils.readLong(source);
			size = ParcelUtils.readLong(source);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			ParcelUtils.writeString(dest, path);
			ParcelUtils.writeInteger(dest, selected ? 1 : 0);
			ParcelUtils.writeLong(dest, duration);
			ParcelUtils.writeLong(dest, size);

		}

	}

	/**
	 * Static storage that outlives a single instance; onSaveInstanceState writes it and onCreate
	 * refills it from the saved bundle.
	 */
	public static class ItemHolder
	{
		public static ArrayList<VideoItem> items;
	}

	/**
	 * Static list of selected paths, saved and restored alongside ItemHolder and reset to an empty
	 * list on a fresh start.
	 */
	public static class SelectionHolder
	{
		public static ArrayList<String> selectedPaths;
	}
}
