// Stand-in for MMKV's native store, which Robolectric can't load: the same calls over an in-memory map.
package shadows;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

@Implements(MMKV.class)
public class ShadowMMKV {
	private static MMKV defaultInstance;
	/**
	 * Values stay in memory only, unlike MMKV, which writes them to memory-mapped files, so
	 * nothing is kept between runs.
	 */
	private final Map<String, Object> values = new HashMap<>();

	@Implementation
	protected static String initialize(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/mmkv";
	}

	@Implementation
	protected static MMKV defaultMMKV() {
		if (defaultInstance == null) {
			defaultInstance = ReflectionHelpers.callConstructor(MMKV.class, ClassParameter.from(long.class, 1L));
		}
		return defaultInstance;
	}

	@Implementation
	protected boolean encode(String key, boolean value) {
		values.put(key, value);
		return true;
	}

	@Implementation
	protected boolean encode(String key, long value) {
		values.put(key, value);
		return true;
	}

	@Implementation
	protected boolean encode(String key, String value) {
		values.put(key, value);
		return true;
	}

	@Implementation
	protected String decodeString(String key) {
		Object v = values.get(key);
		return v instanceof String ? (String) v : null;
	}

	@Implementation
	protected long decodeLong(String key) {
		Object v = values.get(key);
		return v instanceof Long ? (Long) v : 0L;
	}
}
