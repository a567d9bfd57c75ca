package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class FileUploadForH5 extends BaseRequest {


    private String file_name;
    private String file_size;
    private String file_url;
    private String file_type;
    private String file_url_local;
    private String file_url_oss;

    // h5的请求参数
    private String h5ParamKey;
    private String h5ParamStr;

    private String id;
    private long currentsize;
    private long allsize;

    private boolean isOSSFile;

    /**
     * Leaves every field unset. The two-argument form also fills file_url_local and maybe
     * isOSSFile from paramStr.
     */
    public FileUploadForH5() {

    }

    public FileUploadForH5(String key, String paramStr) {
        setH5ParamKey(key);
        setH5ParamStr(paramStr);
    }

    public FileUploadForH5(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                setFile_name(get(json, "file_name"));
                setFile_size(get(json, "file_size"));
                setFile_url(get(json, "file_url"));
                setFile_type(get(json, "file_type"));
                setFile_url_local(get(json, "file_url_local"));
                setFile_url_oss(get(json, "file_url_oss"));
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getFile_url_local() {
        return file_url_local;
    }

    public void setFile_url_local(String file_url_local) {
        this.file_url_local = file_url_local;
    }

    public String getFile_url_oss() {
        return file_url_oss;
    }

    public void setFile_url_oss(String file_url_oss) {
        this.file_url_oss = file_url_oss;
    }

    public String getH5ParamKey() {
        return h5ParamKey;
    }

    public void setH5ParamKey(String h5ParamKey) {
        this.h5ParamKey = h5ParamKey;
    }

    public String getH5ParamStr() {
        return h5ParamStr;
    }

    /**
     * Setting the param string also overwrites file_url_local and may set isOSSFile. Call
     * setFile_url_local afterwards if it needs another value.
     */
    public void setH5ParamStr(String h5ParamStr) {
        this.h5ParamStr = h5ParamStr;
        parseParamStr(h5ParamStr);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCurrentsize() {
        return currentsize;
    }

    public void setCurrentsize(long currentsize) {
        this.currentsize = currentsize;
    }

    public long getAllsize() {
        return allsize;
    }

    public void setAllsize(long allsize) {
        this.allsize = allsize;
    }

    public boolean isOSSFile() {
        return isOSSFile;
    }

    public void setOSSFile(boolean OSSFile) {
        isOSSFile = OSSFile;
    }

    /**
     * "a.jpg|1" gives file_url_local "a.jpg" and isOSSFile true. "a.jpg|0" gives "a.jpg" and
     * false. With no bar, the whole string becomes the path and isOSSFile keeps its previous
     * value. Only the text before the first bar is kept, so "a|b|1" gives "a" and true.
     */
    private void parseParamStr(String value) {
        if (value.contains("|")) {
            file_url_local = value.substring(0, value.indexOf("|"));
            isOSSFile = value.endsWith("|1");
        } else {
            file_url_local = value;
        }
    }
}
