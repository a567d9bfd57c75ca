/*
 * Community message held in public string fields, filled either from outside or by convert.
 * convert copies a MasterCommunityMessageDB row into this object, overwriting all sixteen fields
 * in place, and returns this. The fields id, user_id, author_uuid, title and end_status have no
 * getters and are read directly.
 */
package org.lanvavo.dingwork.master_community.entity;

import org.lanvavo.dingwork.master_community.db.MasterCommunityMessageDB;


public class MasterCommunityMessage {
	public String status;
	public String url;
	public String contents_id;
	public String article_time;
	public String jump_link;
	public String content;
	public String content_type;
	public String head_image_url;
	public String author_name;
	public String description;
	public String end_time;
	public String id;
	public String user_id;
	public String author_uuid;
	public String title;
	public String end_status;

	public MasterCommunityMessage() {
	}

	public String getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getContents_id() {
		return contents_id;
	}

	public String getArticle_time() {
		return article_time;
	}

	public String getJump_link() {
		return jump_link;
	}

	public String getContent() {
		return content;
	}

	public String getContent_type() {
		return content_type;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public String getDescription() {
		return description;
	}

	public String getEnd_time() {
		return end_time;
	}

	/**
	 * Copies every field from a cached row into this message and returns it.
	 */
	public MasterCommunityMessage convert(MasterCommunityMessageDB db) {
		// The row's message_id becomes id; every other field is copied from the row field with the
		// same name.
		id = db.message_id;
		user_id = db.user_id;
		author_uuid = db.author_uuid;
		author_name = db.author_name;
		contents_id = db.contents_id;
		head_image_url = db.head_image_url;
		content = db.content;
		description = db.description;
		article_time = db.article_time;
		status = db.status;
		content_type = db.content_type;
		title = db.title;
		url = db.url;
		end_time = db.end_time;
		jump_link = db.jump_link;
		end_status = db.end_status;
		// Returning this lets a caller write new MasterCommunityMessage().convert(row) in one
		// expression.
		return this;
	}
}
