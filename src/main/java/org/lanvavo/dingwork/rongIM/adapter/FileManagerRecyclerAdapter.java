/*
 * RecyclerView version of the file row binding. It uses the same row layout, thumbnail rules,
 * note-name lookup and check-box handling. onCreateViewHolder inflates a row and MyViewHolder
 * looks up its views; onBindViewHolder hands the holder and position to setData. Click and
 * long-click listeners come from the constructor and go on work_lay. work_lay's R.id.index tag
 * holds the bound position, so one shared listener can tell which row fired. Selection state is
 * kept on each FileInfoEx and written back by the check-box listener.
 */
package org.lanvavo.dingwork.rongIM.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.rongIM.utils.FileInfoEx;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;

public class FileManagerRecyclerAdapter extends RecyclerView.Adapter<FileManagerRecyclerAdapter.MyViewHolder> {
	private Context mContext;
	private ArrayList<FileInfoEx> filesList;
	private ArrayList<NoteName> note_names;
	private View.OnClickListener clickListener;
	/**
	 * Attached to work_lay together with clickListener, and only when clickListener is non-null.
	 */
	private View.OnLongClickListener longClickListener;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	private View.OnClickListener itemClickListener;
	/**
	 * Read in the MyViewHolder constructor, so a change applies only to holders created
	 * afterwards.
	 */
	private Boolean hideSelImg = false;
	/**
	 * An inner, non-static class, so its constructor can read the adapter's hideSelImg.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		CheckBox fileSelectCheck;
		ImageView  typeImg;
		View work_lay;
		TextView fileNameTx;
		TextView fileSizeTx;
		TextView fileInfoTx;

		public MyViewHolder(View itemView)
		{
			super(itemView);
			fileInfoTx = (TextView) itemView.findViewById(R.id.file_info_tx);
			fileNameTx = (TextView) itemView.findViewById(R.id.file_name_tx);
			fileSizeTx = (TextView) itemView.findViewById(R.id.file_size_tx);
			fileSelectCheck = (CheckBox) itemView.findViewById(R.id.sel_img);
			typeImg = (ImageView) itemView.findViewById(R.id.file_type_img);
			work_lay=itemView.findViewById(R.id.work_lay);
			fileSelectCheck.setVisibility(hideSelImg ? View.GONE : View.VISIBLE);
		}
	}
	/**
	 * Default listener when no checkChangeListener is set. It takes the position from the box's
	 * R.id.TAG tag, updates that item in filesList and redraws every row.
	 */
	private CompoundButton.OnCheckedChangeListener selImgListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			int pos = ((Integer) buttonView.getTag(R.id.TAG)).intValue();
			filesList.get(pos).setChecked(isChecked);
			notifyDataSetChanged();
		}
	};

	public FileManagerRecyclerAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		this.mContext=context;
		this.clickListener=clickListener;
		this.longClickListener=longClickListener;

	}
	public void setnote_names(ArrayList<NoteName> note_names1){
		this.note_names=note_names1;
	}

	@Override
	public int getItemCount() {
		// A null list yields zero items, so binding never runs before setFilesList.
		return filesList == null ? 0 : filesList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		setData(holder, position);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent with attach false gives the row layout params from the
		// RecyclerView and leaves attaching to RecyclerView.
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_file_choose, parent, false));

		return holder;
	}

	private void setData(final MyViewHolder holder, int position) {

		// Set before the null check, so even a row for a null entry reports its position to click
		// listeners.
		holder.work_lay.setTag(R.id.index, position);

		final FileInfoEx file = filesList.get(position);
		if (file == null)
			return;

		String fileName=file.getFileName();
		holder.fileNameTx.setText(fileName);
		holder.fileSizeTx.setText(new FileTypeUtils().formatFileSize(file.getFileSize()));

		final int resID = FileUtils.fileTypeImageId(file.getFileName());
		if (resID == R.drawable.rc_file_icon_picture) {
			// Reload only when the image view is not already tagged for this item
			if (holder.typeImg.getTag(R.id.index) == null || (Integer) holder.typeImg.getTag(R.id.index) != position
					|| holder.typeImg.getTag(R.id.TAG) == null || !((String) holder.typeImg.getTag(R.id.TAG)).equals(file.getFilePath() != null ? file.getFilePath() : file.getWebPath())) {
				// Clears the recycled thumbnail so an old image is not shown while the new one
				// loads.
				holder.typeImg.setImageBitmap(null);
				if(file.getFilePath()!=null){
					// Local files load through ImageViewAware at a 50 by 50 target size with
					// default options (null).
					ImageLoader.getInstance().displayImage("file://" + file.getFilePath(), new ImageViewAware(holder.typeImg),null, new ImageSize(50, 50), new ImageLoadingListener() {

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
					}, null);
				}else{
					// Remote thumbnails are drawn with corner radius 6 and cached in memory and on
					// disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(true)
							.cacheOnDisk(true).build();
					ImageLoader.getInstance().displayImage("https://oss-bucket.example/" + file.getWebPath()+"?x-oss-process=style/workgroup_file", holder.typeImg, options,new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						// A failed load shows the type icon instead.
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
				// Matching position and path tags let the next bind of the same item skip
				// reloading.
				holder.typeImg.setTag(R.id.index, position);
				holder.typeImg.setTag(R.id.TAG, file.getFilePath() != null ? file.getFilePath() : file.getWebPath());
			}
		} else {
			// Tags are cleared so a later picture item bound to this holder reloads.
			holder.typeImg.setImageResource(resID);
			holder.typeImg.setTag(R.id.index, null);
			holder.typeImg.setTag(R.id.TAG, null);
		}

		// Detach the recycled listener so restoring the state does not change another item
		holder.fileSelectCheck.setOnCheckedChangeListener(null);
		// No listener is attached at this point, so restoring the stored state does not write to
		// any item.
		holder.fileSelectCheck.setChecked(file.isChecked());
		// Unlike FileManagerAdapter there is no single-choice mode here; the box always gets a
		// listener.
		holder.fileSelectCheck.setOnCheckedChangeListener(checkChangeListener == null ? selImgListener : checkChangeListener);
		holder.fileSelectCheck.setTag(R.id.TAG, position);


		// Without a click listener, neither listener is attached to work_lay.
		if (clickListener != null) {
			holder.work_lay.setOnClickListener(clickListener);
			holder.work_lay.setOnLongClickListener(longClickListener);
		}

		if(file.getNickname()!=null) {
			String nickname=file.getNickname();
			String uid=file.getUserId();
			// Prefer the note name set for this user
			if(note_names!=null && note_names.size()>0){
				for(NoteName note_name:note_names){
					if(note_name.getuid().equals(uid)){
						// The first matching note name wins; with no match the nickname is kept.
						nickname=note_name.getnote_name();
						break;
					}
				}
			}
			// The line reads: date part of the upload time, " 来自" for sendtype 1 or " 发送给"
			// otherwise, then the chosen name.
			holder.fileInfoTx.setText(getTimeStr(file.getUpload_time()) + (file.getSendtype() ==1 ? " 来自" : " 发送给") + nickname);

		} else {
			// The text is emptied rather than hidden, so the view keeps its place in the row.
			holder.fileInfoTx.setText("");
		}

	}

	private String getTimeStr(String time) {
		// Returns the text before the first space, such as "A" from "A B", or the whole value when
		// there is no space.
		return time.contains(" ")?time.substring(0, time.indexOf(" ")):time;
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


	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids change when items move.
		return position;
	}

}
