/*
 * Maps work reports to a LitePal-managed table, where each instance is one row, filled either from
 * a Report by the copying constructor or by LitePal when rows are loaded. The query and write
 * methods ignore the instance's own fields and run LitePal operations over the whole table, so any
 * instance, including one from the no-argument constructor, can reach them. Rows are matched by
 * reportid taken from the report. local_creat_time, set only by the copying constructor, supports
 * lookup by local creation time. replace_Servier merges a list by updating rows whose reportid
 * already exists and saving the rest as new rows.
 */
package org.lanvavo.dingwork.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;
import org.lanvavo.dingwork.entity.Report;

public class ReportNewDBClient extends LitePalSupport {

    /******
     * 操作
     ***/
    public ReportNewDBClient(Report report) {
        // Copies every report field; reportid takes the report's id, which is the key the other
        // methods match on.
        this.reportid = report.getId();
        this.post_uid = report.getpost_uid();
        this.post_nickname = report.getpost_nickname();
        this.title = report.getTitle();
        this.content = report.getcontent();
        this.create_time = report.getcreate_time();
        this.deal_time = report.getdeal_time();
        this.workreport_status = report.getWorkreport_status();
        this.status = report.getStatus();
        this.do_uid = report.getdo_uid();
        this.do_nickname = report.getdo_nickname();
        this.copy_from_uid = report.getCopy_from_uid();
        this.copy_nickname = report.getCopy_nickname();
        this.is_filed = report.is_filed;
        this.filed_time = report.getfiled_time();
        this.local_creat_time = report.local_create_time;
    }

    /**
     * No-argument constructor, which LitePal uses to build instances when it loads rows.
     */
    public ReportNewDBClient() {
    }

    // 表字段
    private int reportid;
    private String post_uid;
    private String post_nickname;
    private String title;
    private String content;
    private String create_time;
    /**
     * Kept as a string, but getlast_content parses it with Integer.valueOf, so that method needs
     * it to hold an int in decimal digits.
     */
    private String deal_time;
    private String workreport_status;
    private String status;
    private String do_uid;
    private String do_nickname;
    private String copy_from_uid;
    private String copy_nickname;
    /**
     * Filed flag stored as an int and changed by set_filed_status.
     */
    private int is_filed;
    private String filed_time;
    /**
     * Set only by the copying constructor, with no getter or setter, and replace_Servier never
     * updates it, so select_bytime finds a row by the value it had when first saved.
     */
    private long local_creat_time;

    public int getReportid() {
        return reportid;
    }

    public void setReportid(int reportid) {
        this.reportid = reportid;
    }

    public String getPost_uid() {
        return post_uid;
    }

    public void setPost_uid(String post_uid) {
        this.post_uid = post_uid;
    }

    public String getPost_nickname() {
        return post_nickname;
    }

    public void setPost_nickname(String post_nickname) {
        this.post_nickname = post_nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDeal_time() {
        return deal_time;
    }

    public void setDeal_time(String deal_time) {
        this.deal_time = deal_time;
    }

    public String getWorkreport_status() {
        return workreport_status;
    }

    public void setWorkreport_status(String workreport_status) {
        this.workreport_status = workreport_status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDo_uid() {
        return do_uid;
    }

    public void setDo_uid(String do_uid) {
        this.do_uid = do_uid;
    }

    public String getDo_nickname() {
        return do_nickname;
    }

    public void setDo_nickname(String do_nickname) {
        this.do_nickname = do_nickname;
    }

    public String getCopy_from_uid() {
        return copy_from_uid;
    }

    public void setCopy_from_uid(String copy_from_uid) {
        this.copy_from_uid = copy_from_uid;
    }

    public String getCopy_nickname() {
        return copy_nickname;
    }

    public void setCopy_nickname(String copy_nickname) {
        this.copy_nickname = copy_nickname;
    }

    public int getIs_filed() {
        return is_filed;
    }

    public void setIs_filed(int is_filed) {
        this.is_filed = is_filed;
    }

    public String getFiled_time() {
        return filed_time;
    }

    public void setFiled_time(String filed_time) {
        this.filed_time = filed_time;
    }

    /**
     * 删除工作汇报记录
     */
    public boolean delete(final String report_id) {
        // Returns true when at least one row was removed.
        return LitePal.deleteAll(ReportNewDBClient.class, "reportid = ? ", report_id) > 0;
    }

    /**
     * 插入单条记录
     */
    public boolean insert(final ReportNewDBClient entity) {
        // save returns true when LitePal stored the row; saving an instance that is already stored
        // updates that row instead of adding another.
        boolean status = entity.save();

        return status;
    }

    /**
     * 插入集合
     */
    public void insert(final ArrayList<ReportNewDBClient> entities) {
        // The boolean result of saveAll is not passed on, so callers cannot see a failure.
        LitePal.saveAll(entities);
    }

    /**
     * 替换
     **/
    public boolean replace_Servier(final ArrayList<ReportNewDBClient> entities) {
        // Each entity costs one query by reportid, followed by either an update of all matching
        // rows or a save.
        for (ReportNewDBClient entity : entities) {
            int reportid_int = entity.getReportid();
            List<ReportNewDBClient> existMessages = LitePal.where("reportid = ?", reportid_int + "").find(ReportNewDBClient.class);

            if (existMessages != null && existMessages.size() > 0) {
                // Every field except local_creat_time is copied, so an existing row keeps its
                // local creation time.
                ContentValues values = new ContentValues();
                values.put("reportid", reportid_int);
                values.put("post_uid", entity.getPost_uid());
                values.put("post_nickname", entity.getPost_nickname());
                values.put("title", entity.getTitle());
                values.put("content", entity.getContent());
                values.put("create_time", entity.getCreate_time());
                values.put("deal_time", entity.getDeal_time());
                values.put("workreport_status", entity.getWorkreport_status());
                values.put("status", entity.getStatus());
                values.put("do_uid", entity.getDo_uid());
                values.put("do_nickname", entity.getDo_nickname());
                values.put("copy_from_uid", entity.getCopy_from_uid());
                values.put("copy_nickname", entity.getCopy_nickname());
                values.put("is_filed", entity.getIs_filed());
                values.put("filed_time", entity.getFiled_time());
                LitePal.updateAll(ReportNewDBClient.class, values, "reportid = ? ", reportid_int + "");
            } else {
                // No row has this reportid yet, so the entity is saved as a new row.
                entity.save();
            }

        }

        // The result is false in every case, whether rows were updated or saved.
        return false;
    }

    /**
     * 清空表
     */
    public void clear() {
        // Deletes every row but keeps the table.
        LitePal.deleteAll(ReportNewDBClient.class);
        return;
    }

    /**
     * 数据库是否为空
     */
    public boolean isEmpty(String myuid_str) {
        // Loads every row to decide, and returns true for an empty table.
        List<ReportNewDBClient> existMessages = LitePal.findAll(ReportNewDBClient.class);
        if (existMessages == null || existMessages.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 查询所有记录
     */
    public List<ReportNewDBClient> select() {
        return LitePal.findAll(ReportNewDBClient.class);
    }

    /**
     * 查询所有记录
     */
    public List<ReportNewDBClient> select_nodel(String myuid_str) {
        return LitePal.findAll(ReportNewDBClient.class);
    }


    /**
     * 查询所有记录的个数
     */
    public int getnum_nodel() {
        // Counts by loading every row, and returns 0 for an empty table.
        List<ReportNewDBClient> existMessages = LitePal.findAll(ReportNewDBClient.class);
        if (existMessages == null || existMessages.size() == 0)
            return 0;
        return existMessages.size();
    }


    /**
     * 获取首尾两条记录中较大的处理时间
     */
    public String getlast_content() {
        // Compares only the first and last rows of the list, not every row: a first deal_time of
        // "1600" and a last of "1700" gives "1700". Both must parse as ints, or Integer.valueOf
        // throws NumberFormatException; an empty table gives "".
        List<ReportNewDBClient> existMessages = LitePal.findAll(ReportNewDBClient.class);
        if (existMessages == null || existMessages.size() == 0)
            return "";

        String first = existMessages.get(0).getDeal_time();
        String lastString = existMessages.get(existMessages.size() - 1).getDeal_time();
        Integer firstInt = Integer.valueOf(first);
        Integer lastInt = Integer.valueOf(lastString);
        // When the two values are equal, the last row's string is returned.
        if (firstInt > lastInt) {
            return first;
        } else {
            return lastString;
        }
    }

    /**
     * Performs a case-sensitive substring match on content across all rows; an empty keyword
     * matches every row, and a row with null content throws NullPointerException.
     */
    public ArrayList<ReportNewDBClient> select_search(String keywords) {
        int i;
        ArrayList<ReportNewDBClient> searchReport = new ArrayList<ReportNewDBClient>();
        List<ReportNewDBClient> existMessages = LitePal.findAll(ReportNewDBClient.class);
        if (existMessages != null && existMessages.size() > 0) {
            for (i = 0; i < existMessages.size(); i++) {
                ReportNewDBClient report = existMessages.get(i);
                String content = report.getContent();
                int aa = content.indexOf(keywords);
                // indexOf != -1 and contains always agree, so either test alone decides the match.
                if (aa != -1 || content.contains(keywords)) {
                    searchReport.add(report);
                }
            }
        }


        return searchReport;
    }

    /**
     * 查询内容包含关键字的记录
     */
    public List<ReportNewDBClient> select_search_other(String myuid_str, String keywords_sub, String myuid) {

        // Wrapping the keyword in % finds it anywhere in content, limited to rows whose do_uid
        // equals myuid; a % or _ inside the keyword acts as a wildcard, and SQLite's LIKE ignores
        // ASCII case, unlike select_search.
        return LitePal.where("content like ? and do_uid = ?", "%" + keywords_sub + "%", myuid)
                .find(ReportNewDBClient.class);
    }

    /**
     * 按本地创建时间查询
     */
    public ReportNewDBClient select_bytime(String myuid_str, long id_int) {
        // Matches local_creat_time exactly and returns the first match, or null when there is
        // none.
        List<ReportNewDBClient> existMessages = LitePal.where("local_creat_time = ?", id_int + "").find(ReportNewDBClient.class);
        if (existMessages != null && existMessages.size() > 0) {
            return existMessages.get(0);
        }
        return null;
    }

    /**
     * 最后一条记录的处理时间
     */
    public String getmaxdeal_time(String myuid_str) {

        // findLast gives the row with the highest LitePal id, which is the last one saved, not the
        // largest deal_time. On an empty table it returns null and this method returns "".
        ReportNewDBClient reportNewDBClient = LitePal.findLast(ReportNewDBClient.class);
        if (reportNewDBClient == null)
            return "";
        return reportNewDBClient.getDeal_time();
    }

    /**
     * 根据id字段 来修改数据库中的filed_status 状态
     **/
    public void set_filed_status(int id_int, int filed_status, String filed_time, String userid_str) {
        // Only is_filed and filed_time change, on every row whose reportid equals id_int; when no
        // row matches, nothing changes and no error is raised.
        ContentValues values = new ContentValues();
        values.put("is_filed", filed_status);
        values.put("filed_time", filed_time);
        LitePal.updateAll(ReportNewDBClient.class, values, "reportid = ?", id_int + "");
    }


}
