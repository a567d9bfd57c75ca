/*
 * Group record for an Android app. A JSON constructor fills every field from a server object, and
 * smaller constructors build partial groups from ids and names or from an ApproveGroup. The rest
 * of the class exposes the fields through getters and setters. getShort_nameOrNick_name and
 * getRealCompany_id work out display and company values from the stored fields instead of storing
 * them. The class is Parcelable, so a Group can travel in an Intent or Bundle; writeToParcel and
 * the Parcel constructor share one fixed field order that must stay in step.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.text.TextUtils;
import android.os.Parcelable;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * Fields the chosen constructor does not set keep Java defaults: null for strings, 0 for ints and
 * false for media_opeded. The getters return those defaults unchanged.
 */
public class Group extends BaseRequest implements Parcelable {
	private String nickname;
	private String group_id;
	private int member_num;
	private String group_avatar_large;
	private String short_name;
	private String group_avatar;
	/**
	 * group_type drives getRealCompany_id: the value 2 makes the group report its own group_id as
	 * its company.
	 */
	private int group_type;
	private String parent_id;
	private String created_at;
	private String add_at;
	private String company_id;
	private String easemob_groupid;
	private String group_usercode;
	private String lng;
	private String lat;
	private String location;
	private String company_name;
	private String group_scale;
	private int member_status;
	private String pinyin;
	private String sort_time;
	private int order_num;
	private int authentication_state;
	private String charindex;
	private String back1;
	private int visable_to_child;
	private int admin_flag;
	private String id;
	private int is_added;
	private String avatarUrl;
	private String name;
	private String industry_name;
	private String company_code;
	private String authentication_uid;
	private String auth_name;
	private boolean media_opeded;

	/**
	 * Every field starts at its default here, and only the setters fill them in afterwards.
	 */
	public Group() {
	}

	/**
	 * A null obj gives a Group with every field at its default and throws nothing. Keys are read
	 * one after another, so the first JSONException raised by the get or getInt helpers stops the
	 * parse and no Group reaches the caller.
	 */
	public Group(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				nickname = get(obj, "nickname");
				group_id = get(obj, "group_id");
				member_num = getInt(obj, "member_num");
				group_avatar_large = get(obj, "group_avatar_large");
				short_name = get(obj, "short_name");
				group_avatar = get(obj, "group_avatar");
				group_type = getInt(obj, "group_type");
				parent_id = get(obj, "parent_id");
				created_at = get(obj, "created_at");
				add_at = get(obj, "add_at");
				company_id = get(obj, "company_id");
				easemob_groupid = get(obj, "easemob_groupid");
				group_usercode = get(obj, "group_usercode");
				lng = get(obj, "lng");
				lat = get(obj, "lat");
				location = get(obj, "location");
				company_name = get(obj, "company_name");
				group_scale = get(obj, "group_scale");
				member_status = getInt(obj, "member_status");
				pinyin = get(obj, "pinyin");
				sort_time = get(obj, "sort_time");
				order_num = getInt(obj, "order_num");
				authentication_state = getInt(obj, "authentication_state");
				charindex = get(obj, "charindex");
				back1 = get(obj, "back1");
				visable_to_child = getInt(obj, "visable_to_child");
				admin_flag = getInt(obj, "admin_flag");
				id = get(obj, "id");
				is_added = getInt(obj, "is_added");
				avatarUrl = get(obj, "avatarUrl");
				name = get(obj, "name");
				industry_name = get(obj, "industry_name");
				company_code = get(obj, "company_code");
				authentication_uid = get(obj, "authentication_uid");
				auth_name = get(obj, "auth_name");
				// optBoolean does not throw like the helper reads above. A missing key, or a value
				// that is neither a boolean nor the text "true"/"false", gives false.
				media_opeded = obj.optBoolean("media_opeded");
			} catch (JSONException e) {
				// Wrapping lets callers catch the one checked DataParseException whatever the JSON
				// fault was.
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * A group known only by its ids and name, e.g. a company picked for an approval. type is the
	 * group_type (2 company, 1 department, 0 team).
	 */
	public Group(String group_id, String nickname, String company_id, String group_avatar,
			String group_avatar_large, int group_type) {
		this.group_id = group_id;
		this.nickname = nickname;
		this.company_id = company_id;
		this.group_avatar = group_avatar;
		this.group_avatar_large = group_avatar_large;
		this.group_type = group_type;
	}

	/**
	 * With only id and name set, short_name and company_id are null. So getShort_nameOrNick_name
	 * returns nickname and getRealCompany_id returns group_id.
	 */
	public Group(String group_id, String nickname) {
		this.group_id = group_id;
		this.nickname = nickname;
	}

	/**
	 * The group an approval was sent in: id, name, avatar and type carry over.
	 */
	public Group(ApproveGroup approveGroup) {
		// String.valueOf turns the approval group's id into the string form group_id holds; an id
		// of 12 becomes "12". group_avatar_large, short_name and all other fields stay at their
		// defaults.
		this.group_id = String.valueOf(approveGroup.getId());
		this.nickname = approveGroup.getFullname();
		this.group_avatar = approveGroup.getAvatar_thumb();
		this.group_type = approveGroup.getGroup_type();
		this.company_id = approveGroup.getCompany_id();
	}

	/**
	 * group_type is not among the arguments, so it stays 0. getRealCompany_id then returns
	 * company_id unless that is empty or "0".
	 */
	public Group(String group_id, String nickname, String short_name, String company_id,
			String group_avatar, String group_avatar_large, String parent_id, String group_usercode,
			String pinyin, String created_at, String location) {
		this.group_id = group_id;
		this.nickname = nickname;
		this.short_name = short_name;
		this.company_id = company_id;
		this.group_avatar = group_avatar;
		this.group_avatar_large = group_avatar_large;
		this.parent_id = parent_id;
		this.group_usercode = group_usercode;
		this.pinyin = pinyin;
		this.created_at = created_at;
		this.location = location;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGroup_id() {
		return group_id;
	}

	public int getMember_num() {
		return member_num;
	}

	public String getgroup_avatar_large() {
		return group_avatar_large;
	}

	public String getShort_name() {
		return short_name;
	}

	/** The short name when there is one, else the full name. */
	public String getShort_nameOrNick_name() {
		// TextUtils.isEmpty is true for both null and "". A short_name of "" with nickname "Sales"
		// therefore returns "Sales", and the result can still be null when nickname is null.
		return TextUtils.isEmpty(short_name) ? nickname : short_name;
	}

	public String getGroup_avatar() {
		return group_avatar;
	}

	public String getCompany_id() {
		return company_id;
	}

	public int getGroup_type() {
		return group_type;
	}

	public String geteasemob_groupid() {
		return easemob_groupid;
	}

	/**
	 * Returns the same field as getGroup_avatar.
	 */
	public String getgroup_avatar() {
		return group_avatar;
	}

	public String getGroup_usercode() {
		return group_usercode;
	}

	public String getlng() {
		return lng;
	}

	public String getlat() {
		return lat;
	}

	public String getlocation() {
		return location;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getGroup_scale() {
		return group_scale;
	}

	public int getMember_status() {
		return member_status;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getSort_time() {
		return sort_time;
	}

	public String getParent_id() {
		return parent_id;
	}

	public int getOrder_num() {
		return order_num;
	}

	public String getAdd_at() {
		return add_at;
	}

	public int getAuthentication_state() {
		return authentication_state;
	}

	public String getCharindex() {
		return charindex;
	}

	public String getback1() {
		return back1;
	}

	public int getVisable_to_child() {
		return visable_to_child;
	}

	public int getAdmin_flag() {
		return admin_flag;
	}

	public String getId() {
		return id;
	}

	public int getis_added() {
		return is_added;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getName() {
		return name;
	}

	public String getIndustry_name() {
		return industry_name;
	}

	public String getCompany_code() {
		return company_code;
	}

	/** The company this group belongs to: a company's own id, else its company_id. */
	public String getRealCompany_id() {
		// Three cases fall back to the group's own id: a company (type 2), a missing or empty
		// company_id, and a company_id of "0". For example, a department with group_id "40" and
		// company_id "7" returns "7", while the same record with company_id "0" returns "40".
		if (group_type == 2 || TextUtils.isEmpty(company_id) || "0".equals(company_id)) {
			return group_id;
		}
		return company_id;
	}

	public String getAuthentication_uid() {
		return authentication_uid;
	}

	public String getAuth_name() {
		return auth_name;
	}

	public boolean isMedia_opeded() {
		return media_opeded;
	}

	public String getCreated_at() {
		return created_at;
	}

	/**
	 * Changing the type changes what getRealCompany_id returns; setting 2 makes it return
	 * group_id.
	 */
	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setAdd_at(String add_at) {
		this.add_at = add_at;
	}

	public void setMember_num(int member_num) {
		this.member_num = member_num;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setSort_time(String sort_time) {
		this.sort_time = sort_time;
	}

	/**
	 * Setting "" or "0" here makes getRealCompany_id fall back to group_id.
	 */
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setgroup_avatar(String group_avatar) {
		this.group_avatar = group_avatar;
	}

	public void setgroup_avatar_large(String group_avatar_large) {
		this.group_avatar_large = group_avatar_large;
	}

	public void setlat(String lat) {
		this.lat = lat;
	}

	public void setlng(String lng) {
		this.lng = lng;
	}

	public void setlocation(String location) {
		this.location = location;
	}

	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}

	public void setIndustry_name(String industry_name) {
		this.industry_name = industry_name;
	}

	public void setAuthentication_state(int authentication_state) {
		this.authentication_state = authentication_state;
	}

	public void setAuth_name(String auth_name) {
		this.auth_name = auth_name;
	}

	public void setMedia_opeded(boolean media_opeded) {
		this.media_opeded = media_opeded;
	}

	/**
	 * group_id is also the fallback result of getRealCompany_id, so this can change that result
	 * too.
	 */
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void seteasemob_groupid(String easemob_groupid) {
		this.easemob_groupid = easemob_groupid;
	}

	public void setGroup_usercode(String group_usercode) {
		this.group_usercode = group_usercode;
	}

	public void setGroup_scale(String group_scale) {
		this.group_scale = group_scale;
	}

	public void setAuthentication_uid(String authentication_uid) {
		this.authentication_uid = authentication_uid;
	}

	public void setCompany_code(String company_code) {
		this.company_code = company_code;
	}

	public void setAdmin_flag(int admin_flag) {
		this.admin_flag = admin_flag;
	}

	public void setback1(String back1) {
		this.back1 = back1;
	}

	public void setCharindex(String charindex) {
		this.charindex = charindex;
	}

	public void setMember_status(int member_status) {
		this.member_status = member_status;
	}

	public void setVisable_to_child(int visable_to_child) {
		this.visable_to_child = visable_to_child;
	}

	public void setis_added(int is_added) {
		this.is_added = is_added;
	}

	/**
	 * A Parcel carries no field names, so this constructor must read the same types in the same
	 * order writeToParcel wrote them. Adding, removing or moving a field in only one of the two
	 * methods shifts every later value into the wrong field.
	 */
	protected Group(Parcel in) {
		nickname = in.readString();
		group_id = in.readString();
		member_num = in.readInt();
		group_avatar_large = in.readString();
		short_name = in.readString();
		group_avatar = in.readString();
		group_type = in.readInt();
		parent_id = in.readString();
		created_at = in.readString();
		add_at = in.readString();
		company_id = in.readString();
		easemob_groupid = in.readString();
		group_usercode = in.readString();
		lng = in.readString();
		lat = in.readString();
		location = in.readString();
		company_name = in.readString();
		group_scale = in.readString();
		member_status = in.readInt();
		pinyin = in.readString();
		sort_time = in.readString();
		order_num = in.readInt();
		authentication_state = in.readInt();
		charindex = in.readString();
		back1 = in.readString();
		visable_to_child = in.readInt();
		admin_flag = in.readInt();
		id = in.readString();
		is_added = in.readInt();
		avatarUrl = in.readString();
		name = in.readString();
		industry_name = in.readString();
		company_code = in.readString();
		authentication_uid = in.readString();
		auth_name = in.readString();
		// The boolean travels as one byte, and any nonzero byte reads back as true.
		media_opeded = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		// Zero tells Android the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this sequence identical to the reads in the Parcel constructor.
		dest.writeString(nickname);
		dest.writeString(group_id);
		dest.writeInt(member_num);
		dest.writeString(group_avatar_large);
		dest.writeString(short_name);
		dest.writeString(group_avatar);
		dest.writeInt(group_type);
		dest.writeString(parent_id);
		dest.writeString(created_at);
		dest.writeString(add_at);
		dest.writeString(company_id);
		dest.writeString(easemob_groupid);
		dest.writeString(group_usercode);
		dest.writeString(lng);
		dest.writeString(lat);
		dest.writeString(location);
		dest.writeString(company_name);
		dest.writeString(group_scale);
		dest.writeInt(member_status);
		dest.writeString(pinyin);
		dest.writeString(sort_time);
		dest.writeInt(order_num);
		dest.writeInt(authentication_state);
		dest.writeString(charindex);
		dest.writeString(back1);
		dest.writeInt(visable_to_child);
		dest.writeInt(admin_flag);
		dest.writeString(id);
		dest.writeInt(is_added);
		dest.writeString(avatarUrl);
		dest.writeString(name);
		dest.writeString(industry_name);
		dest.writeString(company_code);
		dest.writeString(authentication_uid);
		dest.writeString(auth_name);
		// Written as 1 or 0 because the constructor reads a byte for this field.
		dest.writeByte(media_opeded ? (byte) 1 : (byte) 0);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild Group objects.
	 * createFromParcel hands the parcel to the protected constructor, and newArray returns an
	 * array of nulls of the requested size.
	 */
	public static final Creator<Group> CREATOR = new Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

}
