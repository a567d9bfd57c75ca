// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes a presence flag before each value so null values read back as null. */
public class ParcelUtils {

	public static void writeToParcel(Parcel out, String value) {
		out.writeInt(value == null ? 0 : 1);
		if (value != null) out.writeString(value);
	}

	public static String readFromParcel(Parcel in) {
		return in.readInt() == 1 ? in.readString() : null;
	}

	public static void writeToParcel(Parcel out, Parcelable value) {
		out.writeInt(value == null ? 0 : 1);
		if (value != null) out.writeParcelable(value, 0);
	}

	public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
		return in.readInt() == 1 ? in.<T>readParcelable(cls.getClassLoader()) : null;
	}
}
