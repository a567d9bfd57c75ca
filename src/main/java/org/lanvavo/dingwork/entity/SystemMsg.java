/*
 * Builds one system message from its text, a JSON object of details and a time stamp. The
 * constructor copies each detail key into its field only when the key exists and is not JSON null,
 * so absent keys leave fields null. Getters and setters then expose the values, and company id and
 * status come back as empty strings when unset.
 */
package org.lanvavo.dingwork.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsg {
    private String userid;
    private String username;
    /**
     * The annotation names the key for Gson, while the constructor here reads the avatar from the
     * useravatar key.
     */
    @SerializedName("avatar")
    private String avatar;
    private long date;
    private String content;
    private String type;
    private String item_id;
    private String item_type;
    private String iscompany;
    private String item_title;
    private String comment;
    private String commentid;
    private String reply;
    private String company_id;
    private String status;
    private String video_url;
    
    /**
     * The object must be non-null: a null one raises NullPointerException, which the catch below
     * does not handle. A JSONException ends the copying and leaves later fields unset; the date is
     * assigned last, so it stays 0 in that case.
     */
    public SystemMsg(String content, JSONObject object, long date){
    	this.content = content;
    	try{
    		if(!object.isNull("username")){
    			this.username = object.getString("username");
    		}
    		if(!object.isNull("userid")){
    			this.userid = object.getString("userid");
    		}
    		if(!object.isNull("useravatar")){
    			this.avatar = object.getString("useravatar");
    		}
    		
    		if(!object.isNull("type")){
    			this.type = object.getString("type");
    		}
    		if(!object.isNull("item_id")){
    			this.item_id = object.getString("item_id");
    		}
    		if(!object.isNull("item_type")){
    			this.item_type = object.getString("item_type");
    		}
    		if(!object.isNull("iscompany")){
    			this.iscompany = object.getString("iscompany");
    		}
    		if(!object.isNull("item_title")){
    			this.item_title = object.getString("item_title");
    		}
    		
    		if(!object.isNull("comment")){
    			this.comment = object.getString("comment");
    		}
    		if(!object.isNull("commentid")){
    			this.commentid = object.getString("commentid");
    		}
    		if(!object.isNull("reply")){
    			this.reply = object.getString("reply");
    		}
    		if(!object.isNull("company_id")){
    			this.company_id = object.getString("company_id");
    		}
    		if(!object.isNull("status")){
    			this.status = object.getString("status");
    		}
    		if(!object.isNull("video_url")){
    			this.video_url = object.getString("video_url");
    		}
    		this.date = date;
    	}catch(JSONException e){}
    }

    
   	public String getUserid() {
		return userid;
	}
   	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getType() {
		return type;
	}
	public String getItem_id() {
		return item_id;
	}
	public String getItem_type() {
		return item_type;
	}
	public String getIscompany() {
		return iscompany;
	}
	public String getItem_title() {
		return item_title;
	}
	public String getComment() {
		return comment;
	}
	public String getCommentid() {
		return commentid;
	}
	public String getReply() {
		return reply;
	}
	
	public String getAvatar() {
		return avatar;
	}
    public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
    public String getUsername() {
		return username;
	}
    public void setUsername(String username) {
		this.username = username;
	}
    public long getDate() {
		return date;
	}
    public void setDate(long date) {
		this.date = date;
	}
    public String getContent() {
		return content;
	}
    public void setContent(String content) {
		this.content = content;
	}


	/**
	 * Callers get an empty string instead of null when the details had no company_id.
	 */
	public String getCompany_id() {
		return company_id == null ?  "" : company_id;
	}


	/**
	 * Same empty-string default when no status was given.
	 */
	public String getStatus() {
		return status == null ? "" : status;
	}


	public String getVideo_url() {
		return video_url;
	}


	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}


    
}
