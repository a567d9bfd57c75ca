/*
 * A LitePal table row that caches one community message, with one string column per message field
 * plus the id of the viewing user. convert copies a MasterCommunityMessage into this object
 * without touching the database. save(MasterCommunityMessage) makes the same copy and then writes
 * the row through the inherited save(). The message's own id lives in message_id, and getId and
 * setId read and write that field. Every field is a String, so numeric codes such as status and
 * content_type are parsed by the code that reads them, as the list adapter does.
 */
package org.lanvavo.dingwork.master_community.db;

import org.litepal.crud.LitePalSupport;
import org.lanvavo.dingwork.master_community.entity.MasterCommunityMessage;

public class MasterCommunityMessageDB extends LitePalSupport {

    public String message_id; //消息id
    public String user_id; //当前查看用户uuid
    public String author_uuid; //消息作者id
    public String author_name; //消息作者昵称
    public String contents_id; //消息文章id
    public String head_image_url; //消息作者头像
    public String content; //消息内容
    public String description; //消息作者简介
    public String article_time; //消息文章发布时间
    public String status; //消息状态 1:系统通知 2:微友通知
    public String content_type; //消息文章类别 1:图文 2:外链
    public String title; //消息标题
    public String url; //消息外链地址
    public String end_time; //消息阅读截至时间
    public String jump_link; //消息是否有跳转链接
    public String end_status; //消息阅读状态


    /**
     * Copies all sixteen fields from message, mapping message.id to message_id. Nothing is written
     * to the database, so a caller that needs the row stored uses save(MasterCommunityMessage)
     * instead.
     */
    public void convert(MasterCommunityMessage message) {
        message_id = message.id;
        user_id = message.user_id;
        author_uuid = message.author_uuid;
        author_name = message.author_name;
        contents_id = message.contents_id;
        head_image_url = message.head_image_url;
        content = message.content;
        description = message.description;
        article_time = message.article_time;
        status = message.status;
        content_type = message.content_type;
        title = message.title;
        url = message.url;
        end_time = message.end_time;
        jump_link = message.jump_link;
        end_status = message.end_status;
    }

    /**
     * Overwrites the same sixteen fields as convert and then persists them.
     * MasterCommunityMessageDao calls this on a fresh instance for each message, so each call adds
     * a row.
     */
    public void save(MasterCommunityMessage message) {
        message_id = message.id;
        user_id = message.user_id;
        author_uuid = message.author_uuid;
        author_name = message.author_name;
        contents_id = message.contents_id;
        head_image_url = message.head_image_url;
        content = message.content;
        description = message.description;
        article_time = message.article_time;
        status = message.status;
        content_type = message.content_type;
        title = message.title;
        url = message.url;
        end_time = message.end_time;
        jump_link = message.jump_link;
        end_status = message.end_status;
        // this.save() has no arguments, so it resolves to the save inherited from LitePalSupport,
        // not to this overload, and does not recurse.
        this.save();
    }

    /**
     * Named getId but returns message_id, the message's own id copied from
     * MasterCommunityMessage.id.
     */
    public String getId() {
        return message_id;
    }

    public void setId(String id) {
        this.message_id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAuthor_uuid() {
        return author_uuid;
    }

    public void setAuthor_uuid(String author_uuid) {
        this.author_uuid = author_uuid;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getContents_id() {
        return contents_id;
    }

    public void setContents_id(String contents_id) {
        this.contents_id = contents_id;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArticle_time() {
        return article_time;
    }

    public void setArticle_time(String article_time) {
        this.article_time = article_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getJump_link() {
        return jump_link;
    }

    public void setJump_link(String jump_link) {
        this.jump_link = jump_link;
    }

    public String getEnd_status() {
        return end_status;
    }

    public void setEnd_status(String end_status) {
        this.end_status = end_status;
    }

    /**
     * Labels message_id as id, and prints jump_link and end_status without the quotes used for the
     * other fields.
     */
    @Override
    public String toString() {
        return "MasterCommunityMessageDB{" +
                "id='" + message_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", author_uuid='" + author_uuid + '\'' +
                ", author_name='" + author_name + '\'' +
                ", contents_id='" + contents_id + '\'' +
                ", head_image_url='" + head_image_url + '\'' +
                ", content='" + content + '\'' +
                ", description='" + description + '\'' +
                ", article_time='" + article_time + '\'' +
                ", status='" + status + '\'' +
                ", content_type='" + content_type + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", end_time='" + end_time + '\'' +
                ", jump_link=" + jump_link +
                ", end_status=" + end_status +
                '}';
    }
}
