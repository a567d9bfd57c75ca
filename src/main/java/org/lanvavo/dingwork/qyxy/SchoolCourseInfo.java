/*
 * Holds one course's detail record, filled from a JSONObject in the constructor, where each field
 * is read by its own key through the base class's get or getInt. Any exception during that reading
 * is wrapped in a DataParseException, so callers get either a filled object or that exception.
 * Most accessors return the stored value unchanged. getKeytype, getPosted_original_price and
 * getIs_read turn null into "", so callers can compare or display them without a null check.
 * SchoolCourseAdapter reads these values as strings such as "0" and "1" to decide what the head
 * row shows.
 */
package org.lanvavo.dingwork.qyxy;

import android.text.TextUtils;

import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * Description 课程详情类
 */

public class SchoolCourseInfo extends BaseRequest {

    /**
     * Every field except the three int counters is stored as a String, exactly as get returned it,
     * with no trimming or conversion.
     */
    private String cid;
    private String sid;
    private String course_title;
    private String course_slogan;
    private String course_cover;
    private String course_intro;
    private String isaudio;
    private String isvideo;
    private String video_url;
    /**
     * The freetime values and comments_num are the only fields read with getInt rather than get.
     */
    private int video_freetime;
    private String audio_url;
    private int audio_freetime;
    private String zan_num;
    private String favorite_num;
    private int comments_num;
    /**
     * The adapter compares this with "1" to choose between the bought and subscribed wording after
     * subscribe_num.
     */
    private String keytype;
    private String subject_title;
    private String subject_name;
    /**
     * price is stored here, but the adapter displays posted_price and posted_original_price.
     */
    private String price;
    private String posted_original_price;
    private String subscribe_num;
    private String subject_cover;
    private String course_list_cover;
    private String posted_price;
    /**
     * is_pay "1" makes the adapter hide both prices and show an arrow. Any other value, including
     * null, shows the posted price.
     */
    private String is_pay;
    private String is_zan;
    private String is_favorite;
    /**
     * prev_cid and next_cid hold "0" when the adapter should disable the matching previous or next
     * button, and any other value enables it.
     */
    private String prev_cid;
    private String next_cid;
    private String learn_status;
    private String play_status;
    private String is_read;

    /**
     * The keys are read one after another, so a failure on any key abandons the rest, and no
     * object is returned.
     */
    public SchoolCourseInfo(JSONObject jsonObject) throws DataParseException {
        try {
            setCid(get(jsonObject, "cid"));
            setSid(get(jsonObject, "sid"));
            setCourse_title(get(jsonObject, "course_title"));
            setCourse_slogan(get(jsonObject, "course_slogan"));
            setCourse_cover(get(jsonObject, "course_cover"));
            setCourse_intro(get(jsonObject, "course_intro"));
            setIsaudio(get(jsonObject, "isaudio"));
            setIsvideo(get(jsonObject, "isvideo"));
            setVideo_url(get(jsonObject, "video_url"));
            // Integer fields go through getInt, so a value it cannot turn into an int ends
            // construction with a DataParseException.
            setVideo_freetime(getInt(jsonObject, "video_freetime"));
            setAudio_url(get(jsonObject, "audio_url"));
            setAudio_freetime(getInt(jsonObject, "audio_freetime"));
            setZan_num(get(jsonObject, "zan_num"));
            setFavorite_num(get(jsonObject, "favorite_num"));
            setComments_num(getInt(jsonObject, "comments_num"));
            setKeytype(get(jsonObject, "keytype"));
            setSubject_title(get(jsonObject, "subject_title"));
            setSubject_name(get(jsonObject, "subject_name"));
            setPrice(get(jsonObject, "price"));
            setPosted_original_price(get(jsonObject, "posted_original_price"));
            setSubscribe_num(get(jsonObject, "subscribe_num"));
            setSubject_cover(get(jsonObject, "subject_cover"));
            setCourse_list_cover(get(jsonObject, "course_list_cover"));
            setPosted_price(get(jsonObject, "posted_price"));
            setIs_pay(get(jsonObject, "is_pay"));
            setIs_zan(get(jsonObject, "is_zan"));
            setIs_favorite(get(jsonObject, "is_favorite"));
            setPrev_cid(get(jsonObject, "prev_cid"));
            setNext_cid(get(jsonObject, "next_cid"));
            setLearn_status(get(jsonObject, "learn_status"));
            setPlay_status(get(jsonObject, "play_status"));
            setIs_read(get(jsonObject, "is_read"));
        } catch (Exception e) {
            // The original exception is kept as the cause, so the failing key's error stays
            // visible to whoever catches the DataParseException.
            throw new DataParseException(e);
        }
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_slogan() {
        return course_slogan;
    }

    public void setCourse_slogan(String course_slogan) {
        this.course_slogan = course_slogan;
    }

    public String getCourse_cover() {
        return course_cover;
    }

    public void setCourse_cover(String course_cover) {
        this.course_cover = course_cover;
    }

    public String getCourse_intro() {
        return course_intro;
    }

    public void setCourse_intro(String course_intro) {
        this.course_intro = course_intro;
    }

    public String getIsaudio() {
        return isaudio;
    }

    public void setIsaudio(String isaudio) {
        this.isaudio = isaudio;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getVideo_freetime() {
        return video_freetime;
    }

    public void setVideo_freetime(int video_freetime) {
        this.video_freetime = video_freetime;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public int getAudio_freetime() {
        return audio_freetime;
    }

    public void setAudio_freetime(int audio_freetime) {
        this.audio_freetime = audio_freetime;
    }

    public String getZan_num() {
        return zan_num;
    }

    public void setZan_num(String zan_num) {
        this.zan_num = zan_num;
    }

    public String getFavorite_num() {
        return favorite_num;
    }

    public void setFavorite_num(String favorite_num) {
        this.favorite_num = favorite_num;
    }

    public int getComments_num() {
        return comments_num;
    }

    public void setComments_num(int comments_num) {
        this.comments_num = comments_num;
    }

    /**
     * Returns "" for both null and an empty value, so a caller's "1".equals(getKeytype()) is false
     * in either case.
     */
    public String getKeytype() {
        return TextUtils.isEmpty(keytype) ? "" : keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    public String getSubject_title() {
        return subject_title;
    }

    public void setSubject_title(String subject_title) {
        this.subject_title = subject_title;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubscribe_num() {
        return subscribe_num;
    }

    public void setSubscribe_num(String subscribe_num) {
        this.subscribe_num = subscribe_num;
    }

    public String getSubject_cover() {
        return subject_cover;
    }

    public void setSubject_cover(String subject_cover) {
        this.subject_cover = subject_cover;
    }

    public String getCourse_list_cover() {
        return course_list_cover;
    }

    public void setCourse_list_cover(String course_list_cover) {
        this.course_list_cover = course_list_cover;
    }

    public String getPosted_price() {
        return posted_price;
    }

    public void setPosted_price(String posted_price) {
        this.posted_price = posted_price;
    }

    /**
     * Returned unchanged and may be null, which TextUtils.equals in the adapter treats as not
     * paid.
     */
    public String getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public String getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(String is_zan) {
        this.is_zan = is_zan;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    /**
     * May be null, which the adapter's TextUtils.equals comparison treats as not "0", so the
     * previous button stays enabled.
     */
    public String getPrev_cid() {
        return prev_cid;
    }

    public void setPrev_cid(String prev_cid) {
        this.prev_cid = prev_cid;
    }

    /**
     * Follows the same rule as getPrev_cid: only exactly "0" disables the next button.
     */
    public String getNext_cid() {
        return next_cid;
    }

    public void setNext_cid(String next_cid) {
        this.next_cid = next_cid;
    }

    public String getLearn_status() {
        return learn_status;
    }

    public void setLearn_status(String learn_status) {
        this.learn_status = learn_status;
    }

    public String getPlay_status() {
        return play_status;
    }

    public void setPlay_status(String play_status) {
        this.play_status = play_status;
    }

    /**
     * The setter stores null as given, and only the getter below replaces it with "".
     */
    public void setPosted_original_price(String posted_original_price) {
        this.posted_original_price = posted_original_price;
    }

    /**
     * A null value becomes "", so UIUtil.priceIsNull in the adapter always receives a non-null
     * string from this getter.
     */
    public String getPosted_original_price() {
        return null == posted_original_price ? "" : posted_original_price;
    }

    /**
     * A null value becomes "", while an empty string stored by the setter is returned as it is.
     */
    public String getIs_read() {
        return null == is_read ? "" : is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    /**
     * Prints the raw fields rather than the getters, so keytype, posted_original_price and is_read
     * show null here even where their getters would return "".
     */
    @Override
    public String toString() {
        return "SchoolCourseInfo{" +
                "cid='" + cid + '\'' +
                ", sid='" + sid + '\'' +
                ", course_title='" + course_title + '\'' +
                ", course_slogan='" + course_slogan + '\'' +
                ", course_cover='" + course_cover + '\'' +
                ", course_intro='" + course_intro + '\'' +
                ", isaudio='" + isaudio + '\'' +
                ", isvideo='" + isvideo + '\'' +
                ", video_url='" + video_url + '\'' +
                ", video_freetime=" + video_freetime +
                ", audio_url='" + audio_url + '\'' +
                ", audio_freetime=" + audio_freetime +
                ", zan_num='" + zan_num + '\'' +
                ", favorite_num='" + favorite_num + '\'' +
                ", comments_num='" + comments_num + '\'' +
                ", keytype='" + keytype + '\'' +
                ", subject_title='" + subject_title + '\'' +
                ", subject_name='" + subject_name + '\'' +
                ", price='" + price + '\'' +
                ", posted_original_price='" + posted_original_price + '\'' +
                ", subscribe_num='" + subscribe_num + '\'' +
                ", subject_cover='" + subject_cover + '\'' +
                ", course_list_cover='" + course_list_cover + '\'' +
                ", posted_price='" + posted_price + '\'' +
                ", is_pay='" + is_pay + '\'' +
                ", is_zan='" + is_zan + '\'' +
                ", is_favorite='" + is_favorite + '\'' +
                ", prev_cid='" + prev_cid + '\'' +
                ", next_cid='" + next_cid + '\'' +
                ", learn_status='" + learn_status + '\'' +
                ", play_status='" + play_status + '\'' +
                ", is_read='" + is_read + '\'' +
                '}';
    }


}
