/*
 * Community page held in public string fields, which MasterCommunityPageDB.save reads directly
 * when caching. Only five of the eleven fields have getters; the rest are read as fields.
 */
package org.lanvavo.dingwork.master_community.entity;


public class MasterCommunityPage {
	public String name;
	public String description;
	public String content;
	public String head_image_url;
	public String new_content_id;
	public String author_uuid;
	public String brand_name;
	public String industry;
	public String introduction;
	public String new_content_time;
	public String type;

	public MasterCommunityPage() {
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getNew_content_id() {
		return new_content_id;
	}

}
