/*
 * Carries one option between activities as a Parcelable. writeToParcel and the Parcel constructor
 * move its five fields in the same fixed order, and CREATOR rebuilds the option on the receiving
 * side.
 */
package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of SelCommenListActivity: its id, name, a note shown under the name, whether it
 * is chosen (1) and the group it is listed in (options of one group stand together).
 */
public class DdCommonOption implements Parcelable {
    private int id;
    private String name;
    private String note;
    private int selected;
    private int group;

    public DdCommonOption(int id, String name, String note, int selected, int group) {
        this.id = id;
        this.name = name;
        this.note = note;
        this.selected = selected;
        this.group = group;
    }

    /**
     * Fields are read as int, String, String, int, int, the order writeToParcel writes them. A
     * field added to one side must be added to the other at the same place, or the later fields
     * read the wrong values.
     */
    protected DdCommonOption(Parcel in) {
        id = in.readInt();
        name = in.readString();
        note = in.readString();
        selected = in.readInt();
        group = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(note);
        dest.writeInt(selected);
        dest.writeInt(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Intent extras use this to rebuild options, so a received option is a new object and is
     * compared by id rather than by reference.
     */
    public static final Creator<DdCommonOption> CREATOR = new Creator<DdCommonOption>() {
        @Override
        public DdCommonOption createFromParcel(Parcel in) {
            return new DdCommonOption(in);
        }

        @Override
        public DdCommonOption[] newArray(int size) {
            return new DdCommonOption[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public int getGroup() {
        return group;
    }
}
