/*
 * Holds one function entry, made of a display name, a target string and an icon resource id, and
 * lets it travel through a Parcel. The parcel constructor must read the fields in the same order
 * that writeToParcel writes them: name, target, then icon id.
 */
package com.brirobex.commonview.functionlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能item
 */
public class FunctionItem implements Parcelable
{
	protected String name;
	protected String target;
	protected int iconResId;

	protected FunctionItem(Parcel parcel)
	{
		name = parcel.readString();
		target = parcel.readString();
		iconResId = parcel.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(name);
		parcel.writeString(target);
		parcel.writeInt(iconResId);
	}

	/**
	 * The raw Creator's untyped methods hand off to the typed helpers below, which build items
	 * from a parcel or allocate arrays.
	 */
	public static final Creator<FunctionItem> CREATOR = new Creator()
	{
		@Override
		public Object createFromParcel(Parcel parcel)
		{
			return  readFromParcel(parcel);
		}

		@Override
		public Object[] newArray(int i)
		{
			return createArray(i);
		}

		public FunctionItem readFromParcel(Parcel parcel)
		{
			return new FunctionItem(parcel);
		}

		public FunctionItem[] createArray(int size)
		{
			return new FunctionItem[size];
		}
	};

	public String getName()
	{
		return name;
	}
}
