/*
 * Holds one image record (id, two URLs and regdate), filled either from a JSON object through the
 * inherited get helper or from a Parcel. writeToParcel and the private Parcel constructor must use
 * the same field order, because CREATOR rebuilds instances through that constructor when they pass
 * between Android components.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

//我的图片的整体封装
public class MyImages extends BaseRequest implements Parcelable{
	private String id;
	private String imgurlbig;
	private String imgurl;
	private String regdate;
	
	/**
	 * A null ret leaves every field null. A JSONException from any lookup is rethrown as
	 * DataParseException, so a partly filled object is never returned.
	 */
	public MyImages( JSONObject ret ) throws DataParseException 
	{
		if( null != ret )
		{
			try
			{
				id = get( ret ,"id");
				imgurlbig = get( ret ,"imgurlbig");
				imgurl = get( ret ,"imgurl");
				regdate = get( ret, "regdate" );
				log_i( toString() );
				
			}
			catch( JSONException e )
			{
				throw new DataParseException( e );
			}
		}
		
	}
	
	@Override
	public String toString()
	{
		return "MyImages [id=" + id + ", imgurlbig="
				+ imgurlbig + ", imgurl=" + imgurl + "";
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the imgurlbig
	 */
	public String getimgurlbig() {
		return imgurlbig;
	}

	/**
	 * @return the imgurl
	 */
	public String getimgurl() {
		return imgurl;
	}

	/**
	 * @return the regdate
	 */
	public String getregdate() {
		return regdate;
	}

	
	
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the four strings in the order id, imgurlbig, imgurl, regdate. The Parcel
		// constructor reads them back one for one, so reordering either side swaps field values.
		dest.writeString( id );
		dest.writeString( imgurlbig );
		dest.writeString( imgurl );
		dest.writeString( regdate );
	}

	private MyImages(Parcel in ) 
	{
		id = in.readString();
		imgurlbig = in.readString();
		imgurl = in.readString();
		regdate = in.readString();
		
		
	}
	
	public static final Parcelable.Creator<MyImages> CREATOR = new Parcelable.Creator<MyImages>() {
		@Override
		public MyImages createFromParcel(Parcel in ) {
			return new MyImages( in );
			}
		@Override
		public MyImages[] newArray(int size) {
			return new MyImages[size];
			}
		};

		@Override
		public int describeContents() {
			// Returns 0 because no field is a file descriptor.
			return 0;
		}

	
}
