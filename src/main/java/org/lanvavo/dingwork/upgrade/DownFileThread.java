/*
 * Runs as a Runnable on a worker thread and streams the URL's body into apkFile in 8 KB chunks,
 * reporting percentages to the handler as bytes arrive. The handler tells progress from outcome by
 * the message's what: 0 to 100 is progress, -2 is completion and -1 is failure. interuptThread
 * only sets a volatile flag, which run checks after each read. Stopping therefore takes effect at
 * the next chunk and suppresses every later message.
 */
package org.lanvavo.dingwork.upgrade;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package to a file, telling the handler the percentage done (the
 * message's what, 0 to 100, each time it grows), then -2 when complete or -1 on failure.
 */
public class DownFileThread implements Runnable {
	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_COMPLETE = -2;

	private final Handler handler;
	private final String url;
	private final File apkFile;
	private volatile boolean interrupted = false;

	public DownFileThread(Handler handler, String url, String filePath) {
		this.handler = handler;
		this.url = url;
		this.apkFile = new File(filePath);
	}

	public File getApkFile() {
		return apkFile;
	}

	/** Stops the download; nothing more is reported. */
	public void interuptThread() {
		interrupted = true;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// getContentLength returns -1 when the server sends no length. In that case no
			// percentage is sent, only the final outcome.
			long total = connection.getContentLength();
			in = connection.getInputStream();
			if (apkFile.getParentFile() != null) {
				apkFile.getParentFile().mkdirs();
			}
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Returning here skips the completion message, but finally still closes the
				// streams, and the partly written file stays on disk.
				if (interrupted) {
					return;
				}
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// done is a long, so done * 100 cannot overflow. For example, 8192 of 200000
					// bytes gives 819200 / 200000 = 4. A percent is sent only when it rises, so
					// many small reads do not flood the handler.
					int percent = (int) (done * 100 / total);
					if (percent > lastPercent) {
						lastPercent = percent;
						handler.sendEmptyMessage(percent);
					}
				}
			}
			out.flush();
			if (!interrupted) {
				handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (!interrupted) {
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		} finally {
			// Closing both streams and disconnecting in finally releases them on success, failure
			// and interruption alike.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
