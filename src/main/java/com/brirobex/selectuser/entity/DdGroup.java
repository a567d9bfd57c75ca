/*
 * Carries one group of the member picker between screens. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so a field added to one must be added at the
 * same place in the other. The two key sets are HashSets in memory but travel as string lists, and
 * a set written as null comes back null. initUserKeys fills userKeys from the users' keys, so each
 * DdUser's initKey has to run first. Several accessors are second names for alias, userKeys or
 * selectedKeys and return the stored objects themselves, so a change made through one is seen
 * through all of them.
 */
package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A group (company, team or department) as the member picker shows it, with its users and the
 * keys of its members and of its selected members.
 */
public class DdGroup implements Parcelable {
    private String id;
    private String name;
    private String avatar;
    private String pinyin;
    private int type;
    private int category;
    private String alias;
    private String parentId;
    private String companyId;
    private String grandParentId;
    /**
     * Users listed directly in the group. May be null, which initUserKeys treats like an empty
     * list.
     */
    private ArrayList<DdUser> users;
    /**
     * Keys of the group's members as DdUser.initKey builds them (the uid, or the mobile for a user
     * without a uid). Null until initUserKeys, setUserKeys or a parcel fills it.
     */
    private HashSet<String> userKeys;
    /**
     * Keys of the selected members. Null until a setter or a parcel fills it.
     */
    private HashSet<String> selectedKeys;

    /**
     * grandParentId and both key sets are left null here; callers set them afterwards.
     */
    public DdGroup(String id, String name, String avatar, String pinyin, int type, int category,
            String alias, String parentId, String companyId, ArrayList<DdUser> users) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.pinyin = pinyin;
        this.type = type;
        this.category = category;
        this.alias = alias;
        this.parentId = parentId;
        this.companyId = companyId;
        this.users = users;
    }

    protected DdGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        pinyin = in.readString();
        type = in.readInt();
        category = in.readInt();
        alias = in.readString();
        parentId = in.readString();
        companyId = in.readString();
        grandParentId = in.readString();
        // createTypedArrayList gives null when a null list was written, so users stays null across
        // the trip.
        users = in.createTypedArrayList(DdUser.CREATOR);
        // The same local is reused for both lists. A list written as null stays null instead of
        // becoming an empty set.
        ArrayList<String> keys = in.createStringArrayList();
        userKeys = keys == null ? null : new HashSet<String>(keys);
        keys = in.createStringArrayList();
        selectedKeys = keys == null ? null : new HashSet<String>(keys);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(pinyin);
        dest.writeInt(type);
        dest.writeInt(category);
        dest.writeString(alias);
        dest.writeString(parentId);
        dest.writeString(companyId);
        dest.writeString(grandParentId);
        dest.writeTypedList(users);
        // Sets go out as lists in the set's iteration order, which has no meaning; the reader only
        // rebuilds a set from them.
        dest.writeStringList(userKeys == null ? null : new ArrayList<String>(userKeys));
        dest.writeStringList(selectedKeys == null ? null : new ArrayList<String>(selectedKeys));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DdGroup> CREATOR = new Creator<DdGroup>() {
        @Override
        public DdGroup createFromParcel(Parcel in) {
            return new DdGroup(in);
        }

        @Override
        public DdGroup[] newArray(int size) {
            return new DdGroup[size];
        }
    };

    /** Collects the keys of the group's own users (their keys must be initialised). */
    public void initUserKeys() {
        // With no users the method returns at once and leaves userKeys as it was, even when that
        // is null.
        if (users == null || users.size() == 0) {
            return;
        }
        // An existing set is added to, not replaced, so keys from setUserKeys or an earlier call
        // are kept. Duplicates collapse, and a user whose initKey never ran adds null.
        if (userKeys == null) {
            userKeys = new HashSet<String>();
        }
        for (DdUser user : users) {
            userKeys.add(user.getKey());
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Reads the same field as getAlias.
     */
    public String getRemark() {
        return alias;
    }

    /** The code whose last digit picks the colour of a group without an avatar: its id. */
    public String getColorCode() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getGrandParentId() {
        return grandParentId;
    }

    public void setGrandParentId(String grandParentId) {
        this.grandParentId = grandParentId;
    }

    public ArrayList<DdUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<DdUser> users) {
        this.users = users;
    }

    public HashSet<String> getUserKeys() {
        return userKeys;
    }

    public void setUserKeys(HashSet<String> userKeys) {
        this.userKeys = userKeys;
    }

    /**
     * getMemberIds and getUserIds both hand back the key set itself, which may hold mobile numbers
     * rather than ids.
     */
    public HashSet<String> getMemberIds() {
        return userKeys;
    }

    public HashSet<String> getUserIds() {
        return userKeys;
    }

    public HashSet<String> getSelectedKeys() {
        return selectedKeys;
    }

    public void setSelectedKeys(HashSet<String> selectedKeys) {
        this.selectedKeys = selectedKeys;
    }

    /**
     * getSelectedIds and getSelectedUserIds both return the selected key set itself;
     * setSelectedUserIds replaces the same field that setSelectedKeys does.
     */
    public HashSet<String> getSelectedIds() {
        return selectedKeys;
    }

    public HashSet<String> getSelectedUserIds() {
        return selectedKeys;
    }

    public void setSelectedUserIds(HashSet<String> selectedUserIds) {
        this.selectedKeys = selectedUserIds;
    }
}
