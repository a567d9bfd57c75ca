/*
 * Describes an uploaded image: id, normal and large image URLs, and width and height as strings.
 * It is built either from a JSON reply, which also keeps the whole JSON text, or from four given
 * values. As a Parcelable it can be passed between Android components.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class UpImages extends BaseRequest implements Parcelable {
private String id;
private String image;
private String image_large;
private String height;
private String width;

/**
 * Set only by the JSON constructor or by the setter. It is not written to the parcel, so a copy
 * read back from a parcel has it null.
 */
private String jsonString;

public UpImages(JSONObject o) throws DataParseException{
	if(o != null){
		jsonString=o.toString();
		try{
			this.image=get(o,"image");
			this.image_large=get(o,"image_large");
			this.width=get(o,"width");
			this.height=get(o,"height");
			this.id=get(o,"id");
			
		} catch (JSONException e) {
			throw new DataParseException(e);
		}	
	}
}
 /**
  * Takes width before height; the id and the JSON text stay null.
  */
 public UpImages(String image, String image_large, String width, String height) {
	 this.image=image;
	 this.image_large=image_large;
	 this.width=width;
	 this.height=height;
}
public String getimgurlbig(){
	 return image_large;
 }
public String getimgurl(){
	 return image;
 }
 public String getwidth(){
	 return width;
 }
 public String getheight(){
	 return height; 
 }
 public String getid(){
	 return id;
 }
public String getJsonString() {
	return jsonString;
}
public void setJsonString(String jsonString) {
	this.jsonString = jsonString;
}

public static final Parcelable.Creator<UpImages> CREATOR = new Creator<UpImages>() {    
    public UpImages createFromParcel(Parcel source) {
    	UpImages items=new UpImages(source);    
                return items;    
        }    
        public UpImages[] newArray(int size) {    
                return new UpImages[size];  
        }    
};  

public int describeContents() {    
	// Returning 0 means the parcel holds no file descriptors.
	return 0;    
} 

@Override
public void writeToParcel(Parcel dest, int flags) {
	// 写数据进行序列化
	dest.writeString(image_large);
	dest.writeString(image);
	dest.writeString(width);
	dest.writeString(height);
	dest.writeString(id);
}
private UpImages(Parcel source) {    
	// 读数据进行反序列化，顺序须与 writeToParcel 的写入顺序一致
    image_large=source.readString();
    image = source.readString();
    width = source.readString();
    height = source.readString(); 
    id = source.readString(); 
}  

}
