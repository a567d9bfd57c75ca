/*
 * Reads text files from the app's assets into a String; both readers print any IOException and
 * return a string instead of throwing.
 */
package org.lanvavo.dingwork.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadAssetsFileUtil {

	public static String readAssetsTxt(Context context, String fileName) {
		try {
			// ".txt" is appended, so callers pass the name without an extension; on failure the
			// result is "".
			InputStream is = context.getAssets().open(fileName + ".txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getJson(Context context,String fileName) {

		StringBuilder stringBuilder = new StringBuilder();
		AssetManager assetManager = context.getAssets();
		try (BufferedReader bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)))) {
			String line;
			while ((line = bf.readLine()) != null) {
				// Lines are joined without separators, so "a\nb" becomes "ab"; after an error,
				// whatever was read so far is returned.
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}
}
