/*
 * Shows local image files as a grid of thumbnails, each with a select toggle, for picking images.
 * The caller supplies the list of paths, the list of already selected paths and two click
 * listeners. getView reuses a recycled cell or inflates a new one through get, and setData then
 * loads the thumbnail and marks whether it is selected. Listeners find the clicked image through
 * the path stored on each view under R.id.TAG, so selection changes are made by the caller, and
 * the grid must be refreshed for them to show.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class ImageGridViewAdapter extends XtomAdapter {
	private List<String> images;
	private LayoutInflater mInflater;
	private Context mContext;
	private View.OnClickListener imglistener;
	private View.OnClickListener selimglistener;
	public List<String> mSelectedImage;
	DisplayImageOptions options;

	public ImageGridViewAdapter(Context context, List<String> selImg) {
		super();
		this.mContext = context;
		this.images = selImg;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// RGB_565 stores two bytes per pixel and has no alpha channel. With both caches off, every
		// bind decodes the file again.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pictures_no) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.pictures_no) // 设置图片加载\解码过程中错误时候显示的图片
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(false)
		.cacheOnDisk(false).build();
	}

	public void setImgData(List<String> selImg) {
		this.images = selImg;
	}

	public void setImgListener(View.OnClickListener imglistener) {
		this.imglistener = imglistener;
	}

	public void setselImgListener(View.OnClickListener listener) {
		this.selimglistener = listener;
	}

	public void setSeledImageList(ArrayList<String> selectedImage) {
		this.mSelectedImage = selectedImage;
	}

	@Override
	public int getCount() {
		return this.images == null ? 0 : this.images.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View root = convertView;
		if (root == null) {
			// Only a freshly inflated view gets a new ViewHolder tag. A recycled view keeps its
			// tag, so setData can always read a holder.
			root = get();
		}
		setData(pos, root);
		return root;
	}

	private View get() {
		View views = this.mInflater.inflate(R.layout.imagegrid, null);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) views.findViewById(R.id.id_item_image);
		holder.selimgbtn = (ImageButton) views
				.findViewById(R.id.id_item_select);
		views.setTag(holder);
		return views;
	}

	/**
	 * mSelectedImage must be set before any cell is bound, because each bind checks whether its
	 * path is in that list.
	 */
	private void setData(int pos, View views) {
		ViewHolder holder = (ViewHolder) views.getTag();
		String path = this.images.get(pos);
		String str = "file://" + path;
		ImageLoader.getInstance().displayImage(str,
				holder.image, options);

		if (mSelectedImage.contains(path)) {
			holder.selimgbtn
					.setImageResource(R.drawable.pictures_selected);
			// A semi-transparent black tint dims selected thumbnails. The else branch clears the
			// tint because the cell may be recycled from a selected one.
			holder.image.setColorFilter(Color.parseColor("#77000000"));
		} else {
			holder.selimgbtn
					.setImageResource(R.drawable.picture_unselected);
			holder.image.setColorFilter(null);
		}

		holder.selimgbtn.setTag(R.id.TAG, path);
		// The button carries the path under R.id.TAG and the holder as its plain tag, so its
		// listener can change this cell's icon and tint directly.
		holder.selimgbtn.setTag(holder);
		holder.selimgbtn.setOnClickListener(selimglistener);

		holder.image.setTag(R.id.TAG, path);
		holder.image.setOnClickListener(imglistener);

	}

	public static class ViewHolder {
		public ImageView image;
		public ImageButton selimgbtn;
	}

}
