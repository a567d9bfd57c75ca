/*
 * Describes a single download: its URL, the file name to save under, the owning Activity or
 * Fragment, and the Handler that receives results. DownloadManager fills in filePath before
 * downloading and reads and writes state to handle cancellation.
 */
package xtom.frame.download;

import android.os.Handler;

import java.net.URL;

import xtom.frame.BaseRequest;

public class DownloadRequest extends BaseRequest {
	protected URL url;
	private Object	target;
	private Handler	handler;
	
	private String fileName;
	private String filePath;
	
	private int status = 0;
	/**
	 * Volatile so that a cancel request (2) set on another thread is seen by the download thread,
	 * which then sets 3.
	 */
	public	volatile int	state = 0;//0:init, 1:running, 2:stopping, 3:stopped
	
	/**
	 * target decides the save directory and should be an Activity or a Fragment; handler must not
	 * be null, since every outcome is sent through it.
	 */
	public DownloadRequest(URL url, String fileName, Object target, Handler handler) {
		this.target = target;
		this.url = url;
		this.fileName = fileName;
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	public Object getTarget() {
		return target;
	}

	public URL getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
	
}
