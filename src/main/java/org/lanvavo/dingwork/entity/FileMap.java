package org.lanvavo.dingwork.entity;

import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

/**
 * Stored through LitePal. It pairs a local path with an OSS path for one file of the given
 * file_type.
 */
public class FileMap extends LitePalSupport {
    private int file_type;
    private String local_path;
    private String oss_path;
    private String upfileinfo;


    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getUpfileinfo() {
        return upfileinfo;
    }

    public void setUpfileinfo(String upfileinfo) {
        this.upfileinfo = upfileinfo;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getOss_path() {
        return oss_path;
    }

    public void setOss_path(String oss_path) {
        this.oss_path = oss_path;
    }

    /**
     * Empty upfileinfo becomes null; any other value is returned unchanged.
     */
    public String getImgSmallPath() {
        if (TextUtils.isEmpty(upfileinfo)) return null;
        return upfileinfo;
    }
}
