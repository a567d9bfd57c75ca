package com.brirobex.photopicker.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirobex.photopicker.util.ParcelUtils;

import java.util.ArrayList;

/**
 * The picture picker's list of pictures and of the selected paths, which its preview
 * (PicturePreviewActivity) shows and changes.
 */
public class PictureSelActivity
{
	/**
	 * One picture or video: its path, whether and when it was selected, its MIME type and, for a
	 * video, the video file's path.
	 */
	public static class PicItem implements Parcelable
	{
		String path;
		boolean selected;
		long selectTime;
		String mimeType;
		String videoPath;

		public PicItem()
		{
		}

		public static final Creator<PicItem> CREATOR = new Creator<PicItem>()
		{
			@Override
			public PicItem createFromParcel(Parcel parcel)
			{
				return new PicItem(parcel);
			}

			@Override
			public PicItem[] newArray(int size)
			{
				return new PicItem[size];
			}
		};

		/**
		 * Fields are read in the order writeToParcel writes them.
		 */
		public PicItem(Parcel source)
		{
			path = ParcelUtils.readString(source);
			selected = ParcelUtils.readInteger(source) == 1;
			selectTime = ParcelUtils.readLong(source);
			mimeType = ParcelUtils.readString(source);
			videoPath = ParcelUtils.readString(source);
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
			ParcelUtils.writeLong(dest, selectTime);
			ParcelUtils.writeString(dest, mimeType);
			ParcelUtils.writeString(dest, videoPath);
		}
	}

	public static class AllItemsHolder
	{
		public static ArrayList<PicItem> items;
	}

	public static class SelectedItemsHolder
	{
		public static ArrayList<String> paths;
	}
}
