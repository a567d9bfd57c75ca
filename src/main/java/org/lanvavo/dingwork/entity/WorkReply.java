/*
 * Holds one reply on a task, built either from a server JSON object or locally from the values of
 * a reply about to be sent. The JSON constructor maps server keys onto differently named fields,
 * so a field name does not tell which key fills it. Callers read the result through getters; only
 * notename can be changed afterwards, and it is never filled from JSON.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class WorkReply extends BaseRequest {
    private String id;
    private String work_id;
    private String client_id;
    // 回复类型0评论，1计划，2工作小结
    private String reply_type;
    // 表情类型 default,smile,angry,handsup,...
    private String face_type;
    private String content;
    // 语音回复长度ms
    private String duration;
    // 语音回复的地址
    private String audiourl;
    // 图片回复的地址
    private String imgurl;
    private String imgurlbig;
    private String district_name;
    private String regdate;
    private String nickname;
    private String avatar;
    private String usercode;
    private String lat;
    private String lng;
    // 图片的宽度
    private int imgurl_w;
    // 图片的高度
    private int imgurl_h;

    // 计划的名字
    private String notename;

    /**
     * A null object leaves all fields null and the image size 0, and a JSONException from any read
     * becomes DataParseException. After parsing, only id and work_id are logged, through toString.
     */
    public WorkReply(JSONObject obj) throws DataParseException {
        if (obj != null) {
            try {
                this.id = get(obj, "id");
                // Key names differ from field names here: task_id fills work_id, uid fills
                // client_id, news_type fills reply_type and news_status fills face_type.
                this.work_id = get(obj, "task_id");
                this.client_id = get(obj, "uid");
                this.reply_type = get(obj, "news_type");
                this.face_type = get(obj, "news_status");
                this.content = get(obj, "content");
                this.duration = get(obj, "duration");
                // In the same way, audio, image, image_large, location and create_time fill
                // audiourl, imgurl, imgurlbig, district_name and regdate.
                this.audiourl = get(obj, "audio");
                this.imgurl = get(obj, "image");
                this.imgurlbig = get(obj, "image_large");
                this.district_name = get(obj, "location");
                this.regdate = get(obj, "create_time");
                this.nickname = get(obj, "nickname");
                this.avatar = get(obj, "avatar");
                this.usercode = get(obj, "usercode");
                this.lat = get(obj, "lat");
                this.lng = get(obj, "lng");
                // The width and height keys are read as ints into imgurl_w and imgurl_h.
                this.imgurl_w = getInt(obj, "width");
                this.imgurl_h = getInt(obj, "height");
                log_i(this.toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    /**
     * 发送回复使用的构造函数
     */
    public WorkReply(String face_type, String content, String duration,
                     String audiourl, String imgurl, String imgurlbig,
                     String district_name, String regdate, String nickname,
                     String avatar, String client_id, String lat, String lng, int image_width, int image_height) {
        // id, work_id, reply_type, usercode and notename are not parameters, so a reply built here
        // leaves them null. client_id comes after avatar in the parameter list, and the image size
        // comes last as width then height.
        this.face_type = face_type;
        this.content = content;
        this.duration = duration;
        this.audiourl = audiourl;
        this.imgurl = imgurl;
        this.imgurlbig = imgurlbig;
        this.district_name = district_name;
        this.regdate = regdate;
        this.nickname = nickname;
        this.avatar = avatar;
        this.client_id = client_id;
        this.lat = lat;
        this.lng = lng;
        this.imgurl_w = image_width;
        this.imgurl_h = image_height;
    }

    @Override
    public String toString() {
        // Holds only id and work_id, which stay null for a reply built by the sending constructor.
        return "WorkReply [id=" + id + ",work_id =" + work_id + "]";
    }

    public String getId() {
        return id;
    }

    public String getWork_id() {
        return work_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getReply_type() {
        return reply_type;
    }

    public String getFace_type() {
        return face_type;
    }

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getImgurlbig() {
        return imgurlbig;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getRegdate() {
        return regdate;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public int getimage_w() {
        return imgurl_w;
    }

    public int getimage_h() {
        return imgurl_h;
    }

    public String getnotename() {
        return notename;
    }

    public void setnotename(String notename) {
        this.notename = notename;
    }
}
