/*
 * Carries one announcement's details: identifiers, title, content, creator, read count and flags,
 * plus the attached images and the ids of readers. An instance can be built in four ways: by
 * parsing a server JSON object, by copying a GongGao, from explicit strings, or by unpacking a
 * Parcel. writeToParcel and the Parcel constructor depend on one shared field order. The list
 * getters hand back the stored lists themselves.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 *  公告详细信息
 */
public class GongGaoInfo extends BaseRequest implements Parcelable{


	private String id;
	private String workgroup_id;
	private String create_uid;
	private String read_num;
	private String title;
	private String content;
	private String create_nickname;
	private String create_time;
	private String is_image;
	private String is_read;
	private String ma_id;
	
	/**
	 * Both lists start empty, so the JSON constructor can append to them. They stay non-null until
	 * a setter, the Parcel constructor or the GongGao constructor replaces them.
	 */
	private ArrayList<UpImages> images_list =  new ArrayList<UpImages>();
	private ArrayList<Uid> read_uid_list =  new ArrayList<Uid>();
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them, with ma_id last after both
	 * lists. Reordering either side would shift every later value into the wrong field.
	 */
	protected GongGaoInfo(Parcel in) {
		this.id = in.readString();
		this.workgroup_id = in.readString();
		this.create_uid = in.readString();
		this.read_num = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.create_nickname = in.readString();
		this.create_time = in.readString();
		this.is_image = in.readString();
		this.is_read = in.readString();
		this.images_list = in.createTypedArrayList(UpImages.CREATOR);
		// readList fills a list that already exists, so a fresh one must be created before the
		// call.
		this.read_uid_list = new ArrayList<Uid>();
		in.readList(read_uid_list, Uid.class.getClassLoader());
		this.ma_id = in.readString();
	}

	/**
	 * Android uses this creator to rebuild single instances and arrays of them from a Parcel.
	 */
	public static final Creator<GongGaoInfo> CREATOR = new Creator<GongGaoInfo>() {
		@Override
		public GongGaoInfo createFromParcel(Parcel in) {
			return new GongGaoInfo(in);
		}

		@Override
		public GongGaoInfo[] newArray(int size) {
			return new GongGaoInfo[size];
		}
	};

	
	// the fifth argument is accepted but not stored
	public GongGaoInfo(String id, String workgroup_id, String create_uid, String read_num, String ignored, String title, String content, String create_nickname, String create_time) {
		// With this constructor, is_image, is_read and ma_id stay null and both lists stay empty.
		super();
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.create_uid = create_uid;
		this.read_num = read_num;
		this.title = title;
		this.content = content;
		this.create_nickname = create_nickname;
		this.create_time = create_time;
	}

	/**
	 * A null json leaves every string null and both lists empty. A JSONException is rethrown as a
	 * DataParseException.
	 */
	public GongGaoInfo(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				id = get(json, "id");
				workgroup_id = get(json, "workgroup_id");
				create_uid = get(json, "create_uid");
				read_num = get(json, "read_num");
				title = get(json, "title");
				content = get(json, "content");
				create_nickname = get(json, "create_nickname");
				create_time = get(json, "create_time");
				is_image = get(json, "is_image");
				is_read = get(json, "is_read");
				ma_id = get(json, "ma_id");
				// The images are parsed only when the key is present, is not JSON null, and its
				// value read through get has non-zero length. Each array element is cast to
				// JSONObject and turned into one UpImages, keeping array order.
				if(!json.isNull("images_list") && get(json, "images_list").length()>0){     // 图片
					JSONArray array = json.getJSONArray("images_list");
					if(array != null){
						for(int i=0;i<array.length();i++){
							JSONObject ui = (JSONObject) array.get(i);
							UpImages up  = new UpImages(ui);
							images_list.add(up);
						}
					}
				}
				// Uses the same guard as the images list and appends one Uid per array element.
				if(!json.isNull("read_uid_list") && get(json, "read_uid_list").length()>0){
					JSONArray array = json.getJSONArray("read_uid_list");
					if(array != null){
						for(int i=0;i<array.length();i++){
							JSONObject ui = (JSONObject) array.get(i);
							Uid up  = new Uid(ui);
							read_uid_list.add(up);
						}
					}
				}
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	
	/**
	 * The id is converted with String.valueOf, and the list object returned by GongGao's image
	 * getter is stored as is. is_image, is_read, ma_id and the reader list keep their defaults.
	 */
	public GongGaoInfo(GongGao group){
		this.id = String.valueOf(group.getid());
		this.workgroup_id = group.getworkgroup_id();
		this.create_uid =group.getcreate_uid();
		this.read_num =group.getread_num();
		this.title = group.gettitle();
		this.content = group.getcontent();
		this.create_nickname =group.getcreate_nickname();
		this.create_time =group.getcreate_time();
		this.images_list =group.getimages_list();

	}
	/**
	 * Only id and workgroup_id are included, which keeps the string passed to log_i short.
	 */
	@Override
	public String toString() {
		return "GongGaoInfo [id=" + id + ", workgroup_id=" + workgroup_id
				+ "]";
	}
	
	public String getid() {
		return this.id;
	}
	   
	public String getworkgroup_id() {
		return this.workgroup_id;
	}

	public String getcreate_uid() {
		return this.create_uid;
	}	

	public String getread_num() {
		return this.read_num;
	}	
	
	public  String gettitle() {
		return this.title;
	}	
	
	public String getcontent() {
		return this.content;
	}	
	
	public  String getcreate_nickname() {
		return this.create_nickname;
	}	
	
	public String getcreate_time() {
		return this.create_time;
	}
	
	/**
	 * Returns the stored list, so a caller's changes show up in this object and in any later
	 * writeToParcel.
	 */
	public ArrayList<Uid> getread_uid_list(){
		return read_uid_list;
	}
	
	public void setread_uid_list(ArrayList<Uid> list) {
		this.read_uid_list = list;
	}
	
	public ArrayList<UpImages> getimages_list(){
		return images_list;
	}
	
	public void setimages_list(ArrayList<UpImages> list) {
		this.images_list = list;
	}
	
	public String getMa_id() {
		return ma_id;
	}

	public void setMa_id(String ma_id) {
		this.ma_id = ma_id;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(id);
    	dest.writeString(workgroup_id);
    	dest.writeString(create_uid);
    	dest.writeString(read_num);
    	dest.writeString(title);
    	dest.writeString(content);
    	dest.writeString(create_nickname);
    	dest.writeString(create_time);
    	dest.writeString(is_image);
    	dest.writeString(is_read);
    	dest.writeTypedList(images_list);
    	dest.writeList(read_uid_list);
    	dest.writeString(ma_id);
	}
	
}
