package org.lanvavo.dingwork.qyxy;

import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * Description 课程评论（也用于同学列表的头像）
 */
public class SchoolCourseComment extends BaseRequest {

    /**
     * All values are kept as strings; is_zan is "1" when the current user liked the comment.
     * create_time is in seconds.
     */
    private String comment_id;
    private String uid;
    private String nickname;
    private String image_url;
    private String content;
    private String zan_num;
    private String is_zan;
    private String create_time;

    /**
     * Any exception while reading a key is rethrown as a DataParseException that wraps the cause.
     */
    public SchoolCourseComment(JSONObject jsonObject) throws DataParseException {
        try {
            comment_id = get(jsonObject, "comment_id");
            uid = get(jsonObject, "uid");
            nickname = get(jsonObject, "nickname");
            image_url = get(jsonObject, "image_url");
            content = get(jsonObject, "content");
            zan_num = get(jsonObject, "zan_num");
            is_zan = get(jsonObject, "is_zan");
            create_time = get(jsonObject, "create_time");
        } catch (Exception e) {
            throw new DataParseException(e);
        }
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getContent() {
        return content;
    }

    public String getZan_num() {
        return zan_num;
    }

    public String getIs_zan() {
        return is_zan;
    }

    public String getCreate_time() {
        return create_time;
    }
}
