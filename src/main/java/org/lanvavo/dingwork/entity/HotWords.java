/*
 * Holds a list of hot-word strings and an error code, both filled by Gson from a JSON string.
 */
package org.lanvavo.dingwork.entity;

import com.google.gson.Gson;
import java.util.ArrayList;

public class HotWords {
	private int errcode;
	private ArrayList<String> data;

	public HotWords() {
	}

	public int getErrcode() {
		return errcode;
	}

	public ArrayList<String> getData() {
		return data;
	}

	/**
	 * Gson matches JSON keys to the field names errcode and data; a missing key leaves data null
	 * or errcode 0.
	 */
	public static HotWords objectFromData(String str) {
		return new Gson().fromJson(str, HotWords.class);
	}
}
