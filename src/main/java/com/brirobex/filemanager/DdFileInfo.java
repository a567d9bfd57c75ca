/*
 * Holds a file's path, name, size and type and makes them Parcelable so they can be passed between
 * Android components in intents or bundles. writeToParcel and the Parcel constructor have to write
 * and read the fields in the same order: path, name, size, fileType.
 */
package com.brirobex.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

public class DdFileInfo implements Parcelable {
    String path;
    String name;
    long size;
    /**
     * Has no getter or setter; it is set only through the four-argument constructor or read from a
     * parcel.
     */
    int fileType;

    public DdFileInfo() {

    }

    public DdFileInfo(String path, String name, long size, int type) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.fileType = type;
    }

    /**
     * The read order must match writeToParcel exactly; a mismatch would put values into the wrong
     * fields.
     */
    protected DdFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        fileType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeInt(fileType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    /**
     * The static CREATOR field is required by Parcelable; it rebuilds instances through the
     * protected Parcel constructor.
     */
    public static final Creator<DdFileInfo> CREATOR = new Creator<DdFileInfo>() {
        @Override
        public DdFileInfo createFromParcel(Parcel in) {
            return new DdFileInfo(in);
        }

        @Override
        public DdFileInfo[] newArray(int size) {
            return new DdFileInfo[size];
        }
    };
}
