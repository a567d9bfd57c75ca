/*
 * Data holder for one approval process: its ids, title, status, content and flags, the sponsor,
 * copy and approval people as ApproveProcessUser lists, and its attachments and form data. Only a
 * few fields have setters; the rest can be written only from inside the class or by reflection.
 * getForm_id, getType_name and getForm_data replace null with an empty value, while the other
 * getters return null or 0 when unset.
 */
package org.lanvavo.dingwork.approve.data;

import java.util.ArrayList;
import java.util.List;

public class ApproveProcess {


    private String id;
    private String tid;
    private String a_id;
    private String title;
    private String status;
    private String content;
    private String is_default;
    private String create_time;
    /**
     * An int, so it reads 0 when never set.
     */
    private int is_all;
    private List<ApproveProcessUser> sponsor_peoples_format;

    private List<ApproveProcessUser> copy_peoples_format;
    private List<ApproveProcessUser> approval_peoples_format;
    private String type_name;

    private String form_id;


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

    public List<ApproveProcessUser> getSponsor_peoples_format() {
        return sponsor_peoples_format;
    }

    public List<ApproveProcessUser> getCopy_peoples_format() {
        return copy_peoples_format;
    }

    public List<ApproveProcessUser> getApproval_peoples_format() {
        return approval_peoples_format;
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
     * When form_data is null, each call returns a new empty list that is not stored, so items
     * added to it are lost. Call setForm_data to keep a list.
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
}
