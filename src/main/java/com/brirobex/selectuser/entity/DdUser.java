/*
 * Carries one user of the member picker between screens and back out as a result. No constructor
 * sets key: initKey derives it from uid, falling back to mobile. It must be run again after
 * setUid, setId or setMobile, because nothing else updates it. key and sortLetter both travel in
 * the parcel, so values computed before the user is handed on survive the trip. The Parcel
 * constructor must keep reading in writeToParcel's order. Many getters are second names: the note
 * name, not the nickname, backs getDisplayName and its kin, and usercode backs getColorCode.
 */
package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the member picker shows and returns it.
 */
public class DdUser implements Parcelable {
    private String uid;
    private String usercode;
    private String nickname;
    private String pinyin;
    private String mobile;
    private String avatar;
    private String avatarLarge;
    private String isActivated;
    private String noteNickname;
    private String note;
    /**
     * 0 unless it is set through the twelve-argument constructor or read from a parcel.
     */
    private int serviceFlag;
    private String role;
    /**
     * Index letter, set only through its setters or a parcel. getLetter and getFirstLetter read it
     * as well.
     */
    private String sortLetter;
    /**
     * Identity used in DdGroup's key sets. Null until initKey runs.
     */
    private String key;

    public DdUser() {
    }

    /**
     * Leaves every other field null, serviceFlag 0 and key unset.
     */
    public DdUser(String uid, String nickname, String avatar) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public DdUser(String uid, String usercode, String nickname, String pinyin, String mobile, String avatar,
            String avatarLarge, String isActivated, String noteNickname, String note) {
        this.uid = uid;
        this.usercode = usercode;
        this.nickname = nickname;
        this.pinyin = pinyin;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatarLarge = avatarLarge;
        this.isActivated = isActivated;
        this.noteNickname = noteNickname;
        this.note = note;
    }

    public DdUser(String uid, String usercode, String nickname, String pinyin, String mobile, String avatar,
            String avatarLarge, String isActivated, String noteNickname, String note, int serviceFlag, String role) {
        // Fills the ten shared fields through the other constructor, then adds the two extra ones.
        this(uid, usercode, nickname, pinyin, mobile, avatar, avatarLarge, isActivated, noteNickname, note);
        this.serviceFlag = serviceFlag;
        this.role = role;
    }

    protected DdUser(Parcel in) {
        uid = in.readString();
        usercode = in.readString();
        nickname = in.readString();
        pinyin = in.readString();
        mobile = in.readString();
        avatar = in.readString();
        avatarLarge = in.readString();
        isActivated = in.readString();
        noteNickname = in.readString();
        note = in.readString();
        // serviceFlag is read as an int between the strings, at the same place writeToParcel
        // writes it.
        serviceFlag = in.readInt();
        role = in.readString();
        sortLetter = in.readString();
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(usercode);
        dest.writeString(nickname);
        dest.writeString(pinyin);
        dest.writeString(mobile);
        dest.writeString(avatar);
        dest.writeString(avatarLarge);
        dest.writeString(isActivated);
        dest.writeString(noteNickname);
        dest.writeString(note);
        dest.writeInt(serviceFlag);
        dest.writeString(role);
        dest.writeString(sortLetter);
        // key and sortLetter are written last, so they must also be read last.
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DdUser> CREATOR = new Creator<DdUser>() {
        @Override
        public DdUser createFromParcel(Parcel in) {
            return new DdUser(in);
        }

        @Override
        public DdUser[] newArray(int size) {
            return new DdUser[size];
        }
    };

    /**
     * The key that identifies the user in group key sets: the uid, or the mobile number when the
     * uid is empty or "0".
     */
    public void initKey() {
        // For example, uid "57" gives key "57". A uid of "0", empty or null gives the mobile
        // instead, which may itself be null, and then the key is null.
        if (uid == null || uid.length() == 0 || "0".equals(uid)) {
            key = mobile;
        } else {
            key = uid;
        }
    }

    public String getKey() {
        return key;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * getId, getUserId and getUid read the same field. setId and setUid both overwrite it and
     * leave key stale until initKey runs again.
     */
    public String getId() {
        return uid;
    }

    public void setId(String id) {
        this.uid = id;
    }

    public String getUserId() {
        return uid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * getNickName and getName are other names for getNickname.
     */
    public String getNickName() {
        return nickname;
    }

    public String getName() {
        return nickname;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return mobile;
    }

    public String getPhoneNumber() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * These underscore getters read avatarLarge and isActivated. getActive also returns
     * isActivated.
     */
    public String getAvatar_large() {
        return avatarLarge;
    }

    public String getIs_activated() {
        return isActivated;
    }

    public String getNoteNickname() {
        return noteNickname;
    }

    public void setNoteNickname(String noteNickname) {
        this.noteNickname = noteNickname;
    }

    /** The name the user is shown under: the note name. */
    public String getDisplayName() {
        return noteNickname;
    }

    /**
     * getRemark, getNoteName, getRemarkName and getRealName all return the note name, as
     * getDisplayName does.
     */
    public String getRemark() {
        return noteNickname;
    }

    public String getNoteName() {
        return noteNickname;
    }

    public String getRemarkName() {
        return noteNickname;
    }

    public String getRealName() {
        return noteNickname;
    }

    public String getActive() {
        return isActivated;
    }

    /**
     * For users the colour code is usercode, not uid; DdGroup uses its id instead.
     */
    public String getColorCode() {
        return usercode;
    }

    /** Shown at the right of the user's row in the picker. */
    public String getLabel() {
        return note;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    /**
     * getLetter and getFirstLetter, and their setters, work on sortLetter.
     */
    public String getLetter() {
        return sortLetter;
    }

    public void setLetter(String letter) {
        this.sortLetter = letter;
    }

    public String getFirstLetter() {
        return sortLetter;
    }

    public void setFirstLetter(String letter) {
        this.sortLetter = letter;
    }

    /** The user's role in the company, such as "admin" or "leader". */
    public String getRole() {
        return role;
    }

    /** 1 when the user is a service administrator. */
    public int getServiceFlag() {
        return serviceFlag;
    }
}
