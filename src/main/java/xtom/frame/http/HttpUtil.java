/*
 * Sends HTTP requests through HttpURLConnection and returns the reply bodies, parsed into
 * JSONObject by postForm, getRequest and postMultipartJson. postForm is the main entry point. A
 * map carrying dx_get is handed to getRequest; otherwise postForm posts a key-sorted urlencoded
 * form and stores small successful replies in the LitePal DdNetCache table under a key that leaves
 * out token, timestamp, sign, nonce and device_sn, then falls back to that row when the request or
 * the parse fails. hasCache builds a key in a similar way and checks whether such a row exists.
 * postMultipart writes form fields and then files between 'yztdhr' boundaries, and it shares the
 * static cookie with postForm: each sends it and replaces it from Set-Cookie.
 */
package xtom.frame.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.entity.DdNetCache;

import xtom.frame.FrameConstants;
import xtom.frame.exception.DataParseException;
import xtom.frame.exception.RequestException;
import xtom.frame.util.JsonUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.MimeUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.StreamUtil;

/**
 * 这个类的主要做一些利用HttpURLConnection来执行HTTP方法
 * 
 */
public class HttpUtil {
    /**
     * Static, so one value of the form name=value is shared by every call on every thread. It is
     * null until a reply carries Set-Cookie, and getRequest neither sends nor updates it.
     */
    public static String cookie;

    /**
     * 执行一个HTTP POST多媒体类型的请求
     * 
     * @param httpUrl 目标地址
     * @param files 文件参数描述 <参数名,文件路径>
     * @param params 参数
     * @param encode 编码
     * @return 请求结果
     * @throws RequestException
     */
    public static JSONObject postMultipartJson(String httpUrl,
            HashMap<String, String> files, HashMap<String, String> params,
            String encode) throws DataParseException, RequestException {
        return JsonUtil.parseJsonObject(postMultipart(httpUrl, files, params, encode));
    }

    /**
     * 执行一个HTTP POST多媒体类型的请求
     * 
     * @param httpUrl 目标地址
     * @param files 文件参数描述 <参数名,文件路径>
     * @param params 参数
     * @param encode 编码
     * @return 请求结果
     * @throws RequestException
     */
    public static String postMultipart(String httpUrl, HashMap<String, String> files,
            HashMap<String, String> params, String encode) throws RequestException {
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(httpUrl);

            // The same literal is repeated in writeFiles and writeFormFields. All three must
            // match, or the server cannot split the parts.
            String BOUNDARY = "yztdhr";
            Logger.logDebug("XtomHttpUtil", "The HttpUrl is \n" + httpUrl);
            httpConn = (HttpURLConnection) url.openConnection();

            // One constant is used for both the connect timeout and the read timeout.
            httpConn.setConnectTimeout(FrameConstants.TIMEOUT);
            httpConn.setReadTimeout(FrameConstants.TIMEOUT);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + BOUNDARY);
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Charset", encode);

            if (cookie != null) {
                httpConn.setRequestProperty("Cookie", cookie);
            }

            // getOutputStream connects, so every request header must be set before this line.
            DataOutputStream ds = new DataOutputStream(httpConn.getOutputStream());

            // The body order is each field part, then each file part, then the closing boundary
            // ending in '--'.
            writeFormFields(ds, params, encode);
            writeFiles(ds, files);
            ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");

            ds.flush();
            ds.close();

            // 解析返回数据
            String cook = httpConn.getHeaderField("set-cookie");
            // A Set-Cookie with no ';' is stored whole; one starting with ';' keeps the previous
            // cookie. Example: "sid=abc; path=/" is stored as "sid=abc".
            if (cook != null) {
                int index = cook.indexOf(";");
                if (index > 0) {
                    cookie = cook.substring(0, index);
                } else if (index < 0) {
                    cookie = cook;
                }
            }
            // getResponseStream gives null for any status other than 200.
            String res = StreamUtil.streamToString(getResponseStream(httpConn));
            Logger.logDebug("XtomHttpUtil", "The back data is \n" + res);
            return res;
        } catch (Exception e) {
            // Any failure reaches the caller as RequestException, including a missing file or a
            // null files map, which writeFiles iterates without a check. The finally block still
            // disconnects.
            throw new RequestException(e);
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * For each entry, writes a part whose filename is the whole path string and whose Content-type
     * comes from MimeUtil, then copies the file's bytes in 10240-byte chunks. Each FileInputStream
     * is closed in finally before the next entry, even when a read or a write fails, and the
     * rethrow keeps the IOException type.
     */
    private static void writeFiles(DataOutputStream ds, HashMap<String, String> files)
            throws IOException {
        Iterator<Entry<String, String>> iter = files.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> e = iter.next();
            FileInputStream fin = null;

            try {
                ds.writeBytes("--" + "yztdhr" + "\r\n");

                ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + e.getKey() + "\""
                        + ";filename=" + "\"" + e.getValue() + "\"" + "\r\n");

                Logger.logDebug("XtomHttpUtil", "The file path is \n" + e.getValue());

                String type = MimeUtil.getMimeType(e.getValue());
                Logger.logDebug("XtomHttpUtil", "The file type is " + type);
                // Content-type
                ds.writeBytes("Content-type: " + type + "\r\n");
                ds.writeBytes("\r\n");

                byte[] buff = new byte[10240];
                File f = new File(e.getValue());
                fin = new FileInputStream(f);

                int len = 0;
                while ((len = fin.read(buff)) != -1) {
                    ds.write(buff, 0, len);
                }

                ds.writeBytes("\r\n");

            } catch (IOException ex) {
                throw ex;
            } finally {
                if (fin != null) {
                    fin.close();
                }
            }
        }
    }

    /**
     * Writes one multipart part per entry with a non-null value; a null value is skipped in the
     * body but still shows as 'null' in the logged string. Header text goes through writeBytes,
     * which keeps only the low byte of each char, while the value bytes come from
     * getBytes(encode). Example: {a=1, b=null} writes one part for a and logs 'a=1&b=null' in
     * HashMap order.
     */
    public static void writeFormFields(DataOutputStream os, HashMap<String, String> params,
            String encode) throws IOException {
        // 组装普通表单参数
        if (params == null || params.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");

            if (entry.getValue() != null) {
                os.writeBytes("--" + "yztdhr" + "\r\n");
                os.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                os.writeBytes("\r\n");
                os.write(entry.getValue().getBytes(encode));
                os.writeBytes("\r\n");
            }
        }
        // params is non-empty at this point, so sb ends with '&' and this trims only that
        // separator.
        sb.deleteCharAt(sb.length() - 1);

        Logger.logDebug("XtomHttpUtil", "The send data is \n" + sb.toString());
    }

    /**
     * Posts params as an x-www-form-urlencoded body and returns the parsed JSON reply. Keys
     * containing access_token are left out of the body; their value goes into a Bearer
     * Authorization header, and version goes into the 'v' header. The body string sb is sent as
     * built, while a trimmed copy, paramsST, forms the cache key.
     */
    public static JSONObject postForm(String httpUrl, HashMap<String, String> params,
            String encode, String doorkeeper_web_path, String version) throws RequestException,
            DataParseException {

        // A dx_get key switches to a GET. getRequest removes that key and puts it back, so the
        // caller's map keeps it.
        if (params != null && params.containsKey("dx_get")) {
            return getRequest(httpUrl, params, encode, doorkeeper_web_path, version);
        }
        String access_token = null;
        if (params != null && params.containsKey("access_token")) {
            access_token = params.get("access_token");
        }
        StringBuilder sb = new StringBuilder();
        Logger.logDebug("XtomHttpUtil", "The HttpUrl is \n" + httpUrl);
        String json = null;

        // A null params map sends an empty body.
        boolean attendanceFlag = false;
        // httptype 'attendance' turns off the value escaping below, and 'crm' turns off caching.
        if (params != null && params.get("httptype") != null
                && params.get("httptype").equals("attendance")) {
            attendanceFlag = true;
        }
        boolean crmFlag = false;
        if (params != null && params.get("httptype") != null
                && params.get("httptype").equals("crm")) {
            crmFlag = true;
        }
        // With dx_encrypt_login, the body is the single field data, holding
        // ParamUtil.encryptParams of the map escaped in the same way as plain values.
        if (params != null && params.containsKey("dx_encrypt_login")) {
            String data = ParamUtil.encryptParams(params);

            // '%' is escaped first so the '%' added by later replacements is not escaped again.
            // Example: 'a+b%' becomes 'a%2bb%25'; in the reverse order it would become
            // 'a%252bb%25'.
            data = data.replace("%", "%25");
            data = data.replace("+", "%2b");
            data = data.replace("&", "%26");
            data = data.replace(";", "%3b");

            sb.append("data=").append(data);
            Logger.logDebug("XtomHttpUtil", "The send data is \n" + sb.toString());
        } else {
            if (params != null && !params.isEmpty()) {
                List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
                        params.entrySet());
                // Sorting by key with String.compareTo puts uppercase before lowercase. It makes
                // the same map always give the same body, and so the same cache key, whatever the
                // HashMap order.
                Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                    public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {

                        return (o1.getKey()).compareTo(o2.getKey());
                    }
                });

                Iterator<Entry<String, String>> iterator = infoIds.iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    String entryvalue = entry.getValue();
                    String entrykey = entry.getKey();

                    // Any key that contains access_token is skipped because its value is sent in
                    // the Authorization header.
                    if (entrykey.contains("access_token")) {
                        continue;
                    }
                    if (entryvalue != null) {
                        sb.append(entry.getKey()).append("=");
                        if (!attendanceFlag) {
                            entryvalue = entryvalue.replace("%", "%25");
                            entryvalue = entryvalue.replace("+", "%2b");

                            entryvalue = entryvalue.replace("&", "%26");
                            entryvalue = entryvalue.replace(";", "%3b");
                        }
                        sb.append(entryvalue).append("&");
                    } else {
                        // A null value is sent as 'key=' with an empty value.
                        sb.append(entry.getKey()).append("=");
                        sb.append("&");
                    }
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                Logger.logDebug("XtomHttpUtil", "The send data is \n" + sb.toString());
            }
        }
        // Removing these keys keeps the cache key the same when only their values change between
        // calls.
        String paramsST = sb.toString();
        if (sb.length() > 1) {
            // Removes the first 'token=' match together with the '&' before it, or with the '&'
            // after it when it comes first. Example: 'a=1&token=t&b=2' gives x=4, moved to 3, and
            // y=11, so 'a=1' + '&b=2' = 'a=1&b=2'. 'token=t&b=2' gives x=0 and y=7, with result
            // '&b=2'.
            if (paramsST.contains("token=")) {
                int x = paramsST.indexOf("token=");
                int y = paramsST.indexOf("&", x);

                if (x > 0) {
                    x--;
                }
                if (y < paramsST.length() && y > 0) {
                    paramsST = paramsST.substring(0, x) + paramsST.substring(y);
                } else {
                    paramsST = paramsST.substring(0, x);
                }
            }
            if (paramsST.contains("timestamp=")) {
                paramsST = removeParam(paramsST, "timestamp");
            }
            if (paramsST.contains("sign=")) {
                paramsST = removeParam(paramsST, "sign");
            }
            if (paramsST.contains("nonce=")) {
                paramsST = removeParam(paramsST, "nonce");
            }
            if (paramsST.contains("device_sn=")) {
                paramsST = removeParam(paramsST, "device_sn");
            }
        }
        // A leading '&' is added only when missing, so '&b=2' from the removal above is not
        // doubled.
        if (!TextUtils.isEmpty(paramsST) && !paramsST.startsWith("&")) {
            paramsST = "&" + paramsST;
        }
        String cache_key = "";
        boolean save_cache = false;
        // Init and login URLs are cached under the URL plus parameters alone. Any other URL gets
        // doorkeeper_web_path as a prefix, and caching for it depends on that path being
        // non-empty.
        if (httpUrl.endsWith("index.php?action=get_init")
                || httpUrl.endsWith("user/login/pwd") || httpUrl.endsWith("user/login")
                || httpUrl.endsWith("user/login")) {

            cache_key = httpUrl + paramsST;
            save_cache = true;
        } else {
            cache_key = doorkeeper_web_path + httpUrl + paramsST;
        }
        if (!TextUtils.isEmpty(doorkeeper_web_path)) {
            save_cache = true;
        }
        if (crmFlag) {
            save_cache = false;
        }
        if (httpUrl.endsWith("system_service.php?action=get_task_todo_data")) {
            save_cache = false;
        }
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(httpUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(FrameConstants.TIMEOUT);
            httpConn.setReadTimeout(FrameConstants.TIMEOUT);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            if (!TextUtils.isEmpty(access_token)) {
                httpConn.setRequestProperty("Authorization", "Bearer " + access_token);
            }
            if (!TextUtils.isEmpty(version)) {
                httpConn.setRequestProperty("v", version);
            }
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Charset", encode);

            byte[] data = null;
            if (!TextUtils.isEmpty(json)) {
                data = json.getBytes();
                httpConn.setRequestProperty("Content-Type", "application/json");
            } else {
                // The body bytes come from getBytes() with the platform default charset; encode
                // only fills the Charset header.
                data = sb.toString().getBytes();
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            // The length is the byte count, not the char count, so multi-byte characters are
            // counted correctly.
            httpConn.setRequestProperty("Content-Length", String.valueOf(data.length));

            if (cookie != null) {
                httpConn.setRequestProperty("Cookie", cookie);
                Logger.logDebug("XtomHttpUtil", "set Cookie sessionID");
            }

            DataOutputStream ds = new DataOutputStream(httpConn.getOutputStream());
            ds.write(data);
            ds.flush();
            ds.close();
            // 解析返回数据
            String cook = httpConn.getHeaderField("set-cookie");
            // Same cookie update as in postMultipart.
            if (cook != null) {
                int index = cook.indexOf(";");
                if (index > 0) {
                    cookie = cook.substring(0, cook.indexOf(";"));
                } else if (index < 0) {
                    cookie = cook;
                }
            }
            // Only a 200 reply is read; for any other code a null stream goes to StreamUtil.
            int responsecode = httpConn.getResponseCode();
            Logger.logDebug("XtomHttpUtil", "The responsecode is " + responsecode);

            InputStream inputStream = null;
            if ((responsecode == HttpURLConnection.HTTP_OK)) {
                inputStream = httpConn.getInputStream();
            }

            String res = StreamUtil.streamToString(inputStream);
            if (FrameConstants.DEBUG) {
                Logger.logDebug("XtomHttpUtil", "path is " + httpUrl + " The back data is \n"
                        + res);
            }
            // The connection is released before the cache write. If a later step throws, the catch
            // block calls disconnect again.
            if (httpConn != null) {
                httpConn.disconnect();
            }

            // 缓存
            if (!TextUtils.isEmpty(res) && save_cache && res.length() < 50000) {
                DdNetCache myNetCache = LitePal.where("web_path = ?", cache_key).findFirst(
                        DdNetCache.class);
                if (myNetCache == null) {
                    myNetCache = new DdNetCache();
                    myNetCache.setWeb_path(cache_key);
                    myNetCache.setResult(res);
                    myNetCache.save();
                } else {
                    myNetCache.setResult(res);
                    myNetCache.save();
                }
            }
            // A parse error thrown here is caught below like a network error, so the call can
            // still be answered from the cache.
            return JsonUtil.parseJsonObject(res);
        } catch (Exception e) {
            if (httpConn != null) {
                httpConn.disconnect();
            }

            Log.w("XtomHttpUtil", "throw new HttpException  path=" + httpUrl);
            // On failure, a cached reply for the same key is returned and marked with
            // from_DdNetCache '1'. If the stored text parses to null, null is returned. If there
            // is no row or reading it fails, the original error is thrown as RequestException.
            if (save_cache) {
                try {
                    DdNetCache myNetCache = LitePal.where("web_path = ?", cache_key).findFirst(
                            DdNetCache.class);
                    if (myNetCache != null) {
                        JSONObject obj = JsonUtil.parseJsonObject(myNetCache.getResult());
                        if (obj != null) {
                            obj.put("from_DdNetCache", "1");
                        }
                        return obj;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            throw new RequestException(e);
        }
    }

    /**
     * Sends params as a GET query string and returns the parsed reply. It changes the caller's
     * map: dx_get is removed and put back as '1' at the end, and with dx_encrypt_login the map is
     * left holding only data and dx_get. No cookie is sent or read and nothing is cached. params
     * must be non-null, since remove is called on it before any null check.
     */
    public static JSONObject getRequest(String httpUrl, HashMap<String, String> params,
            String encode, String doorkeeper_web_path, String version) throws RequestException,
            DataParseException {
        String access_token = null;
        if (params != null && params.containsKey("access_token")) {
            access_token = params.get("access_token");
        }
        HttpURLConnection httpConn = null;
        StringBuilder sb = new StringBuilder();
        sb.append(httpUrl);

        params.remove("dx_get");
        // dx_encrypt_login is removed before ParamUtil.encryptParams sees the map, and the single
        // data entry then replaces every other parameter.
        if (params != null && params.containsKey("dx_encrypt_login")) {
            params.remove("dx_encrypt_login");
            String data = ParamUtil.encryptParams(params);
            params.clear();
            params.put("data", data);
        }

        try {
            // Entries are appended in HashMap order, unsorted, each as key=value& with the value
            // run through URLEncoder as UTF-8. Example: url 'u' with {a='x y'} gives 'u?a=x+y&'.
            if (params != null && !params.isEmpty()) {
                Iterator<Entry<String, String>> iterator = new ArrayList<Map.Entry<String, String>>(
                        params.entrySet()).iterator();
                int count = 0;
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    String entrykey = entry.getKey();
                    if (entrykey.contains("access_token")) {
                        continue;
                    }
                    // count grows only after an entry is written, so '?' is added once, before the
                    // first entry that is not skipped.
                    if (count == 0) {
                        sb.append("?");
                    }
                    String val = entry.getValue();
                    if (val != null && val.length() > 0) {
                        val = val.replace("%", "%25");
                        val = val.replace("+", "%2b");
                        val = val.replace("&", "%26");
                    }
                    // A null value is sent as an empty value. The trailing '&' is kept.
                    sb.append(entry.getKey()).append("=")
                            .append(entry.getValue() == null ? "" : URLEncoder.encode(
                                    entry.getValue(), "utf-8"))
                            .append("&");
                    count += 1;
                }
            }
        } catch (Exception e) {
        }

        if (FrameConstants.DEBUG) {
            Logger.logDebug("XtomHttpUtil", "The send data is \n" + sb);
        }
        // Putting dx_get back keeps the map routed to getRequest if postForm is called with it
        // again.
        if (params != null) {
            params.put("dx_get", "1");
        }
        try {
            URL url = new URL(sb.toString());
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(FrameConstants.TIMEOUT);
            httpConn.setReadTimeout(FrameConstants.TIMEOUT);
            httpConn.setRequestMethod("GET");
            if (!TextUtils.isEmpty(access_token)) {
                httpConn.setRequestProperty("Authorization", "Bearer " + access_token);
            }
            if (!TextUtils.isEmpty(version)) {
                httpConn.setRequestProperty("v", version);
            }
            // getResponseCode sends the request, and only a 200 reply body is read.
            int responsecode = httpConn.getResponseCode();
            Logger.logDebug("XtomHttpUtil", "The responsecode is " + responsecode);

            InputStream inputStream = null;
            if ((responsecode == HttpURLConnection.HTTP_OK)) {
                inputStream = httpConn.getInputStream();
            }

            String res = StreamUtil.streamToString(inputStream);
            if (FrameConstants.DEBUG) {
                Logger.logDebug("XtomHttpUtil", "The back data is \n" + res);
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }

            return JsonUtil.parseJsonObject(res);
        } catch (DataParseException e) {
            if (httpConn != null) {
                httpConn.disconnect();
            }
            Log.w("XtomHttpUtil", "throw new DataParseException  path=" + httpUrl);
            throw new DataParseException(e);
        } catch (Exception e) {
            if (httpConn != null) {
                httpConn.disconnect();
            }
            Log.w("XtomHttpUtil", "throw new HttpException  path=" + httpUrl);
            throw new RequestException(e);
        }
    }

    /**
     * Returns the body stream for HTTP 200 only and null for any other status, so error bodies are
     * not read. getResponseCode sends the request if it has not yet been sent, and the log
     * includes the calling thread's id.
     */
    private static InputStream getResponseStream(HttpURLConnection connection)
            throws IOException {
        int responsecode = connection.getResponseCode();
        Logger.logDebug("XtomHttpUtil", "The responsecode is " + responsecode + ",tid="
                + Thread.currentThread().getId());
        InputStream inputStream = null;
        if ((responsecode == HttpURLConnection.HTTP_OK)) {
            inputStream = connection.getInputStream();
        }
        return inputStream;
    }

    /**
     * Rebuilds a cache key from the URL and params and reports whether a DdNetCache row with that
     * web_path exists, without sending anything. Here the keys token, sign, timestamp, device_sn
     * and nonce are dropped by exact name, whereas postForm cuts them out of the built string.
     * Unlike postForm, crm requests are not excluded, and for URLs other than init and login a key
     * is built only when doorkeeper_web_path is non-empty.
     */
    public static boolean hasCache(String httpUrl, HashMap<String, String> params,
            String doorkeeper_web_path) {
        // 组装普通表单参数
        StringBuilder sb = new StringBuilder();
        Logger.logDebug("XtomHttpUtil", "The HttpUrl is \n" + httpUrl);
        if (params != null && params.containsKey("dx_encrypt_login")) {
            String json = ParamUtil.encryptParams(params);
            json = json.replace("%", "%25");
            json = json.replace("+", "%2b");
            json = json.replace("&", "%26");
            json = json.replace(";", "%3b");

            sb.append("data=").append(json);
            Logger.logDebug("XtomHttpUtil", "The send data is \n" + sb.toString());
        } else {
            if (params != null && !params.isEmpty()) {
                boolean attendanceFlag = false;
                if (params.get("httptype") != null
                        && params.get("httptype").equals("attendance")) {
                    attendanceFlag = true;
                }
                List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
                        params.entrySet());
                // Sorted by key in the same way as postForm, so the key does not depend on HashMap
                // order.
                Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                    public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {

                        return (o1.getKey()).compareTo(o2.getKey());
                    }
                });

                Iterator<Entry<String, String>> iterator = infoIds.iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    String entryvalue = entry.getValue();
                    String entrykey = entry.getKey();

                    if ("token".equals(entrykey)
                            || "sign".equals(entrykey)
                            || "timestamp".equals(entrykey)
                            || "device_sn".equals(entrykey)
                            || "nonce".equals(entrykey)
                            || entrykey.contains("access_token")) {

                        continue;
                    }

                    if (entryvalue != null) {
                        sb.append(entrykey).append("=");
                        if (!attendanceFlag) {
                            entryvalue = entryvalue.replace("%", "%25");
                            entryvalue = entryvalue.replace("+", "%2b");
                            entryvalue = entryvalue.replace("&", "%26");
                            entryvalue = entryvalue.replace(";", "%3b");
                        }
                        sb.append(entryvalue).append("&");
                    } else {
                        sb.append(entrykey).append("=");
                        sb.append("&");
                    }
                }

                // Trims the trailing '&' left after the last written entry.
                if (sb.length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
        }

        String paramsST = sb.toString();
        if (!TextUtils.isEmpty(paramsST) && !paramsST.startsWith("&")) {
            paramsST = "&" + paramsST;
        }
        String cache_key = "";
        boolean save_cache = false;
        if (httpUrl.endsWith("index.php?action=get_init")
                || httpUrl.endsWith("user/login/pwd") || httpUrl.endsWith("user/login")
                || httpUrl.endsWith("user/login")) {

            cache_key = httpUrl + paramsST;
            save_cache = true;
        } else if (!TextUtils.isEmpty(doorkeeper_web_path)) {
            save_cache = true;
            cache_key = doorkeeper_web_path + httpUrl + paramsST;
        }

        if (httpUrl.endsWith("system_service.php?action=get_task_todo_data")) {
            save_cache = false;
        }
        if (save_cache) {
            DdNetCache myNetCache = LitePal.where("web_path = ?", cache_key).findFirst(
                    DdNetCache.class);
            if (myNetCache != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * paramsST must contain param + "=", which callers check first. Otherwise x is -1 and
     * substring throws. Only the first match is removed. Example: "a=1&timestamp=9" gives x=4,
     * y=-1, x becomes 3, and the result is "a=1".
     */
    public static String removeParam(String paramsST, String param) {
        int x = paramsST.indexOf(param + "=");
        int y = paramsST.indexOf("&", x);

        if (x > 0) {
            x--;
        }
        // When param is not last, the '&' after it is kept, so removing a leading param leaves a
        // leading '&'. Example: 'sign=s&a=1' gives x=0 and y=6, with result '&a=1'.
        if (y < paramsST.length() && y > 0) {
            paramsST = paramsST.substring(0, x) + paramsST.substring(y);
        } else {
            paramsST = paramsST.substring(0, x);
        }

        return paramsST;
    }
}
