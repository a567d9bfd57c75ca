/*
 * Image record parsed from a server JSON object and made Parcelable. The JSON constructor reads
 * the id, imgurlbig, imgurl and regdate keys through BaseRequest's get, logs the result, and wraps
 * any JSONException in DataParseException. A null object leaves every field null. writeToParcel
 * and the private Parcel constructor must keep the same four-field order.
 */
package com.brirobex.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class MyImages extends BaseRequest implements Parcelable
{
	private String id;
	private String bigImgUrl;
	private String imgUrl;
	private String regDate;
	
	public MyImages(JSONObject json) throws DataParseException
	{
		if(null != json)
		{
			try
			{
				id = get(json, "id");
				bigImgUrl = get(json, "imgurlbig");
				imgUrl = get(json, "imgurl");
				regDate = get(json, "regdate");
				// Logs through toString, which leaves out regDate.
				log_i(toString());
			}
			catch (JSONException e)
			{
				throw new DataParseException(e);
			}
		}
	}
	
	@Override
	public String toString() {
		return "MyImages [id=" + id + ", imgurlbig=" + bigImgUrl + ", imgurl=" + imgUrl;
	}

	public String getBigImgUrl()
	{
		return bigImgUrl;
	}
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(bigImgUrl);
		dest.writeString(imgUrl);
		dest.writeString(regDate);
	}

	/**
	 * 这个静态成员对象是实现Parcelable接口的类所必需的，如果不存在，就会报错
	 */
	public static final Creator<MyImages> CREATOR = new Creator<MyImages>()
	{
		// 传入Parcel对象对该类进行初始化
		@Override
		public MyImages createFromParcel(Parcel source)
		{
			// Uses the private Parcel constructor, so restoring from a Parcel does no JSON parsing
			// or logging.
			return new MyImages(source);
		}

		@Override
		public MyImages[] newArray(int size)
		{
			return new MyImages[size];
		}
	};

	/**
	 * 私有的构造函数，用于根据Parcel生成MyImages对象
	 * 
	 * @param source
	 *            之前writeToParcel方法写入的Parcel对象
	 */
	private MyImages(Parcel source)
	{
		id = source.readString();
		bigImgUrl = source.readString();
		imgUrl = source.readString();
		regDate = source.readString();
	}
}
