/*
 * Binds a list of FileInfoEx items to rows built from listitem_file_choose. Each row shows the
 * name, the formatted size, a type icon or picture thumbnail, a selection check box and an
 * optional line with the upload time and a person's name. Callers supply the list and options
 * through the setters before the list draws. getView inflates a row or reuses one, keeping its
 * ViewHolder in the R.id.TAG tag, and setData fills it. Check state is stored on each FileInfoEx,
 * so toggling a box writes back to the item and redraws the list.
 */
package org.lanvavo.dingwork.rongIM.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.rongIM.utils.FileInfoEx;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;

import xtom.frame.XtomAdapter;

public class FileManagerAdapter extends XtomAdapter {
	private ArrayList<FileInfoEx> filesList;
	private ArrayList<NoteName> note_names;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	private View.OnClickListener itemClickListener;
	/**
	 * Read only in findView, so a change applies to rows inflated after it is set.
	 */
	private Boolean hideSelImg = false;
	/**
	 * When true, setData disables the check box and attaches no listener, so the box only mirrors
	 * the item's stored state.
	 */
	private boolean single_choose;

	/**
	 * Default listener, used when no checkChangeListener is set. It reads the row position that
	 * setData stored in the box's R.id.TAG tag, writes the flag into that item and redraws so
	 * every row reflects the list.
	 */
	private CompoundButton.OnCheckedChangeListener selImgListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			int pos = ((Integer) buttonView.getTag(R.id.TAG)).intValue();
			getItem(pos).setChecked(isChecked);
			notifyDataSetChanged();
		}
	};

	public FileManagerAdapter(Context context) {
		super(context);
	}
	public void setnote_names(ArrayList<NoteName> note_names1){
		this.note_names=note_names1;
	}
	public void setsingle_choose(boolean single_choose1){
		this.single_choose=single_choose1;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setFilesList is
		// called.
		return filesList == null ? 0 : filesList.size();
	}

	@Override
	public FileInfoEx getItem(int position) {
		// Returns null only when no list is set; an out-of-range position still throws from
		// ArrayList.get.
		return filesList == null ? null : filesList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a freshly inflated row needs a ViewHolder; a recycled convertView already carries
		// one under R.id.TAG.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_file_choose, null);
			ViewHolder holder = new ViewHolder();

			findView(holder, convertView);

			convertView.setTag(R.id.TAG, holder);
		}

		setData(convertView, position);

		return convertView;
	}

	private void setData(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		// Records the position the row now shows, refreshed on every bind.
		convertView.setTag(R.id.index, position);

		final FileInfoEx file = getItem(position);
		// A null entry returns here, so the row's views keep whatever was last bound to them.
		if (file == null)
			return;

		String fileName=file.getFileName();
		holder.fileNameTx.setText(fileName);
		holder.fileSizeTx.setText(new FileTypeUtils().formatFileSize(file.getFileSize()));

		// The icon is chosen from the file name; only the picture icon leads to thumbnail loading.
		final int resID = FileUtils.fileTypeImageId(file.getFileName());
		if (resID == R.drawable.rc_file_icon_picture) {
			// Reload only when the image view is not already tagged for this item
			if (holder.typeImg.getTag(R.id.index) == null || (Integer) holder.typeImg.getTag(R.id.index) != position
					|| holder.typeImg.getTag(R.id.TAG) == null || !((String) holder.typeImg.getTag(R.id.TAG)).equals(file.getFilePath() != null ? file.getFilePath() : file.getWebPath())) {
				// Thumbnails get rounded corners of radius 6 and are cached in memory and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(true).cacheOnDisk(true).build();
				if(file.getFilePath()!=null){
					ImageLoader.getInstance().displayImage("file://" + file.getFilePath(), holder.typeImg, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						// On a failed load the view falls back to the type icon.
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							((ImageView) view).setImageResource(resID);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					}, null);
				}else{
					ImageLoader.getInstance().displayImage("https://oss-bucket.example/" + file.getWebPath()+"?x-oss-process=style/workgroup_file", holder.typeImg, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							((ImageView) view).setImageResource(resID);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				// These tags let a later bind of the same position and path skip the load. For
				// example, rebinding position 3 with an unchanged path matches both tags, so no
				// new request starts.
				holder.typeImg.setTag(R.id.index, position);
				holder.typeImg.setTag(R.id.TAG, file.getFilePath() != null ? file.getFilePath() : file.getWebPath());
			}
		} else {
			// Clearing both tags forces a fresh load if this view later shows a picture item.
			holder.typeImg.setImageResource(resID);
			holder.typeImg.setTag(R.id.index, null);
			holder.typeImg.setTag(R.id.TAG, null);
		}

		// Detach the recycled listener so restoring the state does not change another item
		holder.fileSelectCheck.setOnCheckedChangeListener(null);
		// The listener was removed just before, so restoring the stored state fires no change
		// event.
		holder.fileSelectCheck.setChecked(file.isChecked());
		if(single_choose){
			holder.fileSelectCheck.setEnabled(false);
			holder.fileSelectCheck.setClickable(false);
		}else{
			// A caller's listener replaces the default one; either finds its item through the
			// position tag set next.
			holder.fileSelectCheck.setOnCheckedChangeListener(checkChangeListener == null ? selImgListener : checkChangeListener);
			holder.fileSelectCheck.setTag(R.id.TAG, position);
		}


		if (itemClickListener != null)
			convertView.setOnClickListener(itemClickListener);

		if(file.getNickname()!=null) {
			String nickname=file.getNickname();
			String uid=file.getUserId();
			// Prefer the note name set for this user
			if(note_names!=null && note_names.size()>0){
				for(NoteName note_name:note_names){
					if(note_name.getuid().equals(uid)){
						nickname=note_name.getnote_name();
						break;
					}
				}
			}
			// The line is the date part of the upload time, then " 来自" when sendtype is 1 or "
			// 发送给" otherwise, then the name.
			holder.fileInfoTx.setText(getTimeStr(file.getUpload_time()) + (file.getSendtype() ==1 ? " 来自" : " 发送给") + nickname);
			holder.fileInfoTx.setVisibility(View.VISIBLE);
		}else{
			// Rows without a nickname hide the info line entirely.
			holder.fileInfoTx.setVisibility(View.GONE);
		}


	}

	private String getTimeStr(String time) {
		// Keeps only the text before the first space; for example "A B" becomes "A", and a value
		// with no space is returned whole.
		return time.contains(" ")?time.substring(0, time.indexOf(" ")):time;
	}

	private void findView(ViewHolder holder, View containerView) {
		holder.fileInfoTx = (TextView) containerView.findViewById(R.id.file_info_tx);
		holder.fileNameTx = (TextView) containerView.findViewById(R.id.file_name_tx);
		holder.fileSizeTx = (TextView) containerView.findViewById(R.id.file_size_tx);
		holder.fileSelectCheck = (CheckBox) containerView.findViewById(R.id.sel_img);
		holder.typeImg = (ImageView) containerView.findViewById(R.id.file_type_img);

		// Visibility is fixed once per inflated row from the current hideSelImg.
		holder.fileSelectCheck.setVisibility(hideSelImg ? View.GONE : View.VISIBLE);
	}

	public void setFilesList(ArrayList<FileInfoEx> list) {
		filesList = list;
	}

	public void setHideSelImg(Boolean hide) {
		hideSelImg = hide;
	}

	public void setCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	public void setOnListItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	static class ViewHolder {
		CheckBox fileSelectCheck;
		ImageView  typeImg;
		TextView fileNameTx;
		TextView fileSizeTx;
		TextView fileInfoTx;
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they are not stable across list changes.
		return position;
	}

}
