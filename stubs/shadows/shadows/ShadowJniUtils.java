// Stand-in for the native library behind com.brirobex.ddjni.JniUtils (libJNIDxDdWork, a binary that
// can't be had). Robolectric runs this shadow in its place. It holds no secret: each value is a
// digest of the argument it is given, and the backend stand-in derives the same values.
package shadows;

import android.content.Context;

import com.brirobex.ddjni.JniUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@Implements(JniUtils.class)
public class ShadowJniUtils {

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected static void native_init(Context context) {
	}

	@Implementation
	protected static String getJniAesKey(String md5) {
		return md5("key:" + md5).substring(0, 16);
	}

	@Implementation
	protected static String getJniAesIV(String md5) {
		return md5("iv:" + md5).substring(0, 16);
	}

	@Implementation
	protected static String getJniAesKey2(String md5) {
		return md5("key2:" + md5).substring(0, 16);
	}

	@Implementation
	protected static String getJniAesIV2(String md5) {
		return md5("iv2:" + md5).substring(0, 16);
	}

	@Implementation
	protected static String getJniMd5String(String str) {
		return md5(str);
	}

	@Implementation
	protected static String getJniMd5String2(String str, int times) {
		String s = str;
		for (int i = 0; i < Math.max(times, 1); i++) s = md5(s);
		return s;
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
