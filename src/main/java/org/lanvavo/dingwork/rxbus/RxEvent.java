/*
 * Defines string constants naming the events used with the rxbus package. They cover file upload,
 * retry and cancel; the approval flow's company and member selection, editing, saving and
 * deletion; closing approval after group creation; privacy consent or rejection; and media author
 * changes. Senders and listeners must use the same constant, because only these strings tell the
 * events apart.
 */
package org.lanvavo.dingwork.rxbus;

public class RxEvent {
    public static final String EVENT_UPLOAD_FILE = "event_upload_file";
    public static final String EVENT_UPLOAD_FILE_RETRY = "event_upload_file_retry";
    public static final String EVENT_UPLOAD_FILE_CANCEL = "event_upload_file_cancel";
    public static final String EVENT_APPROVE_SEL_COMPANY = "event_approve_sel_company";
    public static final String EVENT_APPROVE_TYPE_CHANGE = "event_approve_type_change";
    public static final String EVENT_APPROVE_SEND_SEL_COMPANYUSER = "event_approve_send_sel_companyuser";
    public static final String EVENT_APPROVE_COMPANY_USERS = "event_approve_company_users";
    public static final String EVENT_APPROVE_SEL_COMPANYUSER = "event_approve_sel_companyuser";
    public static final String EVENT_APPROVE_EDIT_COMPANYUSER = "event_approve_edit_companyuser";
    public static final String EVENT_APPROVE_EDIT_SAVE_COMPANYUSER = "event_approve_edit_save_companyuser";
    public static final String EVENT_APPROVE_EDIT_DEL_COMPANYUSER = "event_approve_edit_del_companyuser";
    public static final String EVENT_CREATE_GROUP_CLOSE_APPROVE = "event_create_group_close_approve";
    public static final String EVENT_PRIVACY_OK = "event_privacy_ok";
    public static final String EVENT_PRIVACY_REJECT = "event_privacy_reject";
    /**
     * The value is spelled event_media_author_chaned, so any literal match must use that exact
     * text; using the constant avoids a mismatch.
     */
    public static final String EVENT_MEDIA_AUTHOR_CHANGED="event_media_author_chaned";
}
