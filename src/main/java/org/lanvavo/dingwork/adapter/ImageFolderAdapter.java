/*
 * Lists image folders, each row showing the folder's cover, its name and a picture count.
 * setListData stores the list and caches its size in allnum, which getCount returns. getView
 * inflates a row through get only when none is recycled; get caches the child views in a
 * ViewHolder tag. setData then fills the row and passes the cover path to the Universal Image
 * Loader singleton with options built once in the constructor.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Folder;

import xtom.frame.XtomAdapter;

public class ImageFolderAdapter extends XtomAdapter {

	private List<Folder> folders;
	/**
	 * Never changed from 0, so setData's position p always equals the adapter index.
	 */
	private int First_item_index = 0;
	/**
	 * Captured in setListData, so the list must be passed again there after its size changes, or
	 * getCount goes stale.
	 */
	private int allnum = 0;
	DisplayImageOptions options;

	public ImageFolderAdapter(Context context, List<Folder> folders) {
		super(context);
		setListData(folders);
		// One placeholder serves loading, empty URI and failure alike.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pictures_no)
		.showImageForEmptyUri(R.drawable.pictures_no)
		.showImageOnFail(R.drawable.pictures_no)
		.build();
	}

	public void setListData(List<Folder> folders) {
		if (folders != null) {
			allnum = folders.size();
		} else {
			allnum = 0;

		}
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return allnum;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			view = get();
		}
		setData(view, index);
		return view;
	}

	private void setData(View view, int index) {
		ViewHolder vh = (ViewHolder) view.getTag();
		int p = index - First_item_index;
		Folder folder = folders.get(p);
		int num = folder.getcount();
		// Shows the count with the 张 suffix, e.g. 12 becomes 12张.
		vh.count.setText(num + "张");
		vh.name.setText(folder.name);
		String imgpath = "file://" + folder.cover;
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgpath, vh.dirimageview, options);
	}

	private View get() {
		ViewHolder vh = new ViewHolder();
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_dir_item, null);
		findView(vh, view);
		view.setTag(vh);
		return view;
	}

	private void findView(ViewHolder vh, View view) {
		vh.dirimageview = (ImageView) view.findViewById(R.id.id_dir_item_image);
		vh.selimg = (ImageView) view.findViewById(R.id.id_dir_sel_img);
		vh.name = (TextView) view.findViewById(R.id.id_dir_item_name);
		vh.count = (TextView) view.findViewById(R.id.id_dir_item_count);

	}

	private static class ViewHolder {
		ImageView dirimageview;
		ImageView selimg;
		TextView name;
		TextView count;
	}
}
