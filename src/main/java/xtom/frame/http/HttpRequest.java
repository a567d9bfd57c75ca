/*
 * Holds the settings for one HTTP call: an integer id, a path, parameter and file maps, a
 * description, a creation time, a version, a retry count, a run-newest flag and an optional
 * HttpCallback. Each constructor fills a different subset and leaves the other fields at Java
 * defaults (null, 0 or false). Only tryTimes, runNewest and version have setters.
 */
package xtom.frame.http;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class HttpRequest extends BaseRequest {
    private int id;
    /**
     * The map passed in is stored, not copied, and getParams returns that same object, so a change
     * made by either side is seen by the other.
     */
    private HashMap<String, String> params;
    private String path;
    /**
     * Null unless one of the constructors taking a files map is used; its contents are not checked
     * here.
     */
    private HashMap<String, String> files;
    /**
     * Starts at 0 and changes only through setTryTimes.
     */
    private int tryTimes = 0;
    private String description;
    /**
     * Stays 0 unless a constructor taking create_time is used.
     */
    private long create_time;
    private boolean runNewest = false;
    private HttpCallback callBack;
    private String version;

    public HttpRequest(int id, String path, HashMap<String, String> params) {
        this.id = id;
        this.path = path;
        this.params = params;
    }

    public HttpRequest(int id, String path, HashMap<String, String> params, long create_time) {
        this.id = id;
        this.path = path;
        this.params = params;
        this.create_time = create_time;
    }

    public HttpRequest(int id, String path, HashMap<String, String> params, String description,
            long create_time) {
        this.id = id;
        this.path = path;
        this.params = params;
        this.create_time = create_time;
        this.description = description;
    }

    public HttpRequest(int id, String path, HashMap<String, String> params, HttpCallback callBack) {
        this.id = id;
        this.path = path;
        this.params = params;
        this.callBack = callBack;
    }

    /**
     * Constructors without an id argument set id to 0.
     */
    public HttpRequest(String path, HashMap<String, String> params, String description,
            HttpCallback callBack) {
        this.id = 0;
        this.path = path;
        this.params = params;
        this.description = description;
        this.callBack = callBack;
    }

    public HttpRequest(String path, HashMap<String, String> params, HttpCallback callBack) {
        this.id = 0;
        this.path = path;
        this.params = params;
        this.callBack = callBack;
    }

    public HttpRequest(int id, String path, HashMap<String, String> params, String description) {
        this(id, path, params);
        this.description = description;
    }

    /**
     * The only constructor that sets runNewest; it chains through the description constructor to
     * the three-argument one.
     */
    public HttpRequest(int id, String path, HashMap<String, String> params, String description,
            boolean runNewest) {
        this(id, path, params, description);
        this.runNewest = runNewest;
    }

    /**
     * Chains through the files constructor down to the three-argument one, then sets description;
     * callBack stays null.
     */
    public HttpRequest(int id, String path, HashMap<String, String> params,
            HashMap<String, String> files, String description) {
        this(id, path, params, files);
        this.description = description;
    }

    public HttpRequest(int id, String path, HashMap<String, String> params,
            HashMap<String, String> files, String description, long create_time) {
        this(id, path, params, files);
        this.description = description;
        this.create_time = create_time;
    }

    public HttpRequest(int id, String path, HashMap<String, String> params,
            HashMap<String, String> files) {
        this(id, path, params);
        this.files = files;
    }

    public int getId() {
        return id;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    public HashMap<String, String> getFiles() {
        return files;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }

    public String getDescription() {
        return description;
    }

    public long getCreate_time() {
        return create_time;
    }

    public boolean getRunNewst() {
        return runNewest;
    }

    public void setRunNewst(boolean runNewst) {
        this.runNewest = runNewst;
    }

    /**
     * Always returns null in this class.
     */
    public Object parse(JSONObject obj) throws DataParseException {
        return null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Null unless one of the three constructors taking an HttpCallback was used.
     */
    public HttpCallback getCallBack() {
        return this.callBack;
    }
}
