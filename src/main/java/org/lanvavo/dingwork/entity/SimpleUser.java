/*
 * Holds one user or contact record and converts between it and the other forms it travels in.
 * Three JSON constructors each read a different key set, for instance "uid" or "linkManId" into
 * client_id. The many argument constructors fill chosen subsets and leave the rest at Java
 * defaults, and others copy from OneUser, GUser, Ccpersion or another SimpleUser. writeToParcel
 * and the Parcel constructor move the same fields in the same order, and CREATOR lets Android
 * rebuild an instance from a Parcel. isSame treats two records as one user when their client_id
 * strings are equal.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * 普通用户的简单资料
 */
public class SimpleUser extends BaseRequest implements Parcelable {

    /**
     * Filled from "uid" by the first two JSON constructors, from "linkManId" by the third, and
     * from String.valueOf of an int in the role constructors; isSame calls equals on it, so it
     * must be non-null before isSame is called on this object.
     */
    protected String client_id;// 用户编号
    protected String usercode;// 用户账号
    protected String nickname;// 姓名
    /**
     * Read from the JSON key "pinyin".
     */
    protected String charindex;// 拼音首字母
    protected String mobile;//手机号码
    protected String avatar;// 头像
    protected String avatar_large;// 大头像
    protected String lng;// 经度
    protected String lat;// 纬度
    protected String distance;// 距离
    /**
     * Written to the parcel as one byte, 1 for true and 0 for false.
     */
    protected boolean isgroup;// 是否是群组
    protected int workgroup_id;// 工作组编号
    protected int is_added;// 好友是否已添加过
    protected int is_workmate;// 是否是同事
    /**
     * One seven-argument constructor sets 1 when no value is passed; constructors that take no
     * activation value and do not set it leave 0.
     */
    protected int is_activated;// 是否激活 0--未激活 1--已经激活
    protected String note_nickname;// 备注名称
    /**
     * In the role constructors, "admin" gives 2 and "leader" gives 1; other constructors take it
     * from JSON or an argument as given.
     */
    protected int admin_flag;// 管理员标记
    protected int leader_flag;// 是否是主管 0--普通员工，1--主管
    protected String job;// 职位
    /**
     * Read from the JSON key "corporation", not "company".
     */
    protected String company;// 公司
    /**
     * Read from the JSON key "city_name" and returned by getcity_name.
     */
    protected String back;//返回的城市名称
    protected String user_nickname;// 成员姓名
    protected String att_name;//考勤名称
    protected String att_num;//考勤人数
    /**
     * sort is set only through setSort and the nearby-user constructor. It is not written to the
     * parcel and not copied by the copy constructor.
     */
    protected String sort;//区分
    protected String group_id;//工作组ID
    /**
     * Set from the JSON key "role" by the second JSON constructor, and by the role constructors,
     * where it also decides admin_flag and leader_flag.
     */
    protected String role;
    /**
     * Not written to the parcel and not read by the copy constructor, so a rebuilt or copied
     * object starts with false.
     */
    protected boolean sel;//是否选中
    /**
     * Set only by the second JSON constructor, the constructors that take it as an argument,
     * setServer_flag and the Parcel constructor.
     */
    protected int server_flag;//是否是服务器联系人
    /**
     * Read from the JSON key "auth_info".
     */
    protected int auth_flag; //是否实名认证


    /**
     * Leaves every field at its default (null, 0 or false) for the setters to fill.
     */
    public SimpleUser() {
        super();
    }

    /**
     * Parses the full profile shape; when obj is null no key is read and the object keeps its
     * defaults. Key names differ from field names in several places: "uid" goes to client_id,
     * "pinyin" to charindex, "corporation" to company, "city_name" to back and "auth_info" to
     * auth_flag.
     */
    public SimpleUser(JSONObject obj) throws DataParseException {
        super();

        if (obj != null) {
            try {
                this.nickname = get(obj, "nickname");
                this.avatar = get(obj, "avatar");
                this.avatar_large = get(obj, "avatar_large");
                this.client_id = get(obj, "uid");
                this.lng = get(obj, "lng");
                this.lat = get(obj, "lat");
                this.charindex = get(obj, "pinyin");
                this.distance = get(obj, "distance");
                this.mobile = get(obj, "mobile");
                this.usercode = get(obj, "usercode");
                this.note_nickname = get(obj, "note_nickname");
                this.workgroup_id = getInt(obj, "workgroup_id");
                this.is_added = getInt(obj, "is_added");
                this.is_workmate = getInt(obj, "is_workmate");
                this.is_activated = getInt(obj, "is_activated");
                this.admin_flag = getInt(obj, "admin_flag");
                this.leader_flag = getInt(obj, "leader_flag");
                this.job = get(obj, "job");
                this.company = get(obj, "corporation");
                this.back = get(obj, "city_name");
                user_nickname = get(obj, "user_nickname");
                auth_flag = getInt(obj, "auth_info");
                // Runs after every field is set, so the logged toString shows the full parsed
                // state.
                log_i(this.toString());

            } catch (JSONException e) {
                // Wraps the JSONException so callers handle the one DataParseException type; the
                // partly filled object is never returned.
                throw new DataParseException(e);
            }

        }
    }

    /**
     * Parses a shorter shape with the keys "nickname", "avatar", "avatar_thumb", "role", "uid",
     * "activated" and "server_flag"; charindex, mobile and usercode stay null. A null obj leaves
     * all defaults.
     */
    public SimpleUser(JSONObject obj, float zoomLevel) throws DataParseException {
        super();
        if (obj != null) {

            try {
                this.nickname = get(obj, "nickname");
                // Here "avatar" is the large picture and "avatar_thumb" the small one, unlike the
                // first JSON constructor, where "avatar" fills avatar.
                this.avatar_large = get(obj, "avatar");
                this.avatar = get(obj, "avatar_thumb");
                this.role = get(obj, "role");
                this.client_id = get(obj, "uid");
                // The key is "activated", not "is_activated" as in the first JSON constructor.
                this.is_activated = getInt(obj, "activated");
                this.server_flag = getInt(obj, "server_flag");
                log_i(this.toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    /**
     * Reads a link-man shape: "linkMan" as nickname, "linkImage" as avatar and "linkManId" as
     * client_id. It declares no DataParseException; if a JSONException is thrown, the fields read
     * before it stay set and the rest keep their defaults.
     */
    public SimpleUser(JSONObject obj, int params) {
        super();
        if (obj != null) {
            try {
                this.nickname = get(obj, "linkMan");
                this.avatar = get(obj, "linkImage");
                this.client_id = get(obj, "linkManId");
            } catch (JSONException e) {

            }
        }
    }

    public SimpleUser(String client_id, String usercode, String nickname,
                      String charindex, String mobile, String avatar, String avatar_large) {
        super();
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        // Callers of this overload get is_activated 1 by default, while the overload that follows
        // takes the value explicitly.
        this.is_activated = 1;
    }

    public SimpleUser(String client_id, String usercode, String nickname,
                      String charindex, String mobile, String avatar, String avatar_large,int is_activated) {
        super();
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
    }

    /**
     * Takes the id as an int and stores String.valueOf, so 42 becomes "42". The role string sets
     * the flags: "admin" gives admin_flag 2 and leader_flag 0, "leader" gives admin_flag 1 and
     * leader_flag 1, and any other value, including null, leaves both at 0.
     */
    public SimpleUser(int client_id, String usercode, String nickname,
                      String mobile, String avatar, String avatar_large,
                      int is_activated, int workgroup_id, String role, String note_nickname) {
        super();
        this.client_id = String.valueOf(client_id);
        this.usercode = usercode;
        this.nickname = nickname;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.workgroup_id = workgroup_id;
        this.role = role;
        this.note_nickname = note_nickname;
        // Calling equals on the literal keeps a null role from throwing.
        if ("admin".equals(role)) {
            this.admin_flag = 2;
        } else if ("leader".equals(role)) {
            this.admin_flag = 1;
            this.leader_flag = 1;
        }
    }

    /**
     * Same role mapping as the constructor above, with server_flag set after it.
     */
    public SimpleUser(int client_id, String usercode, String nickname,
                      String mobile, String avatar, String avatar_large,
                      int is_activated, int workgroup_id, String role, String note_nickname, int server_flag) {
        super();
        this.client_id = String.valueOf(client_id);
        this.usercode = usercode;
        this.nickname = nickname;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.workgroup_id = workgroup_id;
        this.role = role;
        this.note_nickname = note_nickname;
        if ("admin".equals(role)) {
            this.admin_flag = 2;
        } else if ("leader".equals(role)) {
            this.admin_flag = 1;
            this.leader_flag = 1;
        }
        this.server_flag = server_flag;
    }

    /**
     * Same as the previous overload with auth_flag added; the role mapping is repeated in all
     * three role constructors, so each copy has to match the others.
     */
    public SimpleUser(int client_id, String usercode, String nickname,
                      String mobile, String avatar, String avatar_large,
                      int is_activated, int workgroup_id, String role, String note_nickname, int server_flag,int auth_flag) {
        super();
        this.client_id = String.valueOf(client_id);
        this.usercode = usercode;
        this.nickname = nickname;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.workgroup_id = workgroup_id;
        this.role = role;
        this.note_nickname = note_nickname;
        if ("admin".equals(role)) {
            this.admin_flag = 2;
        } else if ("leader".equals(role)) {
            this.admin_flag = 1;
            this.leader_flag = 1;
        }
        this.server_flag = server_flag;
        this.auth_flag = auth_flag;
    }

    public SimpleUser(String client_id, String usercode, String nickname,
                      String charindex, String mobile, String avatar,
                      String avatar_large, int is_activated, String note_nickname) {
        super();
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
    }

    public SimpleUser(String client_id, String usercode, String nickname,
                      String charindex, String mobile, String avatar,
                      String avatar_large, int is_activated,
                      String note_nickname,String job,String company,int auth_flag) {
        super();
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
        this.job = job;
        this.company = company;
        this.auth_flag = auth_flag;
    }


    /**
     * admin_flag and leader_flag are taken as given here; no role mapping is applied and role
     * stays null.
     */
    public SimpleUser(String client_id, String usercode, String nickname,
                      String charindex, String mobile, String avatar,
                      String avatar_large, int is_activated,
                      String note_nickname, String job, String company, int admin_flag, int leader_flag) {
        super();
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
        this.job = job;
        this.company = company;
        this.admin_flag = admin_flag;
        this.leader_flag = leader_flag;
    }

    /**
     * As the previous overload, with group_id added.
     */
    public SimpleUser(String client_id, String usercode, String nickname,
                      String charindex, String mobile, String avatar,
                      String avatar_large, int is_activated,
                      String note_nickname, String job, String company, int admin_flag, int leader_flag, String group_id) {
        super();
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
        this.job = job;
        this.company = company;
        this.admin_flag = admin_flag;
        this.leader_flag = leader_flag;
        this.group_id = group_id;
    }

    /**
     * Builds a group or member entry; usercode, mobile and avatar_large stay null and is_activated
     * stays 0.
     */
    public SimpleUser(String client_id, String nickname, String avatar,
                      boolean isgroup, int workgroup_id) {
        super();
        this.client_id = client_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.isgroup = isgroup;
        this.workgroup_id = workgroup_id;
    }

    public SimpleUser(String client_id, String nickname, String avatar,
                      boolean isgroup, int workgroup_id, int is_activated) {
        super();
        this.client_id = client_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.isgroup = isgroup;
        this.workgroup_id = workgroup_id;
        this.is_activated = is_activated;

    }


    /**
     * There is no explicit super(), but Java still runs BaseRequest's no-argument constructor
     * first.
     */
    public SimpleUser(String client_id, String nickname, String avatar,
                      boolean isgroup, int workgroup_id, int is_activated, String usercode) {
        this.client_id = client_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.isgroup = isgroup;
        this.workgroup_id = workgroup_id;
        this.is_activated = is_activated;
        this.usercode = usercode;
    }

    /**
     * The parameter order differs from the other overloads: distance comes first and client_id
     * fourth, so call sites must pass arguments in exactly this order.
     */
    public SimpleUser(String distance, String nickname, String avatar,
                      String client_id, String lng, String lat, String sort,
                      String charindex, String mobile, String usercode) {
        super();
        this.distance = distance;
        this.nickname = nickname;
        this.avatar = avatar;
        this.client_id = client_id;
        this.lng = lng;
        this.lat = lat;
        this.sort = sort;
        this.charindex = charindex;
        this.mobile = mobile;
        this.usercode = usercode;
    }

    /**
     * Sets no client_id, so isSame called on this object throws NullPointerException until
     * setClient_id supplies one.
     */
    public SimpleUser(int workgroup_id, String usercode, String nickname,
                      String avatar, String avatar_large) {
        super();
        this.workgroup_id = workgroup_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
    }


    /**
     * Copies six values from person, which must be non-null; fields it does not list keep their
     * defaults.
     */
    public SimpleUser(Ccpersion person) {

        this.client_id = person.getId();
        this.usercode = person.getusercode();
        this.nickname = person.getNickname();
        this.avatar = person.getAvatar();
        this.avatar_large = person.getAvatar_large();
        this.is_activated = person.getis_activated();
    }

    //-----------------------复制类-----------------
    public SimpleUser(SimpleUser model) {

        // Copies the profile fields one by one; sel and server_flag are not read, so the copy has
        // false and 0 for them. model must be non-null.
        this.nickname = model.getNickname();
        this.avatar = model.getAvatar();
        this.avatar_large = model.avatar_large;
        this.client_id = model.client_id;
        this.lng = model.lng;
        this.lat = model.lat;
        this.charindex = model.charindex;
        this.distance = model.distance;
        this.mobile = model.mobile;
        this.usercode = model.usercode;
        this.note_nickname = model.note_nickname;
        this.workgroup_id = model.workgroup_id;
        this.is_added = model.is_added;
        this.is_workmate = model.is_workmate;
        this.is_activated = model.getis_activated();
        this.admin_flag = model.admin_flag;
        this.leader_flag = model.leader_flag;
        this.job = model.job;
        this.company = model.company;
        this.back = model.back;
        this.user_nickname = model.user_nickname;
        this.isgroup = model.isgroup;
        this.att_name = model.att_name;
        this.att_num = model.att_num;
        this.group_id = model.group_id;
        this.role = model.getRole();
        this.auth_flag = model.auth_flag;

    }

    /**
     * Unlike the seven-argument overload, this one takes no charindex or mobile, and usercode
     * comes second.
     */
    public SimpleUser(String id, String usercode, String nickname, String avatar, String avatar_large,int is_activated) {
        this.client_id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.usercode = usercode;

    }

    /**
     * Copies the id and display fields; is_activated is not read here and stays 0, while
     * setFromOther converts it.
     */
    public SimpleUser(OneUser user) {
        client_id = user.getUid();
        usercode = user.getusercode();
        nickname = user.getNickname();
        avatar = user.getAvatar();
        avatar_large = user.getAvatar_large();
    }

    /**
     * Reads public fields of user: avatar_thumb goes to avatar and avatar goes to avatar_large,
     * matching the second JSON constructor.
     */
    public SimpleUser(GUser user) {
        client_id = String.valueOf(user.uid);
        nickname = user.nickname;
        avatar = user.avatar_thumb;
        avatar_large = user.avatar;
        is_activated = user.is_activated;
    }

    /**
     * The argument order is id, usercode, nickname, and both are Strings, so swapping the last two
     * at a call site compiles without complaint.
     */
    public SimpleUser(String client_id, String usercode, String nickname) {

        this.client_id = client_id;
        this.nickname = nickname;
        this.usercode = usercode;
    }

    public SimpleUser(String client_id, String usercode, String nickname, String avatar) {
        super();
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    /**
     * Fills the contact-card fields, including user_nickname and is_added, which no other argument
     * constructor sets.
     */
    public SimpleUser(String client_id, String usercode, String nickname, String charindex,
                      String mobile, String avatar, String avatar_large, int is_activated, String note_nickname, String user_nickname, String job, String company, int is_added) {
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
        this.user_nickname = user_nickname;
        this.job = job;
        this.company = company;
        this.is_added = is_added;
    }

    @Override
    public String toString() {
        return "SimpleUser{" +
                "client_id='" + client_id + '\'' +
                ", usercode='" + usercode + '\'' +
                ", nickname='" + nickname + '\'' +
                ", charindex='" + charindex + '\'' +
                ", mobile='" + mobile + '\'' +
                ", avatar='" + avatar + '\'' +
                ", avatar_large='" + avatar_large + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", distance='" + distance + '\'' +
                ", isgroup=" + isgroup +
                ", workgroup_id=" + workgroup_id +
                ", is_added=" + is_added +
                ", is_workmate=" + is_workmate +
                ", is_activated=" + is_activated +
                ", note_nickname='" + note_nickname + '\'' +
                ", admin_flag=" + admin_flag +
                ", leader_flag=" + leader_flag +
                ", job='" + job + '\'' +
                ", company='" + company + '\'' +
                ", back='" + back + '\'' +
                ", user_nickname='" + user_nickname + '\'' +
                ", att_name='" + att_name + '\'' +
                ", att_num='" + att_num + '\'' +
                ", sort='" + sort + '\'' +
                ", group_id='" + group_id + '\'' +
                ", role='" + role + '\'' +
                ", sel=" + sel +
                '}';
    }

    /***
     * 获取简单的拼音
     * ***/
    public String getCharindex() {
        return charindex;
    }

    /***
     * 设置拼音
     * ***/
    public void setCharindex(String charindex) {
        this.charindex = charindex;
    }

    /***
     * 获取经度
     * ***/
    public String getLng() {
        return lng;
    }

    /***
     * 设置经度
     * ***/
    public void setLng(String lng) {
        this.lng = lng;
    }

    /***
     * 获取纬度
     * ***/
    public String getLat() {
        return lat;
    }

    /***
     * 设置纬度
     * ***/
    public void setLat(String lat) {
        this.lat = lat;
    }

    /***
     * 设置昵称
     * ***/
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /***
     * 获取昵称
     * ***/
    public String getNickname() {
        return nickname;
    }

    /***
     * 设置头像
     * ***/
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /***
     * 获取头像
     * ***/
    public String getAvatar() {
        return avatar;
    }

    /***
     * 获取大头像
     * ***/
    public String getAvatar_large() {
        return avatar_large;
    }

    /***
     * 设置客户端ID
     * ***/
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /***
     * 获取客户端ID
     * ***/
    public String getClient_id() {
        return client_id;
    }

    /***
     * 获取距离
     * ***/
    public String getDistance() {
        return distance;
    }

    /***
     * 获取手机号码
     * ***/
    public String getmobile() {
        return mobile;
    }

    /***
     * 设置手机号
     * ***/
    public void setmobile(String mobile) {
        this.mobile = mobile;
    }

    /***
     * 获取用户账号
     * ***/
    public String getusercode() {
        return usercode;
    }

    /***
     * 设置用户账号
     * ***/
    public void setusercode(String usercode) {
        this.usercode = usercode;
    }

    /***
     * 获取备注名称
     * ***/
    public String getnote_nickname() {
        return note_nickname;
    }

    /***
     * 设置备注名称
     * ***/
    public void setnote_nickname(String note_name) {
        this.note_nickname = note_name;
    }

    /***
     * 获取工作组编号
     * ***/
    public int getworkgroup_id() {
        return workgroup_id;
    }

    /***
     * 获取是否是群组
     * ***/
    public boolean getisgroup() {
        return isgroup;
    }

    /***
     * 获取是否已添加
     * ***/
    public int getis_added() {
        return is_added;
    }

    /***
     * 设置是否已添加
     * ***/
    public void setis_added(int is_added) {
        this.is_added = is_added;
    }

    /***
     * 获取是否是同事
     * ***/
    public int getis_workmate() {
        return is_workmate;
    }

    /***
     * 获取是否激活
     * ***/
    public int getis_activated() {
        return is_activated;
    }

    /***
     * 获取管理员标记
     * ***/
    public int getadmin_flag() {
        return admin_flag;
    }

    /***
     * 设置管理员标记
     * ***/
    public void setadmin_flag(int admin_flag) {
        this.admin_flag = admin_flag;
    }


    /***
     * 获取主管标记
     * ***/
    public int getLeader_flag() {
        return leader_flag;
    }

    /***
     * 设置主管标记
     * ***/
    public void setLeader_flag(int leader_flag) {
        this.leader_flag = leader_flag;
    }

    /***
     * 获取职位
     * ***/
    public String getjob() {
        return job;
    }

    /***
     * 设置职位
     * ***/
    public void setjob(String job) {
        this.job = job;
    }

    /***
     * 获取公司
     * ***/
    public String getcompany() {
        return company;
    }

    /***
     * 设置公司
     * ***/
    public void setcompany(String company) {
        this.company = company;
    }

    /***
     * 获取地区
     * ***/
    public String getcity_name() {
        // Returns back, which the first JSON constructor fills from "city_name".
        return back;
    }

    /***
     * 设置地区
     * ***/
    public void setback(String back) {
        // Writes the same field that getcity_name reads.
        this.back = back;
    }

    /***
     * 设置成员姓名
     * ***/
    public void setuser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    /***
     * 获取成员姓名
     * ***/
    public String getuser_nickname() {
        return user_nickname;
    }

    /***
     * 获取用户考勤名称
     * ***/
    public String getAtt_name() {
        return att_name;
    }

    /***
     * 设置考勤名称
     * ***/
    public void setAtt_name(String att_name) {
        this.att_name = att_name;
    }

    /***
     * 获取考勤人数
     * ***/
    public String getAtt_num() {
        return att_num;
    }

    /***
     * 设置考勤人数
     * ***/
    public void setAtt_num(String att_num) {
        this.att_num = att_num;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public int getServer_flag() {
        return server_flag;
    }

    public void setServer_flag(int server_flag) {
        this.server_flag = server_flag;
    }

    public int getAuth_flag() {
        return auth_flag;
    }

    public void setAuth_flag(int auth_flag) {
        this.auth_flag = auth_flag;
    }

    /**
     * Overwrites the id and display fields on an existing object from member, leaving all other
     * fields as they were.
     */
    public void setFromOther(OneUser member) {
        this.client_id = member.getUid();
        this.usercode = member.getusercode();
        this.nickname = member.getNickname();
        this.avatar = member.getAvatar();
        this.avatar_large = member.getAvatar_large();

        // Only a value equal to the string "1" marks the user activated; null, any other string,
        // or a non-string value sets 0.
        if ("1".equals(member.getis_activated())) {
            this.is_activated = 1;
        } else {
            this.is_activated = 0;
        }

    }

    /***
     * 判断用户是否相同
     * ***/
    public boolean isSame(SimpleUser user) {
        // Compares client_id strings exactly, so "7" and "07" count as different users. It throws
        // NullPointerException when this client_id or user is null, while a null client_id on user
        // only gives false.
        if (this.client_id.equals(user.getClient_id())) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        // Only strings, ints and a byte are written, with no file descriptors, so no content flags
        // are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads in exactly this
        // sequence, so adding, removing or reordering a field here needs the same change there, or
        // later values land in the wrong fields.
        dest.writeString(this.client_id);
        dest.writeString(this.usercode);
        dest.writeString(this.nickname);
        dest.writeString(this.charindex);
        dest.writeString(this.mobile);
        dest.writeString(this.avatar);
        dest.writeString(this.avatar_large);
        dest.writeString(this.lng);
        dest.writeString(this.lat);
        dest.writeString(this.distance);
        // The flag travels as a byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(isgroup ? (byte) 1 : (byte) 0);
        dest.writeInt(this.workgroup_id);
        dest.writeInt(this.is_added);
        dest.writeInt(this.is_workmate);
        dest.writeInt(this.is_activated);
        dest.writeString(this.note_nickname);
        dest.writeInt(this.admin_flag);
        dest.writeInt(this.leader_flag);
        dest.writeString(this.job);
        dest.writeString(this.company);
        dest.writeString(this.back);
        dest.writeString(this.user_nickname);
        dest.writeString(this.att_name);
        dest.writeString(this.att_num);
        dest.writeString(this.group_id);
        dest.writeString(this.role);
        dest.writeInt(this.server_flag);
        dest.writeInt(this.auth_flag);
    }

    /**
     * Mirrors writeToParcel field for field; reading one type where the other wrote a different
     * one shifts every later field.
     */
    protected SimpleUser(Parcel in) {
        this.client_id = in.readString();
        this.usercode = in.readString();
        this.nickname = in.readString();
        this.charindex = in.readString();
        this.mobile = in.readString();
        this.avatar = in.readString();
        this.avatar_large = in.readString();
        this.lng = in.readString();
        this.lat = in.readString();
        this.distance = in.readString();
        this.isgroup = in.readByte() != 0;
        this.workgroup_id = in.readInt();
        this.is_added = in.readInt();
        this.is_workmate = in.readInt();
        this.is_activated = in.readInt();
        this.note_nickname = in.readString();
        this.admin_flag = in.readInt();
        this.leader_flag = in.readInt();
        this.job = in.readString();
        this.company = in.readString();
        this.back = in.readString();
        this.user_nickname = in.readString();
        this.att_name = in.readString();
        this.att_num = in.readString();
        this.group_id = in.readString();
        this.role = in.readString();
        this.server_flag = in.readInt();
        this.auth_flag = in.readInt();
    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild SimpleUser
     * objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SimpleUser> CREATOR = new Parcelable.Creator<SimpleUser>() {
        @Override
        public SimpleUser createFromParcel(Parcel source) {
            return new SimpleUser(source);
        }

        @Override
        public SimpleUser[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new SimpleUser[size];
        }
    };
}
