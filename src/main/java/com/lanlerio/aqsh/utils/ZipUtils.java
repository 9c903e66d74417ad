/*
 * Extracts a zip archive from a file path into a directory, and packs a list of text files into a
 * zip stream. Both report through an ActionCallback: onSecond after the work finishes, onFirst
 * when an exception is caught. Extraction checks each entry's path with resolveEntry, which
 * rejects names that resolve outside the target directory. Compression reads each file line by
 * line and passes each line through LogHelper.invertChars before writing it. The archive therefore
 * holds the transformed text, not the file's original bytes.
 */
package com.lanlerio.aqsh.utils;

import android.text.TextUtils;

import com.lanlerio.aqsh.callback2.ActionCallback;
import com.lanlerio.util.log.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Entries are written in archive order. Any exception, including an entry rejected by
     * resolveEntry, stops the loop, and onFirst is called instead of onSecond. Files already
     * extracted stay on disk.
     */
    public static void unzip(String into, String name, ActionCallback callback, boolean first) {
        try {
            // 把 into 指向的压缩包解压到 name 目录下，条目名前加 "zip-"
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(into));
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = "zip-" + zipEntry.getName();
                // Directory entry names end with "/", so for example "zip-img/" becomes "zip-img"
                // before the path is resolved.
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = resolveEntry(name, szName);
                    folder.mkdirs();
                } else {
                    File file = resolveEntry(name, szName);
                    LogHelper.info("解压出的文件：" + szName);
                    // An existing file is deleted and recreated, so the entry's bytes replace it
                    // rather than being added to its end.
                    if (file.exists()) {
                        file.delete();
                        LogHelper.info("删除bin文件");
                    }
                    if (!file.exists()) {
                        // Creating the parent folders covers archives that list a file before its
                        // directory entry, or that have no directory entry at all.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            inZip.close();
            callback.onSecond();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFirst();
        }
    }

    /**
     * Builds the path base/entryName and compares canonical paths. The result must start with
     * base's canonical path plus a trailing separator. So "../x", or a symbolic link leading
     * outside base, throws an IOException, and unzip turns that into onFirst. The added separator
     * also stops a sibling such as "base2" from matching "base".
     */
    private static File resolveEntry(String base, String entryName) throws IOException {
        String dirPath = new File(base + File.separator).getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        File target = new File(base + File.separator + entryName);
        if (!target.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return target;
    }

    /**
     * Each File becomes one entry named only by file.getName(). If two files in different folders
     * share a name, putNextEntry throws a ZipException for the duplicate, and the call reports
     * onFirst.
     */
    public static void zip(List<File> files, OutputStream fileOutputStream, ActionCallback callback) {
        long start = System.currentTimeMillis();
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(fileOutputStream);
            for (File file : files) {
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zos.putNextEntry(zipEntry);
                FileInputStream i = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(i, "utf-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null)
                        break;
                    // Lines are decoded as UTF-8, and "\n" is appended, so "\r\n" endings become
                    // "\n". Any line whose transformed result is empty is skipped. getBytes uses
                    // the platform default charset, which on Android is UTF-8.
                    String s = LogHelper.invertChars(line + "\n");
                    if (TextUtils.isEmpty(s))
                        continue;
                    byte[] buffer = s.getBytes();
                    zos.write(buffer, 0, buffer.length);
                }
                zos.closeEntry();
                i.close();
            }
            LogHelper.logInfo("压缩完成，耗时：" + (System.currentTimeMillis() - start) + " ms", false, false);
            callback.onSecond();
        } catch (Exception e) {
            callback.onFirst();
        } finally {
            // Closing zos writes the archive's central directory and also closes the caller's
            // OutputStream. This runs on both the success path and the failure path.
            if (zos != null){
                try {
                    zos.close();
                } catch (Exception e) {
                    LogHelper.logInfo("压缩失败：" + e, false, false);
                    callback.onSecond();
                }
            }
        }
    }
}
