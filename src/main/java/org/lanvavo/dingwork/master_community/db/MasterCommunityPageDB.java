/*
 * Stores a community page through LitePal. save(page) takes the page's eleven fields into this
 * object and then stores it with LitePalSupport's own save. The getters read back the stored copy,
 * one per field.
 */
package org.lanvavo.dingwork.master_community.db;

import org.litepal.crud.LitePalSupport;
import org.lanvavo.dingwork.master_community.entity.MasterCommunityPage;

/**
 * One cached community page stored through LitePal, copied field by field from a page.
 */
public class MasterCommunityPageDB extends LitePalSupport {
	private String author_uuid;
	private String name;
	private String brand_name;
	private String description;
	private String industry;
	private String introduction;
	private String head_image_url;
	private String new_content_id;
	private String new_content_time;
	private String content;
	private String type;

	public MasterCommunityPageDB() {
	}

	public String getAuthor_uuid() {
		return author_uuid;
	}

	public String getName() {
		return name;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getDescription() {
		return description;
	}

	public String getIndustry() {
		return industry;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getNew_content_id() {
		return new_content_id;
	}

	public String getNew_content_time() {
		return new_content_time;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	/**
	 * Copies every field from the page, then stores the row.
	 */
	public void save(MasterCommunityPage page) {
		// The page's fields are read directly, so a null page throws NullPointerException before
		// anything is stored.
		author_uuid = page.author_uuid;
		name = page.name;
		brand_name = page.brand_name;
		description = page.description;
		industry = page.industry;
		introduction = page.introduction;
		head_image_url = page.head_image_url;
		new_content_id = page.new_content_id;
		new_content_time = page.new_content_time;
		content = page.content;
		type = page.type;
		// this.save() resolves to the inherited no-argument LitePal save, not to this one-argument
		// overload, so there is no recursion.
		this.save();
	}
}
