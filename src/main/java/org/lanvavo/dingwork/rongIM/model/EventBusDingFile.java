/*
 * Carries six values describing one file: four strings, a long size and a file id. All are set
 * once by the constructor and read directly as public fields, with no checks or copies.
 */
package org.lanvavo.dingwork.rongIM.model;

public class EventBusDingFile {

    public String uid;

    public String tid;

    public String web_path;

    public String fileName;

    public long sizeLong;

    public String fileId;


    public EventBusDingFile(String uid,String tid,String web_path,String fileName,
        long sizeLong,String fileId){

        this.uid = uid;

        this.tid = tid;

        this.web_path = web_path;

        this.fileName = fileName;

        this.sizeLong = sizeLong;

        this.fileId = fileId;


    }

}
