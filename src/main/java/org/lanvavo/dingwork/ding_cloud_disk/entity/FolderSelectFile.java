/*
 * Serializable holder that pairs a disk id and a folder id with the SelectFile entries chosen in
 * that folder; each string getter maps null to an empty string.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderSelectFile implements Serializable {
    private static final long serialVersionUID = 5091589957392815840L;
    String folderId;
    String diskId;

    public String getFolderId() {
        if(folderId == null)
            return "";
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    ArrayList<SelectFile> selectFiles =  new ArrayList<SelectFile>();

    public ArrayList<SelectFile> getSelectFiles() {
        if(selectFiles == null)
            return new ArrayList<SelectFile>();
        return selectFiles;
    }

    public void setSelectFiles(ArrayList<SelectFile> selectFiles) {
        this.selectFiles = selectFiles;
    }

    /**
     * Takes diskId before folderId, the reverse of the field order. A null list is stored as is,
     * and getSelectFiles then returns a fresh empty list that is not kept.
     */
    public FolderSelectFile(String diskId,String folderId, ArrayList<SelectFile> selectFiles) {
        this.folderId = folderId;
        this.diskId = diskId;
        this.selectFiles = selectFiles;
    }

    public String getDiskId() {
        if(diskId == null)
            return "";
        return diskId;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }
}
