/*
 * A variant of the process record in which sponsors arrive as an ApproveManyUsers selection of
 * department, position and user ids. Approvers arrive as ApproveProcessUserInfo entries, each of
 * which the ApproveProcessUserNew constructor can turn into a chain node. It adds a process type,
 * a sponsor count rule and a sponsor title, each with a setter. As in ApproveProcess, getForm_id,
 * getType_name and getForm_data replace null with empty values, while the other getters return
 * fields as stored.
 */
package org.lanvavo.dingwork.approve.data;

import java.util.ArrayList;
import java.util.List;

public class ApproveProcessV2 {


    private String id;
    private String tid;
    private String a_id;
    private String title;
    private String status;
    private String content;
    private String is_default;
    private String create_time;
    private int is_all;
    private ApproveManyUsers sponsor_peoples;
    private List<ApproveProcessUser> copy_peoples_format;
    /**
     * Raw approver records. Each one carries its own u_ids selection, which ApproveProcessUserNew
     * reads when it is constructed.
     */
    private List<ApproveProcessUserInfo> approval_peoples;
    private String type_name;

    private String form_id;

    /**
     * Like sponsor_num below, this reads 0 when unset, which matches none of the listed codes.
     */
    private int type;//1 统一审批流 2外出制度 3 值班制度
    private int sponsor_num;//1是 发起人 配置发起人数量上限为无限多人 2是发起人配置发起人数量上限为一人
    private String sponsor_title;


    private List<FileAttach> attachment;

    private List<ApproveModelContentBean> form_data;

    public String getId() {
        return id;
    }

    public String getTid() {
        return tid;
    }

    public String getA_id() {
        return a_id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getIs_default() {
        return is_default;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setIs_all(int is_all) {
        this.is_all = is_all;
    }

    public int getIs_all() {
        return is_all;
    }

    public ApproveManyUsers getSponsor_peoples() {
        return sponsor_peoples;
    }

    public List<ApproveProcessUser> getCopy_peoples_format() {
        return copy_peoples_format;
    }

    public List<ApproveProcessUserInfo> getApproval_peoples() {
        return approval_peoples;
    }

    public int getSponsor_num() {
        return sponsor_num;
    }

    public void setSponsor_num(int sponsor_num) {
        this.sponsor_num = sponsor_num;
    }

    public void setAttachment(List<FileAttach> attachment) {
        this.attachment = attachment;
    }

    public List<FileAttach> getAttachment() {
        return attachment;
    }

    public String getForm_id() {
        if(form_id == null){
            return "";
        }
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    /**
     * A null form_data yields a fresh, unstored empty list on each call, so additions to it are
     * lost. setForm_data keeps a list.
     */
    public List<ApproveModelContentBean> getForm_data() {
        if(form_data == null){
            return new ArrayList<>();
        }
        return form_data;
    }

    public void setForm_data(List<ApproveModelContentBean> form_data) {
        this.form_data = form_data;
    }


    public String getType_name() {
        if(type_name == null){
            return "";
        }
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getSponsor_title() {
        return sponsor_title;
    }

    public void setSponsor_title(String sponsor_title) {
        this.sponsor_title = sponsor_title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
