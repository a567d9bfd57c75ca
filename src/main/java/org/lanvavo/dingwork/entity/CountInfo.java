/*
 * Keeps one LitePal row of usage counters: a count of uses and counts of shares to QQ, WeChat,
 * WeChat Moments and DD, each keyed by a date-like string. All counters are plain ints with no
 * increment logic here, so callers read a row, change values through the setters and save it with
 * the inherited LitePalSupport methods.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class CountInfo  extends LitePalSupport {
    /**
     * The key string for the row. Nothing here checks its format or makes it unique.
     */
    private String datastr;
    /**
     * Starts at 0 in a new row. The setters accept any int, including negative values.
     */
    private int infostream_use_count;
    private int infostream_share_qq;
    private int infostream_share_wechat;
    private int infostream_share_wechatmoment;
    private int infostream_share_dd;

    public String getDatastr() {
        return datastr;
    }

    public void setDatastr(String datastr) {
        this.datastr = datastr;
    }

    public int getInfostream_use_count() {
        return infostream_use_count;
    }

    public void setInfostream_use_count(int infostream_use_count) {
        this.infostream_use_count = infostream_use_count;
    }

    public int getInfostream_share_qq() {
        return infostream_share_qq;
    }

    public void setInfostream_share_qq(int infostream_share_qq) {
        this.infostream_share_qq = infostream_share_qq;
    }

    public int getInfostream_share_wechat() {
        return infostream_share_wechat;
    }

    public void setInfostream_share_wechat(int infostream_share_wechat) {
        this.infostream_share_wechat = infostream_share_wechat;
    }

    public int getInfostream_share_wechatmoment() {
        return infostream_share_wechatmoment;
    }

    public void setInfostream_share_wechatmoment(int infostream_share_wechatmoment) {
        this.infostream_share_wechatmoment = infostream_share_wechatmoment;
    }

    public int getInfostream_share_dd() {
        return infostream_share_dd;
    }

    public void setInfostream_share_dd(int infostream_share_dd) {
        this.infostream_share_dd = infostream_share_dd;
    }
}
