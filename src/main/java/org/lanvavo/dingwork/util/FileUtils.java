package org.lanvavo.dingwork.util;

import android.content.Context;

import org.lanvavo.dingwork.DingdingApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xtom.frame.util.FileUtil;

/**
 * File helpers on the device: copy, write, sizes, delete and rename. The icon and type lookups
 * by file name are the IM package's (inherited).
 */
public class FileUtils extends org.lanvavo.dingwork.rongIM.utils.FileUtils {

	/** The app's folder for downloaded and generated files, ending with "/"; created if missing. */
	public static String getDownloadDir() {
		return getDir("download");
	}

	/** A folder of that name in the app's files folder, ending with "/"; created if missing. */
	public static String getDir(String name) {
		String path = FileUtil.getFilesDirPath(DingdingApplication.getmAppContext()) + name + "/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** Writes the stream to the file (appending when append is true) and closes the stream. */
	public static boolean writeFile(InputStream stream, String filePath, boolean append) {
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = stream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean copyFile(String sourcePath, String destPath, boolean append) {
		return copyFile(new File(sourcePath), new File(destPath), append);
	}

	public static boolean copyFile(File source, File dest, boolean append) {
		try {
			return writeFile(new FileInputStream(source), dest.getPath(), append);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Total bytes of the files in the folder and its subfolders. */
	public static long getFolderSize(File folder) {
		long size = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	/** Deletes the folder with all it holds; true when it is gone. */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Renames oldName to newName inside the folder folderPath; type is "0" for a file, "1" for a
	 * folder. False when the source is missing or the new name is taken.
	 */
	public static boolean renameFile(Context context, String folderPath, String oldName, String newName, String type) {
		if (!folderPath.endsWith("/")) {
			folderPath = folderPath + "/";
		}
		File oldFile = new File(folderPath + oldName);
		File newFile = new File(folderPath + newName);
		if (!oldFile.exists() || newFile.exists()) {
			return false;
		}
		if ("0".equals(type) ? !oldFile.isFile() : !oldFile.isDirectory()) {
			return false;
		}
		return oldFile.renameTo(newFile);
	}
}
