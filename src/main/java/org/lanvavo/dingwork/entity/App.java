/*
 * Describes one app entry (id, name, type, icon, link, subtitle, sort text, group and approval
 * id), parsed from server JSON or built from values. getOrder and getTitle fill in a position and
 * a subtitle from fixed tables keyed by the Chinese app name when the server gave none, and both
 * store the result back in their fields. Only the name and id cross a Parcel, so every other field
 * is lost when an App is passed between Android components. The groups, sort and approve_id
 * getters turn null into an empty string.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class App extends BaseRequest implements Parcelable{

    String app_id;
    String app_name;
    String type;
    String icon;
    String url;
    /**
     * Never parsed; it is set only by getOrder and is 0 until then.
     */
    int order;//排序
    String title;
    /**
     * Numeric order sent as text; getOrder prefers it over the name table whenever it parses as an
     * integer.
     */
    String sort;// 排序，字符串。
    String groups;
    String approve_id;

    public App() {
    }

    /**
     * The JSON key for app_id is id and for app_name is name; order is never read from JSON.
     */
    public App(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                app_id = get(json, "id");
                app_name = get(json, "name");
                type = get(json, "type");
                icon = get(json, "icon");
                url = get(json, "url");
                title = get(json, "title");
                sort = get(json, "sort");
                groups = get(json, "groups");
                approve_id = get(json, "approve_id");


            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    /**
     * Sets only name and id; with sort and title null, getOrder and getTitle both fall back to the
     * name tables.
     */
    public App(String app_name, String app_id) {
        this.app_name = app_name;
        this.app_id = app_id;
    }

    /**
     * Sets approve_id rather than app_id, so getApp_id returns null for these instances.
     */
    public App(String app_name, String approve_id, String url) {
        this.app_name = app_name;
        this.approve_id = approve_id;
        this.url = url;
    }

    public App(String app_id, String app_name, String type, String icon, String url, String title, String sort, String groups, String approve_id) {
        this.app_id = app_id;
        this.app_name = app_name;
        this.type = type;
        this.icon = icon;
        this.url = url;
        this.title = title;
        this.sort = sort;
        this.groups = groups;
        this.approve_id = approve_id;
    }

    /**
     * Reads in the same order writeToParcel writes, name first and then id; changing one side
     * without the other swaps the two values.
     */
    protected App(Parcel in) {
        app_name = in.readString();
        app_id = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild App instances and arrays from a Parcel.
     */
    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two fields are written, so the other fields arrive null after unparceling.
        dest.writeString(app_name);
        dest.writeString(app_id);
    }


    public String getApp_id() {
        return app_id;
    }


    public String getApp_name() {
        return app_name;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Example: sort "3" gives 3; sort "abc" or empty with app_name 审批 gives 6. The result is
     * stored in order, and a name not in the table keeps whatever order already held, 0 on a new
     * object.
     */
    public int getOrder() {
        // Use the numeric sort value if present, otherwise fall back to the name-based order
        if (!TextUtils.isEmpty(sort)) {
            try {
                // A non-numeric sort throws NumberFormatException before order is assigned, and
                // the catch falls back to the name lookup.
                order = Integer.parseInt(sort);
            }catch (Exception e){

                getAppOrder();

            }
        }else {

            getAppOrder();
        }
        return order;
    }

    /**
     * Maps each known app name to a fixed position from 1 to 22, with paired names (考勤/设置考勤,
     * 客户管理/添加客户, 其他类型/自由类型) sharing one slot; unknown names leave order unchanged, and a null
     * app_name makes the switch throw NullPointerException.
     */
    private void getAppOrder() {
        switch (app_name) {
            case "记事":
                order = 1;
                break;
            case "盯盘":
                order = 2;
                break;
            case "任务":
                order = 3;
                break;
            case "汇报":
                order = 4;
                break;
            case "考勤":
            case "设置考勤":
                order = 5;
                break;
            case "审批":
                order = 6;
                break;
            case "人员定位":
                order = 7;
                break;
            case "签到":
                order = 8;
                break;
            case "客户管理":
            case "添加客户":
                order = 9;
                break;
            case "设置OKR":
                order = 10;
                break;
            case "发起投票":
                order = 11;
                break;
            case "发布公告":
                order = 12;
                break;
            case "请假":
                order = 13;
                break;
            case "加班":
                order = 14;
                break;
            case "换班":
                order = 15;
                break;
            case "出差":
                order = 16;
                break;
            case "采购":
                order = 17;
                break;
            case "请款":
                order = 18;
                break;
            case "报销":
                order = 19;
                break;
            case "办公用品申请":
                order = 20;
                break;
            case "用章申请":
                order = 21;
                break;
            case "其他类型":
            case "自由类型":
                order = 22;
                break;
        }
    }

    /**
     * Returns the server title when non-empty; otherwise looks up a built-in subtitle by app_name
     * and stores it in title so later calls skip the switch. Names outside the table leave title
     * null or empty.
     */
    public String getTitle() {

        if (TextUtils.isEmpty(title)) {
            // Covers the same names as getAppOrder; it is reached only when title is empty, and a
            // null app_name throws NullPointerException here too.
            switch (app_name) {
                case "记事":
                    title = "记事";
                    break;
                case "盯盘":
                    title = "盯盘";
                    break;
                case "任务":
                    title = "实时跟进，有效处理多条任务";
                    break;
                case "汇报":
                    title = "工作在线汇报，结果反馈直达";
                    break;
                case "考勤":
                case "设置考勤":
                    title = "个性设置，自动生成统计报表";
                    break;
                case "审批":
                    title = "简单、易用、高效的流程化审批工具";
                    break;
                case "人员定位":
                    title = "共享实时位置，获取运动轨迹";
                    break;
                case "签到":
                    title = "即时签到，使用灵活，满足各种场景";
                    break;
                case "客户管理":
                case "添加客户":
                    title = "维护客户关系，保证信息安全";
                    break;
                case "设置OKR":
                    title = "量化目标设置，阶段成果跟踪";
                    break;
                case "发起投票":
                    title = "在线集体投票  ，结果汇总展示";
                    break;
                case "发布公告":
                    title = "已读统计，未读提醒，触及必达";
                    break;
                case "请假":
                    title = "所有请假类型一键申请";
                    break;
                case "加班":
                    title = "加班随时记录";
                    break;
                case "换班":
                    title = "换班沟通线上搞定";
                    break;
                case "出差":
                    title = "出差行程实时申请";
                    break;
                case "采购":
                    title = "分权限采购";
                    break;
                case "请款":
                    title = "移动在线及时请款";
                    break;
                case "报销":
                    title = "规范报销流程";
                    break;
                case "办公用品申请":
                    title = "简化办公用品申请流程";
                    break;
                case "用章申请":
                    title = "严控企业用章制度";
                    break;
                case "自由类型":
                case "其他类型":
                    title = "更多自定义审批类型";
                    break;
            }
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroups() {

        // Null becomes an empty string while the field itself stays null.
        return groups==null?"":groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getSort() {

        // Returns the raw text, not the parsed order; null becomes an empty string.
        return sort==null?"":sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getApprove_id() {
        // Null becomes an empty string here as well.
        return approve_id==null?"":approve_id;
    }

    public void setApprove_id(String approve_id) {
        this.approve_id = approve_id;
    }

}
