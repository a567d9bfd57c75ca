/*
 * Parses the extra string once in the constructor and keeps the resulting JSONObject. Every getter
 * goes through value, so they all share the same handling of missing and null keys. They also
 * return strings even for numeric or boolean fields.
 */
package org.lanvavo.dingwork.rongIM.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 ExMessageContent 的 extra（JSON）。每个 getXxx 读同名字段 "xxx"（如 getUser_id 读 "user_id"），
 * 字段不存在、为 null 或 extra 不是 JSON 时返回 null。category 表示消息种类（公告、审批、汇报、名片等）。
 */
public class ExMessageUtils {
    /**
     * Never null after construction, because a parse failure leaves an empty object, so value
     * never dereferences null.
     */
    private JSONObject json;

    public ExMessageUtils(String extra) {
        try {
            // Invalid text such as "abc", or a JSON array, throws JSONException, which falls back
            // to an empty object.
            json = new JSONObject(extra);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    /**
     * Shared lookup for all getters. It returns null for absent or JSON-null keys and otherwise
     * the value as text, so callers must check for null but never see an exception.
     */
    private String value(String key) {
        // isNull also covers keys explicitly set to JSON null, which has reports as present.
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        // optString turns any value into text, e.g. {"okr_id":12} yields "12" and true yields
        // "true".
        return json.optString(key);
    }

    /**
     * Returned as raw text with no boolean conversion here, so callers compare strings.
     */
    public String getApprove_canceled() {
        return value("approve_canceled");
    }

    public String getApprove_content() {
        return value("approve_content");
    }

    /**
     * Ids come back as strings whether the JSON holds a number or a string, e.g. 7 and "7" both
     * give "7".
     */
    public String getApprove_id() {
        return value("approve_id");
    }

    public String getApprove_title() {
        return value("approve_title");
    }

    public String getAttachment_type() {
        return value("attachment_type");
    }

    public String getCategory() {
        return value("category");
    }

    public String getCompany_id() {
        return value("company_id");
    }

    public String getCompany_name() {
        return value("company_name");
    }

    public String getContent() {
        return value("content");
    }

    public String getGroup_type() {
        return value("group_type");
    }

    public String getLesson_buyed() {
        return value("lesson_buyed");
    }

    public String getLesson_id() {
        return value("lesson_id");
    }

    public String getLesson_subtitle() {
        return value("lesson_subtitle");
    }

    public String getLesson_title() {
        return value("lesson_title");
    }

    public String getMulti_task_id() {
        return value("multi_task_id");
    }

    public String getNote_content() {
        return value("note_content");
    }

    public String getNote_title() {
        return value("note_title");
    }

    public String getNotice_id() {
        return value("notice_id");
    }

    public String getOkr_id() {
        return value("okr_id");
    }

    public String getOkr_objective() {
        return value("okr_objective");
    }

    public String getOkr_result() {
        return value("okr_result");
    }

    public String getParent_id() {
        return value("parent_id");
    }

    /**
     * This key is camelCase, unlike the snake_case keys read by the other getters.
     */
    public String getReportShareURL() {
        return value("reportShareURL");
    }

    public String getReport_title() {
        return value("report_title");
    }

    public String getSecond_line() {
        return value("second_line");
    }

    public String getShare_note_id() {
        return value("share_note_id");
    }

    public String getTitle() {
        return value("title");
    }

    public String getUser_avatar() {
        return value("user_avatar");
    }

    public String getUser_code() {
        return value("user_code");
    }

    public String getUser_company() {
        return value("user_company");
    }

    public String getUser_id() {
        return value("user_id");
    }

    public String getUser_job() {
        return value("user_job");
    }

    public String getUser_mobile() {
        return value("user_mobile");
    }

    public String getUser_nickname() {
        return value("user_nickname");
    }

    public String getVote_content() {
        return value("vote_content");
    }

    public String getVote_id() {
        return value("vote_id");
    }

    public String getVote_title() {
        return value("vote_title");
    }

    public String getWorkcontent() {
        return value("workcontent");
    }

    public String getWorkgroup_avatar() {
        return value("workgroup_avatar");
    }

    public String getWorkgroup_code() {
        return value("workgroup_code");
    }

    public String getWorkgroup_id() {
        return value("workgroup_id");
    }

    public String getWorkgroup_location() {
        return value("workgroup_location");
    }

    public String getWorkgroup_name() {
        return value("workgroup_name");
    }

    public String getWorkid() {
        return value("workid");
    }

    public String getWorkreport_content() {
        return value("workreport_content");
    }
}
