/*
 * Holds one task's detail from the server, built from a JSON object, from a long positional
 * constructor, or from a Parcel when passed between Android components. The JSON constructor reads
 * flat fields through the get helpers inherited from BaseRequest. It then expands three nested
 * parts: hear_user_list into cc_list, images_list into UpImages items, and the schedule_list text
 * into OKRInfoProgress items. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, since a Parcel carries no field names. Most accessors read or write one
 * field; the delay counts are parsed to int on each read.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class WorkDetail extends BaseRequest implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field on one side only shifts every later value. cc_list, cc_arr,
     * schedule_list, allScheduleLists, delay_num and delay_notice_num are not in the parcel. A
     * rebuilt copy therefore has an empty cc_list from its initializer, null for the others, and 0
     * from both delay getters.
     */
    protected WorkDetail(Parcel in) {
        id = in.readString();
        task_status = in.readString();
        task_status_n = in.readInt();
        do_uid = in.readString();
        do_avatar = in.readString();
        do_nickname = in.readString();
        do_usercode = in.readString();
        do_avatar_large = in.readString();
        do_is_activated = in.readInt();
        workgroup_id = in.readString();
        begin_time = in.readString();
        end_time = in.readString();
        content = in.readString();
        post_nickname = in.readString();
        create_time = in.readString();
        post_uid = in.readString();
        multi_task_id = in.readString();
        repeat_name = in.readString();
        repeat_custom_name = in.readString();
        repeat_custom_val = in.readString();
        remind_time = in.readString();
        is_remind = in.readString();
        reply_num = in.readInt();
        ccnum = in.readInt();
        first_cc_name = in.readString();
        // Replaces the empty list from the field initializer with one rebuilt through
        // UpImages.CREATOR, matching writeTypedList in writeToParcel.
        images_list = in.createTypedArrayList(UpImages.CREATOR);
        audio = in.readString();
        duration = in.readString();
        period_schedule_name = in.readString();
        period_schedule_val = in.readString();
        schedule_num = in.readString();
        repeat_stop_time = in.readString();
        parent_id = in.readString();
    }

    /**
     * Lets the Android framework rebuild single instances and arrays when a WorkDetail is read
     * back from a Parcel or Bundle.
     */
    public static final Creator<WorkDetail> CREATOR = new Creator<WorkDetail>() {
        @Override
        public WorkDetail createFromParcel(Parcel in) {
            return new WorkDetail(in);
        }

        @Override
        public WorkDetail[] newArray(int size) {
            return new WorkDetail[size];
        }
    };

    public String getdo_usercode() {
        return do_usercode;
    }

    private String id;
    private String task_status;
    /**
     * Numeric form of the same "task_status" JSON value that fills task_status, read with getInt.
     */
    private int task_status_n;
    private String do_uid;
    // 执行人头像
    private String do_avatar;
    // 执行人昵称
    private String do_nickname;
    private String do_usercode;
    private String do_avatar_large;
    private int do_is_activated;
    private String workgroup_id;
    private String begin_time;
    private String end_time;
    private String content;
    // 发布者昵称
    private String post_nickname;
    // 创建时间
    private String create_time;
    // 发布者id
    private String post_uid;
    // 全局任务ID
    private String multi_task_id;
    // 重复提醒名字
    private String repeat_name;
    private String repeat_custom_name;
    // 重复提醒的值
    private String repeat_custom_val;
    private String remind_time;
    private String is_remind;
    private int reply_num;
    private int ccnum;
    private String first_cc_name;
    // 抄送人
    private ArrayList<Ccpersion> cc_list = new ArrayList<>();
    // 抄送人原始字段
    private JSONArray cc_arr;
    /**
     * Starts empty, so a JSON object without images still yields an empty, non-null list.
     */
    private ArrayList<UpImages> images_list = new ArrayList<UpImages>();
    // 任务语音地址
    private String audio;
    // 任务语音时长
    private String duration;
    private String period_schedule_name;
    private String period_schedule_val;
    private String schedule_num;
    /**
     * Raw JSON array text from the "schedule_list" key, which the JSON constructor parses again
     * into allScheduleLists.
     */
    private String schedule_list;
    /**
     * Stays null unless schedule_list is non-empty text, so callers of getAllScheduleLists must
     * handle null.
     */
    private ArrayList<OKRInfoProgress> allScheduleLists;
    private String repeat_stop_time;
    private String parent_id;

    /**
     * Kept as the raw JSON string; getDelay_num and getDelay_notice_num convert it to int on every
     * call.
     */
    private String delay_num;
    private String delay_notice_num;

    /**
     * Sets only the fields given; repeat_custom_name, repeat_custom_val, is_remind, schedule_num,
     * schedule_list, parent_id and the delay counts stay null. period_schedule_val comes before
     * period_schedule_name in the parameter list, the reverse of the field order.
     */
    public WorkDetail(String id, String task_status, int task_status_n,
                      String do_uid, String do_avatar, String do_nickname,
                      String do_usercode, String do_avatar_large, int do_is_activated,
                      String workgroup_id, String begin_time, String end_time,
                      String content, String post_nickname, String create_time,
                      String post_uid, String multi_task_id, String repeat_name, String remind_time, int reply_num, int ccnum,
                      String first_cc_name, String audio, String duration, String period_schedule_val, String period_schedule_name, String repeat_stop_time) {
        super();
        this.id = id;
        this.task_status = task_status;
        this.task_status_n = task_status_n;
        this.do_uid = do_uid;
        this.do_avatar = do_avatar;
        this.do_nickname = do_nickname;
        this.do_usercode = do_usercode;
        this.do_avatar_large = do_avatar_large;
        this.do_is_activated = do_is_activated;
        this.workgroup_id = workgroup_id;
        this.begin_time = begin_time;
        this.end_time = end_time;
        this.content = content;
        this.post_nickname = post_nickname;
        this.create_time = create_time;
        this.post_uid = post_uid;
        this.multi_task_id = multi_task_id;
        this.repeat_name = repeat_name;
        this.remind_time = remind_time;
        this.reply_num = reply_num;
        this.ccnum = ccnum;
        this.first_cc_name = first_cc_name;
        this.audio = audio;
        this.duration = duration;
        this.period_schedule_val = period_schedule_val;
        this.period_schedule_name = period_schedule_name;
        this.repeat_stop_time = repeat_stop_time;
    }

    /**
     * A null object leaves every field at its default, with cc_list and images_list empty. Any
     * JSONException raised while reading, including from the nested arrays or the schedule_list
     * text, is rethrown as DataParseException, so the constructor then returns no object.
     */
    public WorkDetail(JSONObject info) throws DataParseException {
        if (info != null) {
            try {
                id = get(info, "id");
                task_status = get(info, "task_status");
                // The same key is read twice: once as text into task_status and once as an int
                // into task_status_n.
                task_status_n = getInt(info, "task_status");
                do_uid = get(info, "do_uid");
                do_nickname = get(info, "do_nickname");
                do_avatar = get(info, "do_avatar");
                do_avatar_large = get(info, "do_avatar_large");
                do_usercode = get(info, "do_usercode");
                do_is_activated = getInt(info, "do_is_activated");
                workgroup_id = get(info, "workgroup_id");
                // begin_time is filled from the "start_time" key, not from a key of its own name.
                begin_time = get(info, "start_time");
                end_time = get(info, "end_time");

                // hear_user_list is used only when present, non-null and a JSONArray; any other
                // value leaves cc_arr null and cc_list empty. Every element must be an object, or
                // getJSONObject throws and the whole parse fails.
                if (!info.isNull("hear_user_list")) {
                    Object cc_json = info.get("hear_user_list");
                    if (cc_json instanceof JSONArray) {
                        cc_arr = (JSONArray) cc_json;
                        int len = cc_arr.length();
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                JSONObject item = cc_arr.getJSONObject(i);
                                Ccpersion cc1 = new Ccpersion(item);
                                cc_list.add(cc1);
                            }
                        }
                    }
                }
                // The list is read only when the key is non-null and its text form is non-empty.
                // getJSONArray then needs an actual array, so a non-array value ends in
                // DataParseException. Each element is wrapped in UpImages and appended in server
                // order.
                if (!info.isNull("images_list") && get(info, "images_list").length() > 0) {
                    JSONArray jsonArray = info.getJSONArray("images_list");
                    if (jsonArray != null) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject image = (JSONObject) jsonArray.get(j);
                            UpImages up = new UpImages(image);
                            images_list.add(up);
                        }
                    }
                }
                content = get(info, "content");
                post_nickname = get(info, "post_nickname");
                create_time = get(info, "create_time");
                post_uid = get(info, "post_uid");
                multi_task_id = get(info, "multi_task_id");
                repeat_name = get(info, "repeat_name");
                repeat_custom_name = get(info, "repeat_custom_name");
                repeat_custom_val = get(info, "repeat_custom_val");
                remind_time = get(info, "remind_time");
                is_remind = get(info, "is_remind");
                reply_num = getInt(info, "reply_num");
                audio = get(info, "audio");
                duration = get(info, "duration");
                period_schedule_name = get(info, "period_schedule_name");
                period_schedule_val = get(info, "period_schedule_val");
                schedule_num = get(info, "schedule_num");
                schedule_list = get(info, "schedule_list");
                repeat_stop_time = get(info, "repeat_stop_time");

                // Both delay counts are stored as text here and parsed only when read through
                // their getters.
                delay_num = get(info, "delay_num");
                delay_notice_num = get(info, "delay_notice_num");

                // schedule_list arrives as a string holding a JSON array, so it is parsed a second
                // time here; invalid text throws JSONException and becomes DataParseException.
                // When it is null or empty, allScheduleLists stays null rather than becoming an
                // empty list.
                if (getSchedule_list() != null && !getSchedule_list().isEmpty()) {
                    allScheduleLists = new ArrayList<>();
                    JSONArray sj = new JSONArray(getSchedule_list());
                    for (int i = 0; i < sj.length(); i++) {
                        JSONObject item = sj.getJSONObject(i);
                        if (item != null) {
                            allScheduleLists.add(new OKRInfoProgress(item));
                        }
                    }
                }
                // Logs only the id, through toString.
                log_i(this.toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    @Override
    public String toString() {
        // Names the task by id alone; the JSON constructor logs this string after parsing.
        return "WorkDetail [id=" + id + "]";
    }

    public String getId() {
        return id;
    }

    public String getdo_uid() {
        return do_uid;
    }

    public String getdo_nickname() {
        return do_nickname;
    }

    public String getdo_avatar() {
        return do_avatar;
    }

    public String getdo_avatar_large() {
        return do_avatar_large;
    }

    public int getdo_is_activated() {
        return do_is_activated;
    }

    public String getBegin_time() {
        return begin_time;
    }

    /**
     * Returns end_time, the same value as getend_time.
     */
    public String getFinish_time() {
        return end_time;
    }

    public String gettask_status() {
        return task_status;
    }

    public int gettask_status_n() {
        return task_status_n;
    }

    public void settask_status(String status) {
        this.task_status = status;
    }

    public String getworkgroup_id() {
        return workgroup_id;
    }

    public String getend_time() {
        return end_time;
    }

    public void set_end_time(String time) {
        this.end_time = time;
    }

    /**
     * Returns the parsed Ccpersion list, not the raw cc_arr JSONArray the method name suggests.
     */
    public ArrayList<Ccpersion> getcc_arr() {
        return cc_list;
    }

    /**
     * Replaces the list reference only; cc_arr keeps its earlier value.
     */
    public void setcc_arr(ArrayList<Ccpersion> list) {
        this.cc_list = list;
    }

    public ArrayList<UpImages> getimages_list() {
        return images_list;
    }

    public void setimages_list(ArrayList<UpImages> list) {
        this.images_list = list;
    }

    /**
     * Returns content, the same value as getContent; there is no separate name field.
     */
    public String getWork_name() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getpost_nickname() {
        return post_nickname;
    }

    public String getcreate_time() {
        return create_time;
    }

    public String getpost_uid() {
        return post_uid;
    }

    public String getmulti_task_id() {
        return multi_task_id;
    }

    public String getrepeat_name() {
        return repeat_name;
    }

    public String getrepeat_custom_name() {
        return repeat_custom_name;
    }

    public String getrepeat_custom_val() {
        return repeat_custom_val;
    }

    public void setRepeat_name(String repeat_name) {
        this.repeat_name = repeat_name;
    }

    public void setRepeat_custom_name(String repeat_custom_name) {
        this.repeat_custom_name = repeat_custom_name;
    }

    public void setRepeat_custom_val(String repeat_custom_val) {
        this.repeat_custom_val = repeat_custom_val;
    }

    public String getremind_time() {
        return remind_time;
    }

    public void setremind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public String getis_remind() {
        return is_remind;
    }

    public int getreply_num() {
        return reply_num;
    }

    public String getAudio() {
        return audio;
    }

    public String getDuration() {
        return duration;
    }

    public String getPeriod_schedule_name() {
        return period_schedule_name;
    }

    public String getPeriod_schedule_val() {
        return period_schedule_val;
    }

    public String getSchedule_num() {
        return schedule_num;
    }

    public String getSchedule_list() {
        return schedule_list;
    }

    public ArrayList<OKRInfoProgress> getAllScheduleLists() {
        return allScheduleLists;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPeriod_schedule_name(String period_schedule_name) {
        this.period_schedule_name = period_schedule_name;
    }

    public void setPeriod_schedule_val(String period_schedule_val) {
        this.period_schedule_val = period_schedule_val;
    }

    public String getRepeat_stop_time() {
        return repeat_stop_time;
    }

    public void setRepeat_stop_time(String repeat_stop_time) {
        this.repeat_stop_time = repeat_stop_time;
    }

    /**
     * Parses delay_num on every call and returns 0 when it is null or not a plain integer; for
     * example "3" gives 3, while "", "3.5" or null give 0.
     */
    public int getDelay_num() {
        int num = 0;
        try {
            num = Integer.parseInt(delay_num);
        } catch (NumberFormatException e) {
        }
        return num;
    }

    /**
     * Same rule as getDelay_num, applied to delay_notice_num.
     */
    public int getDelay_notice_num() {
        int num = 0;
        try {
            num = Integer.parseInt(delay_notice_num);
        } catch (NumberFormatException e) {
        }
        return num;
    }

    /**
     * Stores the raw string; a value that does not parse reads back as 0 through
     * getDelay_notice_num.
     */
    public void setDelay_notice_num(String num) {
        this.delay_notice_num = num;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(task_status);
        parcel.writeInt(task_status_n);
        parcel.writeString(do_uid);
        parcel.writeString(do_avatar);
        parcel.writeString(do_nickname);
        parcel.writeString(do_usercode);
        parcel.writeString(do_avatar_large);
        parcel.writeInt(do_is_activated);
        parcel.writeString(workgroup_id);
        parcel.writeString(begin_time);
        parcel.writeString(end_time);
        parcel.writeString(content);
        parcel.writeString(post_nickname);
        parcel.writeString(create_time);
        parcel.writeString(post_uid);
        parcel.writeString(multi_task_id);
        parcel.writeString(repeat_name);
        parcel.writeString(repeat_custom_name);
        parcel.writeString(repeat_custom_val);
        parcel.writeString(remind_time);
        parcel.writeString(is_remind);
        parcel.writeInt(reply_num);
        parcel.writeInt(ccnum);
        parcel.writeString(first_cc_name);
        // Written as a typed list so the Parcel constructor can rebuild it with UpImages.CREATOR;
        // a null list reads back as null.
        parcel.writeTypedList(images_list);
        parcel.writeString(audio);
        parcel.writeString(duration);
        parcel.writeString(period_schedule_name);
        parcel.writeString(period_schedule_val);
        parcel.writeString(schedule_num);
        parcel.writeString(repeat_stop_time);
        parcel.writeString(parent_id);
    }
}
