/*
 * Each write has a matching read, and the reads must be called in the same order on the same
 * Parcel.
 */
package com.brirobex.photopicker.util;

import android.os.Parcel;

/**
 * Writes and reads values that may be null: Integer and Long go with a flag (0 null, 1 a value).
 */
public class ParcelUtils {

    public static void writeString(Parcel out, String value) {
        out.writeString(value);
    }

    public static String readString(Parcel in) {
        return in.readString();
    }

    public static void writeInteger(Parcel out, Integer value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            // writeInteger(5) puts 1 and then 5, while writeInteger(null) puts only 0, so a null
            // costs one int and a value costs two.
            out.writeInt(value);
        }
    }

    public static Integer readInteger(Parcel in) {
        // The second int is read only when the flag is 1; any other flag gives null without
        // consuming more.
        return in.readInt() == 1 ? Integer.valueOf(in.readInt()) : null;
    }

    public static void writeLong(Parcel out, Long value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeLong(value);
        }
    }

    public static Long readLong(Parcel in) {
        return in.readInt() == 1 ? Long.valueOf(in.readLong()) : null;
    }
}
