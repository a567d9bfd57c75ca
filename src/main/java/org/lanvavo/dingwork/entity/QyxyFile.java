/*
 * Records a file for download tracking as a row saved by LitePal: name, type, parent id, web path,
 * local path, size and progress state. It is parsed from JSON, then updated through setters;
 * breakpointInfo and fileProgress are never taken from JSON and are only set through their
 * setters.
 */
package org.lanvavo.dingwork.entity;

import xtom.frame.exception.DataParseException;
import org.json.JSONObject;
import org.json.JSONException;

import org.lanvavo.dingwork.qyxy.FileProgress;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import org.litepal.crud.LitePalSupport;

public class QyxyFile extends LitePalSupport {
	private String file_name;
	private String type;
	private int finish;
	private String parentId;
	private String webpath;
	/**
	 * status has a setter but no getter here.
	 */
	private int status;
	private BreakpointInfo breakpointInfo;
	private FileProgress fileProgress;
	private String local_path;
	private String size;

	public QyxyFile(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				// Each text field is null when the key is missing or JSON null, and getString is
				// reached only otherwise; finish and status use optInt, so they default to 0
				// rather than failing.
				file_name = obj.isNull("file_name") ? null : obj.getString("file_name");
				type = obj.isNull("type") ? null : obj.getString("type");
				finish = obj.optInt("finish");
				parentId = obj.isNull("parentId") ? null : obj.getString("parentId");
				webpath = obj.isNull("webpath") ? null : obj.getString("webpath");
				status = obj.optInt("status");
				local_path = obj.isNull("local_path") ? null : obj.getString("local_path");
				size = obj.isNull("size") ? null : obj.getString("size");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * LitePal needs this no-argument constructor to build objects from stored rows.
	 */
	public QyxyFile() {
	}

	public String getFile_name() {
		return file_name;
	}

	public String getType() {
		return type;
	}

	public int getFinish() {
		return finish;
	}

	public String getParentId() {
		return parentId;
	}

	public String getWebpath() {
		return webpath;
	}

	public FileProgress getFileProgress() {
		return fileProgress;
	}

	public String getLocal_path() {
		return local_path;
	}

	public String getSize() {
		return size;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setBreakpointInfo(BreakpointInfo breakpointInfo) {
		this.breakpointInfo = breakpointInfo;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}

	public void setFileProgress(FileProgress fileProgress) {
		this.fileProgress = fileProgress;
	}
}
