/*
 * Parses a flow-path response into three integer flags and a list of DataBean entries, each
 * DataBean filled from one element of the "data" array. Both classes are Serializable with fixed
 * serialVersionUID values, so instances can be passed around in serialized form. The nested
 * class's getters return "" instead of null for every string field.
 */
package org.lanvavo.dingwork.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class ApproveFlowPath extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 641463978153634034L;
    /**
     * -1 is kept only when the constructor receives a null object; otherwise the value read for
     * "workgroupid" replaces it.
     */
    private int workgroupid = -1;
    private int is_admin;
    /**
     * Starts empty, so getData does not return null unless setData was given null.
     */
    private ArrayList<DataBean> data = new ArrayList<>();
    private int isbuy;

    public ApproveFlowPath(JSONObject obj) throws DataParseException {
        if (obj != null) {
            try {
                this.is_admin = getInt(obj, "is_admin");
                this.isbuy = getInt(obj, "isbuy");
                this.workgroupid = getInt(obj, "workgroupid");

                // The array is read only when "data" is present and passes the isNull check.
                // getJSONArray and getJSONObject throw JSONException on a value of the wrong
                // shape, and that exception becomes DataParseException below.
                if (!obj.isNull("data") && !isNull(obj.getString("data"))) {
                    JSONArray ja = obj.getJSONArray("data");
                    int size = ja.length();
                    for (int i = 0; i < size; i++) {
                        DataBean bean = new DataBean(ja.getJSONObject(i));
                        data.add(bean);
                    }
                }
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public int getWorkgroupid() {
        return workgroupid;
    }

    public void setWorkgroupid(int workgroupid) {
        this.workgroupid = workgroupid;
    }

    /**
     * One node of the flow path. Its constructor copies seven string fields and, like the outer
     * class, does nothing for a null object.
     */
    public static class DataBean extends BaseRequest implements Serializable {

        private static final long serialVersionUID = 214680752366560178L;

        private String id;
        private String tid;
        private String title;
        private String fullname;
        private String avatar;
        private String a_id;
        private String a_title;

        public DataBean(JSONObject obj) throws DataParseException {
            if (obj != null) {
                try {
                    this.id = get(obj, "id");
                    this.tid = get(obj, "tid");
                    this.title = get(obj, "title");
                    this.fullname = get(obj, "fullname");
                    this.avatar = get(obj, "avatar");
                    this.a_id = get(obj, "a_id");
                    this.a_title = get(obj, "a_title");
                } catch (JSONException e) {
                    throw new DataParseException(e);
                }
            }
        }

        /**
         * Returning "" for a missing value lets callers compare or display the id without a null
         * check; each getter below follows the same rule.
         */
        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTid() {
            return tid == null ? "" : tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFullname() {
            return fullname == null ? "" : fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getAvatar() {
            return avatar == null ? "" : avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getA_id() {
            return a_id == null ? "" : a_id;
        }

        public void setA_id(String a_id) {
            this.a_id = a_id;
        }

        public String getA_title() {
            return a_title == null ? "" : a_title;
        }

        public void setA_title(String a_title) {
            this.a_title = a_title;
        }

        /**
         * Exposes the fixed serialization version constant through a static accessor.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }
}
