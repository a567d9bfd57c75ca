/*
 * Keeps a locally saved draft as a LitePal row: extending LitePalSupport lets each instance be
 * saved and queried, with its fields as columns. One record holds text, recipient strings,
 * schedule and reminder settings, file and attachment details, and five approval item strings.
 * Most accessors return the stored value unchanged, so String fields may be null;
 * getAttachment_url is the exception and returns "" instead. Apart from that null check,
 * getImagesSize and replace_item_info are the only methods that derive anything from the stored
 * fields.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

public class MediaAccountDraftParam extends LitePalSupport {
    private int myuid;
    private int category;
    private String entry;
    private String workgroup_id;
    private String title;
    private String content;
    /**
     * Holds all images in one String, with entries separated by the "a12b@" marker that
     * getImagesSize splits on.
     */
    private String images;
    private int type;

    private String touids;
    private String hear_uids;
    private String do_phones;
    private String hear_phones;
    private String start_time;
    private String end_time;
    private String repeat_name;
    private String repeat_custom_name;
    private String repeat_custom_val;
    private String remind_time; // 提醒时间
    private int is_remind;
    private long local_create_time;
    private int priority;
    /**
     * Read back through isStopped, which returns this int as it is rather than a boolean.
     */
    private int stopped;
    private String voicepath;
    private int chat_type;
    private String chat_targetId;

    private String duration;
    private String period_schedule_val;

    /**
     * A long rather than an int, so sizes above Integer.MAX_VALUE still fit.
     */
    private long file_size;
    private String file_name;
    private String file_path;

    /**
     * These five strings are always rewritten together by replace_item_info.
     */
    private String approve_items_1;
    private String approve_items_2;
    private String approve_items_3;
    private String approve_items_4;
    private String approve_items_5;

    private int successed;

    private String repeat_stop_time;//重复终止日期
    private String second_line;  // 第二行文字
    private int state;

    /**
     * The only String field whose getter hides null.
     */
    private String attachment_url;
    private int attachmentType;


    /**
     * Setters below only assign, so nothing is checked before the record is saved.
     */
    public int getMyuid() {
        return myuid;
    }

    public void setMyuid(int myuid) {
        this.myuid = myuid;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getWorkgroup_id() {
        return workgroup_id;
    }

    public void setWorkgroup_id(String workgroup_id) {
        this.workgroup_id = workgroup_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    /**
     * Counts image entries by splitting images on the literal "a12b@" marker. None of its
     * characters are regex metacharacters, so String.split matches it as plain text. Null or empty
     * images returns 0 without splitting. For example, "x.jpg" + "a12b@" + "y.jpg" gives two
     * pieces and returns 2. A trailing marker, as in "x.jpg" + "a12b@", still returns 1 because
     * split drops trailing empty strings.
     */
    public int getImagesSize() {
        if (TextUtils.isEmpty(images)){
            return 0;
        }
        return images.split("a12b@").length;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getTouids() {
        return touids;
    }

    public void setTouids(String touids) {
        this.touids = touids;
    }

    public String getHear_uids() {
        return hear_uids;
    }

    public void setHear_uids(String hear_uids) {
        this.hear_uids = hear_uids;
    }

    public String getDo_phones() {
        return do_phones;
    }

    public void setDo_phones(String do_phones) {
        this.do_phones = do_phones;
    }

    public String getHear_phones() {
        return hear_phones;
    }

    public void setHear_phones(String hear_phones) {
        this.hear_phones = hear_phones;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getRepeat_name() {
        return repeat_name;
    }

    public void setRepeat_name(String repeat_name) {
        this.repeat_name = repeat_name;
    }

    public String getRepeat_custom_name() {
        return repeat_custom_name;
    }

    public void setRepeat_custom_name(String repeat_custom_name) {
        this.repeat_custom_name = repeat_custom_name;
    }

    public String getRepeat_custom_val() {
        return repeat_custom_val;
    }

    public void setRepeat_custom_val(String repeat_custom_val) {
        this.repeat_custom_val = repeat_custom_val;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public int getIs_remind() {
        return is_remind;
    }

    public void setIs_remind(int is_remind) {
        this.is_remind = is_remind;
    }

    public long getLocal_create_time() {
        return local_create_time;
    }

    public void setLocal_create_time(long local_create_time) {
        this.local_create_time = local_create_time;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Named like a boolean test but returns the raw int, so callers compare the number rather than
     * testing it as true or false.
     */
    public int isStopped() {
        return stopped;
    }

    public void setStopped(int stopped) {
        this.stopped = stopped;
    }

    public String getVoicepath() {
        return voicepath;
    }

    public void setVoicepath(String voicepath) {
        this.voicepath = voicepath;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public String getChat_targetId() {
        return chat_targetId;
    }

    public void setChat_targetId(String chat_targetId) {
        this.chat_targetId = chat_targetId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPeriod_schedule_val() {
        return period_schedule_val;
    }

    public void setPeriod_schedule_val(String period_schedule_val) {
        this.period_schedule_val = period_schedule_val;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getApprove_items_1() {
        return approve_items_1;
    }

    public void setApprove_items_1(String approve_items_1) {
        this.approve_items_1 = approve_items_1;
    }

    public String getApprove_items_2() {
        return approve_items_2;
    }

    public void setApprove_items_2(String approve_items_2) {
        this.approve_items_2 = approve_items_2;
    }

    public String getApprove_items_3() {
        return approve_items_3;
    }

    public void setApprove_items_3(String approve_items_3) {
        this.approve_items_3 = approve_items_3;
    }

    public String getApprove_items_4() {
        return approve_items_4;
    }

    public void setApprove_items_4(String approve_items_4) {
        this.approve_items_4 = approve_items_4;
    }

    public String getApprove_items_5() {
        return approve_items_5;
    }

    public void setApprove_items_5(String approve_items_5) {
        this.approve_items_5 = approve_items_5;
    }

    public int getSuccessed() {
        return successed;
    }

    public void setSuccessed(int successed) {
        this.successed = successed;
    }

    /**
     * Replaces every literal occurrence of the first argument with the second in each of the five
     * approval item strings, and leaves null fields null. String.replace does not use regex, so
     * special characters match as themselves. For example, with approve_items_2 set to "m1,m2,m1",
     * calling replace_item_info("m1", "m9") leaves "m9,m2,m9". A null argument throws
     * NullPointerException once any field is non-null. The new values stay in memory until the
     * record is saved again.
     */
    public void replace_item_info(String currentMaterialSelected, String replaceCurrentMaterialSelected) {
        if (approve_items_1!=null)
            approve_items_1 = approve_items_1.replace(currentMaterialSelected,replaceCurrentMaterialSelected);
        if (approve_items_2!=null)
            approve_items_2 = approve_items_2.replace(currentMaterialSelected,replaceCurrentMaterialSelected);
        if (approve_items_3!=null)
            approve_items_3 = approve_items_3.replace(currentMaterialSelected,replaceCurrentMaterialSelected);
        if (approve_items_4!=null)
            approve_items_4 = approve_items_4.replace(currentMaterialSelected,replaceCurrentMaterialSelected);
        if (approve_items_5!=null)
            approve_items_5 = approve_items_5.replace(currentMaterialSelected,replaceCurrentMaterialSelected);
    }

    public String getRepeat_stop_time() {
        return repeat_stop_time;
    }

    public void setRepeat_stop_time(String repeat_stop_time) {
        this.repeat_stop_time = repeat_stop_time;
    }

    public String getSecond_line() {
        return second_line;
    }

    public void setSecond_line(String second_line) {
        this.second_line = second_line;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * Unlike the other String getters here, turns a missing URL into "", so callers need no null
     * check.
     */
    public String getAttachment_url() {
        return attachment_url == null ? "" : attachment_url;
    }

    public void setAttachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
