/*
 * Holds one customer follow-up entry. It is filled either from a server JSON object or from
 * explicit constructor arguments, then read and changed through plain getters and setters. The
 * JSON constructor maps server keys onto fields and turns integer flags into booleans.
 * StoreCRMFollowListActivity builds one instance per element of the response array, and
 * StoreCRMFollowUPAdapter reads the fields to draw and open a row.
 */
package org.lanvavo.dingwork.crm;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class CustomerFollowup extends BaseRequest {
    private String avatar_small;
    private String phone_mobile;
    private String phone_nickname;
    private String avatar;
    private String id;
    private String company_id;
    private boolean showpoint;
    private String tips;
    private String title;
    private String time;
    private boolean is_overdued;
    private String type;
    private String follow_up_time;
    private String next_follow_up_time_content;

    public CustomerFollowup(JSONObject jsonObject) throws DataParseException {
        // A null object leaves every field at its Java default (null strings, false flags), so the
        // result is an empty entry rather than an error.
        if (jsonObject!=null) {
            try {
                id = get(jsonObject, "id");
                // phone_nickname and title both come from the same "name" key, so the avatar
                // caption and the row title show the same text unless a setter later changes one
                // of them.
                phone_nickname = get(jsonObject, "name");
                avatar = get(jsonObject, "avatar");
                avatar_small=get(jsonObject, "avatar_thumb");
                // Only an exact value of 1 sets the flag; 0, 2 or any other number leaves it
                // false.
                showpoint = getInt(jsonObject, "red_point") == 1;
                tips=get(jsonObject, "follow_up_content");
                title=get(jsonObject, "name");
                // The un_follow_day_content key lands in time, while next_follow_up_content
                // (below) is what the follow-up adapter actually shows as the time text.
                time=get(jsonObject, "un_follow_day_content");
                // The same 1-only rule applies here. A value of 1 makes StoreCRMFollowUPAdapter
                // draw the next follow-up text in red_crm instead of gray88.
                is_overdued = getInt(jsonObject, "is_overdued") == 1;
                type = get(jsonObject, "type");
                follow_up_time=get(jsonObject, "follow_up_time");
                next_follow_up_time_content=get(jsonObject, "next_follow_up_content");
            } catch (JSONException e) {
                // A JSON failure on any key stops the mapping at that key and is rethrown as
                // DataParseException. The list activity catches it for each element and skips only
                // that entry.
                throw new DataParseException(e);
            }
        }
    }

    /**
     * Leaves all fields at their defaults; callers fill it through the setters.
     */
    public CustomerFollowup() {
    }

    /**
     * Sets only the ten listed fields. is_overdued stays false, and type, follow_up_time and
     * next_follow_up_time_content stay null. The follow-up adapter's click handler calls
     * getType().equals, so type must be set through setType before such an entry is clicked there.
     */
    public CustomerFollowup(String avatar_small, String phone_mobile, String phone_nickname, String avatar, String id, String company_id, boolean showpoint, String tips, String title, String time) {
        this.avatar_small = avatar_small;
        this.phone_mobile = phone_mobile;
        this.phone_nickname = phone_nickname;
        this.avatar = avatar;
        this.id = id;
        this.company_id = company_id;
        this.showpoint = showpoint;
        this.tips = tips;
        this.title = title;
        this.time = time;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public String getPhone_mobile() {
        return phone_mobile;
    }

    public void setPhone_mobile(String phone_mobile) {
        this.phone_mobile = phone_mobile;
    }

    public String getPhone_nickname() {
        return phone_nickname;
    }

    public void setPhone_nickname(String phone_nickname) {
        this.phone_nickname = phone_nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isShowpoint() {
        return showpoint;
    }

    public void setShowpoint(boolean showpoint) {
        this.showpoint = showpoint;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    /**
     * StoreCRMFollowUPAdapter calls this to choose the colour of the next follow-up text.
     */
    public boolean is_overdued() {
        return is_overdued;
    }

    public void setIs_overdued(boolean is_overdued) {
        this.is_overdued = is_overdued;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFollow_up_time() {
        return follow_up_time;
    }

    public void setFollow_up_time(String follow_up_time) {
        this.follow_up_time = follow_up_time;
    }

    public String getNext_follow_up_time_content() {
        return next_follow_up_time_content;
    }

    public void setNext_follow_up_time_content(String next_follow_up_time_content) {
        this.next_follow_up_time_content = next_follow_up_time_content;
    }
}
