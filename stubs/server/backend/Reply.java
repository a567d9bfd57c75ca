// Reply shapes of the backend stand-in, one for each form the app's result classes parse.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

public final class Reply {
	private Reply() {
	}

	/** {status:1, msg, error_code:0, infor:[...]}: what BaseResult/MResult read. */
	public static JSONObject infor(Object infor) throws Exception {
		return new JSONObject().put("status", 1).put("msg", "").put("error_code", 0).put("infor", list(infor));
	}

	public static JSONObject fail(String msg) {
		return fail(msg, 1);
	}

	public static JSONObject fail(String msg, int errorCode) {
		try {
			return new JSONObject().put("status", 0).put("msg", msg).put("error_code", errorCode);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** {errcode:0, msg, data}: what NResult reads. */
	public static JSONObject data(Object data) throws Exception {
		return new JSONObject().put("errcode", 0).put("msg", "ok").put("data", data);
	}

	/** {errcode:200, ret_code:200, msg, data}: what GResult and the errcode form of BaseResult read. */
	public static JSONObject data200(Object data) throws Exception {
		return new JSONObject().put("errcode", 200).put("ret_code", 200).put("msg", "ok").put("data", data);
	}

	private static Object list(Object o) {
		if (o instanceof JSONArray || o == null) return o == null ? new JSONArray() : o;
		if (o instanceof Collection) return new JSONArray((Collection<?>) o);
		return new JSONArray().put(o);
	}
}
