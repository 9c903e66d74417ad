/*
 * Resolves per-kind directories under the app's external files directory, with internal storage as
 * the fallback. Its blocking file helpers create missing parent directories before writing. Write
 * and copy return false after logging a failure, saveBitmap only logs, and getPathFromUri returns
 * null. Image compression goes to ImageCompressor: compressFile writes a sibling copy, while
 * compressFileRecursively passes straight through to compressToUri.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanlerio.aqsh.utils.image.ImageCompressor;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's file locations and file helpers. Each kind of file (head images, chat files, voice
 * clocks, crash logs...) has a sub-directory of the app's external files directory, named by a key
 * of dirPaths.
 */
public class StorageUtils {

    /**
     * Sub-directory of each key. Each starts with "/", so it can also be joined to another base
     * directory.
     */
    public static final Map<String, String> dirPaths = new HashMap<>();

    static {
        dirPaths.put("CAPTURE_DIR_KEY", "/capture");
        dirPaths.put("CRASH_KEY", "/crash");
        dirPaths.put("DEVICE_HEADIMG_DIR_KEY", "/device_headimg");
        dirPaths.put("USER_HEADIMG_DIR_KEY", "/user_headimg");
        dirPaths.put("MESSAGE_DIR_KEY", "/message");
        dirPaths.put("VOICETMCLOCK_DIR_KEY", "/voice_clock");
        dirPaths.put("TELBOOKX_DIR_KEY", "/telbookx");
        dirPaths.put("ADVERTISEMENT_DIR_KEY", "/advertisement");
    }

    /**
     * The directory of the key, created if missing, ending with "/" so a file name can be
     * appended directly.
     */
    public static String getAppDirectory(Context context, String key) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the directories
        // then go under internal storage.
        if (base == null) {
            base = context.getFilesDir();
        }
        // A key missing from dirPaths gives a null child, and File's constructor throws
        // NullPointerException for that.
        File dir = new File(base, dirPaths.get(key));
        if (!dir.exists()) {
            // The mkdirs result is not checked. If it fails, the path is still returned, and a
            // later write reports the failure.
            dir.mkdirs();
        }
        // For CAPTURE_DIR_KEY this is <files dir>/capture/, which ImageDownloader joins to a file
        // name.
        return dir.getAbsolutePath() + "/";
    }

    /**
     * A file in the public camera folder of the app, for example DCIM/Camera/AppName/123.jpg.
     */
    public static String getCameraPhotoPath(String appName, String fileName) {
        // Only builds the path; the folder is not created here.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + appName);
        return new File(dir, fileName + ".jpg").getAbsolutePath();
    }

    /**
     * Writes the bytes to the file, creating its directories. Returns false if writing failed.
     */
    public static boolean writeBytesToFile(byte[] bytes, String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Creating missing parents first keeps FileOutputStream from failing on a new
        // sub-directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream replaces the contents of an existing file.
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            LogHelper.error("写入文件失败 path=" + filePath + "," + e);
            return false;
        } finally {
            // close swallows its own IOException, so a failed close cannot change the result
            // already returned.
            close(out);
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        // A null or missing source returns false before anything is created at the destination.
        if (fromPath == null || !new File(fromPath).exists()) {
            return false;
        }
        File to = new File(toPath);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(to);
            // Copies in 8 KB chunks, so a large file is never held in memory whole. read returns
            // -1 at end of file.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogHelper.error("复制文件失败 " + fromPath + " -> " + toPath + "," + e);
            return false;
        } finally {
            // Each stream is closed on its own, so a failure closing the input still lets the
            // output close.
            close(in);
            close(out);
        }
    }

    /**
     * Saves the bitmap as a JPEG at dir + fileName (fileName starts with "/").
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File file = new File(dir + fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. A failure is only logged, and the caller
            // gets no result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogHelper.error("保存图片失败 path=" + file + "," + e);
        } finally {
            close(out);
        }
    }

    /**
     * The file path behind a file:// or content:// uri; null when the provider gives none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri with no scheme is treated as a plain path, for example /sdcard/a.jpg.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Asks the provider for the MediaStore DATA column. A provider without it gives either
            // no row, a -1 index or an exception, and each of these ends in null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the column is absent.
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException from the provider, is logged, and null is
            // returned.
            LogHelper.error("uri 转路径失败 " + uri + "," + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Compresses an image to at most maxBytes into a copy beside it ("compress_" + name); the
     * original is kept. A file already small enough is returned as it is.
     */
    public static File compressFile(File file, long maxBytes) {
        // A file at or under the limit comes back as the same File. For maxBytes 200000, a file of
        // 150000 bytes is untouched.
        if (file.length() <= maxBytes) {
            return file;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // A file that does not decode as an image is also returned unchanged.
            return file;
        }
        String newPath = new File(file.getParentFile(), "compress_" + file.getName()).getAbsolutePath();
        // The limit goes to ImageCompressor in whole kilobytes, rounded down: 200000 bytes becomes
        // 195. The bitmap's own width and height are passed along.
        return ImageCompressor.compressBitmapToFile(bitmap, (int) (maxBytes / 1024), bitmap.getWidth(), bitmap.getHeight(), newPath);
    }

    /**
     * Scales the image down in place until it is about maxBytes (see
     * ImageCompressor.compressToUri, whose flag this is).
     */
    public static File compressFileRecursively(File file, long maxBytes, boolean isWriteFile) {
        Uri uri = ImageCompressor.compressToUri(file.getAbsolutePath(), maxBytes, isWriteFile);
        // The returned File is built from the uri's path, so it names wherever compressToUri
        // reports.
        return new File(uri.getPath());
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Close failures are only printed, so callers' results depend on the write alone.
                e.printStackTrace();
            }
        }
    }
}
