/*
 * RecyclerView adapter that shows FileInfo2 entries as rows with a name, size, time, a type icon
 * and a selection image. Each bind picks the icon from the item's numeric type and marks the row
 * selected when its path appears in the selection list supplied by the owner. It also stores the
 * item in view tags so the shared click listeners can recover it. Tapping the type icon opens
 * DdFileInfoActivity for that file, and taps on the selection image go to a listener set by the
 * owner. Lists and the listener are held by reference and swapped through setters that do not
 * notify the view.
 */
package com.brirobex.filemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileInfo2;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.activity.DdFileInfoActivity;

import java.util.List;

import xtom.frame.util.PreferenceUtil;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
	
	private LayoutInflater inflater;
	private List<FileInfo2> files;
	private Context context;
	/**
	 * Held by reference, so changes the owner makes to this list appear when each row is next
	 * bound.
	 */
	private List<FileInfo2> selectedFiles;
	private OnClickListener selectClickListener;
	/**
	 * When true, row 0 shows the top spacer view.
	 */
	private boolean hasHeader = false;

	private OnClickListener openDetailListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The item is read from the tag set in bindItem, so this one listener instance serves
			// every row.
			FileInfo2 item = (FileInfo2) v.getTag();
			Intent intent = new Intent(v.getContext(), DdFileInfoActivity.class);
			intent.putExtra("local_path", item.getPath());
			intent.putExtra("file_size", item.getFileSize());
			intent.putExtra("file_name", item.getName());
			// The user id is read from preferences at click time, not when the row was bound.
			intent.putExtra("myuid", PreferenceUtil.getString2(v.getContext(), "userId"));
			intent.putExtra("need_complete_broadcast", false);
			v.getContext().startActivity(intent);
		}
	};
	
	public FileListAdapter (Context context, List<FileInfo2> files, boolean hasHeader) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.files = files;
		this.hasHeader = hasHeader;
	}
	
	/**
	 * A null list and an empty list both count as empty.
	 */
	public boolean isEmpty() {
		if (files == null || files.size() == 0) 
			return true;
		return false;
	}
	
	public void setSelectedFiles (List<FileInfo2> files) {
		selectedFiles = files;
	}
	
	public void setSelectClickListener (OnClickListener listener) {
		selectClickListener = listener;
	}
	
	/**
	 * Replaces only the list reference; the RecyclerView is not told about the change here.
	 */
	public void setFiles (List<FileInfo2> files) {
		this.files = files;
	}

	@Override
	public int getItemCount() {
		if (files == null)
			return 0;
		return files.size();
	}
	
	@Override
	public void onBindViewHolder(FileViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void bindItem (FileViewHolder holder, int position) {
		final int pos = position;
		final int count = getItemCount();
		
		if (position == 0 && hasHeader) {
			holder.topView.setVisibility(View.VISIBLE);
		} else {
			holder.topView.setVisibility(View.GONE);
		}
		
		// Only the last row shows the bottom spacer; with a single item and a header, that one row
		// shows both spacers.
		if (pos == count - 1) 
			holder.bottomView.setVisibility(View.VISIBLE);
		else 
			holder.bottomView.setVisibility(View.GONE);
		
		
		// getItemCount reports 0 for a null list, so with a null list no position is bound and
		// this lookup is not reached.
		final FileInfo2 item = files.get(position);
		holder.nameText.setText(item.getName());
		// Type codes map to icons; 5, and any code outside the listed ones such as 11, falls
		// through to the generic icon.
		if (item.getType() == 1) {
			holder.typeIcon.setImageResource(R.drawable.file_word);
		} else if (item.getType() == 2) {
			holder.typeIcon.setImageResource(R.drawable.file_excel);
		} else if (item.getType() == 3) {
			holder.typeIcon.setImageResource(R.drawable.file_ppt);
		} else if (item.getType() == 4) {
			holder.typeIcon.setImageResource(R.drawable.file_pdf);
		} else if (item.getType() == 6) {
			holder.typeIcon.setImageResource(R.drawable.file_mp3);
		} else if (item.getType() == 7) {
			holder.typeIcon.setImageResource(R.drawable.file_video);
		} else if (item.getType() == 8) {
			holder.typeIcon.setImageResource(R.drawable.file_txt);
		} else if (item.getType() == 9) {
			holder.typeIcon.setImageResource(R.drawable.file_img);
		} else if (item.getType() == 10) {//zip文件
			holder.typeIcon.setImageResource(R.drawable.icon_file_zip);
		}else {
			holder.typeIcon.setImageResource(R.drawable.file_other);
		}
		
		holder.sizeText.setText(item.getFileSizeStr());
		holder.timeText.setText(item.getTimeStr());
		
		// Selection is matched by path, not identity.
		boolean isSelect = false;
		// A linear scan on each bind, so the work grows with the size of the selection list.
		if (selectedFiles != null && selectedFiles.size() > 0) {
			for (FileInfo2 info : selectedFiles) {
				if (info.getPath().equals(item.getPath())) {
					isSelect = true;
					break;
				}
			}
		}
		if (isSelect == true) {
			holder.selectImage.setImageResource(R.drawable.file_icon_sel);
		} else {
			holder.selectImage.setImageResource(R.drawable.file_icon_nor);
		}
		
		// The tag is set only together with the listener, which reads the item back from it.
		if (selectClickListener != null) {
			holder.selectImage.setTag(item);
			holder.selectImage.setOnClickListener(selectClickListener);
		}
		
		// The detail listener reads the tag only at click time, so setting the tag after attaching
		// the listener still works.
		holder.typeIcon.setOnClickListener(openDetailListener);
		holder.typeIcon.setTag(item);
	}


	public FileViewHolder createHolder (ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.file_item, parent, false);
		FileViewHolder holder = new FileViewHolder(view);
		return holder;
	}

	@Override
	public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	/**
	 * Caches the child views once per inflated row so each bind avoids repeated findViewById
	 * lookups.
	 */
	class FileViewHolder extends RecyclerView.ViewHolder  {
		
		TextView nameText, sizeText, timeText;
		ImageView selectImage, typeIcon;
		View bottomView, topView;
		View fileLayout;

		public FileViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.file_nametxt);
			sizeText = (TextView) itemView.findViewById(R.id.file_sizetxt);
			timeText = (TextView) itemView.findViewById(R.id.file_timetxt);
			selectImage = (ImageView) itemView.findViewById(R.id.selimg);
			typeIcon = (ImageView) itemView.findViewById(R.id.typeiconimg);
			bottomView = itemView.findViewById(R.id.bottomview);
			topView = itemView.findViewById(R.id.topview);
			fileLayout = itemView.findViewById(R.id.filelay);
		}
		
		
	}

}
