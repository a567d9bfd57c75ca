/*
 * Carries the details of one uploaded file read from a JSON object: id, type, category, remote
 * URL, local path and an extra string, each stored through its setter. The success and url fields
 * are never filled from JSON.
 */
package org.lanvavo.dingwork.crm;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

public class FileUploadInfo extends BaseRequest{
    private int success;
    private String id;
    private String type;
    private String category;
    private String local_path;
    private String file_url;
    private String extra;
    private String url;
    /**
     * A null object leaves every field null, and success stays 0.
     */
    public FileUploadInfo(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                // The keys are read in this order. A JSONException on one key leaves that key and
                // every later one unset, while earlier ones keep their values. The exception is
                // swallowed, so the caller gets a partly filled object with no error.
                setId(get(jsonObject, "id"));
                setType(get(jsonObject,"type"));
                setCategory(get(jsonObject, "category"));
                setFile_url(get(jsonObject, "file_url"));
                setLocal_path(get(jsonObject,"local_path"));
                setExtra(get(jsonObject,"extra"));
            } catch (JSONException e) {
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * success is only ever changed by setSuccess; it reads 0 until then.
     */
    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
