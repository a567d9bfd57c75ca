package xtom.frame.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brirobex.ddjni.JniUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.lanvavo.dingwork.util.BaseUtil;

public class ParamUtil {
	private static final Random random = new Random();

	/**
	 * The versionName of the installed app.
	 */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * A name for a new file: the current time to the millisecond and three random digits, e.g.
	 * "20240102030405123456". The caller appends the extension.
	 */
	public static String getFileName() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
		return time + String.format(Locale.US, "%03d", random.nextInt(1000));
	}

	/**
	 * Seconds as "mm:ss", e.g. 75 gives "01:15".
	 */
	public static String formatSeconds(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Joins the non-empty params as key=value in key order with "&" and encrypts the result with
	 * the AES key and IV from JniUtils, as BaseUtil.getCode_encrypted_data does. The result is
	 * Base64 text; callers escape it for the form body.
	 */
	public static String encryptParams(HashMap<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if (value == null || value.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(value);
		}
		return BaseUtil.encrypt(JniUtils.getJniAesKey("1"), JniUtils.getJniAesIV("1"), sb.toString());
	}
}
