/*
 * Lists file-like entries (RuleImage) with a title, formatted size, publish date with publisher,
 * and a rounded thumbnail loaded from a fixed base URL plus the entry's image path. setFilesList
 * must be called before binding. It also fills allshowImage with one placeholder ImageView per
 * entry. Each bind then puts the bound row's thumbnail view into that slot, so getAllImageView
 * lets a caller reach the on-screen thumbnail for a position. The click and long-click listeners
 * read the row index from the R.id.index tag.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.RuleImage;

public class CompanySysAdapter extends
		RecyclerView.Adapter<CompanySysAdapter.MyViewHolder> {
	private Context mContext;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;

	private ArrayList<RuleImage> filesList;

	public CompanySysAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		this.mContext = context;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
	}

	@Override
	public int getItemCount() {
		return filesList == null ? 0 : filesList.size();
	}

	/**
	 * Returns the same list the adapter keeps updating, not a copy. Slots whose rows have not been
	 * bound yet still hold placeholder views.
	 */
	public ArrayList getAllImageView() {
		return allshowImage;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {

		// 刷新数据
		setData(holder, position);

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_file_choose, parent, false);
		return new MyViewHolder(view);
	}

	private void setData(MyViewHolder holder, int position) {
		// The bottom divider is hidden on the last row only.
		if (position == filesList.size() - 1) {
			holder.bottomdivider.setVisibility(View.GONE);
		} else {
			holder.bottomdivider.setVisibility(View.VISIBLE);
		}
		// The position is tagged before the null check, so a null entry still reacts to clicks
		// with the right index.
		holder.work_lay.setTag(R.id.index, position);
		holder.work_lay.setOnClickListener(clickListener);
		holder.work_lay.setOnLongClickListener(longClickListener);
		RuleImage fileInfo = filesList.get(position);
		if (fileInfo == null) {
			return;
		}

		String file_name = fileInfo.getTitle();
		holder.fileNameTx.setText(file_name);

		Long file_size = Long.valueOf(fileInfo.getFile_size());
		holder.fileSizeTx.setText(new FileTypeUtils().formatFileSize(file_size));

		String time = fileInfo.getCreate_time();
		// A time longer than 10 characters is cut to its date part, with dashes turned into dots
		// ("yyyy-MM-dd HH:mm" becomes "yyyy.MM.dd"). Shorter strings are shown unchanged.
		if (time.length() > 10) {
			time = time.substring(0, 10);
			time = time.replace("-", ".");
			holder.fileInfoTx.setText(time + " 发布人：" + fileInfo.getUserNick());
		} else {
			holder.fileInfoTx.setText(fileInfo.getCreate_time() + " 发布人："
					+ fileInfo.getUserNick());
		}

		 ImageLoader.getInstance().displayImage("https://media-bucket.example/" + fileInfo.getImage(),
		 holder.typeImg, options);

		// Replaces the slot at this position: removing first and then inserting keeps the list's
		// size equal to the file count.
		allshowImage.remove(position);
		allshowImage.add(position, holder.typeImg);
	}

	/**
	 * Resets the view list to one new placeholder ImageView per file, so its indexes line up with
	 * filesList.
	 */
	public void setFilesList(ArrayList<RuleImage> FilesList2) {
		this.filesList = FilesList2;
		allshowImage.clear();
		for (RuleImage file : filesList) {
			allshowImage.add(new ImageView(mContext));
		}
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView fileNameTx, fileInfoTx, fileSizeTx;
		ImageView typeImg;
		CheckBox fileSelectCheck;
		View bottomdivider;
		View work_lay;

		public MyViewHolder(View view) {
			super(view);

			fileInfoTx = (TextView) view.findViewById(R.id.file_info_tx);
			fileNameTx = (TextView) view.findViewById(R.id.file_name_tx);
			fileSizeTx = (TextView) view.findViewById(R.id.file_size_tx);
			fileSelectCheck = (CheckBox) view.findViewById(R.id.sel_img);
			fileSelectCheck.setVisibility(View.GONE);
			typeImg = (ImageView) view.findViewById(R.id.file_type_img);
			work_lay = view.findViewById(R.id.work_lay);
			bottomdivider = view.findViewById(R.id.bottomdivider);
		}
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as a stable ID. This only holds while the list is not reordered.
		return position;
	}

	private ArrayList<ImageView> allshowImage = new ArrayList<ImageView>();

	DisplayImageOptions options;
}
