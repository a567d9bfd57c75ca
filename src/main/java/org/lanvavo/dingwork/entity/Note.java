/*
 * Message record built from JSON or from a Parcel. It adds order, status, attachment and timing
 * strings to the id it inherits from Work_Common. The JSON constructor copies each key into the
 * field of the same name. writeToParcel and the private Parcel constructor carry the same ten
 * values in the same order, and CREATOR calls that constructor so Android can rebuild instances
 * passed between components.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

//消息（我的）实体类
public class Note extends Work_Common implements Parcelable{



	private String order_num;
	private String note_status;//消息类型
	private String attachment_type;//附件的类型
	private String image_num;//图片的数量
	private String deal_time;//处理时间
	private String content;//音频（照片）的描述
	private String duration;//音频的长度
	private String attachment_url;//摘要图
	private String second_line;//第二行
	
	/**
	 * A null ret leaves id at its default and every string here null. Any JSONException is
	 * rethrown as DataParseException, so no half-built Note is returned.
	 */
	public Note( JSONObject ret ) throws DataParseException 
	{
		if( null != ret )
		{
			try
			{
				// id is read as an int into the inherited field, which getId and both Parcel
				// methods share.
				id = getInt( ret ,"id");
				order_num = get( ret ,"order_num");
				note_status = get( ret, "note_status" );
				attachment_type = get( ret, "attachment_type" );
				image_num = get( ret ,"image_num");
				content = get( ret ,"content");
				second_line = get( ret ,"second_line");
				duration = get( ret, "duration" );
				attachment_url = get( ret, "attachment_url" );

				deal_time = get( ret ,"deal_time");

			}
			catch( JSONException e )
			{
				throw new DataParseException( e );
			}
		}
		
	}
	
	public int getId() {
		return id;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getNote_status() {
		return note_status;
	}

	public void setNote_status(String note_status) {
		this.note_status = note_status;
	}
	public String getAttachment_type() {
		return attachment_type;
	}

	public void setAttachment_type(String attachment_type) {
		this.attachment_type = attachment_type;
	}
	public String getImage_num() {
		return image_num;
	}

	public void setImage_num(String image_num) {
		this.image_num = image_num;
	}
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
	
	/**
	 * @return the second_line
	 */
	public String getSecond_line() {
		return second_line;
	}

	/**
	 * @param second_line the second_line to set
	 */
	public void setSecond_line(String second_line) {
		this.second_line = second_line;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * @return the attachment_url
	 */
	public String getAttachment_url() {
		return attachment_url;
	}

	/**
	 * @param attachment_url the attachment_url to set
	 */
	public void setAttachment_url(String attachment_url) {
		this.attachment_url = attachment_url;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	
	
	
	
	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id as an int, then order_num, note_status, attachment_type, image_num,
		// content, second_line, duration, attachment_url and deal_time. The Parcel constructor
		// reads them back in exactly this order. Any mismatch moves strings into the wrong fields
		// or misreads the leading int.
		dest.writeInt( id );
		dest.writeString( order_num );
		dest.writeString(note_status );
		dest.writeString(attachment_type );
		dest.writeString(image_num );
		dest.writeString( content );
		dest.writeString( second_line );
		dest.writeString( duration );
		dest.writeString( attachment_url );
		
		dest.writeString(deal_time );
	}

	/**
	 * Private, so a Note comes from a Parcel only through CREATOR. It restores just the ten values
	 * that writeToParcel wrote.
	 */
	private Note(Parcel in ) 
	{
		id = in.readInt();
		order_num = in.readString();
		note_status= in.readString();
		attachment_type  = in.readString();
		image_num = in.readString();
		content = in.readString();
		
		second_line =  in.readString();
		duration  = in.readString();
		
		attachment_url = in.readString();
		deal_time = in.readString();
		
	}
	
	/**
	 * Android calls createFromParcel to rebuild a Note. newArray returns an array of nulls of the
	 * requested size.
	 */
	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
		@Override
		public Note createFromParcel(Parcel in ) {
			return new Note( in );
			}
		@Override
		public Note[] newArray(int size) {
			return new Note[size];
			}
		};

}
