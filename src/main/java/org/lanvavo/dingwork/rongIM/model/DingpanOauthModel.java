/*
 * Int status and message string with getters only; nothing here assigns either field.
 */
package org.lanvavo.dingwork.rongIM.model;

/**
 * 盯盘文件的打开授权结果：status 为 1 时可以打开，否则 msg 是不能打开的原因
 */
public class DingpanOauthModel {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
