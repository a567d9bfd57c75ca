/*
 * Appends timestamped lines to log files in the app's files folder. Every write is posted to one
 * lazily started HandlerThread, so writes run one at a time, in posting order, off the caller's
 * thread. The two public methods only choose the file name, and calls made before the application
 * instance exists are dropped.
 */
package org.lanvavo.dingwork;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes diagnostic logs (request failures, upload errors, camera logs) to files in the app's
 * files folder on one background thread.
 */
public class DingHandlerThread {
	private static HandlerThread thread;
	private static Handler handler;

	/**
	 * Synchronized, so two first callers cannot start two threads. Nothing here quits the thread,
	 * so all later writes reuse it.
	 */
	private static synchronized Handler handler() {
		if (handler == null) {
			thread = new HandlerThread("DingHandlerThread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}

	public static void write_file(String text) {
		write("ding_log.txt", text);
	}

	public static void write_file_camera(String text) {
		write("camera_log.txt", text);
	}

	private static void write(final String name, final String text) {
		final DingdingApplication app = DingdingApplication.getInstance();
		if (app == null) {
			return;
		}
		handler().post(new Runnable() {
			@Override
			public void run() {
				File file = new File(app.getFilesDir(), name);
				FileWriter writer = null;
				try {
					// Append mode keeps earlier lines. Each call opens and closes its own writer,
					// so a failed write loses only that one line.
					writer = new FileWriter(file, true);
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
					writer.write(time + " " + text + "\n");
				} catch (IOException e) {
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
	}
}
