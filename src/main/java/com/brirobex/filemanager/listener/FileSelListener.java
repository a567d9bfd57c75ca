/*
 * Host callbacks the file fragments use to read and change the shared selection and its count and
 * size limits.
 */
package com.brirobex.filemanager.listener;

import com.brirobex.filemanager.FileInfo2;

import java.util.List;

public interface FileSelListener {
	public void setsel(FileInfo2 finfo, boolean sel);
	public long getMaxFileSize();
	public int getSeledNum();
	public int getMaxFileNum();
	public List<FileInfo2> getsels();
	public void aboveMaxFileSize();
	public void aboveMaxFilenum();
}
