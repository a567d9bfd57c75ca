/*
 * Lays out one ImageView per user in a square grid and loads each avatar with Universal Image
 * Loader. Every setImagesData call starts a new batch: its array and countdown replace the old
 * ones, and callbacks from an earlier batch are dropped by comparing arrays. When every image in
 * the batch has loaded or failed, the bitmaps are painted into one SIZE square and written to the
 * cache directory. The file path is then passed, with the tag, to the listener.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.CUser;

/**
 * A group avatar made of up to nine member avatars in a grid (1, 2x2 or 3x3 cells). Once all are
 * loaded the combined picture is saved as a PNG and its path handed to the listener.
 */
public class GroupNineAvatarImage extends ViewGroup {
	/**
	 * In pixels, for both the saved picture and the view's wanted size; 180 divides evenly into 1,
	 * 2 or 3 cells of 180, 90 or 60.
	 */
	private static final int SIZE = 180;

	private ImageDownFinishListener imageDownFinishListener;
	private Bitmap[] loaded;
	private int pending;
	private String tag;

	public GroupNineAvatarImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageDownFinishListener(ImageDownFinishListener listener) {
		imageDownFinishListener = listener;
	}

	/**
	 * One user fills one cell, 2 to 4 users use a 2x2 grid and 5 to 9 users a 3x3 grid, so 3 users
	 * leave the bottom-right cell empty.
	 */
	private int columns(int count) {
		return count <= 1 ? 1 : count <= 4 ? 2 : 3;
	}

	/** Shows the avatars of at most the first nine users; tag is handed back with the picture. */
	public void setImagesData(List<CUser> users, String tag) {
		removeAllViews();
		this.tag = tag;
		// With no users nothing loads, so the listener is not called for an empty or null list.
		int count = users == null ? 0 : Math.min(9, users.size());
		final Bitmap[] batch = new Bitmap[count];
		loaded = batch;
		pending = count;
		for (int i = 0; i < count; i++) {
			final int index = i;
			final ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(image);
			ImageLoader.getInstance().displayImage(users.get(i).getAvatar(), image, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A later setImagesData call replaces loaded, so a result from an older batch
					// is ignored here.
					if (loaded == batch) {
						onOneLoaded(index, loadedImage);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load still counts toward the batch, with the default head image
					// shown in the view and used in the saved picture.
					image.setImageResource(R.drawable.headtest);
					if (loaded == batch) {
						onOneLoaded(index, BitmapFactory.decodeResource(getResources(), R.drawable.headtest));
					}
				}
			});
		}
		requestLayout();
	}

	private void onOneLoaded(int index, Bitmap bitmap) {
		if (loaded == null || index >= loaded.length) {
			return;
		}
		loaded[index] = bitmap;
		pending--;
		if (pending == 0 && imageDownFinishListener != null) {
			String path = saveCombined();
			if (path != null) {
				imageDownFinishListener.onImageLoadFinish(tag, path);
			}
		}
	}

	private String saveCombined() {
		int cols = columns(loaded.length);
		// For 5 users there are 3 columns with a cell of 60, so user 4 goes at left (4%3)*60=60
		// and top (4/3)*60=60.
		int cell = SIZE / cols;
		Bitmap combined = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combined);
		canvas.drawColor(Color.parseColor("#DDDDDD"));
		for (int i = 0; i < loaded.length; i++) {
			if (loaded[i] != null) {
				int left = (i % cols) * cell;
				int top = (i / cols) * cell;
				canvas.drawBitmap(loaded[i], null, new Rect(left, top, left + cell, top + cell), null);
			}
		}
		// A new timestamped file is written for every finished batch; a write failure returns
		// null, and then the listener is not called.
		File file = new File(getContext().getCacheDir(), "group_avatar_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			combined.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Its own size is the grid's (SIZE, as the saved picture), or none before any avatar is set.
		int count = getChildCount();
		int size = count > 0 ? SIZE : 0;
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
		if (count > 0) {
			// The smaller side sets the cell so the grid stays square: 4 avatars in a 180 px view
			// get 90 px cells.
			int cell = Math.min(getMeasuredWidth(), getMeasuredHeight()) / columns(count);
			int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(spec, spec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int cols = columns(count);
		int cell = Math.min(r - l, b - t) / cols;
		for (int i = 0; i < count; i++) {
			int left = (i % cols) * cell;
			int top = (i / cols) * cell;
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}

	public interface ImageDownFinishListener {
		void onImageLoadFinish(String tag, String bitmapPath);
	}
}
