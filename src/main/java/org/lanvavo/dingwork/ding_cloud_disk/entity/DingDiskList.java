/*
 * Parses the cloud-disk list response into company disks, team disks and one personal disk. The
 * top-level constructor walks the "company" and "team" arrays and builds a DiskListBean for each
 * element, then builds a PersonalBean from "personal"; keys that are absent or null are skipped.
 * Any JSONException from the top level or a nested bean comes out as DataParseException. The beans
 * copy string fields through BaseRequest's get() and read the three size fields as longs.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class DingDiskList extends BaseRequest {

    /**
     * Stays null when the response has no usable "personal" object; getPersonal() does not replace
     * null.
     */
    private PersonalBean personal;

    /**
     * Starts empty so that getCompany() and getTeam() give an empty list when the response leaves
     * the key out.
     */
    private ArrayList<DiskListBean> company = new ArrayList<>();

    private ArrayList<DiskListBean> team = new ArrayList<>();

    /**
     * A null jsonObj returns straight away and leaves both lists empty and personal null.
     */
    public DingDiskList(JSONObject jsonObj) throws DataParseException {
        if (jsonObj == null) {
            return;
        }
        try {
            // Skipped when the key is absent or is JSON null, or when BaseRequest.isNull rejects
            // its string form. Otherwise it must be an array, or getJSONArray throws.
            if (!jsonObj.isNull("company") && !isNull(jsonObj.getString("company"))) {
                JSONArray jsonArray = jsonObj.getJSONArray("company");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    company.add(new DiskListBean(jsonArray.getJSONObject(i)));
                }
            }
            if (!jsonObj.isNull("team") && !isNull(jsonObj.getString("team"))) {
                JSONArray jsonArray = jsonObj.getJSONArray("team");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    team.add(new DiskListBean(jsonArray.getJSONObject(i)));
                }
            }
            // Same guard as the arrays above. A value that passes but is not an object makes
            // getJSONObject throw, which surfaces as DataParseException.
            if (!jsonObj.isNull("personal") && !isNull(jsonObj.getString("personal"))) {
                JSONObject jo = jsonObj.getJSONObject("personal");
                personal = new PersonalBean(jo);
            }
        } catch (JSONException e) {
            // Elements added before the failure are lost along with this half-built object, since
            // the exception stops construction.
            throw new DataParseException(e);
        }
    }

    /**
     * May return null; see the personal field.
     */
    public PersonalBean getPersonal() {
        return personal;
    }

    public void setPersonal(PersonalBean personal) {
        this.personal = personal;
    }

    public void setCompany(ArrayList<DiskListBean> company) {
        this.company = company;
    }

    public void setTeam(ArrayList<DiskListBean> team) {
        this.team = team;
    }

    /**
     * A list set to null comes back as a new empty list, which is not stored.
     */
    public ArrayList<DiskListBean> getCompany() {
        return company == null ? new ArrayList<>() : company;
    }

    public ArrayList<DiskListBean> getTeam() {
        return team == null ? new ArrayList<>() : team;
    }

    /**
     * One company or team disk. The constructor copies the string fields as the server sends them.
     * capacity, frozen and used keep 0 when the key is absent or JSON null.
     */
    public static class DiskListBean extends BaseRequest {

        private String id;//企业id
        private String group_name;//企业名字
        private String group_type;//企业类型
        private String admin_flag;
        private long capacity;//空间大小
        private String authority;
        private String end_date;//结束日期
        private String expiration;
        private long frozen;//冻结空间
        private long used; //已用空间

        /**
         * These two lists are not filled from JSON; only the setters below fill them.
         */
        private ArrayList<SelectFile> selectFiles;//文件夹下文件列表
        private ArrayList<FolderSelectFile> folderSelectFiles;//文件夹下文件夹列表

        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGroup_name() {
            return group_name == null ? "" : group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_type() {
            return group_type == null ? "" : group_type;
        }

        public void setGroup_type(String group_type) {
            this.group_type = group_type;
        }

        public String getAdmin_flag() {
            return admin_flag == null ? "" : admin_flag;
        }

        public void setAdmin_flag(String admin_flag) {
            this.admin_flag = admin_flag;
        }

        public long getCapacity() {
            return capacity;
        }

        public void setCapacity(long capacity) {
            this.capacity = capacity;
        }

        public String getAuthority() {
            return authority == null ? "" : authority;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        public String getEnd_date() {
            return end_date == null ? "" : end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getExpiration() {
            return expiration == null ? "" : expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public long getFrozen() {
            return frozen;
        }

        public void setFrozen(long frozen) {
            this.frozen = frozen;
        }

        public long getUsed() {
            return used;
        }

        public void setUsed(long used) {
            this.used = used;
        }

        /**
         * getLong also accepts numeric strings. A value that cannot be read as a number throws
         * JSONException, which is rethrown as DataParseException.
         */
        public DiskListBean(JSONObject obj) throws DataParseException {
            if (obj == null)
                return;
            try {

                id = get(obj, "id");
                group_name = get(obj, "group_name");
                group_type = get(obj, "group_type");
                admin_flag = get(obj, "admin_flag");
                expiration = get(obj, "expiration");
                authority = get(obj, "authority");
                end_date = get(obj, "end_date");

                if (!obj.isNull("capacity")) {
                    capacity = obj.getLong("capacity");
                }

                if (!obj.isNull("frozen")) {
                    frozen = obj.getLong("frozen");
                }

                if (!obj.isNull("used")) {
                    used = obj.getLong("used");
                }

            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }

        /**
         * Gives a new empty list when the field is null, so adding to it does not change the bean.
         */
        public ArrayList<FolderSelectFile> getFolderSelectFiles() {
            return folderSelectFiles == null ? new ArrayList<>() : folderSelectFiles;
        }

        public void setFolderSelectFiles(ArrayList<FolderSelectFile> folderSelectFiles) {
            this.folderSelectFiles = folderSelectFiles;
        }

        public ArrayList<SelectFile> getSelectFiles() {
            return selectFiles == null ? new ArrayList<>() : selectFiles;
        }

        public void setSelectFiles(ArrayList<SelectFile> selectFiles) {
            this.selectFiles = selectFiles;
        }
    }

    /**
     * The personal disk carries only the type, dates and size fields, with none of the group
     * identity or permission fields of DiskListBean.
     */
    public static class PersonalBean extends BaseRequest {
        private String expiration;
        private String group_type;
        private long capacity;//空间大小
        private String end_date;//结束日期
        private long frozen;//冻结空间
        private long used; //已用空间

        /**
         * Same null and number handling as DiskListBean: absent or null size keys leave the fields
         * at 0.
         */
        public PersonalBean(JSONObject obj) throws DataParseException {
            if (obj == null)
                return;
            try {

                expiration = get(obj, "expiration");
                group_type = get(obj, "group_type");
                end_date = get(obj, "end_date");

                if (!obj.isNull("capacity")) {
                    capacity = obj.getLong("capacity");
                }

                if (!obj.isNull("frozen")) {
                    frozen = obj.getLong("frozen");
                }

                if (!obj.isNull("used")) {
                    used = obj.getLong("used");
                }

            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }

        public long getCapacity() {
            return capacity;
        }

        public void setCapacity(long capacity) {
            this.capacity = capacity;
        }

        public String getExpiration() {
            return expiration == null ? "" : expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public String getGroup_type() {
            return group_type == null ? "" : group_type;
        }

        public void setGroup_type(String group_type) {
            this.group_type = group_type;
        }

        public String getEnd_date() {
            return end_date == null ? "" : end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public long getFrozen() {
            return frozen;
        }

        public void setFrozen(long frozen) {
            this.frozen = frozen;
        }

        public long getUsed() {
            return used;
        }

        public void setUsed(long used) {
            this.used = used;
        }
    }


}
