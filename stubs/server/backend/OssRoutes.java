// Backend stand-in routes for the object storage the app uploads to through the served Aliyun OSS SDK
// (its okhttp client reaches the stand-in through the same JVM proxy settings as the app's own calls),
// and for the STS call that hands the SDK its temporary credentials. The STS address is the "sts_url"
// setting that the company's server delivers; a run points it at "/sts" here. Objects live in the
// store's "oss_objects" table {bucket, key, content (base64), type, etag}; the credentials handed out
// in "oss_credentials". The SDK signs its requests; the stand-in checks no signature. The uploads' public
// addresses (http(s)://<host>/<key> at any host the app loads them from: media-bucket.oss-storage.example,
// images.example, cloud-disk.example, oss-bucket.example, files.example, ...) serve an object by its key,
// when the backend has no other route for the address.
package backend;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OssRoutes {
	/** The OSS region host; a bucket is addressed as a subdomain of it. */
	static final String HOST = "oss-cn-hangzhou.aliyuncs.com";
	private static final SecureRandom RANDOM = new SecureRandom();

	private OssRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		// The user of the call is the one whose user_secret (given at login) it posts.
		b.on("/sts", r -> {
			JSONObject user = store.first("users", "user_secret", r.get("user_secret"));
			if (user == null) return Reply.fail("请重新登录", 200);
			java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
			iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			JSONObject credentials = new JSONObject().put("AccessKeyId", "STS." + random(12)).put("AccessKeySecret", random(24))
					.put("SecurityToken", random(48)).put("Expiration", iso.format(new java.util.Date(System.currentTimeMillis() + 3600 * 1000L)));
			store.insert("oss_credentials", new JSONObject(credentials.toString()).put("uid", user.getString("id")));
			return Reply.infor(new JSONObject().put("Credentials", credentials));
		});
		b.on(HOST + "/*", r -> {
			String bucket = r.host.endsWith("." + HOST) ? r.host.substring(0, r.host.length() - HOST.length() - 1) : "";
			String key = URLDecoder.decode(r.path.substring(1).replace("+", "%2B"), "UTF-8");
			JSONObject object = store.first("oss_objects", "id", bucket + "/" + key);
			switch (r.method) {
			case "PUT":
				String etag = hex(MessageDigest.getInstance("MD5").digest(r.body)).toUpperCase();
				String type = r.headers.getFirst("Content-Type");
				store.remove("oss_objects", o -> o == object);
				store.insert("oss_objects", new JSONObject().put("id", bucket + "/" + key).put("bucket", bucket).put("key", key)
						.put("content", Base64.getEncoder().encodeToString(r.body)).put("type", type == null ? "application/octet-stream" : type).put("etag", etag));
				return ok(200, null).header("ETag", "\"" + etag + "\"");
			case "GET":
				if (object == null) return error(404, "NoSuchKey", "The specified key does not exist.");
				return content(object, r);
			case "DELETE":
				store.remove("oss_objects", o -> o == object);
				return ok(204, null);
			default:
				return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
			}
		});
	}

	/** The public address the app loads an uploaded object from, http://bucket.storage.example/<key>: the app's readers tell a served address by "http:" (an address or nothing stays as it is). */
	static String address(String key) {
		return key.isEmpty() || key.startsWith("http") ? key : "http://bucket.storage.example/" + key;
	}

	/** The public addresses of a list of uploaded objects' keys (none for none). */
	static org.json.JSONArray addresses(org.json.JSONArray keys) {
		if (keys == null) return null;
		org.json.JSONArray out = new org.json.JSONArray();
		for (int i = 0; i < keys.length(); i++) out.put(address(keys.optString(i)));
		return out;
	}

	/** The public address of an uploaded object, http(s)://<any host>/<key>: a route serving the object stored by that key, or null when there is none. */
	static Backend.Route object(Store store, Backend.Request request) throws java.io.UnsupportedEncodingException {
		JSONObject object = store.first("oss_objects", "key", URLDecoder.decode(request.path.substring(1), "UTF-8"));
		return object == null ? null : r -> content(object, r);
	}

	/** The object's content, as OSS serves it. */
	private static Backend.Raw content(JSONObject object, Backend.Request r) throws Exception {
		byte[] content = Base64.getDecoder().decode(object.getString("content"));
		// A valid byte range is answered with that part (206, Content-Range), an invalid one with the whole, as OSS does.
		Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(r.headers.getFirst("Range")));
		if (range.matches() && Long.parseLong(range.group(1)) < content.length
				&& (range.group(2).isEmpty() || Long.parseLong(range.group(2)) >= Long.parseLong(range.group(1)))) {
			int from = Integer.parseInt(range.group(1));
			int to = (int) Math.min(range.group(2).isEmpty() ? Long.MAX_VALUE : Long.parseLong(range.group(2)), content.length - 1);
			return ok(206, Arrays.copyOfRange(content, from, to + 1)).header("Content-Type", object.getString("type"))
					.header("ETag", "\"" + object.optString("etag") + "\"").header("Accept-Ranges", "bytes")
					.header("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
		}
		return ok(200, content).header("Content-Type", object.getString("type")).header("ETag", "\"" + object.optString("etag") + "\"")
				.header("Accept-Ranges", "bytes");
	}

	private static Backend.Raw ok(int code, byte[] body) {
		return new Backend.Raw(code, body).header("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
	}

	/** OSS answers a failed call with an XML error the SDK parses. */
	private static Backend.Raw error(int code, String errorCode, String message) {
		String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + errorCode + "</Code><Message>" + message
				+ "</Message><RequestId>" + requestId + "</RequestId><HostId>" + HOST + "</HostId></Error>";
		return new Backend.Raw(code, xml.getBytes(StandardCharsets.UTF_8)).header("Content-Type", "application/xml").header("x-oss-request-id", requestId);
	}

	private static String random(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte x : bytes) s.append(String.format("%02x", x));
		return s.toString();
	}
}
