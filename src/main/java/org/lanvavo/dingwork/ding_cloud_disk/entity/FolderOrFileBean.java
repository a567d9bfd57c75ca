/*
 * Holds one folder or file entry, filled either field by field or from a JSON object whose string
 * fields are read through the inherited get helper. The JSON constructor also derives two numbers
 * from text: sizeLong from size and timeLong from update_time, each falling back to 0 when the
 * text is not a whole number. Several getters turn a null field into an empty string. The two list
 * getters return a new empty list when their field is null, so callers need no null checks on
 * those members.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class FolderOrFileBean extends BaseRequest {
    private String id;
    private String objectkey;
    private String size;
    private long sizeLong;
    private String type;
    private String name;
    private String update_time;
    private long timeLong;
    private String uid;
    private String parent_id;

    public static final String LOCAL_FILE ="-1";
    public static final String COLLECTION_DEPOT ="-2";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectkey() {
        return objectkey;
    }

    public void setObjectkey(String objectkey) {
        this.objectkey = objectkey;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public long getSizeLong() {
        return sizeLong;
    }

    public void setSizeLong(long sizeLong) {
        this.sizeLong = sizeLong;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public String getUid() {
        if(uid == null)
            return "";
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getParent_id() {
        if(parent_id == null)
            return "";
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getTitle() {
        if(title == null)
            return "";
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        if(source == null)
            return "";
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    private String title; //名称
    private String source;

    /**
     * Starts as an empty list and becomes null only through setFolderSelectFiles(null). After
     * that, the getter returns a new list on each call, and anything added to that list is lost.
     */
    private ArrayList<FolderSelectFile> folderSelectFiles = new ArrayList<FolderSelectFile>();

    public ArrayList<FolderSelectFile> getFolderSelectFiles() {
        if(folderSelectFiles == null)
            return new ArrayList<FolderSelectFile>();
        return folderSelectFiles;
    }

    public void setFolderSelectFiles(ArrayList<FolderSelectFile> folderSelectFiles) {
        this.folderSelectFiles = folderSelectFiles;
    }

    public ArrayList<SelectFile> getSelectFiles() {
        if(selectFiles == null)
            return new ArrayList<SelectFile>();
        return selectFiles;
    }

    public void setSelectFiles(ArrayList<SelectFile> selectFiles) {
        this.selectFiles = selectFiles;
    }

    private ArrayList<SelectFile> selectFiles = new ArrayList<SelectFile>();

    /**
     * Leaves parent_id, title and source null, so their getters give "". It also takes sizeLong
     * and timeLong as given without parsing size or update_time, so callers must keep the numeric
     * and text forms consistent.
     */
    public FolderOrFileBean(String id, String objectkey, String size, long sizeLong, String type, String name, String update_time, String uid, long timeLong) {
        this.id = id;
        this.objectkey = objectkey;
        this.size = size;
        this.sizeLong = sizeLong;
        this.type = type;
        this.name = name;
        this.update_time = update_time;
        this.uid = uid;
        this.timeLong = timeLong;
    }

    public FolderOrFileBean(JSONObject json) throws DataParseException {
        // A null json skips all parsing: string fields stay null, both longs stay 0 and the lists
        // stay empty.
        if (json != null) {
            try {
                id = get(json,"id");
                objectkey = get(json,"objectkey");
                size = get(json,"size");
                type = get(json,"type");
                name = get(json,"name");
                update_time = get(json,"update_time");
                uid = get(json,"uid");
                parent_id = get(json,"parent_id");
                title = get(json,"title");
                source = get(json,"source");
                // A null, empty or non-numeric size such as "1.5" makes parseLong throw, and the
                // catch gives 0, while "2048" gives 2048.
                try {
                    sizeLong = Long.parseLong(size);
                } catch (Exception e) {
                    sizeLong = 0;
                }
                try {
                    // update_time is in seconds; convert to milliseconds
                    timeLong = Long.parseLong(update_time);
                    // For example, "1500" becomes 1500000; a parse failure gives 0, just as for
                    // size.
                    timeLong *= 1000;
                } catch (Exception e) {
                    timeLong = 0;
                }
            } catch (JSONException e) {
                // Any JSONException from the get calls is rethrown wrapped, so the constructor
                // fails instead of returning a partly filled bean.
                throw new DataParseException(e);
            }
        }
    }
}
