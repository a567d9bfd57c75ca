/*
 * Downloads files one at a time on a background thread into the app's files directory and reports
 * through each request's Handler: what=0 carries a progress fraction, 1 means success, 3 means
 * cancelled and -1 means failure. download either queues onto a busy worker or replaces an idle
 * one with a new thread. The worker takes the head of its queue, processes it outside the lock,
 * removes it afterwards, and waits when the queue is empty. A download is cancelled by setting its
 * state to 2, which is checked after connecting and after each chunk.
 */
package xtom.frame.download;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.BaseRequest;
import xtom.frame.util.FileUtil;

/**
 * 不要用同一个man下载两张图片，第二张会等待第一张完成后才开始下载。
 */
public class DownloadManager extends BaseRequest {
	/**
	 * Current worker; it is replaced by a new thread whenever its queue is empty.
	 */
	private DownloadThread thread = null;

	public DownloadManager(Context context) {
	}

	public void cancelAll() {
		if (thread != null) {
			thread.quit();
		}
	}

	/**
	 * An empty queue means the worker is idle, so it is quit and a fresh thread starts with this
	 * request; otherwise the request waits behind the ones already queued.
	 */
	public void download(DownloadRequest request) {
		if (thread == null || thread.queue.size() == 0) {
			if (thread != null) {
				thread.quit();
			}
			thread = new DownloadThread(request);
			thread.start();
		}
		else {
			thread.enqueue(request);
		}
	}

	protected class DownloadThread extends Thread {
		/**
		 * The head stays in the queue while it downloads, so a non-zero size means the worker is
		 * busy; download relies on this.
		 */
		private ArrayList<DownloadRequest> queue;
		private boolean running = true;
		/**
		 * Set only while the thread is blocked in wait, so enqueue and quit call notify only when
		 * something is waiting.
		 */
		private boolean waiting = false;

		public DownloadThread(DownloadRequest request) {
			queue = new ArrayList<DownloadRequest>();
			queue.add(request);
		}

		public void enqueue(DownloadRequest request) {
			synchronized (queue) {
				queue.add(request);
				if (waiting) {
					waiting = false;
					queue.notify();
				}
			}
		}

		/**
		 * Drops all queued requests and ends the loop; a download already in progress runs to
		 * completion unless its state is set to 2.
		 */
		public void quit() {
			synchronized (queue) {
				queue.clear();
				running = false;
				if (waiting) {
					waiting = false;
					queue.notify();
				}
			}
		}

		public void run() {
			while (running) {
				DownloadRequest request = null;
				synchronized (queue) {
					if (queue.size() > 0) {
						request = queue.get(0);
					}
					else if (running) {
						try {
							waiting = true;
							queue.wait();
						}
						catch (InterruptedException e) {
							waiting = false;
							log_w("Thread wait failed!!!");
						}
					}
				}// synchronized
				if (request != null) {
					// Runs outside the lock so that enqueue and quit are not blocked during a long
					// download.
					processRequest(request);
					synchronized (queue) {
						queue.remove(request);
					}
				}
			}// while (running)
		}// run

		/**
		 * The target must be a Fragment or an Activity to find the files directory; any other
		 * target returns with no message sent.
		 */
		private void processRequest(DownloadRequest request) {
			Object tgt = request.getTarget();
			
			String dir;
			if (tgt instanceof Fragment) {
				Fragment mFragment = (Fragment)tgt;
				// The Fragment must be attached to an Activity here, since its Activity supplies
				// the context.
				dir = FileUtil.getMyFilesPath(mFragment.getActivity().getApplicationContext());
			}
			else if (tgt instanceof Activity) {
				Activity mActivity = (Activity)tgt;
				dir = FileUtil.getMyFilesPath(mActivity.getApplicationContext());
			}
			else {
				return;
			}
			File filequeue = new File(dir);
			if (!filequeue.exists()) {
				filequeue.mkdir();
			}
			File file = new File(dir, request.getFileName());
			request.setFilePath(file.getPath());
			// An existing file with the same name is reported as success without downloading;
			// filePath has already been set so the caller can use it.
			if (file.exists()) {
				Message msg = request.getHandler().obtainMessage();
				msg.what = 1;
				request.getHandler().sendMessage(msg);//成功
				return;
			}
			
			FileOutputStream fileOutput = null;
			InputStream inputStream = null;
			try {
				// Marks the request as running before connecting; another thread may set state to
				// 2 at any point to cancel.
				request.state = 1;
				URL url = request.getUrl();
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(8 * 1000);
				urlConnection.connect();
				
				if (request.state == 2) {
					request.state = 3;
					Message msg = request.getHandler().obtainMessage();
					msg.what = 3;
					request.getHandler().sendMessage(msg);//被取消
					urlConnection.disconnect();
					return;
				}

				inputStream = urlConnection.getInputStream();
				// Returns -1 when the server sends no length; no progress is reported then.
				int lenghtOfFile = urlConnection.getContentLength();
				if (inputStream != null) {
					fileOutput = new FileOutputStream(file);
					byte[] buffer = new byte[1024 * 4];
					int totalBytesWritten = 0;
					int bytesRead = 0;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						fileOutput.write(buffer, 0, bytesRead);
						totalBytesWritten += bytesRead;
						
						Message msg;
						if (lenghtOfFile > 0) {
							// Progress is the fraction of bytes written so far, for example 4096
							// of 16384 gives 0.25.
							msg = request.getHandler().obtainMessage(0, (float)totalBytesWritten / lenghtOfFile);
							request.getHandler().sendMessage(msg);
						}
						
						if (request.state == 2) {
							request.state = 3;
							inputStream.close();
							fileOutput.close();
							// The partial file is deleted so that a later request with the same
							// name is not reported as already downloaded.
							file.delete();
							urlConnection.disconnect();
							
							msg = request.getHandler().obtainMessage();
							msg.what = 3;
							request.getHandler().sendMessage(msg);//被取消
							return;
						}
					}
					
					//全部完成
					Message msg = request.getHandler().obtainMessage();
					msg.what = 1;
					request.getHandler().sendMessage(msg);//成功
				}
				urlConnection.disconnect();
			} catch (Exception e) {
				// The partial file is removed for the same reason, so the existence check does not
				// report a failed download as success.
				file.delete();
				Message msg = Message.obtain();
				msg.what = -1;
				request.getHandler().sendMessage(msg);//失败
			}
			
			// Closes the streams after success or failure; the cancel paths return before this
			// point and close the streams themselves.
			try {
				if (inputStream != null) inputStream.close();
				if (fileOutput != null) fileOutput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}// processRequest
	}

}
