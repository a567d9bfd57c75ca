/*
 * Parcelable holder of an image url and its thumbnail url, passed between Android components.
 * writeToParcel writes url then thumbnailUrl, and the private Parcel constructor reads them back
 * in that same order, so any new field must be added to both.
 */
package com.brirobex.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfos implements Parcelable
{
	private String url;
	private String thumbnailUrl;

	public ImageInfos()
	{

	}
	
	public ImageInfos(String url, String thumbnailUrl)
	{
		this.url = url;
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public String getUrl()
	{
		return url;
	}
	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(url);
		dest.writeString(thumbnailUrl);
	}

	/**
	 * 这个静态成员对象是实现Parcelable接口的类所必需的，如果不存在，就会报错
	 */
	public static final Creator<ImageInfos> CREATOR = new Creator<ImageInfos>()
	{
		// 传入Parcel对象对该类进行初始化
		@Override
		public ImageInfos createFromParcel(Parcel source)
		{
			return new ImageInfos(source);
		}

		@Override
		public ImageInfos[] newArray(int size)
		{
			return new ImageInfos[size];
		}
	};

	/**
	 * 私有的构造函数，用于根据Parcel生成ImageInfos对象
	 * 
	 * @param source
	 *            之前writeToParcel方法写入的Parcel对象
	 */
	private ImageInfos(Parcel source)
	{
		url = source.readString();
		thumbnailUrl = source.readString();
	}
}
