/*
 * Message entry richer than Note, built three ways: a field-by-field constructor, a JSON
 * constructor for server data, and a Parcel constructor used by CREATOR. Both non-Parcel
 * constructors copy deal_time into the inherited sort_time, so sort_time keeps the time fixed at
 * construction; later setDealTime calls leave it alone. The JSON note_status value is kept in the
 * inherited is_filed and exposed through getNoteStatus. The Parcel pair carries every field,
 * including the inherited id, is_filed, sort_time and local_create_time.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

//消息（我的）实体类
public class NoteInfo extends Work_Common implements Parcelable{

	/**
	 * Leaves every field declared here at its Java default, null or 0.
	 */
	public NoteInfo() {
		
	}
	/**
	 * Assigns each argument to its field. top_time is not a parameter, so it stays 0 until
	 * setTop_time or the Parcel path sets it.
	 */
	public NoteInfo(int id, String postUID, int is_filed,
			int imageNum, String content, String audioPath, String duration,
			String userNick, String deal_time, String imageList,
			String orderNum, int attachmentType, String secondLine,
			String attachmentUrl,  long local_create_time ,	String sendstatus,	String file_name
			,	String file_size,	String file_url ,String title) {
		super();
		this.id = id;
		this.postUID = postUID;
		this.is_filed = is_filed;
		this.imageNum = imageNum;
		this.content = content;
		this.audioPath = audioPath;
		this.duration = duration;
		this.userNick = userNick;
		this.deal_time = deal_time;
		this.imageList = imageList;
		this.orderNum = orderNum;
		this.attachmentType = attachmentType;
		this.secondLine = secondLine;
		this.attachmentUrl = attachmentUrl;
		// This must follow the deal_time assignment above. Placed earlier, it would copy the
		// still-null field instead of the argument.
		this.sort_time = this.deal_time;
		this.local_create_time=local_create_time;
		this.sendstatus = sendstatus;
		this.file_name = file_name;
		this.file_size =  file_size;
		this.file_url =  file_url;
		this.title = title;
	}
	
	private String postUID;
	private int imageNum;
	private String content;
	private String audioPath;
	private String duration;
	private String userNick;
	private String imageList;
	private String orderNum;
	private int attachmentType;
	private String deal_time;//处理时间
	private String file_size;
	private String file_name;
	private String file_url;
	private String secondLine;
	private String attachmentUrl;
	private String sendstatus;/**消息的发送状态*/
	private String title;
	
	/**
	 * Neither the JSON constructor nor the field-by-field constructor sets this. Only setTop_time
	 * and the Parcel constructor do.
	 */
	private int top_time;
	
	public NoteInfo( JSONObject ret ) throws DataParseException 
	{
		if( null != ret )
		{
			try
			{
				id = getInt( ret ,"id");
				content = get( ret ,"content");
				// Removes every backslash character, so the text a\"b becomes a"b. The null check
				// avoids calling replace on a null result from get.
				if(content != null){
					content = content.replace("\\", "");
				}
				postUID = get( ret, "post_uid" );
				// The note_status value is stored in the inherited is_filed field and read back
				// through getNoteStatus.
				is_filed = getInt( ret, "note_status" );
				imageNum = getInt( ret, "image_num" );
				audioPath = get( ret ,"audio");
				duration = get( ret ,"duration");
				userNick = get( ret ,"post_nickname");
				imageList = get( ret ,"images_list");
				orderNum = get( ret, "order_num" );
				attachmentType = getInt( ret, "attachment_type" );
					
				secondLine = get( ret, "second_line" );
				attachmentUrl = get( ret, "attachment_url" );
				
				file_url = get( ret, "file_url" );
				file_name = get( ret, "file_name" );
				file_size = get( ret, "file_size" );
				title = get( ret, "title" );
				
				// Takes the first non-null of update_time, deal_time and create_time. For example,
				// with no update_time but a deal_time, deal_time wins. If all three are null,
				// deal_time and sort_time stay null.
				deal_time = get( ret ,"update_time");
				if(deal_time == null){
					deal_time = get( ret ,"deal_time");
				}
				if(deal_time == null){
					deal_time = get( ret ,"create_time");
				}
				// sort_time copies whichever timestamp won above, matching what the field-by-field
				// constructor does.
				this.sort_time = this.deal_time;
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

	public void setId(int id) {
		this.id = id;
	}
	
	public String getPostUID() {
		return postUID;
	}

	public void setPostUID(String postUID) {
		this.postUID = postUID;
	}

	public int getNoteStatus() {
		return is_filed;
	}

	public void setNoteStatus(int is_filed) {
		this.is_filed = is_filed;
	}

	public int getImageNum() {
		return imageNum;
	}

	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
	
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getImageList() {
		return imageList;
	}

	public void setImageList(String imageList) {
		this.imageList = imageList;
	}
	
	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	
	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	
	public int getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}
	
	public String getSecondLine() {
		return secondLine;
	}

	public void setSecondLine(String secondLine) {
		this.secondLine = secondLine;
	}
	
	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public String getDealTime() {
		return deal_time;
	}

	/**
	 * Changes deal_time only. sort_time keeps the value copied at construction or read from a
	 * Parcel.
	 */
	public void setDealTime(String deal_time) {
		this.deal_time = deal_time;
	}
	
	
	public String getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	

	public int getTop_time() {
		return top_time;
	}

	public void setTop_time(int top_time) {
		this.top_time = top_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is postUID, imageNum, content, audioPath, duration, userNick, imageList,
		// orderNum, attachmentType, secondLine, attachmentUrl, deal_time, sendstatus, file_size,
		// file_name, file_url, title, id, is_filed, sort_time, local_create_time, top_time.
		// NoteInfo(Parcel) must match it type for type.
		dest.writeString(postUID );
		// imageNum and attachmentType go into the stream as ints. Reading either with readString
		// would shift every later value.
		dest.writeInt(imageNum );
		dest.writeString( content );
		dest.writeString( audioPath );
		dest.writeString( duration);
		dest.writeString(userNick );
		dest.writeString( imageList );
		dest.writeString( orderNum );
		dest.writeInt(attachmentType );
		dest.writeString( secondLine );
		dest.writeString( attachmentUrl );
		
		dest.writeString(deal_time );

		dest.writeString(sendstatus );
		dest.writeString(file_size);
		dest.writeString(file_name );
		dest.writeString( file_url);
		dest.writeString( title );
		dest.writeInt( id );
		dest.writeInt( is_filed );
		dest.writeString( sort_time );
		// local_create_time is the only long and must be read back with readLong at this same
		// position.
		dest.writeLong( local_create_time );
		dest.writeInt( top_time );
	}

	/**
	 * Protected, so subclasses can also build from a Parcel. sort_time is restored as written, not
	 * recomputed from deal_time the way both other constructors do.
	 */
	protected  NoteInfo(Parcel in ) 
	{
		postUID = in.readString();
		imageNum = in.readInt();
		content = in.readString();
		
		audioPath = in.readString();
		duration =  in.readString();
		
		userNick = in.readString();
		imageList = in.readString();
		orderNum = in.readString();
		attachmentType = in.readInt();
		secondLine = in.readString();
		
		attachmentUrl = in.readString();
		deal_time = in.readString();
		
		sendstatus = in.readString();
		file_size = in.readString();
		file_name = in.readString();
		file_url = in.readString();
		title = in.readString();
		id = in.readInt();
		is_filed = in.readInt();
		sort_time = in.readString();
		local_create_time = in.readLong();
		top_time = in.readInt();
	}
	
	/**
	 * Android calls createFromParcel to rebuild a NoteInfo through the protected constructor.
	 * newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
		@Override
		public NoteInfo createFromParcel(Parcel in ) {
			return new NoteInfo( in );
			}
		@Override
		public NoteInfo[] newArray(int size) {
			return new NoteInfo[size];
			}
		};

}
