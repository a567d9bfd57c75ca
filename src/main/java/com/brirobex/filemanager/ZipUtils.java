/*
 * Zips files and folders recursively into a caller-supplied ZipOutputStream, and extracts a zip
 * file into a folder. Extraction checks each entry name for .. segments before writing, and
 * prepareEntryFile builds each output path and creates its parent folders. Both directions copy
 * data through a 40 KB buffer.
 */
package com.brirobex.filemanager;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
  private static boolean zipInProgress = false;
  private static int bufferSize = 40 * 1024;

  /**
   * The file opened is originPath + path by plain concatenation, and the entry name is path alone.
   * With originPath /sdcard/ and path docs, a.txt inside that folder becomes entry docs/a.txt.
   */
  public static void addToZip(String originPath, String path, ZipOutputStream addTo)
      throws Exception {
    if (addTo == null) {
      return;
    }
    FileInputStream eis = null;
    try {
      File f = new File(originPath + path);
      if (!f.isFile()) {
        String[] flist = f.list();
        // This IOException, like any read or write error in this method, is caught below and only
        // printed, so an unreadable item is skipped and the archive is still written without it.
        if (flist == null) {
          throw new IOException("Cannot list " + f);
        }
        int len = flist.length;
        // An empty folder still gets an entry whose name ends in the separator, so the folder
        // survives extraction.
        if (len <= 0) {
          ZipEntry ze = new ZipEntry(path + File.separator);
          addTo.putNextEntry(ze);
          addTo.closeEntry();
        } else {
          for (int i = 0; i < len; i++) {
            addToZip(originPath, path + "/" + flist[i], addTo);
          }
        }
        return;
      }

      ZipEntry ze = new ZipEntry(path);
      eis = new FileInputStream(f);
      addTo.putNextEntry(ze);
      byte[] bs = new byte[bufferSize];
      int count = 0;
      while ((count = eis.read(bs)) != -1) {
        addTo.write(bs, 0, count);
      }
      addTo.closeEntry();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (eis != null) {
        try {
          eis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 解压缩功能. * 将from_file文件解压到to_dir目录下. *
   * 
   * @throws IOException
   */
  @SuppressWarnings("rawtypes")
  public static void unzip(File from_file, String to_dir) throws IOException {
    // to_dir is joined to entry names by plain concatenation, so it should end with a slash.
    ZipFile zfile = new ZipFile(from_file);
    try {
      Enumeration zList = zfile.entries();
      ZipEntry ze = null;
      byte[] buf = new byte[bufferSize];
      OutputStream os = null;
      InputStream is = null;
      File to_dir_file = new File(to_dir);
      if (!to_dir_file.exists()) {
        to_dir_file.mkdirs();
      }
      while (zList.hasMoreElements()) {
        ze = (ZipEntry) zList.nextElement();
        // A rejected name throws and stops extraction, and any entries already written stay on
        // disk.
        checkEntryName(ze.getName());
        if (ze.isDirectory()) {
          Log.d("ZipUtils", "ze.getDirectoryName() = " + ze.getName());
          String str = to_dir + ze.getName();
          Log.d("ZipUtils", "str = " + str);
          // mkdir creates only the last level; the parent folders of files are created separately
          // by prepareEntryFile.
          new File(str).mkdir();
          continue;
        }
        Log.d("ZipUtils", "ze.getName() = " + ze.getName());
        os = new BufferedOutputStream(
            new FileOutputStream(prepareEntryFile(to_dir, ze.getName())));
        is = null;
        try {
          is = new BufferedInputStream(zfile.getInputStream(ze));
          int readLen = 0;
          while ((readLen = is.read(buf, 0, bufferSize)) != -1) {
            os.write(buf, 0, readLen);
          }
        } finally {
          // The nested finally closes the output stream even when closing the input stream throws.
          try {
            if (is != null) {
              is.close();
            }
          } finally {
            os.close();
          }
        }
      }
    } finally {
      zfile.close();
    }
  }

  private static void checkEntryName(String name) throws IOException {
    // Backslashes are normalised first, and only a whole .. segment is rejected: a/../b fails
    // while a..b passes.
    for (String part : name.replace('\\', '/').split("/")) {
      if ("..".equals(part)) {
        throw new IOException("Invalid zip entry: " + name);
      }
    }
  }

  /**
   * * 以压缩包的entry为父文件夹的命名规则，得到将要复制的位置
   */
  public static File prepareEntryFile(String parent, String entry) {
    File ret = null;
    String[] strs = entry.split("/");
    if (strs.length > 1) {
      for (int i = 0; i < strs.length - 1; i++) {
        parent += (strs[i] + "/");
        File file = new File(parent);
        if (!file.exists()) {
          file.mkdirs();
          Log.d("ZipUtils", "create dir = " + parent + "/" + strs[i]);
        }
      }
      ret = new File(parent, strs[(strs.length - 1)]);
      Log.d("ZipUtils", "2ret = " + ret);
    } else {
      ret = new File(parent, entry);
    }
    return ret;
  }
}
